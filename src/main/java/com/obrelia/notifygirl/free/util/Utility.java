/*
 * Writes the free-edition avatar defaults into the shared preferences object: the ads flag and
 * type, a default voice when none is stored, and the avatar name, index and rating links. The
 * preferences object is fetched from SingletonUtility with the first context passed and cached, so
 * later calls reuse it even when given another context.
 */
package com.obrelia.notifygirl.free.util;

import android.content.Context;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifygirl.free.Properties;

/**
 * Utility
 * - initialization of avatar settings in preferences
 * 
 *
 */
public class Utility {

	private final String ADS_FREE_PRO = "free";

	private com.obrelia.notifyavatar.free.util.Utility avatarUtil;

	AccessPreferences settingsPreferences = null;

	public void intitShowAvatar(Context context) throws Exception {

		getsettingsPreferencesInstances(context).setAdsFree(false);
		getsettingsPreferencesInstances(context).setAdsFreeType(ADS_FREE_PRO);

		// set default voice if none is stored yet
		if (getsettingsPreferencesInstances(context).getVoicePitch() <= 0
				|| getsettingsPreferencesInstances(context).getVoiceSpeed() <= 0) {
			// Reached when either pitch or speed is zero or negative, so one unset value makes
			// both get overwritten, including a valid stored one.
			getsettingsPreferencesInstances(context).setVoice("1.1f", "0.9f");
		}

		// Runs on every call and overwrites any stored avatar name, index and links.
		getsettingsPreferencesInstances(context).setAvatarParams(
				"Notification Girl Avatar", 0, Properties.rateMeLinkMarketApp,
				Properties.rateMeLinkMarketWeb);
	}

	private com.obrelia.notifyavatar.free.util.Utility getAvatarUtilityInstance() {
		if (null == avatarUtil)
			avatarUtil = new com.obrelia.notifyavatar.free.util.Utility();

		return avatarUtil;
	}

	public AccessPreferences getsettingsPreferencesInstances(Context context) {
		if (null == settingsPreferences) 
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(context);

		return settingsPreferences;
	}
}
