package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.TestSupport;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** X1–X8: settings (MoreACT) and the screens it opens, account and profile, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Backend backend;
	private Store.User li;
	private HMainACT main;
	/** the intent the main screen opened settings with */
	private Intent moreIntent;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS);
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** signs li in and opens settings from the main screen's side menu, as the user does (my, then request 23) */
	private MoreACT settings() {
		if (main == null) {
			main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		}
		main.findViewById(R.id.BtnSlide).performClick();
		TestSupport.idleFor(500);
		ListView menu = TestSupport.menu(main);
		View row = null;
		for (int i = 0; i < 20 && row == null; i++) {
			row = TestSupport.findText(menu, "设置");
			if (row == null) {
				menu.scrollListBy(menu.getHeight() / 2);
				TestSupport.idleFor(50);
			}
		}
		assertNotNull("no settings row", row);
		row = TestSupport.rowOf(menu, row);
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// what was started before
		}
		TestSupport.clickRow(menu, row);
		TestSupport.idleUntil("settings", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(23, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		moreIntent = shadowOf(main).peekNextStartedActivity();
		return TestSupport.next(main, MoreACT.class);
	}

	/** taps the view and runs the screen it starts */
	private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		from.findViewById(id).performClick();
		return TestSupport.awaitNext(from, expected);
	}

	/** whether a switch shows on */
	private static boolean on(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.icon_on;
	}

	/** waits until a toast shows the text */
	private static void waitToast(String text) {
		TestSupport.idleUntil(text, () -> ShadowToast.showedToast(text));
	}

	@Test
	public void x1SwitchesAreSavedAndShownAgainAndTheUpdateCheckReportsTheNewVersion() {
		li.us = "1";
		MoreACT more = settings();
		// rp 0 and swh 0 are on, us 1 is on
		assertTrue(on(more, R.id.sms_set));
		assertTrue(on(more, R.id.uptl));
		assertTrue(on(more, R.id.user_on_off_set));

		more.findViewById(R.id.sms_set).performClick();
		waitToast("修改成功");
		assertEquals("1", li.rp);
		more.findViewById(R.id.user_on_off_set).performClick();
		TestSupport.idleUntil("swh", () -> !on(more, R.id.user_on_off_set));
		assertEquals("1", li.swh);
		// turning address-book matching off asks first
		more.findViewById(R.id.uptl).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("操作成功");
		assertEquals("0", li.us);
		assertFalse(on(more, R.id.sms_set) || on(more, R.id.uptl) || on(more, R.id.user_on_off_set));

		// back, and settings again (the main screen opens it at once now that it holds my settings)
		more.findViewById(R.id.btn_left).performClick();
		MoreACT again = Robolectric.buildActivity(MoreACT.class, moreIntent).setup().get();
		assertFalse(on(again, R.id.sms_set) || on(again, R.id.uptl) || on(again, R.id.user_on_off_set));

		backend.store.appVersion = "1.2";
		backend.store.appUrl = "http://dl.groups.example/groups-1.2.apk";
		backend.store.appNotes = "1.2版：新增同步设置";
		again.findViewById(R.id.upd_view).performClick();
		TestSupport.idleUntil("update dialog", () -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog upd = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(upd).getTitle().toString());
		assertEquals("1.2版：新增同步设置", shadowOf(upd).getMessage().toString());
		upd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent download = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.groups.example/groups-1.2.apk", download.getDataString());
	}

	@Test
	public void x2LoggingOutReturnsToTheStartPageAndTheNextLaunchDoesNotLogIn() {
		MoreACT more = settings();
		SetupACT setup = open(more, R.id.account_view, SetupACT.class);
		setup.findViewById(R.id.cancel_view).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要注销登录吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent start = shadowOf(setup).getNextStartedActivity();
		assertEquals(StartACT.class.getName(), start.getComponent().getClassName());
		assertTrue(setup.isFinishing() && more.isFinishing() && main.isFinishing());

		long logons = TestSupport.sent(backend, "logon");
		Activity splash = TestSupport.launch();
		TestSupport.idleFor(3000);
		assertEquals(StartACT.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(logons, TestSupport.sent(backend, "logon"));
	}

	@Test
	public void x3ChangePasswordNeedsTheRightOldOne() {
		SetupACT setup = open(settings(), R.id.account_view, SetupACT.class);
		ChangePasswordACT change = open(setup, R.id.edit_password_view, ChangePasswordACT.class);
		TestSupport.type(change, R.id.phone, "wrong12");
		TestSupport.type(change, R.id.pwd, "newpass9");
		TestSupport.type(change, R.id.rppwd, "newpass9");
		change.findViewById(R.id.btn_ok).performClick();
		waitToast("原密码错误");
		assertEquals("secret1", li.password);

		TestSupport.type(change, R.id.phone, "secret1");
		change.findViewById(R.id.btn_ok).performClick();
		waitToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("newpass9", li.password);
		// the next silent login sends the new one
		assertEquals("newpass9", SettingHelper.getPwd(change));
	}

	@Test
	public void x4FeedbackArrivesAndAnEmptyOneShowsItsMessage() {
		AskACT ask = open(settings(), R.id.ask_view, AskACT.class);
		ask.findViewById(R.id.submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		TestSupport.type(ask, R.id.content, "希望能按时间排序");
		ask.findViewById(R.id.submit).performClick();
		waitToast("发送成功");
		assertTrue(ask.isFinishing());
		assertEquals(1, backend.store.feedback.size());
		assertEquals("希望能按时间排序", backend.store.feedback.get(0).text);
	}

	@Test
	public void x5AboutShowsTheVersionAndOpensTheWebsite() {
		AboutACT about = open(settings(), R.id.about_view, AboutACT.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.about_web).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());
		about.findViewById(R.id.about_tel).performClick();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void x6TheCodeTheBackendSentVerifiesTheNumber() {
		CheckingTelEditAct edit = open(settings(), R.id.edit_phone_view, CheckingTelEditAct.class);
		TestSupport.type(edit, R.id.editTel, "13900000002");
		CheckingTelACT check = open(edit, R.id.nextBtn, CheckingTelACT.class);
		assertTrue(edit.isFinishing());
		String code = backend.store.codes.get("13900000002");
		assertNotNull(code);

		TestSupport.type(check, R.id.checking_num, code.equals("0000") ? "1111" : "0000");
		check.findViewById(R.id.ok).performClick();
		waitToast("验证码错误");
		assertEquals(0, li.au);

		TestSupport.type(check, R.id.checking_num, code);
		check.findViewById(R.id.ok).performClick();
		waitToast("验证成功");
		assertEquals(1, li.au);
		assertEquals("13900000002", li.mo);
	}

	@Test
	public void x7NameSexIntroAndPhotoAreSaved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		li.mo = "13800001111";
		li.au = 1;
		main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.initMyInfo("my", li.uid);
		MyHomeACT home = TestSupport.awaitNext(main, MyHomeACT.class);
		MyInfoACT info = open(home, R.id.name_layout, MyInfoACT.class);
		// saved unchanged, without an intro yet: nothing is sent
		info.findViewById(R.id.btn_right_2).performClick();
		assertEquals("资料没有修改", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.sent(backend, "setup"));

		TestSupport.type(info, R.id.user_name, "李小明");
		TestSupport.type(info, R.id.intro, "周末爬山");
		// a verified number is edited in place
		info.findViewById(R.id.user_phone).performClick();
		TestSupport.type(info, R.id.user_phone, "13900002222");
		info.findViewById(R.id.user_ziliao_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", ((TextView) info.findViewById(R.id.user_sex)).getText().toString());

		// a photo from the gallery, cropped
		info.findViewById(R.id.phoneFL).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.answerPick(info, Intent.ACTION_PICK, Uri.parse("content://media/external/images/media/7"), null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));

		info.findViewById(R.id.btn_right_2).performClick();
		waitToast("操作成功");
		assertTrue(info.isFinishing());
		assertEquals("李小明", li.ni);
		assertEquals("1", li.sex);
		assertEquals("周末爬山", li.idn);
		assertEquals("13900002222", li.mo);
		assertFalse(li.ns.isEmpty());
		assertTrue(backend.store.pictures.get(li.ns).length > 0);
	}

	@Test
	public void x8LinkAndUnlinkAnAccount() throws Exception {
		MoreACT more = settings();
		more.findViewById(R.id.syn_setting).performClick();
		Intent in = shadowOf(more).getNextStartedActivity();
		ActivityController<SynSettingACT> c = Robolectric.buildActivity(SynSettingACT.class, in).setup();
		SynSettingACT syn = c.get();
		TestSupport.idleUntil("sites", () -> syn.findViewById(R.id.sohu_layout).isShown());
		assertFalse(on(syn, R.id.sohu_setting));

		// linking opens the site's consent page in the browser; the user agrees there and comes back
		syn.findViewById(R.id.sohu_setting).performClick();
		TestSupport.idleUntil("browser", () -> shadowOf(syn).peekNextStartedActivity() != null);
		Intent browser = shadowOf(syn).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		c.pause().stop();
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		try (InputStream body = page.getInputStream()) {
			assertEquals(200, page.getResponseCode());
		}
		assertEquals("小李", li.links.get("3"));
		c.restart().start().resume();
		TestSupport.idleUntil("linked", () -> on(syn, R.id.sohu_setting));

		// unlinking: the backend drops it, and the next tap links again
		syn.findViewById(R.id.sohu_setting).performClick();
		TestSupport.idleUntil("unlinked", () -> !on(syn, R.id.sohu_setting));
		assertTrue(li.links.isEmpty());
		syn.findViewById(R.id.sohu_setting).performClick();
		TestSupport.idleUntil("browser again", () -> shadowOf(syn).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(syn).getNextStartedActivity().getAction());
		assertEquals(1, TestSupport.sent(backend, "wbbd"));
	}
}
