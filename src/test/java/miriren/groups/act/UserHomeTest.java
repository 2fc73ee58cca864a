/*
 * Robolectric tests of another user's home screen, run against an in-process backend that each
 * test starts fresh and stops afterwards. The seed data gives wang one group he created (登山队) and
 * makes him a member of li's 读书会, while li also owns 摄影社. Every test signs li in on the main
 * screen, opens wang's home as an avatar tap would, and checks the profile, his posts, his created
 * and joined group pages, or an invitation into li's groups. The helpers read list rows through
 * the adapter, so rows that are not on screen are counted too.
 */
package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** M6: a user's home (MyHomeACT): profile and posts, the groups he created and joined, inviting him into my groups. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {
	private Backend backend;
	private Store.User li, wang;
	private Store.Group hiking, books, photos;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		Store s = backend.store;
		li = s.addUser("li@mail.example", "secret1", "小李");
		wang = s.addUser("wang@mail.example", "secret2", "老王");
		hiking = s.addGroup("登山队", wang.uid);
		books = s.addGroup("读书会", li.uid);
		books.members.add(wang.uid);
		photos = s.addGroup("摄影社", li.uid);
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** a discussion of u's, timed by the number of posts before it */
	private void post(Store.User u, Store.Group g, String text) {
		// Each post's time is "10:" plus ten plus the posts already stored, so the first post gets
		// 10:10 and the next 10:11; later posts carry later times and should list first.
		TestSupport.post(backend.store, g, u, 3, text, "10:" + (10 + backend.store.posts.size()));
	}

	/** li, signed in on the main screen, opens wang's home as an avatar tap does (initMyInfo "he") */
	private MyHomeACT wangsHome() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// The activity started by the main screen is picked up with awaitNext, so the returned
		// MyHomeACT belongs to this sign-in.
		main.initMyInfo("he", wang.uid);
		return TestSupport.awaitNext(main, MyHomeACT.class);
	}

	/** the texts of the rows a list shows, headers and footers left out */
	private static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Rows run from the header count up to the count less the footers; with one header, ten
		// posts and one foot row the count is 12 and n runs from 1 to 10. getView with a null
		// convertView builds every row fresh, visible or not.
		for (int n = list.getHeaderViewsCount(); n < a.getCount() - list.getFooterViewsCount(); n++) {
			out.add(((TextView) a.getView(n, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/**
	 * Collects, depth first, every ListView under v that has the id. The group screen holds two
	 * pages whose lists share one id, so index 0 is the created page and index 1 the joined page,
	 * as the tests use them.
	 */
	private static List<ListView> lists(View v, int id) {
		List<ListView> out = new ArrayList<>();
		if (v.getId() == id) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(n), id));
			}
		}
		return out;
	}

	@Test
	public void hisHomeShowsProfilePostsAndGroups() {
		post(wang, hiking, "周六去香山");
		post(li, books, "我也去");
		post(wang, books, "下周读三体");
		// a hidden group of his that I am not in
		Store.Group secret = backend.store.addGroup("密室", backend.store.addUser("zhao@mail.example", "secret3", "小赵").uid);
		// zhao created it, so for wang it counts as joined, not created; swh "1" is what makes it
		// hidden.
		secret.swh = "1";
		secret.members.add(wang.uid);
		MyHomeACT home = wangsHome();

		assertEquals("资料", TestSupport.text(home, R.id.title));
		assertEquals("老王", TestSupport.text(home, R.id.user_name));
		assertEquals("群组号：" + wang.mn, TestSupport.text(home, R.id.uid));
		ListView posts = (ListView) home.findViewById(R.id.list);
		// Only wang's posts appear, newest first: 下周读三体 (10:12) before 周六去香山 (10:10); li's 我也去 is
		// left out.
		assertEquals("[下周读三体, 周六去香山]", rows(posts, R.id.group_discuss_info).toString());
		// One created (登山队) and two joined (读书会 and the hidden 密室).
		assertEquals("1\n我创建的", TestSupport.text(home, R.id.my_build));
		assertEquals("2\n我加入的", TestSupport.text(home, R.id.my_add));

		// straight after the launch, before my own group list was ever shown
		home.findViewById(R.id.my_add).performClick();
		MyBuildOrJoinGroupACT groups = TestSupport.awaitNext(home, MyBuildOrJoinGroupACT.class);
		assertEquals("老王", TestSupport.text(groups, R.id.title));
		List<ListView> pages = lists(groups.getWindow().getDecorView(), R.id.mygroup_list);
		// The joined list fills after a request, so the test waits for rows before reading them.
		TestSupport.idleUntil("joined list", () -> rows(pages.get(1), R.id.quan_item_name).size() > 0);
		// The second row has an empty name; it is the notice row whose text is checked next.
		assertEquals("[读书会, ]", rows(pages.get(1), R.id.quan_item_name).toString());
		// the last row counts his hidden group that I am not in
		assertEquals(groups.getString(R.string.group_new_checking_member0) + "1" + groups.getString(R.string.group_listnovis),
				rows(pages.get(1), R.id.tixing_Text_id).get(1));

		// The joined page shows first, and a right swipe brings the created page into view.
		TestSupport.swipeRight(groups.findViewById(R.id.viewflow));
		TestSupport.idleUntil("created list", () -> rows(pages.get(0), R.id.quan_item_name).size() > 0);
		assertEquals("[登山队]", rows(pages.get(0), R.id.quan_item_name).toString());
	}

	@Test
	public void inviteHimIntoMyGroups() {
		MyHomeACT home = wangsHome();
		home.findViewById(R.id.addIV).performClick();
		// The tap fetches li's groups before SelectGroupACT starts, so the test waits for the
		// started intent.
		TestSupport.idleUntil("my groups", () -> shadowOf(home).peekNextStartedActivity() != null);
		// The intent is kept so that the result can later be handed back to the home screen
		// through it.
		Intent pick = shadowOf(home).peekNextStartedActivity();
		SelectGroupACT select = TestSupport.next(home, SelectGroupACT.class);
		ListView list = (ListView) select.findViewById(R.id.list);
		// Only groups li created are offered; 登山队 is wang's own group.
		assertEquals("[读书会, 摄影社]", rows(list, R.id.quan_item_name).toString());
		// Row 0 is 读书会, and its check box is disabled because wang is already a member.
		assertFalse("he is in 读书会 already", list.getChildAt(0).findViewById(R.id.check).isEnabled());

		// Checks 摄影社, then the right button sends the invitation.
		list.getChildAt(1).performClick();
		select.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", select::isFinishing);
		assertEquals(202, shadowOf(select).getResultCode());
		assertTrue(photos.members.contains(wang.uid));
		// Nothing was added to 读书会, so its member list keeps its two entries.
		assertEquals(2, books.members.size());

		// back on his home the posts are fetched again
		long before = TestSupport.sent(backend, "evfo");
		shadowOf(home).receiveResult(pick, 202, null);
		TestSupport.idleUntil("posts again", () -> TestSupport.sent(backend, "evfo") > before);
	}

	/** his posts come ten a page; the foot row adds the next page, also after the posts were fetched again */
	@Test
	public void moreOfHisPosts() {
		// Twelve posts get times 10:10 to 10:21, two more than one page holds.
		for (int n = 1; n <= 12; n++) {
			post(wang, hiking, "第" + n + "条");
		}
		MyHomeACT home = wangsHome();
		ListView posts = (ListView) home.findViewById(R.id.list);
		assertEquals(10, rows(posts, R.id.group_discuss_info).size());
		// to his groups and back (result 202): the posts are fetched again from the start
		home.findViewById(R.id.my_build).performClick();
		TestSupport.idleUntil("created groups", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = shadowOf(home).peekNextStartedActivity();
		MyBuildOrJoinGroupACT groups = TestSupport.next(home, MyBuildOrJoinGroupACT.class);
		// The left button closes the group screen, and its result code is passed back to the home
		// screen.
		groups.findViewById(R.id.btn_left).performClick();
		// Refetched posts get a new adapter, so the old one is kept to tell when the reload has
		// landed.
		ListAdapter before = posts.getAdapter();
		shadowOf(home).receiveResult(open, shadowOf(groups).getResultCode(), null);
		TestSupport.idleUntil("posts again", () -> posts.getAdapter() != before);
		assertEquals(10, rows(posts, R.id.group_discuss_info).size());

		// The foot row is the adapter's last position; tapping it asks for the next page.
		View foot = posts.getAdapter().getView(posts.getAdapter().getCount() - 1, null, posts);
		foot.performClick();
		TestSupport.idleUntil("next page", () -> rows(posts, R.id.group_discuss_info).size() > 10);
		// All twelve show newest first, the next page appended after the first ten.
		assertEquals("[第12条, 第11条, 第10条, 第9条, 第8条, 第7条, 第6条, 第5条, 第4条, 第3条, 第2条, 第1条]",
				rows(posts, R.id.group_discuss_info).toString());
	}
}
