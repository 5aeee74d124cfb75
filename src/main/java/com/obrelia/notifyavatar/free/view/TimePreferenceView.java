/*
 * A DialogPreference that lets the user pick a time of day with a TimePicker and shows the choice
 * in the preference row's widget frame and in its summary. The current choice lives in lastHour
 * and lastMinute. onSetInitialValue fills them from the persisted "H:M" string, onBindDialogView
 * loads them into the picker, and onDialogClosed reads them back when the user confirms. A
 * preference key containing "from" or "to" sends the value to the do-not-disturb from or to time
 * in the shared settings, and the summary is built from that setting. toString renders the fields
 * in 24-hour or 12-hour form, following the device setting read at construction.
 */
package com.obrelia.notifyavatar.free.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

public class TimePreferenceView extends DialogPreference {
    /**
     * Hour in the range 0 to 23 as returned by the picker; together with lastMinute it is the
     * value that toString renders and the dialog opens on.
     */
    protected int lastHour = 0;
    protected int lastMinute = 0;
    /**
     * Created anew in onCreateDialogView each time the dialog opens, so it is null until the first
     * dialog is shown.
     */
    protected TimePicker picker = null;
    /**
     * Created in onBindView; onDialogClosed updates its text after a confirmed change.
     */
    protected TextView timeDisplay;
    protected boolean is24HourFormat;

    /**
     * Filled lazily by getsettingsPreferencesInstances, because it needs the context that is set
     * after the delegated constructor runs.
     */
    AccessPreferences settingsPreferences  = null;
    private String preferenceKey;
    private Context context;
    String logTag=null;
    public TimePreferenceView(Context ctxt) {
        this(ctxt, null);
    }

