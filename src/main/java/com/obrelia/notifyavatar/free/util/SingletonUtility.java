package com.obrelia.notifyavatar.free.util;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.access.Constant;
import com.obrelia.notifyavatar.free.GoogleAnalyticsApp;
import com.obrelia.notifyavatar.free.MainActivity;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.plugins.NotificationHandlerPlugin;
import com.obrelia.notifyavatar.free.plugins.NotificationPlugin;
import com.obrelia.notifyavatar.free.plugins.TextToSpeechFilePlugin;

/**
 * The singleton pattern class, holds main singleton classes objects.
 *
 */
public class SingletonUtility implements Constant {
	
	private static AccessPreferences settingsPreferences = null;
	private static NotificationHandlerPlugin notificationHandlerPlugin = null;
	private static TextToSpeechFilePlugin ttsFilePlugin = null;
	private static NotificationPlugin notificationPlugin = null;
	private static Utility utilityInstance = null;
	
	private static SensorManager sensorManager = null;
	private static Sensor proximitySensor = null;
	private static SensorEventListener proximityListener = null;
	/**
	 * Latest proximity reading. It starts false and keeps its last value after the listener is
	 * unregistered.
	 */
	private static boolean proximityNear = false;
	
	private SingletonUtility(){}
	
	/**
	 * This method will create a singleton instance of Utility object.
	 * @return utility object
	 */
	public synchronized static Utility getUtilityInstance()
	{
		if( utilityInstance == null)
		{
			logMessage("Utility Instance is being created...");
			
			utilityInstance = new Utility();
		}
		
		return utilityInstance;
	}
	
	
	/**
	 * This method will create a singleton instance of NotificationServiceHandler object.
	 * @return NotificationServiceHandler object
	 */
	public synchronized static NotificationHandlerPlugin getNotificationServiceHandler()
	{
		if(notificationHandlerPlugin == null)
		{
			notificationHandlerPlugin = new NotificationHandlerPlugin();
		}
		
		return notificationHandlerPlugin;
	}
	
	/**
	 * This method will create a singleton instance of Shared Preferences object.
	 * @return Preferences object
	 */
	public synchronized static AccessPreferences getsettingsPreferencesInstances(Context context)
	{
		// Only the first caller's context is used. Later calls ignore their argument and get the
		// cached instance.
		if(settingsPreferences == null)
		{
			settingsPreferences = new AccessPreferences(context);
		}
		
		return settingsPreferences;
	}
	
	/**
	 * This method will create a new instance of Shared Preferences object on every call.
	 * @return Preferences
	 */
	public synchronized static AccessPreferences getSettingsPreferencesInstancesForService(Context context)
	{
		// Nothing is cached: every call builds a new AccessPreferences, separate from the one
		// above.
		return new AccessPreferences(context);
	}
	
	/**
	 * This method is used to register the listeners of proximity sensor to listen the sensor values
	 */
	public synchronized static void registerProximitySensor(Context context)
	{
		try
		{
			// Both fields are non-null only while registered, so repeated calls do not add a
			// second listener.
			if(sensorManager != null && proximitySensor != null)
			{
				logMessage("Sensors are already been registered.");
				return;
			}
			
			logMessage("Registering poximity listeners");
			
			// A new listener is made on each registration, because unRegisterProximitySensor
			// clears the old one.
			proximityListener = new SensorEventListener()
			{
				@Override
				public void onSensorChanged(SensorEvent event)
				{
					int sensorType = event.sensor.getType();
					float value = event.values[0];
					
					logMessage("proximity value: "+value);
					
					if (sensorType == Sensor.TYPE_PROXIMITY)
					{
						// Exactly 0 means near, and any other reading means far. 0.0 gives near
						// and 5.0 gives far.
						if (value == 0)  
						{
							proximityNear = true;
						}
						else  
						{
							proximityNear = false;
						}
					}
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}
			};
			
			// getDefaultSensor returns null on devices without a proximity sensor. The guard above
			// then never matches, and each call tries again.
			proximitySensor = getSensorServiceInstance(context).getDefaultSensor(Sensor.TYPE_PROXIMITY); 
			getSensorServiceInstance(context).registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			
		}catch(Exception e)
		{
			logMessage("### Exception at registering proximity sensor: "+e.getMessage());
			
			// Tearing down on failure lets the next call start from scratch.
			unRegisterProximitySensor();
			
		}catch(Error err)
		{
			logMessage("### Error at registering proximity sensor: "+err.getMessage());
			
			unRegisterProximitySensor();
		}
	}
	
	
	/**
	 * This method is used to stop listening the events of proximity changes
	 */
	public synchronized static void unRegisterProximitySensor()
	{
		try
		{
			if(sensorManager != null)
				sensorManager.unregisterListener(proximityListener);
			
			// make the sensor objects null for reference purposes
			if(sensorManager != null || proximitySensor != null)
			{
				sensorManager = null;
				proximitySensor = null;
				proximityListener = null;
			}
			
		}catch(Exception e)
		{
			logMessage("Exception at unRegistering proximity sensor: "+e.getMessage());
		}
		catch(Error err)
		{
			logMessage("Error at unRegistering proximity sensor: "+err.getMessage());
		}
	}
	
