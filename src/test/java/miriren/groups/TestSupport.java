/*
 * Gives tests the steps a user takes under Robolectric. Tests can launch from the launcher intent
 * and follow the activities each screen starts through the shadow's queue of started intents. They
 * can tap, swipe, pull and press with synthetic touch events, advancing the main looper's fake
 * time between steps. Waits mix fake-time steps with short real sleeps, so work outside the main
 * looper has real time to finish. The class also seeds the backend's store, reads back the
 * requests it recorded, sends requests as another user over HTTP, and provides an SQLite-backed
 * contacts provider.
 */
package miriren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import com.mellario.core.ui.FloatHeaderListView;
import miriren.groups.act.GroupMainACT;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.login.LoginACT;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.SettingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Drives the app as a user does: from the launcher, through the screens it starts. */
public class TestSupport {

	/** The app writes under these fixed paths; each test starts without them. */
	public static void clearAppFolders() {
		delete(new File("/sdcard"));
		delete(new File("/data/data/miriren.groups"));
	}

	/**
	 * Depth first: children go before their folder, because File.delete fails on a non-empty
	 * directory. A missing path lists as null, and a failed delete is ignored.
	 */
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
		// The activity is always built as SplashACT; this only checks that the manifest declares a
		// launcher entry, whose intent is then used.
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
		// Setting the guide state makes the splash skip the guide. The backend must know this
		// login and password, or the splash opens the start page and next() fails on the class.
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
		// The intent is taken off the queue, so each started screen can be followed only once. A
		// wrong class fails with both names in the message.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		if (!expected.getName().equals(started.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but " + started.getComponent().getClassName());
		}
		return run(expected, started);
	}

	/** Runs the screen from the intent, as the system starts it. */
	public static <T extends Activity> T run(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** Lets the main looper run for a moment of fake time. */
	public static void idle() {
		// Ten fake milliseconds run the messages due by then; anything posted for later stays
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the main looper, in steps of 10 fake ms, until the condition holds (10 s of real time at most). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		// The deadline is in real time because fake time moves only inside the loop. Each round
		// adds 10 fake ms and sleeps 5 real ms, so ten seconds allows at most about 2000 rounds,
		// about 20 s of fake time.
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
		swipe(v, 0.9f, 0.1f);
	}

	/** A finger moving from left to right across the view. */
	public static void swipeRight(View v) {
		swipe(v, 0.1f, 0.9f);
	}

	/** A finger moving across the view's middle, from and to those parts of its width. */
	private static void swipe(View v, float fromPart, float toPart) {
		// The finger goes down at fromPart of the width, makes eight moves 10 ms apart and lifts
		// at 90 ms. On a 480-px view, swipeLeft goes from 432 to 48 in steps of 48 px. The 700
		// fake ms afterwards let the view settle.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		float from = v.getWidth() * fromPart, to = v.getWidth() * toPart;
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
		// Waits until the adapter, less its footers, has a row at the header-adjusted position. It
		// then selects that row so its child view exists and taps it with the list's own id for
		// that position.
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
		// Hidden views and everything under them are skipped. The match must be the whole text,
		// and the first match in depth-first order wins.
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

	/** The text of the TextView with that id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the text into the screen's field with that id. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The first view of that class under v, depth first, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		// v itself is checked before its children, so the result is the first such view in layout
		// order.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The main screen's side menu: the FloatHeaderListView of its layout. */
	public static ListView menu(Activity main) {
		// The side menu is the first FloatHeaderListView in the window's view tree; null if the
		// layout has none.
		return find(main.getWindow().getDecorView(), FloatHeaderListView.class);
	}

	/** Taps the side menu's entry and runs the screen it opens. */
	public static <T extends Activity> T menuEntry(HMainACT main, String entry, Class<T> expected) {
		// Opens the menu with its button and gives it 500 fake ms to slide out, then waits for the
		// entry and taps its row. Unlike tapRow it does not scroll, so the entry must come on
		// screen by itself.
		main.findViewById(R.id.BtnSlide).performClick();
		idleFor(500);
		ListView menu = menu(main);
		idleUntil(entry, () -> findText(menu, entry) != null);
		clickRow(menu, rowOf(menu, findText(menu, entry)));
		return awaitNext(main, expected);
	}

	/** The list of tab n of the message centre: 0 trends, 1 notices. */
	public static ListView messagePage(Activity centre, int n) {
		FlowAdapterView flow = (FlowAdapterView) centre.findViewById(R.id.viewflow);
		// The flow adapter's item n is the page's view itself, and the page's list is found in it
		// by id.
		return (ListView) ((View) flow.getAdapter().getItem(n)).findViewById(R.id.list);
	}

	/** The list's row that holds v. */
	public static View rowOf(ListView list, View v) {
		// v must lie inside the list: the loop stops only at the list's direct child.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A tap on the list's row, as the list reports it. */
	public static void clickRow(ListView list, View row) {
		// getPositionForView maps the row to its adapter position, headers included, which is what
		// performItemClick expects.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Scrolls the list from its top until a row shows the text; that text view, or null. */
	public static TextView shownIn(ListView list, String text) {
		// Every call starts from the top, then scrolls half a list height per step until the text
		// shows or the last row is visible. Twenty steps cover ten list heights, and reaching the
		// end without a match gives null.
		list.setSelection(0);
		idleFor(50);
		for (int i = 0; i < 20; i++) {
			TextView t = findText(list, text);
			if (t != null || list.getLastVisiblePosition() >= list.getCount() - 1) {
				return t;
			}
			list.scrollListBy(list.getHeight() / 2);
			idleFor(50);
		}
		return null;
	}

	/** Taps the list row that shows the text, as a finger does. */
	public static void tapRow(ListView list, String text) {
		View v = shownIn(list, text);
		assertNotNull("no row shows " + text, v);
		clickRow(list, rowOf(list, v));
		idle();
	}

	/** The list's rows, without its headers and footers (none without an adapter). */
	public static int rows(ListView list) {
		// The adapter's count includes headers and footers: 12 entries with one header and one
		// footer give 10 rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row n (after the headers) as the list shows it, scrolled into view. */
	public static View row(ListView list, int n) {
		// setSelection brings the row into view; its child index is the position minus the first
		// visible position.
		int position = list.getHeaderViewsCount() + n;
		list.setSelection(position);
		idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on row n (after the headers). */
	public static void tapRow(ListView list, int n) {
		View v = row(list, n);
		int position = list.getHeaderViewsCount() + n;
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The row on screen whose view id shows that text, or null. */
	public static View rowShowing(ListView list, int id, String text) {
		// Only rows laid out now are searched; nothing is scrolled.
		idleFor(50);
		for (int n = 0; n < list.getChildCount(); n++) {
			View t = list.getChildAt(n).findViewById(id);
			if (t instanceof TextView && t.isShown() && text.equals(((TextView) t).getText().toString())) {
				return list.getChildAt(n);
			}
		}
		return null;
	}

	/** The texts the list shows now, top down, one a row: the first of the ids whose view is shown. */
	public static List<String> shown(ListView list, int... ids) {
		// For each row on screen, the first id, in the given order, whose view is a shown TextView
		// supplies that row's entry. Rows with none add nothing, so the result can be shorter than
		// the rows shown.
		idleFor(50);
		List<String> out = new ArrayList<>();
		for (int n = 0; n < list.getChildCount(); n++) {
			for (int id : ids) {
				View t = list.getChildAt(n).findViewById(id);
				if (t instanceof TextView && t.isShown()) {
					out.add(((TextView) t).getText().toString());
					break;
				}
			}
		}
		return out;
	}

	/** Taps the clickable view that holds the text. */
	public static void tapText(View root, String text) {
		// Climbs from the text view to the nearest clickable ancestor, so a label inside a row or
		// button is tapped through its container. performClick runs the listener without touch
		// events, and null fails the assertion.
		View v = findText(root, text);
		while (v != null && !v.isClickable()) {
			v = (View) v.getParent();
		}
		assertTrue("nothing to tap for " + text, v != null);
		v.performClick();
	}

	/** Drags the list up until its last row shows, in at most that many steps. */
	public static void scrollToEnd(ListView list, int steps) {
		// Stops early once the last adapter position, footers included, is visible, so the foot
		// row is on screen.
		for (int i = 0; i < steps && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			idleFor(50);
		}
	}

	/** A finger dragging the view down from its top. */
	public static void pullDown(View v) {
		// The finger goes down 10 px below the top and makes ten moves 60 px apart down to 610 px,
		// where it lifts: a 600-px drag in 110 ms of event time.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 610, 0));
		idle();
	}

	/** A finger's touch of that action at x, y of the view. */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger's touch of that action in the middle of the view (a button held, then let go). */
	public static void press(View v, int action) {
		touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger's tap: down, then up. */
	public static void tap(View v) {
		// Down and up at one pixel in from the top-left corner, 50 ms apart, then 100 fake ms for
		// the click to be handled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(100);
	}

	/** Waits until `from` starts a screen, then runs it. */
	public static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
		// The peek leaves the intent queued until next() takes it.
		idleUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	/**
	 * Runs the activity that `from` started last, from its intent as it arrives on a phone: through
	 * a parcel, so the lists it carries are copies.
	 */
	public static <T extends Activity> T nextParcelled(Activity from, Class<T> expected) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return run(expected, parcelled(started));
	}

	/** The intent, written to a parcel and read back. */
	public static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			// The read position is set back to the start before reading, so the intent is read
			// from what was just written. The parcel is recycled even if reading throws.
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The screen started for a result, next in line, whose component or action is that. */
	public static IntentForResult startedForResult(Activity from, String what) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// Entries before the match are taken off the queue and dropped. An entry matches if either
		// its action or its component's class name is what was asked.
		while (r != null && !what.equals(r.intent.getAction())
				&& (r.intent.getComponent() == null || !what.equals(r.intent.getComponent().getClassName()))) {
			r = shadowOf(from).getNextStartedActivityForResult();
		}
		assertNotNull(what + " was not started for a result", r);
		return r;
	}

	/** Once the screen finishes, its result reaches the screen that started it. */
	public static void returnTo(Activity caller, Activity done) {
		idleUntil(done.getClass().getSimpleName() + " done", done::isFinishing);
		// The caller's started-for-result entry for the finished screen's class supplies the
		// original intent. receiveResult then hands the finished screen's result code and data to
		// the caller.
		IntentForResult r = startedForResult(caller, done.getClass().getName());
		shadowOf(caller).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** The picker the screen started for a result, of that action, answers with the picture's uri (serving its bytes, if any, under it). */
	public static void answerPick(Activity screen, String action, Uri picture, byte[] bytes) {
		// Takes the next started-for-result entry without searching, so the picker must be next in
		// line. When bytes are given, the shadow content resolver serves them for the uri before
		// the result arrives.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(action, pick.getAction());
		if (bytes != null) {
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture,
					() -> new ByteArrayInputStream(bytes));
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** The start page, from the launcher (the guide seen before). */
	public static StartACT startPage() {
		// Relies on the guide flag being set already; otherwise launch opens the guide and next()
		// fails.
		return next(launch(), StartACT.class);
	}

	/** The login page, as the start page's button opens it. */
	public static LoginACT loginPage() {
		StartACT start = startPage();
		start.findViewById(R.id.btn_login).performClick();
		return next(start, LoginACT.class);
	}

	/** Types the name and password into the login page and taps its button. */
	public static void typeLogin(LoginACT login, String name, String password) {
		type(login, R.id.eml, name);
		type(login, R.id.pwd, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** From the launcher through the start page's login; the login page, which opened the main screen. */
	public static LoginACT logIn(String name, String password) {
		SettingHelper.setGuidState(RuntimeEnvironment.getApplication(), true);
		LoginACT login = loginPage();
		typeLogin(login, name, password);
		// Waiting on isFinishing rather than on a started screen leaves the main screen's intent
		// queued for the caller.
		idleUntil("main screen", login::isFinishing);
		return login;
	}

	/** The group's home, from the intent the main screen's side menu starts for a group without a cached page. */
	public static GroupMainACT groupHome(Context from, Store.Group g) {
		Intent intent = new Intent(from, GroupMainACT.class);
		intent.putExtra("groupId", g.gid);
		intent.putExtra("gName", g.name);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", false);
		intent.putExtra("t", g.t);
		GroupMainACT home = Robolectric.buildActivity(GroupMainACT.class, intent).setup().get();
		// the first load disables the title bar's buttons until its reply is in
		idleUntil("group feed", () -> home.findViewById(R.id.speed_start).isEnabled());
		idle();
		return home;
	}

	/** The group home's quick start and that item of the menu it pops up; the screen it opens. */
	public static <T extends Activity> T startFromGroupHome(GroupMainACT home, int item, Class<T> expected) {
		// The item is looked up by id in the content view of the latest popup window, and clicking
		// it must start the expected activity directly.
		home.findViewById(R.id.speed_start).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next(home, expected);
	}

	/** Sends a request by the app's own code, with a dialog whose hit() marks its answer; waits for that. */
	public static void awaitAnswer(String what, Consumer<HDefaultDialog> request) {
		// The one-element array lets the anonymous dialog set the flag from hit(). The wait ends
		// when the app's code calls hit(), or fails after idleUntil's ten seconds.
		boolean[] answered = { false };
		request.accept(new HDefaultDialog() {
			@Override
			public void hit() {
				answered[0] = true;
			}
		});
		idleUntil(what, () -> answered[0]);
	}

	/** A JPEG of one colour. */
	public static byte[] jpeg(int width, int height, int color) {
		// An ARGB bitmap filled with the colour, compressed at JPEG quality 90.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes the bytes to the file at that path, its folders made first; the file. */
	public static File writeFile(String path, byte[] bytes) throws IOException {
		File f = new File(path);
		// The path must name a folder: getParentFile is null for a bare file name.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** Where MyMediaRecorder records to. */
	public static final String RECORDING = "/sdcard/DCIM/Camera/.audio/tempAAC.amr";

	/** What the microphone would have recorded, put where the recorder writes, that long for the player; its bytes. */
	public static byte[] recorded(int millis) throws IOException {
		// ShadowMediaPlayer is told that this file plays for millis, so a player of it reports
		// that duration.
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(new File(RECORDING).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORDING), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return voice;
	}

	/** Holds the record button down for a recording that long, then lets go; the recording's bytes. */
	public static byte[] holdToRecord(TextView button, int millis) throws IOException {
		// After one fake second held down, the button must show its release prompt. The recording
		// is then put in place and the rest of the time passes before release: a 3000 ms recording
		// idles 1000 ms, then 2000 ms.
		press(button, MotionEvent.ACTION_DOWN);
		idleFor(1000);
		assertEquals("松开结束", button.getText().toString());
		byte[] voice = recorded(millis);
		idleFor(millis - 1000);
		press(button, MotionEvent.ACTION_UP);
		return voice;
	}

	/** The phone's position fix, as the location providers report it. */
	public static void locate(Context c, double lat, double lng) {
		// A fix with 20 m accuracy, stamped now; simulateLocation hands it to the location
		// manager's listeners.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Now, in seconds, as the backend keeps times. */
	public static String now() {
		// Integer division drops the milliseconds: 12345 ms gives "12".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A post of u's in the group, of that type (1 event, 2 vote, 3 discussion, 4 speech, 5 message). */
	public static Store.Post post(Store store, Store.Group g, Store.User u, int type, String text, String time) {
		// The id comes from the store's counter, so posts and comments never share one. The post's
		// shared groups and comments stay as the Post starts them.
		Store.Post p = new Store.Post();
		p.id = store.nextId();
		p.i = type;
		p.gid = g.gid;
		p.uid = u.uid;
		p.text = text;
		p.time = time;
		store.posts.add(p);
		return p;
	}

	/** A comment of u's on the post. */
	public static Store.Comment comment(Store store, Store.Post p, Store.User u, String text, String time) {
		Store.Comment c = new Store.Comment();
		c.id = store.nextId();
		c.uid = u.uid;
		c.text = text;
		c.time = time;
		p.comments.add(c);
		return c;
	}

	/** A place the place service knows. */
	public static void place(Store store, String name, String address, double lat, double lng) {
		Store.Place p = new Store.Place();
		p.id = store.nextId();
		p.name = name;
		p.address = address;
		p.lat = lat;
		p.lng = lng;
		store.places.add(p);
	}

	/** A request another user's phone sends, answered by the backend; its reply. */
	public static String sendAs(Backend backend, Store.User u, String fields) throws IOException {
		// The body wraps the given fields in a c element after a srqh header carrying the user's
		// uid. It is posted to the backend's port on the loopback address without a proxy, and the
		// reply must contain the OK status, or the assertion fails with the reply as its message.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/quan/real")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<c><srqh><ui>" + u.uid + "</ui></srqh>" + fields + "</c>").getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("<s3>OK</s3>"));
		return reply;
	}

	/** The requests of that op the backend got, in order. */
	public static List<Backend.Request> requests(Backend backend, String op) {
		// The filter runs while holding the list's monitor. The result is a new list, so requests
		// that arrive later don't change it.
		synchronized (backend.requests) {
			return backend.requests.stream().filter(r -> op.equals(r.op())).collect(Collectors.toList());
		}
	}

	/** How many requests of that op the backend got. */
	public static long sent(Backend backend, String op) {
		return requests(backend, op).size();
	}

	/** The last request of that op the backend got. */
	public static Backend.Request lastRequest(Backend backend, String op) {
		List<Backend.Request> sent = requests(backend, op);
		assertTrue("no " + op + " sent", !sent.isEmpty());
		return sent.get(sent.size() - 1);
	}

	/** A content provider that answers only what its subclass says: no type, no inserts, no changes. */
	public abstract static class FakeProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The phone's address book: a contacts provider on SQLite, for what the app asks of it (raw
	 * contacts and data rows in; contacts, phones, phone filter and e-mails out).
	 */
	public static class DeviceContacts extends FakeProvider {
		private SQLiteDatabase db;

		/** registers a fresh, empty address book under the contacts authority */
		public static void install() {
			// Robolectric creates the provider, calling onCreate, and registers it for the
			// contacts authority, so each install starts an empty in-memory database.
			Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		}

		/** writes one contact as the phone's contacts app does: a raw contact, its name, number and e-mail rows */
		public static void add(String name, String number, String email) {
			ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
			// insert uses the uri's first path segment as the table, so raw_contacts and data map
			// onto the tables made in onCreate. The returned uri ends in the new raw contact's row
			// id, which the name, number and e-mail rows then reference.
			long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
			v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			v.put(StructuredName.DISPLAY_NAME, name);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
			if (number != null) {
				v = new ContentValues();
				v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
				v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				v.put(Phone.NUMBER, number);
				v.put(Phone.TYPE, Phone.TYPE_MOBILE);
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
			}
			if (email != null) {
				v = new ContentValues();
				v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
				v.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				// The display name, Phone.NUMBER and Email.DATA all go to data1 and Phone.TYPE to
				// data2, the columns the views read.
				v.put(Email.DATA, email);
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
			}
		}

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that lives as long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
					+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
			// the display name: the name row's full name, else its given name
			db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT COALESCE(n.data1, n.data2) FROM data n"
					+ " WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
					+ "') AS display_name FROM raw_contacts r WHERE r.deleted = 0");
			// Each view joins data rows of one mimetype to their contact. contact_id is the raw
			// contact's id, and the display name doubles as the sort key.
			for (String[] kind : new String[][] { { "phones", Phone.CONTENT_ITEM_TYPE }, { "emails", Email.CONTENT_ITEM_TYPE } }) {
				db.execSQL("CREATE VIEW " + kind[0] + " AS SELECT d._id AS _id, d.data1 AS data1, d.data2 AS data2,"
						+ " d.data3 AS data3, c._id AS contact_id, d.raw_contact_id AS raw_contact_id,"
						+ " c.display_name AS display_name, c.display_name AS sort_key"
						+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = '" + kind[1] + "'");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<String> path = uri.getPathSegments();
			// The table is the second path segment when there is one: data/phones, data/emails and
			// data/phones/filter/… read the phones or emails view, while the single segment
			// contacts reads the contacts view.
			String table = path.get(path.size() > 1 ? 1 : 0);
			List<String> args = new ArrayList<>();
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			if (path.size() == 4 && "filter".equals(path.get(2))) {
				// the phone filter: names that start with the text, numbers that hold it
				String filter = "(display_name LIKE ? || '%' OR data1 LIKE '%' || ? || '%')";
				selection = selection == null ? filter : "(" + selection + ") AND " + filter;
				// The filter text is bound twice, as a name prefix and as a number substring:
				// "138" matches names starting with 138 and numbers containing 138.
				args.add(path.get(3));
				args.add(path.get(3));
			}
			return db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String table = uri.getPathSegments().get(0);
			// The "_id" null-column hack lets an empty ContentValues still insert a row, which raw
			// contacts need. The new row id is appended to the given uri, and a failed insert
			// yields -1.
			return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
		}

	}
}
