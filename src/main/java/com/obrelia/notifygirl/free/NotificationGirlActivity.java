/*
 * Launcher activity that applies the avatar defaults through the app Utility, then opens
 * FragmentedActivity and finishes itself, so it never shows a screen of its own. Any exception
 * from the setup is printed and swallowed, so the avatar activity still starts when setup fails.
 */
package com.obrelia.notifygirl.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obrelia.notifyavatar.free.FragmentedActivity;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

/* Launcher activity: initializes the avatar settings
 * and starts the main avatar activity
 * 
 */
public class NotificationGirlActivity extends BaseGirlActivity {
	private final String FREE_VERSION_PACKAGE_NAME = "com.obrelia.notifygirl.free";
	AccessPreferences settingsPreferences = null;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		try {
			init();
			getAvatarUtilityInstance().intitShowAvatar(getApplicationContext());			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This call sits outside the try, so a failed initialization still moves on to
		// FragmentedActivity.
		startAvatarActivity();
	}
	
	private void init(){}

	private void startAvatarActivity() {
		Intent intent = new Intent(getApplicationContext(), FragmentedActivity.class);
		startActivity(intent);
		
		// Clearing the cached reference means a later getsettingsPreferencesInstances call fetches
		// it again from SingletonUtility.
		settingsPreferences = null;

		// finish removes this launcher from the back stack, so pressing back from the avatar
		// screen does not return here.
		finish();
	}
	
	@SuppressWarnings("unused")
	private void unIstallFreeVersion() {
		try {
			Uri packageUri = Uri.parse("package:" + FREE_VERSION_PACKAGE_NAME);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			startActivity(uninstallIntent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public AccessPreferences getsettingsPreferencesInstances() {
		// The application context is used rather than the activity, and the result is cached for
		// later calls.
		if (null == settingsPreferences)
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(getApplicationContext());

		return settingsPreferences;
	}
}
