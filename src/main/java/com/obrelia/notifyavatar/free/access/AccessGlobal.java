package com.obrelia.notifyavatar.free.access;

import com.obrelia.notifyavatar.free.MyMultiDexApplication;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;

/**
 * Application-wide state reached through the application context. GoogleAnalyticsApp, the
 * manifest's application class, extends it.
 */
public class AccessGlobal extends MyMultiDexApplication {

	private String dialogMsg;
	private InfoDialogListener dialogListener;

	/**
	 * Backed by Access.isAvatarActive, which the notification queue polls before showing the next
	 * avatar.
	 */
	public boolean isAvatarActive() {
		return Access.isAvatarActive;
	}

	public void setAvatarActive(boolean avatarActive) {
		Access.isAvatarActive = avatarActive;
	}

	public String getDialogMsg() {
		return dialogMsg;
	}

	public InfoDialogListener getDialogListener() {
		return dialogListener;
	}
}
