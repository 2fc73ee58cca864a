/*
 * Checks what a launch does when a login is already saved. With saved credentials only, the splash
 * screen logs in through one request to the local backend and opens the main screen. With a saved
 * group list and feed cache, it opens the main screen without sending anything. With a password
 * the backend rejects, it opens the start page. Each test starts a fresh backend holding one user
 * and marks the guide as seen, so the launch skips it; stop() shuts the backend down afterwards.
 */
package miriren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.Backend;
import backend.Store;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupSummaryData;
import miriren.groups.parser.LoginData;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.util.DBUtil;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: a launch with a saved login logs in by itself, or opens the main screen at once from the saved groups. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Backend backend;
	private GroupsAppliction app;
	private Store.User li;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		SettingHelper.setGuidState(app, true);
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		li.mo = "13900000002";
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** what a login on LoginACT leaves behind for the next launch */
	private void savedLogin(String password) {
		// Every test stores the same login name, uid and phone number; only the password differs,
		// and that decides whether the backend accepts the silent login.
		SettingHelper.setUserLastNumber(app, "li@mail.example");
		SettingHelper.setPswd(app, password);
		SettingHelper.setUserUid(app, li.uid);
		SettingHelper.write_username(app, li.mo);
	}

	@Test
	public void savedLoginLogsInSilentlyAndOpensMainScreen() throws Exception {
		savedLogin("secret1");
		Activity splash = TestSupport.launch();
		TestSupport.idleUntil("silent login", splash::isFinishing);

		// One logon request only. The checks after it show that the request carried the saved
		// login name and phone number, and that the parsed reply holds the user's uid and number.
		assertEquals(1, TestSupport.sent(backend, "logon"));
		TestSupport.next(splash, HMainACT.class);
		Backend.Request logon = TestSupport.requests(backend, "logon").get(0);
		assertEquals("li@mail.example", logon.get("em"));
		assertEquals(li.mo, logon.xml.find("srqh").get("e1"));
		LoginData login = app.getDataCreator().getLoginDataInstance();
		assertTrue(login.isOk());
		assertEquals(li.uid, login.uid);
		assertEquals(li.mo, login.telephonyNumber);
	}

	@Test
	public void savedGroupsOpenMainScreenAtOnceFromCache() throws Exception {
		savedLogin("secret1");
		GroupListData groups = new GroupListData();
		GroupPOJO g = new GroupPOJO();
		g.group_id = "7";
		g.name = "登山队";
		groups.list.add(g);
		DBUtil.saveGroupList(app, groups);
		GroupSummaryData summary = new GroupSummaryData();
		summary.group_k1 = "1";
		summary.group_l1 = "1";
		GroupMainPOJO p = new GroupMainPOJO();
		p.i = 3;
		p.id = "9";
		p.w = "7";
		p.gn = "登山队";
		p.ni = p.sponsor = "小王";
		p.to = "周六去香山";
		summary.groups_list.add(p);
		// Both the group list in the database and the feed cache keyed by the user's uid are
		// saved. The assertions below expect the splash to finish during launch, with the
		// backend's request list still empty, and the cached feed item to be what the app's data
		// holder shows.
		CacheHelper.saveGroupSummaryDataObjCache(summary, li.uid);

		Activity splash = TestSupport.launch();

		assertTrue(splash.isFinishing());
		assertEquals("no wait for the server", 0, backend.requests.size());
		assertEquals("周六去香山", app.getDataCreator().getGroupSummaryData().groups_list.get(0).to);
		assertTrue("the main screen refreshes", app.getDataCreator().getFlagPOJO().groupMainRef);
		TestSupport.next(splash, HMainACT.class);
	}

	@Test
	public void savedLoginTheServerRefusesGoesToStartPage() {
		// The saved password no longer matches the one the backend stores, so the single logon
		// request is refused.
		savedLogin("changed1");
		Activity splash = TestSupport.launch();
		TestSupport.idleUntil("silent login", splash::isFinishing);

		assertEquals(StartACT.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, TestSupport.sent(backend, "logon"));
	}
}
