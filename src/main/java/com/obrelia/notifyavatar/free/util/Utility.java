/*
 * Gathers device-state, system-service and notification-display helpers that the app uses through
 * a single instance. The main path starts in showVisualNotification. It filters a text by
 * duplicate history, screen state, preferences, call state, ringer mode and the do-not-disturb
 * window, then queues it. A Timer posts a tick every 6 seconds to a Handler, which waits while
 * Access.isAvatarActive is set and otherwise dequeues the next text into showAvatarWithTts, which
 * renders speech to a file and then launches the chosen visualizer activity. speakWord and
 * showVisualNotification share lastSpokenText to drop repeats, and delayed messages on
 * clearHistoryHandler reset it. Wake lock, keyguard lock, system managers, preferences and the
 * parsed avatar manifest are created on first use and cached until destroyObjects.
 */
package com.obrelia.notifyavatar.free.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.listener.TTSHandleListener;
import com.obrelia.common.util.listener.TtsPropertyListener;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.AccessibilityPrivacyMessageView;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.listeners.LoadingInstalledAppProgressListener;
import com.obrelia.notifyavatar.free.plugins.NetworkPlugin;
import com.obrelia.notifyavatar.free.plugins.TextToSpeechFilePlugin;
import com.obrelia.notifyavatar.free.plugins.VibratorPlugin;
import com.obrelia.notifyavatar.free.receivers.PowerConnectReceiver;
import com.obrelia.notifyavatar.free.service.NotificationAccessService;
import com.obrelia.notifyavatar.free.service.NotificationService;
import com.obrelia.notifyavatar.free.service.NotifyAccessibilityService;
import com.obrelia.notifyavatar.free.view.AvatarVisualizerView;
import com.obrelia.notifyavatar.free.view.DialogView;
import com.obrelia.notifyavatar.free.view.ElectricVisualizerView;
import com.obrelia.notifyavatar.free.xml.AvatarPropertiesHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

/**
 * Implementing Constants lets the message codes, AVATAR_NAME_SPIKE, ALERT and OK used below be
 * referenced without qualification.
 */
public class Utility implements Constants {

	/*
	 * Timer for polling avatar active and showing queued notifications
	 */
	private Timer showAvatarTimer;

	/*
	 * Number of ticks waited while avatar is still active
	 */
	private static int waitCount;

	/**
	 * Released and nulled by destroyAdsObject and by destroyObjects.
	 */
	private AdView adView;

	/*
	 * Failsafe timer for keyGaurd
	 */
	private Timer failsafeTimer;

	/*
	 * Utility timer
	 */
	private Timer utilityTimer = null;

	/*
	 * List of cached names
	 */
	private List<String> cachedNames = new ArrayList<String>(3);

	/*
	 * Cached avatar properties
	 */
	private List<AvatarPropertiesBean> avatarProperties;

	/*
	 * Queue of texts to be shown as visual notification
	 */
	private List<String> ttsQueue = new ArrayList<String>();

	/*
	 * Number of show timer ticks
	 */
	int tickCount = 0;

	/*
	 * Variable class to specify visualizer to be used.
	 */
	private Class visualizerClass = null;

	/*
	 * Spare counter
	 */
	int spareCount = 0;

	/*
	 * whether to clear tasks when starting the visualizer
	 */
	private boolean clearTasks = true;

	/*
	 * checking is testMode
	 */
	private boolean testMode = false;

	/*
	 * Cached property
	 */
	AccessPreferences accessPreferences = null;

	/*
	 * Cached property
	 */
	PhoneStatePlugin phoneStatePlugin = null;

	/*
	 * previous TTS text to avoid duplicate
	 */
	private String lastSpokenText;

	// Wakelock fragments
	private PowerManager powerManager;
	/**
	 * A single partial wake lock created on first use and reused; acquired by aquireWakeLock and
	 * released by releaseWakeLock, lockKeygaurd or destroyObjects.
	 */
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager keyguardManager;
	/**
	 * Created once by unlockKeygaurd and kept, so lockKeygaurd re-enables the same lock that was
	 * disabled.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	// Delayed messages to clear TTS history
	private Handler clearHistoryHandler = new Handler() {
		// Runs on the thread whose Looper the no-argument Handler constructor bound to, which is
		// the thread that created this instance.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This code is only logged; no other work is done for it here.
			case RESOLVE_DEPENDENCY_AVATAR_SEQUENCE:
				logDebug("handling RESOLVE_DEPENDENCY_AVATAR_SEQUENCE...");
				break;
			// Removes every other pending visual clear before acting, so a burst of delayed
			// messages leads to one clear; clearTtsHistory may then post a new one.
			case CLEAR_DUP_HISTORY_VISUAL_NOTIFY:{
				logDebug("handling CLEAR_DUP_HISTORY_VISUAL_NOTIFY...");
				clearHistoryHandler.removeMessages(CLEAR_DUP_HISTORY_VISUAL_NOTIFY);
				clearTtsHistory(true);
				break;}
			// Removing the rest of the pending non-visual clears means the earliest one to fire
			// decides when lastSpokenText is reset.
			case CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY:{
				logDebug("handling CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY...");
				clearHistoryHandler.removeMessages(CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY);
				clearTtsHistory(false);
				break;
			}
			}
		}
	};

	/*
	 * Application Context
	 */
	private Context appContext;

	/*
	 * Handler
	 */
	private Handler timerHandler;

	/**
	 * Cached on first use by isSilentMode and nulled by destroyObjects.
	 */
	private AudioManager audioManager;

	/*
	 * Text to Speech engine
	 */
	TextToSpeech tts;

	/*
	 * Network Plugin to check network
	 */
	NetworkPlugin networkPlugin;

	/**
	 * 
	 * destroying all instances and releases
	 */
	public void destroyObjects() {
		logDebug("@@@ Utility- destroyObjects...");
		// Wrapped so that a failure while releasing the wake lock still lets the timers, caches
		// and handler below be cleaned up.
		try {
			releaseWakeLock();
		} catch (Exception e) {
			logDebug("### Release wakelock: "+e.getMessage());
		}

		if (showAvatarTimer != null) {
			showAvatarTimer.cancel();
		}

		if (failsafeTimer != null) {
			failsafeTimer.cancel();
		}

		if (utilityTimer != null) {
			utilityTimer.cancel();
		}

		// Clearing and nulling the manifest cache makes the next getActiveAvatarInfo call parse
		// the file again.
		if (avatarProperties != null) {
			avatarProperties.clear();
			avatarProperties = null;
		}

		showAvatarTimer = null;
		adView = null;
		failsafeTimer = null;
		timerHandler = null;
		utilityTimer = null;
		appContext = null;
		visualizerClass = null;

		lastSpokenText = null;
		audioManager = null;
		// clearHistoryHandler, appContext and timerHandler are null after this, so the instance
		// must not be used again. Messages already posted are removed first.
		if (clearHistoryHandler != null)
			clearHistoryHandler.removeCallbacksAndMessages(null);
		clearHistoryHandler = null;
	}

	/**
	 * 
	 * Clear TTS History
	 */
	private void clearTtsHistory(boolean isVisualNotification) {
		// A visual clear only takes effect once the queue is empty. With two texts still queued,
		// the reset is put off in 10-second steps, so a repeat that arrives while those items are
		// still shown is still dropped.
		if (isVisualNotification) {
			if (getNotificationQueueSize() == 0) {
				logDebug("prev TTS history has been cleared");
				lastSpokenText = null;
			} else {
				logDebug("postponding clear history request...");
				clearHistoryHandler.sendEmptyMessageDelayed(
						CLEAR_DUP_HISTORY_VISUAL_NOTIFY, 10000);
			}
		}else{
			logDebug("prev TTS history has been cleared for non visual notification");
			lastSpokenText = null;
		}

	}

