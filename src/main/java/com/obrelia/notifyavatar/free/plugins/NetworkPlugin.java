/*
 * Both checks read the active network from ConnectivityManager and treat a missing manager or no
 * active network as offline. Each check logs its result before returning it.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * Reads the device's active network from ConnectivityManager.
 */
public class NetworkPlugin {

	public boolean isInternetAvailable(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Counts only an active network that is connected; one that is still connecting gives
		// false.
		boolean available = networkInfo != null && networkInfo.isConnected();
		AppLogger.log(NetworkPlugin.class.getName(), "isInternetAvailable: " + available);
		return available;
	}

	/**
	 * True only while the active, connected network is Wi-Fi.
	 */
	public boolean isWifiConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		boolean connected = networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		AppLogger.log(NetworkPlugin.class.getName(), "isWifiConnected: " + connected);
		return connected;
	}

	private NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives null when the system has no connectivity service, so the checks report no network
		// instead of throwing a NullPointerException.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}
}
