package com.obrelia.notifyavatar.free.access;

/**
 * Process-wide mutable state held in static fields, with no synchronization.
 */
public class Access {

	public static boolean isAvatarActive = false;
	public static boolean isCallInProgress = false;
	public static boolean isUpgradeAlert = false;
	public static int upgradeAlertLimitCounter = 0;
}
