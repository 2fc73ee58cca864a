/*
 * Tests registration by e-mail, with and without a gallery photo, and by phone through the SMS
 * screens, each ending on the recommended-groups screen where groups are joined. It also tests a
 * refused duplicate e-mail and opening a recommended group's profile. Setup gives the fresh
 * backend two users and three groups: one with an extra member, one without, and one whose swh is
 * "1" and which is never offered. registerPage, sendEmailForm, recommendations and joinAllBut are
 * the shared steps. The tests compare the backend's Store and the app's saved settings with what
 * was typed.
 */
package miriren.groups.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.TestSupport;
import miriren.groups.act.GroupDetailACT;
import miriren.groups.act.GuidGroupListACT;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** S5 (register by e-mail), S6 (register by phone) and S8 (recommended groups after registration). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Backend backend;
	private GroupsAppliction app;
	/**
	 * The two groups expected among the recommendations, kept to check their members after
	 * joining.
	 */
	private Store.Group hiking, books;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		SettingHelper.setGuidState(app, true);
		// the groups there are to recommend
		Store.User wang = backend.store.addUser("13800000001", "secret2", "小王");
		Store.User zhao = backend.store.addUser("zhao@mail.example", "secret3", "小赵");
		books = backend.store.addGroup("读书会", zhao.uid);
		hiking = backend.store.addGroup("登山队", wang.uid);
		// The extra member puts hiking ahead of books, since the list orders groups by member
		// count.
		hiking.members.add(zhao.uid);
		// The third group gets swh "1"; joinAllBut's count of three rows, label included, shows it
		// is left out.
		backend.store.addGroup("不公开的群", wang.uid).swh = "1";
	}

	@After
	public void stop() {
		backend.stop();
	}

	private RegisterByWaysACT registerPage() {
		StartACT start = TestSupport.startPage();
		start.findViewById(R.id.btn_register).performClick();
		return TestSupport.next(start, RegisterByWaysACT.class);
	}

	/** 小李's e-mail registration, typed into the form and sent */
	private static void sendEmailForm(RegisterByWaysACT reg) {
		TestSupport.type(reg, R.id.ni, "小李");
		TestSupport.type(reg, R.id.email, "li@mail.example");
		TestSupport.type(reg, R.id.pwd, "secret1");
		reg.findViewById(R.id.ok).performClick();
	}

	/** the recommendations screen `from` opened, once its rows are in */
	private static GuidGroupListACT recommendations(Activity from) {
		GuidGroupListACT guide = TestSupport.next(from, GuidGroupListACT.class);
		ListView list = guide.findViewById(R.id.list);
		// More than two child views means the label row and both group rows are laid out, so
		// getChildAt(1) and getChildAt(2) below exist.
		TestSupport.idleUntil("recommendations shown", () -> list.getChildCount() > 2);
		return guide;
	}

	/** S8: the list shows the recommendations; unticking one and entering joins the rest and opens the main screen. */
	private void joinAllBut(Activity from, String uid, Store.Group unticked) {
		GuidGroupListACT guide = recommendations(from);
		ListView list = guide.findViewById(R.id.list);
		// row 0 only carries the section label; then most members first
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("登山队", ((TextView) list.getChildAt(1).findViewById(R.id.group_name)).getText().toString());
		assertEquals("读书会", ((TextView) list.getChildAt(2).findViewById(R.id.group_name)).getText().toString());
		if (unticked != null) {
			// unticked serves only as a flag here: the box tapped is always row 2's, which holds
			// books.
			list.getChildAt(2).findViewById(R.id.imgae_Checkadd_group).performClick();
		}
		guide.findViewById(R.id.btn_login).performClick();
		TestSupport.idleUntil("main screen", guide::isFinishing);
		assertEquals(HMainACT.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// One gbulkadd request carries all the ticked groups together.
		assertEquals(1, TestSupport.sent(backend, "gbulkadd"));
		assertTrue(hiking.members.contains(uid));
		// books gains the new user only when nothing was unticked.
		assertEquals(unticked == null, books.members.contains(uid));
	}

	@Test
	public void registerByEmailWithoutPhotoThenJoinRecommendedGroups() {
		RegisterByWaysACT reg = registerPage();
		sendEmailForm(reg);
		// By the time RegisterByWaysACT finishes, reg has been followed by exactly one logon and
		// one gydtjg request.
		TestSupport.idleUntil("recommended groups", reg::isFinishing);

		Store.User li = backend.store.byLogin("li@mail.example");
		assertNotNull(li);
		assertEquals("小李", li.ni);
		assertEquals("secret1", li.password);
		// No photo was picked, so reg gave no ns and the user's ns stays empty.
		assertEquals("", li.ns);
		assertEquals(1, TestSupport.sent(backend, "logon"));
		assertEquals(1, TestSupport.sent(backend, "gydtjg"));
		assertEquals(li.uid, SettingHelper.getUserUid(app));
		// Passing books as the group to untick leaves hiking as the only group joined.
		joinAllBut(reg, li.uid, books);
	}

	/** M8 from S8: a finger's tap on a recommended group's row (not its tick box) opens its profile, where it is joined */
	@Test
	public void aRecommendedGroupsProfileOpensFromItsRowAndJoins() {
		books.description = "一起读好书";
		RegisterByWaysACT reg = registerPage();
		sendEmailForm(reg);
		TestSupport.idleUntil("recommended groups", reg::isFinishing);
		GuidGroupListACT guide = recommendations(reg);
		ListView list = guide.findViewById(R.id.list);
		View row = list.getChildAt(2);
		// x is 30 px from the row's left edge and y its vertical middle. The down and up events go
		// to the ListView itself, so the list sees a tap on the row rather than a click on one
		// child view.
		float x = row.getLeft() + 30, y = row.getTop() + row.getHeight() / 2f;
		TestSupport.touch(list, MotionEvent.ACTION_DOWN, x, y);
		TestSupport.touch(list, MotionEvent.ACTION_UP, x, y);

		// The profile is awaited rather than read at once, as it opens only after the touch events
		// have been handled.
		GroupDetailACT profile = TestSupport.awaitNext(guide, GroupDetailACT.class);
		View root = profile.getWindow().getDecorView();
		assertEquals("读书会", TestSupport.text(root, R.id.name));
		assertEquals("一起读好书", TestSupport.text(root, R.id.intro));
		profile.findViewById(R.id.jiesbtn).performClick();
		// The join reply is detected by jiesbtn's text changing to the quoted label, then
		// confirmed in the backend's members.
		TestSupport.idleUntil("joined", () -> "退出本群".equals(TestSupport.text(root, R.id.jiesbtn)));
		assertTrue(books.members.contains(backend.store.byLogin("li@mail.example").uid));
		// Leaving the profile finishes only the profile; the recommendations screen stays open
		// underneath.
		profile.findViewById(R.id.btn_left).performClick();
		assertTrue(profile.isFinishing());
		assertFalse(guide.isFinishing());
	}

	@Test
	public void registerByEmailWithPhotoFromGallery() throws Exception {
		// Mounts external storage first, as the photo steps below work under /sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisterByWaysACT reg = registerPage();
		reg.findViewById(R.id.photo_camaro).performClick();
		// Item 1 of the photo dialog is the gallery choice, answered below with an
		// ACTION_GET_CONTENT result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.idle();
		// the system photo picker answers with a media content URI the app may read
		TestSupport.answerPick(reg, Intent.ACTION_GET_CONTENT,
				Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000"), TestSupport.jpeg(80, 60, Color.RED));
		TestSupport.idle();
		// the photo's folder, made by the application at process start (before the folders were cleared)
		new File("/sdcard/DCIM/.Camera").mkdirs();
		sendEmailForm(reg);
		TestSupport.idleUntil("recommended groups", reg::isFinishing);

		Store.User li = backend.store.byLogin("li@mail.example");
		// A photo part in reg makes the backend name the picture "u" plus the uid and keep its
		// bytes in pictures under that name.
		assertFalse(li.ns.isEmpty());
		byte[] photo = backend.store.pictures.get(li.ns);
		assertNotNull(photo);
		assertTrue(photo.length > 0);
		// the app keeps its own copy under the name the server gave the picture
		assertTrue(new File("/sdcard/DCIM/.Camera", li.ns + ".jpg").exists());
	}

	@Test
	public void registerByPhoneThenJoinRecommendedGroups() {
		RegisterByWaysACT reg = registerPage();
		TestSupport.type(reg, R.id.ni, "小刘");
		reg.findViewById(R.id.sms).performClick();
		// The SMS screen is started for a result; Robolectric does not launch it, so its intent is
		// taken from the shadow and the activity built here.
		Intent toSms = shadowOf(reg).getNextStartedActivityForResult().intent;
		RegisterBySMessageACT sms = Robolectric.buildActivity(RegisterBySMessageACT.class, toSms).setup().get();
		sms.findViewById(R.id.mobile_rigister_des).performClick();
		Intent toPhone = shadowOf(sms).getNextStartedActivityForResult().intent;
		RegisterACT phone = TestSupport.run(RegisterACT.class, toPhone);

		TestSupport.type(phone, R.id.phone, "13900000002");
		TestSupport.type(phone, R.id.pwd, "secret4");
		TestSupport.type(phone, R.id.cfm_pwd, "secret4");
		phone.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("registered and logged in", phone::isFinishing);
		// The loading dialog must have been dismissed once registration and login have ended.
		assertFalse("the loading dialog closed", ShadowDialog.getLatestDialog().isShowing());

		Store.User liu = backend.store.byLogin("13900000002");
		assertNotNull(liu);
		assertEquals("小刘", liu.ni);
		assertEquals("secret4", liu.password);
		assertEquals(1, TestSupport.sent(backend, "logon"));
		// Phone registration asks for recommendations with ydtjg, where the e-mail path sends
		// gydtjg.
		assertEquals(1, TestSupport.sent(backend, "ydtjg"));
		// saved as SplashACT reads a saved login
		assertEquals("13900000002", SettingHelper.getUserLastNumber(phone));
		assertEquals(liu.uid, SettingHelper.getUserUid(phone));
		// the results go back the way they came
		shadowOf(sms).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		// Each screen finishes once it receives the result of the screen it started.
		assertTrue(sms.isFinishing());
		shadowOf(reg).receiveResult(toSms, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		assertTrue(reg.isFinishing());
		// sms is the screen that started GuidGroupListACT here, and null means both groups are
		// joined.
		joinAllBut(sms, liu.uid, null);
	}

	@Test
	public void anEmailAlreadyRegisteredIsRefusedWithTheServersMessage() {
		// The e-mail belongs to another account beforehand, so reg must answer with the
		// already-registered error.
		backend.store.addUser("li@mail.example", "other", "别人");
		RegisterByWaysACT reg = registerPage();
		sendEmailForm(reg);
		TestSupport.idleUntil("reply", () -> TestSupport.sent(backend, "reg") == 1 && ShadowToast.shownToastCount() > 0);
		// A further 100 ms lets any later toast appear, so the assertion shows that the latest one
		// is still the server's message.
		TestSupport.idleFor(100);
		assertEquals("该帐号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// No logon follows a refused registration.
		assertEquals(0, TestSupport.sent(backend, "logon"));
	}
}
