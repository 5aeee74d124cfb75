/*
 * Base screen that owns the shared media player and ends playback on a phone shake or when
 * something comes close to the proximity sensor. onCreate registers whichever of the accelerometer
 * and proximity listeners are chosen in settings. onSensorChanged routes each event to handleShake
 * or to the proximity check, and both call shutdown, which runs stopPlay and then finish. stopPlay
 * stops and releases the player, sets isTerminated for subclasses to check and unregisters the
 * sensors; the sensorsUnregistered flag lets onDestroy repeat that call harmlessly.
 */
package com.obrelia.notifyavatar.free.view;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.obrelia.notifyavatar.free.BaseActivity;
import com.obrelia.notifyavatar.free.access.AppLogger;

public class BaseVisualizer extends BaseActivity implements SensorEventListener
{

	private SensorManager sensorManager;
	/**
	 * Subclasses create and use this player; stopPlay and isPlaying act on it here.
	 */
	protected MediaPlayer mMediaPlayer;
	private long sensorStartTime;
	private boolean shakeToStopEnabled = false;
	private Sensor proximitySensor;
	private boolean	 sensorsUnregistered = false;
	/**
	 * Set by stopPlay after the player is released; subclasses read it so they don't start a
	 * stopped player.
	 */
	protected boolean isTerminated = false;
	private boolean proximityModeEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		registerSensors();
	}
	
	 @Override
	    public void onSensorChanged(SensorEvent event) {
	        int sensorType = event.sensor.getType();
	        switch(sensorType)
	        {
	        case Sensor.TYPE_PROXIMITY:
	        float val = event.values[0];
	        logMessage("proximity val:" + val);
	        // A reading of 0 is treated as near.
	        if(val == 0)
	        {
	        	logMessage("Proximity mode near detected! shutting down TTS engine");
	        	shutdown();
	        }else {
	        	logMessage("Proximity far");
	        }
	        break;
	        case Sensor.TYPE_ACCELEROMETER:
	        { 
	        	 handleShake(event);
	        	 break;
	        }
	        case Sensor.TYPE_ORIENTATION:break;
	        
	        default :break;
	        }
	    }
	
	
	 @Override
	 public void onAccuracyChanged(Sensor sensor, int accuracy) {				
	}

	

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	private void registerSensors() {
	
		sensorsUnregistered = false;
		shakeToStopEnabled = getsettingsPreferencesInstances().isShakeToStopSpeech();
		proximityModeEnabled = getsettingsPreferencesInstances().isProximityMode();
		// Marks the start of the grace period that handleShake uses to ignore shakes right after
		// the screen opens.
		sensorStartTime = System.currentTimeMillis();
		
		if(shakeToStopEnabled){
			logMessage("registerStopOnPhoneShake...");
			// The receiver call runs before the argument, so getSensorServiceInstance has already
			// set sensorManager by the time getDefaultSensor is called on it.
			getSensorServiceInstance().registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		if(proximityModeEnabled){
			registerProximitySensor();
		}

	}

	private void unregisterSensors() {
				
		// Makes repeated calls from stopPlay and onDestroy do nothing.
		if(sensorsUnregistered){
			logMessage("sensors has been unregistered already");
			return;
		}
		
		try {
		   if(shakeToStopEnabled){
				logMessage("unregisterStopOnPhoneShakeListener...");
				sensorManager.unregisterListener(this);
				getSensorServiceInstance().unregisterListener(this);
			}
			
			if(proximityModeEnabled){
				unregisterProximitySensor();
			}
			
		} catch (Exception e) {
			
			logMessage("### Exception at unregisterSensorListener: "+ e.getMessage());
		}
		
		sensorsUnregistered = true;
		
	}
	
	private void registerProximitySensor()
	{
		try {
		logMessage("Registering poximity listeners");
		proximitySensor = getSensorServiceInstance().getDefaultSensor(Sensor.TYPE_PROXIMITY);		
		getSensorServiceInstance().registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		logMessage("Exception at registering proximity sensor: "+e.getMessage());
		}catch (Error err) {
		logMessage("Error at registering proximity sensor: "+err.getMessage());
		}
	 }
	
	private void unregisterProximitySensor(){
		try {
		
		logMessage("UnRegistering poximity listeners");
		getSensorServiceInstance().unregisterListener(this);
		} catch (Exception e) {
			logMessage("Exception at unRegistering proximity sensor: "+e.getMessage());
		}catch (Error err) {
			logMessage("Error at unRegistering proximity sensor: "+err.getMessage());
		}
	}	
	


	
		protected void stopPlay() {
	
			if(mMediaPlayer !=null)
			{
				try {
					if(isPlaying()){
						mMediaPlayer.stop();
					}
				
				mMediaPlayer.release();
				isTerminated = true;
				} catch (Exception e) {
					logMessage("#Exception stopPlay: "+e.getMessage());
				}catch (Error error) {
					logMessage("#Error stopPlay: "+error.getMessage());
				}			
			}
			
			logMessage("mediaPlayer has been stopped");
			unregisterSensors();
					
	}
	 
	 protected void shutdown() {
		 stopPlay();
		 finish();
	 }

	 @Override
	 public void finish() {
		 logMessage("@finish BaseVisualizer");
		 super.finish();
		 // The keyguard is relocked after the activity is asked to finish.
		 this.getUtilityInstance().lockKeygaurd();
	 }

		 
	    
	protected boolean isPlaying() {
		boolean isPlaying = false;
		
		try{
			// A null player, or one in a state where this call throws, counts as not playing.
			isPlaying = mMediaPlayer.isPlaying();
		}catch(Exception e){
			isPlaying = false;
		}catch(Error e){
			isPlaying = false;
		}
		return isPlaying;
	}

	    private void handleShake(SensorEvent event) 
	    {
			float dx = event.values[0];
			float dy = event.values[1];
			float dz = event.values[2];
			// squared acceleration in units of (standard gravity)^2
			float gForce = (dx * dx + dy * dy + dz * dz) / 96.17039f;
		
		    // A threshold of 5 in squared g is a magnitude of about 2.24 g; a phone lying still
		    // reads about 1.
		    if (gForce >= 5) 
		    { 
		        long now = System.currentTimeMillis();
		
		        // Shakes within 600 ms of sensor registration are ignored.
		        if(now - sensorStartTime < 600){
		        	logMessage("wait to cross 500 milli sec to stop!");
		        	return;
		        }
			
		        logMessage("Phone shaked! shuting down Electric Visual notification");
		        shutdown(); 
		     }
	    }
	    
	    @Override
		public void onDestroy()
		{
		  this.unregisterSensors();
		  super.onDestroy();
		}

		public SensorManager getSensorServiceInstance() 
		{
			// The sensor service is fetched once and then reused.
			if(sensorManager == null)
			try {
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 return sensorManager;
		}
		
		
		/** 
		 * Log application message with the context info
		 * @param message
		 */
		private static void logMessage(String message) {
			AppLogger.log("BaseVisualizer", "BV - "+message);	 
		}	    
}
