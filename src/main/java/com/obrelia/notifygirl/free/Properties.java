package com.obrelia.notifygirl.free;

/* Market links used for rating the app
 * 
 */
public class Properties {
	public static final String rateMeLinkMarketApp = "market://details?id=com.obrelia.notifygirl.free";
	/**
	 * Web address of the same store listing.
	 */
	public static final String rateMeLinkMarketWeb = "http://market.android.com/details?id=com.obrelia.notifygirl.free";
}
