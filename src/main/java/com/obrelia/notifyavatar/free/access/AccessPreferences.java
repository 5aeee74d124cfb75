/*
 * Wraps one SharedPreferences file holding the app's settings: each getter reads one key with a
 * fixed default, and each setter writes one key or a group of keys and commits at once. The
 * SharedPreferences object is opened in the constructor and reopened lazily by getPreferences
 * while it is still null, and nearly every accessor reaches it through that method. Numeric
 * settings such as pitch, speed and text limits are stored as strings and parsed on each read,
 * with a fallback when parsing fails. Most setters print failures instead of throwing them.
 */
package com.obrelia.notifyavatar.free.access;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.Random;

public class AccessPreferences implements Constants {
	/**
	 * Name of the preferences file; every instance opens this same file, so separate instances
	 * read and write the same stored values.
	 */
	public static final String SHARED_PREF_NAME = "obrelia_notify_preferences";
	private SharedPreferences preferences;
	private Context context;

	// SCREEN SIZE
	public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
	public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";

	public static final String AVATAR_NAME = "AVATAR_NAME";
	public static final String AVATAR_RATEME_APP = "AVATAR_RATEME_APP";
	public static final String AVATAR_RATEME_WEB = "AVATAR_RATEME_WEB";
	public static final String AVATAR_VOICE_GENDER = "AVATAR_VOICE_GENDER";
	public static final String AVATAR_TTS_DELAY = "AVATAR_TTS_DELAY";
	public static final String GENDER_FEMALE = "Female";
	public static final String GENDER_MALE = "Male";

	private String cachedValue = null;

	public static final int VOLUME_TYPE_NOTIFICATION = 0;
	public static final int VOLUME_TYPE_MUSIC = 1;
	public static final int VOLUME_TYPE_RINGTONE = 2;

	/**
	 * With a null context the constructor returns without opening preferences, and initPreferences
	 * also returns early on a null context, so getPreferences keeps returning null for this
	 * instance.
	 */
	public AccessPreferences(Context c) {
		if (c == null) {
			log("# context can not be null!");
			return;
		}

		this.context = c;
		initPreferences();
	}

	private void initPreferences() {
		if( context == null ) return;
		
		// On API 11 and above the file is opened with MODE_MULTI_PROCESS, which makes the platform
		// reload it when another process has changed it; older versions lack that flag and use
		// MODE_PRIVATE.
		if(Build.VERSION.SDK_INT >= 11 ) {
			initPreferencesApi11();
		} else {
			log("Prefrence for API < 11");
			preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		}
	}
	
	
	@TargetApi(11)
	private void initPreferencesApi11() {
		log("Prefrence for API >= 11");
		preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
	}
	
	public boolean isEnabled() {
		// enable_pref defaults to true, so the app counts as enabled until
		// setNotificationEnable(false) stores otherwise.
		boolean enabled = getPreferences().getBoolean("enable_pref", true);
		log("isEnabled: " + enabled);
		return enabled;
	}