	/**
	 * This method is used to update proximity status with 3 seconds time delay
	 */
	public static void updateProximityStatus(Context context)
	{
		logMessage("Updating Proximity Status...");
		
		// Starts listening, then stops after a fixed window. isProximityNear keeps the last
		// reading after that.
		registerProximitySensor(context);
		
		 // start the timed delay
		Handler messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				unRegisterProximitySensor();
			}	
		};
		
		//unregister the sensors after some delay.
		messageHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	/**
	 * 
	 * This method will give the current proximity status as sensor entity.
	 * @return boolean  
	 */
	public static boolean isProximityNear()
	{
		logMessage("isProximityNear: "+proximityNear);
		
		return proximityNear;
	}
	
	/**
	 * Start TTS engine for reading given text
	 * @param text
	 */
	public synchronized static final void speak(String text)
	{
		// Preferences are read again on every call, so settings changes apply to the next spoken
		// text.
		AccessPreferences pre = getSettingsPreferencesInstancesForService(GoogleAnalyticsApp.getAppContext());
		
		boolean isProximityMode = pre.isProximityMode();
		float voicePitch = pre.getVoicePitch();
		float voiceSpeed = pre.getVoiceSpeed();
		int notificationVolume = pre.getNotificationVolume();
		String prefixText = pre.getPrefixText();
		
		if( prefixText != null){
			// For example, prefix "Alert" and text "New mail" give "Alert. New mail".
			text = prefixText +". "+text;
			logMessage("prefixed final Text: "+text);
		}
		
		if(pre.isDefaultVolumeEnabled()){
			// When default volume is enabled, the stored volume is replaced by -1 before being
			// passed on.
			notificationVolume = -1;
		}
		
    	SingletonCommonUtil.speak(GoogleAnalyticsApp.getAppContext(), text, isProximityMode, 
				voicePitch, voiceSpeed, notificationVolume);
	}
	
	
	/**
	 * This method is used to destroy all objects of utility.
	 */
	public static void destroy()
	{
		// Creates the Utility instance first if none exists yet.
		getUtilityInstance().destroyObjects();
	}
	
	/**
	 * This method is used to create/get singletone instance of {@link SensorManager} class.
	 * 
	 * @param context
	 * @return SensorManager
	 */
	public static SensorManager getSensorServiceInstance(Context context)
	{
		// Not synchronized. If getSystemService throws, null is returned and the next call tries
		// again.
		if(sensorManager == null)
		{
			try{
				logMessage("Creating SensorManager instance.");
				
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			}
			catch(Exception e)
			{
				logMessage("### Exception while creating instance of SensorManager: "+e.getMessage());
			}
		}
		
		return sensorManager;
	}
	
	/**
	 * Returns singleton object of {@link TextToSpeechFilePlugin}
	 * @param context
	 * @return TextToSpeechFilePlugin object  
	 */
	public synchronized static final TextToSpeechFilePlugin getTextToSpeechFilePluginInstance(Context context)
	{
		if( ttsFilePlugin == null )
		{
			// Keeps the application context, not the caller's, for the lifetime of the cached
			// plugin.
			ttsFilePlugin = new TextToSpeechFilePlugin(context.getApplicationContext());
		}
		
		return ttsFilePlugin;
	}
	
	/**
	 * Notifies the given message to device task bar.
	 * @param text message text
	 */
	public synchronized static final void notifyToTaskBar(Context context, String text)
	{
		try
		{
			AccessPreferences preferences = getsettingsPreferencesInstances(context);
			// Auto-cancel is on exactly when the bar icon is disabled. An enabled icon keeps the
			// notification in the bar.
			boolean isAutoCancel = (preferences.isNotificationBarIconEnabled()) ? false : true;
			
			logMessage("notifyToTaskBar - isAutoCancel enabled: "+isAutoCancel);
			
			SingletonCommonUtil.getNotificationBarPlugin().
			showNotification(context, "Notification Avatar", text, R.mipmap.ic_status_bar, MainActivity.class, isAutoCancel);
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns singleton object of {@link NotificationPlugin}, which posts the status notice.
	 * @param context
	 * @return NotificationPlugin object
	 */
	public synchronized static final NotificationPlugin getNotificationPluginInstance(Context context)
	{
		if( notificationPlugin == null )
		{
			notificationPlugin = new NotificationPlugin(context);
		}
		
		return notificationPlugin;
	}
	
	/**
	 * clear the notification bar from notifications
	 */
	public synchronized static final void clearNotifyTaskBar()
	{
		SingletonCommonUtil.getNotificationBarPlugin().clear();
	}
	
	/***
	 * Returns the Analytic Tracker Object based on the app context
	 * @param application: Singleton application context object
	 * @param screenName: Activity/Content name which to be tracked  
	 * @return Tracker object
	 */
	public static final synchronized Tracker getTracker(Application application, String screenName) 
    {
		if(application == null)
		{
			// A null application gives a null tracker and sends no hit.
			return null;
		}
		
            // The application must be a GoogleAnalyticsApp, or this cast throws
            // ClassCastException.
            GoogleAnalyticsApp analyticsApp = (GoogleAnalyticsApp)application;
            
            Tracker tracker = analyticsApp.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        tracker.setScreenName(screenName);
        // Every call sends one screen-view hit for the given screen name.
        tracker.send(new HitBuilders.AppViewBuilder().build());

        return tracker;
    }
	
	/**
	 * Log the given message
	 * 
	 * @param message
	 */
	private static final void logMessage(String message)
	{
		AppLogger.log("SingletonUtility", "SU - "+message);
	}	
}
