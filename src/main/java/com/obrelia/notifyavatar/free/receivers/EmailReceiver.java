/*
 * Listens for K-9 Mail's EMAIL_RECEIVED broadcasts and forwards the subject and preview of a new
 * mail to an EmailOnChangeListener. registerEmailK9ChangeListener stores the context and the
 * static listener, then registers this receiver at runtime. On each broadcast, onReceive queries
 * K-9's inbox content provider and reads the first row. It calls the listener unless the preview
 * is null or equals the previous one. Unlike BaseReceiver, it builds its own Utility instead of
 * using the shared one.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.listeners.EmailOnChangeListener;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

public class EmailReceiver extends BaseReceiver
{
	private static final String K9_MESSAGE_URI = "content://com.fsck.k9.messageprovider";
	public static final Uri k9Uri = Uri.parse(K9_MESSAGE_URI + "/inbox_messages/");

	/**
	 * Projection for the K-9 inbox query; onReceive reads only the subject and preview columns, by
	 * name.
	 */
	static String [] inboxColumns = new String [] 
	{
		"_id", 
		"date", 
		"sender", 
		"subject", 
		"preview", 
		"account", 
		"uri", 
		"delUri"
	};

	/**
	 * Static, so every EmailReceiver shares one listener, and the most recent registration
	 * replaces any earlier one.
	 */
	private static EmailOnChangeListener listener;
	Context context = null;
	/**
	 * Starts empty, so the first preview that is not an empty string passes the duplicate check.
	 */
	private String lastPreview = "";
	Utility utility = null;
	AccessPreferences	settingsPreferences = null;
	private String tag = null;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Cursor inboxCursor = null;
		try
		{
			log("mail- K9-Mail received");
			// Uses the context saved at registration rather than the parameter, so
			// registerEmailK9ChangeListener has to run before any broadcast arrives here.
			inboxCursor = this.context.getContentResolver().query(k9Uri, inboxColumns, null, null, null);
			// Only the first row the provider returns is read; it is treated as the mail that
			// triggered the broadcast.
			inboxCursor.moveToFirst();
			String subject = inboxCursor.getString(inboxCursor.getColumnIndex("subject"));
			String preview = inboxCursor.getString(inboxCursor.getColumnIndex("preview"));
			log("mail- K9-Mail received mail content: " + preview);

			// A repeated preview counts as the same mail, so two broadcasts carrying the same
			// preview produce one callback.
			if (preview == null || lastPreview == null || lastPreview.equals(preview))
			{
				log("mail- K9-Mail duplicate mail ignored for notification");
				return;
			}

			log("mail- invoking callback...");
			lastPreview = preview;
			listener.onChange(subject, preview);
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor even when reading or the callback throws.
			if (inboxCursor != null)
				inboxCursor.close();
		}

	}

	public void registerEmailK9ChangeListener(Context context,
			EmailOnChangeListener listener) {

		if (context == null) {
			log("# context can not be null!");
			return;
		}

		this.context = context;
		EmailReceiver.listener = listener;

		try
		{
			log("mail- registering k9 mail...");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fsck.k9.intent.action.EMAIL_RECEIVED");
			// With a data scheme set, only broadcasts whose data URI uses the email scheme match
			// this filter.
			intentFilter.addDataScheme("email");
			this.context.registerReceiver(this, intentFilter);
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void unregisterEmailK9ChangeListener(Context context)
	{
		try
		{
			// Unregisters through the context saved at registration; the parameter is not used.
			if (this.context != null)
				this.context.unregisterReceiver(this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public Utility getUtilityInstance() {
		if (utility == null) {
			utility = new Utility();
		}
		return utility;
	}

	public AccessPreferences getsettingsPreferencesInstances() {
		if (settingsPreferences == null && context != null) {
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}

		return settingsPreferences;
	}

	private void log(String msg) {
		if (tag  == null)
			tag = EmailReceiver.class.getName();

		AppLogger.log(tag, msg);
	}
}
