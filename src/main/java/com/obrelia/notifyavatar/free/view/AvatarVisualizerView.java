/*
 * Shows a full-screen talking avatar over the lock screen while a recorded voice file plays,
 * switching among nine frames by how loud the audio is. onCreate loads the frames for the chosen
 * avatar, schedules an auto-finish check and calls playVoiceMessage. playVoiceMessage sets the
 * stream volumes, prepares the shared player and attaches a Visualizer whose waveform callback
 * picks a frame. A touch, playback completion, a player error, the TTS terminate callback or the
 * base class's sensors end the screen. releaseMediaPlayer and resetVolume put the music and ring
 * volumes back, and the handler's message codes drive the retry and the timed finish.
 */
package com.obrelia.notifyavatar.free.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrelia.common.util.listener.TTSHandleListener;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.util.Converter;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.io.File;
import java.io.IOException;

import unnamed.AvatarOverlayView;

public class AvatarVisualizerView extends BaseVisualizer 
{

	private float currentLevel = 0.0f;//keeps track of the current audio level within the session 
	private Visualizer visualizer;
	/**
	 * Copied from settings in initVolume; when true, the current music level is used instead of
	 * the custom notification volume.
	 */
	private boolean 	defaultVolumeEnabled = false;
	private ImageView avatarImageView;
	private String voiceFilePath = null;
	private AudioManager audioManager;
	/**
	 * mediaVolume is the level playback is set to, and defaultMediaVolume is the music level from
	 * before playback, which resetVolume restores.
	 */
	int mediaVolume,defaultMediaVolume, maxMediaVolume; 
	private int audioStreamType = AudioManager.STREAM_MUSIC;
	private Bitmap frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8, frame9;

