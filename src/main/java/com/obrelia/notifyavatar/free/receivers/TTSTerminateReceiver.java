/*
 * Broadcast receiver that asks the listener held in the static Access.ttsHandleListener to stop
 * text-to-speech. If that listener is null, it only logs a note.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * 
 * Receiver that stops TTS playback
 * 
 * 
 */
public class TTSTerminateReceiver extends BroadcastReceiver {

	String className = null;

	/**
	 * - terminate TTS if speaking now.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The null check keeps a broadcast that arrives while no listener is held from throwing.
		if (Access.ttsHandleListener != null) {
			log("Terminating TTS if speaking now!!!");
			Access.ttsHandleListener.terminate();
		} else
			log("ttsHandleListener is null!!!");
	}

	private void log(String msg) {
		// The class name is looked up on the first log call and cached for later ones.
		if (null == className)
			className = TTSTerminateReceiver.class.getName();
		AppLogger.log(className, msg);
	}
}
