package com.obrelia.notifyavatar.free.plugins;

import android.app.Activity;
import android.content.Intent;

import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * Opens the user's mail composer with the given address, subject and body filled in.
 */
public class EmailPlugin {

	/**
	 * A null body leaves the mail text empty. A failure to start the composer is only logged.
	 */
	public void openEmailDialog(Activity activity, String to, String subject, String body) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			activity.startActivity(Intent.createChooser(emailIntent, "Send email using"));
		} catch (Exception e) {
			AppLogger.log(EmailPlugin.class.getName(), "### Exception at openEmailDialog: " + e.getMessage());
		}
	}
}
