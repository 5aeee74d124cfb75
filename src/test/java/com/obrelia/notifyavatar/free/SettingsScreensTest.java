/*
 * Robolectric tests of the settings, FAQ, ads-free and launcher screens, checking what each
 * control stores or starts. settings() builds NotificationPreferences and returns its
 * PreferenceFragment; tap clicks a preference row by key, press clicks a button of the latest
 * AlertDialog, and find walks that dialog's views. next turns the next started activity into a
 * comparable string, and click joins a view click, idle and next. Values are read back through a
 * new AccessPreferences each time, and extrasPage drains the launch's started activities so that
 * each later click reads only what it started itself.
 */
package com.obrelia.notifyavatar.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.activity.DialogInfoViewActivity;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.content.pm.PackageManager.FEATURE_SENSOR_PROXIMITY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, FAQ, rate, share, ads-free and more apps, from MainActivity's extras page and FragmentedActivity's settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * The Robolectric application whose started activities, services and package manager every
	 * test reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The string next() yields for a store VIEW intent; tests append the package id or query they
	 * expect.
	 */
	private static final String VIEW = "android.intent.action.VIEW market://details?id=";

	@Before
	public void setUp() throws Exception {
		// The app keeps these in statics; a new run starts without them. The avatar queue's timer of an
		// earlier test is a real thread that would show its texts now, so it is stopped first.
		SingletonUtility.destroy();
		// Only these two statics are cleared, by plain reflection, so the screens rebuild them
		// from this test's preferences.
		for (String name : new String[] { "utilityInstance", "settingsPreferences" }) {
			Field f = SingletonUtility.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private AccessPreferences prefs() {
		// A new object on each call, so the value read reflects what the screen has just stored.
		return new AccessPreferences(app);
	}

	private static void idle() {
		// Two seconds of main-looper time, so clicks, dialogs and delayed posts finish before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The next started activity: its class, or action, data and text, a chooser's target read. */
	private String next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// A chooser is unwrapped to the intent it offers, so share and mail targets compare like
		// direct starts.
		if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		// An explicit intent gives its class name; otherwise the result is the action, a space,
		// then the data URI, or the EXTRA_TEXT if there is no data. A share becomes
		// "android.intent.action.SEND " plus the share text.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName()
				: i.getAction() + " " + (i.getData() != null ? i.getData() : i.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Clicks the view and tells what it started. */
	private String click(View root, int id) {
		// Clicks, idles, then reports what started, or null if nothing did.
		root.findViewById(id).performClick();
		idle();
		return next();
	}

	private static <T extends View> T find(Class<T> type) {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first in child order; returns the first view of the type, or null if there is
		// none.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	private static PreferenceFragment settings() {
		Activity a = Robolectric.buildActivity(NotificationPreferences.class).setup().get();
		idle();
		// The settings are a PreferenceFragment placed in the activity's content frame.
		return (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row of the settings list. */
	private static void tap(PreferenceFragment f, String key) {
		ListView list = f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
		idle();
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** The last engine the app made reports ready, as the system's does. */
	private static String spoken() {
		// Reports the app's latest engine ready, idles, and returns the last text it spoke.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		return shadowOf(tts).getLastSpokenText();
	}

	/** MainActivity, its update check answered at once; the extras page is its page 1. */
	private View extrasPage() {
		// AsyncTasks now run at once on the calling thread, so the update check has ended when
		// setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		View page = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		idle();
		// Drains the started activities, checking that none is the rating dialog, so later clicks
		// read only their own starts.
		for (String started; (started = next()) != null; ) assertFalse(started.equals(DialogInfoViewActivity.class.getName()));
		return page;
	}

	@Test
	public void settingsChangeIsCopiedIntoAccessPreferencesAndVoiceChangePlaysTheTest() {
		PreferenceFragment f = settings();
		tap(f, "showgirl_pref");
		// One tap on the checkbox row turns the option off, and the change appears in
		// AccessPreferences.
		assertFalse(prefs().isShowGirlEnabled());
		tap(f, "voice_pitch_select_pref");
		// The third entry of the pitch list, index 2, stores 1.4, and the new voice then speaks a
		// test sentence.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		assertEquals(1.4f, prefs().getVoicePitch(), 0);
		assertEquals("This is how the voice sounds now.", spoken());
	}

	@Test
	public void statusBarIconOptionShowsOrClearsTheNotice() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		PreferenceFragment f = settings();
		// Three taps: off, then on, which posts the "Active" notice, then off again, which clears
		// every notification.
		tap(f, "notification_bar_icon_pref");
		assertFalse(prefs().isNotificationBarIconEnabled());
		tap(f, "notification_bar_icon_pref");
		assertEquals("Active", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
		tap(f, "notification_bar_icon_pref");
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void downloadVoicesOpensStorePageAndProximityNeedsTheSensor() {
		shadowOf(app.getPackageManager()).setSystemFeature(FEATURE_SENSOR_PROXIMITY, false);
		PreferenceFragment f = settings();
		// Without a proximity sensor the option is disabled; a new settings screen made after
		// adding the sensor enables it.
		assertFalse(f.findPreference("proximity_mode_pref").isEnabled());
		tap(f, "download_voice_pref");
		assertEquals(VIEW + "com.svox.classic", next());
		shadowOf(app.getPackageManager()).setSystemFeature(FEATURE_SENSOR_PROXIMITY, true);
		assertTrue(settings().findPreference("proximity_mode_pref").isEnabled());
	}

	@Test
	@Config(qualifiers = "h1600dp")	// every row is laid out, as a row is before a finger taps it
	public void volumeAndTimeDialogsStoreTheirValues() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);	// a finger: no clock field holds focus
		PreferenceFragment f = settings();
		tap(f, "vol_pref");
		// Progress 7 is stored as the volume and turns the default-volume flag off; checking the
		// box then disables the SeekBar and sets the flag.
		find(SeekBar.class).setProgress(7);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, prefs().getNotificationVolume());
		assertFalse(prefs().isDefaultVolumeEnabled());
		tap(f, "vol_pref");
		find(android.widget.CheckBox.class).setChecked(true);
		assertFalse(find(SeekBar.class).isEnabled());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().isDefaultVolumeEnabled());
		tap(f, "donot_disturb_time_from_pref");
		find(TimePicker.class).setCurrentHour(9);
		find(TimePicker.class).setCurrentMinute(5);
		press(AlertDialog.BUTTON_POSITIVE);
		// Stored as hour and minute without zero padding: 9 and 5 become "9:5".
		assertEquals("9:5", prefs().getDonotDisturbFromTime());
		tap(f, "donot_disturb_time_to_pref");
		find(TimePicker.class).setCurrentHour(6);
		// Cancel keeps the earlier to-time, "07:00", although the picker was moved to 6.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("07:00", prefs().getDonotDisturbToTime());
	}

	@Test
	public void faqOpensVoiceStoreAndMailsTheIssueToTheDeveloper() {
		View faq = Robolectric.buildActivity(FaqActivity.class).setup().get().getWindow().getDecorView();
		assertEquals(VIEW + "com.svox.classic", click(faq, R.id.download_voices_btn));
		// The issue button starts nothing at once; the mail chooser appears only after the engine
		// made on that click reports ready.
		assertNull(click(faq, R.id.report_issue_btn));
		spoken();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail is addressed from the developer-address string resource, and its subject and
		// body carry the version name 1.0.
		assertEquals(app.getString(R.string.NAL_developerEmailId), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Issue: Notify Avatar - v1.0 ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version Name: 1.0"));
	}

	@Test
	public void extrasPageButtonsStartTheirIntentsAndSendTrackerHits() {
		View page = extrasPage();
		assertFalse(SingletonCommonUtil.isProVersion(app));
		assertEquals(NotificationPreferences.class.getName(), click(page, R.id.settings_fab));
		assertEquals(FaqActivity.class.getName(), click(page, R.id.faq_fab));
		assertEquals("android.intent.action.SEND " + app.getString(R.string.msg_share_link_free), click(page, R.id.share_fab));
		assertEquals(AdsFreeActivity.class.getName(), click(page, R.id.adsfree_fab));
		assertEquals("android.intent.action.VIEW market://search?q=pub:ExampleDeveloper", click(page, R.id.more_apps_fab));
		assertEquals(DialogInfoViewActivity.class.getName(), click(page, R.id.rateme_fab));
		// Each button sends a tracker hit, logged under the "Tracker" tag; at least one log
		// message starts with "Extras Screen".
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.startsWith("Extras Screen")));
	}

	@Test
	public void rateYesOpensThisAppsStorePageAndNoDoesNot() {
		View page = extrasPage();
		// No first, then Yes, each on a new rating dialog built from the intent the button
		// started.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			page.findViewById(R.id.rateme_fab).performClick();
			Robolectric.buildActivity(DialogInfoViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			press(button);
			String started = next();
			// No: the issue mail instead of the store.
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, started.equals(VIEW + app.getPackageName()));
		}
	}

	@Test
	public void adsFreeNeedsTheNetworkAndItsOptionOpensTheProStorePage() {
		View page = extrasPage();
		// With no active network and Wi-Fi off, the ads-free button starts nothing and shows the
		// no-internet toast.
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(false);
		assertNull(click(page, R.id.adsfree_fab));
		assertEquals(app.getString(R.string.info_no_internet), ShadowToast.getTextOfLatestToast());
		View adsFree = Robolectric.buildActivity(AdsFreeActivity.class).setup().get().getWindow().getDecorView();
		// Its first option opens the store page of the pro package.
		assertEquals(VIEW + "com.obrelia.notifygirl.pro", click(adsFree, R.id.ads_free_option1_ll));
	}

	@Test
	public void fragmentedSettingsPageButtonsStartTheirIntents() throws Exception {
		// The launcher activity named by the app's launch intent starts FragmentedActivity, which
		// is built from that started intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		View page = Robolectric.buildActivity(FragmentedActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().getWindow().getDecorView();
		idle();
		// Drains what the launch started, so each click below is compared with its own start only.
		while (next() != null) { }
		assertEquals(NotificationPreferences.class.getName(), click(page, R.id.settings_nav_ll));
		assertEquals(FaqActivity.class.getName(), click(page, R.id.faq_nav_ll));
		assertEquals("android.intent.action.SEND " + app.getString(R.string.msg_share_link_free), click(page, R.id.share_nav_ll));
		assertEquals(AdsFreeActivity.class.getName(), click(page, R.id.ads_free_nav_ll));
		// This page's "more apps" row opens a developer page URI, unlike the extras page's search
		// query.
		assertEquals("android.intent.action.VIEW market://store/apps/developer?id=ExampleDeveloper", click(page, R.id.moreapps_nav_ll));
		click(page, R.id.rateme_nav_ll);
		// Here the rate row shows its dialog directly, and Yes opens the free package's store
		// page.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(VIEW + "com.obrelia.notifygirl.free", next());
	}
}
