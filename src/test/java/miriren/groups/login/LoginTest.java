/*
 * Tests the start page's two buttons and Back, then logging in through LoginACT against the
 * in-process Backend. The login cases are a successful e-mail login with its group summary and
 * saved settings, a wrong password, and empty fields. Each test clears the app folders, starts a
 * fresh backend and marks the guide as seen. The backend's stored users, groups and posts are what
 * the summary is compared with, and its recorded requests show what the app sent.
 */
package miriren.groups.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Backend;
import backend.Store;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.TestSupport;
import miriren.groups.parser.GroupSummaryData;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S3 (start page) and S4 (log in): from the launcher, past the guide already seen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Backend backend;
	private GroupsAppliction app;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		SettingHelper.setGuidState(app, true);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void startPageOpensLoginOrRegisterAndBackQuits() {
		StartACT start = TestSupport.startPage();
		start.findViewById(R.id.btn_register).performClick();
		// Only the started intent's class is checked; Robolectric records the intent but does not
		// build the next screen.
		assertEquals(RegisterByWaysACT.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// A fresh StartACT for each button, because getNextStartedActivity takes the recorded
		// intent off the queue and the tapped page may already be leaving.
		start = TestSupport.startPage();
		start.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginACT.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		start = TestSupport.startPage();
		start.onBackPressed();
		assertTrue("Back quits", start.isFinishing());
		// Back must finish the page without starting another, so the app quits rather than moving
		// to a new screen.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void loginByEmailShowsMyGroupsSummaryInMainScreen() throws Exception {
		Store.User li = backend.store.addUser("li@mail.example", "secret1", "小李");
		li.mo = "13900000002";
		Store.User wang = backend.store.addUser("13800000001", "secret2", "小王");
		Store.Group hiking = backend.store.addGroup("登山队", wang.uid);
		hiking.members.add(li.uid);
		Store.Group other = backend.store.addGroup("别人的群", wang.uid);
		// The post in the other group is from a group the user has not joined; the summary's two
		// entries below must come only from the joined group.
		TestSupport.post(backend.store, hiking, wang, 3, "周六去香山", TestSupport.now());
		TestSupport.post(backend.store, other, wang, 3, "不该看到", TestSupport.now());
		TestSupport.post(backend.store, hiking, wang, 3, "记得带水", TestSupport.now());

		LoginACT login = TestSupport.logIn("li@mail.example", "secret1");

		// Exactly one gconagg request follows a successful login; its reply is the summary read
		// below.
		assertEquals(1, TestSupport.sent(backend, "gconagg"));
		TestSupport.next(login, HMainACT.class);
		// later requests carry my phone, also after the next launch's own login
		Backend.Request summaryRequest = TestSupport.requests(backend, "gconagg").get(0);
		// The user logged in by e-mail, yet the srqh element of the summary request carries the
		// stored phone mo in e1, and that number is also saved as the user number.
		assertEquals(li.mo, summaryRequest.xml.find("srqh").get("e1"));
		assertEquals(li.mo, SettingHelper.getUserNumber(app));
		GroupSummaryData summary = app.getDataCreator().getGroupSummaryData();
		// The summary is checked by position: entry 0 must carry the latest post's text in to, and
		// entry 1 the group's name in gn.
		assertEquals(2, summary.groups_list.size());
		assertEquals("记得带水", summary.groups_list.get(0).to);
		assertEquals("登山队", summary.groups_list.get(1).gn);
		// the next launch logs in by itself (LaunchTest)
		assertEquals("li@mail.example", SettingHelper.getUserLastNumber(app));
		assertEquals("secret1", SettingHelper.getPwd(app));
		assertEquals(li.uid, SettingHelper.getUserUid(app));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		backend.store.addUser("li@mail.example", "secret1", "小李");
		LoginACT login = TestSupport.loginPage();
		TestSupport.typeLogin(login, "li@mail.example", "secret9");
		// Waits for both the single logon request and a toast, so the toast read below is the
		// reply to that request.
		TestSupport.idleUntil("reply", () -> TestSupport.sent(backend, "logon") == 1 && ShadowToast.shownToastCount() > 0);

		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(0, TestSupport.sent(backend, "gconagg"));
		// A refused login saves no password, and getPwd then gives the empty string.
		assertEquals("", SettingHelper.getPwd(app));
	}

	@Test
	public void emptyFieldsShowTheirMessageAndSendNothing() {
		LoginACT login = TestSupport.loginPage();
		TestSupport.typeLogin(login, "", "secret1");
		// Each empty field has its own string resource, checked straight after typeLogin, so it is
		// the app's own text rather than a server reply.
		assertEquals(login.getString(R.string.input_email_or_tel_info_lable), ShadowToast.getTextOfLatestToast());
		TestSupport.typeLogin(login, "li@mail.example", "");
		assertEquals(login.getString(R.string.pwd_no_null), ShadowToast.getTextOfLatestToast());
		// Half a second of idling gives any request queued despite the empty fields time to reach
		// the backend before the count is taken.
		TestSupport.idleFor(500);
		assertEquals(0, TestSupport.sent(backend, "logon"));
		assertFalse(login.isFinishing());
	}
}
