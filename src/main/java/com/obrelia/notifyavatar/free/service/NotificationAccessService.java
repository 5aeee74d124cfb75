/*
 * Listens for posted status-bar notifications and forwards each one that has non-empty ticker text
 * to the app's broadcast receiver. It sends the text and the source package name as a
 * NotificationParcel. onCreate captures the application context and fills a word list, but posting
 * checks only the ticker text before broadcasting. Removals are only logged. The preference getter
 * gets its object from SingletonUtility, which builds a new AccessPreferences on every call, so
 * each read sees the stored settings as they are at that moment.
 */
package com.obrelia.notifyavatar.free.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.bean.NotificationParcel;
import com.obrelia.notifyavatar.free.receivers.MyBroadcastReceivers;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class implements the Notify Avatar Service, as a listener to view Apps Notification
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationAccessService extends NotificationListenerService implements Constants{

	private static String cachedText;
	
	private static boolean active;
	
	private Context context;
	
	private final List<String> blacklistedWords = new ArrayList<String>();
	
	/**
	 * Holds settings XML properties pointer.
	 */
	AccessPreferences settingsPreferences = null;
	

	// called when service is created
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		context = getApplicationContext();
		// The list is per instance, so each creation of the service fills a fresh list with the
		// same five entries.
		addBlacklistedWords();
		
	}


	/**
	 * add the speak check blocked words
	 */
	private void addBlacklistedWords() 
	{
		try
		{
			blacklistedWords.add("com.obrelia.notify");
			blacklistedWords.add("airpush");
			blacklistedWords.add("ads");
			blacklistedWords.add("virus");
			blacklistedWords.add("check");
		}
		catch (Exception e) {
			logMessage("### Exception while adding blacklisted words");
		}
				
	}

	// on notification posted...
	@Override
	public void onNotificationPosted(StatusBarNotification sbNotification) 
	{
		CharSequence notificationText = sbNotification.getNotification().tickerText;
		
		// Notifications with null or empty ticker text stop here. That is what lets
		// broadcastNotification call toString on tickerText without its own null check.
		if(notificationText == null || notificationText.length() == 0)
		{
			return;
		}
		
		broadcastNotification(sbNotification);
		
	}

	// on notification removed...
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) 
	{
		logMessage("Notification Removed");
		logMessage("xxx- NotificationService onNotificationRemoved()");
	}

	
	/**
	 * Sends an explicit intent to MyBroadcastReceivers with action com.obrelia.NOTIFY_EVENT_INTENT
	 * and the parcel under extra key POBJ. The accessibility service uses the same action and key,
	 * so the receiver gets one format from both sources. An exception in any step ends the method
	 * silently, and nothing is sent.
	 */
	private void broadcastNotification(StatusBarNotification sbNotification)
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), MyBroadcastReceivers.class);
			intent.setAction("com.obrelia.NOTIFY_EVENT_INTENT");
			String packageName = sbNotification.getPackageName().toString();
			String notificationText = sbNotification.getNotification().tickerText.toString();
			NotificationParcel parcel = new NotificationParcel(notificationText,packageName);
			intent.putExtra("POBJ", parcel);
			sendBroadcast(intent);
			
			logMessage("Notification broadcasted from Notification Access Services.");
		}
		catch (Exception e) {
			
		}
		
	}
	
	
	
	
	/**
	 * @return Preferences
	 */
	public AccessPreferences getsettingsPreferencesInstances()
	{
		// Overwrites the field with a newly built object on each call, so the field always holds
		// the most recently read settings.
		settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(getApplicationContext());
		return settingsPreferences;
	}
	
	
	/**
	 * @return Utility object
	 */
	public Utility getUtilityInstance()
	{
		return SingletonUtility.getUtilityInstance();
	}
	
	/**
	 * Log the given message
	 * 
	 * @param message
	 */
	private void logMessage(String message)
	{
		// Messages are tagged with the class name and prefixed with NAS, the same prefix the
		// accessibility service uses.
		AppLogger.log("NotificationAccessService", "NAS - "+message);
	}
}
