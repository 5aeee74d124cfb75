/*
 * Shared constants, declared in an interface so that implementing classes such as
 * AccessPreferences can use them without qualification. As interface fields they are implicitly
 * public, static and final. The interface extends Constant, so implementing classes also inherit
 * that interface's names.
 */
package com.obrelia.notifyavatar.free.access;

import com.obrelia.common.util.access.Constant;

public interface Constants extends Constant {
	
	
	static final String ADD = "add";
	static final String EDIT = "edit";
	static final String VIEW = "view";
	static final String RUN_FROM_TRAY = "RUN_FROM_TRAY";
	
	static final String OK = "Ok";
	static final String DELETE = "Delete";
	static final String NOT_NOW = "Not Now";
	static final String OVERWRITE = "Overwrite";
	static final String UPDATE = "Update";
	static final String SAVE = "Save";
	static final String CANCEL = "Cancel";
	static final String DEFAULT_LOCATION_NAME = "Location Name";
	static final String DEFAULT_ADDRESS = "No Address found";
	static final String CONTINUE_STRING = "..";
	static final String WARNING = "Warning";
	static final String ERROR = "Error";
	static final String REPORT_ISSUE = "Report Issue";
	static final String INSTALL = "Install";
	static final String DOWNLOAD = "Download";
	static final String ALERT = "Alert";
	static final String BUY = "Buy";
	static final String STOP = "Stop";

	static final String CALLBACK_CLASS_NAME = "callbackClassName";
	static final String WALLPAPER_URI = "wallpaperURI";
	static final String ICON_ID = "iconId";
	static final String MODE = "mode";
	/**
	 * YES and NO are int flags, 1 and 0, rather than booleans.
	 */
	static final int YES = 1;
	static final int NO = 0;

	/**
	 * Page indexes run from 0 to 3, and NUMBER_OF_SCREENS must stay equal to how many indexes
	 * there are.
	 */
	static final int FRAGMENT_HOME_PAGE = 0;
	static final int FRAGMENT_EXTRAS_PAGE = 1;
	static final int FRAGMENT_AVATAR_SELECTION_PAGE = 2;
	static final int FRAGMENT_NOTIFY_APPS_PAGE = 3;
	
	static final int NUMBER_OF_SCREENS = 4;
	
	static final String FRAGMENT_PAGE_NUM = "FRAGMENT_PAGE_NUM";
	static final String STARTUP_PREFERENCE_FILE = "STARTUP_PREFERENCE_FILE";
	/**
	 * AccessPreferences.getActiveAvatarName falls back to AVATAR_NAME_MODEL when no avatar name
	 * has been stored.
	 */
	static final String AVATAR_NAME_MODEL = "model_avatar";
	static final String AVATAR_NAME_SPIKE = "spike_avatar";
	static final String AVATAR_NAME_READER = "reader_avatar";
	
	static final String PARCEL_OBJ = "POBJ";
	
	static final int FLAG_CONTACT_PICKER = 4;
	
	static final String BROADCAST_NOTIFY_MSG  = "com.obrelia.NOTIFY_EVENT_INTENT";
	
}
