/*
 * Reads the device call log, newest first, and turns each row into a CallLogBean whose type is one
 * of the flag strings. getCallHistory runs the query, maps each provider type code to a flag and
 * keeps only rows matching the caller's filter. getLastReceivedCallLog takes the first element of
 * that list, which is the newest call matching the filter. Both methods log through logMessage,
 * which sets its tag lazily.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.obrelia.common.util.bean.CallLogBean;
import com.obrelia.notifyavatar.free.access.AppLogger;

import java.util.ArrayList;
import java.util.Date;

public class CallLogPlugin {
	public static final String FLAG_INCOMING = "INCOMING";
	public static final String FLAG_OUTGOING = "OUTGOING";
	public static final String FLAG_MISSED = "MISSED";
	/**
	 * FLAG_ALL matches every row in getCallHistory, including rows whose type code is none of the
	 * three mapped ones.
	 */
	public static final String FLAG_ALL = "ALL";
	
	private String logTag = null;
	
	public CallLogPlugin(){
		
	}

	/**
	 * Returns null both when no call matches and when getCallHistory fails before building its
	 * list.
	 */
	public CallLogBean getLastReceivedCallLog(Context context, String filterFlag){
		logMessage("getLastReceivedCallLog...");
		ArrayList<CallLogBean> callLogs = getCallHistory(context, filterFlag);
		if (callLogs != null && callLogs.size() >0){
			return callLogs.get(0);
		}else{
			return null;
		}
	}
	public ArrayList<CallLogBean> getCallHistory(Context context, String filterFlag) {
		logMessage("getCallDetails for filterFlag: " + filterFlag);
		Cursor callCursor = null;
		ArrayList<CallLogBean> callList = null;
		try{
			// Sorting by DATE descending is what makes index 0 the most recent call for
			// getLastReceivedCallLog.
			callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
					null, null, CallLog.Calls.DATE + " DESC");
			int numberColumn = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeColumn = callCursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateColumn = callCursor.getColumnIndex(CallLog.Calls.DATE);
			int durationColumn = callCursor.getColumnIndex(CallLog.Calls.DURATION);
	
			callList = new ArrayList<CallLogBean>();
			// Only rows matching filterFlag add a bean, so the list holds the matching calls, newest
			// first.
			while (callCursor.moveToNext()) {
				String callNumber = callCursor.getString(numberColumn);
				String callTypeCode = callCursor.getString(typeColumn);
				String dateString = callCursor.getString(dateColumn);
				Date callDate = new Date(Long.valueOf(dateString));
				String callDuration = callCursor.getString(durationColumn);
	
				// A type code other than outgoing, incoming or missed leaves callType null, so
				// that row is kept only under FLAG_ALL, with a null type.
				String callType = null;
				switch (Integer.parseInt(callTypeCode)) {
				case CallLog.Calls.OUTGOING_TYPE:
					callType = CallLogPlugin.FLAG_OUTGOING;
					break;
				case CallLog.Calls.INCOMING_TYPE:
					callType = CallLogPlugin.FLAG_INCOMING;
					break;
	
				case CallLog.Calls.MISSED_TYPE:
					callType = CallLogPlugin.FLAG_MISSED;
					break;
	
				}
				
				CallLogBean callDetails = new CallLogBean();
				// For example, with filterFlag MISSED, a MISSED_TYPE row passes the first test and
				// is added, while an incoming row is skipped; a null filterFlag throws here, and
				// the catch returns the list built so far.
				if (filterFlag.equals(callType) || filterFlag.equals(CallLogPlugin.FLAG_ALL)){
					callDetails.setNumber(callNumber);
					callDetails.setType(callType);
					callDetails.setDate(dateString);
					callDetails.setDuration(callDuration);
					callList.add(callDetails);
				}
	
			}
			return callList;
		}catch(Exception e){
			logMessage("# Exception on getting call logs: " + e);
		}finally{
			if (callCursor != null && !callCursor.isClosed()){
				callCursor.close();
			}
		}
		// on failure, whatever was collected so far is returned
		return callList;
	}
	
	private void logMessage(String message){
		if (logTag == null){
			logTag = CallLogPlugin.class.getName();
		}
		AppLogger.log(logTag, message);
	}
}
