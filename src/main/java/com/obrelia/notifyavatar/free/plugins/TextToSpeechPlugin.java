/*
 * Speaks notification text through the Android TextToSpeech engine and stops it on completion, a
 * shake or a near proximity reading. A caller runs initializeTts, which builds the engine if
 * needed and reports readiness through TtsInitializedListener; the engine calls onInit later.
 * speakMyWord then registers sensors and calls speak, which raises the stream volume, posts the
 * text as a notification, applies pitch and rate, and queues the utterance. Each completion, stop
 * condition or terminate request goes through shutdownTts, which unregisters the sensors, releases
 * the engine, restores the saved volumes and reports onTtsStopped. The spoken text
 * (Access.ttsText) and the unregistered flag are static, so they are shared by every instance.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.BaseActivity;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.listeners.TTSHandleListener;
import com.obrelia.notifyavatar.free.listeners.TtsInitializedListener;
import com.obrelia.notifyavatar.free.listeners.TtsListener;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;
import com.obrelia.notifyavatar.free.view.DependencyResolverTtsDataView;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The instance is its own init, utterance-completed and sensor listener, so engine and sensor
 * callbacks all lead to the same shutdownTts.
 */
public class TextToSpeechPlugin extends BaseActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SensorEventListener{

	private String className=null;
	
	/**
	 * Utterance ID put into ttsHashParam; the engine passes it back to onUtteranceCompleted.
	 */
	private static final String UTTERANCE_COMPLETED = "completed";
	private static final int AUTO_SHUTDOWN_TTS_DELAY = 12000;
	private static final int SHUTDOWN_TTS = 0;
	private static final int UNREGISTER_SENSOR = 1;
	/**
	 * Static, so it is shared by all instances: registerSensorListener sets it false and
	 * unregisterSensorListener sets it true, so a second unregister is skipped.
	 */
	private static boolean isUnregisteredListeners=false;
	/**
	 * -1 means the ringer was not lowered; any other value is the ringer level that resetVolume
	 * puts back.
	 */
	private int ringVolume=-1;
	private boolean isDefaultVolume=false;
	
	/**
	 * Offset added to mediaVolume in speak; at zero the speech volume equals mediaVolume, raised
	 * to 1 when that is zero or less.
	 */
	private final int speachVolumeDiff = 0;
	/**
	 * initVolume switches this to the music stream, and resetVolume restores whichever stream it
	 * holds at that time.
	 */
	private int volumeStream=AudioManager.STREAM_NOTIFICATION;
	private float voicePitch=-1;
	private float voiceSpeed=-1;
	private int mediaVolume, mediaMaxVolume, prevMediaVolume_default, prevMediaVolume_custom;

	/**
	 * Null means there is no engine: init creates it, shutdownTts releases it and clears it, and
	 * speakMyWord and initializeTts test it.
	 */
	private TextToSpeech mTts;
	HashMap<String, String> ttsHashParam = new HashMap<String,String>();
	
	private Sensor mSensor;
	/**
	 * Time of the last accepted shake, first set when the sensor manager is obtained; stopOnShake
	 * ignores shakes within 200 ms of it.
	 */
	private long lastUpdate;
	public TtsListener listener;
	public TtsInitializedListener initListener;
	private boolean isProximityNear;
	
	private int initStatus=-1;
	private AudioManager audioManager;
	private int reinitializedCount=0;
	private SensorManager sensorManager;
	/**
	 * Read from preferences when sensors are registered, so unregisterSensorListener removes the
	 * same listeners even if the preferences change in between.
	 */
	private boolean isShakeToStopSpeech=false;
	private boolean isProximityModeEnabled=false;
	protected Context mContext;

	/**
	 * onInit stores this in Access.ttsHandleListener, so other components can call terminate to
	 * stop the current speech.
	 */
	public TTSHandleListener ttsHandleListener = new TTSHandleListener(){

		@Override
		public void onComplete() {
		}

		@Override
		public void terminate() {
			log("!!! Terminate TTS - call from listeners to shutdown TTS for an another event!");
      shutdownTts();
		
		}
		
	};
	
