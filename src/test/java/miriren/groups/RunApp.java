/*
 * Runs the app once from its launcher intent against a local backend and prints the class and
 * visible texts of the screen it ends on. main runs the single method through JUnit so the
 * Robolectric runner sets up the environment, prints any failure traces and exits with 0 or 1. run
 * follows the activities each screen starts for up to twenty half-second steps of fake time.
 */
package miriren.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The run command (see README): starts the backend replacement, launches the app from SplashACT's
 * launcher intent under Robolectric, follows the screens it opens by itself, and prints the screen it
 * reaches with its visible texts. Not a test: Surefire's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Request.method(RunApp.class, "run"));
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Backend backend = new Backend().start();
		try {
			Activity screen = TestSupport.launch();
			for (int i = 0; i < 20; i++) {
				TestSupport.idleFor(500);
				Intent next = shadowOf(screen).getNextStartedActivity();
				// With nothing started, a screen that isn't finishing is where the app stays, so
				// the loop ends. A finishing screen may still start its successor, so the loop
				// waits another step.
				if (next == null || next.getComponent() == null) {
					if (!screen.isFinishing()) {
						break;
					}
					continue;
				}
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// Each next screen is built from the exact intent that was started, so it gets the
				// extras the app passed.
				screen = Robolectric.buildActivity(cls, next).setup().get();
			}
			System.out.println("screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
		} finally {
			backend.stop();
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				System.out.println("  " + t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
