/*
 * Decides whether an incoming notification (package name and message text) reaches the user and,
 * if so, hands a shortened text to the shared Utility as a visual notification or as speech.
 * handleNotificationAccessibilityEvent checks the parcel and calls processNotification, which
 * returns early during the first two minutes after boot, when notifications are disabled, during a
 * call, for its own app, for blacklisted or unselected packages, and in silent mode. The
 * preferences object is built lazily from the context that processNotification stores, and it is
 * dropped after each event, so settings are read again for every notification. appName is set once
 * per event and reused by the selection notice and the spoken-text builder. lastToastMessage and
 * proximityModeEnabled are static, so all instances share them.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.os.SystemClock;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.bean.NotificationParcel;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NotificationHandlerPlugin implements Constants{
    /**
     * Holds the last text posted to the task bar; it is compared before posting so the same notice
     * is not posted twice in a row.
     */
    private static String lastToastMessage = null;
 	private String appName = null;
 	private final List<String> blacklistedPackages = new ArrayList<String>();
 	private static boolean proximityModeEnabled = false;
    private Context context = null;
 	AccessPreferences preferences = null;
 	/**
 	 * Cached localized text for the "app not selected" notice; processNotification loads it when
 	 * it is null, and it is cleared after each selection check.
 	 */
 	private static String appNotSelectedMessage = null;


 	/**
 	 * Each entry is matched as a substring of the package name, so "ads" blocks any package
 	 * containing those letters, e.g. com.example.adsviewer.
 	 */
 	public NotificationHandlerPlugin() {
 		try {
 			blacklistedPackages.add("com.obrelia.notify");
 			blacklistedPackages.add("airpush");
 			blacklistedPackages.add("ads");
 			blacklistedPackages.add("virus");
 			blacklistedPackages.add("check");
		} catch (Exception e) {
			e.printStackTrace();
		}
 	}


 	/**
 	 * 
 	 * @param context
 	 * @param parcel
 	 */
 	public void handleNotificationAccessibilityEvent(Context context, NotificationParcel parcel){
 		log("Handling Accessibility Service Notification broadcast");
 		String packageName = null;
 		String msg = null; 

 		if (parcel == null) {
 			log("AccessibilityEvent NotificationParcel Obj is null!");
 			return;
 		} else {
 			packageName = parcel.getPackageName();
 			msg = parcel.getMessage();
 			if (packageName == null || msg == null) {
 				log("Package Name or Messag is null! packageName: " + packageName + ", msg: " + msg);
 				return;
 			}
 		}
 		processNotification(context, packageName, msg);
 		// Dropping the cached preferences makes the next event build a fresh AccessPreferences, so
 		// changed settings take effect.
 		preferences = null;
 	}


	/**
	 * 
	 * @param context
	 * @param packageName
	 * @param msg
	 */
	private void processNotification(Context context, String packageName, String msg) {
		// This must run first, because getsettingsPreferencesInstances and the string lookups
		// below read this field.
		this.context = context;
		SingletonUtility.updateProximityStatus(context);
		try {
			long sysTime =  SystemClock.elapsedRealtime();
			// elapsedRealtime counts milliseconds since boot, so the 120000 limit skips
			// notifications during the first two minutes after start-up.
			if (sysTime < 120000) {
				log("No Notification will be shown for boot!");
				return;
			}

			if (!getsettingsPreferencesInstances().isEnabled()) {
				log("Notification is not enabled!");
				return;
			} else {
				if (appNotSelectedMessage == null) {
					appNotSelectedMessage = context.getString(R.string.info_app_not_selected_for_notification);
				}
			}

			boolean isCallInProcess = Access.isCallInProgress;
			log("isCallInProgress: " + isCallInProcess);
			if (isCallInProcess) {
				log("Ignoring notification as Call In Progress!");
				return;
			}

			// Skip notifications posted by this app
			if (packageName.contains("obrelia")) {
				log("Ignoring self notification!");
				return;
			}

			
			// Set before the selection and text-limit steps, which both read appName.
			appName = getUtilityInstance().getAppNameFromPackageName(context, packageName);
			if (msg == null || msg.trim().length() == 0) {
				log("This event does not have a message text!");
				// Only apps whose display name contains "facebook" or "message" get a generic
				// replacement text; for other apps the empty text is kept and passed on.
				if (appName.contains("facebook") || appName.contains("message")) {
					msg = "You received a notification from " + appName;
				}
			}

			if (isBlackListed(packageName)) {
				log("Not showing black listed app notification");
				return;
			}


			if (!isPackageSelected(packageName)) {
				log("App is not selected for notification!");
				return;
			}

			
			if (getUtilityInstance().isSilentMode(context)) {
				log("Ignoring notification as Device is in silent mode!");
				return;
			}

			lastToastMessage = null; //Reset the toast message lock
			// Read once here and reused in the branch below to choose between visual and spoken
			// output.
			proximityModeEnabled = getsettingsPreferencesInstances().isProximityMode();
			// With proximity mode on and the sensor reporting near, the notification is dropped
			// and only a task-bar notice is posted.
			if (proximityModeEnabled && SingletonUtility.isProximityNear()) {
				log("Device is in proximity near mode! ignoring notification event");
				String toastMsg = context.getString(R.string.msg_proximity_mode_active);
				if (lastToastMessage == null || !lastToastMessage.equals(toastMsg)) {
					lastToastMessage = toastMsg;
					SingletonUtility.notifyToTaskBar(context, toastMsg);
				}
				return;
			}

			log("Notification received: " + packageName + ", content: " + msg);

			if (msg != null && !isIgnoredText(packageName, msg)) {
				log("isProximityModeEnabled: " + proximityModeEnabled);
				// With proximity mode off, a covered sensor switches the output to speech alone;
				// otherwise the visual notification is shown. With the mode on, reaching this
				// point means the sensor was not near.
				if (!proximityModeEnabled) {
					boolean isProximityNear = SingletonUtility.isProximityNear();
					log("Is proximityNear: " + isProximityNear);
					if (isProximityNear) {
						log("Device is in bag and proximity mode not enabled! disabling visual notification for the moment");
						getUtilityInstance().speakWord(context, limitTtsText(msg, packageName), true);
						} else {
						getUtilityInstance().showVisualNotification(context, limitTtsText(msg, packageName), false, true);
					}
				} else {
					getUtilityInstance().showVisualNotification(context, limitTtsText(msg, packageName), false, true);
				}
			} else {
				SingletonUtility.notifyToTaskBar(context, "Ignoring black listed notification!");
			}
		} catch (Error e) {
			log("### Error at onAccessibilityEvent: " + e);
		} catch (Exception e) {
			log("### Exception at onAccessibilityEvent: " + e);
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	 * @param msg
	 * @param packageName
	 * @return
	 */
	private String limitTtsText(String msg, String packageName) {
		// Builds the text from two settings: the read limit and whether the app name is spoken.
		// Example with limit 10 and app name on: "Hello there world" becomes "Hello ther", then
		// "Mail Hello ther" if appName is Mail and the text does not already contain it. A limit
		// of 0 replaces the message with the "update from" string plus the app name. A positive
		// limit without the app name only truncates. Any exception yields the generic update
		// string.
		try {
			boolean isSpeakAppName = getsettingsPreferencesInstances().isSpeakAppName();
			log("getTtsLimitedText() isSpeakAppName: " + isSpeakAppName);
			int ttsLimit = getsettingsPreferencesInstances().getReadStatusTextLimit();
			if (ttsLimit == 0 || isSpeakAppName) {
				if (isSpeakAppName && ttsLimit > 0) {
					if (msg != null && msg.length() > ttsLimit) {
						msg = msg.substring(0, ttsLimit); // limits the text to ttsLimit
					}
					if (!msg.contains(appName)) {
						msg = appName + " " + msg;
					}
				} else {
					msg = context.getString(R.string.tts_update_from) + " " + appName;
				}
			} else {
				if (msg != null && msg.length() > ttsLimit) {
					msg = msg.substring(0, ttsLimit);
				}
			}
		} catch (Exception e) {
			msg = context.getString(R.string.tts_update);
			e.printStackTrace();
		}

		log("limited Text: " + msg);
		return msg;
	}


	/**
	 * 
	 * @param packageName
	 * @param msg
	 * @return
	 */
	private boolean isIgnoredText(String packageName, String msg) { //Checks the text against the default and user defined ignore lists
		boolean isIgnored = false;
		try {
			String ttsIgnoredText = getsettingsPreferencesInstances().getIgnoredStatusText();
			String ttsText = packageName + " " + msg.toLowerCase();
			String defaultValues = context.getString(R.string.filter_text_default);
			if (ttsIgnoredText != null) {
				defaultValues = defaultValues + "," + ttsIgnoredText.toLowerCase();
			}
			log("ttsIgnoredText: " + defaultValues);
			log("tts: " + ttsText);
			if (defaultValues != null) {
				if (defaultValues.contains(",")) {
					String ignoredTexts[] = defaultValues.split(",");
					for (String ignoredText : ignoredTexts) {
						if (ignoredText != null) {
							// Only a single leading space and a single trailing space are removed,
							// so "  promo" keeps one space.
							ignoredText = ignoredText.replaceAll("^ ", "");
							ignoredText = ignoredText.replaceAll(" $", "");
							log("ignored trim text: " + ignoredText);
							// Empty entries, such as those from ",," in the list, are skipped, and
							// the first match ends the scan.
							if (ignoredText.length() > 0 && ttsText.contains(ignoredText)) {
								isIgnored = true;
								break;
							}
						}
					}
				} else {
					String ignoredText = defaultValues.replaceAll("^ ", "");
					ignoredText = ignoredText.replaceAll(" $", "");
					if (ttsText.contains(ignoredText)) {
						isIgnored = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("isIgnored TTS: " + isIgnored);
		return isIgnored;
	}


	/**
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isPackageSelected(String packageName) {
		boolean isAllNotifyEnabled = getsettingsPreferencesInstances().isAllNotifyStatusEnabled(); //First check if all app notify is enabled. If not then check for selected apps for notifying
		log("packageName: " + packageName);
		log("isAllNotifyEnabled: " + isAllNotifyEnabled);
		if (isAllNotifyEnabled) {
			return true;
		} else {
			// When no list is stored, the default package list is saved and this notification is
			// treated as not selected; later events are matched against the saved list.
			String selectedPackages = getsettingsPreferencesInstances().getSpecificNotifyPackages();
			boolean isPackageFromSelectedApp = false;
			if (selectedPackages == null) {
				log("setting default specific packages");
				selectedPackages = context.getString(R.string.NAL_prop_default_packages_selected);
				getsettingsPreferencesInstances().setSpecificNotifyPackages(selectedPackages, false, true);
			} else {
				// Whole entries of the comma-separated list are matched, so a package whose name
				// appears inside a longer selected name does not match.
				if (("," + selectedPackages + ",").contains("," + packageName + ",")) {
					isPackageFromSelectedApp = true;
				}
			}

			log("selectedPackages: " + selectedPackages + ", current package: " + packageName);
			log("isPackageFromSelectedApp: " + isPackageFromSelectedApp);
			if (!isPackageFromSelectedApp) {
				// The notice, prefixed with the app name, is posted only if the last task-bar text
				// differs from it.
				if (lastToastMessage == null || !lastToastMessage.equals(appNotSelectedMessage)) {
					lastToastMessage = appNotSelectedMessage;
					SingletonUtility.notifyToTaskBar(context, appName + " " + appNotSelectedMessage);
				}
			}
			// Cleared so that the next processNotification reloads the localized string from
			// resources.
			appNotSelectedMessage = null;
			return isPackageFromSelectedApp;
		}
	}


	/**
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isBlackListed(String packageName) {
		// Tests the package name as a substring against each blacklist entry; the first hit stops
		// the loop.
		boolean blackListed = false;
		for (String blacklistEntry : blacklistedPackages) {
			if (packageName.contains(blacklistEntry) ) {
				log("Ignoring blacklisted app status: " + blacklistEntry);
				blackListed = true;
				break;
			}
		}
		log("isBlackListed: " + blackListed);
		return blackListed;
	}


	/**
	 * Creates the preferences lazily from the context field, so processNotification must have set
	 * that context first. The same object is returned until handleNotificationAccessibilityEvent
	 * clears it.
	 */
	public AccessPreferences getsettingsPreferencesInstances() {
		if (preferences == null) {
			preferences = new AccessPreferences(context);
		}
		return preferences;
	}
	
	
	public Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}
	
	
	/**
	 * # NHP
	 * @param string
	 */
	private void log(String string) {
		AppLogger.log("NotificationHandlerPlugin", "NHP - " + string);
	}

}
