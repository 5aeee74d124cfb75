package com.obrelia.notifyavatar.free;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

/**
 * Application settings options are defined in this class.
 * Uses a preference fragment on API 11 and above, plain preferences below.
 */
public class NotificationPreferences extends PreferenceActivity
							    implements SharedPreferences.OnSharedPreferenceChangeListener, Constants {
	
	/**
	 * Set in onCreate so the static fragment can reach the activity; null until an activity has
	 * been created.
	 */
	static NotificationPreferences instance;

	SharedPreferences sharedPreferences;
	
	/** Called when the activity is started. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		instance = this;
		try {
			log("NotificationPreferences initializing...");
			// Below API 11 there is no PreferenceFragment, so the preferences load straight into
			// the activity.
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				log("Loading preferences for old API < 11");
				initLegacyPreferences();
				disableUnsupportedOptions(getPreferenceScreen());
			}
			else {
				log("Loading preferences for latest API >= 11");					
				initFragmentPreferences();
			}
			log("NotificationPreferences initialized");

		} 
		// catch all exceptions
		catch (Error e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void initLegacyPreferences() {
		
		log("preference for api < 11");
		System.out.println("created!!!!");
		addPreferencesFromResource(R.xml.obrelia_notify_preferences);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the legacy path registers here, and onDestroy unregisters. On API 11 and above the
		// fragment registers in onResume and unregisters in onPause.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		Preference downloadPrefBtn = findPreference("download_voice_pref");
		downloadPrefBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				log("opening market page for downloading more voices");
				downloadMoreVoices();
				// Returning false lets the default click handling run as well.
				return false;
			}
		});		
	}	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFragmentPreferences() {

		 // Display the fragment as the main content
	    getFragmentManager().beginTransaction()
	            .replace(android.R.id.content, new MyPreferenceFragment())
	            .commit();
	}
	
	/**
	 * Disabling the options which is not required, usually not supported in some devices.
	 * Called with the screen that holds the preferences: the activity's or the fragment's.
	 */
	void disableUnsupportedOptions(PreferenceScreen preferenceScreen) {

		// proximity
		try {
			if(  ! getPackageManager().
					hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY) ) {
				log("proximity sensor hardware is not available! disabling option");
				// Get the proximity option from preference
				CheckBoxPreference proximitySensorPref = (CheckBoxPreference)preferenceScreen.findPreference("proximity_mode_pref");
				proximitySensorPref.setEnabled(false);
			} 
		} catch (Exception e) {
			log("### Exception at disabling proximity sensor feature: "+e.getMessage());
		} catch (Error e) {
			log("### Error at disabling proximity sensor feature: "+e.getMessage());
		}
	}	

	public Utility getUtilityInstance()
	{

		return SingletonUtility.getUtilityInstance();

	}

	public AccessPreferences getsettingsPreferencesInstances()
	{

		return SingletonUtility.getsettingsPreferencesInstances(getApplicationContext());
	}    
	
	private static final void log(String message) {
		AppLogger.log("NotificationPreferences", "NP - "+message);
	}
	
	/**
	 * Whenever any preference is changed on the settings page this function is called
	 * to sync the change to the common settings preferences.
	 */
	protected void syncPreferenceChange(Preference preference, SharedPreferences sharedPreferences, String key) {

		log("persisting preference change with common shared file. key: "+key);

		if(preference instanceof CheckBoxPreference) {

			boolean isChecked = sharedPreferences.getBoolean(key, true);
			getsettingsPreferencesInstances().putBooleanVal(key, isChecked);
		}
		else if(preference instanceof EditTextPreference) {
			
			String stringValue = sharedPreferences.getString(key, null);
			getsettingsPreferencesInstances().putStringVal(key, stringValue);

		}
		else if(preference instanceof ListPreference) {

			String stringValue = sharedPreferences.getString(key, null);
			getsettingsPreferencesInstances().putStringVal(key, stringValue);
		}
		else {
			log("### No preference event match!!! failed to store into preference");
		}

		handlePreferenceChange(key);
	}

	/**
	 * Side effects after the value is stored: pitch and speed play a test notification, the
	 * profile key opens the market page, and the bar-icon key shows or clears the taskbar
	 * notification. Other keys do nothing.
	 */
	private void handlePreferenceChange(String key) {

		log("handling shared preference changes... key: "+key); 

		if( key.equals("voice_pitch_select_pref") ) {
			
			// show a notification with voice changes 
			getUtilityInstance().showVisualNotification(getApplicationContext(), 
					getString(R.string.NAL_tts_test_message_voice), true, false);
		}
		else if( key.equals("voice_speed_select_pref") ) {
			
			// show a notification with voice changes
			getUtilityInstance().showVisualNotification(getApplicationContext(), 
					getString(R.string.NAL_tts_test_message_voice), true, false);
		}
		else if( key.equals("voice_profile_pref") ) {
			
			SingletonCommonUtil.openMarketPage(getApplicationContext());
		}		
		else if( key.equals("notification_bar_icon_pref") ) {

			// Reads the value syncPreferenceChange has just stored, so the copy has to come before
			// this call.
			if(getsettingsPreferencesInstances().isNotificationBarIconEnabled())
				SingletonUtility.notifyToTaskBar(getApplicationContext(), "Active");
			else
				SingletonUtility.clearNotifyTaskBar();
		}
	}

	/**
	 * It will guide user to market page for installing voice data
	 */
	protected void downloadMoreVoices() {

		getUtilityInstance().vibrate(getApplicationContext());
		
		SingletonCommonUtil.openMarketPageForSVOXDownload(getApplicationContext());
		
  	}  

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (sharedPreferences != null)
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Reached only on the legacy path, where the activity registered itself as listener.
		log("onSharedPreferenceChanged for API<11. key: "+key);
		Preference preference = findPreference(key);
		this.syncPreferenceChange(preference, sharedPreferences, key);
	}	

	/**
	 * Static so the framework can recreate it. It reaches the activity only through instance.
	 */
	public static class MyPreferenceFragment extends PreferenceFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

		String tag = null;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			log("adding pref from fragment for API >=11");
			// implement the same preference for version HONEYCOMB+
			addPreferencesFromResource(R.xml.obrelia_notify_preferences);
			instance.disableUnsupportedOptions(getPreferenceScreen());

			// click listener for download voice button
			Preference downloadPrefBtn = findPreference("download_voice_pref");
			downloadPrefBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					log("opening market page for downloading more voices");
					// Delegates through the static instance set in the activity's onCreate.
					instance.downloadMoreVoices();
					return false;
				}
			});
		}

		@Override
		public void onResume() {
			// Set up a listener whenever a key changes
			super.onResume();
			// Registered only while resumed, so changes made while paused are not forwarded.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			
			log("onSharedPreferenceChanged Fragment key: "+key);
			Preference preference = findPreference(key);
			// Forwards to the activity so both API paths share one copy-and-react routine.
			instance.syncPreferenceChange(preference, sharedPreferences, key);
		}	    		


		public AccessPreferences getsettingsPreferencesInstances()
		{
			return SingletonUtility.getsettingsPreferencesInstances(getActivity().getApplicationContext());
		}


		@Override
		public void onDestroy() {
			super.onDestroy();
			
		}
		
		private void log(String message) {
			if(tag == null) {
				tag = MyPreferenceFragment.class.getName();
			}
			AppLogger.log(tag, message);
		}
	}
}