	/**
	 * Generic writers for any key; unlike the named setters they have no try block, so an
	 * exception from getPreferences, edit or commit reaches the caller.
	 */
	public void putBooleanVal(String key, boolean val) {
		log("key: " + key + ", val: " + val);
		Editor editor = getPreferences().edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public void putStringVal(String key, String val) {
		log("key: " + key + ", val: " + val);
		Editor editor = getPreferences().edit();
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * Catching both Exception and Error, as most setters below do, prints the failure and returns,
	 * so a failed write is lost and the caller carries on unaware.
	 */
	public void setAdShownTime(long time) {
		try {
			Editor editor = getPreferences().edit();
			editor.putLong("ad_shown_time_pref", time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads ad_shown_time_pref, which only setAdShownTime writes; it is a different key from
	 * ads_last_shown_time used by setAdsShownTime and getAdsLastShownTime. The value -1 means
	 * nothing has been stored.
	 */
	public long getAdShownTime() {
		return getPreferences().getLong("ad_shown_time_pref", -1);
	}

	/**
	 * Has no try block, unlike most setters; getTtsText returns null until a value is stored.
	 */
	public void setTtsText(String text) {
		Editor editor = getPreferences().edit();
		editor.putString("tts_text", text);
		editor.commit();
	}

	public String getTtsText() {
		return getPreferences().getString("tts_text", null);
	}

	public boolean isFirstTimeUse() {
		// is_first_time_use defaults to true, so a fresh install reports first use until
		// setFirstTimeUse(false) is called.
		return getPreferences().getBoolean("is_first_time_use", true);
	}

	public void setFirstTimeUse(boolean isFirstTime) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("is_first_time_use", isFirstTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isShowcaseCompleted() {
		return true;
	}

	public void setShowcaseIntroStatus(boolean completed) {
		try {
			Editor editor = preferences.edit();
			editor.putBoolean("showcase_pref", completed);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	
	
	public void setNotificationEnable(boolean isEnabled) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("enable_pref", isEnabled);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * This setter, its Ad2 twin and saveScreenSize catch only Exception, so an Error still
	 * propagates to the caller.
	 */
	public void setLastShownAdsTimeForAd1(long time) {
		try {
			Editor editor = getPreferences().edit();
			editor.putLong("last_shown_ads_time_ad1", time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getLastShownAdsTimeForAd1() {
		// A missing value reads as 0 here, not the -1 that getAdShownTime and getAdsLastShownTime
		// return.
		return getPreferences().getLong("last_shown_ads_time_ad1", 0);
	}

	public void setLastShownAdsTimeForAd2(long time) {
		try {
			Editor editor = getPreferences().edit();
			editor.putLong("last_shown_ads_time_ad2", time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getLastShownAdsTimeForAd2() {
		return getPreferences().getLong("last_shown_ads_time_ad2", 0);
	}

	/**
	 * Both dimensions go into one editor and one commit, so they are stored together.
	 */
	public void saveScreenSize(int screenWidth, int screenHeight) {
		try {
			Editor editor = getPreferences().edit();
			editor.putInt(SCREEN_WIDTH, screenWidth);
			editor.putInt(SCREEN_HEIGHT, screenHeight);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getScreenWidth() {
		// Without a saved size the getters report 300 by 400.
		int w = getPreferences().getInt(SCREEN_WIDTH, 300);
		log("screenWidth: " + w);
		return w;
	}

	public int getScreenHeight() {
		int h = getPreferences().getInt(SCREEN_HEIGHT, 400);
		log("screenHeight: " + h);
		return h;
	}


	public void setResolveAvatarConflict(boolean resolveConflict) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("AVATAR_CONFLICT_RESOLVE", resolveConflict);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setAdsShownTime(long lastShownAdsTime) {
		try {
			Editor editor = getPreferences().edit();
			editor.putLong("ads_last_shown_time", lastShownAdsTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isAllNotifyStatusEnabled() {
		// all_notifications_pref defaults to true; setAllNotifyStatusEnabled is its only writer in
		// this class.
		boolean enable = getPreferences().getBoolean("all_notifications_pref", true);
		log("isAllNotifyStatusEnabled: " + enable);
		return enable;
	}

	public void setAllNotifyStatusEnabled(boolean enabled) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("all_notifications_pref", enabled);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isAvatarFitToScreen() {
		boolean autoFit = getPreferences().getBoolean("avatar_fit_to_screen_pref", true);
		log("isAvatarFitToScreen: " + autoFit);
		return autoFit;
	}

	public boolean isOptimizeNotification() {
		// isOptimizeNotification reads the key enable_on_screen_lock_pref; this flag and the
		// speech flags below are only read in this class, never written, and all default to true.
		return getPreferences().getBoolean("enable_on_screen_lock_pref", true);
	}

	public boolean isSpeakCallerName() {
		return getPreferences().getBoolean("speak_caller_name_pref", true);
	}

	public boolean isSpeakAppName() {
		return getPreferences().getBoolean("speak_app_name_pref", true);
	}

	public boolean isShakeToStopSpeech() {
		return getPreferences().getBoolean("shake_to_stop_speech_pref", true);
	}

	public boolean isProximityMode() {
		// Proximity mode defaults to false, unlike the neighbouring speech flags, which default to
		// true.
		boolean isProximityMode = getPreferences().getBoolean("proximity_mode_pref", false);
		log("isProximityMode: " + isProximityMode);
		return isProximityMode;
	}

	public boolean isShowGirlEnabled() {
		boolean isEnabled = getPreferences().getBoolean("showgirl_pref", true);
		log("isShowGirlEnabled: " + isEnabled);
		return isEnabled;
	}

	public boolean isResolveAvatarConflict() {
		// Paired with setResolveAvatarConflict through the AVATAR_CONFLICT_RESOLVE key; false when
		// never set.
		boolean resolve = getPreferences().getBoolean("AVATAR_CONFLICT_RESOLVE", false);
		log("isAvatarConflict: " + resolve);
		return resolve;
	}

	public boolean isDefaultVolumeEnabled() {
		boolean isEnabled = getPreferences().getBoolean("default_vol_pref", false);
		log("isDefaultVolumeEnabled: " + isEnabled);
		return isEnabled;
	}

	public String getVisualizerSelected() {
		// null until a visualizer has been stored through setVisualizerAvatar.
		String visualizer = getPreferences().getString("visualizer_avatar", null);
		log("getVisualizerSelected: " + visualizer);
		return visualizer;
	}

	public boolean isNotificationBarIconEnabled() {
		boolean enable = getPreferences().getBoolean("notification_bar_icon_pref", true);
		log("isNotificationBarIconEnabled: " + enable);
		return enable;
	}

	public boolean isSmsReadEnabled() {
		// SMS reading stays off unless the stored flag is true.
		boolean isRead = getPreferences().getBoolean("smsreceived_read_notify_pref", false);
		log("isSmsReadEnabled: " + isRead);
		return isRead;
	}

	public boolean isPowerStatusEnabled() {
		boolean isNotifyOnPowerStatusEnabled = getPreferences().getBoolean("power_status_notify_pref", true);
		log("isPowerStatusEnabled: " + isNotifyOnPowerStatusEnabled);
		return isNotifyOnPowerStatusEnabled;
	}

	public String getPrefixText() {
		String prefixTxt = getPreferences().getString("prefix_notification_pref", null);
		log("prefixTxt: " + prefixTxt);

		// A null value, or one without a comma, is returned as stored; with commas, each call
		// picks one entry. Example: "Hi,Hello,Hey" splits into 3 entries and nextInt(3) returns 0,
		// 1 or 2. String.split drops trailing empty entries, so "Hi," yields only "Hi", and spaces
		// after commas stay inside an entry.
		if (prefixTxt != null && prefixTxt.contains(",")) {
			String[] prefixes = prefixTxt.split(",");
			int randNum = new Random().nextInt(prefixes.length);		// pick one of the comma-separated prefixes at random
			log("prefixText size: " + prefixes.length + ", randVal: " + randNum);

			prefixTxt = prefixes[randNum];
			log("prefixed final random Text: " + prefixTxt);
		}

		return prefixTxt;
	}

	public String getIgnoredStatusText() {
		// Returns the raw stored text or null; nothing here splits or interprets it.
		String ignoreStatus = getPreferences().getString("ignore_notification_pref", null);
		log("getIgnoreStatusText: " + ignoreStatus);
		return ignoreStatus;
	}

	public String getSpecificNotifyPackages() {
		// Raw comma-separated list maintained by setSpecificNotifyPackages; null until first
		// written, and an empty string once its last entry is removed.
		String specificNotifyApps = getPreferences().getString("monitor_specific_app_notify_pref", null);
		log("getSpecificNotifyPackages: " + specificNotifyApps);
		return specificNotifyApps;
	}

	/**
	 * The limit is stored as a string and parsed on each call. A non-numeric value such as "abc"
	 * throws NumberFormatException and yields 400, the same as the default; a value stored under
	 * another type makes getString throw ClassCastException, which also yields 400.
	 */
	public int getReadStatusTextLimit() {
		int readTextLimit;

		try {
			String val = getPreferences().getString("read_status_size_pref", "400");
			readTextLimit = Integer.parseInt(val);
		} catch (Exception e) {
			readTextLimit = 400;
			e.printStackTrace();
		}

		log("getReadStatusTextLimit: " + readTextLimit);
		return readTextLimit;
	}

	public int getNotificationVolume() {
		// vol_pref is stored as an int and defaults to 10; setNotificationVolume writes it with no
		// range check.
		return getPreferences().getInt("vol_pref", 10);
	}

	public long getAdsLastShownTime() {
		return getPreferences().getLong("ads_last_shown_time", -1);
	}

	public int getMailReadSize() {
		// Uses the same parse-with-fallback scheme as getReadStatusTextLimit, but both the default
		// and the fallback are 0.
		int mailReadSize;

		try {
			String val = getPreferences().getString("k9mail_read_size_pref", "0");
			mailReadSize = Integer.parseInt(val);
		} catch (Exception e) {
			mailReadSize = 0;
			e.printStackTrace();
		}

		log("getMailReadSize: " + mailReadSize);
		return mailReadSize;
	}

	public int getLastUpdateCheckTime() {
		// Stored as an int, so it holds exactly what setLastUpdateCheckTime was given, or 0 when
		// never set.
		int val = getPreferences().getInt("last_update_check_time", 0);
		log("getLastUpdateCheckTime: " + val);

		return val;
	}

	public float getVoicePitch() {
		float val;

		try {
			// The default "0f" is valid for Float.parseFloat, which accepts a trailing f, so a
			// missing value and an unparsable one both give 0.0. setVoice stores the strings
			// parsed here.
			String selectVal = getPreferences().getString("voice_pitch_select_pref", "0f");
			val = Float.parseFloat(selectVal);
		} catch (Exception e) {
			val = 0f;
			e.printStackTrace();
		}

		log("getVoicePitch: " + val);
		return val;
	}

	public float getVoiceSpeed() {
		float val;

		try {
			// Uses the same parsing as getVoicePitch, so a missing or bad speed value also gives
			// 0.0.
			String selectVal = getPreferences().getString("voice_speed_select_pref", "0f");
			val = Float.parseFloat(selectVal);
		} catch (Exception e) {
			val = 0f;
			e.printStackTrace();
		}

		log("getVoiceSpeed: " + val);
		return val;
	}

	public void setDefaultVolumeOption(boolean isSelected) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("default_vol_pref", isSelected);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setLastUpdateCheckTime(int lastUpdateCheckTime) {
		try {
			Editor editor = getPreferences().edit();
			editor.putInt("last_update_check_time", lastUpdateCheckTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setVisualizerAvatar(String selectedVisualizer) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("visualizer_avatar", selectedVisualizer);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		// This log line sits after the try block, so it runs even when the write failed.
		log("New visualizer set: " + selectedVisualizer);
	}

	public void setAdsFreeType(String adsFreeType) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("ads_free_type", adsFreeType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ads-free flag beside ads_free_type; the launcher writes it on every start.
	 */
	public void setAdsFree(boolean adsFree) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("ads_free_pref", adsFree);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * The avatar folder name picked on the avatars page, such as "reader_avatar".
	 */
	public void setActiveAvatarName(String avatarName) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("active_avatar_name", avatarName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		log("New active avatar set: " + avatarName);
	}

	/**
	 * Maintains a comma-separated package list under monitor_specific_app_notify_pref. Membership
	 * is tested entry by entry, so "a" does not match "ab". Example with stored "a,b,c":
	 * removing "b" matches ",b" and leaves "a,c"; removing "a" falls through to "a," and leaves
	 * "b,c"; adding "d" gives "a,b,c,d". Removing the only entry "a" stores an empty string.
	 */
	public void setSpecificNotifyPackages(String pkgName, boolean isRemoveFromList, boolean overwriteAllList) {
		log("setSpecificNotifyPackages: " + pkgName + ", isRemoveFromList: " + isRemoveFromList + ", replaceAll: " + overwriteAllList);

		try {


			// With overwriteAllList set, the stored list is not read and existingPackages is null,
			// so the outer else branch decides the result.
			String existingPackages = false == overwriteAllList ? getSpecificNotifyPackages() : null;

			// pkgName is reused to hold the value to store; each branch leaves the new list, or
			// null for no write, in it.
			if (existingPackages != null) {
				if (isRemoveFromList) {
					if ((existingPackages + ",").contains("," + pkgName + ",")) {
						log("removing package from list with comma prefix: " + pkgName);
						pkgName = (existingPackages + ",").replace("," + pkgName + ",", ",").replaceFirst(",$", "");
					} else if (existingPackages.startsWith(pkgName + ",")) {
						log("removing package from list with comma suffix: " + pkgName);
						pkgName = existingPackages.substring(pkgName.length() + 1);
					} else if (existingPackages.equals(pkgName)) {
						log("removing package from list: " + pkgName);
						pkgName = existingPackages.replace(pkgName, "");
					} else {
						// A package that is not in the list leaves it unchanged; the current value
						// is simply written back.
						pkgName = existingPackages;
					}
				} else {
					// Wrapping both sides in commas matches whole entries at the start, middle or
					// end of the list, so a package already present is not added twice.
					if (!("," + existingPackages + ",").contains("," + pkgName + ",")) {
						pkgName = existingPackages + "," + pkgName;
						log("adding to existing package list: " + pkgName);
					} else {
						pkgName = existingPackages;
					}
				}
			} else {
				// With no stored list or a full overwrite, a removal sets null and stores nothing,
				// leaving whatever is stored; an addition stores pkgName alone as the whole list.
				if (overwriteAllList) {
					if (isRemoveFromList) {
						pkgName = null;
					} else {
						log("replacing all package list with: " + pkgName);
					}
				} else {
					if (!isRemoveFromList) {
						log("adding to package list: " + pkgName);
					} else {
						pkgName = null;
					}
				}
			}


			// A null result skips the write, so the stored list keeps its previous value.
			if (pkgName != null) {
				Editor editor = getPreferences().edit();
				editor.putString("monitor_specific_app_notify_pref", pkgName);
				editor.commit();
			}

			log("package list persisted: " + pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setNotificationVolume(int notificationVolume) {
		try {
			Editor editor = getPreferences().edit();
			editor.putInt("vol_pref", notificationVolume);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setDonotDisturbFromTime(String notDisturbFromTime) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("donot_disturb_time_from_pref", notDisturbFromTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setDonotDisturbEnabled(boolean enabled) {
		try {
			Editor editor = getPreferences().edit();
			editor.putBoolean("donot_disturb_enable_pref", enabled);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		log("setDonotDisturbEnabled: " + enabled);
	}

	public boolean isDonotDisturbEnabled() {
		boolean donotDisturbEnabled = getPreferences().getBoolean("donot_disturb_enable_pref", false);
		log("isDonotDisturbEnabled: " + donotDisturbEnabled);
		return donotDisturbEnabled;
	}

	public String getDonotDisturbFromTime() {
		// The do-not-disturb bounds are plain strings defaulting to 22:00 and 07:00, so the
		// default window spans midnight; nothing here parses or validates them.
		return getPreferences().getString("donot_disturb_time_from_pref", "22:00");
	}

	public String getDonotDisturbToTime() {
		return getPreferences().getString("donot_disturb_time_to_pref", "07:00");
	}

	public void setDonotDisturbToTime(String disturbToTime) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("donot_disturb_time_to_pref", disturbToTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setAvatarGender(String gender) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString(AVATAR_VOICE_GENDER, gender);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four avatar values go into one editor and are committed together; getAvatarName, the
	 * rate-me getters and getAvatarTtsDelayValue read them back.
	 */
	public void setAvatarParams(String avatarName, int ttsDelayVal, String rateListingApp, String rateMeWeblisting) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString(AVATAR_NAME, avatarName);
			editor.putInt(AVATAR_TTS_DELAY, ttsDelayVal);
			editor.putString(AVATAR_RATEME_APP, rateListingApp);
			editor.putString(AVATAR_RATEME_WEB, rateMeWeblisting);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void setVoice(String pitch, String speed) {
		try {
			Editor editor = getPreferences().edit();
			editor.putString("voice_pitch_select_pref", pitch);
			editor.putString("voice_speed_select_pref", speed);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public String getAvatarName() {
		// AVATAR_NAME, written only by setAvatarParams, is a different key from
		// active_avatar_name, which getActiveAvatarName reads.
		return getPreferences().getString(AVATAR_NAME, null);
	}

	public String getAdsFreeType() {
		return getPreferences().getString("ads_free_type", null);
	}

	public boolean isAdsFree() {
		return getPreferences().getBoolean("ads_free_pref", false);
	}

	/**
	 * Defaults to the model avatar, the first one on the avatars page.
	 */
	public String getActiveAvatarName() {
		return getPreferences().getString("active_avatar_name", AVATAR_NAME_MODEL);
	}

	public String getAvatarGender() {
		// Falls back to GENDER_FEMALE; setAvatarGender stores whatever string it is given, not
		// only the two gender constants.
		return getPreferences().getString(AVATAR_VOICE_GENDER, GENDER_FEMALE);
	}

	public String getAvatarRatemeLinkApp() {
		return getPreferences().getString(AVATAR_RATEME_APP, null);
	}

	public String getAvatarRatemeLinkWeb() {
		return getPreferences().getString(AVATAR_RATEME_WEB, null);
	}

	public int getAvatarTtsDelayValue() {
		// Returns 0 when setAvatarParams has never run.
		return getPreferences().getInt(AVATAR_TTS_DELAY, 0);
	}

	/**
	 * Retries initPreferences while the field is still null, so the file is opened on first use;
	 * with a null context it stays null.
	 */
	private SharedPreferences getPreferences() {
		if (preferences == null) {
			initPreferences();
		}

		return preferences;
	}


	/**
	 * AppLogger.log has an empty body, so these messages are dropped, although each call still
	 * builds its message string.
	 */
	private void log(String msg) {
		AppLogger.log("AccessPreferences", "AP - " + msg);
	}
}
