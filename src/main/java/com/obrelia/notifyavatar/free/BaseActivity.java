/*
 * Shared base for the app's activities. It gives lazy access to the utility and preferences
 * singletons, screen-on and alert helpers, a restart helper, ad cleanup and an issue-report flow.
 * Reporting first asks the utility for text-to-speech details through a listener whose callbacks
 * store the engine and language in fields. Only when propertyLoaded fires does it build the device
 * summary that reads those fields and open an email dialog. Helpers that can fail catch and log
 * their exceptions instead of throwing to the caller.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.listener.TtsPropertyListener;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.access.AccessGlobal;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.plugins.EmailPlugin;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;
import com.obrelia.notifyavatar.free.view.DialogView;

public class BaseActivity extends FragmentActivity implements Constants {

	/**
	 * Only the Context constructor sets this field, and the no-argument path leaves it null. The
	 * methods here use getApplicationContext instead.
	 */
	protected Context context;
	/**
	 * Subclasses fill this field, and destroyAdsObject empties it when it is non-null.
	 */
	protected LinearLayout adLinearLayout;
	private boolean ttsDataAvailable = false;
	/**
	 * The TTS listener in reportAnIssue writes these fields and buildDeviceInfo reads them. If
	 * those callbacks have not run, the summary shows the text null.
	 */
	private String defaultTtsEngine = null, ttsLang = null;
	private Handler handler = null;
	private AccessPreferences settingsPreferences;

	public BaseActivity() {
	}

	/**
	 * For subclasses built outside the activity lifecycle; context is the one to work with.
	 */
	public BaseActivity(Context context) {
		this.context = context;
	}

	public void stayScreenOn() {
		try {
			// FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible, and any
			// exception here is ignored.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}
	}

	public void showLowMemoryAlert() {
		DialogView dialogView = new DialogView();
		dialogView.showInfoDialog(this, "Alert", getString(R.string.low_memory), null, "Ok", null);
	}

	/**
	 * Checking for external storage is mounted, alerting the user if not.
	 */
	protected void checkForSDMounted() {
		logMessage("checking for SD card mount status...");
		try {
			if (!getUtilityInstance().isSdCardMounted()) {
				logMessage("### SD Card is not mounted! Cant write voice file for TTS.");
				getUtilityInstance().showSDCardNotMountedAlert(this);
			}
		} catch (Exception e) {
			logMessage("### Exception on checkForSDMounted: " + e.getMessage());
			e.printStackTrace();
		} catch (Error e) {
			logMessage("### Error on checkForSDMounted: " + e.getMessage());
		}
	}

	public void reportAnIssue() {
		try {
			AppLogger.toastMsg(this, "Please write to us your issue");
			// A NameNotFoundException, or any other failure before the TTS request, is printed and
			// no email dialog opens.
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = null;
			if (info != null) {
				version = info.versionName;
			}
			
			String paidMode = getsettingsPreferencesInstances().getAdsFreeType();
			String appModeLabel = "";
			// The Pro label needs all three conditions: a pro version, a stored ads-free type that
			// is not null, and a type other than one specific value. Otherwise the label is empty
			// and the subject ends with a space, as in "... - v2.1 ".
			if (SingletonCommonUtil.isProVersion(getApplicationContext()) && null != paidMode && !paidMode.equals("airpush")) {
				appModeLabel = "Pro";
			}
			
			String appTitle = getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes);
			String subject = getString(R.string.label_issue) + appTitle + " - v" + version + " " + appModeLabel;
			
			// The email opens only from propertyLoaded, so the summary it builds sees whatever
			// engine and language the earlier callbacks stored.
			getUtilityInstance().getTtsDetails(BaseActivity.this, new TtsPropertyListener() {

				public void propertyLoaded() {
					EmailPlugin emailObject = new EmailPlugin();
					emailObject.openEmailDialog(BaseActivity.this, getString(R.string.NAL_developerEmailId), subject, buildDeviceInfo());
				}

				public void isTtsDataAvailable(boolean isTtsAvailable) {
					ttsDataAvailable = isTtsAvailable;
				}

				public void getTtsLang(String lang) {
					ttsLang = lang;
				}

				public void getDefaultTtsEngine(String engine) {
					defaultTtsEngine = engine;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a summary of device and settings details for issue reports.
	 */
	private String buildDeviceInfo() {
		// This stays null when any Exception or Error is thrown below, and that null is logged and
		// returned as the email body.
		String infoBuffer = null;
		try {
			String appName = getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes);
			String deviceModel = Build.MODEL;
			String deviceBrand = Build.BRAND;
			int sdkVersion = Build.VERSION.SDK_INT;
			String osVersion = Build.VERSION.RELEASE;
			boolean isSDCardInPhone = getUtilityInstance().isSdCardMounted();
			boolean isProximity = getsettingsPreferencesInstances().isProximityMode();
			boolean isNotifyEnable = getsettingsPreferencesInstances().isAllNotifyStatusEnabled();
			boolean isUnlockDeviceEnable = getsettingsPreferencesInstances().isOptimizeNotification();
			boolean isAccessibilityEnable = getUtilityInstance().isNotificationAccessServiceEnabled(getApplicationContext());
			boolean isEnabled = getsettingsPreferencesInstances().isEnabled();
			int customVolumeLevel = getsettingsPreferencesInstances().getNotificationVolume();
			boolean isDefaultVolumeEnabled = getsettingsPreferencesInstances().isDefaultVolumeEnabled();
			int defaultVolume = getUtilityInstance().getDefaultVolume(getApplicationContext());
			String streamName = getUtilityInstance().getVolumeStreamName(getApplicationContext());

			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
			infoBuffer = "\n-----------------------------------------------------" + "\nDevice Info:-" 
					+ "\nApp Name: " + appName 
					+ "\nApp Version: " + packageInfo.versionCode
					+ "\nApp Version Name: " + packageInfo.versionName
					+ "\nDevice Model: " + deviceModel 
					+ "\nBrand: " + deviceBrand 
					+ "\nSDK Version: " + sdkVersion
					+ "\nOS Version: " + osVersion 
					+ "\nSD Card Mounted in Phone: " + isSDCardInPhone 
					+ "\nTTS Engine: " + defaultTtsEngine
					+ "\nTTS Lang: " + ttsLang 
					+ "\nIs Notification Access Service Enabled: " + isAccessibilityEnable 
					+ "\nIs Notifications Enabled: " + isEnabled 
					+ "\nNotification Volume Custom: " + customVolumeLevel 
					+ "\nNotification Volume Default: " + defaultVolume
					+ "\nIs Default Volume Mode: " + isDefaultVolumeEnabled 
					+ "\nDefault Volume Stream: " + streamName
					+ "\nIs All Notifications Enabled: " + isNotifyEnable
					+ "\nSpeak only when screen is off: " + isUnlockDeviceEnable
					+ "\nIs Proximity Mode Enabled: " + isProximity 
					+ "\n-----------------------------------------------------\n";

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		logMessage("deviceInfo: " + infoBuffer);
		return infoBuffer;
	}

	/**
	 * Restarts the current activity with its own intent.
	 */
	protected void restartActivity() {
		try {
			// The new instance is started before this one finishes. If startActivity throws,
			// finish is skipped and the current instance stays.
			startActivity(this.getIntent());
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}

	/**
	 * The application object; the manifest's application class extends AccessGlobal.
	 */
	public AccessGlobal getGlobalInstance() {
		// The cast throws ClassCastException when the application object is not an AccessGlobal.
		return (AccessGlobal) getApplicationContext();
	}

	public PhoneStatePlugin getPhoneStateInstance() {
		return getUtilityInstance().getPhoneStateInstance(getApplicationContext());
	}

	protected void destroyAdsObject() {
		logMessage("call to destroying ads object...");
		try {
			// Utility cleanup runs first. If it throws, the catch skips removeAllViews, so the
			// layout keeps its child views.
			getUtilityInstance().destroyAdsObject(getApplicationContext());
			if (adLinearLayout != null)
				adLinearLayout.removeAllViews();
		} catch (Exception e) {
			logMessage("### Exception at destroying ads object: " + e.getMessage());
		}
	}

	public AccessPreferences getsettingsPreferencesInstances() {
		// The preferences are created on the first call from the application context and reused
		// afterwards, and subclasses may override this with their own cache.
		if (null == settingsPreferences) {
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(getApplicationContext());
		}
		return settingsPreferences;
	}

	/***********************
	 * Logging Details
	 ***********************/

	private static final void logMessage(String txt) {
		AppLogger.log("BaseActivity", "BA - " + txt);
	}

}
