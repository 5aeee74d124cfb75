package com.obrelia.notifygirl.free;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}
