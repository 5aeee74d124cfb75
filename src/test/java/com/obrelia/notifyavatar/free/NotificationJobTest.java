/*
 * Robolectric tests of how a posted notification is turned into speech or into the avatar screen.
 * Each test posts through NotificationAccessService (post) or NotifyAccessibilityService
 * (postByAccessibility). It then calls engineReady to report the app's latest TextToSpeech engine
 * ready, and idles the main looper so the queued work runs. setUp gives every test a fresh start:
 * it clears the app's static singletons, installs the Mail and Chat packages, selects only Mail,
 * and stores a speaking volume of 6 against a music volume of 3, so that raising and restoring the
 * volume can be seen. The status notice with id 10, read by notice, shows the last text or the
 * filter that stopped one.
 */
package com.obrelia.notifyavatar.free;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.receivers.TTSTerminateReceiver;
import com.obrelia.notifyavatar.free.service.NotificationAccessService;
import com.obrelia.notifyavatar.free.service.NotificationService;
import com.obrelia.notifyavatar.free.service.NotifyAccessibilityService;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.view.AvatarVisualizerView;
import com.obrelia.notifyavatar.free.view.ElectricVisualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.AvatarOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: a posted notification is read aloud, or shown by the speaking avatar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	/**
	 * The Robolectric application that supplies the services, packages, preferences and shadows
	 * used by every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Music stream volume is the witness for volume handling: 3 means the user's own level set in
	 * setUp, 6 means the stored vol_pref applied while speaking.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The app's singletons live as long as its process; each test starts as a new process would.
		// The avatar queue's timer of an earlier test is a real thread that would show its texts now.
		SingletonUtility.destroy();
		// These statics are set to null by reflection, so the next access finds them empty instead
		// of reusing objects built from an earlier test's preferences.
		for (String f : new String[] {"utilityInstance", "settingsPreferences", "notificationHandlerPlugin", "ttsFilePlugin", "notificationPlugin"})
			ReflectionHelpers.setStaticField(SingletonUtility.class, f, null);
		// The notification bar plugin is held in the common library's singleton, so it is cleared
		// as well.
		ReflectionHelpers.setStaticField(SingletonCommonUtil.class, "notificationBarPlugin", null);
		// The static listener is cleared like the singletons, so no earlier test's listener
		// remains attached.
		Access.ttsHandleListener = null;
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3)); // past the boot delay
		// The labels matter: the app puts the label before the text, so "Lunch at noon" from
		// com.example.mail is spoken as "Mail Lunch at noon".
		for (String name : new String[] {"Mail", "Chat"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example." + name.toLowerCase();
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// All notifications are off and only com.example.mail is monitored, so Chat serves as the
		// unselected app; screen-lock reading is off and the speaking volume is 6.
		prefs = app.getSharedPreferences("obrelia_notify_preferences", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("all_notifications_pref", false).putString("monitor_specific_app_notify_pref", "com.example.mail")
				.putBoolean("enable_on_screen_lock_pref", false).putInt("vol_pref", 6).commit();
		// The user's level (3) differs from vol_pref (6), so an assertion can tell whether the app
		// raised the volume and then put it back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
	}

	@After
	public void tearDown() {
		SingletonUtility.destroy(); // stops the avatar queue's timer
	}

	/**
	 * A notification whose ticker carries the text is handed to a freshly set up
	 * NotificationAccessService as if the system had posted it now with id 1. Idling the main
	 * looper afterwards runs the work the service posted.
	 */
	private void post(String pkg, String text) {
		Notification n = new Notification.Builder(app, "c").setTicker(text).build();
		Robolectric.setupService(NotificationAccessService.class).onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null,
				Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same as post, but the text arrives as an accessibility event of the notification-state type,
	 * in the event's text list.
	 */
	private void postByAccessibility(String pkg, String text) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(pkg);
		event.getText().add(text);
		Robolectric.setupService(NotifyAccessibilityService.class).onAccessibilityEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine of the last speech reports ready, as the TTS service would. */
	private TextToSpeech engineReady() {
		// The shadow keeps the engine the app created last. Calling its init listener with SUCCESS
		// stands in for the system's callback; before a post creates one, this would be null.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/**
	 * Posts from the selected Mail app, readies the engine, idles so the speech runs, and returns
	 * what was said last. The text-shaping tests compare against this.
	 */
	private String spoken(String text) {
		post("com.example.mail", text);
		TextToSpeech tts = engineReady();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(tts).getLastSpokenText();
	}

	/**
	 * Returns the text of notification id 10, the app's status notice, or null when it is absent
	 * or cancelled.
	 */
	private CharSequence notice() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void notificationsFromASelectedAppAreSpokenFromBothServices() {
		// The pitch 1.5 and speed 0.8 strings are expected to reach the engine as integers scaled
		// by 100: 150 and 80.
		prefs.edit().putString("voice_pitch_select_pref", "1.5").putString("voice_speed_select_pref", "0.8").commit();
		post("com.example.mail", "Lunch at noon");
		// Both texts are posted before the engine reports ready, and both are then spoken in
		// posting order.
		postByAccessibility("com.example.mail", "Meeting moved");
		TextToSpeech tts = engineReady();
		// Checked right after the engine is ready: the volume has already been raised to vol_pref
		// while speaking.
		assertEquals("stored volume while speaking", 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Mail Lunch at noon", "Mail Meeting moved"), shadowOf(tts).getSpokenTextList());
		// The engine's parameter Bundle is read from its private field, because pitch and rate are
		// stored there as scaled ints.
		android.os.Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(80, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		// Once the last text is read, the engine is shut down, the music volume is back at 3, and
		// the notice shows the last text.
		assertTrue(shadowOf(tts).isShutdown());
		assertEquals("volume restored", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Mail Meeting moved", notice().toString());
		// The history clear still queued when the app's objects are destroyed goes with them.
		SingletonUtility.destroy();
		// Sixteen seconds of main-looper time runs every delayed task still queued after destroy,
		// so none of them can act on the cleared objects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
	}

	@Test
	@Config(shadows = ShadowVisualizerSizes.class)
	public void withTheScreenOffTheChosenAvatarSpeaksTheNotification() throws Exception {
		// Every display is turned off, so the app treats the screen as off and hands the text to
		// the avatar instead of speaking it.
		for (Display d : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays())
			shadowOf(d).setState(Display.STATE_OFF);
		// Each pair is the visualizer_avatar preference value and the activity class that value is
		// expected to start.
		String[][] avatars = {{"reader_avatar", AvatarVisualizerView.class.getName()}, {"spike_avatar", ElectricVisualizerView.class.getName()}};
		for (String[] avatar : avatars) {
			prefs.edit().putString("visualizer_avatar", avatar[0]).commit();
			// Remembered so the loop below can wait until a different engine appears.
			TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
			post("com.example.mail", "Parcel for " + avatar[0]);
			// The queue's timer shows the text on its first tick, 100 ms on.
			for (int i = 0; i < 250 && ShadowTextToSpeech.getLastTextToSpeechInstance() == before; i++) {
				// The timer is a real thread, so real time must pass. The wait is at most 250 × 20
				// ms = 5 s, and each pass idles the main looper to run what the tick posted.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			TextToSpeech tts = engineReady();
			// For the avatar, the engine synthesizes to a file instead of speaking; the file must
			// exist and contain the full text.
			File voice = shadowOf(tts).getLastSynthesizeToFile();
			assertEquals(new File(Properties.AVATARS_SDCARD_FILE_PATH, "voice.mp3"), voice);
			assertTrue(voice.isFile());
			assertEquals("Mail Parcel for " + avatar[0], shadowOf(tts).getLastSynthesizeToFileText());
			shadowOf(tts).getUtteranceProgressListener().onDone("tts_completed"); // the engine has written the file

			// After onDone the app starts the avatar activity; its class name shows which avatar
			// was chosen.
			Intent shown = shadowOf(app).getNextStartedActivity();
			assertEquals(avatar[1], shown.getComponent().getClassName());
			// The activity is built from the intent actually started, so any extras it carries are
			// kept.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(avatar[1]).asSubclass(Activity.class), shown).setup();
			Activity screen = controller.get();
			assertEquals("plays the voice at the stored volume", 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// The screen's Visualizer is taken from its private field to feed it samples and later
			// check its release.
			Visualizer visualizer = ReflectionHelpers.getField(screen, "visualizer");
			if (screen instanceof ElectricVisualizerView)
				assertTrue(((ViewGroup) screen.findViewById(R.id.visualizer_view_ll)).getChildAt(0) instanceof AvatarOverlayView);
			else
				for (boolean loud : new boolean[] {false, true}) { // the wave's unsigned samples, silent at 128
					// Unsigned 8-bit wave: the silent source fills every byte with 128. The loud
					// one alternates 255 × (i % 2), so i = 0 gives 0 and i = 1 gives 255 (byte
					// −1).
					shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
						public int getWaveForm(byte[] wave) {
							for (int i = 0; i < wave.length; i++) wave[i] = (byte) (loud ? 255 * (i % 2) : 128);
							return Visualizer.SUCCESS;
						}
					});
					// Delivers the wave set above to the screen's capture listener, just as a real
					// capture would.
					shadowOf(visualizer).triggerDataCapture();
					Drawable face = ((ImageView) screen.findViewById(R.id.avatar_iv)).getDrawable();
					// The face counts as wide open only when the ImageView holds the screen's
					// frame9 bitmap, compared by identity.
					assertEquals("the mouth opens wide only for a loud voice", loud,
							face instanceof BitmapDrawable && ((BitmapDrawable) face).getBitmap() == ReflectionHelpers.getField(screen, "frame9"));
				}
			// A touch down closes the screen, and the volume goes back to the user's 3 at once.
			screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertTrue(screen.isFinishing());
			assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			controller.pause();
			// Pausing releases the visualizer; 0 is Visualizer's uninitialized state.
			assertEquals("the visualizer is released", 0, (int) ReflectionHelpers.getField(visualizer, "mState"));
			// Between the two avatars, the singletons and their timer are reset and the
			// preferences rewritten. This lets the second avatar run as in a fresh process.
			tearDown();
			setUp();
		}
	}

	@Test
	@Config(shadows = {ShadowPrepareFailsOnce.class, ShadowVisualizerSizes.class})
	public void theSpikeAvatarRetriesOnlyWhileOpenAndFromTheUsersVolume() throws Exception {
		// The voice file is deleted first, so the first screen opens with nothing to play.
		File voice = new File(Properties.AVATARS_SDCARD_FILE_PATH, "voice.mp3");
		voice.delete();
		// Gives the shadow player media info for that path: 5000 ms long with no preparation
		// delay. Without it, preparing the path would not succeed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Exactly one prepare fails.
		ShadowPrepareFailsOnce.failures = 1;
		// closed before its voice is written: the retry a second on plays nothing
		ActivityController<ElectricVisualizerView> closed = Robolectric.buildActivity(ElectricVisualizerView.class).setup();
		// Closed and fully destroyed before the file exists. Creating the file and idling one
		// second lets the pending retry run, and the volume staying at 3 shows that nothing
		// played.
		closed.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		closed.pause().stop().destroy();
		voice.getParentFile().mkdirs();
		assertTrue(voice.createNewFile());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// the first read of the voice fails: the retry plays it, and closing puts back the user's volume
		ElectricVisualizerView screen = Robolectric.setupActivity(ElectricVisualizerView.class);
		// Two seconds covers the failed first read and the retry a second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, "mMediaPlayer")).isPlaying());
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A player whose next prepare fails to read the file and is left in the error state, as a device's is. */
	@Implements(MediaPlayer.class)
	public static class ShadowPrepareFailsOnce extends ShadowMediaPlayer {
		/**
		 * The number of prepare calls still to fail. It is static because the shadow instance is
		 * made with the player, after the test has set this value.
		 */
		static int failures;

		@Implementation
		@Override
		protected void prepare() {
			// Lets calls made on the player in its error state act as on a device instead of being
			// ignored or asserted.
			setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
			// Post-decrement: with failures = 1, the first call sees 1, fails and leaves 0; later
			// calls see 0 or less and prepare normally.
			if (failures-- > 0) {
				setState(State.ERROR);
				// Sneaky throw: E is inferred as RuntimeException, so this override may throw the
				// checked IOException without declaring it. The app's caller of
				// MediaPlayer.prepare then receives it as a device would raise it.
				ShadowPrepareFailsOnce.<RuntimeException>raise(new IOException("read error"));
			}
			super.prepare();
		}

		@SuppressWarnings("unchecked")
		private static <E extends Exception> void raise(Exception e) throws E {
			throw (E) e;
		}
	}

	/** The capture sizes a device's Visualizer reports, which the host's lacks. */
	@Implements(Visualizer.class)
	public static class ShadowVisualizerSizes extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			// Fixed minimum and maximum capture sizes, so the avatar screen can pick a capture
			// size on the host.
			return new int[] {128, 1024};
		}
	}

	@Test
	public void theSettingsShapeTheSpokenText() {
		// The prefix is followed by ". " and then the usual "Mail Hello".
		prefs.edit().putString("prefix_notification_pref", "Hey").commit();
		assertEquals("Hey. Mail Hello", spoken("Hello"));
		// Size 5 cuts the notification text to five characters before the label is added: "Lunch
		// at noon" becomes "Lunch".
		prefs.edit().remove("prefix_notification_pref").putString("read_status_size_pref", "5").commit();
		assertEquals("Mail Lunch", spoken("Lunch at noon"));
		prefs.edit().putBoolean("speak_app_name_pref", false).commit();
		// With the app name off, only the cut text remains: "Dinner at eight" becomes "Dinne".
		assertEquals("Dinne", spoken("Dinner at eight"));
		prefs.edit().putString("read_status_size_pref", "0").commit();
		// Size 0 replaces the text with a generic sentence that still names the app.
		assertEquals("You have an update from Mail", spoken("Anything"));
	}

	@Test
	public void filtersKeepNotificationsSilent() {
		// Chat is installed but not selected, so the notice names it instead of reading the text.
		post("com.example.chat", "From an app not selected");
		assertEquals("Chat is not selected for notifications.", notice().toString());
		// A package whose name is only a prefix of the selected one is not read either; the final
		// assertNull shows that none of these posts reached speech.
		post("com.example.mai", "From an app whose name is a part of the selected one");
		post("com.example.mail", "Downloading the update"); // filter_text_default
		assertEquals("Ignoring black listed notification!", notice().toString());
		prefs.edit().putString("ignore_notification_pref", "lottery, Spam, ").commit(); // the empty last entry ignores nothing
		// Matched without regard to case: the entry "Spam" stops "Cheap SPAM offer".
		post("com.example.mail", "Cheap SPAM offer");
		post("com.example.mail", "You won the lottery");
		post("com.obrelia.other", "From the app's own family");
		post("com.example.adserver", "From a black-listed package");

		// The quiet window runs from an hour before now to an hour after. (h + 23) % 24 wraps the
		// start, so at h = 0 the window is 23:m to 1:m, and at h = 23 it is 22:m to 0:m.
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		prefs.edit().putBoolean("donot_disturb_enable_pref", true).putString("donot_disturb_time_from_pref", (h + 23) % 24 + ":" + m)
				.putString("donot_disturb_time_to_pref", (h + 1) % 24 + ":" + m).commit();
		post("com.example.mail", "In the quiet hours");
		assertEquals("Do not disturb mode!", notice().toString());
		prefs.edit().putBoolean("donot_disturb_enable_pref", false).commit();

		// A silent ringer keeps the text from being spoken; the ringer is set back so later posts
		// are not blocked by it.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		post("com.example.mail", "With the ringer off");
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		prefs.edit().putBoolean("enable_pref", false).commit();
		post("com.example.mail", "With reading off");
		// No engine was ever created by any of the posts above, so every filter stopped its text
		// before speech.
		assertNull("nothing was spoken", ShadowTextToSpeech.getLastTextToSpeechInstance());

		prefs.edit().putBoolean("enable_pref", true).commit();
		// Once reading is enabled again, the same selected app is spoken.
		assertEquals("Mail Now it speaks", spoken("Now it speaks"));
	}

	@Test
	public void readingStartsWithAnActiveNoticeThatFollowsTheIconOption() {
		// Setting up the accessibility service starts NotificationService, which is then created
		// from that very intent.
		Robolectric.setupService(NotifyAccessibilityService.class);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create();
		// While reading is active, notice 10 says "Active" and is ongoing, so the user cannot
		// swipe it away.
		assertEquals("Active", notice().toString());
		Notification active = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
		assertTrue((active.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// With the icon option off, the notice written after reading is auto-cancel and not
		// ongoing; the mask below checks both flags at once.
		prefs.edit().putBoolean("notification_bar_icon_pref", false).commit();
		assertEquals("Mail Hello", spoken("Hello"));
		Notification read = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
		assertEquals(Notification.FLAG_AUTO_CANCEL, read.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
		// The read notice can be cleared by the app, leaving no notification 10.
		SingletonUtility.clearNotifyTaskBar();
		assertNull(notice());
	}

	@Test
	public void stopEndsTheSpeech() {
		// Two texts are queued, then the engine reports ready.
		post("com.example.mail", "First");
		post("com.example.mail", "Second");
		TextToSpeech tts = engineReady();
		// Shutting down after the first text is read drops the second, which was still waiting.
		SingletonCommonUtil.shutdownTTS(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tts).isShutdown());
		assertEquals("the waiting text is not read", Arrays.asList("Mail First"), shadowOf(tts).getSpokenTextList());

		// The avatar screen's speech stops on the TTS_TERMINATE broadcast that the main screens send.
		Robolectric.buildActivity(ShowNotificationAvatarActivity.class).setup();
		// The avatar activity makes its own engine, which this readies.
		TextToSpeech avatarTts = engineReady();
		Intent terminate = new Intent("com.obrelia.notifyavatar.TTS_TERMINATE_INTENT");
		// Exactly one receiver is registered for the terminate action; it is called directly, as
		// the broadcast would call it.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(terminate);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof TTSTerminateReceiver);
		receivers.get(0).onReceive(app, terminate);
		assertTrue(shadowOf(avatarTts).isShutdown());
	}
}
