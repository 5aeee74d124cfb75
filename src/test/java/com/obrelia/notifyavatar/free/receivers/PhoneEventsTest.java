/*
 * Robolectric tests for the receivers that speak about ringing calls, missed calls and the
 * charger, and for the plugins that read contacts and the call log. The nested Phone provider is
 * registered under the contacts and call-log authorities in setUp and serves rows from static
 * collections that each test fills. Tests change the telephony shadow and send broadcasts, then
 * pump the main looper through idle, which also reports each newly seen speech engine ready;
 * spoken gathers the text of every such engine. Where the app uses real threads or timers, runReal
 * sleeps in real time while pumping. setUp resets the app's statics and the provider data first.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.listeners.ContactNumberListener;
import com.obrelia.notifyavatar.free.plugins.CallLogPlugin;
import com.obrelia.notifyavatar.free.plugins.ContactsPickerPlugin;
import com.obrelia.notifyavatar.free.service.AccessibilityServiceMemTest;
import com.obrelia.notifyavatar.free.service.NotificationService;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incoming call, missed call and charger announcements, with contacts and a call log made for the run. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

	/** The contacts (phone_lookup; contact 7's phone row) and call log (calls: number, date, type, new; newest first) of the run. */
	public static class Phone extends ContentProvider {
		/**
		 * Maps a phone number to a display name, answered for lookups whose last path segment is
		 * that number.
		 */
		static final Map<String, String> contacts = new HashMap<>();
		/**
		 * Rows of number, date as a millisecond string, type and new flag; Arrays.copyOf pads each
		 * row to five columns, so duration is null.
		 */
		static final List<Object[]> calls = new ArrayList<>();
		/**
		 * The single row every mail query returns; the cursor is kept so the test can check it was
		 * closed.
		 */
		static Object[] mail;
		static Cursor mailCursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The whole list is returned in insertion order, and selection and sort are ignored,
			// so tests add the newest call first.
			if (uri.getAuthority().equals("call_log")) {
				MatrixCursor c = new MatrixCursor(new String[] {"number", "date", "type", "new", "duration"});
				for (Object[] row : calls) c.addRow(Arrays.copyOf(row, 5));
				return c;
			}
			// args[0] is the contact id; only id 7 gets a row, and its values assume display_name,
			// number, type as the projection's order.
			if (uri.getPath().equals("/data/phones")) {
				MatrixCursor c = new MatrixCursor(projection); // display_name, number, type
				if ("7".equals(args[0])) c.addRow(new Object[] {"Alice", "5551234", 2});
				return c;
			}
			// Any authority with this prefix matches.
			if (uri.getAuthority().startsWith("com.fsck.k9")) {
				MatrixCursor c = new MatrixCursor(new String[] {"subject", "preview"});
				c.addRow(mail);
				return mailCursor = c;
			}
			// The remaining lookups use the last path segment as the number: a known number yields
			// one row of name and 1, and an unknown one yields an empty cursor.
			MatrixCursor c = new MatrixCursor(projection);
			String name = contacts.get(uri.getLastPathSegment());
			if (name != null) c.addRow(new Object[] {name, 1});
			return c;
		}

		/**
		 * onCreate returns true so the provider is usable; the write methods change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The app keeps these in statics; a new run starts without them. The avatar queue's timer of an
		// earlier test is a real thread that would show its texts now, so it is stopped first.
		SingletonUtility.destroy();
		setStatic(SingletonUtility.class, "utilityInstance", null);
		setStatic(SingletonUtility.class, "settingsPreferences", null);
		// A spoken flag left set by an earlier test would change how the next ring is announced,
		// so it is cleared.
		setStatic(IncomingCallReciever.class, "callerNameSpoken", false);
		// Cleared so the first phone-state broadcast of the test registers a new listener.
		setStatic(IncomingCallReciever.class, "registeredListener", null);
		Access.isCallInProgress = false;
		// One provider class under two authorities; both instances share the static data below.
		Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
		Robolectric.setupContentProvider(Phone.class, "call_log");
		Phone.contacts.clear();
		Phone.calls.clear();
		// The contact that every ring of 5551234 is announced with.
		Phone.contacts.put("5551234", "Alice");
		// Read aloud while the screen is on.
		prefs().edit().putBoolean("enable_on_screen_lock_pref", false).commit();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private SharedPreferences prefs() {
		// The same preference file the app reads its options from.
		return app.getSharedPreferences("obrelia_notify_preferences", Context.MODE_PRIVATE);
	}

	/** The call state becomes state and the system broadcasts PHONE_STATE. */
	private void phoneState(int state, String extraState, String number) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's state is set before the broadcast, so a receiver that asks the telephony
		// manager sees the new state.
		shadowOf(tm).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// idle(0) runs only what is already due, plus one engine check.
		idle(0);
	}

	/** Runs the main looper for the given time in steps; the speech engine completes each start it is asked for. */
	private void idle(double seconds) {
		// Ten steps of 100 ms per second: idle(1.5) runs 15 steps, 1.5 s in total; after each step
		// a newly made engine is reported ready before the clock moves on.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startEngine();
		}
		// Runs the tasks due now without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		startEngine();
	}

	/** Lets the app's own threads and timers post to the main looper, until done or for the given real time. */
	private void runReal(long millis, BooleanSupplier done) throws InterruptedException {
		// Ends at the real-time deadline or as soon as done holds; each 20 ms of real sleep lets
		// the app's threads post, and idle(0) then runs those posts.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
			Thread.sleep(20);
			idle(0);
		}
	}

	private void runReal(long millis) throws InterruptedException {
		runReal(millis, () -> false);
	}

	/**
	 * Every speech engine seen in this run, in the order first seen.
	 */
	private final List<TextToSpeech> engines = new ArrayList<>();

	private void startEngine() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// An engine already in the list is skipped, so onInit fires once for each engine; idling
		// afterwards runs what onInit queued.
		if (tts != null && !engines.contains(tts)) {
			engines.add(tts);
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Every text the speech engines of this run were given. */
	private List<String> spoken() {
		List<String> all = new ArrayList<>();
		for (TextToSpeech tts : engines) all.addAll(shadowOf(tts).getSpokenTextList());
		return all;
	}

	/** The phone rings; once the caller is looked up (1 s later), the first announcement, if any, is made. */
	private void ring(String number, boolean announced) throws InterruptedException {
		// The count before ringing lets the wait below end as soon as one more announcement is
		// heard.
		int before = count(CALL);
		phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
		// One second covers the delayed caller lookup.
		idle(1);
		// Waits up to 5 s when an announcement is expected but only 500 ms when none is, so the
		// quiet cases stay short.
		runReal(announced ? 5000 : 500, () -> count(CALL) > before);
	}

	private void answer() {
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	private void hangUp() {
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	/**
	 * The announcement for 5551234, named through the contact added in setUp.
	 */
	private static final String CALL = "You have a call from Alice";

	private int count(String text) {
		return Collections.frequency(spoken(), text);
	}

	/** The call ends; the missed-call lookup (10 s later) and its notice run. */
	private void hangUpAndWait() throws InterruptedException {
		hangUp();
		// The missed-call lookup runs 10 s after the hang-up on the app's own timer, so 11 s of
		// real time is waited.
		runReal(11000);
		// Then up to one second more for a last text that starts with Missed, followed by two
		// looper seconds for speech.
		runReal(1000, () -> !spoken().isEmpty() && spoken().get(spoken().size() - 1).startsWith("Missed"));
		idle(2);
	}

	private void missedCallInLog(String number, long age, String isNew) {
		// Type 3 is the call log's missed type; the date is now minus age, so an age of 20000
		// gives a call 20 s old.
		Phone.calls.add(new Object[] {number, String.valueOf(System.currentTimeMillis() - age), "3", isNew});
	}

	@Test
	public void ringingCallIsAnnouncedUntilAnswered() throws Exception {
		ring("5551234", true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener listener = shadowOf(tm).getListener();
		// Index 0 is the PHONE_STATE intent sent by phoneState; index 1 is the first one the app
		// sent.
		Intent stop = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.obrelia.TTS_INTENT", stop.getAction());
		assertTrue(stop.getBooleanExtra("Stop", false));
		assertEquals(Collections.singletonList(CALL), spoken());
		idle(5);
		// Five more seconds of ringing bring the second announcement.
		assertEquals(2, count(CALL));
		answer();
		idle(20);
		// Once answered, twenty seconds pass with no further announcement.
		assertEquals(2, count(CALL));
		hangUp();
		// The fresh receiver that Android makes for each broadcast adds no second listener.
		new IncomingCallReciever().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Same listener object, so the extra onReceive registered nothing new.
		assertSame(listener, shadowOf(tm).getListener());
	}

	@Test
	public void unansweredCallGivesMissedCallWithName() throws Exception {
		// 20 s old and flagged new, so it falls inside the window that is announced.
		missedCallInLog("5551234", 20000, "1");
		ring("5551234", true);
		hangUpAndWait();
		assertEquals("Missed call from Alice", spoken().get(spoken().size() - 1));
	}

	@Test
	public void chargerBroadcastSpeaksPowerConnected() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle(1);
		assertEquals(Collections.singletonList(app.getString(R.string.tts_power_connected)), spoken());
	}

	@Test
	public void announcementStopsOnSilentRingerAfterTenAndNeedsItsOptions() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ring("5551234", true);
		idle(60);
		// Sixty seconds of ringing give ten announcements and no more.
		assertEquals(10, count(CALL));
		answer();
		hangUp();

		ring("5551234", true);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// With the ringer silenced, ten seconds add only one more, for a total of 11.
		idle(10);
		assertEquals(11, count(CALL));
		answer();
		hangUp();

		for (int i = 0; i < 3; i++) {
			// Case 0 is vibrate with both options on, case 1 turns off speaking the caller's name,
			// and case 2 turns off the app; none of them announces.
			audio.setRingerMode(i == 0 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
			prefs().edit().putBoolean("speak_caller_name_pref", i != 1).putBoolean("enable_pref", i != 2).commit();
			ring("5551234", false);
			idle(6);
			assertEquals("case " + i, 11, count(CALL));
			answer();
			hangUp();
		}
	}

	@Test
	public void answeredCallIsNoMissedCall() throws Exception {
		missedCallInLog("5551234", 20000, "1");
		ring("5551234", true);
		answer();
		hangUpAndWait();
		// Only the ringing announcement is heard; an answered call is not reported as missed even
		// though the log holds a new missed entry.
		assertEquals(Collections.singletonList(CALL), spoken());
	}

	@Test
	public void missedCallOlderThanFiveMinutesIsNotAnnounced() throws Exception {
		// Six minutes old, past the five-minute window.
		missedCallInLog("5551234", 6 * 60 * 1000L, "1");
		ring("5551234", true);
		hangUpAndWait();
		assertEquals(Collections.singletonList(CALL), spoken());
	}

	@Test
	public void latestNewMissedCallAndContactNameAreLookedUp() {
		// The newest row is an incoming call, type 1, made just now.
		Phone.calls.add(new Object[] {"5550001", String.valueOf(System.currentTimeMillis()), "1", "1"});
		// The newest missed row, but already marked seen.
		missedCallInLog("5550002", 1000, "0");
		missedCallInLog("5551234", 2000, "1");
		missedCallInLog("5550003", 3000, "1");
		// The newest missed call still marked new is 5551234; 5550003 is older.
		assertEquals("5551234", new PhoneStatePlugin(app).getLatestMissedCall(app).getNumber());
		// The newest call is incoming: the last missed call is the next row.
		assertEquals("5550002", new CallLogPlugin().getLastReceivedCallLog(app, CallLogPlugin.FLAG_MISSED).getNumber());
		ContactsPickerPlugin contacts = new ContactsPickerPlugin(app);
		assertEquals("Alice", contacts.getContactName(app, "5551234"));
		// An unknown number gives the app's unknown label, not null.
		assertEquals(app.getString(R.string.label_unknown), contacts.getContactName(app, "5559999"));
		List<Object> picked = new ArrayList<>();
		// Contact 7 is the only id the provider answers for phone rows.
		contacts.getContactNumber(app, Uri.parse("content://com.android.contacts/contacts/7"), new ContactNumberListener() {
			public void isSavedContact(boolean isSaved) { picked.add(isSaved); }
			public void getContactDetails(String contactName, String phoneNumber) { picked.add(contactName + ": " + phoneNumber); }
		});
		// The details arrive before the saved flag.
		assertEquals(Arrays.asList("Alice: 5551234", true), picked);
	}

	@Test
	public void chargerIsQuietWithOptionOffAppOffOrUnplugged() throws Exception {
		// Unplugging speaks nothing, and neither does plugging in with the charger option off or
		// the app off; a single idle at the end runs all three.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		prefs().edit().putBoolean("power_status_notify_pref", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		prefs().edit().putBoolean("power_status_notify_pref", true).putBoolean("enable_pref", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle(1);
		assertEquals(Collections.emptyList(), spoken());
	}

	@Test
	public void notificationServiceEnablesChargerReceiverByItsOption() {
		ComponentName charger = new ComponentName(app, PowerConnectReceiver.class);
		prefs().edit().putBoolean("power_status_notify_pref", false).commit();
		// Each service start applies the charger option to whether the receiver component is
		// enabled.
		Robolectric.setupService(NotificationService.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(charger));
		prefs().edit().putBoolean("power_status_notify_pref", true).commit();
		Robolectric.setupService(NotificationService.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(charger));
	}

	@Test
	public void otherReceiversAreDeclaredAndRunOnTheirEvents() throws Exception {
		PackageManager pm = app.getPackageManager();
		Intent upgrade = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Both receivers are found through the manifest's intent filters.
		assertEquals(UpgradeReceiver.class.getName(), pm.queryBroadcastReceivers(upgrade, 0).get(0).activityInfo.name);
		assertEquals(WifiReceiver.class.getName(), pm.queryBroadcastReceivers(wifi, 0).get(0).activityInfo.name);
		app.sendBroadcast(upgrade);
		app.sendBroadcast(wifi);
		// Sixteen seconds let the upgrade and wifi handlers run; the test requires only that they
		// do not throw.
		idle(16);

		// The mail authority resolves to the same provider, which answers with Phone.mail.
		Robolectric.setupContentProvider(Phone.class, "com.fsck.k9.messageprovider");
		List<String> mails = new ArrayList<>();
		new EmailReceiver().registerEmailK9ChangeListener(app, (subject, preview) -> mails.add(subject + ": " + preview));
		Intent mail = new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED", Uri.parse("email://messages/0/INBOX/1"));
		Phone.mail = new Object[] {"Hi", "See you"};
		app.sendBroadcast(mail);
		// The second identical broadcast adds no entry, while new content later does, giving two
		// entries in all.
		app.sendBroadcast(mail);
		idle(0);
		Phone.mail = new Object[] {"Re: Hi", "Fine"};
		app.sendBroadcast(mail);
		idle(0);
		assertEquals(Arrays.asList("Hi: See you", "Re: Hi: Fine"), mails);
		// The provider's cursor was closed after it was read.
		assertTrue(Phone.mailCursor.isClosed());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrengthReceiver signal = new SignalStrengthReceiver().registerSignalStrengthListener(app, null);
		// The returned receiver is the listener registered with telephony.
		assertSame(signal, shadowOf(tm).getListener());
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());

		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.getText().add("New mail");
		// The accessibility service gets a notification event with text and must handle it without
		// throwing.
		Robolectric.setupService(AccessibilityServiceMemTest.class).onAccessibilityEvent(event);
	}
}
