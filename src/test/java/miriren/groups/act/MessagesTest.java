/*
 * Drives the message centre under Robolectric against an in-process Backend. Other users' actions
 * are sent as raw XML requests through TestSupport.sendAs before li signs in, so her trends and
 * notices are already waiting when the centre loads. Tests then tap rows, confirm dialogs and pick
 * groups through the real screens, and check both the shown text and the Store, including which
 * trends for li remain. The helpers share one flow: askToBeAdded fills the notices tab,
 * openRequest swipes to it and opens a request, and pickGroup completes the group picker that the
 * request or card screen starts.
 */
package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import backend.Backend;
import backend.Store;
import backend.Xml;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.comment.CommentACT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** T1–T3: the message centre (trends and notices), a user's card, a request to be added to my groups. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private Backend backend;
	private Store.User li, wang, zhang;
	private Store.Group hiking, books;

	@Before
	public void start() throws Exception {
		// Cleared before the backend starts so no files from an earlier test are read.
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		Store s = backend.store;
		li = s.addUser("li@mail.example", "secret1", "小李");
		// li answers invitations herself (join way not direct)
		li.adf = "1";
		// 小王 registers with a number as his login, unlike li and 张三, who register with mail
		// addresses.
		wang = s.addUser("13800000001", "secret2", "小王");
		wang.idn = "爱爬山";
		// zhang registered by e-mail: he has no phone number
		zhang = s.addUser("zhang@mail.example", "secret3", "小张");
		hiking = s.addGroup("登山队", li.uid);
		hiking.members.add(wang.uid);
		books = s.addGroup("读书会", li.uid);
		// the phone's address book, empty
		TestSupport.DeviceContacts.install();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void myTrendsShowACommentOnMyPostAndInvitationsToAnswerThenClear() throws Exception {
		// The post is in 登山队 by li, so 小王's comment on it becomes a trend for her.
		Store.Post post = TestSupport.post(backend.store, hiking, li, 3, "周六去香山", "2012-06-01 10:00");
		// Xml.enc encodes the text before it goes into the XML body, as the app does for
		// user-typed text.
		TestSupport.sendAs(backend, wang, "<k>tnpo</k><w>" + post.id + "</w><z>" + Xml.enc("我也去") + "</z>");
		Store.Group club = backend.store.addGroup("棋社", wang.uid);
		Store.Group photos = backend.store.addGroup("摄影社", wang.uid);
		// Two invitations from 小王; because li's join way needs her answer, each becomes a trend
		// row she must accept or decline.
		TestSupport.sendAs(backend, wang, "<k>gadd</k><w>" + club.gid + "</w><v><na>" + Xml.enc("小李") + "</na><uid>" + li.uid + "</uid></v>");
		TestSupport.sendAs(backend, wang, "<k>gadd</k><w>" + photos.gid + "</w><v><na>" + Xml.enc("小李") + "</na><uid>" + li.uid + "</uid></v>");

		TrendsLetterMessageACT centre = messageCentre();
		ListView trends = TestSupport.messagePage(centre, 0);
		// Three rows are expected: two invitations and one comment, with the comment last at index
		// 2 as the oldest.
		TestSupport.idleUntil("trends", () -> TestSupport.rows(trends) == 3);
		// newest first: the two invitations, then the comment
		assertEquals("小王", TestSupport.text(TestSupport.row(trends, 2), R.id.user_nice));
		assertEquals("周六去香山", TestSupport.text(TestSupport.row(trends, 2), R.id.title));
		assertTrue(TestSupport.text(TestSupport.row(trends, 2), R.id.group_name).contains("我也去"));
		assertTrue(TestSupport.text(TestSupport.row(trends, 0), R.id.group_name).contains("摄影社"));

		// the comment opens the post's comments
		TestSupport.tapRow(trends, 2);
		CommentACT comments = TestSupport.awaitNext(centre, CommentACT.class);
		assertTrue(TestSupport.findText(comments.getWindow().getDecorView(), "我也去") != null);

		// 摄影社 accepted, 棋社 declined: each row goes
		TestSupport.tapRow(trends, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否同意加入：摄影社", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting removes the row, leaving two, and the next invitation, 棋社, moves up to index
		// 0.
		TestSupport.idleUntil("accepted", () -> TestSupport.rows(trends) == 2);
		assertTrue(photos.members.contains(li.uid));
		TestSupport.tapRow(trends, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil("declined", () -> TestSupport.rows(trends) == 1);
		assertFalse(club.members.contains(li.uid));
		// Declining removes li from the store's pending invites for 棋社 as well as leaving her out
		// of its members.
		assertFalse(backend.store.memberInvites.get(club.gid).contains(li.uid));

		// clearing empties the list, here and on the server
		assertTrue(centre.findViewById(R.id.btn_right_2).isShown());
		centre.findViewById(R.id.btn_right_2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("cleared", () -> TestSupport.rows(trends) == 0);
		assertEquals(centre.getString(R.string.clear_suc), ShadowToast.getTextOfLatestToast());
		// mine("postmsg") is empty, showing the clear also removed li's trends on the backend, not
		// just the rows on screen.
		assertEquals("[]", mine("postmsg").toString());
	}

	@Test
	public void aJoinRequestInMyNoticesIsAgreed() throws Exception {
		Store.Group photos = backend.store.addGroup("摄影社", li.uid);
		// A join request from 张三 for li's own group, with a reason, which shows on the notices
		// tab.
		TestSupport.sendAs(backend, zhang,
				"<k>reqgroup</k><ly>" + Xml.enc("我会修图") + "</ly><uid>" + zhang.uid + "</uid><id>" + photos.gid + "</id>");

		TrendsLetterMessageACT centre = messageCentre();
		// Notices are on the second page of the view flow, so it is swiped to before its list is
		// read.
		TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));
		ListView notices = TestSupport.messagePage(centre, 1);
		TestSupport.idleUntil("notices", () -> TestSupport.rows(notices) == 1);
		assertEquals("小张申请加入摄影社", TestSupport.text(TestSupport.row(notices, 0), R.id.content));
		assertEquals("我会修图", TestSupport.text(TestSupport.row(notices, 0), R.id.reasonId));

		TestSupport.row(notices, 0).findViewById(R.id.tongyi).performClick();
		TestSupport.idleUntil("agreed", () -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(photos.members.contains(zhang.uid));
		// reloaded: the request shows as answered
		TestSupport.idleUntil("answered", () -> !TestSupport.row(notices, 0).findViewById(R.id.tongyi).isEnabled());
		assertTrue(TestSupport.row(notices, 0).findViewById(R.id.tongyi).isShown());
	}

	@Test
	public void aUsersCardShowsHisDetailsAndAddsHimToMyGroup() throws Exception {
		askToBeAdded(wang, "我想加入");
		TrendsLetterMessageACT centre = messageCentre();
		UserInviteInfoACT request = openRequest(centre, 0);

		request.findViewById(R.id.u_material).performClick();
		UserRegistInfoACT card = TestSupport.awaitNext(request, UserRegistInfoACT.class);
		assertEquals("小王", TestSupport.text(card, R.id.u_name));
		// The card prefixes the account field with 用户ID：.
		assertEquals("用户ID：" + wang.mn, TestSupport.text(card, R.id.u_id));
		assertEquals("爱爬山", TestSupport.text(card, R.id.u_intro));
		// The registration line ends with 注册 after a time that depends on the test run, so only
		// its end is checked.
		assertTrue(TestSupport.text(card, R.id.u_regist_t).endsWith("注册"));

		card.findViewById(R.id.add_meLL).performClick();
		pickGroup(card, "读书会");
		TestSupport.idleUntil("added", () -> books.members.contains(wang.uid));
		// The card toasts add_group_suc once the add succeeds; the wait covers the request's round
		// trip.
		TestSupport.idleUntil("told", () -> card.getString(R.string.add_group_suc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRequestToBeAddedIsAcceptedIntoAChosenGroupAndAnotherRejected() throws Exception {
		askToBeAdded(wang, "我想加入");
		askToBeAdded(zhang, "带我一个");
		TrendsLetterMessageACT centre = messageCentre();

		// newest first: 小张 (shown by nickname, as he has no number), then 小王
		UserInviteInfoACT request = openRequest(centre, 0);
		// Newest first, so row 0 is 张三's request; without a number his name shows followed by an
		// opening bracket.
		assertTrue(TestSupport.text(request, R.id.u_name).startsWith("小张("));
		assertEquals("带我一个", TestSupport.text(request, R.id.u_intro));
		request.findViewById(R.id.yes).performClick();
		pickGroup(request, "读书会");
		TestSupport.idleUntil("accepted", request::isFinishing);
		assertEquals(request.getString(R.string.add_group_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(books.members.contains(zhang.uid));

		UserInviteInfoACT other = openRequest(centre, 1);
		// The second request is 小王's, whose sign line shows his nickname.
		assertEquals("小王", TestSupport.text(other, R.id.u_sign));
		other.findViewById(R.id.reject).performClick();
		TestSupport.idleUntil("rejected", other::isFinishing);
		assertEquals("您已拒绝加圈请求", ShadowToast.getTextOfLatestToast());
		assertFalse(books.members.contains(wang.uid));
		// After one accept and one reject, li has no groupmsg trends left on the backend.
		assertEquals("[]", mine("groupmsg").toString());
	}

	// ---- helpers

	/** another user opens li's card and asks her to add him to a group of hers (as UserRegistInfoACT sends it) */
	private void askToBeAdded(Store.User u, String reason) throws Exception {
		// Sent in the same order the card sends them; the reqgroup request itself carries the
		// literal text null as uid.
		TestSupport.sendAs(backend, u, "<k>he</k><uid>" + li.uid + "</uid>");
		TestSupport.sendAs(backend, u, "<k>reqgroup</k><ly>" + Xml.enc(reason) + "</ly><uid>null</uid>");
	}

	/** li, signed in, opens the message centre from the side menu of the main screen */
	private TrendsLetterMessageACT messageCentre() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// Signs li in afresh each time, so the centre loads whatever the backend holds at that
		// moment.
		return TestSupport.menuEntry(main, "消息中心", TrendsLetterMessageACT.class);
	}

	/** the notices tab's row n (a request to be added) opens the asker's request screen */
	private UserInviteInfoACT openRequest(TrendsLetterMessageACT centre, int n) {
		ListView notices = TestSupport.messagePage(centre, 1);
		// The first call swipes to the notices page and waits for it to load; later calls on the
		// same centre find rows already there and skip the swipe.
		if (TestSupport.rows(notices) == 0) {
			TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));
			TestSupport.idleUntil("notices", () -> TestSupport.rows(notices) > 0);
		}
		// Only rows whose text ends with 请求加入你的群组 are requests to be added, so the check guards
		// against tapping another kind of notice.
		assertTrue(TestSupport.text(TestSupport.row(notices, n), R.id.content).endsWith("请求加入你的群组"));
		TestSupport.tapRow(notices, n);
		return TestSupport.awaitNext(centre, UserInviteInfoACT.class);
	}

	/** the group picker `from` opens: ticks the group and confirms; the result goes back to `from` */
	private static void pickGroup(Activity from, String group) {
		TestSupport.idleUntil("picker", () -> shadowOf(from).peekNextStartedActivity() != null);
		// The launch intent is read before next() consumes it, because receiveResult needs that
		// exact intent to route the answer.
		Intent pick = shadowOf(from).peekNextStartedActivityForResult().intent;
		SelectGroupACT select = TestSupport.next(from, SelectGroupACT.class);
		ListView list = (ListView) select.findViewById(R.id.list);
		// The picker loads li's groups asynchronously, so it waits until the named group's text
		// appears before finding its row.
		TestSupport.idleUntil("my groups", () -> TestSupport.findText(list, group) != null);
		TestSupport.rowOf(list, TestSupport.findText(list, group)).performClick();
		select.findViewById(R.id.btn_right_2).performClick();
		assertTrue(select.isFinishing());
		// The picker's result code and intent are passed straight back to the opening screen,
		// which then sends the add.
		shadowOf(from).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}


	/** the ids of li's lines of that list the backend still holds */
	private List<String> mine(String list) {
		List<String> out = new ArrayList<>();
		// Iterates the backend's trends while holding the store's lock, so the list isn't walked
		// while the backend changes it.
		synchronized (backend.store) {
			for (Store.Trend t : backend.store.trends) {
				// Keeps only trends addressed to li in the named list; the ids come back in store
				// order.
				if (t.to.equals(li.uid) && t.list.equals(list)) {
					out.add(t.id);
				}
			}
		}
		return out;
	}
}
