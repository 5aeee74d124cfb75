/*
 * Robolectric tests that start the app's entry screens the way the system would and follow the
 * next screen of this package that each one starts. They check which screen comes next, and that
 * nothing written to standard error meanwhile mentions an exception. They also build every
 * activity in the manifest and check that it shows views or finishes itself. A package-replaced
 * broadcast sent before the splash opens makes the splash show an alert before the main screen,
 * but only when the replaced package is this app.
 */
package com.obrelia.notifyavatar.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.obrelia.common.util.activity.DialogInfoViewActivity;
import com.obrelia.common.util.bean.DialogDetailsBean;
import com.obrelia.notifyavatar.free.access.AccessGlobal;
import com.obrelia.notifyavatar.free.receivers.UpgradeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two starts of the app, and every screen of the manifest opening with its views. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The shadow of this application records every activity started during a test, so launch and
	 * the upgrade test read the next screen from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Launches an activity as the system would, lets its handlers run, and returns the next activity it starts. */
	private Intent launch(Intent intent) throws Exception {
		// The intent must name an explicit component, or this throws a NullPointerException;
		// asSubclass throws if the class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(cls, intent).setup();
		// Five seconds of simulated time let delayed posts such as a splash timer run before the
		// started activities are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next;
		// Skips started intents with no component or with another package's name, such as a
		// settings panel, and returns null once the queue is empty.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())));
		return next;
	}

	/**
	 * Returns the second screen's class name, a newline, then everything printed to standard error
	 * while both screens ran; the tests check that prefix and search the log for "Exception".
	 */
	private String startAndFollow(Intent first) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Auto-flush keeps the captured log complete when it is read at the return.
		System.setErr(new PrintStream(log, true));
		try {
			Intent next = launch(first);
			assertTrue("no activity started", next != null);
			launch(next);
			return next.getComponent().getClassName() + "\n" + log;
		} finally {
			// Restored even when an assertion fails, so later tests print to the real stream.
			System.setErr(err);
		}
	}

	@Test
	public void launcherOpensFragmentedActivity() throws Exception {
		assertTrue(app instanceof AccessGlobal && app instanceof GoogleAnalyticsApp);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String result = startAndFollow(launcher);
		assertTrue(result, result.startsWith(FragmentedActivity.class.getName() + "\n"));
		assertFalse(result, result.contains("Exception"));
	}

	@Test
	public void splashOpensMainActivity() throws Exception {
		String result = startAndFollow(new Intent(app, SplashScreenActivity.class));
		assertTrue(result, result.startsWith(MainActivity.class.getName() + "\n"));
		assertFalse(result, result.contains("Exception"));
	}

	@Test
	public void everyDeclaredScreenOpensWithItsViews() throws Exception {
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The manifest is expected to declare exactly 19 activities, so adding or removing one
		// fails here until the count changes.
		assertEquals(19, activities.length);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup content = activity.findViewById(android.R.id.content);
			// ShowDialogActivity shows only a dialog, and only when a message is set (UnstartedScreensTest)
			boolean shows = content.getChildCount() > 0 || activity.isFinishing() || cls == ShowDialogActivity.class;
			// A screen passes when its content frame holds a child view or it has already called
			// finish.
			assertTrue(info.name + " shows nothing", shows);
		}
	}

	/** The system replaces a package, then the splash opens: the screen it starts. */
	private Intent splashAfterReplacing(String packageName) throws Exception {
		// Addressed to the manifest's receiver: Robolectric keeps the action of its filter but not the data scheme.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName)).setClass(app, UpgradeReceiver.class));
		// Idling delivers the broadcast to the receiver before the splash starts.
		shadowOf(Looper.getMainLooper()).idle();
		return launch(new Intent(app, SplashScreenActivity.class));
	}

	@Test
	public void upgradeOfThisAppShowsTheAlertBeforeMainActivity() throws Exception {
		Intent alert = splashAfterReplacing(app.getPackageName());
		assertEquals(DialogInfoViewActivity.class.getName(), alert.getComponent().getClassName());
		// The "msg" extra must be a DialogDetailsBean, or the cast throws.
		assertEquals(app.getString(R.string.info_upgrade_alert), ((DialogDetailsBean) alert.getSerializableExtra("msg")).getMsg());
		Robolectric.buildActivity(DialogInfoViewActivity.class, alert).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Replacing some other package leaves the splash going straight to MainActivity.
		assertEquals(MainActivity.class.getName(), splashAfterReplacing("com.example.other").getComponent().getClassName());
	}
}
