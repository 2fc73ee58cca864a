/*
 * Exercises the main screen against a local backend with two users and a hiking group that one
 * owns and the other has joined; every test signs in as the member through a silent launch. The
 * tests cover the feed's first page, pull-down refresh and load-more, the side menu and the
 * screens it starts, the screen each kind of feed item opens, the share mark's group list, and
 * deleting one's own post by long press, also after a failed load-more. The helpers at the end
 * read rows as the list shows them, scrolling them into view first.
 */
package miriren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.act.GroupMainACT;
import miriren.groups.act.MoreACT;
import miriren.groups.act.MyHomeACT;
import miriren.groups.act.NewGroupACT;
import miriren.groups.act.RecommendACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.act.TrendsLetterMessageACT;
import miriren.groups.comment.ActivityDetailACT;
import miriren.groups.comment.DiscussDetACT;
import miriren.groups.comment.SpeechDetACT;
import miriren.groups.comment.VoteACT;
import miriren.groups.parser.GroupSummaryData;
import miriren.groups.util.DBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/** M1–M4: the main screen's feed, side menu, feed items, sharing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Backend backend;
	private Store.User li, wang;
	private Store.Group hiking;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("13800000001", "secret2", "小王");
		hiking = backend.store.addGroup("登山队", wang.uid);
		hiking.members.add(li.uid);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void feedShowsMyGroupsPostsRefreshesLoadsMoreAndIsSavedOnExit() throws Exception {
		// This post is in a group the signed-in user hasn't joined, so it must never appear in any
		// of the thirteen rows checked further down.
		Store.Group other = backend.store.addGroup("别人的群", wang.uid);
		post(other, wang, 3, "不该看到");
		// Twelve posts make more than one page. The first page shows ten, newest first, so row 0
		// holds the twelfth post and row 9 the third.
		for (int n = 1; n <= 12; n++) {
			post(hiking, wang, 3, "帖子" + n);
		}
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ListView list = summaryList(main);
		TestSupport.idleUntil("first page", () -> TestSupport.rows(list) == 10);
		assertTrue(rowTexts(list, 9).contains("帖子3"));
		assertTrue(rowTexts(list, 0).contains("帖子12"));
		assertTrue(rowTexts(list, 0).contains("登山队"));

		// someone posts; pulling the list down shows it on top
		post(hiking, wang, 3, "新帖");
		// The list is scrolled back to its top first, because earlier checks scrolled rows into
		// view. After the pull, the new post is in row 0 and the page still has ten rows.
		list.scrollListBy(-100000);
		TestSupport.idleFor(100);
		TestSupport.pullDown(main.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> rowTexts(list, 0).contains("新帖"));
		assertEquals(10, TestSupport.rows(list));

		// the foot row loads the rest after the rows shown
		TestSupport.scrollToEnd(list, 20);
		// Thirteen posts are in the group now, so load-more adds the three after the ten shown,
		// the oldest last. Once nothing is left, the foot row's text is gone.
		TestSupport.tapText(list, "点击加载更多");
		TestSupport.idleUntil("more", () -> TestSupport.rows(list) == 13);
		assertTrue(rowTexts(list, 12).contains("帖子1"));
		assertEquals(0, countText(list, "点击加载更多"));
		for (int n = 0; n < 13; n++) {
			assertFalse(rowTexts(list, n).contains("不该看到"));
		}

		// Back opens the menu, Back again asks to quit; quitting saves the feed and the groups
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back needs fake time for the menu to slide out. The wait then needs both the
		// group-list request and the hiking group showing in the menu before the second Back,
		// which asks to quit.
		TestSupport.idleFor(500);
		TestSupport.idleUntil("menu groups", () -> TestSupport.sent(backend, "glst") > 0
				&& TestSupport.shownIn(TestSupport.menu(main), "登山队") != null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.is_exit), shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(main.isFinishing());
		// The feed is written as a serialized object under the app's cache folder, named by the
		// user's uid. The wait needs the file to have content and the database to hold the one
		// group before the file is read back.
		File saved = new File("/data/data/miriren.groups/cache/groupsummary_" + li.uid + ".obj");
		TestSupport.idleUntil("saved", () -> saved.length() > 0
				&& DBUtil.getGroupListCount(RuntimeEnvironment.getApplication()) == 1);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			GroupSummaryData data = (GroupSummaryData) in.readObject();
			// The saved object holds ten items with the refreshed post first, although thirteen
			// rows were shown after load-more.
			assertEquals(10, data.groups_list.size());
			assertEquals("新帖", data.groups_list.get(0).to);
		}
	}

	@Test
	public void sideMenuShowsItsEntriesAndMyGroupsAndOpensEach() {
		// This group is one the member owns rather than joined; the menu must list it as well as
		// the hiking group.
		backend.store.addGroup("读书会", li.uid);
		post(hiking, wang, 3, "周六去香山");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// Waiting for the single feed row ensures the first load is done before the menu is
		// opened.
		TestSupport.idleUntil("feed", () -> TestSupport.rows(summaryList(main)) == 1);

		// the menu button slides the menu out: the fixed entries, then my groups
		main.findViewById(R.id.BtnSlide).performClick();
		ListView menu = TestSupport.menu(main);
		TestSupport.idleUntil("my groups", () -> TestSupport.shownIn(menu, "读书会") != null);
		for (String entry : new String[] { "群组动态", "消息中心", "找群组", "个人主页", "设置", "创建群组", "登山队" }) {
			assertTrue(entry, TestSupport.shownIn(menu, entry) != null);
		}

		// Each tap's intent is taken off the queue by started(), so the next check sees only the
		// activity that the next tap starts.
		TestSupport.tapRow(menu, "登山队");
		Intent group = started(main, GroupMainACT.class);
		assertEquals(hiking.gid, group.getStringExtra("groupId"));
		assertEquals("登山队", group.getStringExtra("gName"));
		// These extras match what TestSupport.groupHome builds for a group without a cached page.
		assertFalse(group.getBooleanExtra("read_cache", true));

		TestSupport.tapRow(menu, "消息中心");
		assertEquals(5, started(main, TrendsLetterMessageACT.class).getIntExtra("from_where", 0));
		TestSupport.tapRow(menu, "找群组");
		started(main, RecommendACT.class);
		TestSupport.tapRow(menu, "创建群组");
		started(main, NewGroupACT.class);

		// settings first fetch my settings (my), my home my profile and posts (my, evfo)
		TestSupport.tapRow(menu, "设置");
		// Settings and my home start nothing until their requests are answered, so the test waits
		// for a queued activity.
		TestSupport.idleUntil("settings", () -> shadowOf(main).peekNextStartedActivity() != null);
		// The peek leaves the intent queued, so started() can still take it. The request counts
		// are cumulative, which is why the my-home check expects two of them.
		assertEquals(23, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		started(main, MoreACT.class);
		assertEquals(1, TestSupport.sent(backend, "my"));

		TestSupport.tapRow(menu, "个人主页");
		TestSupport.idleUntil("my home", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(li.uid, started(main, MyHomeACT.class).getStringExtra("uid"));
		assertEquals(2, TestSupport.sent(backend, "my"));
		assertEquals(1, TestSupport.sent(backend, "evfo"));
	}

	@Test
	public void tappingAFeedItemOpensTheScreenOfItsKind() {
		// The post helper dates each post by the number of posts stored before it, so these five
		// get increasing dates in the order they are created.
		Store.Post event = post(hiking, wang, 1, "周六爬山");
		Store.Post vote = post(hiking, wang, 2, "去哪座山");
		Store.Post discussion = post(hiking, wang, 3, "装备讨论");
		Store.Post speech = post(hiking, wang, 4, "");
		post(hiking, wang, 5, "本周六集合");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ListView list = summaryList(main);
		TestSupport.idleUntil("feed", () -> TestSupport.rows(list) == 5);

		// newest first: the message, the speech, the discussion, the vote, the event
		Intent group = tapFeed(main, list, 0, GroupMainACT.class);
		assertEquals(hiking.gid, group.getStringExtra("groupId"));
		assertEquals("登山队", group.getStringExtra("gName"));
		assertEquals(1, TestSupport.sent(backend, "ghom"));

		Intent speechScreen = tapFeed(main, list, 1, SpeechDetACT.class);
		assertEquals("登山队", speechScreen.getStringExtra("gName"));
		assertEquals("小王", speechScreen.getStringExtra("uName"));
		// Each detail screen is started only after its own request, and that request carries the
		// post's id in its w field; the last request of each op is the one this tap caused.
		assertEquals(speech.id, TestSupport.lastRequest(backend, "yvpo").get("w"));

		Intent discussScreen = tapFeed(main, list, 2, DiscussDetACT.class);
		assertEquals(1, discussScreen.getIntExtra("group_tp", 0));
		assertEquals("小王", discussScreen.getStringExtra("uName"));
		assertEquals(discussion.id, TestSupport.lastRequest(backend, "tvpo").get("w"));

		assertEquals("登山队", tapFeed(main, list, 3, VoteACT.class).getStringExtra("gName"));
		assertEquals(vote.id, TestSupport.lastRequest(backend, "vdet").get("w"));

		Intent eventScreen = tapFeed(main, list, 4, ActivityDetailACT.class);
		assertFalse(eventScreen.getBooleanExtra("refresh", true));
		assertEquals("小王", eventScreen.getStringExtra("uName"));
		assertEquals(event.id, TestSupport.lastRequest(backend, "ddet").get("w"));
	}

	@Test
	public void theShareMarkOfAPostSentToSeveralGroupsListsThoseGroups() {
		// A second group the member has joined. Adding its gid to the shared post below makes that
		// post belong to both groups.
		Store.Group club = backend.store.addGroup("读书会", wang.uid);
		club.members.add(li.uid);
		post(hiking, wang, 3, "只发一个群");
		Store.Post both = post(hiking, wang, 3, "两个群都发了");
		both.shared.add(club.gid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ListView list = summaryList(main);
		TestSupport.idleUntil("feed", () -> TestSupport.rows(list) == 2);

		// a post of one group has no share action; the shared one lists its groups
		row(list, 1).findViewById(R.id.shareLL).performClick();
		// Row 1, the single-group post, was tapped first and must start nothing. Otherwise the
		// peek below would see its intent, and there would be more than one gsgs request.
		row(list, 0).findViewById(R.id.shareLL).performClick();
		TestSupport.idleUntil("share list", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(1, TestSupport.sent(backend, "gsgs"));
		assertEquals(both.id, TestSupport.lastRequest(backend, "gsgs").get("w"));
		assertEquals(100, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		Intent in = started(main, SelectGroupACT.class);
		assertEquals(2, in.getIntExtra("from_where", 0));
		// The share screen runs from the exact intent the main screen started. Its list therefore
		// shows what was passed along: both groups, two rows, and no second title-bar button.
		SelectGroupACT groups = TestSupport.run(SelectGroupACT.class, in);
		ListView shown = (ListView) groups.findViewById(R.id.list);
		assertTrue(TestSupport.shownIn(shown, "登山队") != null);
		assertTrue(TestSupport.shownIn(shown, "读书会") != null);
		assertEquals(2, TestSupport.rows(shown));
		assertTrue(TestSupport.findText(groups.getWindow().getDecorView(), groups.getString(R.string.share_groups)) != null);
		assertFalse(groups.findViewById(R.id.btn_right_2).isShown());
	}

	@Test
	public void longPressOnMyOwnPostDeletesIt() {
		// The member's own post is created first, so it is the older one and appears in row 1
		// below the other user's post.
		post(hiking, li, 3, "我的帖子");
		post(hiking, wang, 3, "别人的帖子");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ListView list = summaryList(main);
		TestSupport.idleUntil("feed", () -> TestSupport.rows(list) == 2);

		longPress(list, 1);
		// Item 0 of the long-press menu is chosen, then the confirm dialog's positive button. The
		// feed is then fetched again, leaving only the other user's post in both the list and the
		// backend's store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("refetched", () -> TestSupport.rows(list) == 1 && TestSupport.sent(backend, "gdelself") == 1);
		assertTrue(rowTexts(list, 0).contains("别人的帖子"));
		assertEquals(1, backend.store.posts.size());
		assertEquals(main.getString(R.string.group_action_del_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterAFailedLoadMoreADeletionStillRefreshesTheFeed() throws Exception {
		// Eleven posts by the other user plus the member's own, created last, make twelve. The
		// first page shows ten with the own post in row 0, and load-more has two left.
		for (int n = 1; n <= 11; n++) {
			post(hiking, wang, 3, "帖子" + n);
		}
		post(hiking, li, 3, "我的帖子");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ListView list = summaryList(main);
		TestSupport.idleUntil("feed", () -> TestSupport.rows(list) == 10);

		// the server can't be reached while the next page loads
		backend.stop();
		TestSupport.scrollToEnd(list, 20);
		TestSupport.tapText(list, "点击加载更多");
		TestSupport.idleUntil("failure shown", () -> main.getString(R.string.refresh_failure).equals(ShadowToast.getTextOfLatestToast()));
		// The backend is up again before the deletion, so only the load-more request met it
		// stopped.
		backend.start();

		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After deleting, the feed is fetched from the top. Row 0 becomes the newest remaining
		// post, the eleventh, and the deleted post is not in row 1.
		TestSupport.idleUntil("refetched", () -> TestSupport.sent(backend, "gdelself") == 1 && rowTexts(list, 0).contains("帖子11"));
		assertFalse(rowTexts(list, 1).contains("我的帖子"));
	}

	// ---- helpers

	/** a post dated by the number of posts before it */
	private Store.Post post(Store.Group g, Store.User u, int type, String text) {
		// Dates cycle through nine days: with nothing stored the date is day 1, with three posts
		// day 4, and after nine posts it wraps back to day 1, so dates repeat in feeds of more
		// than nine posts.
		return TestSupport.post(backend.store, g, u, type, text, "2012-06-0" + (1 + backend.store.posts.size() % 9) + " 10:00");
	}

	private static ListView summaryList(HMainACT main) {
		return (ListView) main.findViewById(R.id.pull_down_view).findViewById(R.id.list);
	}

	/** the row of feed item n as the list shows it, scrolled into view */
	private static View row(ListView list, int n) {
		// The position counts the header views, so feed item 0 comes after them. The list is
		// scrolled only when the row is off screen or nothing is laid out. The child index is the
		// position minus the first visible position.
		int position = list.getHeaderViewsCount() + n;
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()
				|| list.getChildCount() == 0) {
			list.setSelection(position);
			TestSupport.idleFor(100);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> rowTexts(ListView list, int n) {
		List<String> out = new ArrayList<>();
		// A missing row gives an empty list, so contains() checks on it fail rather than throw.
		if (n < TestSupport.rows(list)) {
			texts(row(list, n), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		// Hidden views and everything under them are skipped; texts are gathered depth first, so a
		// row's texts come in layout order.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** the intent of the activity `from` started last, which must be of that class */
	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so the same started
		// screen is never seen twice.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertTrue(from.getClass().getSimpleName() + " started nothing", in != null);
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	/** taps feed item n and waits for the screen it opens: that screen's intent */
	private static Intent tapFeed(HMainACT main, ListView list, int n, Class<?> expected) {
		View v = row(list, n);
		int position = list.getHeaderViewsCount() + n;
		// The item click uses the header-adjusted position and the adapter's id, as the list would
		// report a tap on that row.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		TestSupport.idleUntil(expected.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
		return started(main, expected);
	}

	/** a finger held on feed item n */
	private static void longPress(ListView list, int n) {
		View v = row(list, n);
		long t = SystemClock.uptimeMillis();
		// The touch points are the row's centre in the list's coordinates. Fake time runs 200 ms
		// past the system long-press timeout before the finger is lifted, so a long click fires
		// instead of a tap.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		TestSupport.idleFor(android.view.ViewConfiguration.getLongPressTimeout() + 200);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
	}

	private static int countText(View v, String text) {
		// Gives only 0 or 1, because findText stops at the first match; it tells whether the text
		// is shown at all.
		return TestSupport.findText(v, text) == null ? 0 : 1;
	}
}
