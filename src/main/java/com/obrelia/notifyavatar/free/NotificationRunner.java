/*
 * Prepares the runtime pieces of the notification service. The constructor calls init, which
 * registers the proximity sensor, then registers or unregisters the power connection receiver
 * according to the saved setting, then posts the "Active" task bar notification. These steps share
 * one try block, so an exception in one of them skips the steps after it.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.receivers.PowerConnectReceiver;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

public class NotificationRunner implements Constants {
	
	public Context mContext;
	boolean proximityEnabled = true, powerEnabled = true;
	public AccessPreferences settingsPreferences;

	public NotificationRunner(Context context) {

		try {
			mContext = context;
			init();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void init() {
		
		try {
			// register proximity listener
			SingletonUtility.registerProximitySensor(mContext);
			
			// Register power connection receiver with giving context to application context
			registerPowerBroadcast(getsettingsPreferencesInstances().isPowerStatusEnabled());
			
			SingletonUtility.notifyToTaskBar(mContext, "Active");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}     	
	
	/**
	 * Whenever enabling or disabling the power connection status option in settings this function will be called
	 */
	public void registerPowerBroadcast(boolean powerStatus) {

		try {
			// The application context is passed so the receiver registration is not tied to
			// whatever component supplied mContext.
			getUtilityInstance().regUnregBroadcast(mContext.getApplicationContext(), powerStatus, PowerConnectReceiver.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	   
    
    
	public Utility getUtilityInstance()
	{
		return SingletonUtility.getUtilityInstance();
	} 

	public AccessPreferences getsettingsPreferencesInstances()
	{
		// Fetched again on every call and written back into the field, so the field holds whatever
		// instance was returned last.
		settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(mContext);
		return settingsPreferences;
	}
}
