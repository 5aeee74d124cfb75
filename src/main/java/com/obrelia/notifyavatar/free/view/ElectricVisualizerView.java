/*
 * Full-screen activity that wakes the device and shows over the lock screen. It plays the
 * voice.mp3 file from the avatars folder and draws its live waveform in an AvatarOverlayView.
 * onCreate prepares the window, asks the utility to unlock the keyguard, schedules an auto-close
 * check and calls playVoice, which retries once if the file is not there yet. Before playback,
 * initVolume picks a media volume and may lower the ringer. releaseResources later puts both
 * volumes back, releases the player and locks the keyguard again. A single Handler carries the
 * retry, close and text-typing steps as message codes, and onDestroy clears its queue.
 */
package com.obrelia.notifyavatar.free.view;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelia.common.util.listener.TTSHandleListener;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.io.File;
import java.io.IOException;

import unnamed.AvatarOverlayView;

public class ElectricVisualizerView extends BaseVisualizer {

	private LinearLayout visualizerContainer;
	private TextView messageText;
	private Visualizer visualizer;
	private AvatarOverlayView waveformView;
	private AudioManager audioManager;

	private boolean isDefaultVolume = false;
	private String voiceFilePath = null;
	private String typedText = "";
	private char[] messageChars;
	private int messageLength = 0;
	int mediaVolume;
	/**
	 * Media volume read before playVoice changes it; resetVolume restores this value.
	 */
	int prevMediaVolumeDefault;
	int maxMediaVolume;
	/**
	 * -1 means the ringer was not lowered; any other value is the ring volume to restore.
	 */
	private int ringVolume = -1;
	private int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * Only terminate acts: it shuts down the current playback so another event can take over.
	 */
	public TTSHandleListener textToFileListener = new TTSHandleListener() {

		@Override
		public void onComplete() {
		}

		@Override
		public void terminate() {
			log("!!! Terminate TTS Play - call from listeners to shutdown TTS for an another event!");
			shutdown();
		}

		@Override
		public void onStart() {
		}

	};

	/**
	 * Message codes: 0 types the next character, 1 retries playVoice with no further retry, 2
	 * closes, and 3 closes only when no player is playing. The timeout therefore leaves a playing
	 * message to its completion listener.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				playVoice(false);
			}

			else if (msg.what == 0) {
				appendChar(messageChars[charIndex]);
			}

			else if (msg.what == 2) {
				closeActivity();
			}
			
			else if (msg.what == 3){
				if (!(mMediaPlayer != null  && isPlaying()))
					closeActivity();
			}

			super.handleMessage(msg);
		}

	};

	int charIndex = 0;
	float charDelayFactor = 0;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		releaseResources();
		finish();
		return super.onTouchEvent(event);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initVolume uses this application context to get the audio service.
		context = getApplicationContext();

		try {
			setContentView(R.layout.electric_avatar_layout);
			visualizerContainer = (LinearLayout) findViewById(R.id.visualizer_view_ll);
			messageText = (TextView) findViewById(R.id.message_text);


			prepareWindow();

			try {
				getUtilityInstance().unlockKeygaurd(getApplicationContext());
			} catch (Exception e) {
				log("### Exception at calling unlock keygaurd: " + e.getMessage());
			}
			
			handler.sendEmptyMessageDelayed(3, Properties.AUTO_FINISH_AVATAR_VIEW_TIME);// 25 sec

			// true allows one retry if voice.mp3 has not been written yet.
			playVoice(true);

		} catch (Exception e) {
			e.printStackTrace();
			log("### Exception at oncreate: " + e.getMessage());
			finish();
		} catch (Error e) {
			log("### Error at oncreate: " + e.getMessage());
			finish();
		}
	}

	private void prepareWindow() {

		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		} catch (Exception e) {
			log("### Exception at adding flags to unlock screen: " + e.getMessage());
		}

	}

	/**
	 * Types one character per call and queues the next after 60 ms while charIndex <
	 * messageLength-1. With messageLength 3, indices 0 and 1 each queue a follow-up and index 2
	 * ends the chain, so all three characters appear.
	 */
	private void appendChar(char c) {
		typedText = typedText + c;
		messageText.setText(typedText);
		if (charIndex < messageLength-1)
			handler.sendEmptyMessageDelayed(0, 60);
			
		charIndex++;
	}

