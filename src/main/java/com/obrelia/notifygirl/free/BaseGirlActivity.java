/*
 * Base activity that gives subclasses two distinct Utility objects: one from this app's util
 * package and one from the shared avatar package. Each is created on first request and reused for
 * the life of the activity instance.
 */
package com.obrelia.notifygirl.free;

import android.app.Activity;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifygirl.free.util.Utility;

public class BaseGirlActivity extends Activity {

	/**
	 * Both fields stay null until their getter is first called.
	 */
	private Utility avatarUtil;
	private com.obrelia.notifyavatar.free.util.Utility util;
	private String className = null;

	/**
	 * Returns the app-specific Utility from com.obrelia.notifygirl.free.util, not the shared
	 * one.
	 */
	protected Utility getAvatarUtilityInstance() {
		if (null == avatarUtil)
			avatarUtil = new Utility();

		return avatarUtil;
	}

	public com.obrelia.notifyavatar.free.util.Utility getUtilityInstance() {
		if (null == util)
			util = new com.obrelia.notifyavatar.free.util.Utility();

		return util;
	}

	@SuppressWarnings("unused")
	private void log(String msg) {
		if (null == className)
			className = BaseGirlActivity.class.getName();
		AppLogger.log(className, msg);
	}

}
