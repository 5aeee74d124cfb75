package com.obrelia.notifyavatar.free.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrelia.notifyavatar.free.NotificationRunner;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Background service started by Utility.startService. It runs NotificationRunner, which registers
 * the proximity sensor and the power connection receiver and posts the "Active" notice.
 */
public class NotificationService extends Service {

	private NotificationRunner notificationRunner;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.log(NotificationService.class.getName(), "NotificationService onCreate");
		notificationRunner = new NotificationRunner(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Utility.stopService has already unregistered the power receiver; the proximity sensor is
	 * released here.
	 */
	@Override
	public void onDestroy() {
		SingletonUtility.unRegisterProximitySensor();
		notificationRunner = null;
		super.onDestroy();
	}
}