	/**
	 * Used when the class is started as an Activity; before a base context is attached,
	 * getApplicationContext throws, and mContext then stays null until initializeTts(Context, ...)
	 * sets it.
	 */
	public TextToSpeechPlugin(){
		super();
		
		log("in TextToSpeechPlugin TTS constructor");
		
		try {
    		if(mContext==null)
    			mContext = this.getApplicationContext();
        } catch( NullPointerException e ) {
        	log("1 getApplicationContext is null. This class might have not been initiated as an Activity");
        }
	
	}
	

/**
 * For use outside an Activity. The closing shutdownTts, with no engine yet, only runs the sensor
 * unregister path, finds no audioManager to restore and has no listener to call.
 */
public TextToSpeechPlugin(Context context){
	super(context);
	log("onCreate of TTS");
	
	try {
		if(mContext==null)
			mContext = this.getApplicationContext();//using this as the object is created in de plugins which are not Activity so throws null pointer 
    } catch( NullPointerException e ) {
    	log("2 getApplicationContext is null. This class might have not been initiated as an Activity");
    }
	shutdownTts();
	
	
}
	
	
	
	
	/**
	 * Speaks the given text, or the last stored text if it is null.
	 * @return true if speech was started, false if TTS was already speaking
	 */
public synchronized boolean speakMyWord(String tts, TtsListener ttsListener) {
	
	// A null argument replays the last stored text, which is static and shared by every instance.
	if(tts!=null)
		Access.ttsText=tts;
		
	boolean isSpeaking=false;
	listener=ttsListener;
	
	log("speakMyWord...");
	
	// Registered before speaking so a shake or proximity event can stop this utterance.
	if(mTts!=null){
		
		//register shake/proximity sensors
		registerSensorListener();
		
		try {
			isSpeaking=mTts.isSpeaking();
			
			log("isSpeaking: "+isSpeaking+", STATUS_INIT: "+initStatus);

			// While the engine is already speaking, the current utterance goes on and the new text
			// is not spoken, though Access.ttsText has already been replaced.
			if(!isSpeaking){
				
				speak(ttsHashParam, Access.ttsText);
			}
			
			
			// onTtsStarted is called even when nothing new was started because the engine was
			// busy.
			if(listener!=null){
				log("callback onTtsStarted...");
				 listener.onTtsStarted();
				 
			}else{
				log("# onTtsStarted callback listener is null!");
			}
			
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}else{
		log("# initializeTts should be called before invoking this method!");
	}
	
	// With no engine, isSpeaking stays false, so this returns true although nothing was spoken.
	return !isSpeaking;
}
/**
 * Use this overload after a completion: onUtteranceCompleted nulls mContext, and init would then
 * shut down instead of creating an engine.
 */
public void initializeTts(Context context, TtsInitializedListener initListener){
	mContext=context;
	initializeTts(initListener);
}
protected void initializeTts(TtsInitializedListener initListener) {

	log("initializeTts...");
	this.initListener=initListener;
	// With an engine present the listener is told at once; otherwise onInit tells it after the
	// engine finishes binding.
	if(mTts!=null){
		if(initListener!=null)
			initListener.onTtsInitialized();
		
	}else{
		init();
	
	}
	
}
private void init() {
	log("init...");
	
	initStatus=-1;
		
		log("creating autoShutdownHandler...");
		
		// The engine reports completion only for utterances that carry an ID, so without this
		// onUtteranceCompleted would not run.
		ttsHashParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,UTTERANCE_COMPLETED);
		 		
		if(mContext==null){
			log("# TTS terminate as Context can not be null!");
			shutdownTts();
		}else{
			if(mTts==null){
				// The engine binds asynchronously; it is not ready until onInit runs with SUCCESS.
				mTts = new TextToSpeech(mContext,TextToSpeechPlugin.this);
			}else if(initListener!=null)
				initListener.onTtsInitialized();
		}
		
}


/**
 * Chooses the target volume in mediaVolume and saves the current music level in
 * prevMediaVolume_default for resetVolume.
 */
private void initVolume(){
	System.out.println("### initVolume");
	
	if(mContext==null){
		log("### context cannot be null! terminating initVolume");
		return;
	}
	try {
		
		if(audioManager==null)
			audioManager= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		boolean isPhoneRinging = new PhoneStatePlugin(mContext).isPhoneRinging();
		isDefaultVolume=getsettingsPreferencesInstances().isDefaultVolumeEnabled();
		
		//speech is played on the music stream
		volumeStream=AudioManager.STREAM_MUSIC;
		
		log("isPhoneRinging: "+isPhoneRinging);
		if(!isPhoneRinging){
		
			if(isDefaultVolume)
				mediaVolume=audioManager.getStreamVolume(volumeStream);
			else
				mediaVolume=getsettingsPreferencesInstances().getNotificationVolume();

			//with a headset on, lower the volume by one step to avoid a loud sound
			if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()){
				log("Reducing the volume as to avoid loud sound");
        // Example: with a headset, 5 becomes 4, and 1 stays 1, so the volume never drops to zero
        // here.
        mediaVolume=mediaVolume>1?mediaVolume-1:mediaVolume;
			}
			
		}else{
		
			log("setting volume level while ringing ringVolume: "+ringVolume);
		
			// The ringer is lowered only once, while ringVolume is -1, so calls made while it is
			// still lowered do not lower it again or overwrite the saved level. Example: ringer 7
			// is set to 5; ringer 2 gives 0, so it is left alone and ringVolume goes back to -1,
			// leaving nothing to restore.
			if(ringVolume==-1){
			
			//lower the ringer volume while speaking; it is restored in resetVolume
				ringVolume=audioManager.getStreamVolume(AudioManager.STREAM_RING);
				int loweredRingVolume=ringVolume-2;
			
				if(loweredRingVolume > 0){
					audioManager.setStreamVolume(AudioManager.STREAM_RING, loweredRingVolume, 0);
					log("setting ringer volume: "+loweredRingVolume);
				}else{
					ringVolume=-1;
				}
			}
			// While ringing, music that is already playing keeps its current level instead of the
			// preference volume.
			if(isDefaultVolume || audioManager.isMusicActive()){
				mediaVolume=audioManager.getStreamVolume(volumeStream);
		    	
			}else{
				
				mediaVolume=getsettingsPreferencesInstances().getNotificationVolume();

			}
		}
	
		// Read before speak changes the stream, so this is the level resetVolume restores
		// afterwards.
		prevMediaVolume_default=audioManager.getStreamVolume(volumeStream);
						
		mediaMaxVolume=audioManager.getStreamMaxVolume(volumeStream);
		
	 }catch (Exception e) {
         log("### Exception occured at initVolume: "+e.getMessage());
	}catch (Error e) {
        log("### Error occured at initVolume: "+e.getMessage());
	}

log("mediaMaxVolume: "+mediaMaxVolume+", prevMediaVolume_default: "+prevMediaVolume_default+", mediaVolume: "+mediaVolume+", isDefaultVolume: "+isDefaultVolume);
}

