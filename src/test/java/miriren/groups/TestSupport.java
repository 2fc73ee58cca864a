package miriren.groups;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import miriren.groups.util.SettingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: from the launcher, through the screens it starts. */
public class TestSupport {

	/** The app writes under these fixed paths; each test starts without them. */
	public static void clearAppFolders() {
		delete(new File("/sdcard"));
		delete(new File("/data/data/miriren.groups"));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Starts SplashACT from the launcher intent, as the home screen does. */
	public static Activity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("miriren.groups");
		assertNotNull("no launcher activity", launch);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity a = Robolectric.buildActivity(SplashACT.class, launch).setup().get();
		idle();
		return a;
	}

	/**
	 * A user who logged in before (saved as LoginACT saves it; no phone number, so its
	 * write_username stays ""): the launch logs in silently and opens HMainACT, returned running.
	 */
	public static HMainACT launchSignedIn(String login, String password, String uid) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		SettingHelper.setGuidState(app, true);
		SettingHelper.setUserLastNumber(app, login);
		SettingHelper.setPswd(app, password);
		SettingHelper.setUserUid(app, uid);
		Activity splash = launch();
		idleUntil("silent login", splash::isFinishing);
		return next(splash, HMainACT.class);
	}

	/** Runs the activity that `from` started last, created from that very intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		if (!expected.getName().equals(started.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but " + started.getComponent().getClassName());
		}
		T a = Robolectric.buildActivity(expected, started).setup().get();
		idle();
		return a;
	}

	/** Lets the main looper run for a moment of fake time. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the main looper, in steps of 10 fake ms, until the condition holds (10 s of real time at most). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger moving from right to left across the view. */
	public static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		float from = v.getWidth() * 0.9f, to = v.getWidth() * 0.1f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 8, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to, y, 0));
		idleFor(700);
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps item n (0 the newest) of the main feed and runs the screen it opens once its request is answered. */
	public static <T extends Activity> T openFeedItem(HMainACT main, int n, Class<T> expected) {
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.pull_down_view)
				.findViewById(R.id.list);
		int position = n + list.getHeaderViewsCount();
		idleUntil("feed item " + n, () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getFooterViewsCount() > position);
		list.setSelection(position);
		idleFor(100);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idleUntil(expected.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, expected);
	}

	/** The TextView shown under root with exactly that text, or null. */
	public static android.widget.TextView findText(View root, String text) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return (android.widget.TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.widget.TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
