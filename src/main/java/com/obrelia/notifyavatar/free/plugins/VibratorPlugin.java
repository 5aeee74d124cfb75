/*
 * Wraps the system vibrator service; both vibrate methods do nothing when the plugin was built
 * with a null context.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.os.Vibrator;

import com.obrelia.notifyavatar.free.access.AppLogger;

public class VibratorPlugin {
	private Vibrator vibrator;

	/**
	 * 
	 * @param context
	 */
	public VibratorPlugin(Context context) {
		if (context != null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	public void vibrate(long milliseconds) {
		// The duration is in milliseconds and is passed straight to the service.
		AppLogger.log(VibratorPlugin.class.getName(), "virating ms: " + milliseconds);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/**
	 * 
	 * @param pattern
	 */
	public void vibrate(long[] pattern) {
		AppLogger.log(VibratorPlugin.class.getName(), "virating ms: " + pattern);
		if (vibrator != null) {
			// Repeat index -1 plays the pattern once.
			vibrator.vibrate(pattern, -1);
		}
	}

}
