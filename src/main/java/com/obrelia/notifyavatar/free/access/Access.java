/*
 * Process-wide flags and shared values, kept as public static fields that any code reads and
 * writes directly, with no accessors or synchronization.
 */
package com.obrelia.notifyavatar.free.access;

import com.obrelia.notifyavatar.free.listeners.TTSHandleListener;

public class Access {

	public static boolean isAvatarActive = false;
	public static boolean isCallInProgress = false;
	public static boolean isUpgradeAlert = false;
	public static int upgradeAlertLimitCounter = 0;
	public static String ttsText = null;
	public static TTSHandleListener ttsHandleListener = null;
}
