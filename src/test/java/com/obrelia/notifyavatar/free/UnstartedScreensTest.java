/*
 * Robolectric tests that open screens directly by class, drive them with touches, clicks and
 * dialog buttons, and check what each shows, starts or finishes. Each test builds its activity
 * through start, which runs the lifecycle and then advances the main looper two seconds so posted
 * work has run. The helpers read the newest dialog, pop the next started intent, or unwrap the
 * intent inside a chooser. setUp clears the app's static singletons and the avatar flag, so state
 * left by one test does not leak into the next.
 */
package com.obrelia.notifyavatar.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessGlobal;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.view.DependencyResolverTtsDataView;
import com.obrelia.notifyavatar.free.view.DialogView;
import com.obrelia.notifyavatar.free.view.InstalledAppsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing in the app starts, each opened by an intent. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	/**
	 * The Robolectric application serves shared preferences, the package manager and the queue of
	 * started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The app keeps these in statics; a new run starts without them. The avatar queue's timer of an
		// earlier test is a real thread that would show its texts now, so it is stopped first.
		SingletonUtility.destroy();
		// Both fields are private statics, so they are cleared by reflection with a null target.
		for (String name : new String[] { "utilityInstance", "settingsPreferences" }) {
			setField(SingletonUtility.class, null, name, null);
		}
		// A launch while this flag is set ends at once, as the second-launch test shows, so it
		// must start false.
		Access.isAvatarActive = false;
	}

	/**
	 * getDeclaredField sees only fields declared on cls itself; a renamed field throws
	 * NoSuchFieldException and fails the test. Pass null for on when the field is static.
	 */
	private static void setField(Class<?> cls, Object on, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(on, value);
	}

	private static void idle(long ms) {
		// Advances the looper clock by ms and runs every task due by then, delayed ones included:
		// after idle(150), a post due at 100 ms has run but one due at 200 ms has not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Intent next() {
		// Each call consumes one queued intent and returns null once none is left, so assertions
		// must follow the order of the clicks.
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// setup drives create, start, resume and visible; the two seconds of idling let delayed
		// posts run before the test looks.
		T a = Robolectric.buildActivity(cls).setup().get();
		idle(2000);
		return a;
	}

	/** A finger put down and lifted in the middle of the screen. */
	private static void touch(Activity a) {
		View screen = a.getWindow().getDecorView();
		// Half of the decor view's size: a 320 by 480 window gives the point (160, 240).
		float x = screen.getWidth() / 2f, y = screen.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time t, and the up comes 40 ms later, so together they form a
		// short tap.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		// Gives handlers posted by the tap time to run.
		idle(200);
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle(1000);
	}

	private static String message() {
		// Throws a NullPointerException when no AlertDialog has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private Intent chosen() {
		// The next intent is expected to be a chooser; EXTRA_INTENT holds the intent it wraps.
		return next().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void avatarSpeaksTtsTextAnimatesFramesAndCloseOnTouch() {
		Access.ttsText = "Hello from the avatar";
		ShowNotificationAvatarActivity a = start(ShowNotificationAvatarActivity.class);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Robolectric never calls onInit by itself, so the test reports success to let the screen
		// speak.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello from the avatar", shadowOf(tts).getLastSpokenText());
		tts.setOnUtteranceProgressListener(null);	// the speech goes on; Robolectric's ends at once
		ImageView avatar = a.findViewById(R.id.avatar_iv);
		// Frames are sampled at 150 ms and 250 ms after start; a different Drawable object shows
		// the animation moved on between the two samples.
		idle(150);
		Drawable frame = avatar.getDrawable();
		idle(100);
		assertNotSame(frame, avatar.getDrawable());
		touch(a);
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void avatarInfoKeepsTheWholeTextOfTheManifest() throws Exception {
		File manifest = new File(Properties.AVATARS_SDCARD_FILE_PATH, Properties.AVATARS_MANIFEST_FILE_NAME);
		// mkdirs returns false when the folder already exists, and that result is ignored.
		manifest.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(manifest)) {
			// The parser hands the name's text over in pieces, split at the entity.
			w.write("<avatars><avatar><name>Tom &amp; Jerry</name><folder_name>tom</folder_name><file_count>12</file_count></avatar></avatars>");
		}
		try {
			// The active name matches the entry's folder_name, which selects it; commit writes
			// synchronously, so the read below sees it.
			app.getSharedPreferences("obrelia_notify_preferences", Context.MODE_PRIVATE).edit().putString("active_avatar_name", "tom").commit();
			AvatarPropertiesBean avatar = SingletonUtility.getUtilityInstance().getActiveAvatarInfo(app);
			assertEquals("Tom & Jerry", avatar.getAvatarName());
			// The number 12 is parsed from the file_count text of the manifest.
			assertEquals(12, avatar.getTotalFilesCount());
		} finally {
			// Deleting the manifest in finally keeps the avatar away from later tests even when an
			// assertion fails.
			manifest.delete();
		}
	}

	@Test
	public void aLaunchWhileAnAvatarSpeaksStopsThatAvatarAndCloses() {
		Access.ttsText = "First";
		ShowNotificationAvatarActivity first = start(ShowNotificationAvatarActivity.class);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		tts.setOnUtteranceProgressListener(null);	// still speaking
		// The flag is still set by the first avatar, so this launch stops it and then finishes
		// itself.
		ShowNotificationAvatarActivity second = start(ShowNotificationAvatarActivity.class);
		assertTrue(first.isFinishing());
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(second.isFinishing());
		assertFalse(Access.isAvatarActive);
	}

	@Test
	public void dialogShowsTheGlobalMessageAndHandsButtonsToItsListener() throws Exception {
		List<String> pressed = new ArrayList<>();
		// The Robolectric application object is the app's AccessGlobal, so its fields are set on
		// app.
		setField(AccessGlobal.class, app, "dialogMsg", "Restart the phone?");
		setField(AccessGlobal.class, app, "dialogListener", new InfoDialogListener() {
			public void onOk() { pressed.add("ok"); }
			public void onCancel() { pressed.add("cancel"); }
		});
		// A fresh dialog screen for each button, positive first, so the listener records ok and
		// then cancel.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			ShowDialogActivity a = start(ShowDialogActivity.class);
			assertEquals("Restart the phone?", message());
			press(button);
			assertTrue(a.isFinishing());
		}
		assertEquals("[ok, cancel]", pressed.toString());
		new DialogView().updateShowContactPickerDialog("Ann", "555 0100");	// no picker shown: nothing to fill
	}

	@Test
	public void moreOptionsRowsBlinkAndAct() {
		MoreOptions a = start(MoreOptions.class);
		a.findViewById(R.id.rateme_nav_ll).performClick();
		// A non-null animation on the row is the blink.
		assertTrue(a.findViewById(R.id.rateme_nav_ll).getAnimation() != null);
		assertEquals(a.getString(R.string.label_areYouSatisified), message());
		a.findViewById(R.id.share_nav_ll).performClick();
		// Sharing goes through a chooser, so the text is read from the wrapped intent.
		assertEquals(a.getString(R.string.msg_share_link_free), chosen().getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.faq_nav_ll).performClick();
		assertEquals(FaqActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.moreapps_nav_ll).performClick();
		// The link is carried as the intent's data.
		assertEquals("market://store/apps/developer?id=ExampleDeveloper", next().getDataString());
		a.findViewById(R.id.report_an_issue_nav_ll).performClick();
		assertEquals(a.getString(R.string.info_faq_lookup), message());
		// The negative answer of the report dialog goes on to mail; the newest speech engine is
		// reported ready before that intent is read.
		press(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(a.getString(R.string.developerEmailId), chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void tutorialTouchesStepThroughThePagesThenFinish() {
		TutorialPageAccessibility a = start(TutorialPageAccessibility.class);
		ImageView page = a.findViewById(R.id.image_place_holder);
		assertEquals(R.mipmap.tutorial_01, shadowOf(page.getDrawable()).getCreatedFromResId());
		// Back does nothing here: the tutorial can only be left by touching through it.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		touch(a);
		assertEquals(R.mipmap.tutorial_02, shadowOf(page.getDrawable()).getCreatedFromResId());
		touch(a);
		assertEquals(R.mipmap.tutorial_03, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertFalse(a.isFinishing());
		// A touch on the third and last page finishes the screen.
		touch(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void privacyMessageButtonFinishesAndOpensSettingsOnlyBelowApi18() {
		AccessibilityPrivacyMessageView a = start(AccessibilityPrivacyMessageView.class);
		a.findViewById(R.id.enable_btn).performClick();
		// The button finishes the screen even when it opens nothing.
		assertTrue(a.isFinishing());
		// SDK 35: openAccessibilityServiceIntent leaves newer devices to the notification-access panel.
		assertNull(next());
	}

	@Test
	public void installedAppsListShowsSelectionAndToggles() {
		// Installed with a label, so its row has a readable name.
		PackageInfo mms = new PackageInfo();
		mms.packageName = "com.android.mms";
		mms.applicationInfo = new ApplicationInfo();
		mms.applicationInfo.packageName = mms.packageName;
		mms.applicationInfo.nonLocalizedLabel = "Messaging";
		shadowOf(app.getPackageManager()).installPackage(mms);
		PackageInfo mm = new PackageInfo();	// its name is a part of the selected com.android.mms
		mm.packageName = "com.android.mm";
		mm.applicationInfo = new ApplicationInfo();
		mm.applicationInfo.packageName = mm.packageName;
		shadowOf(app.getPackageManager()).installPackage(mm);
		// A launcher activity makes mm show up as an app; phon gets none.
		ComponentName mmMain = new ComponentName(mm.packageName, mm.packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mmMain);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mmMain, launcher);
		PackageInfo phon = new PackageInfo();	// no launcher entry, and only a part of the default com.android.phone
		phon.packageName = "com.android.phon";
		phon.applicationInfo = new ApplicationInfo();
		phon.applicationInfo.packageName = phon.packageName;
		shadowOf(app.getPackageManager()).installPackage(phon);
		// Building the rows happens behind the loading dialog; start's idle lets that finish.
		LinearLayout rows = start(InstalledAppsListView.class).findViewById(R.id.ll_installed_app_view);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());	// "Loading..." closes once the rows are built
		CheckBox[] box = new CheckBox[3];	// the rows of mms, of this app and of mm
		// Rows are found by their package text, so the order of rows does not matter.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			String pkg = ((TextView) row.findViewById(R.id.installed_app_package_tv)).getText().toString();
			assertNotEquals(phon.packageName, pkg);	// not listed
			if (pkg.equals(mm.packageName)) box[2] = row.findViewById(R.id.installed_app_selected_cb);
			if (pkg.equals(mms.packageName) || pkg.equals(app.getPackageName())) {
				box[pkg.equals(mms.packageName) ? 0 : 1] = row.findViewById(R.id.installed_app_selected_cb);
				// A click on the row toggles its checkbox and the saved selection.
				row.performClick();
			}
		}
		// mms, chosen by default, is dropped; this app is added; mm, never chosen, is not checked.
		assertFalse(box[0].isChecked());
		assertTrue(box[1].isChecked());
		assertFalse(box[2].isChecked());
		// The saved setting is comma-separated: the other defaults keep their order, mms is
		// removed, and this app's package is appended last.
		assertEquals("com.android.phone,com.google.android.gm," + app.getPackageName(),
				SingletonUtility.getsettingsPreferencesInstances(app).getSpecificNotifyPackages());
	}

	@Test
	public void ttsDataScreenInstallStartsTheInstallIntentAndCancelFinishes() {
		// The screen that asks for speech data; install must start an intent and leave the screen
		// open.
		DependencyResolverTtsDataView a = start(DependencyResolverTtsDataView.class);
		a.findViewById(R.id.install_tts_data_btn).performClick();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, next().getAction());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.cancel_tts_data_btn).performClick();
		// Cancel finishes the screen without starting anything.
		assertTrue(a.isFinishing());
	}
}
