/*
 * Base class for pages that show ads. A subclass supplies the context and the banner AdView; the
 * banner is loaded with a request that marks fixed device ids as test devices. One interstitial is
 * created per instance, and it is shown only once the ad library reports it loaded. When an
 * interstitial opens, its time is stored in the settings preferences, and canShowInterstitial uses
 * that time to block any new interstitial for one day. Call initInterstitialAdMob before
 * showInterstitialAd, and set context before either.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

import java.util.Calendar;
import java.util.Date;

public class BasePage implements Constants {

	/**
	 * Set by the subclass; used to build the interstitial, read its ad unit id and look up the
	 * settings preferences.
	 */
	protected Context context;
	private AccessPreferences settingsPreferences;
	/**
	 * Assigned by the subclass; showAdBannerAdMob returns early while it is null.
	 */
	protected AdView adView;
	private InterstitialAd interstitialAd;
	private boolean interstitialOpened;
	private boolean interstitialLoaded = false;

	/**
	 * Loads the banner ad and attaches a logging listener.
	 */
	public void showAdBannerAdMob() {

		try {
			if (adView == null) {
				return;
			}

			final String testDeviceID = "B3EEABB8EE11C2BE770B684D95219ECB";
			final String testDeviceID2 = "D695B93A62FBFF5070F8E16BC36871A4";
			final String testDeviceID3 = "77114AE7A797141C9D578B5F47B50E39";
			final String testDeviceID4 = "078D0A4786E0710ED68B87D7B4E84FB0";

			// addTestDevice makes the listed devices receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(testDeviceID)
					.addTestDevice(testDeviceID2)
					.addTestDevice(testDeviceID3)
					.addTestDevice(testDeviceID4).build();

			adView.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This banner listener only logs; it does not change any state of this class.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				log("AdMob- Banner ad closed");
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				log("AdMob- ### Banner ad failed: " + getAdErrorMessage(errorCode));
			}

			@Override
			public void onAdLeftApplication() {
				log("AdMob- Banner ad leftApplication");
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				log("AdMob- Banner ad loaded");
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				log("AdMob- Banner ad opened");
				super.onAdOpened();
			}
		});
	}
	
	public void initInterstitialAdMob() {

		// The daily limit is checked before creation, so within a day of the last shown ad no
		// interstitial object is even built.
		if (!canShowInterstitial()) {
			return;
		}

		// create interstitialAd first time
		if (interstitialAd != null) {
			log("AdMob- Interstitial Ad has been already initialized!");
			return;
		}

		log("AdMob- Initializing admob Interstitial ads...");

		try {
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId(context.getResources().getString(R.string.NAL_interstitial_ad_unit_id));

			
			final String testDeviceID = "B3EEABB8EE11C2BE770B684D95219ECB";
			final String testDeviceID2 = "D695B93A62FBFF5070F8E16BC36871A4";
			final String testDeviceID3 = "77114AE7A797141C9D578B5F47B50E39";
			final String testDeviceID4 = "078D0A4786E0710ED68B87D7B4E84FB0";

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(testDeviceID)
					.addTestDevice(testDeviceID2)
					.addTestDevice(testDeviceID3)
					.addTestDevice(testDeviceID4).build();
			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					log("AdMob- Interstitial ad closed");
					interstitialLoaded = false;
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					log("AdMob- ### Interstitial ad failed: " + getAdErrorMessage(errorCode));
					interstitialLoaded = false;
				}

				@Override
				public void onAdLeftApplication() {
					log("AdMob- Interstitial ad leftApplication");
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					log("AdMob- Interstitial ad loaded");
					interstitialLoaded = true;
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					log("AdMob- Interstitial ad opened");
					interstitialOpened = true;
					// Stores the open time in milliseconds, which starts the one-day wait that
					// canShowInterstitial enforces.
					getsettingsPreferencesInstances().setAdShownTime(new Date().getTime());
					super.onAdOpened();
				}
			});

		}
		catch (Exception e) {
			log("### Exception at showAdInterstitialAdMob: " + e.getMessage());
		} catch (Error er) {
			log("### Error at showAdInterstitialAdMob: " + er.getMessage());
		}
	}	

	public void showInterstitialAd() {

		if (!canShowInterstitial()) {
			return;
		}

		// If the ad has not finished loading, nothing is shown and the call is not retried.
		if (interstitialAd !=null && interstitialAd.isLoaded()) {
			log("Showing amob interstitial Ad...");
			interstitialAd.show();
		}
	}

	
	protected void destroyAdsObject() {

		log("call to destroying ads object...");
		try {
			// Any exception from destroy is caught and logged, including the case where no banner
			// view was assigned.
			adView.destroy();
		} catch (Exception e) {
			log("### Exception at destroying admob ads object: " + e.getMessage());
		}
	}	

	private boolean canShowInterstitial() {

		// A value of -1 means no interstitial has been recorded yet, so showing is allowed.
		long adShownTimeMiles = getsettingsPreferencesInstances().getAdShownTime();
		if(adShownTimeMiles != -1) {

			Date adShownTime = new Date(adShownTimeMiles);
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(adShownTime);
			// Adds one calendar day at the same clock time. For example, an ad opened at 10:00
			// blocks new interstitials until 10:00 the next day, and after() returns true until
			// then.
			calendar.add(Calendar.DATE, 1);
			Date existingDate = calendar.getTime();
			if(existingDate.after(new Date())) {
				return false;
			} 
		}
		return true;
	}

	/**
	 * Lazily obtains the settings preferences.
	 */
	public AccessPreferences getsettingsPreferencesInstances()
	{
		// Looked up once and cached, which requires context to be set before the first call.
		if(settingsPreferences == null) {
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}
		return settingsPreferences;
	}    
	
	private static final void log(String message) {
		AppLogger.log("BasePage", "BP - "+message);
	}
	
	private String getAdErrorMessage(int errorCode) {
		String errorMessage = "";

		// Any other code leaves the message empty, so the log line ends right after the colon.
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR: errorMessage = "Internal error";
		break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST: errorMessage = "Invalid request";
		break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR: errorMessage = "Network Error";
		break;
		case AdRequest.ERROR_CODE_NO_FILL: errorMessage = "No fill. Try after sometime to get ads";
		break;
		}
		return errorMessage;
	}
}
