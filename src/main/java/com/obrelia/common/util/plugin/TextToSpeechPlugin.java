package com.obrelia.common.util.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.bean.TTSDetailsBean;
import com.obrelia.common.util.listener.TtsInitializedListener;
import com.obrelia.common.util.listener.TtsListener;
import com.obrelia.common.util.util.TTSQueueSet;

import java.util.Calendar;
import java.util.HashMap;

/**
 * A convenient class to implement Android Text to speech synthesis APIs.
 */
public class TextToSpeechPlugin implements SensorEventListener, OnInitListener, OnUtteranceCompletedListener, Constant {

	private TextToSpeech tts;
	private int lastStatus = -1;
	private int pendingStatus = -1;
	private boolean registered = false;
	public TtsListener listener;

	private BroadcastReceiver stopReceiver;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private long lastMovementTime;
	private int proximityDelay = 5;
	private float voicePitch = -1;
	private float voiceSpeed = -1;
	protected Context context;
	private AudioManager audioManager;
	private int ttsVolume;
	private int prevMediaVolume, mediaMaxVolume, ringMaxVolume;
	private long speakStartTime;

	HashMap<String, String> utteranceParams = new HashMap<String, String>();
	int ttsStatus = -100;
	private int initStatus = -1;
	private int utteranceIndex = 0;
	private boolean shakeStopEnabled = false;
	private boolean proximityStopEnabled = false;
	private boolean pendingInit = false;

	private final TTSQueueSet ttsQueue = new TTSQueueSet();
	/**
	 * Set once this instance has unregistered its receiver and sensors, so unregisterSensors
	 * returns early until registerSensors registers them again.
	 */
	private boolean sensorsUnregistered = false;

	private TTSDetailsBean infoBean;

	public TextToSpeechPlugin(Context ctx, TTSDetailsBean ttsInfo) {
		context = ctx;
		infoBean = ttsInfo;
		log("in TextToSpeechPlugin TTS constructor");

		// tts is still null here, so this only unregisters sensors and restores volume if an
		// AudioManager exists.
		shutdownTts();
	}

	public TextToSpeechPlugin(Context ctx) {
		context = ctx;
	}

	public void setInfoBean(TTSDetailsBean infoBean) {
		this.infoBean = infoBean;
	}

	/**
	 * Queue TTS text over here, instead of simply waiting for the isSpeaking() flag.
	 * 
	 * @param text
	 */
	private boolean enqueueText(final String text) {

		ttsQueue.addTTStoQueue(text);

		return true;
	}

	private void removePreviousFromQueue() {
		ttsQueue.removePrevTTSfromQueue();
	}

	private String nextQueuedText() {
		return ttsQueue.getNextTTSfromQueue();
	}

	private boolean hasQueuedText() {
		return ttsQueue.size() > 0;
	}

	/**
	 * Use the Android TTS engine to synthesize the text. TTS requires initialization with an Android Context.
	 */
	public void speakMyWord(String text, TtsListener listener) {

		// An engine that has not reported to onInit yet keeps the text queued for onInit.
		pendingInit = tts != null && initStatus == -1;

		enqueueText(text);

		this.listener = listener;

		if (tts == null) {
			// TextToSpeech initialises asynchronously. The text stays queued and onInit starts
			// speaking once the engine reports back.
			pendingInit = true;
			initializeTts(null);
		}

		else if (!pendingInit) {
			startSpeaking();
		}
	}

