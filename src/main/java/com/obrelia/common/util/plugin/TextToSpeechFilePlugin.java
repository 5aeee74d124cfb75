/*
 * Turns text into an audio file with the platform TextToSpeech engine and can play the file once
 * it has been written. ttsToFile stores the request in fields, shuts down any earlier engine and
 * creates a new one. The engine then calls onInit, which writes the speech to <external
 * storage>/Android/data/com.obrelia.media/<name>.mp3 and registers for the completion callback.
 * onUtteranceCompleted tells the listener, plays the file if asked and clears the request fields.
 * Every failure goes through onErrorHandler, which shuts the engine down and calls
 * listener.terminate. Because the request lives in fields, starting a new one before the last
 * finishes replaces it.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.listener.TTSHandleListener;

import java.io.File;
import java.util.HashMap;

public class TextToSpeechFilePlugin implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, Constant
{
    private Context context;
	private TextToSpeech textToSpeech;
	private MediaPlayer mediaPlayer;
	private TTSHandleListener listener;
	private String outputFilePath;
	/**
	 * The id placed in the synthesis parameters, which the engine passes back to
	 * onUtteranceCompleted.
	 */
	private String utteranceId = "tts_completed";
	private String text = null;
	private String fileName;
	private boolean playOnComplete = false;
	private File outputDir = null;
	/**
	 * -1 means "not set". The getters below replace any negative value with a default the first
	 * time they are called.
	 */
	private float speechRate = -1.0f;
	private float pitch = -1.0f;
	
	public void ttsToFile(Context context, String filename, String text, boolean playOnComplete, TTSHandleListener listener) {
		this.context = context;
		this.text = text;
		this.fileName = filename;
		this.playOnComplete = playOnComplete;
		this.listener = listener;
		this.outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Android/data/com.obrelia.media");
		
		// Only one engine exists per instance at a time, and the old one is released before the
		// new one is created.
		shutdownTts();
		
		try {
			this.textToSpeech = new TextToSpeech(this.context, this);
		} catch(Exception e) {
			onErrorHandler();
		}		
	}
	
	/**
	 * Method invoked once TTS initialisation has finished.
	 *
	 */
	@Override
	public void onInit(int status) {
		// shutdownTts sets the field to null, so an init callback that arrives after an error or a
		// shutdown is ignored.
		if(this.textToSpeech == null) {
			return;
		}
		
		if(status == TextToSpeech.SUCCESS) {
			synthesizeSpeech();
		} else {
			onErrorHandler();
		}
	}
	
	private void synthesizeSpeech() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();				
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
			
			if(!outputDir.isDirectory()) {
				outputDir.mkdirs();
			}

			// For "greeting" the path becomes <external
			// storage>/Android/data/com.obrelia.media/greeting.mp3.
			String file = fileName + ".mp3";
			outputFilePath = outputDir.toString() + "/" + file;

			float rate = getSpeechRate();
			float pitchvalue = getPitch();
			
			this.textToSpeech.setSpeechRate(rate);
			this.textToSpeech.setPitch(pitchvalue);
			// Uses the older HashMap-parameter form of synthesizeToFile. The end of writing is
			// reported through the OnUtteranceCompletedListener using the utterance id from the
			// map.
			this.textToSpeech.synthesizeToFile(text, map, outputFilePath);
			
			this.textToSpeech.setOnUtteranceCompletedListener(this);

		} catch (Exception e) {
			logMessage("### Exception @ writeToFile: "+ e.getMessage());
			onErrorHandler();
		} catch (Error er) {
			logMessage("### Error @ writeToFile: " + er.getMessage());
			onErrorHandler();
		}
	}
	
	private float getSpeechRate() {		
		//added default value
		speechRate = speechRate < 0.0f?1.60f:speechRate;
		return speechRate;
	}
	
	private float getPitch() {
		//added default value
		pitch = pitch < 0?1.00f:pitch;
		return pitch;
	}
	
	/**
	 * Releases any earlier player before creating a new one. The player is kept in a field so the
	 * next call can release it.
	 */
	private void playAudio() {					
		try {
			if(mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(outputFilePath);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();					
				}
			});
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			onErrorHandler();
		}
	}

	/**
	 * Public, so callers can end a request themselves. The listener's terminate is reached only
	 * while a listener is still set.
	 */
	public void onErrorHandler() {
		shutdownTts();	
		if(listener != null) {
			listener.terminate();
		}
	}
	
	public void shutdownTts() {
		try {
			if (textToSpeech != null) {
				// stop is called only while the engine is speaking. The finally block sets the
				// field to null even if shutdown throws, so onInit and later requests see no
				// engine.
				if (textToSpeech.isSpeaking()) {
					textToSpeech.stop();
				}
				textToSpeech.shutdown();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			textToSpeech = null;
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {		

		// The listener hears of completion before playback starts. Fields are cleared only after
		// playAudio returns, so a playback error still reaches listener.terminate. After that, the
		// instance holds no reference to the caller's Context.
		listener.onComplete();
		
		if (playOnComplete) {
			playAudio();
		}
		text = null;
		context = null;
		listener = null;
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means mounted for both reading and writing.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Reading also works when storage is mounted read-only.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds this class's tag and a "TTSFP - " prefix to every log line.
	 */
	private static final void logMessage(final String message) {
		AppLogger.log("TextToSpeechFilePlugin", "TTSFP - "+message);
	}
}
