/*
 * Shows an animated avatar over the lock screen while text-to-speech reads the configured text,
 * then closes itself. onCreate checks the settings and the phone state, starts TTS and a 25-second
 * auto-close timer, and then either stops an avatar already flagged active or builds the view and
 * loads speech frames through init. The TTS callbacks drive the rest: onTtsInitialized speaks,
 * onTtsStarted starts the frame loop on mHandler, and onTtsStopped tears down and finishes. Frames
 * come from numbered files in the active avatar's saved folder, or from nine bundled drawables
 * when fewer than two load. Other launches share the global avatar-active flag and
 * Access.ttsHandleListener with this one.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;
import com.obrelia.notifyavatar.free.listeners.TtsInitializedListener;
import com.obrelia.notifyavatar.free.listeners.TtsListener;
import com.obrelia.notifyavatar.free.plugins.DownloadFilesPlugin;
import com.obrelia.notifyavatar.free.plugins.NetworkPlugin;
import com.obrelia.notifyavatar.free.plugins.TextToSpeechPlugin;
import com.obrelia.notifyavatar.free.util.Converter;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Inherits TTS handling from TextToSpeechPlugin and passes itself as both listeners, so speech
 * events start and stop the animation.
 */
public class ShowNotificationAvatarActivity extends TextToSpeechPlugin implements TtsInitializedListener, TtsListener {
	
	/**
	 * Checked by MSG_ANIMATE before each frame; startAnimation and resumeAnimation set it true
	 * before posting frames.
	 */
	private boolean canAnimate = true;
	private ImageView talking_girl_iv;
	private Handler mHandler;
	/**
	 * Created in init on the same thread as mHandler, so an immediate LOAD_SPEECH_SEQUENCE queued
	 * here runs before an MSG_ANIMATE delayed by 100 ms.
	 */
	private Handler loadHandler;
	private Handler autoCloseHandler;
	/**
	 * Message codes handled by mHandler in init.
	 */
	private static final int MSG_ANIMATE = 1;
	private static final int MSG_TERMINATE_ANIMATE = 2;
	private static final int MSG_CANCEL_ANIMATE = 3;
	private static final int MSG_FINISH_ACTIVITY = 4;
	
	/**
	 * Frames the loop plays. loadAnimationSpeech fills it from the speech list, and teardown sets
	 * it to null, so readers must check for null.
	 */
	private List<Bitmap> animationSequenceBitmap = new ArrayList<Bitmap>();
	/**
	 * Starts as the same list object as animationSequenceBitmap. init replaces it with the loaded
	 * speech frames, after which the two lists are separate but hold the same Bitmap objects.
	 */
	private List<Bitmap> animationSequenceBitmapSpeech = animationSequenceBitmap;
	Context context=null;	
	/**
	 * When false, running past the last frame schedules MSG_CANCEL_ANIMATE. startAnimation sets it
	 * true so speech frames repeat.
	 */
	private boolean isLoopSequence = false;
	
	private static final int ANIMATION_DURATION_SPEECH = 100;
	/**
	 * Delay in milliseconds between frames and before a scheduled cancel.
	 */
	private int CURRENT_ANIMATION_DURATION = ANIMATION_DURATION_SPEECH;
	private String ACTIVE_AVATAR_SAVED_PATH;
	
	/**
	 * Handled only by loadHandler, separately from mHandler's codes.
	 */
	private final static int LOAD_SPEECH_SEQUENCE = 21;

	/**
	 * Selectors for loadAnimationSequenceFromSdCard, which picks a begin/end range for each.
	 */
	private final static int ANIMATION_SPEAK = 11;
	private final static int ANIMATION_ANGRY = 12;
	private final static int ANIMATION_FINISH = 13;
	
	private int playedSequenceIndex = 1;
	/**
	 * Index of the next frame to show. It goes back to 0 on wrap-around or on error.
	 */
	private int avatarSequence = 0;
	/**
	 * Frame count as of the last loadAnimationSpeech. A value of 0 makes getNextAnimationSequence
	 * return null.
	 */
	private int animationSequenceSizeLoaded = 0;
	private static String className = null;
	private Timer ttsDelayTimer;
	/**
	 * Defaults only. onCreate replaces them from the screen size, and the height is the minimum a
	 * decoded frame must reach before the saved files are resized.
	 */
	private int AVATAR_SCREENFIT_WIDTH = 200;
	private int AVATAR_SCREENFIT_HEIGHT = 320;

