/*
 * Exercises the app's request path without screens. A login is queued either through
 * GroupsAppliction.addAfterLoginTask or as an XmlProtocol task built by hand, and the callbacks
 * record their outcome as words in a list. Both ways read the saved login from SettingHelper, so
 * saveLogin must run before the request is queued. The cache test shows that a reply stored under
 * a cache path is replayed once the backend has stopped.
 */
package miriren.groups.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import miriren.groups.GroupsAppliction;
import miriren.groups.TestSupport;
import miriren.groups.util.HDDialog;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The request pipeline: XmlProtocol → addTask → TaskPool → HttpTask → handler → HDialog, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
	private Backend backend;
	private GroupsAppliction app;
	/**
	 * Callbacks append "succeed", "fall", "error" or "hit". Tests idle until the list is non-empty
	 * and compare its whole string, so a second callback fails them.
	 */
	private final List<String> outcome = new ArrayList<>();

	private final GroupsAppliction.IafterLogin afterLogin = new GroupsAppliction.IafterLogin() {
		public void onSucceed() {
			outcome.add("succeed");
		}

		public void onFall() {
			outcome.add("fall");
		}

		public void onError() {
			outcome.add("error");
		}
	};

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		backend.store.addUser("li@mail.example", "secret1", "小李");
	}

	@After
	public void stop() {
		backend.stop();
	}

	private void saveLogin(String number, String password) {
		SettingHelper.setUserLastNumber(app, number);
		SettingHelper.setPswd(app, password);
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		saveLogin("li@mail.example", "secret1");
		// The after-login task logs in with the saved number and password and reports through this
		// listener.
		app.addAfterLoginTask(afterLogin);
		TestSupport.idleUntil("login", () -> !outcome.isEmpty());

		assertEquals("[succeed]", outcome.toString());
		LoginData login = app.getDataCreator().getLoginDataInstance();
		assertEquals(backend.store.byLogin("li@mail.example").uid, login.uid);
		assertEquals("小李", login.ni);
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		saveLogin("li@mail.example", "wrong");
		app.addAfterLoginTask(afterLogin);
		TestSupport.idleUntil("login", () -> !outcome.isEmpty());
		assertEquals("[fall]", outcome.toString());
		// On a refused login, srsh_s4 in the login data is not empty.
		assertTrue(app.getDataCreator().getLoginDataInstance().srsh_s4.length() > 0);
	}

	@Test
	public void cachedReplyIsReplayedWhenTheServerIsGone() throws Exception {
		saveLogin("li@mail.example", "secret1");
		// The first send, with the backend running, fills this cache file; the second finds it
		// once the server is gone.
		String cache = "/data/data/miriren.groups/cache/login.test";
		send(cache);
		assertEquals("[hit]", outcome.toString());

		backend.stop();
		outcome.clear();
		// A new login data instance drops the ni read from the first reply, so the ni check below
		// can pass only from the replayed cache.
		app.getDataCreator().newLoginDataInstance();
		send(cache);
		assertEquals("[hit]", outcome.toString());
		assertEquals("小李", app.getDataCreator().getLoginDataInstance().ni);
	}

	private void send(String cache) {
		XMLRequestBodyers.LoginXml lx = new XMLRequestBodyers.LoginXml(app);
		lx.em = SettingHelper.getUserLastNumber(app);
		lx.pwd = SettingHelper.getPwd(app);
		// The LoginXml body is posted to login_ip plus request_user. Which callback the HDDialog
		// gets, hit or error, is what the outcome list records.
		XmlProtocol col = new XmlProtocol(HandlerFactory.creator(2, app), GroupsAppliction.login_ip
				+ GroupsAppliction.request_user, lx.toXml().getBytes(), new HDDialog() {
					public void hit() {
						outcome.add("hit");
					}

					public void error() {
						outcome.add("error");
					}
				}, app);
		col.setCache(cache);
		// The task is queued as TASKTYPE_GET, and send returns only after idling until a callback
		// has run.
		app.addTask(col.asTask(), GroupsAppliction.TASKTYPE_GET);
		TestSupport.idleUntil("reply", () -> !outcome.isEmpty());
	}
}
