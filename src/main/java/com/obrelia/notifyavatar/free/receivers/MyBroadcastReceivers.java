/*
 * Unpacks the parcel stored under the extra key POBJ and passes it, with the application context,
 * to the shared notification service handler. Any failure ends handling for that broadcast with
 * only a log entry.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.bean.NotificationParcel;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Receives notification parcels broadcast by the notification service
 * and hands them to the notification service handler.
 */
public class MyBroadcastReceivers extends BroadcastReceiver implements Constants {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyBroadcastReceivers.log("BroadcastReceivers() - onReceive.");
		try
		{
			// The extras need the app's class loader before getParcelableExtra; otherwise the
			// custom NotificationParcel class cannot be unmarshalled.
			intent.setExtrasClassLoader(NotificationParcel.class.getClassLoader());
			// A missing extra yields null, which is passed to the handler unchanged.
			NotificationParcel parcel = intent.getParcelableExtra("POBJ");
			MyBroadcastReceivers.log("Broadcast received, handling accessibility notification for spoken.");
			SingletonUtility.getNotificationServiceHandler().handleNotificationAccessibilityEvent(context.getApplicationContext(), parcel);
		}
		catch(Exception ex)
		{
			MyBroadcastReceivers.log("onReceive - ### Exception on Receive broad cast: " + ex.getMessage());
		}
	}
	
	

	private static void log(String message) {
		AppLogger.log("BroadcastReceivers", "BR - " + message);
	}
}