	public ShowNotificationAvatarActivity() {
		log("in ShowNotificationAvatarActivity constructor");
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate show avatar...");
		
		mContext = getApplicationContext();
		
		// Speech starts only when the avatar setting is on and the phone is idle. Otherwise the
		// activity closes without touching the active flag.
		if(getsettingsPreferencesInstances().isShowGirlEnabled() && getPhoneStateInstance().isPhoneStateIdle()) {
			initializeTts(this);
		} else {
			log("Terminating avatar show!");		
			finish();
			return;			
		} 
		
		int screenWidth = getsettingsPreferencesInstances().getScreenWidth();
		int screenHeight = getsettingsPreferencesInstances().getScreenHeight();
		
		// For a 480x800 screen this gives a fit of 465x680.
		AVATAR_SCREENFIT_WIDTH = screenWidth - 15;
		AVATAR_SCREENFIT_HEIGHT = screenHeight - 120;
		
		// auto close
		startAutoCloseTimer();
		
		try {
			getUtilityInstance().aquireWakeLock(getApplicationContext());
			
			// A launch that finds an avatar already active stops that avatar's speech through the
			// shared terminate handle, clears the flag and closes. It sets no layout and loads no
			// frames, so this activity shows nothing.
			if(getGlobalInstance().isAvatarActive()) {
				log("Stopping existing Avatar...");
	    		getGlobalInstance().setAvatarActive(false);
	    		if(Access.ttsHandleListener != null) Access.ttsHandleListener.terminate();
	    		finish();
	    	} else {
	    		// The flag is raised before loading, so a second launch during loading takes the
	    		// stop branch above.
	    		getGlobalInstance().setAvatarActive(true);
	    		log("initializing avatar...");
				setContentView(R.layout.avatar_layout);
				
				talking_girl_iv = (ImageView) findViewById(R.id.avatar_iv);
				
				init();
	    	}
		} catch(Error e) {
			e.printStackTrace();
			showLowMemoryAlert();
		} catch (Resources.NotFoundException e) {			
			e.printStackTrace();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private boolean isInitialized() {
		return animationSequenceBitmap.size() > 0;
	}
	
	/**
	 * True only when the playing list is empty and speech frames exist, meaning frames are loaded
	 * but not yet copied in by loadAnimationSpeech. If either list is null, it reports true.
	 */
	public boolean isReadyToSpeak() {
		boolean isReadyToSpeak = true;
		
		if(animationSequenceBitmap != null && animationSequenceBitmapSpeech != null) {
			int bitmapSize = animationSequenceBitmap.size();
			int bitmapSpeechSize = animationSequenceBitmapSpeech.size();
			
			isReadyToSpeak = (bitmapSize == 0 && bitmapSpeechSize > 0) ? true : false;
			
			log("isReadyToSpeak: " + isReadyToSpeak + ", bitmapsize: " + bitmapSize + ", bitmapSpeechSize: " + bitmapSpeechSize);
		}
		
		return isReadyToSpeak;
	}
	
	/**
	 * Decodes the nine bundled drawables into a new list, in playback order.
	 */
	private List<Bitmap> loadDefaultAnimationSequence() {
		log("loading default animation sequence list...");
		
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		Converter conv = new Converter();
		Context context = getApplicationContext();
		
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_01));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_02));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_03));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_04));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_05));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_06));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_07));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_08));
		bitmaps.add(conv.convertToBitmap(context, R.drawable.avatar01_09));
		
		log("default avatar loaded size: " + bitmaps.size());
		return bitmaps;
	}
	
	/**
	 * Returns null only when there is no active avatar info. Otherwise it returns a list, possibly
	 * empty, decoded from avatar_<i>.png.avt for i from the chosen begin to end inclusive.
	 */
	private List<Bitmap> loadAnimationSequenceFromSdCard(int animationType) {
		int startSequence, stopSequence;
		int sequenceCount;
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		try {
			AvatarPropertiesBean avatar = getUtilityInstance().getActiveAvatarInfo(getApplicationContext());
			
			if(avatar == null) return null;
			
			sequenceCount = avatar.getTotalFilesCount();
			startSequence = -1;
			stopSequence = -1;
			
			switch(animationType) {
				case ANIMATION_SPEAK:	log("initializing speech animation");
											startSequence = avatar.getAvatarSequenceSpeechBegin();
											stopSequence = avatar.getAvatarSequenceSpeechEnd();
											break;
				case ANIMATION_ANGRY:	log("initializing angry animation");
											startSequence = avatar.getAvatarSequenceAngryBegin();
											stopSequence = avatar.getAvatarSequenceAngryEnd();
											break;
				case ANIMATION_FINISH: 	log("initializing finish animation");
											startSequence = avatar.getAvatarSequenceFinishBegin();
											stopSequence = avatar.getAvatarSequenceFinishEnd();
											break;
			}
			
			// An unknown animationType leaves both bounds at -1, and so does a bean that reports
			// -1. Both cases fall back to the speech range, starting from the speech frames
			// already in memory.
			if(startSequence == -1 || stopSequence == -1) {
				log("failsafe initialization for speech animation!");
				startSequence = avatar.getAvatarSequenceSpeechBegin();
				stopSequence = avatar.getAvatarSequenceSpeechEnd();
				
				bitmaps.clear();
				bitmaps.addAll(animationSequenceBitmapSpeech);
			}
			
			log("sequenceCount: " + sequenceCount + ", startSequence: " + startSequence + ", stopSequence: " + stopSequence);
			// With begin 1 and end 9 this gives 8, while the loop below reads nine files. For a
			// fresh empty list the early return fires only when end is not above begin, or when
			// the fallback copied enough frames.
			int sequenceSize = stopSequence - startSequence;
			log("sequenceSize: " + sequenceSize);
			
			if(bitmaps.size() >= sequenceSize) {
				log("animation sequence has already loaded");
				return bitmaps;
			}
			
			if (new File(ACTIVE_AVATAR_SAVED_PATH).isDirectory()) {
				String avatarSavedSequence;
				Bitmap bitmap;
				
				// reset bitmaps to remove default loaded bitmaps
				bitmaps.clear();
				
				for(int i = startSequence; i<= stopSequence; i++) {
					avatarSavedSequence = ACTIVE_AVATAR_SAVED_PATH + "/avatar_" + i + ".png.avt";
					log("loading avatarSavedSequence: " + avatarSavedSequence);

					bitmap = BitmapFactory.decodeFile(avatarSavedSequence);
					// Numbering must be contiguous: the first file that fails to decode ends the
					// sequence and keeps the frames read so far.
					if (bitmap == null) break;
					
					// One short frame triggers a rewrite of every file in the folder at the fit
					// size, and then only the current file is decoded again. Later files are read
					// already resized.
					if(bitmap.getHeight() < AVATAR_SCREENFIT_HEIGHT) {
						log("#### avatar does not fit to screen! resizing all files to sdcard");
						DownloadFilesPlugin downloadFilesPlugin = new DownloadFilesPlugin();
						downloadFilesPlugin.resizeBitmapToSdCard(ACTIVE_AVATAR_SAVED_PATH, AVATAR_SCREENFIT_WIDTH, AVATAR_SCREENFIT_HEIGHT);
						
						bitmap = BitmapFactory.decodeFile(avatarSavedSequence);
					}
					
					bitmaps.add(bitmap);
				}

				return bitmaps;
			} else {
				log("path not exist");
			}
		} catch(NullPointerException e) {
			log("all files are loaded");
		} catch(Exception e) {
			e.printStackTrace();
		}
							
		return bitmaps;
	}
	
	/**
	 * If no download is running and Wi-Fi is up, posts a notification and clears the
	 * pending-conflict setting. Without Wi-Fi it sets that setting so the conflict is left
	 * pending. During a download it only notifies.
	 */
	private void resolveAvatarConflict() throws Exception {
		if(!DownloadFilesPlugin.isDownloadInProgress()) {
			NetworkPlugin networkAvailability = new NetworkPlugin();
			if(networkAvailability.isWifiConnected(getApplicationContext())) {
				log("resolving conflict in sequence...");
				SingletonUtility.getNotificationPluginInstance(getApplicationContext()).notify("Resolving Avatar conflict...");
				getsettingsPreferencesInstances().setResolveAvatarConflict(false);
			} else {
				log("Waiting for Wifi Connection to resolve conflict");
				getsettingsPreferencesInstances().setResolveAvatarConflict(true);
			}
		} else {
			SingletonUtility.getNotificationPluginInstance(getApplicationContext()).notify("Resolving Avatar conflict...");
			log("Download in Progress...");
		}
		
	}
	
	/**
	 * Replaces the playing list's contents with the speech frames, which are the same Bitmap
	 * objects, and records their count, which lets the frame loop run. A null or empty speech list
	 * changes nothing.
	 */
	private void loadAnimationSpeech() {
		log("loadAnimationSpeech...");
		
		try {
			if(animationSequenceBitmapSpeech != null && animationSequenceBitmapSpeech.size() > 0) {
				clearBitmap(animationSequenceBitmap, false);
				animationSequenceBitmap.addAll(animationSequenceBitmapSpeech);
				animationSequenceSizeLoaded = animationSequenceBitmap.size();
			}
		} catch(Exception e) {
			log("### Exception at loadAnimationSpeech: " + e.getMessage());
		}
	}
		
	/**
	 * Returns the frame at avatarSequence and advances it, wrapping to 0. It returns null when
	 * nothing is loaded or on any exception, and that null ends the MSG_ANIMATE loop.
	 */
	private Bitmap getNextAnimationSequence() {
		Bitmap frame = null;
		
		if(animationSequenceSizeLoaded == 0) {
			log("no sequence loaded!");
			return frame;
		}
		
		try {
			if(animationSequenceSizeLoaded < avatarSequence) {
				log("resetting animation sequence");
				avatarSequence = 0;
			}
			
			// With 9 frames loaded and avatarSequence at 9, this resets to 0, returns frame 0 and
			// leaves avatarSequence at 1.
			if(avatarSequence >= animationSequenceSizeLoaded) {
				avatarSequence = 0;
				if (isLoopSequence == false) {
					log("Sequence ended!");
					// delay for cancelling animation
					mHandler.sendEmptyMessageDelayed(MSG_CANCEL_ANIMATE, CURRENT_ANIMATION_DURATION);
				}
			}
			
			frame = animationSequenceBitmap.get(avatarSequence);
			log("avatarSequence: " + avatarSequence + ", animationSequenceSizeLoaded: " + animationSequenceSizeLoaded + ", height: " + (frame != null ? frame.getHeight() : 0));
			avatarSequence++;
						
			// A null frame is replaced by the following one without moving avatarSequence past it,
			// so that frame shows again on the next tick.
			if(frame==null && animationSequenceBitmap.size() > avatarSequence) {
				// skip and play next one
				frame = animationSequenceBitmap.get(avatarSequence);
			}
		} catch(Exception e) {
			log("### Exception @ getNextAnimationSequence: " + e.getMessage());
			// Any failure here ends everything: TTS stops and stopAnimation posts the terminate
			// and finish messages.
			avatarSequence = 0;
			shutdownTts();
			stopAnimation();
			log("returning null for next sequence!");
			frame = null;
		}
					
		return frame;
	}
		
	/**
	 * Called from onTtsStarted. It loops the speech frames, queues their copy into the playing
	 * list, and starts ticking after one frame delay.
	 */
	private void startAnimation() {		
		log(" starting animation...");
		canAnimate = true;
		
		try {
			// Undone by lockKeygaurd in stopAnimation, onTouchEvent and onDestroy.
			getUtilityInstanceP().unlockKeygaurd(getApplicationContext());
			if(mHandler!=null) {
				isLoopSequence = true;
				
				if(animationSequenceBitmapSpeech.size() > 0) {
					loadHandler.sendEmptyMessage(LOAD_SPEECH_SEQUENCE);
				}
				
				CURRENT_ANIMATION_DURATION = ANIMATION_DURATION_SPEECH;
				getGlobalInstance().setAvatarActive(true);
				mHandler.sendEmptyMessageDelayed(MSG_ANIMATE, CURRENT_ANIMATION_DURATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues an immediate copy of the speech frames, then a delayed cancel that clears both lists
	 * and zeroes the loaded count.
	 */
	private void stopIdleAnimation() {
		try {
			if(mHandler!=null) {
				mHandler.sendEmptyMessageDelayed(MSG_CANCEL_ANIMATE, CURRENT_ANIMATION_DURATION);
				
				getGlobalInstance().setAvatarActive(false);
				//restore animation in speech
				loadHandler.sendEmptyMessage(LOAD_SPEECH_SEQUENCE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Full teardown: clears the active flag, empties and drops both frame lists, relocks, cancels
	 * the auto-close and asks mHandler to terminate and finish.
	 */
	private void stopAnimation() {
		log("stopping animation...");
		
		try {
			getGlobalInstance().setAvatarActive(false);
			// releaseBitmapMemory only empties the list; it does not recycle the bitmaps.
			clearBitmap(animationSequenceBitmapSpeech, true);
    		clearBitmap(animationSequenceBitmap, true);
    		animationSequenceBitmapSpeech = null;
    		animationSequenceBitmap = null;
			
			getUtilityInstanceP().lockKeygaurd();
			
			// Stops the auto-close timer from calling stopAnimation a second time.
			if(autoCloseHandler != null) autoCloseHandler.removeMessages(0);
			
	        if(mHandler != null) {
	        	log("calling mHandler for finish");
	        	
	        	// MSG_TERMINATE_ANIMATE already calls finish, so MSG_FINISH_ACTIVITY finishes
	        	// again when handled.
	        	mHandler.sendEmptyMessage(MSG_TERMINATE_ANIMATE);
	        	mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
	        } else {
	        	log("mHandler is null!");
	        }
		} catch(Exception e) {
			e.printStackTrace();
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts ticking from the current avatarSequence without reloading frames.
	 */
	private void resumeAnimation() {
		log("resuming animation...");
		
		canAnimate = true;
		
		try {
			if(mHandler != null) mHandler.sendEmptyMessageDelayed(MSG_ANIMATE, CURRENT_ANIMATION_DURATION);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Arms a single message 0 that fires after 25000 ms. If TTS is still speaking then, nothing
	 * happens and the timer is not re-armed, so closing relies on onTtsStopped.
	 */
	private void startAutoCloseTimer() {
		log("auto close timer started...");
		
		try {		
			if(autoCloseHandler == null) {
				autoCloseHandler = new Handler() {
				    @Override
				    public void handleMessage(Message msg) {
				    	if(!isSpeaking()) {
				    		log("Auto Finishing Activity...");
				    		stopAnimation();
				    	}
				    }
				};
			}
			
			// Removing first keeps at most one pending auto-close when this is called again.
			autoCloseHandler.removeMessages(0);
			autoCloseHandler.sendEmptyMessageDelayed(0, 25000L);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels and drops ttsDelayTimer when one is set, and does nothing otherwise.
	 */
	private void cancelTtsDelayTimer() {
		try {
			if(ttsDelayTimer != null) {
				ttsDelayTimer.cancel();
				ttsDelayTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the screen on over the keyguard, builds both handlers, then loads the speech frames.
	 * The handlers must exist before loading, because loading failures can reach stopAnimation.
	 */
	private void init() {
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} catch(Exception e) {
			log("### Exception at adding flags to unlock screen: " + e.getMessage());
		}
		
		ACTIVE_AVATAR_SAVED_PATH = getUtilityInstance().getActiveAvatarSavedPath(getApplicationContext());
		log("ACTIVE_AVATAR_SAVED_PATH: " + ACTIVE_AVATAR_SAVED_PATH);
		
		Converter conv = new Converter();
		String prefixText=getsettingsPreferencesInstances().getPrefixText();
		
		loadHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	switch(msg.what) {
					case LOAD_SPEECH_SEQUENCE	: loadAnimationSpeech();
											  break;
			
					default				: log("nothing matching to load!");
		    	}
		    }
		};
		
		mHandler = null;
		mHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	try {
			    	switch(msg.what) {
				    	// Each frame shown posts the next one, so the loop continues until a null
				    	// frame, a terminate, or canAnimate being false.
				    	case MSG_ANIMATE			: if(!canAnimate) break;
				    		
				    								  Bitmap frame = getNextAnimationSequence();
				    								  
				    								  if(frame != null) {
				    									  if(talking_girl_iv != null) talking_girl_iv.setImageBitmap(frame);
				    									  mHandler.sendEmptyMessageDelayed(MSG_ANIMATE, CURRENT_ANIMATION_DURATION);
				    								  } else {
				    									  	// A null frame drops both lists without reposting,
				    									  	// which ends the loop.
				    									  	clearBitmap(animationSequenceBitmapSpeech, true);
									    		    		clearBitmap(animationSequenceBitmap, true);
									    		    		animationSequenceBitmapSpeech = null;
									    		    		animationSequenceBitmap = null;
				    								  }
				    								  break;
				    								  
						// Releases the ads object and the frames, requests garbage collection and
						// closes the activity.
						case MSG_TERMINATE_ANIMATE	: log("cancelling animation...");
														destroyAdsObject();
														animationSequenceSizeLoaded = 0;
														
														clearBitmap(animationSequenceBitmapSpeech, true);
									    	    		clearBitmap(animationSequenceBitmap, true);
									    	    		animationSequenceBitmapSpeech = null;
									    	    		animationSequenceBitmap = null;
									    	    		
									    	    		Runtime.getRuntime().gc();
									    	    		System.gc();
									    	    		
									    				ShowNotificationAvatarActivity.this.finish();
				    							      break;
				    							      
				    	// Drops the frames but keeps the activity open. The zero count makes later
				    	// MSG_ANIMATE ticks return no frame.
				    	case MSG_CANCEL_ANIMATE		: log("pausing animation...");
			    		    							clearBitmap(animationSequenceBitmapSpeech, true);
										    	    	clearBitmap(animationSequenceBitmap, true);
										    	    	animationSequenceBitmapSpeech = null;
										    	    	animationSequenceBitmap = null;
										    	    	animationSequenceSizeLoaded = 0;
				    							      break;
				    	case MSG_FINISH_ACTIVITY	: log("Finishing Activity...");
												    	ShowNotificationAvatarActivity.this.finish();
														break;
				    							      
			    	}
		    	} catch(Error e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
		    }

		};
		
		// At this point the speech list still aliases the empty playing list, which is what the
		// unknown-range fallback in the loader would copy.
		animationSequenceBitmapSpeech = loadAnimationSequenceFromSdCard(ANIMATION_SPEAK);
		
		// A single frame cannot animate, so fewer than two loaded frames switch to the bundled set
		// and flag a conflict with the saved avatar.
		if(animationSequenceBitmapSpeech == null || animationSequenceBitmapSpeech.size() < 2) {
			animationSequenceBitmapSpeech = loadDefaultAnimationSequence();
			
			try {
				resolveAvatarConflict();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    try {
	    	getGlobalInstance().setAvatarActive(false);
			
	    	shutdownTts();
	    	getUtilityInstance().lockKeygaurd();
	    	finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return super.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Static shortcut to the shared Utility instance, used where the inherited getUtilityInstance
	 * is not called.
	 */
	public static Utility getUtilityInstanceP() {
		return SingletonUtility.getUtilityInstance();
	}
	
	/**
	 * Caches the class name on first use and tags every message with it.
	 */
	private static void log(String msg) {
		if(className == null) className = ShowNotificationAvatarActivity.class.getName();
		AppLogger.log(className, msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		log("@ onDestroy");
		getUtilityInstance().lockKeygaurd();
		shutdownTts();
		
		destroyObjects();
		super.onDestroy();
	}
	
	/**
	 * Nulling the handlers means a later stopAnimation posts nothing. Removing message 0 first
	 * stops the auto-close from firing after destroy.
	 */
	private void destroyObjects() {
		log("@@@ destroyObjects");
		
		talking_girl_iv = null;
		mContext = null;
		if(autoCloseHandler != null) autoCloseHandler.removeMessages(0);
		autoCloseHandler = null;
		mHandler = null;
		loadHandler = null;
		
		releaseBitmapMemory(animationSequenceBitmap);
	}
	
	/**
	 * Both branches end up clearing the list; the flag only chooses whether the clear goes through
	 * releaseBitmapMemory's logging and catch blocks.
	 */
	private void clearBitmap(List<Bitmap> bitmap, boolean isRecycle) {
		if(bitmap != null) {
			if(isRecycle) {
				releaseBitmapMemory(bitmap);
			} else {
				bitmap.clear();
			}

		}
	}
	
	private void releaseBitmapMemory(List<Bitmap> bitmap) {
		if(bitmap==null) log("@releaseBitmapMemory bitmap is null!");
		else {
			try {
				log("bitmap frames: " + bitmap.size());
				
				bitmap.clear();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Error e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTtsInitialized() {
		String tts=getsettingsPreferencesInstances().getTtsText();
		log("TTS text: " + tts);
		speakMyWord(tts, ShowNotificationAvatarActivity.this);	
	}

	@Override
	public void onTtsStarted() {
		startAnimation();
		
	}

	@Override
	public void onTtsStopped() {
		stopAnimation();
		
	}

	@Override
	public void onTtsPaused() {
		
	}

	@Override
	public void onTtsResumed() {
		
	}
}
