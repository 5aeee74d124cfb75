/*
 * An accessibility service that turns notification-state-changed events from all packages into
 * NotificationParcel broadcasts, in the same intent format the notification listener uses. On
 * creation it calls Utility.startService if the stored settings say the app is enabled. When the
 * system connects it, it registers its event filter and posts a status-bar notice. The context
 * field is set in onCreate and read later by the preferences getter and the connection notice, so
 * both rely on onCreate having run first.
 */
package com.obrelia.notifyavatar.free.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.bean.NotificationParcel;
import com.obrelia.notifyavatar.free.receivers.MyBroadcastReceivers;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.util.List;

/**
 * A accessibility service which handles Notify Avatar accessibility events.
 *
 */
public class NotifyAccessibilityService extends AccessibilityService implements Constants {

	private Context context;
	
	/**
	 * Holds settings XML properties pointer.
	 */
	AccessPreferences settingsPreferences = null;
	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		context = getApplicationContext();
		
		try
		{
			// The preferences getter reads the context field assigned just above, so this check
			// must come after that line. Both Error and Exception are caught, so a failure is
			// printed and creation of the service carries on.
			if(getsettingsPreferencesInstances().isEnabled())
			{
				getUtilityInstance().startService(getApplicationContext());
			}
		}catch (Error e) {
			
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) 
	{
		logMessage("########### Notification Avatar Event: "+event.getText().toString()+", pkg: "+event.getPackageName());
		
		// An event with an empty text list is logged and not broadcast.
		if(event.getText().isEmpty())
		{
			logMessage("Not broadcasting event as no message identified.");
			return;
		}
		
		broadcastEvent(event);
	}

	private void broadcastEvent(AccessibilityEvent event)
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), MyBroadcastReceivers.class);
			intent.setAction("com.obrelia.NOTIFY_EVENT_INTENT");
			
			// If getPackageName returns null, toString throws, the catch below logs it, and no
			// broadcast is sent.
			String packageName = event.getPackageName().toString();
			String notificationText = null;
			
			List<CharSequence> texts = event.getText();
			
			// Only the first text entry is sent. For example, the list ["New message", "Hi"]
			// broadcasts "New message". If the list is empty the parcel carries null text.
			if( texts!= null && texts.size() > 0)
			{
				notificationText = texts.get(0).toString();
			}
			
			NotificationParcel parcel = new NotificationParcel(notificationText, packageName);
			intent.putExtra("POBJ", parcel);
			sendBroadcast(intent);
		}
		catch (Exception e) {
			
			logMessage("### Exception while sending broadcast: "+e);
		}
		
		// This line sits after the catch, so it is logged even when the send failed.
		logMessage("Notification broadcasted from accessibility.");
	}
	
	@Override
	protected void onServiceConnected() 
	{
		logMessage("onServiceConnected");
		// The no-argument overload below builds the filter and hands it to the framework setter.
		setServiceInfo();
		
		// Uses the context saved in onCreate.
		SingletonUtility.notifyToTaskBar(context, "Ready to speak Notifications!");
	}

	@Override
	public void onInterrupt() {
		
		
	}

	/**
	 * Subscribes only to notification-state-changed events, from every package because
	 * packageNames is null. Events of the same type are delivered at most once per 100 ms.
	 */
	public void setServiceInfo()
	{
		logMessage("setServiceInfo...");
		
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        info.packageNames = null;
        setServiceInfo(info);
        
	}
	
	
	/**
	 * @return Preferences
	 */
	public AccessPreferences getsettingsPreferencesInstances()
	{
		settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(context);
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
		AppLogger.log("NotifyAccessibilityService", "NAS - "+message);
	}
	
}
