/*
 * Settings screen for the do-not-disturb window: a checkbox turns the feature on or off, and two
 * time pickers hold its start and end. onCreate loads the stored flag and times into the widgets,
 * then attaches the checkbox listener. That listener writes the flag to preferences at once and
 * enables or disables the pickers to match. The times are written back only when the activity
 * finishes, as "hour:minute" strings.
 */
package com.obrelia.notifyavatar.free.view;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.rey.material.widget.CheckBox;
import com.obrelia.notifyavatar.free.BaseActivity;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;

public class DonotDisturbView extends BaseActivity {

	private CheckBox enableCheckBox;
	private TimePicker startTimePicker, endTimePicker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donot_disturb_layout);

		enableCheckBox = (CheckBox) findViewById(R.id.enable_donot_disturb_cb);
		startTimePicker = (TimePicker) findViewById(R.id.start_sleep_tp);
		endTimePicker = (TimePicker) findViewById(R.id.end_sleep_tp);

		showStoredSettings();
		// The listener is bound after the stored state is shown, so setChecked in
		// showStoredSettings does not write the preference back.
		bindListeners();
	}

	/**
	 * Stored times are parsed by splitting on ':', so "22:5" gives 22 h 5 min. A value with no
	 * colon, or with a part that is not a number, throws and is logged. The pickers then keep
	 * their defaults, and the enabled state below is not applied.
	 */
	private void showStoredSettings() {
		enableCheckBox.setChecked(getsettingsPreferencesInstances().isDonotDisturbEnabled());

		try {

			String start_time = getsettingsPreferencesInstances().getDonotDisturbFromTime();
			String end_time = getsettingsPreferencesInstances().getDonotDisturbToTime();

			startTimePicker.setCurrentHour(Integer.valueOf(start_time.split(":")[0]));
			startTimePicker.setCurrentMinute(Integer.valueOf(start_time.split(":")[1]));

			endTimePicker.setCurrentHour(Integer.valueOf(end_time.split(":")[0]));
			endTimePicker.setCurrentMinute(Integer.valueOf(end_time.split(":")[1]));

			logMessage("setting donot disturb fromTime: " + start_time + ", toTime: " + end_time);

			boolean isDonotDisturbEnabled = getsettingsPreferencesInstances().isDonotDisturbEnabled();
			startTimePicker.setEnabled(isDonotDisturbEnabled);
			endTimePicker.setEnabled(isDonotDisturbEnabled);

		} catch (Exception e) {
			logMessage("### Exception at setting time to timepicker widget: " + e.getMessage());
		} catch (Error e) {
			logMessage("### Error at setting time to timepicker widget: " + e.getMessage());
		}

	}

	private void bindListeners() {
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getsettingsPreferencesInstances().setDonotDisturbEnabled(isChecked);
				startTimePicker.setEnabled(isChecked);
				endTimePicker.setEnabled(isChecked);
			}
		});

	}

	private void saveTime() {

		try {
			// Minutes are not zero-padded, so 22:05 is saved as "22:5", which showStoredSettings
			// reads back the same way.
			String new_start_time = startTimePicker.getCurrentHour() + ":" + startTimePicker.getCurrentMinute();
			String new_end_time = endTimePicker.getCurrentHour() + ":" + endTimePicker.getCurrentMinute();

			logMessage("new start time " + new_start_time + ", end_time: " + new_end_time);

			getsettingsPreferencesInstances().setDonotDisturbFromTime(new_start_time);
			getsettingsPreferencesInstances().setDonotDisturbToTime(new_end_time);

		} catch (Exception e) {
			logMessage("### Exception at saveTime: " + e.getMessage());
		} catch (Error e) {
			logMessage("### Error at saveTime: " + e.getMessage());
		}
	}

	@Override
	public void finish() {
		// Saving here stores the times on every path that ends through finish, before the activity
		// closes.
		saveTime();
		super.finish();
	}

	private static final void logMessage(final String msg) {
		AppLogger.log("DonotDisturbView", "DNDV - " + msg);
	}

}
