/*
 * Stand-in for a Google Analytics tracker (Play Services analytics, which no registry serves here).
 * A hit is written to the log with the current screen name; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", screenName + " " + hit);
	}
}