	private void initVisualizer() {

		try {
			waveformView = new AvatarOverlayView(this);
			waveformView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			visualizerContainer.addView(waveformView);

			visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
			// Uses the largest capture size the device allows, at half the maximum capture rate,
			// with waveform data on and FFT off. Each waveform buffer is handed to the overlay
			// view.
			visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
					waveformView.updateWaveform(bytes);
				}

				public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);

		}

		catch (Exception e) {
			stopPlay();
			log("### Exception @ setupVisualizerFxAndUI: " + e.getMessage());
		}
		catch (Error e) {
			log("### Error @ setupVisualizerFxAndUI: " + e.getMessage());
		}

	}

	/**
	 * Chooses the playback volume. When the phone is not ringing, it uses the current media volume
	 * or the saved custom one, lowered by one step on a wired or A2DP headset unless it is 1 or
	 * less (5 becomes 4, 1 stays 1). When ringing, the ringer is lowered by two once, and the
	 * custom volume is used only if music is not already playing.
	 */
	private void initVolume() {

		if (context == null) {
			log("### context cannot be null! terminating initVolume");
			return;
		}

		try {
			if (audioManager == null)
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			PhoneStatePlugin phoneStatePlugin = new PhoneStatePlugin(context);
			boolean isPhoneRinging = phoneStatePlugin.isPhoneRinging();
			isDefaultVolume = getsettingsPreferencesInstances().isDefaultVolumeEnabled();

			streamType = AudioManager.STREAM_MUSIC;
			log("isPhoneRinging: " + isPhoneRinging);

			if (!isPhoneRinging) {
				if (isDefaultVolume)
					mediaVolume = audioManager.getStreamVolume(streamType);
				else {
					mediaVolume = getsettingsPreferencesInstances().getNotificationVolume();
					log("Custom volume: " + mediaVolume);

				}

				if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
					mediaVolume = mediaVolume > 1 ? mediaVolume - 1 : mediaVolume;
					log("Reducing the volume as to avoid loud sound vol: " + mediaVolume);
				}

			} else {

				log("setting volume level while ringing ringVolume: " + ringVolume);

				// Only the first call while ringing lowers the ringer. A ring volume of 7 is saved
				// and set to 5. At 2 or less the new value would not be above 0, so nothing
				// changes and ringVolume goes back to -1, leaving nothing to restore.
				if (ringVolume == -1) {
					ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					int newRingVol = ringVolume - 2;
					if (newRingVol > 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_RING, newRingVol, 0);
						log("setting ringer volume: " + newRingVol);
					} else
						ringVolume = -1;
				}

				if (!isDefaultVolume && !audioManager.isMusicActive()) {
					mediaVolume = getsettingsPreferencesInstances().getNotificationVolume();
					log("Custom volume: " + mediaVolume);
				} else {
					mediaVolume = audioManager.getStreamVolume(streamType);
					log("Default volume: " + mediaVolume);
				}

			}

			// Read before playVoice sets the stream volume, so this is the user's level that
			// resetVolume puts back.
			prevMediaVolumeDefault = audioManager.getStreamVolume(streamType);
			maxMediaVolume = audioManager.getStreamMaxVolume(streamType);

		} catch (Exception e) {
			log("### Exception occured at initVolume: " + e.getMessage());
		} catch (Error e) {
			log("### Error occured at initVolume: " + e.getMessage());
		}

		log("mediaMaxVolume: " + maxMediaVolume + ", prevMediaVolume_default: " + prevMediaVolumeDefault + ", mediaVolume: " + mediaVolume + ", isDefaultVolume: " + isDefaultVolume);
	}

	/**
	 * If the file is missing and isRetry is true, it schedules code 1 after 1000 ms, which calls
	 * back with isRetry false; a second miss releases resources instead. An IOException gets the
	 * same single retry, after 2000 ms.
	 */
	private void playVoice(final boolean isRetry) {

		try {
			File avatarsFolder = new File(Properties.AVATARS_SDCARD_FILE_PATH);
			voiceFilePath = avatarsFolder.toString() + "/voice.mp3";

			boolean isFileExist = new File(voiceFilePath).exists();
			log("is fileExist: " + isFileExist);

			if (!isFileExist) {
				if (isRetry) {
					log("file not found retrying message play...");
					handler.sendEmptyMessageDelayed(1, 1000);// 1 sec
				} else
					releaseResources();

				return;
			}

			initVolume();

			if (mMediaPlayer == null)
				mMediaPlayer = new MediaPlayer();

			int ttsVolume = mediaVolume;
			// A volume of 0 or less is raised to 1, so a saved 0 plays at 1.
			ttsVolume = ttsVolume <= 0 ? 1 : ttsVolume;
			log("mediaVolume: " + mediaVolume + ", ttsVolume: " + ttsVolume);
			audioManager.setStreamVolume(streamType, ttsVolume, 0);

			try {
				mMediaPlayer.setDataSource(voiceFilePath);
			} catch (IllegalStateException e) {
				log("Exception mMediaPlayer file not found : " + e.getMessage());
				releaseResources();
				finish();
				return;
			}
			mMediaPlayer.setAudioStreamType(streamType);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("################################# media Player Error!!!");

					return false;
				}
			});

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					log("# MediaPlayer start...");
					log("isTerminated: " + isTerminated);

					if (!isTerminated)
						mp.start();
					else {
						log("##############c Terminating voice play!");
						releaseResources();
					}
				}
			});
			log("MediaPlayer audio session ID: " + mMediaPlayer.getAudioSessionId());

			// The visualizer attaches to the player's audio session, so the player must exist
			// before this call.
			initVisualizer();
			visualizer.setEnabled(true);

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					releaseResources();
					finish();
				}
			});

			// This replaces the error listener set above, so errors call stopPlay.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("!!! Error on MediaPlayer");
					stopPlay();

					return false;

				}
			});

		} catch (IOException e) {
			if (isRetry) {
				log("retrying message play...");
				// The retry starts from the user's volume and an idle player.
				resetVolume();
				mMediaPlayer.reset();
				handler.sendEmptyMessageDelayed(1, 2000);// 2 sec
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Nulls audioManager after restoring, so repeated calls do nothing and onDestroy skips
	 * releaseResources once it has already run.
	 */
	private void resetVolume() {
		log("resetVolume...");
		try {
			if (audioManager != null) {
				audioManager.setStreamVolume(streamType, prevMediaVolumeDefault, 0);

				if (ringVolume > -1) {
					audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
					log("restoring ringVolume: " + ringVolume);
					ringVolume = -1;
				}

				audioManager = null;
				log("mediaVolume restored to prevMediaVolume_default: " + prevMediaVolumeDefault);
			}
		} catch (Exception e) {
			Log.d("", "Exception @ resetVolume: " + e.getMessage());
		}
	}

	/**
	 * Each step has its own catch, so a failure such as a visualizer that was never created does
	 * not stop the volume restore or the player release.
	 */
	private void releaseResources() {
		try {
			try {
				try {
					visualizer.setEnabled(false);
				} catch (Exception e) {
					log("Exception at setEnabled false visualizer: " + e.getMessage());
				}

				try {
					resetVolume();

					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Error e) {
				e.printStackTrace();
			}
		} finally {
			// re-enable the keyguard once the avatar is closed
			getUtilityInstance().lockKeygaurd();
		}

	}

	private void closeActivity() {
		try {
			finish();
		} catch (Exception e) {
		}
	}

	public void onPause() {
		// Only a finishing activity frees the visualizer and stops playback; a plain pause keeps
		// them.
		if (isFinishing()) {
			if (visualizer != null)
				visualizer.release();

			if (mMediaPlayer != null) {
				stopPlay();
			}
		}
		super.onPause();
	}

	public void onDestroy() {
		// Dropping queued messages keeps typing, retry and close steps from running after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		try {
			getUtilityInstance().lockKeygaurd();
			if (audioManager != null) {
				releaseResources();
			}
		} catch (Exception e) {
			log("Exception onDestroy : " + e.getMessage());
		} catch (Error e) {
			log("Error onDestroy : " + e.getMessage());
		}

		super.onDestroy();
	}

	/**
	 * Tags every line with the class name and an "EVV - " prefix.
	 */
	private static final void log(final String msg) {
		AppLogger.log("ElectricVisualizerView", "EVV - " + msg);
	}

	@Override
	public Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}

}
