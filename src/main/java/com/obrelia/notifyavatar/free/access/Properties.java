/*
 * Fixed timing limits, file names and build flags, read directly as static fields; values
 * commented in seconds or ms are given in milliseconds.
 */
package com.obrelia.notifyavatar.free.access;

import android.os.Environment;

public class Properties {
	public static final int DELAY_BEFORE_MISSEDCALL_LOOKUP = 10 * 1000;	// 10 seconds
	public static final int AUTO_FINISH_AVATAR_VIEW_TIME = 25 * 1000; // 25 seconds
	public static final int REPEAT_CALLER_NAME = 10; // 10 times

	/**
	 * Built once, when the class is first initialized, from the external storage directory, so
	 * later storage changes are not picked up.
	 */
	public static final String AVATARS_SDCARD_FILE_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.obrelia.media/";
	public static final String AVATARS_ICON_NAME = "avatar_icon.png.avt";
	public static final String AVATARS_SDCARD_FILE_CUSTOM_TYPE = ".avt";
	public static final String AVATARS_MANIFEST_FILE_NAME = "avatar_manifest.xml";
	
	/**
	 * Holds the same file name as AVATARS_MANIFEST_FILE_NAME.
	 */
	public static final String AVATARS_PROPERTIY_MANIFEST_NAME = "avatar_manifest.xml";
	
	
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	public static final int DELAY_FOR_FAILSAFE_KEYGAURD_EXECUTION = 20 * 1000; // 20 seconds	
	public static final int DELAY_BEFORE_SPEAK_NOTIFICATION = 300; // 300 ms

	/**
	 * Queue limits: a 6000 ms repetition interval, 20 checks and 6 queued messages at a time.
	 */
	public static final int QUEUE_NOTIFY_MAX_REPETATION_INTERVAL = 6 * 1000; // 6 seconds	
	public static final int QUEUE_NOTIFY_MAX_REPETATION_CHECK = 20; // 20 times
	public static final int QUEUE_NOTIFY_MAX_SIZE = 6; // 6 messages at a time
	
	public static final int BLINK_VIEW_DELAY = 300; // 300 ms
	
	public static final int ADS_MAX_READY_CHECK = 15; // 15 iterations	
	public static final int ADS_SHOW_FOR_TTS_CHARS_EXCEEDS = 90; 
	public static final int ADS_SLEEP_INTERVAL = 30;
	
	
	public static final String PROMO_CODE = "34859";
	
	// Test mode flags
	public static final boolean isTestMode = false;
	public static final boolean isAdsTestMode = false;
	
	
	/**
	 * APP_ID is not final, unlike the other constants here, so it can be reassigned at run time.
	 */
	public static String APP_ID = "YOUR_APP_ID";
	public static final boolean isDuplicateHistoryCheckEnabled = false;
	
}