	private void startSpeaking() {

		if (tts != null) {
			registerSensors();

			try {
				boolean isSpeaking = tts.isSpeaking();

				log("isSpeaking: " + isSpeaking + ", STATUS_INIT: " + initStatus);

				if (!isSpeaking) {
					speakText(utteranceParams);

					if (listener != null) {

						listener.onTtsStarted();

					} else {
						log("onTtsStarted callback listener is null! sp no events will be shared");
					}
				}

				// speaking right now, so lets wait for a few seconds
				else {

					// re-trigger a task on the TTS handler thread
					Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							if (hasQueuedText()) speakMyWord(nextQueuedText(), listener);
						}
					};

					// The queued head is retried after 2000 ms by re-entering speakMyWord, unless a
					// shutdown has emptied the queue meanwhile.
					handler.sendEmptyMessageDelayed(0, 2000);

					log("Waiting for previous TTS end!");
				}
			} catch (Error error) {
				error.printStackTrace();
				shutdownAndNotify();
			} catch (Exception e) {
				e.printStackTrace();
				shutdownAndNotify();
			}
		} else {
			log("# initializeTts should be called before invoking this method. Terminating playback.");
			if (listener != null) {
				listener.onTtsStopped();
			}
		}

	}

	private void shutdownAndNotify() {
		// shutdownTts tells the listener that speech stopped.
		shutdownTts();
	}

	/**
	 * Initialize text-to-speech library. Invoke this method before calling any other methods in this class.
	 */

	public void initializeTts(TtsInitializedListener listener) {
		this.initListener = listener;

		if (tts != null) {
			if (listener != null) {
				listener.onTtsInitialized(this);
			}

			if (pendingInit) {
				startSpeaking();
			}
		} else {
			createEngine();
		}

	}

	private void createEngine() {

		initStatus = -1;

		// The legacy completion callback only fires for utterances that carry an utterance id.
		// Without this entry, onUtteranceCompleted would never run and the queue would never
		// drain.
		utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "completed");

		if (context == null) {
			log("# TTS terminate as Context can not be null!");
			shutdownTts();
			return;
		}

		if (tts == null) {
			tts = new TextToSpeech(context, this);
		} else if (initListener != null) {
			initListener.onTtsInitialized(this);

		}
	}

	public TtsInitializedListener initListener;

	@Override
	public void onInit(int status) {

		this.initStatus = status;

		if (status == TextToSpeech.SUCCESS) {

			if (tts == null) {
				log("mTts cant be null!!");
				return;
			}

			// add the utterance listener now
			tts.setOnUtteranceCompletedListener(this);
		} else {
			log("### Could not initialize TextToSpeech.");
		}

		// The listener is notified whatever the init status is. Pending speech starts only on
		// SUCCESS; a failed engine is shut down, which drops its text and reports the stop.
		if (initListener != null) {
			initListener.onTtsInitialized(this);
		}

		if (status != TextToSpeech.SUCCESS) {
			shutdownTts();
		} else if (pendingInit) {
			startSpeaking();
		}

	}

	public boolean isSpeaking() {
		boolean isSpeaking = false;

		if (tts != null && tts.isSpeaking()) {
			isSpeaking = true;
		}

		log("TTS isSpeaking: " + isSpeaking);
		return isSpeaking;
	}

	private void speakText(HashMap<String, String> hashParams) {

		String currText = nextQueuedText();

		try {
			// This stores the current music volume in prevMediaVolume, which resetVolume restores
			// on shutdown.
			initVolume();
			if (currText != null) {
				float vPitch = getVoicePitch();
				float vSpeed = getVoiceSpeed();

				// getVoicePitch and getVoiceSpeed already turn negatives into 1.6 and 1.0, so this
				// guard only changes an exact 0 to 1.0.
				vSpeed = vSpeed <= 0 ? 1.f : vSpeed;
				vPitch = vPitch <= 0 ? 1.f : vPitch;

				tts.setSpeechRate(vSpeed);
				tts.setPitch(vPitch);

				utteranceIndex = 0;
				log("speak() - speaking: " + currText);
				// QUEUE_FLUSH drops whatever the engine still holds. Queueing is done by ttsQueue,
				// so the engine only ever gets the current head.
				tts.speak(currText, TextToSpeech.QUEUE_FLUSH, hashParams);
				speakStartTime = Calendar.getInstance().getTimeInMillis();

			} else {
				log("TTS text is null!!!");
				// Null text is treated as a finished utterance, so the queue advances or the
				// engine shuts down instead of stalling.
				onUtteranceCompleted(null);
			}

		} catch (Error error) {

			// A failed speak is also treated as completion, for the same reason.
			onUtteranceCompleted(null);
			error.printStackTrace();

		} catch (Exception e) {

			onUtteranceCompleted(null);
			e.printStackTrace();
		}
	}

	/**
	 * Shutdown the TextToSpeech instance.
	 */
	public synchronized void shutdownTts() {

		// A stopped engine reports no end for its text, so what it still had to say goes with it
		// rather than being spoken before the next text.
		while (hasQueuedText()) removePreviousFromQueue();
		// A pending shutdown check or next-text message belongs to this engine, not to a later one.
		shutdownHandler.removeCallbacksAndMessages(null);
		try {

			unregisterSensors();
			if (tts != null) {
				if (tts.isSpeaking()) {
					log("Stop speaking TTS before shutting down...");
					tts.stop();
				}
				tts.shutdown();
				tts = null;
			}

		} catch (Exception e) {

			log("### Exception at shutdownTts : " + e.getMessage());
		} finally {
			// The volume is restored and onTtsStopped fires even if stopping the engine throws.
			resetVolume();

			if (listener != null) {
				listener.onTtsStopped();
			}
		}

		log("TTS instance shutdown completed!");
	}

	private void initVolume() {

		try {

		// The volume to restore is read once a session, not again from the raised level for a
		// second text; resetVolume clears audioManager.
		boolean newSession = audioManager == null;
		audioManager = audioManager == null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : audioManager;
		if (newSession) prevMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

		log("initVolume() - isPhoneRinging: " + new PhoneStatePlugin(context).isPhoneRinging());

			ttsVolume = infoBean.getVolume();
		
		
		// Use the current media stream volume if no TTS volume is set
		if (ttsVolume < 1) {
			ttsVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		boolean isHeadSetPlugged = audioManager.isWiredHeadsetOn();
		boolean isOtherDeviceConnected = audioManager.isBluetoothA2dpOn();

		if (isHeadSetPlugged || isOtherDeviceConnected) {
			log("initVolume() - Reducing the volume as to avoid loud sound");
			// With a headset or A2DP, the volume drops by one step. For example, 7 becomes 6,
			// while 1 stays 1.
			ttsVolume = ttsVolume > 1 ? ttsVolume - 1 : ttsVolume;
		}

		// Flag 0 changes the volume without showing any volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ttsVolume, 0);

		// Speech goes to the music stream, whose volume was just set above.
		utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		}
		catch (Exception e) {
			log("### Exception occured at initVolume: " + e.getMessage());
		} catch (Error e) {
			log("### Error occured at initVolume: " + e.getMessage());

		}
		log("ringMaxVolume: " + ringMaxVolume + ", mediaMaxVolume: " + mediaMaxVolume + ", prevMediaVolume_default: " + prevMediaVolume + ", TTSMediaVolume: " + ttsVolume);

	}

	private void resetVolume() {
		try {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevMediaVolume, 0);
				log("resetVolume() - mediaVolume restored to prevMediaVolume_default: " + prevMediaVolume);
				audioManager = null;
			}
		} catch (Exception e) {
			log("Exception @ resetVolume: " + e.getMessage());
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		log("TTS onUtteranceCompleted: " + utteranceId);
		// The entry that just finished is dropped before checking for more, so only text still
		// waiting counts.
		removePreviousFromQueue();

		if (hasQueuedText()) {

			log("Not terminating TTS Engine as other TTS text is waiting in the queue for spoken");
			long maxDelay = 10000;

			// Only one delayed shutdown check is pending at a time. The engine stays alive while
			// text is waiting.
			shutdownHandler.removeMessages(101);
			shutdownHandler.sendEmptyMessageDelayed(101, maxDelay);
			// The next waiting text is spoken on the handler's thread.
			shutdownHandler.sendEmptyMessage(102);
		} else {
			shutdownTts();
		}
	}

	private Handler shutdownHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 101) {
				if (!isSpeaking()) {
					log("Not speaking now! Safe to shut down TTS.");
					shutdownTts();
				} else {
					log("still speaking! postponding shutdown.");
					shutdownHandler.removeMessages(101);
					// The shutdown check repeats every 10000 ms for as long as the engine is
					// speaking.
					shutdownHandler.sendEmptyMessageDelayed(101, 10000);
				}
			} else if (msg.what == 102) {
				startSpeaking();
			}
		};
	};

	private float getVoicePitch() {
	
			voicePitch = infoBean.getVoicePitch();
		
		// A negative bean pitch defaults to 1.6. Zero passes through here and becomes 1.0 in
		// speakText.
		voicePitch = voicePitch < 0 ? 1.6f : voicePitch;
		log("VOICE_PITCH: " + voicePitch);
		return voicePitch;
	}

	private float getVoiceSpeed() {
	
			voiceSpeed = infoBean.getVoiceSpeed();
	
		voiceSpeed = voiceSpeed < 0 ? 1.f : voiceSpeed;
		log("VOICE_SPEED: " + voiceSpeed);
		return voiceSpeed;
	}

	/**
	 * Registers the stop receiver and, if enabled, the shake and proximity sensors.
	 */

	private void registerSensors() {
		// re-register on each registerSensors() call
		unregisterSensors();

		sensorsUnregistered = false;

		shakeStopEnabled = infoBean.getIsStopOnDeviceShaked() == 1;
		proximityStopEnabled = infoBean.getIsStopOnProximityNear() == 1;

		registerStopReceiver();

		if (shakeStopEnabled) {
			log("listener- register Stop On Phone Shake...");
			// Java evaluates the call target before the arguments, so getSensorServiceInstance()
			// sets sensorManager before sensorManager.getDefaultSensor is read.
			getSensorServiceInstance().registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (proximityStopEnabled) {
			registerProximitySensor();
		}
	}

	private void unregisterSensors() {

		// This guard prevents a second unregisterReceiver on the same receiver, which Android
		// rejects with IllegalArgumentException.
		if (sensorsUnregistered) {
			log("sensors has been unregistered already");
			return;
		}

		try {

			if (stopReceiver != null) {
				context.unregisterReceiver(stopReceiver);
			}

			if (shakeStopEnabled) {
				sensorManager.unregisterListener(TextToSpeechPlugin.this);
				// unregisterListener(this) removes this listener from every sensor, including the
				// proximity sensor.
				getSensorServiceInstance().unregisterListener(TextToSpeechPlugin.this);
			}

			if (proximityStopEnabled) {
				unregisterProximitySensor();
			}

		} catch (Exception e) {
			log("### Exception at unregisterSensorListener: " + e.getMessage());
			e.printStackTrace();
		}

		sensorsUnregistered = true;
	}

	/**
	 * Registers a receiver that shuts down TTS when a stop broadcast is received.
	 */
	private void registerStopReceiver() {

		stopReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a "Stop" extra also stops TTS. Only an explicit false is
				// ignored.
				boolean isCloseTts = intent.getBooleanExtra("Stop", true);
				if (isCloseTts) {
					shutdownTts();

				}
			}
		};

		context.registerReceiver(stopReceiver, new IntentFilter("com.obrelia.TTS_INTENT"));

	}

	private static final void log(String msg) {
		AppLogger.log("TextToSpeechPlugin", "TTSP - " + msg);
	}

	/**
	 * Registers a SensorEventListener for a sensor (example, Sensor.TYPE_ACCELEROMETER). SensorManager Getter method
	 */
	public SensorManager getSensorServiceInstance() {
		if (sensorManager == null) {
			try {
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				lastMovementTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sensorManager;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	public void onSensorChanged(SensorEvent event) {

		int sensorType = event.sensor.getType();

		switch (sensorType) {

		case Sensor.TYPE_ACCELEROMETER:
			handleMovement(event);
			break;

		case Sensor.TYPE_PROXIMITY:
			float distance = event.values[0];
			log("proximity val:" + distance);
			// Only a reading of exactly 0 counts as near. Any other value is treated as far.
			if (distance == 0) {
				log("Proximity mode near detected! shutting down TTS engine");
				shutdownTts();
			} else {
				log("Proximity far");
			}
			break;
		}

	}

	/**
	 * Registers the proximity sensor listener.
	 */
	private void registerProximitySensor() {

		try {
			log("listener - Registering poximity listeners");

			proximitySensor = getSensorServiceInstance().getDefaultSensor(Sensor.TYPE_PROXIMITY);

			getSensorServiceInstance().registerListener(TextToSpeechPlugin.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

		} catch (Exception e) {
			log("Exception at registering proximity sensor: " + e.getMessage());
		} catch (Error e) {
			log("Error at registering proximity sensor: " + e.getMessage());
		}
	}

	/**
	 * Unregisters the proximity sensor listener.
	 */
	private void unregisterProximitySensor() {

		try {
			log("UnRegistering poximity listeners");

			getSensorServiceInstance().unregisterListener(TextToSpeechPlugin.this);

		} catch (Exception e) {
			log("Exception at unRegistering proximity sensor: " + e.getMessage());
		} catch (Error e) {
			log("Error at unRegistering proximity sensor: " + e.getMessage());
		}
	}

	/**
	 * Shuts down TTS when the accelerometer reports a strong device movement.
	 */

	private void handleMovement(SensorEvent event) {

		float x, y, z;

		x = event.values[0];
		y = event.values[1];
		z = event.values[2];

		long currentTime = System.currentTimeMillis();

		// squared magnitude relative to squared earth gravity
		float acceleration = ((x * x) + (y * y) + (z * z)) / 96.17039f;

		if (acceleration >= 5) {

			// Shakes within 600 ms of the last accepted one are ignored. lastMovementTime starts
			// when the SensorManager is created, so the first 600 ms after that are ignored too.
			if ((currentTime - lastMovementTime < 600)) {
				return;
			}

			lastMovementTime = currentTime;

			log("Device movement detected! shutting down TTS...");
			shutdownTts();
		}
	}

}
