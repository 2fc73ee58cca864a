package miriren.groups.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.db.AppDownService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** R1–R3: recommended groups (RecommendACT), recommended apps (Products_Commend_Activity) and the app download list (ApplicationDownACT). */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	private Backend backend;
	private Store.User li;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		// phone verified and address-book matching on: the relation tab loads at once
		li.au = 1;
		li.us = "1";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void eachTabListsItsGroupsAndJoiningOneAddsMe() {
		Store.User wang = backend.store.addUser("wang@mail.example", "secret2", "老王");
		Store.User zhang = backend.store.addUser("zhang@mail.example", "secret3", "小张");
		backend.store.addGroup("读书会", li.uid).members.add(wang.uid);
		Store.Group hiking = backend.store.addGroup("登山队", wang.uid);
		Store.Group photo = backend.store.addGroup("摄影社", zhang.uid);
		photo.t = "2";
		photo.sy = "1";
		Store.Group running = backend.store.addGroup("跑步团", zhang.uid);
		for (int i = 0; i < 3; i++) {
			running.members.add(backend.store.addUser("r" + i + "@mail.example", "secret", "跑友" + i).uid);
		}

		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		RecommendACT rec = TestSupport.menuEntry(main, "找群组", RecommendACT.class);
		ViewGroup flow = (ViewGroup) rec.findViewById(R.id.viewflow);

		// it opens on the cp tab: groups of type 2
		ListView cp = (ListView) flow.getChildAt(1).findViewById(R.id.list);
		TestSupport.idleUntil("cp tab", () -> names(cp).equals(Arrays.asList("摄影社")));
		// to the right, the relation tab: groups with people I know (wang, from the reading club)
		TestSupport.swipeRight(flow);
		ListView relation = (ListView) flow.getChildAt(0).findViewById(R.id.list);
		TestSupport.idleUntil("relation tab", () -> names(relation).equals(Arrays.asList("登山队")));
		assertEquals("1", ((TextView) row(relation, "登山队").findViewById(R.id.friend_num)).getText().toString());
		// the last tab: the hot groups, most members first
		TestSupport.swipeLeft(flow);
		TestSupport.swipeLeft(flow);
		ListView hot = (ListView) flow.getChildAt(2).findViewById(R.id.list);
		TestSupport.idleUntil("hot tab", () -> names(hot).equals(Arrays.asList("跑步团", "登山队", "摄影社")));

		// an open group is joined at once
		TestSupport.tap(row(hot, "登山队").findViewById(R.id.add_group));
		TestSupport.idleUntil("joined", () -> hiking.members.contains(li.uid));
		TestSupport.idleUntil("toast", () -> ShadowToast.showedToast("申请已发送"));

		// one whose owner approves takes a request with a message
		TestSupport.tap(row(hot, "摄影社").findViewById(R.id.add_group));
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.ly_edit)).setText("我也喜欢拍照");
		ask.findViewById(R.id.yes_btn).performClick();
		TestSupport.idleUntil("asked", () -> photo.applicants.containsKey(li.uid));
		assertEquals("我也喜欢拍照", photo.applicants.get(li.uid));
		assertFalse(photo.members.contains(li.uid));
	}

	@Test
	public void appsListDownloadsAnAppAndStartsItsInstall() throws Exception {
		byte[] apk = app("记账本", "jizhang.apk", 150 * 1024);
		Products_Commend_Activity apps = openApps();
		ListView list = (ListView) apps.findViewById(R.id.list);
		TestSupport.idleUntil("apps", () -> TestSupport.findText(list, "记账本") != null);
		assertNotNull(TestSupport.findText(list, "每天记一笔"));
		assertNotNull(TestSupport.findText(list, "150K"));
		ImageView icon = (ImageView) row(list, "记账本").findViewById(R.id.products_item_icon);
		TestSupport.idleUntil("icon", () -> icon.getDrawable() != null);

		TestSupport.tap(row(list, "记账本").findViewById(R.id.products_down));
		TestSupport.idleUntil("install button",
				() -> "安装".equals(((TextView) row(list, "记账本").findViewById(R.id.products_down)).getText().toString()));
		File file = new File("/sdcard/APPFOLDER/记账本.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		TestSupport.tap(row(list, "记账本").findViewById(R.id.products_down));
		Intent install = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull("one tap, one install", shadowOf(apps).getNextStartedActivity());

		// a pull-down fetches the list again
		app("天气通", "tianqi.apk", 10 * 1024);
		TestSupport.pullDown(apps.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("new app", () -> TestSupport.findText(list, "天气通") != null);
	}

	@Test
	public void downloadListResumesAStoppedDownloadWhereItLeftOff() throws Exception {
		byte[] apk = app("记账本", "jizhang.apk", 300 * 1024);
		String url = "http://web.service.example/rdmapp/file?n=jizhang.apk";
		Products_Commend_Activity apps = openApps();
		ActivityController<ApplicationDownACT> first = downloadList(apps);
		ListView list = (ListView) first.get().findViewById(R.id.lv_rmdapp_list);
		TestSupport.idleUntil("apps", () -> TestSupport.findText(list, "记账本") != null);
		ImageView icon = (ImageView) row(list, "记账本").findViewById(R.id.iv_rmdapp_icon);
		TestSupport.idleUntil("icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon);

		// three threads fetch a third each; the second one's connection drops 1000 bytes in
		int block = (apk.length + 2) / 3;
		backend.store.appCutAfter.set(block + 1000);
		row(list, "记账本").findViewById(R.id.bt_rmdapp_download).performClick();
		TestSupport.idleUntil("dropped", () -> backend.store.appCutAfter.get() == -1);
		Map<Integer, Integer> saved = settled(url);
		assertEquals(1000, (int) saved.get(2));
		assertFalse(new File("/sdcard/APPFOLDER/jizhang.apk").exists());
		assertTrue(new File("/sdcard/APPFOLDER/jizhang.apk.tmp").exists());

		// the user leaves; back on the list, the row shows how far it got and downloads the rest
		first.get().findViewById(R.id.btn_left).performClick();
		first.pause().stop().destroy();
		int done = saved.get(1) + saved.get(2) + saved.get(3);
		ApplicationDownACT again = downloadList(apps).get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_rmdapp_list);
		TestSupport.idleUntil("apps again", () -> TestSupport.findText(list2, "记账本") != null);
		assertEquals(done * 100 / apk.length,
				((ProgressBar) row(list2, "记账本").findViewById(R.id.pg_down_percent)).getProgress(), 1);
		int asked = backend.store.appRequests.size();
		row(list2, "记账本").findViewById(R.id.bt_rmdapp_download).performClick();
		TestSupport.idleUntil("install button",
				() -> row(list2, "记账本").findViewById(R.id.bt_rmdapp_install).getVisibility() == View.VISIBLE);

		File file = new File("/sdcard/APPFOLDER/jizhang.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertFalse(new File("/sdcard/APPFOLDER/jizhang.apk.tmp").exists());
		assertTrue(new AppDownService(again).getData(url).isEmpty());
		// each thread asked only for what it still lacked
		List<String> resumed = new ArrayList<>(backend.store.appRequests.subList(asked, backend.store.appRequests.size()));
		for (int i = 1; i <= 3; i++) {
			int from = block * (i - 1) + saved.get(i);
			int end = Math.min(block * i, apk.length) - 1;
			assertEquals("thread " + i, from <= end, resumed.contains("jizhang.apk bytes=" + from + "-" + end));
		}

		row(list2, "记账本").findViewById(R.id.bt_rmdapp_install).performClick();
		TestSupport.idleUntil("install", () -> shadowOf(again).peekNextStartedActivity() != null);
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	// ---- helpers

	/** an app on offer with an icon and a file of that many random bytes, which it returns */
	private byte[] app(String name, String file, int size) {
		Store.App a = new Store.App();
		a.name = name;
		a.description = "每天记一笔";
		a.icon = "a" + backend.store.nextId();
		a.file = file;
		a.downloads = 12;
		backend.store.pictures.put(a.icon, TestSupport.jpeg(50, 50, Color.rgb(40, 160, 90)));
		byte[] data = new byte[size];
		new Random(7).nextBytes(data);
		backend.store.appFiles.put(file, data);
		backend.store.apps.add(a);
		return data;
	}

	/** signs li in and opens the recommended apps from settings (the side menu's 设置) */
	private Products_Commend_Activity openApps() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		MoreACT more = TestSupport.menuEntry(main, "设置", MoreACT.class);
		more.findViewById(R.id.products_commend).performClick();
		return TestSupport.next(more, Products_Commend_Activity.class);
	}

	/** the download list, from the recommended apps' title bar */
	private static ActivityController<ApplicationDownACT> downloadList(Products_Commend_Activity apps) {
		apps.findViewById(R.id.btn_right_2).performClick();
		Intent started = shadowOf(apps).getNextStartedActivity();
		assertEquals(ApplicationDownACT.class.getName(), started.getComponent().getClassName());
		ActivityController<ApplicationDownACT> c = Robolectric.buildActivity(ApplicationDownACT.class, started).setup();
		TestSupport.idle();
		return c;
	}

	/** the thread lengths saved for the url, once they stop changing */
	private static Map<Integer, Integer> settled(String url) throws InterruptedException {
		AppDownService service = new AppDownService(RuntimeEnvironment.getApplication());
		Map<Integer, Integer> last = null;
		for (int i = 0; i < 10; i++) {
			Thread.sleep(1200);
			TestSupport.idle();
			Map<Integer, Integer> now = service.getData(url);
			if (now.size() == 3 && now.equals(last)) {
				return now;
			}
			last = now;
		}
		throw new AssertionError("download still running: " + last);
	}

	/** the group names the list shows, top down */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.group_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** the list's row that shows the text */
	private static View row(ListView list, String text) {
		View v = TestSupport.findText(list, text);
		assertNotNull(text, v);
		return TestSupport.rowOf(list, v);
	}
}
