package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;

import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * Update check for the app. There is no update server to ask, so the installed version is always
 * the latest one and there is no update message.
 */
public class RemoteDbPlugin {

	public boolean isNewVersionAppAvailable(Context context) {
		AppLogger.log(RemoteDbPlugin.class.getName(), "no update server; the installed version is the latest");
		return false;
	}

	/**
	 * Null, so callers fall back to their own text.
	 */
	public String getUserInfoForLatestUpdate() {
		return null;
	}
}
