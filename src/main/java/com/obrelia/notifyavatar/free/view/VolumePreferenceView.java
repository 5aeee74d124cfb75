/*
 * A DialogPreference that edits a notification volume with a SeekBar, plus a checkbox that
 * switches to the music volume instead; checking the box disables the bar. currentVolume holds the
 * value: onSetInitialValue and onCreateDialogView load it from the persisted int, and
 * onBindDialogView pushes it and the stored checkbox state into the widgets. Only the positive
 * button writes back, storing the checkbox state and the progress in the shared settings,
 * persisting the progress and then showing a visual notification. The bar's range and default come
 * from the android:max and android:defaultValue attributes.
 */
package com.obrelia.notifyavatar.free.view;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

public class VolumePreferenceView extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView messageView;
	private CheckBox defaultVolumeCheckBox;
	/**
	 * Snapshot of the stored checkbox state, read in onCreateDialogView and applied in
	 * onBindDialogView.
	 */
	private boolean defaultVolumeEnabled = false;
	/**
	 * Fetched in the constructor and used by onClick. getsettingsPreferencesInstances fills the
	 * separate cachedSettingsPreferences field, which onCreateDialogView uses.
	 */
	AccessPreferences settingsPreferences  = null;

	private int currentVolume = 0;
	private int maxVolume;
	private int defaultVolume;
	private String dialogMessage;
	private String summaryText;

	private Context context;
	private String logTag;
	
	public VolumePreferenceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		try {
			this.context = context;
			settingsPreferences  = SingletonUtility.getsettingsPreferencesInstances(this.context);
			
			dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
			summaryText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
			
			// Falls back to 0 for the default and 100 for the maximum when the attributes are
			// absent.
			defaultVolume = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
			maxVolume = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		try {
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(6,6,6,6);

			String volumeTypeText = "Use "+getVolumeTypeName()+" volume.";

			defaultVolumeCheckBox =new CheckBox(context);
			defaultVolumeCheckBox.setText(" "+volumeTypeText);

			// Only read here; DialogPreference binds the dialog view after creating it, and
			// onBindDialogView applies this value to the checkbox.
			defaultVolumeEnabled = getsettingsPreferencesInstances().isDefaultVolumeEnabled();
			layout.addView(defaultVolumeCheckBox);

			messageView = new TextView(context);
			
			if (dialogMessage != null)
			{
				messageView.setText(dialogMessage);
			}
			
			layout.addView(messageView);
			
			seekBar = new SeekBar(context);
			seekBar.setOnSeekBarChangeListener(this);
			layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// When persistence is off, currentVolume keeps whatever onSetInitialValue or
			// setProgress last left in it.
			if (shouldPersist())
			{
				currentVolume = getPersistedInt(defaultVolume);
			}
			
			seekBar.setMax(maxVolume);
			seekBar.setProgress(currentVolume);

			// The new checkbox is still unchecked here, so the bar starts enabled. Because the
			// listener is registered next, the setChecked call in onBindDialogView fires it and
			// disables the bar when the stored state is true. If the stored state is false, no
			// change happens and the bar stays enabled.
			updateSeekBarState(defaultVolumeCheckBox.isChecked());
			defaultVolumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					try {
						updateSeekBarState(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than the positive one stores nothing.
		super.onClick(dialog, which);
		// Cancel leaves both settings untouched.
		if(DialogInterface.BUTTON_POSITIVE == which) {
			try {
				// The progress is saved even when the checkbox is checked, since a disabled bar
				// still holds its value.
				int progress = seekBar.getProgress();
				settingsPreferences.setDefaultVolumeOption(defaultVolumeCheckBox.isChecked());

				settingsPreferences.setNotificationVolume(progress);
				if (shouldPersist())
					persistInt(progress);
				logMessage("customVol: "+progress);
				getUtilityInstance().showVisualNotification(context,context.getString(R.string.tts_notification_volume),true,false);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
		}
	}

	public Utility getUtilityInstance() {
        return SingletonUtility.getUtilityInstance();
    }

	/**
	 * The bar is disabled when the default music volume is in use and enabled otherwise.
	 */
	private void updateSeekBarState(boolean useDefaultVolume) {
		if(useDefaultVolume) {
			seekBar.setEnabled(false);
		} else {
			seekBar.setEnabled(true);
		}
	}
	
	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		try {
			// The max is set before the progress because SeekBar clamps progress to the current
			// max; a value of 80 under an old max of 50 would otherwise show as 50.
			seekBar.setMax(maxVolume);
			seekBar.setProgress(currentVolume);

			defaultVolumeCheckBox.setChecked(defaultVolumeEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onStartTrackingTouch(SeekBar seek) 
	{
		// Not used
	}
	
	public void onStopTrackingTouch(SeekBar seek) 
	{
		// Not used
	}
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		super.onSetInitialValue(restore, defaultValue);
		try {
			if (restore)
			{
				// When persistence is off, restoring starts from 0 rather than from defaultVolume.
				currentVolume = shouldPersist() ? getPersistedInt(defaultVolume) : 0;
			}
			else
			{
				// The default must be an Integer. Any other type throws ClassCastException, which
				// is caught and printed, and currentVolume keeps its previous value.
				currentVolume = (Integer)defaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public AccessPreferences getsettingsPreferencesInstances() {
		if(cachedSettingsPreferences==null) {
			cachedSettingsPreferences=SingletonUtility.getsettingsPreferencesInstances(context);
		}
        return cachedSettingsPreferences;
    }

	AccessPreferences cachedSettingsPreferences  = null;
	
	/**
	 * Drag steps are not persisted here; the positive button stores the value, so a cancelled
	 * dialog leaves the stored value as it was.
	 */
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		// Every step, including ones set in code (fromTouch false), is offered to the change
		// listener, and its answer is not used.
		callChangeListener(new Integer(value));
	}
	
	public void setMax(int max)
	{
		// Changes only the field; an open bar picks it up at the next bind.
		maxVolume = max;
	}
	
	public int getMax()
	{
		return maxVolume;
	}
	
	public void setProgress(int progress)
	{
		// Also moves an open dialog's bar; with no dialog created yet, only the field changes.
		currentVolume = progress;
		if (seekBar != null)
		{
			seekBar.setProgress(progress);
		}
	}
	
	public int getProgress()
	{
		return currentVolume;
	}

	/**
	 * Logs the message
	 */
	private void logMessage(String message) {
		if(logTag==null) {
			logTag = VolumePreferenceView.class.getName();
		}
		AppLogger.log(logTag,message);
	}

	/**
	 * Fixed name used in the checkbox label, giving "Use Music volume.".
	 */
	private String getVolumeTypeName() {
		return "Music";
	}
}
