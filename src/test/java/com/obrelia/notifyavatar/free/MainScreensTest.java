/*
 * Robolectric tests that drive the buttons, sliders, lists and pages of the two main screens and
 * check what they store in the app's shared preferences, which services and screens they start or
 * stop, and what they speak or post. Each test opens screens through launcher or splash. Both
 * helpers run the real start chain and then drain the recorded intents, so later reads see only
 * what the clicks produced. Statics of SingletonUtility are cleared before and after every test,
 * and the default time zone changed for the do-not-disturb checks is restored in a finally block.
 */
package com.obrelia.notifyavatar.free;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.obrelia.notifyavatar.free.service.NotificationAccessService;
import com.obrelia.notifyavatar.free.service.NotificationService;
import com.obrelia.notifyavatar.free.util.Converter;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.view.DonotDisturbView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controls of the two main screens: FragmentedActivity, opened from the launcher, and
 * MainActivity, opened by SplashScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/**
	 * Its shadow queues started activities and started or stopped services, which the tests read
	 * in order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs both before and after each test; the two static fields are cleared by name through
	 * reflection, so renaming them in SingletonUtility makes every test fail with
	 * NoSuchFieldException.
	 */
	@Before
	@After
	public void setUp() throws Exception {
		// The app keeps these in statics; a new run starts without them. The avatar queue's timer is a
		// real thread that would show the texts of one test during a later one, so it is stopped.
		SingletonUtility.destroy();
		for (String name : new String[] { "utilityInstance", "settingsPreferences" }) {
			Field f = SingletonUtility.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * The tests read the keys the screens write under this preferences name and seed some of them
	 * before a screen opens.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("obrelia_notify_preferences", Context.MODE_PRIVATE);

	/**
	 * Advances the main looper's clock, running every post that falls due within the given
	 * seconds.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The loop repeats while any of the three queues still yields an intent, and ends on the first
	 * pass where all three return null.
	 */
	private void drain() {
		ShadowApplication a = shadowOf(app);
		while (a.getNextStartedActivity() != null || a.getNextStartedService() != null || a.getNextStoppedService() != null) { }
	}

	/** The launcher's activity opens FragmentedActivity. */
	private FragmentedActivity launcher() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher activity is expected to start FragmentedActivity, whose intent is taken
		// unfiltered as the very next started activity.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		FragmentedActivity a = Robolectric.buildActivity(FragmentedActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle(2);
		drain();
		return a;
	}

	/** SplashScreenActivity opens MainActivity, which settles on its home page. */
	private MainActivity splash() {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Four seconds cover the splash's delay before it starts MainActivity.
		idle(4);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Three seconds cover MainActivity's delayed move to its home page, about 1.5 s after it
		// opens.
		idle(3);
		drain();
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(2);
	}

	/** A finger put down and lifted at the given share of the view's width. */
	private static void tap(View v, float share) {
		// For example, a 400 pixel wide view with share 0.25 gets its touch at x = 100, at half
		// the height.
		float x = v.getWidth() * share, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The lift comes 40 ms after the touch at the same point, so the view sees a tap, not a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		idle(1);
	}

	private static final String SERVICE = NotificationService.class.getName();

	/**
	 * Returns null when nothing was queued, so an assertion fails with a message instead of a
	 * NullPointerException.
	 */
	private static String component(Intent i) {
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void readingOnOffStoresFlagAndStartsOrStopsTheService() throws Exception {
		FragmentedActivity f = launcher();
		TextView status = f.findViewById(R.id.status_text_tv);
		click(f, R.id.start_stop_ll);
		// The default of true means this passes only if the click explicitly stored false.
		assertFalse(prefs.getBoolean("enable_pref", true));
		assertEquals(SERVICE, component(shadowOf(app).getNextStoppedService()));
		assertEquals(f.getString(R.string.label_desc_notification_deactive), status.getText().toString());
		click(f, R.id.start_stop_ll);
		assertTrue(prefs.getBoolean("enable_pref", false));
		assertEquals(SERVICE, component(shadowOf(app).getNextStartedService()));
		// Notification access is off: its settings panel opens.
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(f.getString(R.string.label_desc_notification_active), status.getText().toString());

		MainActivity m = splash();
		// Listing this app's access service among the enabled listeners makes the app see
		// notification access as granted.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationAccessService.class).flattenToString());
		click(m, R.id.start_stop_fab);
		assertFalse(prefs.getBoolean("enable_pref", true));
		assertEquals(SERVICE, component(shadowOf(app).getNextStoppedService()));
		assertEquals(m.getString(R.string.label_inactive), ShadowToast.getTextOfLatestToast());
		click(m, R.id.start_stop_fab);
		assertTrue(prefs.getBoolean("enable_pref", false));
		assertEquals(SERVICE, component(shadowOf(app).getNextStartedService()));
		// With access granted no settings panel opens.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void volumeControlsStoreDefaultAndCustomVolume() throws Exception {
		FragmentedActivity f = launcher();
		SeekBar bar = f.findViewById(R.id.volume_seekBar);
		click(f, R.id.default_volume_cb);
		assertTrue(prefs.getBoolean("default_vol_pref", false));
		assertFalse(bar.isEnabled());
		click(f, R.id.default_volume_cb);
		assertFalse(prefs.getBoolean("default_vol_pref", true));
		tap(bar, 0.25f);
		// A tap at a quarter of the width must set the bar's progress above zero and below half
		// its maximum, and that progress is what is stored.
		assertEquals(bar.getProgress(), prefs.getInt("vol_pref", -1));
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax() / 2);

		MainActivity m = splash();
		View slider = m.findViewById(R.id.volume_slider);
		click(m, R.id.default_volume_cb);
		assertTrue(prefs.getBoolean("default_vol_pref", false));
		assertFalse(slider.isEnabled());
		click(m, R.id.default_volume_cb);
		assertFalse(prefs.getBoolean("default_vol_pref", true));
		// Tapping near the right end stores the maximum volume of the music stream.
		int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(slider, 0.99f);
		assertEquals(max, prefs.getInt("vol_pref", -1));
	}

	/** What the newest engine speaks once it is ready. */
	private static String spoken() {
		// When the newest engine has spoken nothing yet, init success is reported to its listener
		// so the app's callback can speak; null means no engine was created.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null && shadowOf(tts).getLastSpokenText() == null) {
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void previewSpeaksTheTestMessageUnlessTheRingerIsSilent() throws Exception {
		// Stored before the screen opens so that the preview reads these values.
		prefs.edit().putBoolean("showgirl_pref", false).putInt("vol_pref", 4).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		String demo = "Hello! This is how your notifications will be read out.";

		FragmentedActivity f = launcher();
		click(f, R.id.preview_nav_ll);
		assertEquals(demo, spoken());
		// Speech plays at the stored volume.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Clears the engines recorded so far, so spoken() afterwards sees only engines made by the
		// splash's screen.
		ShadowTextToSpeech.reset();

		MainActivity m = splash();
		// With the ringer silent, the preview shows a toast and creates no engine or speaks
		// nothing, so spoken() returns null.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(m, R.id.preview_fab);
		assertEquals(m.getString(R.string.toast_silent_mode), ShadowToast.getTextOfLatestToast());
		assertNull(spoken());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With reading off the status-bar notice turns back to inactive 10 s after the preview.
		click(m, R.id.start_stop_fab);
		click(m, R.id.preview_fab);
		assertEquals(demo, spoken());
		// Eleven seconds pass the 10 s delay after which the notice changes.
		idle(11);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(m.getString(R.string.label_inactive), n.extras.getString(Notification.EXTRA_TEXT));
	}

	/** Local time of day becomes hour:00 for the code under test. */
	private static void clockAt(int hour) {
		// Shifts the default zone so that the local time becomes one minute past the given hour;
		// seconds are ignored.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int sinceMidnight = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60000;
		// For example, at 15:20 UTC with hour 12, the target of 43,260,000 ms minus 55,200,000 ms
		// gives -11,940,000, floorMod gives 74,460,000 (over 12 h), so the offset is -3 h 19 min
		// and the local time is 12:01.
		int offset = Math.floorMod(hour * 3600000 + 60000 - sinceMidnight, 24 * 3600000);
		TimeZone.setDefault(new SimpleTimeZone(offset > 12 * 3600000 ? offset - 24 * 3600000 : offset, "test"));
	}

	/**
	 * Window ends are stored as "hour:0" strings, and the answer comes from SingletonUtility for
	 * the clock set by clockAt.
	 */
	private boolean dndWindow(int from, int to, int now) {
		prefs.edit().putString("donot_disturb_time_from_pref", from + ":0")
				.putString("donot_disturb_time_to_pref", to + ":0").commit();
		clockAt(now);
		return SingletonUtility.getUtilityInstance().isDonotDisturbTime(app);
	}

	@Test
	public void doNotDisturbViewStoresTheWindowThatSilencesNotifications() throws Exception {
		FragmentedActivity f = launcher();
		click(f, R.id.donot_disturb_ll);
		assertEquals(DonotDisturbView.class.getName(), component(shadowOf(app).getNextStartedActivity()));
		MainActivity m = splash();
		click(m, R.id.donot_disturb_fab);
		Intent dnd = shadowOf(app).getNextStartedActivity();
		assertEquals(DonotDisturbView.class.getName(), component(dnd));

		DonotDisturbView v = Robolectric.buildActivity(DonotDisturbView.class, dnd).setup().get();
		click(v, R.id.enable_donot_disturb_cb);
		assertTrue(prefs.getBoolean("donot_disturb_enable_pref", false));
		// The pickers are enabled only once the checkbox is checked.
		TimePicker start = v.findViewById(R.id.start_sleep_tp), end = v.findViewById(R.id.end_sleep_tp);
		assertTrue(start.isEnabled());
		start.setHour(9); start.setMinute(30);
		end.setHour(17); end.setMinute(5);
		v.finish();
		// The times are written when the view finishes, as hour and minute without zero padding,
		// so 17:05 is stored as "17:5".
		assertEquals("9:30", prefs.getString("donot_disturb_time_from_pref", null));
		assertEquals("17:5", prefs.getString("donot_disturb_time_to_pref", null));
		assertEquals(30, new Converter().getMinuteFromTimeFormat(7.30f)); // half past seven as hour.minute

		// The real zone is saved so it can be restored for later tests even if an assertion fails.
		TimeZone zone = TimeZone.getDefault();
		try {
			clockAt(12);
			// 12:01 lies inside the 9:30 to 17:05 window stored by the view above.
			assertTrue(SingletonUtility.getUtilityInstance().isDonotDisturbTime(app));
			// Over midnight, and an afternoon window seen in the morning.
			assertTrue(dndWindow(22, 7, 3));
			assertFalse(dndWindow(22, 7, 8));
			// When the end hour is before the start hour, the window wraps past midnight: 22 to 13
			// holds 23:01, and 11 to 2 holds 23:01 but not 10:01.
			assertTrue(dndWindow(22, 13, 23));
			assertTrue(dndWindow(11, 2, 23));
			assertFalse(dndWindow(11, 2, 10));
			assertFalse(dndWindow(13, 15, 10));
			assertTrue(dndWindow(13, 15, 14));
		} finally {
			TimeZone.setDefault(zone);
		}
		prefs.edit().putBoolean("donot_disturb_enable_pref", false).commit();
		// With the window disabled, the answer is false whatever the time.
		assertFalse(SingletonUtility.getUtilityInstance().isDonotDisturbTime(app));
	}

	/**
	 * Launcher packages get an activity with a MAIN and LAUNCHER filter; the apps page is expected
	 * to list only these.
	 */
	private void installApp(String pkg, String label, boolean launcher) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	/**
	 * Matches the package text exactly, so "com.example.alpha" does not match a row for
	 * "com.example.alphabet"; returns null when no row matches.
	 */
	private static View row(ViewGroup list, String pkg) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (pkg.equals(((TextView) list.getChildAt(i).findViewById(R.id.installed_app_package_tv)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private List<String> selected() {
		// An unset or empty preference splits into a single empty string.
		return Arrays.asList(prefs.getString("monitor_specific_app_notify_pref", "").split(","));
	}

	@Test
	public void appsPageListsLauncherAppsAndTogglesEachOne() throws Exception {
		installApp("com.example.alpha", "Alpha", true);
		installApp("com.example.beta", "Beta", true);
		installApp("com.example.hidden", "Hidden", false);
		String[] apps = { "com.example.alpha", "com.example.beta" };

		FragmentedActivity f = launcher();
		((ViewPager) f.findViewById(R.id.pager)).setCurrentItem(3);
		idle(2);
		// Page 3 is the apps page; turning off "all notifications" shows the list of installed
		// apps.
		click(f, R.id.notify_all_apps_cb);
		assertFalse(prefs.getBoolean("all_notifications_pref", true));
		ViewGroup rows = f.findViewById(R.id.ll_installed_app_view);
		assertNull(row(rows, "com.example.hidden"));
		for (String pkg : apps) {
			row(rows, pkg).performClick();
			assertTrue(selected().contains(pkg));
			row(rows, pkg).performClick();
			assertFalse(selected().contains(pkg));
		}
		click(f, R.id.notify_all_apps_cb);
		assertTrue(prefs.getBoolean("all_notifications_pref", false));
		// Turning all apps back on hides the rows rather than removing them.
		assertEquals(View.INVISIBLE, rows.getVisibility());

		// A selected app whose name holds alpha's whole name: alpha is neither shown as chosen nor
		// confused with it when added and removed.
		prefs.edit().putString("monitor_specific_app_notify_pref", "com.example.alphabet").commit();
		MainActivity m = splash();
		((ViewPager) m.findViewById(R.id.container)).setCurrentItem(3);
		idle(2);
		click(m, R.id.notify_all_apps_cb);
		assertFalse(prefs.getBoolean("all_notifications_pref", true));
		RecyclerView list = m.findViewById(R.id.apps_list_rv);
		// Sleeps in real time as well as idling the looper, for at most 500 rounds of 20 ms, until
		// the list has an adapter and its first rows.
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
			Thread.sleep(20);
			idle(1);
		}
		assertNull(row(list, "com.example.hidden"));
		// A stored "com.example.alphabet" must not show alpha as chosen.
		assertFalse(((com.rey.material.widget.Switch) row(list, "com.example.alpha").findViewById(R.id.installed_app_selected_sw)).isChecked());
		for (String pkg : apps) {
			tap(row(list, pkg).findViewById(R.id.installed_app_selected_sw), 0.5f);
			assertTrue(selected().contains(pkg));
			tap(row(list, pkg).findViewById(R.id.installed_app_selected_sw), 0.5f);
			assertFalse(selected().contains(pkg));
		}
		// After every toggle, only the seeded package is left in the list.
		assertEquals(Arrays.asList("com.example.alphabet"), selected());
	}

	/**
	 * The width of the border is how the avatar row marks the chosen one.
	 */
	private static int border(Activity a, int id) {
		return ((CircleImageView) a.findViewById(id)).getBorderWidth();
	}

	@Test
	public void avatarChoiceIsStoredMarkedAndShownNextTime() throws Exception {
		MainActivity m = splash();
		((ViewPager) m.findViewById(R.id.container)).setCurrentItem(2);
		idle(2);
		int[] views = { R.id.model_avatar, R.id.reader_avatar, R.id.spike_avatar };
		String[] names = { "model_avatar", "reader_avatar", "spike_avatar" };
		for (int i = 0; i < 3; i++) {
			click(m, views[i]);
			assertEquals(names[i], prefs.getString("visualizer_avatar", null));
			for (int j = 0; j < 3; j++) {
				// The chosen avatar's border must be wider than that of each of the other two.
				assertTrue(j == i || border(m, views[i]) > border(m, views[j]));
			}
		}

		FragmentedActivity f = launcher();
		((ViewPager) f.findViewById(R.id.pager)).setCurrentItem(2);
		idle(2);
		GridView grid = f.findViewById(R.id.moreAvatars_gv);
		// Grid child i stands for names[i]; the order 1, 2, 0, 1 ends on index 1, so
		// "reader_avatar" is the active name afterwards.
		for (int i : new int[] { 1, 2, 0, 1 }) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(names[i], prefs.getString("visualizer_avatar", null));
			for (int j = 0; j < 3; j++) {
				// Only the chosen cell has a background.
				assertEquals(i == j, grid.getChildAt(j).getBackground() != null);
			}
		}
		assertEquals("reader_avatar", prefs.getString("active_avatar_name", null));

		// The next avatar screen marks the stored choice.
		FragmentedActivity next = launcher();
		((ViewPager) next.findViewById(R.id.pager)).setCurrentItem(2);
		idle(2);
		grid = next.findViewById(R.id.moreAvatars_gv);
		// The new screen reads the stored "reader_avatar" and marks cell 1 only.
		assertNotNull(grid.getChildAt(1).getBackground());
		assertNull(grid.getChildAt(0).getBackground());
	}

	@Test
	public void pagingBackAndExit() throws Exception {
		MainActivity m = splash();
		ViewPager pager = m.findViewById(R.id.container);
		assertEquals(0, pager.getCurrentItem());
		// The nav icon on the fragment for page p - 1 moves the pager to page p; nav stays null,
		// and the click throws, if that fragment is not attached.
		Class<?>[] pages = { MainActivity.HomeFragment.class, MainActivity.ExtrasFragment.class, MainActivity.AvatarSelectionFragment.class };
		for (int page = 1; page <= 3; page++) {
			View nav = null;
			for (Fragment fragment : m.getSupportFragmentManager().getFragments()) {
				if (fragment.getClass() == pages[page - 1]) {
					nav = fragment.getView().findViewById(R.id.fav_page_nav_iv);
				}
			}
			nav.performClick();
			idle(2);
			assertEquals(page, pager.getCurrentItem());
		}
		// Each back press steps one page down, to the home page at 0.
		for (int page = 2; page >= 0; page--) {
			m.onBackPressed();
			idle(2);
			assertEquals(page, pager.getCurrentItem());
		}
		// On the home page, the first back press only shows a toast; the second one finishes the
		// screen.
		m.onBackPressed();
		assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());

		MainActivity again = splash();
		click(again, R.id.exit_icon_fab);
		assertTrue(again.isFinishing());
		// Closed within 1.5 s of opening, before its delayed move to the home page.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// Runs the delayed work that is still pending after destroy; an exception thrown there
		// fails the test.
		idle(2);

		FragmentedActivity f = launcher();
		click(f, R.id.exit_ll);
		assertTrue(f.isFinishing());
		// Back on the launcher's screen finishes it directly.
		FragmentedActivity back = launcher();
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}
}
