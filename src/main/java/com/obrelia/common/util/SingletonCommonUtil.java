package com.obrelia.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Toast;

import com.obrelia.common.util.bean.TTSDetailsBean;
import com.obrelia.common.util.plugin.CheckForUpdateVerPlugin;
import com.obrelia.common.util.plugin.DialogPlugin;
import com.obrelia.common.util.plugin.NotificationBarPlugin;
import com.obrelia.common.util.plugin.TextToSpeechPlugin;
import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * Static helpers of the common library: speech, store pages, sharing, toasts and the shared
 * plugin instances.
 */
public class SingletonCommonUtil {

	private static final String PRO_PACKAGE_NAME = "com.obrelia.notifygirl.pro";
	private static final String DEVELOPER_NAME = "ExampleDeveloper";
	private static final String SVOX_PACKAGE_NAME = "com.svox.classic";

	private static NotificationBarPlugin notificationBarPlugin;
	private static DialogPlugin dialogPlugin;
	private static CheckForUpdateVerPlugin checkForUpdateVerPlugin;
	private static TextToSpeechPlugin ttsPlugin;
	private static Context ttsContext;

	public static boolean isSDCardConnected() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Speaks the text through one shared TextToSpeechPlugin, whose queue holds texts that arrive
	 * while it is still speaking. A volume of -1 keeps the current media volume.
	 */
	public synchronized static void speak(Context context, String text, boolean proximityMode, float pitch, float speed, int volume) {
		TTSDetailsBean ttsDetails = new TTSDetailsBean(pitch, speed, volume, proximityMode ? 1 : 0);
		if (ttsPlugin == null || ttsContext != context) {
			ttsContext = context;
			ttsPlugin = new TextToSpeechPlugin(context, ttsDetails);
		} else {
			ttsPlugin.setInfoBean(ttsDetails);
		}
		log("speak: " + text);
		ttsPlugin.speakMyWord(text, null);
	}

	/**
	 * Stops the speech; TextToSpeechPlugin shuts down on this broadcast.
	 */
	public static void shutdownTTS(Context context) {
		Intent stopIntent = new Intent("com.obrelia.TTS_INTENT");
		stopIntent.setPackage(context.getPackageName());
		stopIntent.putExtra("Stop", true);
		context.sendBroadcast(stopIntent);
	}

	public synchronized static NotificationBarPlugin getNotificationBarPlugin() {
		if (notificationBarPlugin == null) {
			notificationBarPlugin = new NotificationBarPlugin();
		}
		return notificationBarPlugin;
	}

	public synchronized static DialogPlugin getDialogPluginInstance() {
		if (dialogPlugin == null) {
			dialogPlugin = new DialogPlugin();
		}
		return dialogPlugin;
	}

	public synchronized static CheckForUpdateVerPlugin getCheckForUpdateVerPluginInstance() {
		if (checkForUpdateVerPlugin == null) {
			checkForUpdateVerPlugin = new CheckForUpdateVerPlugin();
		}
		return checkForUpdateVerPlugin;
	}

	/**
	 * Purchase check: only the paid package is the pro version.
	 */
	public static boolean isProVersion(Context context) {
		return PRO_PACKAGE_NAME.equals(context.getPackageName());
	}

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static AudioManager getAudioManagerInstance(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Converts a size in dp to whole pixels for this screen.
	 */
	public static int getPxFromDpVal(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Opens this app's store page.
	 */
	public static void openMarketPage(Context context) {
		openMarketPage(context, context.getPackageName());
	}

	public static void openMarketPage(Context context, String packageName) {
		openUri(context, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
	}

	public static void openMarketPageForMoreApps(Context context) {
		openUri(context, "market://search?q=pub:" + DEVELOPER_NAME, "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME);
	}

	/**
	 * Opens the store page of the SVOX voices.
	 */
	public static void openMarketPageForSVOXDownload(Context context) {
		openMarketPage(context, SVOX_PACKAGE_NAME);
	}

	public static void showShareOptionsDialog(Context context, String subject, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(shareIntent, "Share via");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Opens the store app at marketUri, or the web store page when no store app is installed.
	 */
	public static void openUri(Context context, String marketUri, String webUrl) {
		try {
			startView(context, marketUri);
		} catch (ActivityNotFoundException e) {
			log("no market app, opening " + webUrl);
			startView(context, webUrl);
		}
	}

	private static void startView(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static final void log(String msg) {
		AppLogger.log("SingletonCommonUtil", "SCU - " + msg);
	}
}
