/*
 * Runs as a Robolectric test. For each hop it builds and sets up the activity, lets the main
 * looper run five seconds so posted work such as timers fires, then takes the next intent that
 * activity started. Intents without a component, or aimed at another package, are printed and
 * skipped. After at most five hops, the last activity's view tree is optionally paged by
 * turnPager, printed by print, and drawn into a bitmap at its laid-out size.
 */
package com.obrelia.notifyavatar.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric. Launches the manifest's launcher activity
 * (or the activity named by -Dstart=CLASS), follows each activity that it starts, prints what
 * the last screen shows and saves its screenshot as target/CLASS.png; -Dpage=N turns its pager to page N.
 * mvn -q test -Dtest=StartApp [-Dstart=com.obrelia.notifyavatar.free.SplashScreenActivity] [-Dpage=3]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start", "");
		Intent intent = name.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				: new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = null;
		// The limit of five ends the run even if screens keep starting one another; a null intent
		// ends it sooner.
		for (int hops = 0; intent != null && hops < 5; hops++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("== started " + cls.getName());
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// Started intents come back one at a time, in order; only the first one inside this
			// app is followed.
			intent = shadowOf(activity).getNextStartedActivity();
			while (intent != null && (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
				System.out.println("== it also asks for " + intent);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		View root = activity.getWindow().getDecorView();
		if (System.getProperty("page") != null) {
			// A page value that is not a number throws NumberFormatException and fails the run.
			turnPager(root, Integer.parseInt(System.getProperty("page")));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		print(root, "");
		// The size is at least 1×1, because createBitmap throws on a zero width or height when the
		// view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png.getAbsolutePath());
	}

	private void turnPager(View view, int page) {
		// Every ViewPager found anywhere in the tree is turned, not just the first.
		if (view instanceof ViewPager) {
			((ViewPager) view).setCurrentItem(page, true);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				turnPager(((ViewGroup) view).getChildAt(i), page);
			}
		}
	}

	private void print(View view, String indent) {
		// Hidden or gone views are left out of the print, and so are all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// Views without an id have -1 and are skipped. An id with no resource entry falls back to
		// its number.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
