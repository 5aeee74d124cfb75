package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;

import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Posts the app's status notice in the notification bar through SingletonUtility.notifyToTaskBar,
 * which replaces the previous notice.
 */
public class NotificationPlugin {

	private final Context context;

	public NotificationPlugin(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Shows the given text, such as the text being spoken.
	 */
	public void notify(String text) {
		SingletonUtility.notifyToTaskBar(context, text);
	}

	/**
	 * Shows the off status, such as "Deactivated!".
	 */
	public void notifyOffStatus(String status) {
		SingletonUtility.notifyToTaskBar(context, status);
	}
}