	private AvatarOverlayView overlayView;
	/**
	 * -1 means the ring stream was not lowered; any other value is the ring level that resetVolume
	 * puts back.
	 */
	private int savedRingVolume = -1;
	/**
	 * Lets the TTS side stop this screen: terminate stops playback and sensors and then finishes,
	 * while start and complete do nothing.
	 */
	public TTSHandleListener textToFileListener = new TTSHandleListener() {

		@Override
		public void terminate() {
			log("!!! Terminate TTS Play - call from listeners to shutdown TTS for an another event!");
			shutdown();
		}

		@Override
		public void onStart() {
		}
		@Override
		public void onComplete() {
		}

	};
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent touch_event) 
	{
		// Any touch ends the screen, releasing the player and restoring volumes before finishing.
		releaseMediaPlayer();
		finish();
		return super.onTouchEvent(touch_event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
        context = getApplicationContext();

		try 
        {
		   setContentView(R.layout.avatar_layout);
		   avatarImageView = (ImageView) findViewById(R.id.avatar_iv);
		   
		   prepareWindowAndFrames();
		   
		   try {
			getUtilityInstance().unlockKeygaurd(context);
		   } catch (Exception e) {
			   log("### Exception at calling unlock keygaurd: "+e.getMessage());
		   }
		   
		   // Message 3 finishes after the configured time, but only if nothing is playing by then.
		   handler.sendEmptyMessageDelayed(3,Properties.AUTO_FINISH_AVATAR_VIEW_TIME);
		   // Passing true allows one delayed retry when the voice file is missing or fails to
		   // load.
		   playVoiceMessage(true);
		} catch (Exception e) {	
			e.printStackTrace();
			log("### Exception at oncreate: "+e.getMessage());
			finish();
		}catch (Error err) {	
			log("### Error at oncreate: "+err.getMessage());
			finish();
		}
	}
		
	/**
	 * Lets the window show over the lock screen and turn the screen on, then loads the avatar frames.
	 */
	private void prepareWindowAndFrames() {
		
		try{
		   getWindow().addFlags(
		                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		   getWindow().addFlags(
		                	   WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);		
		   getWindow().addFlags(
			               WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}catch(Exception e){
			log("### Exception at adding flags to unlock screen: "+ e.getMessage());
		}
		
		loadFrames();
	}

	private void loadFrames() {
		
		Converter cvt = new Converter();
		// A null selection falls back to the model avatar; an unknown name leaves all nine frames
		// null.
		String avatarName = getsettingsPreferencesInstances().getVisualizerSelected();
		if(avatarName == null){
			avatarName = AVATAR_NAME_MODEL;
		}
		
		log("Active avatar to animate: "+avatarName);
		
		if(AVATAR_NAME_READER.equals(avatarName))
			{
			
			frame1 = cvt.convertToBitmap(context, R.drawable.avatar01_01);
			frame2 = cvt.convertToBitmap(context, R.drawable.avatar01_02);
			frame3 = cvt.convertToBitmap(context, R.drawable.avatar01_03);
			frame4 = cvt.convertToBitmap(context, R.drawable.avatar01_04);
			frame5 = cvt.convertToBitmap(context, R.drawable.avatar01_05);
			frame6 = cvt.convertToBitmap(context, R.drawable.avatar01_06);
			frame7 = cvt.convertToBitmap(context, R.drawable.avatar01_07);
			frame8 = cvt.convertToBitmap(context, R.drawable.avatar01_08);
			frame9 = cvt.convertToBitmap(context, R.drawable.avatar01_09);
			}
		else if(AVATAR_NAME_MODEL.equals(avatarName))
		{
		 	frame1 = cvt.convertToBitmap(context, R.drawable.avatar02_01);
			frame2 = cvt.convertToBitmap(context, R.drawable.avatar02_02); 
			frame3 = cvt.convertToBitmap(context, R.drawable.avatar02_03);
			frame4 = cvt.convertToBitmap(context, R.drawable.avatar02_04);
			frame5 = cvt.convertToBitmap(context, R.drawable.avatar02_05);
			frame6 = cvt.convertToBitmap(context, R.drawable.avatar02_06);
			frame7 = cvt.convertToBitmap(context, R.drawable.avatar02_07);
			frame8 = cvt.convertToBitmap(context, R.drawable.avatar02_08);
			frame9 = cvt.convertToBitmap(context, R.drawable.avatar02_09);
			
		}else {
			log("### avatarName does not match: "+avatarName);
		}
	}
	
	
	/**
	 * Creates the overlay view and attaches a visualizer to the player's audio session.
	 */
	private void initVisualizer() 
	{
	
		try {
			
			overlayView = new AvatarOverlayView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			overlayView.setLayoutParams(params);
	        
			setupVisualizerFxAndUI();
		} catch (Exception e) {
			stopPlay();
			log("### Exception @ setupVisualizerFxAndUI: " +e);
		}catch (Error err) {
			log("### Error @ setupVisualizerFxAndUI: " +err);
		}
	}
	
	private void setupVisualizerFxAndUI() {
		            
            // Binds to the player's audio session, so mMediaPlayer must already exist; the caller
            // enables capture afterwards.
            visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
            // Index 1 of the range is the largest capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only waveform data is requested (true, false), at half the maximum capture rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            	//call back from Wave form data
                
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer,
						byte[] bytes, int samplingRate) 
						{

					
					float sum = 0;
					for (int i = 0; i < (bytes.length - 1); i++) 
					{
						sum = sum + Math.abs((bytes[i] & 0xFF) - 128);
						
					}
					// The samples are unsigned 8-bit centred at 128. magnitude is their mean distance
					// from 128 scaled by 128, so it lies in 0..1 and silence gives 0. Example: a
					// mean distance of 64 gives 64/128 = 0.5.
					float magnitude = sum / (128 * bytes.length);
					// Maps magnitude to a frame index. Example: 0.5 gives round(5) - 1 = 4, so
					// frame 4 is shown; anything under 0.15 gives 0 or -1, and 0.95 or more gives
					// 9, so the top frame is 9.
					int	level = Math.round(magnitude * 10) - 1;

					showFrame(level);
						
					}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
						int samplingRate) {}

				}, (Visualizer.getMaxCaptureRate() / 2), true, false);		 
		
	}
	
	private void showFrame(int frame) {

		// Levels outside 1..9 match no case and keep the frame already shown.
		switch (frame){
		case 1: avatarImageView.setImageBitmap(frame1);
		 break;
		case 2: avatarImageView.setImageBitmap(frame2);
		break;
		case 3: avatarImageView.setImageBitmap(frame3);
		 break;
		case 4: avatarImageView.setImageBitmap(frame4);
		 break;
		case 5: avatarImageView.setImageBitmap(frame5);
		 break;
		case 6: avatarImageView.setImageBitmap(frame6);
		 break;
		case 7: avatarImageView.setImageBitmap(frame7);
		  break;
		case 8: avatarImageView.setImageBitmap(frame8);
		 break;
		case 9: avatarImageView.setImageBitmap(frame9);
		 break;
		}    
		
	}

	/**
	 * Works out the playback volume and lowers the ringer while the phone rings.
	 */
	private void initVolume(){
		
		if (context == null) {
			log("### context cannot be null! terminating initVolume");
			return;
		}
		
		try {
						
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		
		// While the phone rings, the ring stream is turned down and the music level is chosen by a
		// different rule.
		boolean isPhone = new PhoneStatePlugin(context).isPhoneRinging();
		
		defaultVolumeEnabled = getsettingsPreferencesInstances().isDefaultVolumeEnabled();
		audioStreamType = AudioManager.STREAM_MUSIC;
		
		log("isPhoneRinging: "+ isPhone);
		
		if (!isPhone) {
		   	if (defaultVolumeEnabled) {
				mediaVolume = audioManager.getStreamVolume(audioStreamType);
			} else {
				mediaVolume = getsettingsPreferencesInstances().getNotificationVolume();
				log("Custom volume: "+mediaVolume);
			}
		   		   	   	
		   	if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()){
		   		log("Reducing the volume as to avoid loud sound");
				// Example: 7 becomes 6, while 1 stays 1, so this step never takes the level to 0.
				mediaVolume = (mediaVolume > 1) ? mediaVolume - 1 : mediaVolume;
		   	}
		} else {
			log("setting volume level while ringing ringVolume: " + savedRingVolume);
						
			// Only the first call lowers the ring, so repeated calls don't keep subtracting.
			// Example: a ring level of 5 is saved and set to 3; a level of 2 would give 0, so
			// nothing changes and the sentinel is put back.
			if(savedRingVolume == -1){
				savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					int newRingVol = savedRingVolume - 2;
					if(newRingVol > 0){
						audioManager.setStreamVolume(AudioManager.STREAM_RING, newRingVol,0);
						log("setting ringer volume: " + newRingVol);
					} else {
						savedRingVolume = -1;
					}
			}
			
				
			// The custom level is used only when defaults are off and no music is playing;
			// otherwise the current music level is kept.
			if (!defaultVolumeEnabled && !audioManager.isMusicActive()){
				mediaVolume = getsettingsPreferencesInstances().getNotificationVolume();
				log("Custom volume: "+mediaVolume);
			}else {
				mediaVolume = audioManager.getStreamVolume(audioStreamType);
				log("Default volume: "+mediaVolume);
			}
		}

		// This is read before playVoiceMessage changes the stream, so resetVolume can restore it.
		defaultMediaVolume = audioManager.getStreamVolume(audioStreamType);
		maxMediaVolume = audioManager.getStreamMaxVolume(audioStreamType);
		
		} catch (Exception e) {
			log("### Exception occured at initVolume: "+ e.getMessage());
		}catch (Error err) {
			log("### Error occured at initVolume: "+ err.getMessage());
		}
		log("mediaMaxVolume: " + maxMediaVolume+ ", prevMediaVolume_default: "+ defaultMediaVolume+ 
				", mediaVolume: "+ mediaVolume + ", isDefaultVolume: " + defaultVolumeEnabled);
	}
	
	/**
	 * Play the text used for speech content.
	 */
	private void playVoiceMessage(boolean retry) {
		
		try {
		// The voice is always read from voice.mp3 in the avatars folder.
		voiceFilePath = new File(Properties.AVATARS_SDCARD_FILE_PATH).toString()+"/voice.mp3";
		
		boolean isFileExist = new File(voiceFilePath).exists();
		log("is fileExist: " + isFileExist);
		
			if (!isFileExist) {
				// On the retried call a missing file ends playback with no further retry, because
				// message 1 calls back with retry false.
				if(!retry){
					releaseMediaPlayer();
					return;
				}
				log("file not found retrying message play...");
				handler.sendEmptyMessageDelayed(1,1000);
				return;
			}
			
			initVolume();
		  
			if(mMediaPlayer == null){
	    	   mMediaPlayer = new MediaPlayer();
			}
			
		   // A level of 0 or less is raised to 1 so the message can be heard.
		   int ttsVolume = (mediaVolume <= 0) ? 1 : mediaVolume;
			   
		   log("mediaVolume: " + mediaVolume + ", ttsVolume: " + ttsVolume);
		   audioManager.setStreamVolume(audioStreamType, ttsVolume, 0);
		   
		   try{ 
			   mMediaPlayer.setDataSource(voiceFilePath);
		   } catch (java.lang.IllegalStateException e) {
			   log("Exception mMediaPlayer file not found : " +e.getMessage());
			   releaseMediaPlayer();
			   finish();
			   return;
		   }
		   
		   mMediaPlayer.setAudioStreamType(audioStreamType);
	       mMediaPlayer.prepare();
	       mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("################################# media Player Error!!!");
					return false;
				}
	       });
		   
		   mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					log("# MediaPlayer start...");
					log("isTerminated: " + isTerminated);
					// isTerminated is set by stopPlay, so a player that was already stopped isn't
					// started.
					if (!isTerminated)
						mediaPlayer.start();
					else{
						log("##############c Terminating voice play!");
						releaseMediaPlayer();
					}
				}
			});
			
		  log("MediaPlayer audio session ID: " +mMediaPlayer.getAudioSessionId());
		  // The visualizer needs the player's session, so it is set up only after the player is
		  // created and prepared.
		  initVisualizer();
		  visualizer.setEnabled(true);
		   	
		  // When the message ends normally, volumes are restored and the screen closes.
		  mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 @Override
			 public void onCompletion(MediaPlayer mp) {
			   releaseMediaPlayer();
			   finish();
			 }
		  });
		  
		  
		  // Replaces the logging-only listener set above; with this one, an error also stops
		  // playback and unregisters the sensors.
		  mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("!!! Error on MediaPlayer");	
					stopPlay();
					return false;
				}
			});
		} catch (IOException e) {
			// Only the first attempt retries, two seconds later with retry false; a second
			// IOException is only swallowed, leaving the screen to the auto-finish message.
			if(retry){
				log("retrying message play...");
				// The retry starts from the user's volume and an idle player.
				resetVolume();
				mMediaPlayer.reset();
				handler.sendEmptyMessageDelayed(1,2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	
	/**
	 * Puts the music stream back to the level captured in initVolume, and the ring
	 * level only if it was lowered. Clearing audioManager makes a second call do nothing and makes
	 * onDestroy skip its release.
	 */
	private void resetVolume() {
		
		log("resetVolume...");
	try{
		if (audioManager != null) {
			audioManager.setStreamVolume(audioStreamType, defaultMediaVolume, 0);
			if(savedRingVolume > -1){
				audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume,0);
				log("restoring ringVolume: " + savedRingVolume);
				savedRingVolume = -1;
			}
			audioManager = null;
			log("mediaVolume restored to prevMediaVolume_default: " +defaultMediaVolume);
		}
	}catch(Exception e){
		Log.d("", "Exception @ resetVolume: "+e.getMessage());
	}	
}
	
	
	private void releaseMediaPlayer() {
		
		try {  
	     try {
			// The inner try lets the volume restore and the player release go ahead even when no
			// visualizer was created.
			visualizer.setEnabled(false);
		    } catch (Exception e) {
		    	log("Exception at setEnabled false visualizer: "+e.getMessage());
		    }
	    resetVolume();
		if (mMediaPlayer != null) {
			  mMediaPlayer.release();
			  mMediaPlayer = null;
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error err) {
			err.printStackTrace();
		}
	}
	
	 /**
	  * Message codes: 1 retries playback without allowing another retry, 2 finishes, and 3
	  * finishes only if nothing is playing.
	  */
	 Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					playVoiceMessage(false);
				} else if (msg.what == 2) {
					finishSafely();
				} else if (msg.what == 3){
					if(mMediaPlayer == null || !isPlaying())
					   finishSafely();
				}
					  
					super.handleMessage(msg);
				}
			};
			
	private void finishSafely(){
		  try {
			finish();
		  } catch (Exception e) {
			  
		  }
	  }		
			
	/**
	 * Invoked when entering on to pause state.
	 */
	@Override
	public void onPause() {
		// This runs only when the activity is leaving for good; a plain pause keeps the player and
		// visualizer.
		if (isFinishing()) {
			if (visualizer != null)
				visualizer.release();
			if (mMediaPlayer != null) {
				stopPlay();
			}
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Drops pending retry and auto-finish messages so they can't run on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		try {
			getUtilityInstance().lockKeygaurd();
			
			// A non-null audioManager means the volumes were not yet restored, so the player is
			// released and the volumes reset here.
			if (audioManager != null) {
				releaseMediaPlayer();	
			}

		} catch (Exception e) {
			log("Exception onDestroy : "+e.getMessage());
		}catch (Error err) {
			log("Error onDestroy : "+err.getMessage());
		}
		
		super.onDestroy();
	}
	
	/** 
	  * Log application message with the context info
	  * @param message
	  */
	 private static final void log(String message) {
		 AppLogger.log("AvatarVisualizerView", "AVV - "+message);	 
	   }

	@Override
	public Utility getUtilityInstance() {
		
		return SingletonUtility.getUtilityInstance();
	}


}
