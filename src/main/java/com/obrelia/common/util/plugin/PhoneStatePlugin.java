/*
 * Reports the device's current call state and finds the most recent missed call the user has not
 * yet seen. The constructor stores the TelephonyManager, and the two state checks read the call
 * state fresh on each call, logging what they find. getLatestMissedCall reads the call log newest
 * first and stops at the first row that is both missed and marked new. It returns null when no row
 * matches or when any error occurs.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.bean.CallLogBean;

/**
 * Class used to handle call/phoneState related activities.
 */
public class PhoneStatePlugin extends PhoneStateListener
{
    private Context context;
    private TelephonyManager telephonyManager = null;

    /**
     * Null projection, selection and arguments ask for all columns of all rows. Sorting by date in
     * descending order makes the first match the most recent one.
     */
    final String[] projection = null;
    final String selection = null;
    final String[] selectionArgs = null;
    final String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";

    public PhoneStatePlugin(Context context) {
        logMessage("initialising PhoneStatePlugin...");
        this.context = context;
        this.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isPhoneStateIdle() {
        logMessage("checking the phone state for idle voice call...");
        // Only CALL_STATE_IDLE counts as idle. A call that is ringing or in progress (off-hook)
        // returns false.
        if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            logMessage("phone is idle, no call is in progress!");
            return true;
        }
        logMessage("phone is not idle, some one is interacting on call...");
        return false;
    }

    public boolean isPhoneRinging() {
        logMessage("checking the phone state for call ringing...");
        // True only while an incoming call is ringing. During an active call (off-hook) it returns
        // false.
        if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            logMessage("someone is calling...");
            return true;
        }
        logMessage("no one is calling now!");
        return false;
    }

    /**
     * Method used to get miss call log.
     *
     * @return Returns miss call log.
     */
    public CallLogBean getLatestMissedCall(Context context) {
        logMessage("call-getLatestMissedCall invoked...");
        String number = null;
        String date = null;
        String type = null;
        String newFlag = null;
        Cursor cursor = null;
        CallLogBean missedCallBean = null;

        try {
            // Reading the call log needs permission. A refused query, a null cursor or any other
            // failure is caught below, and the method then returns null.
            cursor = context.getContentResolver().query(Uri.parse("content://call_log/calls"),
                    projection, selection, selectionArgs,
                    sortOrder);
            while (cursor.moveToNext()) {
                number = cursor.getString(cursor.getColumnIndex("number"));// for
                // mobile
                // number
                date = cursor.getString(cursor.getColumnIndex("date"));
                type = cursor.getString(cursor.getColumnIndex("type"));
                newFlag = cursor.getString(cursor.getColumnIndex("new"));

                logMessage("call-number: " + number);

                // If it is missed call and it is new call then return it
                if ((Integer.parseInt(type) == android.provider.CallLog.Calls.MISSED_TYPE) && (Integer.parseInt(newFlag) > 0)) {
                    // Only the number and the raw date string are copied into the bean. The date
                    // is the call log value in milliseconds since the epoch.
                    missedCallBean = new CallLogBean();
                    missedCallBean.setDate(date);
                    missedCallBean.setNumber(number);

                    logMessage("call-missedCall: " + number);

                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor on every path, including when a match breaks out of the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return missedCallBean;
    }

    private void logMessage(String message)
    {
        AppLogger.log("PhoneStatePlugin", "PP - " + message);
    }
}
