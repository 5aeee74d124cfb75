/*
 * Lets the user pick a contact and resolves names and phone numbers through the contacts provider.
 * showContactsPicker starts the system picker. getContactNumber takes a contact Uri of the kind
 * the picker returns, reads that contact's first phone row and reports the name, the number and
 * whether a name was found to a ContactNumberListener. getContactName goes the other way, finding
 * a display name for a number, with fallbacks so that a label is usually returned. Failures are
 * logged and leave the results null.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.listeners.ContactNumberListener;

public class ContactsPickerPlugin {

	private Context context = null;
	private String logTag = null;

	public ContactsPickerPlugin(Context context) {
		this.context = context;
	}

	/**
	 * The picked contact comes back in the activity's onActivityResult under request code
	 * FLAG_CONTACT_PICKER.
	 */
	public void showContactsPicker(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent,
				Constants.FLAG_CONTACT_PICKER);
	}
	public String getContactNumber(Context context, Uri data,ContactNumberListener contactDetailsListener) {
		String contactNumber = null;
		String contactDisplayName = null;
		boolean isSavedContact = false;
		try {
			// The contact ID is taken from the Uri's last path segment and used as the CONTACT_ID
			// selection argument for the phone rows.
			String lastPathSegment = data.getLastPathSegment();
			String[] fetchKeys = new String[] {
					CommonDataKinds.Phone.DISPLAY_NAME,
					CommonDataKinds.Phone.NUMBER,
					CommonDataKinds.Phone.TYPE};

			Cursor cursor = context.getContentResolver().query(
					CommonDataKinds.Phone.CONTENT_URI, fetchKeys,
					CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(lastPathSegment) },
					null);

			// A contact with no phone numbers gives an empty cursor, which leaves both the number
			// and the name null; only the first phone row is read.
			if (cursor.moveToFirst()) {

				int contactNumberColIndex = cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				int contactNameColIndex = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
				int typeColumn = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);

				if (!cursor.isAfterLast()){
					contactNumber = cursor.getString(contactNumberColIndex);
					contactDisplayName = cursor.getString(contactNameColIndex);

					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			logMessage("# Exception occured while getting contact numbers: "+ e);
		}
		// The listener is notified even after an exception, with whatever was read, possibly
		// nulls; isSavedContact is true exactly when a display name came back.
		if (contactDetailsListener != null){
			isSavedContact = (contactDisplayName == null)?false:true;
			contactDetailsListener.getContactDetails(contactDisplayName, contactNumber);
			contactDetailsListener.isSavedContact(isSavedContact);
		}
		return contactNumber;
	}
	public String getContactName(Context context, String phoneNumber) {
		Cursor cursor = null;
		String contactName = null;
		try {
			cursor = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber)),
							new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null,
							null, null);

			if (cursor != null) {
				int contactCount = cursor.getCount();
				logMessage("contactCount: " + contactCount);
			}
			if (cursor.moveToNext()) {
				contactName = cursor.getString(cursor
						.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
			}
			// When the lookup finds nothing, a number containing a hyphen yields the text after
			// the first hyphen, so "abc-123" gives "123"; for "555-" the split holds one element,
			// the index throws, and the catch leaves the result null. Any other unmatched number
			// gets the localized unknown label.
			if (contactName == null && phoneNumber.contains("-")){
				contactName = phoneNumber.split("-")[1];
			}else if (contactName == null){
				contactName = context.getString(R.string.label_unknown);
			}
		} catch (Exception e) {
			logMessage("### Exception occured while getting contact numbers: "+ e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}

		logMessage("contactName: " + contactName + " for number: "+ phoneNumber);
		return contactName;
	}

	private void logMessage(String message){
		if (logTag == null){
			logTag = ContactsPickerPlugin.class.getName();
		}
		AppLogger.log(logTag, message);
	}
}
