/*
 * Turns a text into a speech file and can play it back. ttsToFile stores the text, the play flag
 * and the listener, shuts down any earlier engine and creates a new TextToSpeech. Its onInit
 * callback calls writeToFile, which sets rate and pitch from preferences and synthesizes the text
 * to voice.mp3 in the avatars directory. When the engine reports the utterance finished,
 * onUtteranceCompleted informs the listener, starts MediaPlayer playback if asked to, and clears
 * the per-request state, so each new request must go through ttsToFile again.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.listener.TTSHandleListener;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

import java.io.File;
import java.util.HashMap;

public class TextToSpeechFilePlugin implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, Constant {
    private Context context = null;
    private String filePath;
	/**
	 * Fixed id passed with each synthesis; the completion callback receives it but does not
	 * compare it.
	 */
	private String utteranceId = "tts_completed";
	private String text = null;
	private TTSHandleListener listener = null;
	AccessPreferences preferences;
	private MediaPlayer mediaPlayer;
	private boolean playWhenDone = false;
	private float voicePitch = -1;
	private float voiceSpeed = -1;
	private TextToSpeech tts;
	
	
	/**
	 * 
	 * @param ctx
	 */
	public TextToSpeechFilePlugin(Context ctx) {
		this.context = ctx;
	}
	
	
	/**
	 * 
	 * @param ctx
	 */
	public void setContext(Context ctx) {
		this.context = ctx;
	}
	

	/**
	 * 
	 * @param text
	 * @param playWhenDone
	 * @param listener
	 */
	public void ttsToFile(String text, boolean playWhenDone, TTSHandleListener listener) {
		this.text = text;
		this.playWhenDone = playWhenDone;
		this.listener = listener;
		// Only one engine is kept: the earlier one is stopped and shut down before a new one is
		// created with this object as its init listener.
		shutdownTts(); //initially shutdown previous if already occuppied
		log("Initializing mTts...");
		tts = new TextToSpeech(context, this);
	}
	
	
	@Override
	public void onInit(int status) {
		log("# onInit");
		// tts is null after shutdownTts, so a callback that arrives after shutdown writes nothing.
		if(tts == null) {
			log("### mTts can not be null. Terminating TTS");
			return;
		}
		writeToFile();
	}

	
	private void writeToFile() {
		log("# TTS writeToFile");
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
			File directory = new File(Properties.AVATARS_SDCARD_FILE_PATH);
			if (!directory.isDirectory()) {
				log("creating directory structure: " + directory.toString());
				directory.mkdirs();
			}
			// The same file name is reused, so each request overwrites the previous recording.
			filePath = directory.toString() + "/voice.mp3";
			log("1: filePath: " + filePath);
			
			float pitch = readVoicePitch();
			float speed = readVoiceSpeed();
			// Values of zero or below fall back to normal rate and pitch. Together with the reads
			// above, a stored pitch of -1 becomes 1.6, while a stored 0 becomes 1.
			if ( speed <= 0) speed = 1;
			if ( pitch <= 0) pitch = 1;
			tts.setSpeechRate(speed);
			tts.setPitch(pitch);
			tts.synthesizeToFile(text, params, filePath);

			// Registered with this object so that onUtteranceCompleted runs when synthesis
			// finishes.
			tts.setOnUtteranceCompletedListener(this);
		} catch(Exception e) {
        	log("### Exception @ writeToFile: " + e.getMessage());
        	shutdownTts();
        } catch(Error e) {
        	log("### Error @ writeToFile: " + e.getMessage());
        	shutdownTts();
        }
	}



	private float readVoicePitch() {
		voicePitch = getsettingsPreferencesInstances().getVoicePitch();
		voicePitch = (voicePitch < 0) ? 1.6f : voicePitch;
		log("VOICE_PITCH: " + voicePitch);
		return voicePitch;
	}
	
	
	private float readVoiceSpeed() {
		voiceSpeed = getsettingsPreferencesInstances().getVoiceSpeed();
		voiceSpeed = (voiceSpeed < 0) ? 1.0f : voiceSpeed;
		log("VOICE_SPEED: " + voiceSpeed);
		return voiceSpeed;
	}

	
	
	private void startPlay() {
	    log("# startPlay");
	    try {
	        // Any earlier player is reset and released before a new one is created, so only one
	        // player holds the file.
	        if (mediaPlayer != null) {
	            mediaPlayer.reset();
	            mediaPlayer.release();
	        }
		    mediaPlayer = new MediaPlayer();
		    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setDataSource(filePath);
	        mediaPlayer.prepare();
	        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					log("# MediaPlayer start...");
					mp.start();
				}
			});
	        // the player is released once the file has played
	        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// The field is cleared only if it still points to this player, since a newer
					// player may have replaced it.
					if (mediaPlayer == mp) mediaPlayer = null;
				}
			});
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	
	public void shutdownTts() {
		try {
			if (tts != null) {
				if (tts.isSpeaking()) {
					log("Stopping TTS");
					tts.stop();
				}
				log("Shutting down TTS instance");
				tts.shutdown();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// Nulling the field in finally lets onInit and later calls see that no engine is
			// active, even if stop or shutdown threw.
			tts = null;
		}
	}
	
	
	public AccessPreferences getsettingsPreferencesInstances() {
		if (preferences == null) {
			// Cached until onUtteranceCompleted clears it, so each request reads the voice
			// settings again.
			preferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}
		return preferences;
	}
	
	/**
	 * 
	 * @param string
	 */
	private static final void log(String string) {
		AppLogger.log("TextToSpeechFilePlugin", "TTSFP - " + string);
	}

	
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		log("TTS instance onUtteranceCompleted...");
		// The listener must be non-null here; it is notified before playback starts.
		listener.onComplete();
		// play the file
		if (playWhenDone) {
			startPlay();
		}
		text = null;
		listener = null;
		preferences = null;
	}
}
