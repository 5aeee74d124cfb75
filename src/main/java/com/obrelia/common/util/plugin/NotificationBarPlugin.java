/*
 * Posts and cancels one status-bar notification that opens a given activity when tapped.
 * showNotification passes its arguments to postNotification. That method builds a big-text
 * notification on the channel "notify_avatar", creates the channel on Android 8.0 and later, and
 * posts the notification under notificationId. It also stores the NotificationManager in a field.
 * The clear methods cancel notifications by id through the stored managers and do nothing until a
 * manager has been stored.
 */
package com.obrelia.common.util.plugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obrelia.common.util.access.Constant;

/**
 * Class for managing and displaying message on system notification bar.
 * 
 */
public class NotificationBarPlugin implements Constant {

    private NotificationManager notificationManager;
	private NotificationManager secondaryNotificationManager;

    /**
     * A fixed id, so each new post replaces the notification already shown instead of adding
     * another one.
     */
    private int notificationId = 10;
    /**
     * This class only ever cancels this id and never posts a notification under it.
     */
    int extraNotificationId = 1;

    private void postNotification(Context context, String title, String message, int drawableRes, Class clazz, boolean isCancellable) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "notify_avatar");
        Intent notifyIntent = new Intent(context.getApplicationContext(), clazz);
        // Every post uses request code 0 with an intent for the same activity, so the system
        // treats the tap action as the same PendingIntent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(message);
        style.setSummaryText("Running Status");

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(drawableRes);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setStyle(style);
        // A notification that cannot be cancelled is ongoing, so the user cannot swipe it away,
        // and it stays after a tap. A cancellable one can be swiped away and is removed when
        // tapped.
        builder.setOngoing(isCancellable ? false : true);
        builder.setAutoCancel(isCancellable);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. The channel's visible name is taken from
        // the title of the notification being posted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notify_avatar", title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, builder.build());


    }
    
    /**
     * Method display notification on system tray.
     */
    public void showNotification(final Context context, final String label, final String message, int iconId, Class clazz, boolean isCancellable) {
        postNotification(context, label , message, iconId, clazz, isCancellable);
    }

    /**
     * Cancels only the main notification, and only after postNotification has stored a manager.
     */
    public void clear() {
        if(notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

	/**
	 * Cancels only the extra id. Each manager is checked for null separately.
	 */
	public void clearNotificationExtra() {		
		if(secondaryNotificationManager != null) {
			secondaryNotificationManager.cancel(extraNotificationId);
		}

		if(notificationManager != null) {
			notificationManager.cancel(extraNotificationId);
		}
	}

	/**
	 * Cancels both ids through each manager that is set.
	 */
	public void clearNotificationAll() {
    	if(secondaryNotificationManager != null) {
			secondaryNotificationManager.cancel(extraNotificationId);
			secondaryNotificationManager.cancel(notificationId);
		}

		if(notificationManager != null) {
			notificationManager.cancel(extraNotificationId);
			notificationManager.cancel(notificationId);
		}
	}

}