    /**
     * Delegates first, so is24HourFormat and the button texts are set before the key is read. The
     * one-argument constructor passes null attrs, so getAttributeValue throws, the exception is
     * printed, preferenceKey stays null and no summary is set.
     */
    public TimePreferenceView(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
        context=ctxt;
        try {
            preferenceKey=attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "from" is tested before "to", so a key containing both, such as "dnd_from_to", takes the
        // from branch.
        if(preferenceKey!=null && preferenceKey.contains("from")) {
            setSummary(formatSummary(getsettingsPreferencesInstances().getDonotDisturbFromTime(),true));
        } else if(preferenceKey!=null && preferenceKey.contains("to")) {
            setSummary(formatSummary(getsettingsPreferencesInstances().getDonotDisturbToTime(),false));
        }

    }

    /**
     * Reads the 12/24-hour device setting once; a later change to that setting is not seen by this
     * instance.
     */
    public TimePreferenceView(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        is24HourFormat=DateFormat.is24HourFormat(ctxt);
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    @Override
    public String toString() {
        // Example: lastHour 13 and lastMinute 5 give "13:05" in 24-hour mode; in 12-hour mode hour
        // is 1, giving "01:05 PM". With lastHour 0, hour is 0 and prints as "12:00 AM"; with
        // lastHour 12 it prints "12:00 PM".
        if (is24HourFormat)
    {
        return((lastHour < 10 ? "0" : "") + Integer.toString(lastHour) + ":" + (lastMinute < 10 ? "0" : "") + Integer.toString(lastMinute));
    }
        else {
        int hour = lastHour % 12;
        return(((hour == 0 ? "12" : ((hour < 10 ? "0" : "") + Integer.toString(hour))) +
                ":" + (lastMinute < 10 ? "0" : "") +
                Integer.toString(lastMinute) +
                (lastHour < 12 ? " AM" : " PM")));
    }
    }

    @Override
    protected View onCreateDialogView() {
        picker=new TimePicker(getContext().getApplicationContext());
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        try {
            // Loads the last confirmed time so that reopening the dialog starts from it; if this
            // fails the exception is printed and the picker keeps its own default.
            picker.setIs24HourView(is24HourFormat);
            picker.setCurrentHour(lastHour);
            picker.setCurrentMinute(lastMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindView(View view) {
        try {
            View widgetFrameView = null;
            int index=0;
            // find the widget frame among the preference's child views
            while (true){
                widgetFrameView = ((ViewGroup)view).getChildAt(index);
                index++;
                if(widgetFrameView.getId()==android.R.id.widget_frame) {
                    break;
                }
            }
            ((ViewGroup)widgetFrameView).removeAllViews();

            // The frame was emptied just before, so repeated binds leave exactly one TextView
            // holding the formatted time.
            timeDisplay=new TextView(widgetFrameView.getContext());
            timeDisplay.setText(toString());
            ((ViewGroup)widgetFrameView).addView(timeDisplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBindView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        String timeToSave=null;
        if(positiveResult) {
            try {
                // Clearing focus lets the picker commit a value being typed in before the hour and
                // minute are read.
                picker.clearFocus();
                lastHour = picker.getCurrentHour();
                lastMinute = picker.getCurrentMinute();
                // Not zero-padded: 9 and 5 give "9:5". onSetInitialValue reads it back with
                // parseInt as 9 and 5.
                timeToSave = String.valueOf(lastHour)+":"+String.valueOf(lastMinute);
                // The shared settings and the summary are written before callChangeListener, so
                // they change even when the listener rejects the value; only persistString and the
                // row display depend on its answer.
                if(preferenceKey!=null && preferenceKey.contains("from")) {
                    logMessage("time- setting donotdisturb From time: "+timeToSave+" Hrs");
                    getsettingsPreferencesInstances().setDonotDisturbFromTime(timeToSave);
                    setSummary(formatSummary(timeToSave,true));
                } else if(preferenceKey!=null && preferenceKey.contains("to")) {
                    logMessage("time- setting donotdisturb To time: "+timeToSave+" Hrs");
                    getsettingsPreferencesInstances().setDonotDisturbToTime(timeToSave);
                    setSummary(formatSummary(timeToSave,false));
                }
                if (callChangeListener(timeToSave)) {
                    persistString(timeToSave);
                    timeDisplay.setText(toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is taken as a string in the same "H:M" form, for example "22:00".
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue,
                                     Object defaultValue) {
        String time=null;

        // On restore the stored string wins, falling back to the default or "00:00". Otherwise the
        // default, or "00:00", is used and also persisted when persistence is on.
        if (restoreValue) {
            if (defaultValue==null) {
                time=getPersistedString("00:00");
            }
            else {
                time=getPersistedString(defaultValue.toString());
            }
        }
        else {
            if (defaultValue==null) {
                time="00:00";
            }
            else {
                time=defaultValue.toString();
            }
            if (shouldPersist()) {
                persistString(time);
            }
        }

        // Expects a colon. A value without one makes pieces[1] throw
        // ArrayIndexOutOfBoundsException, which this method does not catch.
        String[] pieces=time.split(":");

        lastHour=Integer.parseInt(pieces[0]);
        lastMinute=Integer.parseInt(pieces[1]);

    }

    /**
     * Puts the stored string in verbatim, so "9:5" appears unpadded in the summary.
     */
    private String formatSummary(String time, boolean isDonotDisturbFromTime) {
        String summaryText;
        if(isDonotDisturbFromTime)
            summaryText="Donot Disturb From: "+time+" Hrs";
        else
            summaryText="Donot Disturb To: "+time+" Hrs";
        return summaryText;
    }

    /**
     * Fetches the shared settings object on first use and caches it on this instance.
     */
    public AccessPreferences getsettingsPreferencesInstances() {
        if(settingsPreferences==null) {
                settingsPreferences=SingletonUtility.getsettingsPreferencesInstances(context);
        }
        return settingsPreferences;
    }

    /**
     * The tag is the class name, computed once on the first log call.
     */
    private void logMessage(String message) {
        if (logTag == null) {
            logTag = TimePreferenceView.class.getName();
        }
        AppLogger.log(logTag, message);
    }
}
