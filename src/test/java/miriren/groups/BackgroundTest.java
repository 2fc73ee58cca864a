/*
 * Robolectric tests of the app's background work against a local backend: the heartbeat service, a
 * push server connection, usage statistics, the place picker's location lookup and the crash
 * handler. Each test starts with cleared app folders, a fresh backend and two registered users.
 * runService creates a service the app asked to start, and askToJoin posts a join request as the
 * second user's own phone would. The waits use TestSupport's idle helpers with named conditions.
 */
package miriren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import backend.Backend;
import backend.Store;
import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.TrendsLetterMessageACT;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.push.NotificationService;
import miriren.groups.util.Constants;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.StatisticsUtil;
import miriren.groups.util.Util;
import push.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** B1–B5: the heartbeat, push, statistics, location and the restart after a crash. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private Backend backend;
	private GroupsAppliction app;
	private Store.User li, wang;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		// Both users are added before every test; the first one signs in, and the second sends the
		// join requests.
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("13800000001", "secret2", "小王");
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void heartbeatShowsAnUnreadNoticeAndLookOpensTheMainScreen() throws Exception {
		Store.Group hiking = backend.store.addGroup("登山队", li.uid);
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// The launch asked for the heartbeat service, and it only runs once it is created here.
		runService(HService.class);
		askToJoin(wang, hiking);

		// the next beat, one heartbeat gap later, finds the notice
		TestSupport.idleFor(5 * 60 * 1000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, for the join request.
		TestSupport.idleUntil("notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.havenewmsg), n.tickerText.toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		HnotifyShowACT show = Robolectric.buildActivity(HnotifyShowACT.class, open).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小王申请加入登山队", shadowOf(dialog).getMessage().toString());
		// Opening the notice screen has already removed the notification.
		assertEquals(0, shadowOf(nm).size());
		// Choosing the negative button must lead to the main screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(HMainACT.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		// the heartbeat's end tells the service the notice was seen
		TestSupport.idleUntil("end", () -> backend.store.unheard(li.uid).isEmpty());
	}

	@Test
	public void aNoticePushedToThePhoneShowsANotificationThatOpensTheMessageCentre() throws Exception {
		PushServer push = new PushServer().start();
		ServiceController<NotificationService> service = null;
		try {
			// The store's pusher is set to the push server, so notices go out through it.
			backend.store.pusher = push::send;
			// The phone-state permission is granted before the notification service starts.
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			Store.Group hiking = backend.store.addGroup("登山队", li.uid);
			TestSupport.logIn("li@mail.example", "secret1");
			// the phone's push settings name the push server
			SettingHelper.getSharedPrefs(app).edit().putString(Constants.XMPP_HOST, push.host())
					.putInt(Constants.XMPP_PORT, push.port()).commit();
			service = runService(NotificationService.class);
			// a new account on the push server, bound to li, signed in, and the phone listening
			TestSupport.idleUntil("push ready", () -> backend.store.pushAccounts.containsKey(li.uid)
					&& push.isOnline(backend.store.pushAccounts.get(li.uid)[0])
					&& !shadowOf(app).getReceiversForIntent(new Intent(Constants.ACTION_SHOW_NOTIFICATION)).isEmpty());

			askToJoin(wang, hiking);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			TestSupport.idleUntil("notification", () -> shadowOf(nm).size() == 1);
			// Title and text are read from the notification extras.
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("新通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("小王申请加入登山队", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(TrendsLetterMessageACT.class.getName(), open.getComponent().getClassName());
			// the message centre opens on the notices, where the request waits
			assertEquals(1, open.getIntExtra("target", 0));
			TrendsLetterMessageACT centre = Robolectric.buildActivity(TrendsLetterMessageACT.class, open).setup().get();
			FlowAdapterView tabs = (FlowAdapterView) centre.findViewById(R.id.viewflow);
			// Page 1 of the flow view's adapter is the notices page.
			View notices = (View) tabs.getAdapter().getItem(1);
			TestSupport.idleUntil("the notice", () -> TestSupport.findText(notices, "小王申请加入登山队") != null);
		} finally {
			if (service != null) {
				// Runs in finally, so a failing check still destroys the service before the push
				// server stops.
				service.destroy();
			}
			push.stop();
		}
	}

	@Test
	public void logInSendsTheActivationAndYesterdaysUsage() throws Exception {
		// yesterday the app counted 3 group searches and 2 photo filter starts; today 1 search so far
		ContentValues yesterday = new ContentValues();
		yesterday.put("uid", li.uid);
		// Dated one day before StatisticsUtil's current time value, so this row counts as
		// yesterday's.
		yesterday.put("time", StatisticsUtil.getTimeMills() - 24 * 3600 * 1000L);
		yesterday.put("search", 3);
		yesterday.put("lomo", 2);
		app.getContentResolver().insert(GroupSContentProvider.URI_FUNCTION_DATA, yesterday);
		// Today's single search goes through the app's own counter rather than a direct insert.
		Util.updateFuncStatistics(app, "search", li.uid);

		TestSupport.logIn("li@mail.example", "secret1");
		// Waits until one activation request, one statistics request and the iscallback flag all
		// exist, so the checks below see the finished login work.
		TestSupport.idleUntil("statistics", () -> TestSupport.sent(backend, "jh") == 1 && TestSupport.sent(backend, "tj") == 1
				&& app.getSharedPreferences("config", 0).contains("iscallback"));
		Backend.Request jh = TestSupport.requests(backend, "jh").get(0);
		assertEquals("100013", jh.get("pcode"));
		assertEquals(android.os.Build.VERSION.RELEASE, jh.get("osver"));
		Backend.Request tj = TestSupport.requests(backend, "tj").get(0);
		// The values trace to yesterday's row: 3 searches, 2 filter starts, and 0 for a counter it
		// did not set.
		assertEquals("3", tj.get("t10"));
		assertEquals("2", tj.get("t12"));
		assertEquals("0", tj.get("t1"));
		// yesterday's counts are gone once sent; today's stay for tomorrow
		try (Cursor c = app.getContentResolver().query(GroupSContentProvider.URI_FUNCTION_DATA, null,
				"uid=? and search>0", new String[] { li.uid }, null)) {
			// Only one row with searches is left, and it is dated with today's time value.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(StatisticsUtil.getTimeMills(), c.getLong(c.getColumnIndex("time")));
		}

	}

	@Test
	public void thePlacePickerGetsTheCellAndWifiLookupWithoutAFixAndAGpsFix() throws Exception {
		// Location and phone-state permissions are granted so that the picker and the cell query
		// can run.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, no fix can come from them, so only the cell and Wi-Fi lookup is
		// left.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// the phone sees one cell and one access point, both in the lookup service's records
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(java.util.Arrays.asList(
				(CellInfo) CellInfoGsmBuilder.newBuilder().setRegistered(true)
						.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(4101).setCid(12345).build()).build()));
		ScanResult ap = new ScanResult();
		ap.BSSID = "00:11:22:33:44:55";
		ap.level = -60;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.Arrays.asList(ap));
		// The cell key joins the codes with colons; the access point is keyed by its MAC.
		backend.store.beacons.put("460:00:4101:12345", new double[] { 39.90, 116.40 });
		backend.store.beacons.put("00:11:22:33:44:55", new double[] { 39.92, 116.42 });

		// no fix from GPS or the network within 30 s: the lookup's position reaches the picker
		Intent pick = new Intent(main, ComposePlaceACT.class);
		Robolectric.buildActivity(ComposePlaceACT.class, pick).setup();
		TestSupport.idleFor(30 * 1000);
		TestSupport.idleUntil("nearby by lookup", () -> TestSupport.sent(backend, "lstmap") == 1);
		// 39.91 and 116.41 lie midway between the two beacons' positions, and the 1e-6 tolerance
		// absorbs rounding in the sent text.
		assertEquals(39.91, Double.parseDouble(TestSupport.requests(backend, "lstmap").get(0).xml.find("cloc").attrs.get("w")), 1e-6);
		assertEquals(116.41, Double.parseDouble(TestSupport.requests(backend, "lstmap").get(0).xml.find("cloc").attrs.get("j")), 1e-6);

		// with GPS on, its fix reaches the picker
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A second picker instance. The first request is already counted, so the GPS result is the
		// second lstmap request.
		Robolectric.buildActivity(ComposePlaceACT.class, pick).setup();
		TestSupport.locate(app, 39.9926, 116.1886);
		TestSupport.idleUntil("nearby by GPS", () -> TestSupport.sent(backend, "lstmap") == 2);
		// The GPS fix is sent as given, so it is compared as exact strings.
		assertEquals("39.9926", TestSupport.requests(backend, "lstmap").get(1).xml.find("cloc").attrs.get("w"));
		assertEquals("116.1886", TestSupport.requests(backend, "lstmap").get(1).xml.find("cloc").attrs.get("j"));
	}

	@Test
	public void anUncaughtExceptionRestartsTheAppAtTheStartPage() throws Exception {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// Drains what the launch started, so the next started activity can only be the restart.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the launch started
		}
		// The exception escapes a plain thread and goes to the default uncaught-exception handler,
		// and join waits until that handler has run.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("崩溃");
		});
		worker.start();
		worker.join();
		// The restart must open the start page in a new task.
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(StartACT.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Creates the service the app started last of that class, as the system does. */
	private <T extends android.app.Service> ServiceController<T> runService(Class<T> type) {
		Intent started;
		String name;
		do {
			// Skips services of other classes that were started earlier, and fails if the queue
			// runs out before a match.
			started = shadowOf(app).getNextStartedService();
			assertNotNull(type.getSimpleName() + " not started", started);
			// An implicit intent has no component, so its class is found through the package
			// manager.
			name = started.getComponent() != null ? started.getComponent().getClassName()
					: app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		} while (!type.getName().equals(name));
		// One create and then one startCommand with flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	/** Someone asks from their own phone to join the group. */
	private void askToJoin(Store.User who, Store.Group g) throws Exception {
		// The message text is Base64-encoded UTF-8 inside the ly element, and the user id appears
		// both in the header and in the body.
		String xml = "<c><srqh><ui>" + who.uid + "</ui></srqh><k>reqgroup</k><id>" + g.gid + "</id><uid>" + who.uid
				+ "</uid><ly>" + Base64.getEncoder().encodeToString("我想加入".getBytes(StandardCharsets.UTF_8)) + "</ly></c>";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/quan/real/user").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		// A 200 status and the OK marker in the body confirm the backend accepted the request
		// before the test goes on.
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<s3>OK</s3>"));
	}
}