/**
 * callback invoked when Tts context is created.
 */
@Override
public void onInit(int status) {
	log("onInit statusCode: "+status);
	
	// Kept for the log in speakMyWord; nothing else reads it.
	initStatus=status;
	if (status == TextToSpeech.SUCCESS) {
		if(mTts==null){
			log("mTts cant be null!!");
			return;
		}
		
		// Set preferred language to US english.
		// Note that a language may not be available, and the result will indicate this.
		// For this reason, check if the result was successful.
		mTts.setOnUtteranceCompletedListener(TextToSpeechPlugin.this);
		 int result = mTts.setLanguage(Locale.US);

		// mContext may not be an Activity, so the data screen is opened in a new task.
		if (result == TextToSpeech.LANG_MISSING_DATA) {
			log("### TTS LANG_MISSING_DATA");
			Intent intent=new Intent(mContext, DependencyResolverTtsDataView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			
		} 
		else if(result == TextToSpeech.LANG_NOT_SUPPORTED) {
			 log("### Language is not available.");
		 }

	} else {
		// Initialization failed.
		log("### Could not initialize TextToSpeech.");
	}
	// Called on failure too, so listeners cannot take this call as proof that the engine is
	// usable.
	if(initListener!=null){
		initListener.onTtsInitialized();
	}
	Access.ttsHandleListener=ttsHandleListener;
}


public boolean isSpeaking(){
	boolean isSpeaking=false;
	if(mTts!=null)
		isSpeaking= mTts.isSpeaking();
	
	log("TTS isSpeaking: "+isSpeaking);
	return isSpeaking;
}
	
@SuppressWarnings("deprecation")
private void speak(HashMap<String, String> params, String ttsText) {
 try {
		initVolume();
		
		log("setting speech params...");
	 
		int ttsVolume;
		// Example: mediaVolume 0 gives ttsVolume 1; mediaVolume 6 gives 6.
		if(mediaVolume + speachVolumeDiff <= 0)
			ttsVolume = 1;
		else
			ttsVolume = mediaVolume+ speachVolumeDiff;
		
		log("mediaVolume: "+mediaVolume+", ttsVolume: "+ttsVolume);		
	
  audioManager.setStreamVolume(volumeStream, ttsVolume, 0);
  
  
	if(ttsText!=null){
		log("speaking: "+ttsText);
				
			String notifyPrefix = getsettingsPreferencesInstances().getPrefixText();

			// Prefixes of one character or less after trimming are kept. The prefix is quoted, so
			// replaceFirst matches it as plain text, with the ". " the queue put after it. Only the
			// notification text loses the prefix, and the spoken text keeps it.
			if(notifyPrefix!=null&&notifyPrefix.trim().length()>1){
			
				SingletonUtility.getNotificationPluginInstance(mContext).notify(ttsText.replaceFirst(Pattern.quote(notifyPrefix+". "), ""));	
				
			}else{
			
				SingletonUtility.getNotificationPluginInstance(mContext).notify(ttsText);	
			}

		float pitch=getVoicePitch();
		float speed=getVoiceSpeed();
					
		// The getters already turn negative preferences into defaults, so this only catches a
		// value of exactly zero.
		speed=(speed <= 0.0f)?1.0f:speed;
		pitch=(pitch <= 0.0f)?1.0f:pitch;

		mTts.setSpeechRate(speed);
		mTts.setPitch(pitch);
			
		log("speaking...");
		
		reinitializedCount=0;
		// QUEUE_FLUSH drops anything still queued, and params carries the utterance ID for the
		// completion callback.
		mTts.speak(ttsText, TextToSpeech.QUEUE_FLUSH, params);
		
	}else{
		log("TTS text is null!!!");
		// A null text counts as a finished utterance: the engine is shut down and mContext is
		// cleared.
		onUtteranceCompleted(null);			
	}
} catch (Error e) {
	onUtteranceCompleted(null);
	e.printStackTrace();
} catch (Exception e) {
	onUtteranceCompleted(null);
	e.printStackTrace();
}

}

/**
 * Sensors are removed first, then the engine is stopped and released; finally always restores
 * volume and tells the listener, even if shutdown threw and even if no engine existed.
 */
public void shutdownTts(){
	
try {
	
	//unregister sensor listener
	unregisterSensorListener();
	
	if(mTts!=null){
		log("Shutting down TTS...");
	    if(mTts.isSpeaking()) {
	    	 log("Stop speaking TTS...");
	    	 mTts.stop();
	    }
		mTts.shutdown();
		// Clearing the field makes the next initializeTts build a new engine.
		mTts=null;
	}
} catch (Exception e) {
	log("### Exception at shutdownTts : "+e.getMessage());
}finally{
	resetVolume();
		
	if(listener!=null){
		listener.onTtsStopped();
	}
}
	
log("TTS instance shutdown completed!");
}
/**
 * Runs only when initVolume set up audioManager; clearing it afterwards makes a second call do
 * nothing, so levels are not restored twice.
 */
private void resetVolume(){
	log("resetVolume...");
	
	try {
			
			if(audioManager!=null){
			
					audioManager.setStreamVolume(volumeStream, prevMediaVolume_default, 0);
								
					if(ringVolume > -1){
						audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
						log("restoring ringVolume: "+ringVolume);
						ringVolume=-1;
					}
					
					  
					audioManager=null;
					log("mediaVolume restored to prevMediaVolume_default: "+prevMediaVolume_default);
			}
	}catch(Exception e) {
		log("Exception @ resetVolume: "+e.getMessage());
	}
	
}

/**
 * callback invoked when Tts has completed broadcasting the message. It runs on the engine's thread,
 * so it waits for a speakMyWord in progress on the main thread before clearing the engine.
 */
@Override
public synchronized void onUtteranceCompleted(String utteranceId) {
	
	// Each finished utterance releases the engine and the context, so the next speech needs
	// initializeTts(Context, ...) first.
	log("TTS onUtteranceCompleted: "+utteranceId);
	shutdownTts();	
	mContext = null;
}


/**
 * Cached on first use, resolved with whatever mContext holds at that time.
 */
@Override
public AccessPreferences getsettingsPreferencesInstances(){
	
	if(settingsPreferences==null)
		settingsPreferences= SingletonUtility.getSettingsPreferencesInstancesForService(mContext);
	return settingsPreferences;
}

AccessPreferences settingsPreferences=null;

private float getVoicePitch() throws Exception {
	voicePitch=getsettingsPreferencesInstances().getVoicePitch();
	
	// Negative means no preference saved: pitch defaults to 1.6, while zero passes through and
	// speak turns it into 1.0.
	voicePitch=(voicePitch < 0.0f)?1.6f:voicePitch;
	log("VOICE_PITCH: "+voicePitch);
	return voicePitch;
	
}
private float getVoiceSpeed() throws Exception {
	voiceSpeed=getsettingsPreferencesInstances().getVoiceSpeed();

	// Negative means no preference saved and gives the normal rate 1.0.
	voiceSpeed=(voiceSpeed < 0.0f)?1.0f:voiceSpeed;
	log("VOICE_SPEED: "+voiceSpeed);
	return voiceSpeed;
	
}

private void registerSensorListener(){

	isUnregisteredListeners=false;
	
	isShakeToStopSpeech=getsettingsPreferencesInstances().isShakeToStopSpeech();
	isProximityModeEnabled=getsettingsPreferencesInstances().isProximityMode();
	
	if(isShakeToStopSpeech){
		log("registerStopOnPhoneShake...");
		// Java evaluates the receiver before the arguments, so getSensorServiceInstance has
		// already set sensorManager when getDefaultSensor is called.
		getSensorServiceInstance().registerListener(this,  sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	if(isProximityModeEnabled){
		registerProximitySensor();
	}
}
	
private void unregisterSensorListener(){
	//if the listener has already been unregistered from TTS calling back from uttarnceCompleted, then this check would prevent it.
	if(isUnregisteredListeners){
		log("sensors has been unregistered already");
	}else{
		try {
	
			if(isShakeToStopSpeech){
				log("unregisterStopOnPhoneShakeListener...");
				sensorManager.unregisterListener(this);
				getSensorServiceInstance().unregisterListener(this);
			}
			
      if(isProximityModeEnabled){
				unRegisterProximitySensor();
			}
      
	} catch (Exception e) {
	log("### Exception at unregisterSensorListener: "+e.getMessage());
}
	
	// Set even after an exception, so later calls skip unregistering until registerSensorListener
	// runs again.
	isUnregisteredListeners=true;
	}
}
private void log(String msg){
	
	if(className==null)
		className=TextToSpeechPlugin.class.getName();
	
	// The "TTS- " prefix marks these lines in the shared log.
	AppLogger.log(className, "TTS- "+msg);
}

	@Override
	public Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}

	public SensorManager getSensorServiceInstance(){
		if(sensorManager==null){
			try{
			sensorManager=(SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			// Starting the shake timer here ignores any strong shake in the first 200 ms after the
			// sensor manager is first obtained.
			lastUpdate = System.currentTimeMillis();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return sensorManager;
	}

int prevSensorRange=-100;
@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {

}

@Override
public void onSensorChanged(SensorEvent event) {
	
	int sensorType=event.sensor.getType();
	
  if (sensorType == Sensor.TYPE_ACCELEROMETER) {
		stopOnShake(event);
		
	}else if (sensorType ==Sensor.TYPE_PROXIMITY) {
							
				float distance=event.values[0];
				log("proximity val:"+distance);
				
				// Only an exact 0 counts as near; any other reading is logged as far and speech
				// goes on.
				if(distance == 0){
						log("Proximity mode near detected! shutting down TTS engine");
						shutdownTts();
					} else {
						log("Proximity far");

				}
			}

	}
private void registerProximitySensor(){
	try {
		log("Registering poximity listeners");
		mSensor=getSensorServiceInstance().getDefaultSensor(Sensor.TYPE_PROXIMITY);
		getSensorServiceInstance().registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	} catch (Exception e) {
log("Exception at registering proximity sensor: "+e.getMessage());
	}catch (Error e) {
log("Error at registering proximity sensor: "+e.getMessage());
	}
	
}
private void unRegisterProximitySensor(){
	
	try {
		log("UnRegistering poximity listeners");
		getSensorServiceInstance().unregisterListener(this);
		
	} catch (Exception e) {
log("Exception at unRegistering proximity sensor: "+e.getMessage());
	}catch (Error e) {
log("Error at unRegistering proximity sensor: "+e.getMessage());
	}
	
}
/**
 * Calculates the acceleration from the accelerometer values
 * and shuts down TTS when it reaches double the gravity.
 */
private void stopOnShake(SensorEvent event) {
	float[] values = event.values;
	// Movement
	float x = values[0];
	float y = values[1];
	float z = values[2];

	// Squared magnitude divided by squared gravity: lying still gives about 1. Example: x=10,
	// y=10, z=9.81 gives about (100+100+96.2)/96.2 ≈ 3.08, which stops speech.
	float squaredAccelerationRatio = (x * x + y * y + z * z)
			/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
	long actualTime = System.currentTimeMillis();
	if (squaredAccelerationRatio >= 2)
	{
		// Debounce: lastUpdate changes only on an accepted shake, so a burst of readings above the
		// threshold calls shutdownTts at most once per 200 ms.
		if ((actualTime - lastUpdate) < 200) {
			return;
		}
		lastUpdate = actualTime;
		
		shutdownTts();
		}
	}

/**
 * Removes the sensor listeners when the Activity ends; the engine itself is released only through
 * shutdownTts.
 */
@Override
protected void onDestroy() {
	unregisterSensorListener();
	super.onDestroy();
}
}