	/**
	 * Ringer
	 * 
	 * @param ctx
	 */
	public void playBeepSound(Context ctx) {
		// Any failure (no default notification sound, prepare error) is logged and swallowed, so
		// the caller never sees an exception.
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(ctx, notification);

			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);

			// The sound plays only when the alarm stream volume is non-zero, even though it is
			// sent to the system stream; otherwise the player is released straight away.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_SYSTEM);
				mp.setLooping(false);
				mp.prepare();
				// The player is held only by this local variable, so the completion listener is
				// the only place it is released after playback.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			} else {
				mp.release();
			}

		} catch (Exception e) {
			logDebug("Exception at playBeepSound: " + e.getMessage());
		}
	}

	/**
	 * method to speak
	 * 
	 * @param text
	 * @param checkDuplicate 
	 */
	public void speakWord(Context context, String text, boolean checkDuplicate) {
		// A null text returns here, before the replace below runs.
		if (context == null || text == null) {
			logDebug("context is null! can not perform text to speech");
			return;
		}
		// The in-app test marker is neither noticed nor spoken, as in showVisualNotification.
		text = text.replace("Test-", "");

		// Each repeat posts one more delayed clear. The first clear to fire resets lastSpokenText
		// and removes the rest, so a repeat stays suppressed until 15 seconds after the earliest
		// pending clear, not the latest.
		if (checkDuplicate && text!=null && lastSpokenText!=null && text.equals(lastSpokenText)) {
			clearHistoryHandler.sendEmptyMessageDelayed(
					CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY, 15000);
			logDebug("speakWord - ignoring duplicate TTS: " + text);
			return;
		}

		// saving last spoken text for avoiding duplicate
		lastSpokenText = text;

		// clearing history after 15sec for non visual notifications
		clearHistoryHandler.sendEmptyMessageDelayed(
				CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY, 15000);

		// The do-not-disturb check comes after lastSpokenText is set, so a text blocked here still
		// counts as a duplicate if it arrives again within the clear delay.
		if (isDonotDisturbTime(context)) {
			SingletonUtility.notifyToTaskBar(context,"Do not disturb mode!");
			logDebug("Can not speak now on do not disturb time!");
			return;
		}

		// showing in task bar.
		SingletonUtility.notifyToTaskBar(context, text);
		logDebug("speakWord() - speakWord: " + text);

		SingletonUtility.speak(text);
	}

	/**
	 * method to check an application installed
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean isAppInstalled(Context context, String packageName) {

		// Returns false on null input or when the package list cannot be read.
		if (context == null || packageName == null) {
			logDebug("#context or package name cannot be null!");
			return false;
		}
		boolean appInstalled = false;

		try {

			final List<ApplicationInfo> packages = context.getPackageManager()
					.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo packageInfo : packages) {

				logDebug("package installed: " + packageInfo);

				// This is a substring match, so asking for "com.example" is true when only
				// "com.example.app" is installed.
				if (packageInfo.packageName.contains(packageName)) {
					appInstalled = true;
					break;
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		logDebug("packageName: " + packageName + " - isAppInstalled: "
				+ appInstalled);
		return appInstalled;
	}

	/**
	 * get app name from package name
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public String getAppNameFromPackageName(Context context, String packageName) {
		// context must not be null. A name that cannot be resolved makes getApplicationInfo throw;
		// that exception is ignored, which leads to the fallback label below.
		PackageManager pm = context.getPackageManager();

		ApplicationInfo applicationInfo = null;

		try {
			applicationInfo = pm.getApplicationInfo(packageName, 0);
		} catch (final Exception e) {
		}

		return (String) ((applicationInfo != null) ? pm
				.getApplicationLabel(applicationInfo) : "(unknown)");
	}

	/**
	 * Returns the set at once and fills it on an AsyncTask worker thread. The caller sees it empty
	 * or partly filled and should wait for onCompleted before reading it.
	 */
	public Set<ApplicationInfo> getInstalledAppsList(final Context context,
			final LoadingInstalledAppProgressListener listener) {
		
		final PackageManager packageManager = context != null ? context.getPackageManager() : null;

		// Orders apps by label, ignoring case. Two apps whose lowercase labels are equal, or whose
		// labels fail to load, compare as 0, and the set keeps only the first of them.
		final TreeSet<ApplicationInfo> sortedList = new TreeSet<ApplicationInfo>(
				new Comparator<ApplicationInfo>() {

					@Override
					public int compare(ApplicationInfo app1, ApplicationInfo app2) {
						int compare = 0;
						try{
							compare= app1.loadLabel(packageManager).toString().toLowerCase()
									.compareTo(app2.loadLabel(packageManager).toString().toLowerCase());
						}catch(Exception e){
						}
						return compare;
					}
				});

		// With no context the empty set is returned before any background work starts.
		if (context == null) {
			logDebug("#context cannot be null!");
			return sortedList;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				List<ApplicationInfo> packages = null;

				try {
					packages = context.getPackageManager()
							.getInstalledApplications(
									PackageManager.GET_UNINSTALLED_PACKAGES);

					String packagesSelected = context.getString(R.string.NAL_prop_default_packages_selected);
					
					// loop through the array of installed packages
					for (int i = 0; i < packages.size(); i++) {

						// Progress is reported for every installed package, listed or not, so the
						// index runs from 0 to the full package count minus one.
						if (isListedApp(context.getPackageManager(), packages.get(i), packagesSelected)) {
							sortedList.add(packages.get(i));
						}


						// Both onProgress and onCompleted are called on the background thread, not
						// the main thread.
						if (listener != null) {

							/*
							 * calling back the listener with progress and
							 * application info object
							 */
							listener.onProgress(i, packages.get(i));
						}
					}

					/*
					 * finally logging used for development purpose
					 */
					if (sortedList != null) {
						logDebug("Total Installed Apps: " + sortedList.size());
					}

					/*
					 * all application info loaded finally calling back the
					 * listener with completion
					 */
					if (listener != null) {
						listener.onCompleted();
					}

				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Only the temporary package list is cleared here; the returned set keeps its
					// entries.
					if (packages != null) {
						packages.clear();
					}
				}

				return null;
			}

		}.execute();

		return sortedList;
	}

	/**
	 * Apps without a launcher entry are kept only when their package name is a whole entry of the
	 * comma-separated default-selected string resource.
	 */
	private boolean isListedApp(PackageManager packageManager, ApplicationInfo appInfo, String packagesSelected) {
		// With a resource value of "a.b,c.d", the padded string ",a.b,c.d," contains ",c.d," but
		// not ",c,", so a package named "c" without a launcher entry is left out.
		return packageManager.getLaunchIntentForPackage(appInfo.packageName) != null
				|| ("," + packagesSelected + ",").contains("," + appInfo.packageName + ",");
	}

	/**
	 * Same apps as the listener form (those with a launcher entry, and those named in the
	 * default-selected packages), loaded on the calling thread and sorted by label.
	 */
	public List<ApplicationInfo> getInstalledAppsList(Context context) {
		// Works like the listener form but on the calling thread, so it blocks until every label
		// is loaded. Sorting with DisplayNameComparator keeps apps that share a label, whereas the
		// TreeSet form drops them.
		PackageManager packageManager = context.getPackageManager();
		String packagesSelected = context.getString(R.string.NAL_prop_default_packages_selected);
		List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo appInfo : packageManager.getInstalledApplications(0)) {
			if (isListedApp(packageManager, appInfo, packagesSelected)) {
				installedApps.add(appInfo);
			}
		}

		Collections.sort(installedApps, new ApplicationInfo.DisplayNameComparator(packageManager));
		logDebug("Total Installed Apps: " + installedApps.size());
		return installedApps;
	}

	/**
	 * save screen dimention in preferences
	 * 
	 * @param context
	 */
	public void saveScreenDimention(Activity context) {
		// Width and height come from the default display as it is oriented at call time and are
		// stored through the cached preferences instance; a null Activity only logs.
		logDebug("saving screen size...");

		try {
			if (context != null) {
				Display display = context.getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();

				logDebug("screen width: " + screenWidth + ", screen height: "
						+ screenHeight);
				getsettingsPreferencesInstances(context).saveScreenSize(
						screenWidth, screenHeight);

			} else {
				logDebug("# context is null!");
			}

		} catch (Exception e) {
			logDebug("# Exception occured while saving screen size in preferences: "
					+ e);
		}
	}

	/**
	 * method to get approximate memory size of this application process.
	 * 
	 * @param context
	 * @return
	 */
	public int getAppMemorySize(Context context) {
		// getTotalPss is in kilobytes, so dividing by 1000 gives a rough megabyte figure: 45,300
		// kB becomes 45. The result is 0 when the lookup fails.
		int memorySize = 0;

		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			Debug.MemoryInfo[] memoryInfoArray = activityManager
					.getProcessMemoryInfo(new int[] { android.os.Process
							.myPid() });

			memorySize = memoryInfoArray[0].getTotalPss() / 1000;
		} catch (Exception e) {
			logDebug("### Exception at getAppMemorySize: " + e.getMessage());
		} catch (Error e) {
			logDebug("### Error at getAppMemorySize: " + e.getMessage());
		}

		logDebug("! My Notification Avatar App memory usage: "
				+ memorySize);

		return memorySize;
	}

	/**
	 * unlocking Key Gaurd
	 * 
	 * @return
	 */
	public void unlockKeygaurd(Context context) {
		logDebug("lock- unlocking keyGaurd...");
		try {
			// The lock is created only once so that lockKeygaurd can later re-enable the same
			// instance.
			if (keyguardLock == null) {

				keyguardLock = getKeyguardManager(context).newKeyguardLock(
						"notifyavatar::LOCK_SCREEN");

			}

			// A partial wake lock is taken before the keyguard is disabled, which keeps the CPU
			// running while the unlocked state is in use.
			aquireWakeLock(context);

			keyguardLock.disableKeyguard();

			logDebug("lock- keyGaurd has been unlocked");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * acquiring partial wakelock if not already held
	 */
	public void aquireWakeLock(Context context) {
		// Wake locks are reference counted by default, so acquiring only when not held means a
		// single release in releaseWakeLock frees it.
		if(isWakelockHeld()){
			logDebug("wakelock is already aquired");
			return;
		}
		try {
			if (wakeLock == null) {
				logDebug("lock- initializing powerManager objects");

				wakeLock = getPowerManager(context).newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK,
						"notifyavatar::LOCK_SCREEN");
			}

			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}

	}

	/**
	 * The held check means calling this more than once, or before any acquire, does nothing
	 * instead of throwing.
	 */
	public void releaseWakeLock() {
		if (isWakelockHeld()){
			logDebug("releasing wakelock...");
			wakeLock.release();
		}
	}

	/**
	 * locking Key Gaurd
	 * 
	 * @return
	 */
	public void lockKeygaurd() {

		logDebug("lock- locking KeyGaurd...");
		// If unlockKeygaurd never ran there is no lock to re-enable.
		if (keyguardLock == null) {
			return;
		}

		try {

			keyguardLock.reenableKeyguard();

			// The wake lock is released and the failsafe timer cancelled only when the lock is
			// held; re-enabling the keyguard above happens either way.
			if(wakeLock.isHeld()){
				releaseWakeLock();
				cancelFailsafe();
				logDebug("lock- KeyGaurd has been locked");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * checking is screen locked at current moment.
	 * @param context
	 * @return true if screen is locked.
	 */
	public boolean isScreenLocked(Context context) {
		boolean locked = false;
		try{
			// inKeyguardRestrictedInputMode is true while the lock screen is shown; any failure
			// leaves the result false.
			locked = getKeyguardManager(context).inKeyguardRestrictedInputMode();
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}

		logDebug("isScreenLocked: " + locked);
		return locked;
	}

	public boolean isWakelockHeld() {
		boolean held=false;
		try{
			// A lock that has not been created yet counts as not held.
			if( wakeLock!=null && wakeLock.isHeld()){
				held=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		logDebug("isWakelockHeld: "+held);
		return held;
	}

	/**
	 * method to check is screen active at current moment.
	 * @param context
	 * @return false if screen is inactive.
	 */
	public boolean isScreenOn(Context context) {
		boolean screenOn = false;
		// From API 20 the screen counts as on when any display is in a state other than STATE_OFF,
		// dozing included. An exception while checking leaves the result false; older releases ask
		// PowerManager instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			try {
				DisplayManager dm = (DisplayManager) context
						.getSystemService(Context.DISPLAY_SERVICE);
				for (Display display : dm.getDisplays()) {
					if (display.getState() != Display.STATE_OFF) {
						screenOn = true;
						break;
					}
				}
			} catch (Exception e) {
			}
		} else {
			screenOn = getPowerManager(context).isScreenOn();
		}
		logDebug("isScreenOn: " + screenOn);

		return screenOn;
	}

	/**
	 * cancelling fail safe timer
	 */
	private void cancelFailsafe() {
		// Nulling after cancel lets a new failsafe timer be created later, since a cancelled Timer
		// cannot be scheduled again.
		if (failsafeTimer != null) {
			try {
				failsafeTimer.cancel();
				failsafeTimer = null;
				logDebug("lock- failsafe keyGaurd cancelled");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * method to access network plugin to check internet status.
	 * @return  true if internet is available.
	 */
	public boolean isInternetAvailable(Context context) {
		return getNetworkPlugin().isInternetAvailable(context);
	}

	/**
	 * method to initialize network plugin
	 * @return
	 */
	private NetworkPlugin getNetworkPlugin() {
		// Created on first use; if the constructor throws, null is returned and the next call
		// tries again.
		if (networkPlugin == null) {
			try {
				networkPlugin = new NetworkPlugin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return networkPlugin;
	}

	/**
	 * Method to start a translate animation on a view
	 * 
	 * @param v
	 * @param x1
	 * @param x2
	 * @param y1
	 * @param y2
	 * @param duration
	 * @return
	 */
	public Animation animateMoveTransition(View v, float x1, float x2,
			float y1, float y2, long duration) {
		// Returns the running animation so the caller can attach a listener, or null when there is
		// no view to animate.
		logDebug("starting animated transition...");

		if (v == null) {
			logDebug("# view cannot be null!");
			return null;
		}

		TranslateAnimation transition = new TranslateAnimation(x1, x2, y1, y2);
		transition.setDuration(duration);

		v.startAnimation(transition);

		return transition;
	}

	/**
	 * method to check my service name is active(running) or not.
	 * 
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public boolean isServiceRunning(Context context, String serviceName) {
		// Matches the full class name exactly, whereas killServiceRunning matches a substring.
		logDebug("checking is Service running...");

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {
			logDebug(serviceName + " against Service active: "
					+ service.service.getClassName());

			if (serviceName.equals(service.service.getClassName())) {
				logDebug("Service is running already");
				return true;
			}
		}

		logDebug("Service is not Active");
		return false;
	}

	@SuppressLint("NewApi")
	public void killServiceRunning(Context context, String serviceName) {
		try {
			logDebug("killServiceRunning...");

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			for (ActivityManager.RunningServiceInfo service : activityManager
					.getRunningServices(Integer.MAX_VALUE)) {
				logDebug(serviceName + " against Service active: "
						+ service.service.getClassName());

				// Stops at the first service whose class name contains the given text and kills
				// the background processes of that service's whole package.
				if (service.service.getClassName().contains(serviceName)) {
					logDebug("### Killing running service: " + serviceName);

					activityManager.killBackgroundProcesses(service.service.getPackageName());

					break;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * method to register a receiver
	 * 
	 * @param context
	 * @param register
	 *            if register required broadcast
	 * @param classToRegister
	 *            to register
	 */
	public void regUnregBroadcast(Context context, boolean register,
			Class classToRegister) {
		// Switches a manifest-declared component on or off in the package manager; DONT_KILL_APP
		// keeps the app's process alive across the change.
		if (context == null) {
			logDebug("# context cannot be null!");
			return;
		}

		try {
			ComponentName component = new ComponentName(context,
					classToRegister);

			int enabledState = context.getPackageManager()
					.getComponentEnabledSetting(component);

			logDebug("reg status- isEnaled: "
					+ PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					+ ", isDisabled: "
					+ PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					+ ", status: " + enabledState);

			// The default state (0) is neither enabled nor disabled, so it is switched to enabled
			// when registering and to disabled when unregistering; only a state that already
			// matches the request is left unchanged.
			if (enabledState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					&& register) {
				logDebug("registering broadcast service");
				context.getPackageManager().setComponentEnabledSetting(
						component,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			} else if (enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& !register) {
				logDebug("un-registering broadcast service");
				context.getPackageManager()
						.setComponentEnabledSetting(
								component,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								PackageManager.DONT_KILL_APP);

			} else {
				logDebug("no change in the listeners status!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to send text to be spoken by text to speech engine.
	 * 
	 * @param text
	 */
	public void showVisualNotification(Context context, String text,
			boolean regKeyguard, boolean clearTasks) {
		if (context == null) {
			logDebug("# context cannot be null!");
			return;
		}

		// A fresh preferences object is read on each call, so changes made since the cached
		// instance was created take effect here.
		AccessPreferences appPref = getsettingsPreferencesInstancesNew(context);

		// Stored on the instance and read only when the visualizer is launched, so a later call
		// changes the flag for launches that are still pending.
		this.clearTasks = clearTasks;
		// This comparison uses the raw text before the test marker is removed, while
		// lastSpokenText holds it removed, so "Test-Hi" never equals a stored "Hi" and test texts
		// are never dropped as repeats.
		if (text!=null && lastSpokenText!=null && text.equals(lastSpokenText)){
			clearHistoryHandler.sendEmptyMessageDelayed(
					CLEAR_DUP_HISTORY_VISUAL_NOTIFY, 15000);
			
			logDebug("ignoring duplicate TTS");
			return;
		}
		// The test path skips the screen checks below and later bypasses do-not-disturb, but not
		// the call-state and silent-mode checks.
		if (text != null && text.contains("Test-")) {
			logDebug("This is an app test notification");
			testMode = true;
			text= text.replace("Test-", "");
		} else {
			testMode = false;
			
			boolean  isScreenActive = isScreenOn(context);
			boolean isScreenLocked = isScreenLocked(context);

			// While the screen is on and unlocked, optimize mode drops the text silently; without
			// it the text is only spoken, with no avatar.
			if(appPref.isOptimizeNotification()){
				
				if (isScreenActive && !isScreenLocked){
					return;
				}
			}else{
				if (isScreenActive && !isScreenLocked) {
					speakWord(context, text, true);
					return;
				}
			}
		}

		/*
		 * if allowed to show visual notification or not
		 */
		boolean isShowGirlEnabled = appPref.isShowGirlEnabled();
		// With avatars turned off the text goes to speakWord, which applies its own duplicate and
		// do-not-disturb rules.
		if (!isShowGirlEnabled) {
			logDebug("User chosen not to show Avatars for TTS.");
			speakWord(context, text, true);
			return;
		}

		// Recorded before the call, silent and do-not-disturb checks, so a text blocked by any of
		// them still counts as a repeat later.
		lastSpokenText = text;

		// Nothing is queued while a call is ringing or active.
		if (!getPhoneStateInstance(context).isPhoneStateIdle()) {
			logDebug("Phone is not idle!");
			return;
		}

		// Vibrate mode counts as silent here, see isSilentMode.
		if (isSilentMode(context)) {
			logDebug("Phone is in Silent Mode!");
			SingletonUtility.notifyToTaskBar(context,"Phone is in Silent Mode!");
			return;
		}

		if (isDonotDisturbTime(context) && !testMode) {
			logDebug("Do not disturb mode!");
			SingletonUtility.notifyToTaskBar(context,"Do not disturb mode!");
			return;
		}

		// adding to tts queue.
		enqueueText(context, text);

		// The queue can still be empty when text is null, because enqueueText ignores null.
		if (getNotificationQueueSize() == 0) {
			logDebug("No Next Notification found");
			return;
		}

		// Only one timer runs at a time; while it runs, texts queued by later calls are picked up
		// by its ticks.
		if (showAvatarTimer == null) {
			try {


				// The no-argument Handler binds to the calling thread's Looper, so this method
				// must run on a thread that has one. The Timer thread below only posts; the queue
				// is worked on here.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						// tickCount is only reset at the cap, not when a new timer starts, so the
						// cap counts ticks across timer runs. At one tick per 6 seconds, 21 ticks
						// are about two minutes.
						tickCount++;

						if (tickCount > 20) {
							// Cancelling here does not end the current tick; it still checks the
							// avatar and may show one more text.
							cancelShowTimer();
							tickCount = 0;
						}


						// waitCount is static and reset only when a timer is created or the limit
						// is hit. Ticks with the avatar still active raise it from 0 to 6; the
						// seventh such tick in a run stops the timer, which is roughly 40 seconds
						// of waiting.
						if (Access.isAvatarActive) {
							logDebug("show- avatar is still active!");

							if (waitCount > 5) {
								logDebug("Terminating show avatar as Max wait time reached");
								waitCount = 0;
								cancelShowTimer();
							} else {
								waitCount++;
							}

							return;
						}

						// An empty queue returns null, which stops the timer so the next
						// showVisualNotification call can start a new one.
						String next = dequeueNotification(context);
						if (next != null) {
							logDebug("show- showing next notification: " + next);

							showAvatarWithTts(context, next);
						} else {
							logDebug("show- queue has stopped");
							cancelShowTimer();
						}
					}
				};

				cancelShowTimer();
				// Resetting the shared wait counter gives each new timer run the full allowance of
				// waiting ticks.
				waitCount = 0;

				showAvatarTimer = new Timer();
				// The first tick comes after 100 ms and then every 6 seconds; the Timer thread
				// only sends a message, and the Handler does the work.
				showAvatarTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 100, 6000);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			logDebug("### showAvatarTimer must be null to show notification!");
		}

	}

	/**
	 * check is phone in silent or vibrate mode.
	 * 
	 * @return
	 */
	public boolean isSilentMode(Context context) {
		// Both silent and vibrate modes return true; any other ringer mode, normal included,
		// returns false.
		boolean silent = false;
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			logDebug("Silent Mode");
			silent = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			logDebug("Vibrate Mode");
			silent = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			logDebug("Normal Mode");
			break;
		}

		logDebug("isSilentMode: " + silent);

		return silent;
	}

	/**
	 * to list all running process in system.
	 * 
	 * @param context
	 */
	public void listProcessRunning(Context context) {
		// Logs process names only and changes nothing.
		logDebug("listProcessRunning...");

		if (context == null) {
			logDebug("context can not be null!");
			return;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

		logDebug("Active process size: " + procInfos.size());

		for (ActivityManager.RunningAppProcessInfo runningProcessInfo : procInfos) {
			 
			logDebug("Process: "+runningProcessInfo.processName);
		}
	}

	/**
	 * kill top active activity in system.
	 */
	public void killActiveActivity(Context context, Class classToKill) {
		// Looks at up to 20 running tasks and compares each task's base activity with the class
		// name. On the first match it kills that package's background processes and stops.
		logDebug("looking for killing top active activity...");

		if (context == null || classToKill == null) {
			logDebug("context or classToKill can not be null!");
			return;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(20);

		logDebug("Active activity size: " + taskInfo.size());

		for (ActivityManager.RunningTaskInfo runningTask : taskInfo) {
			String className = runningTask.baseActivity.getClassName();
			logDebug("active className: " + className + ", classToKill: "
					+ classToKill.getName());

			if (className.equals(classToKill.getName())) {
				am.killBackgroundProcesses(runningTask.baseActivity.getPackageName());
				logDebug("killing activity: " + className);
				break;
			}
		}

		logDebug("killActiveActivity has completed");
	}
	
	/**
	 * Same as the Class form, but compares against a class name string that must match exactly.
	 */
	public void killActiveActivity(Context context, String classNameToKill) {
		logDebug("looking for killing top active activity...");

		if (context == null || classNameToKill == null) {
			logDebug("context or classToKill can not be null!");
			return;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(20);

		logDebug("Active activity size: " + taskInfo.size());

		for (ActivityManager.RunningTaskInfo runningTask : taskInfo) {
			String className = runningTask.baseActivity.getClassName();
			logDebug("active className: " + className + ", classToKill: "
					+ classNameToKill);

			if (className.equals(classNameToKill)) {
				am.killBackgroundProcesses(runningTask.baseActivity.getPackageName());
				logDebug("killing activity: " + className);
				break;
			}
		}

		logDebug("killActiveActivity has completed");
	}

	/**
	 * kill given process in system.
	 */
	public void killActiveProcess(Context context, String processNameToKill) {
		// Kills background processes only for the first running process whose name equals the
		// given one exactly.
		logDebug("looking for killing top active process...");

		if (context == null || processNameToKill == null) {
			logDebug("context or classToKill can not be null!");
			return;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();

		logDebug("Active process size: " + processInfos.size());

		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			String processName = processInfo.processName;
			logDebug("active processName: " + processName
					+ ", processNameToKill: " + processNameToKill);

			if (processName.equals(processNameToKill)) {
				am.killBackgroundProcesses(processName);
				logDebug("killing process: " + processName);
				break;
			}
		}

		logDebug("killActiveProcess has completed");
	}

	/**
	 * To kill tts broken
	 */
	public void killTtsBroken(Context context) {
		// Delegates to killServiceRunning, so any running service whose class name contains this
		// text matches.
		killServiceRunning(context, "android.tts.TtsService");

	}

	/**
	 * only looks up and logs the app process; no process is terminated
	 */
	public boolean restartAppProcess(Context context, boolean force) {
		
		logDebug("########### restartAppProcess in Utility is commented for testing ###############");
		
		ActivityManager activityManager = (ActivityManager)context
				.getSystemService(Context.ACTIVITY_SERVICE);

		int pid = 0;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : appProcesses) {

			String processName = info.processName;
			pid = info.pid;
			logDebug("pid: " + pid + ", processName: " + processName);

			if (processName.equals("com.obrelia.notifygirl.free")) {
				logDebug("!!! pid to terminate: " + pid);
				break;

			}
		}
			
		// Returns true whether or not a matching process was found.
		return true;
		
	}

	/**
	 * MEDIA_SHARED is reported while external storage is shared over USB, so a plain charging
	 * cable without storage sharing reads as false.
	 */
	public boolean isUsbConnected() {
		boolean usbCable = false;

		String usbFileTransferStatus = Environment.getExternalStorageState();

		if (Environment.MEDIA_SHARED.equals(usbFileTransferStatus)) {
			usbCable = true;
		}

		logDebug("isUsbConnected: " + usbCable);
		return usbCable;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount or shared storage returns false.
	 */
	public boolean isSdCardMounted() {
		boolean sdCardMounted = false;

		String sdCardStatus = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
			sdCardMounted = true;
		}
		
		logDebug("isSdCardMounted: " + sdCardMounted);
		return sdCardMounted;
	}

	/**
	 * to get tts properties
	 * 
	 * @param activity
	 * @param listener
	 */
	public void getTtsDetails(Activity activity, final TtsPropertyListener listener) {
		if (listener== null) {
			logDebug("# listener can not be null!");
			return;
		}
		
		// get engines
		try {

			// The engine is stored in the tts field before onInit runs, and onInit reads that
			// field, so it relies on the field still holding this engine.
			tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					try{
						Locale locale = tts.getLanguage();
						String engine = "NA";
						// On API levels up to ECLAIR_MR1 the engine name stays "NA".
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
							engine = tts.getDefaultEngine();
						}
						// A null language from the engine makes this line throw; the catch then
						// shuts the engine down without calling the two property callbacks.
						String lang = locale.getDisplayLanguage();
						
						logDebug("defaultEngine: "+engine+", lang: "+lang);
						listener.getDefaultTtsEngine(engine);
						listener.getTtsLang(lang);
						
						// The engine is needed only to read these two values, so it is shut down
						// as soon as they have been reported.
						tts.stop();
						tts.shutdown();
						
					}catch(Exception e){
						e.printStackTrace();
						tts.shutdown();
					}finally{
						// propertyLoaded runs once per initialisation, whether it succeeded or
						// failed; when the constructor itself throws, the catches below call it
						// instead.
						listener.propertyLoaded();
					}

				}
			});

		} catch (Error e) {
			listener.propertyLoaded();
			e.printStackTrace();
		} catch (Exception e) {
			listener.propertyLoaded();
			e.printStackTrace();
		}
	}

	/**
	 * Nulling the field is what allows showVisualNotification to create the next timer.
	 */
	private void cancelShowTimer() {
		try {
			if (showAvatarTimer != null) {
				showAvatarTimer.cancel();
				showAvatarTimer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNotificationAccessServiceEnabled(Context context) {
		boolean enabled = false;
		try {
			int apiVersion = Build.VERSION.SDK_INT;
			logDebug("API Version: "+apiVersion);

			// Notification listener access exists only from API 18, so older devices always report
			// false.
			if (apiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				logDebug("Device Not supported for Notification Access! Accessibility Services should use instead.");
				return enabled;
			}

			ComponentName cn = new ComponentName(context, NotificationAccessService.class);
			// This secure setting lists the enabled listeners as flattened component names; a
			// substring check finds this app's service among them.
			String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

			enabled = flat != null && flat.contains(cn.flattenToString());

			logDebug("is Notification Service Enabled: "+enabled);
		} catch (Exception e) {
		}
		return enabled;
	}

	/**
	 * get volume
	 * @param context
	 * @return
	 */
	public int getDefaultVolume(Context context){

		// Reads the music stream, which is the stream named by getVolumeStreamName; -1 means the
		// volume could not be read.
		try {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * get volume stream name
	 * @param context
	 * @return
	 */
	public String getVolumeStreamName(Context context){

		// Always returns this fixed label; the catch blocks cannot be reached.
		try {
			return "Music Stream";
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns true only when the settings screen was actually started. It returns false when the
	 * app is disabled in preferences, the API level is below 18, access is already granted, or no
	 * activity handles the intent.
	 */
	public boolean openNotificationAccessPanel(Context context) {
		boolean openPanel = false;
		boolean isEnabled = getsettingsPreferencesInstances(context).isEnabled();
		if(!isEnabled){
			logDebug("Notification is disabled!");
			return false;
		}
		
		try {
			int apiVersion = Build.VERSION.SDK_INT;
			logDebug("API Version: " + apiVersion);

			if (apiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				logDebug("Device Not supported for Notification Access! Accessibility Services should use instead.");
				return openPanel;
			}

			boolean enabled = isNotificationAccessServiceEnabled(context);
			logDebug("is Notification Service Enabled: " + enabled);

			if (!enabled) {
				Intent intent = new Intent(
						"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
				// is not an Activity, such as a service.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				openPanel = true;
			}

		} catch (NoClassDefFoundError e) {
			logDebug("### NoClassDefFoundError No Activity found!");
		} catch (ActivityNotFoundException e) {
			logDebug("### ActivityNotFoundException No Activity found!");
		} catch (Exception e) {
			logDebug("### Exception No Activity found!");
		}
		return openPanel;
	}

	public void openAccessibilityServiceIntent(Context context) {
		// From API 18 notification access is used instead, so this only opens accessibility
		// settings on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			logDebug("SDK Version above 18 is recommended to use only Notification Service. Use openNotificationAccessPanel()");
			return;
		}

		try {
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSDCardNotMountedAlert(Activity context) {
		logDebug("Creating dialog for showing alert...");

		if (context == null) {
			logDebug("Context can not be null! terminating dialog view.");
			return;
		}

		String msg = context.getApplicationContext().getString(
				R.string.msg_sdcard_not_mounted);

		DialogView dialogView = new DialogView();
		// The dialog is purely informational; both listener callbacks do nothing.
		dialogView.showInfoDialog(context, ALERT, msg, OK, null,
				new InfoDialogListener() {

					@Override
					public void onOk() {

					}

					@Override
					public void onCancel() {

					}
				});

	}

	/**
	 * show the selected visualizer once the text is converted to speech file
	 * 
	 * @param context
	 * @param text
	 */
	private void showAvatarWithTts(final Context context, String text) {
		
		// The text goes to the status bar before speech synthesis starts, so it appears even if
		// rendering fails.
		SingletonUtility.notifyToTaskBar(context, text);

		// checking visualizer setting for AudioVisualizer
		String visualizerName = getsettingsPreferencesInstancesNew(context)
				.getVisualizerSelected();
		logDebug("visualizerName: " + visualizerName);

		// AVATAR_NAME_SPIKE selects ElectricVisualizerView; any other name, or none, selects
		// AvatarVisualizerView. The choice is held in a field that onComplete reads later.
		if (visualizerName != null
				&& visualizerName.equals(AVATAR_NAME_SPIKE)) {
			visualizerClass =ElectricVisualizerView.class;
		} else {
			// for old girl avatar
			visualizerClass =AvatarVisualizerView.class;
		}

		getTextToSpeechFilePluginInstance(context).ttsToFile(text,false,
				new TTSHandleListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete() {
				// setFlags replaces any flags with CLEAR_TASK, then NEW_TASK is added; CLEAR_TASK
				// only takes effect when combined with NEW_TASK, and NEW_TASK is also needed for a
				// non-Activity context.
				try {
					Intent visualizerIntent = new Intent(context,
							visualizerClass);
					if (clearTasks) {
						logDebug("isClearTasks: " + clearTasks);
						visualizerIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					visualizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(visualizerIntent);
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The synthesis engine is shut down in finally, so it is released even when
					// the visualizer cannot be started.
					getTextToSpeechFilePluginInstance(context).shutdownTts();
				}

			}

			@Override
			public void terminate() {

			}
		});
	}

	/**
	 * checking donot disturb option enabled
	 */
	public boolean isDonotDisturbTime(Context context) {
		boolean isDonotDisturbTime=false;

		// Both this switch and the times are read from the cached preferences instance, not from a
		// fresh one.
		boolean  isDoNotDisturb=getsettingsPreferencesInstances(context).isDonotDisturbEnabled();
		if(!isDoNotDisturb){
			logDebug("donot disturb option is not enabled!");
			return false;
		}

		try{
			String fromTime=getsettingsPreferencesInstances(context).getDonotDisturbFromTime();
			String toTime=getsettingsPreferencesInstances(context).getDonotDisturbToTime();

			if(fromTime == null || toTime== null){
				return false;
			}

			// A window from "00:00" to "00:00" is treated as not set.
			if((fromTime!=null && fromTime.equals("00:00")) && 
					(toTime!=null && toTime.equals("00:00"))){
				return false;
			}

			// Times must be "H:M" with numeric parts. A malformed value throws, the exception is
			// caught, and the method returns false.
			isDonotDisturbTime = isTimeBetween(Integer.parseInt(fromTime.split(":")[0]),
					Integer.parseInt(fromTime.split(":")[1]),
					Integer.parseInt(toTime.split(":")[0]),
					Integer.parseInt(toTime.split(":")[1]));

		}catch(Exception e){
			e.printStackTrace();
		}

		logDebug("time- isDonotDisturbTime: "+isDonotDisturbTime);
		return isDonotDisturbTime;
	}

	/**
	 * checking whether current time falls within the given time range,
	 * shifting the dates when the range crosses midnight.
	 */
	private boolean isTimeBetween(int fromHour,int fromMinute,int toHour,int toMinute){
		// Returns true when the current minute is strictly after the start and at or before the
		// end. When the start is later in the day than the end, the range crosses midnight, so the
		// start or the end is moved by one day before comparing.
		boolean inRange=false;
		try{
			boolean crossesMidnight=false;

			// A start hour later than the end hour, such as 22:00 to 07:00, means the range wraps
			// past midnight.
			if(fromHour>toHour){
				crossesMidnight=true;
			}

			// With equal hours, a later start minute also wraps, for example 08:30 to 08:10. Equal
			// start and end times do not wrap and can never match, since the start would have to
			// be both before and not after now.
			if(fromHour==toHour && fromMinute>toMinute){
				crossesMidnight=true;
			}


			// The current time is formatted to minutes and parsed again below, so seconds are
			// dropped from the comparison.
			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String currentDate = dateFormat.format(date);
			String currentTime = timeFormat.format(date);
			System.out.println("date: "+currentDate+", currentTime: "+currentTime);

			// The parts are joined without zero padding, for example "7:5"; HH:mm parsing still
			// reads that as 07:05.
			String fromTime=fromHour+":"+fromMinute;
			String toTime=toHour+":"+toMinute;

			String fromDate=currentDate;
			String toDate=currentDate;

			if(crossesMidnight){
				// At or before the end, the start is taken from yesterday. For a
				// 22:00 to 07:00 range checked at 03:00, it compares against yesterday 22:00 and
				// today 07:00 and returns true. After the start, the end is taken from tomorrow,
				// and between the end and the start neither date is shifted.
				if(date.getHours()*60+date.getMinutes()<=toHour*60+toMinute){
					cal.add(Calendar.DAY_OF_MONTH, -1); 
					Date yesterday = cal.getTime();
					SimpleDateFormat shiftedFormat = new SimpleDateFormat("dd/MM/yyyy");
					fromDate=shiftedFormat.format(yesterday);

				}else{
					if(date.getHours()*60+date.getMinutes()<=fromHour*60+fromMinute){

					}else{
						cal.add(Calendar.DAY_OF_MONTH, 1); 
						Date tomorrow = cal.getTime();
						SimpleDateFormat shiftedFormat = new SimpleDateFormat("dd/MM/yyyy");
						toDate=shiftedFormat.format(tomorrow);
					}

				}
			}


			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date cdate = sdf.parse(currentDate + " " + currentTime);
			Date start = sdf.parse(fromDate + " " + fromTime);
			// Negative means the start lies before the current minute.
			float hoursToStart=(start.getTime() - cdate.getTime()) / (60 * 60 * 1000F);

			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date cdate1 = sdf1.parse(currentDate + " " + currentTime);
			Date end = sdf1.parse(toDate + " " + toTime);
			float hoursToEnd=(end.getTime() - cdate1.getTime()) / (60 * 60 * 1000F);

			// Start is exclusive and end inclusive. For 09:00 to 17:00, a check at 09:00 gives
			// hoursToStart 0 and returns false, while a check at 17:00 gives hoursToEnd 0 and
			// returns true.
			if(hoursToStart<0 && hoursToEnd>=0){
				inRange=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		logDebug("isCurrentTimeBetweenGivenTime: "+inRange);
		return inRange;
	}

	/**
	 * get google Email ids
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<String> getUserEmailIds(Context context) {
		logDebug("getUserEmailId....");
		List<String> emailList = new ArrayList<String>();

		try {
			
			Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts) {
				// An account is kept only when its name matches the email pattern and its type
				// contains the text "google"; other accounts are skipped.
				if (emailPattern.matcher(account.name).matches()) {
					String possibleEmail = account.name;
					String type = account.type;
					if (type != null && type.contains("google")) {
						emailList.add(possibleEmail);
						logDebug("adding emailId: " + possibleEmail + ", type: "
								+ type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return emailList;
	}

	/**
	 * Add to q
	 * 
	 * @param text
	 */
	private void enqueueText(Context context, String text) {
		if (text == null) {
			logDebug("show-queue cann not contain null!");
			return;
		}

		try {
			if (text!=null) {
				String prefixText = getsettingsPreferencesInstances(context)
						.getPrefixText();
				if (prefixText != null) {
					// A prefix of "New message" and a text of "Hi" are queued as "New message.
					// Hi".
					text = prefixText + ". " + text;
					logDebug("prefixed final Text: " + text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logDebug("adding to tts queue: " + text);
		ttsQueue.add(text);

		// The seventh entry replaces the whole queue with one string saying more notifications are
		// present. Six queued texts plus one new one therefore leave a single item.
		if(ttsQueue.size()>6){
			ttsQueue.clear();
			ttsQueue.add(context.getString(R.string.tts_more_notification_present));
			logDebug("clearing queue since more number of notifications detected");
		}

		logDebug("show-adding to notification queue...");
	}

	/**
	 * get next Notification
	 * 
	 * @return
	 */
	private String dequeueNotification(Context context) {
		// Takes items in first-in, first-out order and returns null when the queue is empty.
		String next = null;

		try {
			if (ttsQueue.size() > 0) {
				next = ttsQueue.get(0);
				ttsQueue.remove(0);
			}
		} catch (NullPointerException e) {
			if (showAvatarTimer != null)
				showAvatarTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logDebug("getting next notification: "+next);
		// Once the queue runs dry outside test mode, a visual history clear is scheduled for 15
		// seconds later and restartAppProcess is called.
		if(next == null &&  !testMode){
			clearHistoryHandler.sendEmptyMessageDelayed(CLEAR_DUP_HISTORY_VISUAL_NOTIFY, 15000);		
			restartAppProcess(context,false);
		}
		return next;
	}

	/**
	 * method to get notification queue size.
	 * 
	 * @return
	 */
	public int getNotificationQueueSize() {
		// Counts pending texts only; the one being shown has already been removed.
		return ttsQueue.size();
	}

	public void clearNotificationQueue() {
		ttsQueue.clear();
	}

	/**
	 * checking is wifi enabled
	 * @param context
	 * @return
	 */
	public boolean isWifiEnabled(Context context){
		
		// Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
		boolean enabled=((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		
		logDebug("isWifiEnabled: "+enabled);
		return enabled;
	}
	
	/**
	 * checking is current activity and open application same
	 * @param context
	 * @param className
	 * @return true if same
	 */
	public boolean isCurrentActivity(Context context,String className){
		boolean isSame = false;
		if(context == null){
			logDebug("# context can not be null!");
			return false;
		}
		
		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the first task returned, the most recent, is checked. The match is a substring test
		// on its top activity's class name.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		String activeClassName = null;
		logDebug("Active activity size: " + taskInfo.size());

		for (ActivityManager.RunningTaskInfo runningTask : taskInfo) {
			activeClassName = runningTask.topActivity.getClassName();
			logDebug("active className: " + activeClassName);
			
			break;
		}
		
		if(activeClassName!=null && activeClassName.contains(className)){
			isSame = true;
		}
		return isSame;
	}

	/**
	 * get keyGaurd intance
	 * 
	 * @param context
	 * @return
	 */
	private KeyguardManager getKeyguardManager(Context context) {
		// Caches the service from the first context passed in; later calls ignore their argument.
		if (keyguardManager == null) {
			logDebug("lock- initializing keygaurd objects");
			keyguardManager = ((KeyguardManager) context
					.getSystemService(Activity.KEYGUARD_SERVICE));
		}
		return keyguardManager;
	}

	/**
	 * get powerManager intance
	 * 
	 * @param context
	 * @return
	 */
	private PowerManager getPowerManager(Context context) {
		if (powerManager == null) {
			powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager;
	}

	/**
	 * getting Instance from SingletonUtility class.
	 * 
	 * @param context
	 * @return
	 */
	public AccessPreferences getsettingsPreferencesInstances(Context context) {
		// The first instance is kept for the life of this object, so later calls ignore their
		// context.
		if (accessPreferences == null) {
			accessPreferences = SingletonUtility
					.getsettingsPreferencesInstances(context);
		}
		return accessPreferences;
	}

	public AccessPreferences getsettingsPreferencesInstancesNew(Context context) {
		// Builds a new instance each call, so the values read are current instead of cached.
		return new AccessPreferences(context);
	}

	/**
	 * getting cached Instance of PhoneStatePlugin.
	 * 
	 * @param context
	 * @return
	 */
	public PhoneStatePlugin getPhoneStateInstance(Context context) {
		// Created from the first context and reused, so later contexts are ignored.
		if (phoneStatePlugin == null) {
			phoneStatePlugin = new PhoneStatePlugin(context);
		}
		return phoneStatePlugin;
	}

	/**
	 * getting Instance of TextToSpeechFilePlugin from SingletonUtility class.
	 * 
	 * @param context
	 * @return
	 */
	public TextToSpeechFilePlugin getTextToSpeechFilePluginInstance(
			Context context) {
		// No caching here; SingletonUtility decides whether the plugin is shared.
		return SingletonUtility.getTextToSpeechFilePluginInstance(context);
	}

	/**
	 * to un register listeners
	 * 
	 * @param context
	 */
	public void unregisterAllServiceListeners(Context context) {
		// unregister power listener
		regUnregBroadcast(context, false, PowerConnectReceiver.class);
	}

	/**
	 * This method shall be used for vibration
	 * 
	 * @pararm context
	 */
	public void vibrate(Context context) {
		// A fixed 30 ms pulse; any failure is only logged.
		try {
			new VibratorPlugin(context).vibrate(30L);
		} catch (Exception e) {
			logDebug("### Excep[tio on vibrate: "+e.getMessage());
		}catch(Error e){
			logDebug("### Error on vibrate: "+e.getMessage());
		}
	}

	/**
	 * initiate service
	 * @param context
	 */
	public void startService(Context context){
		// Starting a service that is already running does not create a second instance.
		if(context == null){
			logDebug("# context can not be null!");
			return;
		}
		
		try {
			logDebug("Initiating NotificationService...");
			context.startService(new Intent(context, NotificationService.class));
		}catch(Error e){
			logDebug("# Error at startService: "+e.getMessage());
		}catch(Exception e){
			logDebug("# Exception at startService: "+e.getMessage());
		}
	}

	/**
	 * The power-connection receiver is disabled first, so it is off even if stopping the service
	 * fails.
	 */
	public void stopService(Context context) {
		try {
			unregisterAllServiceListeners(context);
			context.stopService(new Intent(context, NotificationService.class));
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the banner held by this utility, if any.
	 */
	public void destroyAdsObject(Context context) {
		// Safe to call repeatedly, because the field is nulled after the first destroy.
		if (adView != null) {
			logDebug("destroying adView...");
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * Whether the given accessibility service class is among the enabled accessibility services.
	 */
	public boolean isAccessibilityServiceEnabled(Context context, String serviceClassName) {
		// A substring test on the enabled-services setting; a null setting or class name gives
		// false.
		String enabledServices = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		boolean enabled = enabledServices != null && serviceClassName != null
				&& enabledServices.contains(serviceClassName);

		logDebug("isAccessibilityServiceEnabled: " + enabled);
		return enabled;
	}

	/**
	 * Opens the store listing through the market URI, or through the web address when no store
	 * app can open it.
	 */
	public void openMarketPage(Context context, String marketUri, String webUrl) {
		SingletonCommonUtil.openUri(context, marketUri, webUrl);
	}

	/**
	 * Leads to the setting that lets the app read notifications while it is off: notification
	 * access from API 18, the accessibility service before that, where showPrivacyMessage first
	 * shows the privacy message whose button opens the settings. showToast asks the user to enable
	 * it once a settings view has been opened.
	 */
	public void openAccessibilityServiceView(Activity activity, boolean showToast, boolean showPrivacyMessage) {
		boolean opened = false;

		// From API 18 the enabled preference is checked inside openNotificationAccessPanel; below
		// that, it is checked here together with whether the accessibility service is already on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			opened = openNotificationAccessPanel(activity);
		} else if (getsettingsPreferencesInstances(activity).isEnabled()
				&& !isAccessibilityServiceEnabled(activity, NotifyAccessibilityService.class.getCanonicalName())) {
			if (showPrivacyMessage) {
				activity.startActivity(new Intent(activity, AccessibilityPrivacyMessageView.class));
			} else {
				openAccessibilityServiceIntent(activity);
			}
			opened = true;
		}

		// The toast appears only when a settings or privacy view was actually opened.
		if (opened && showToast) {
			SingletonCommonUtil.showToastMessage(activity, activity.getString(R.string.toast_enable_accessibility));
		}
	}

	/**
	 * Fades the view out and back in once, over twice the given duration in milliseconds.
	 */
	public void blinkView(Context context, LinearLayout view, int duration) {
		Animation blink = new AlphaAnimation(1.0f, 0.3f);
		blink.setDuration(duration);
		blink.setRepeatMode(Animation.REVERSE);
		// One reverse repeat fades 1.0 to 0.3 and back, ending fully opaque; a duration of 300
		// gives about 600 ms in total.
		blink.setRepeatCount(1);
		view.startAnimation(blink);
	}

	/**
	 * Folder on the SD card that holds the active avatar's frames.
	 */
	public String getActiveAvatarSavedPath(Context context) {
		// The avatar name is appended with no separator, so the path constant itself has to end
		// with one.
		return Properties.AVATARS_SDCARD_FILE_PATH + getsettingsPreferencesInstances(context).getActiveAvatarName();
	}

	/**
	 * Properties of the active avatar from the avatar manifest on the SD card, or null when the
	 * manifest is missing or does not list it. The parsed manifest is cached until destroyObjects.
	 */
	public AvatarPropertiesBean getActiveAvatarInfo(Context context) {
		String activeAvatarName = getsettingsPreferencesInstances(context).getActiveAvatarName();

		// Once the manifest is cached it is not read again until destroyObjects clears it, even if
		// the file changes.
		if (avatarProperties == null) {
			File manifest = new File(Properties.AVATARS_SDCARD_FILE_PATH + Properties.AVATARS_MANIFEST_FILE_NAME);
			if (!manifest.isFile()) {
				logDebug("avatar manifest not found: " + manifest);
				return null;
			}

			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The handler matches element local names, which need a namespace-aware parser.
				factory.setNamespaceAware(true);
				AvatarPropertiesHandler handler = new AvatarPropertiesHandler();
				factory.newSAXParser().parse(manifest, handler);
				avatarProperties = handler.getAvatarsList();
			} catch (Exception e) {
				logDebug("### Exception at parsing avatar manifest: " + e.getMessage());
				return null;
			}
		}

		for (AvatarPropertiesBean avatar : avatarProperties) {
			if (avatar != null && avatar.getAvatarFolderName() != null
					&& avatar.getAvatarFolderName().trim().equals(activeAvatarName)) {
				return avatar;
			}
		}

		logDebug("no avatar properties for: " + activeAvatarName);
		return null;
	}

	/**
	 * Computed once per instance: an ads-free type of "pro" selects the pro identifier, and
	 * anything else, null included, selects the free one. If the lookup throws, the value stays
	 * null and is tried again on the next call.
	 */
	private String cachedPackageName=null;
	public String getPackageName(){
		if(cachedPackageName==null){
			// choosing package name from the ads free type
			try{
				String adsFreeType = getsettingsPreferencesInstances(appContext).getAdsFreeType();		
				logDebug("adsFreeType: "+adsFreeType);

				if(adsFreeType!= null && adsFreeType.equals("pro")){	
					cachedPackageName = "com.obrelia.notifygirl.pro";
				}else{
					cachedPackageName = "com.obrelia.notifygirl.free";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		logDebug("packageName: "+cachedPackageName);
		return cachedPackageName;
	}

	private static final void logDebug(String message) {
		// Every message is tagged with the class's simple name and prefixed with "U - " so entries
		// from this class can be told apart in the log.
		AppLogger.log(Utility.class.getSimpleName(), "U - " + message);
	}
}
