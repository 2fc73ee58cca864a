package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.Xml;
import com.mellario.core.ui.FloatHeaderListView;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.comment.CommentACT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		Store s = backend.store;
		li = s.addUser("li@mail.example", "secret1", "小李");
		// li answers invitations herself (join way not direct)
		li.adf = "1";
		wang = s.addUser("13800000001", "secret2", "小王");
		wang.idn = "爱爬山";
		zhang = s.addUser("13800000002", "secret3", "小张");
		hiking = s.addGroup("登山队", li.uid);
		hiking.members.add(wang.uid);
		books = s.addGroup("读书会", li.uid);
		// the phone's address book, empty
		Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void myTrendsShowACommentOnMyPostAndInvitationsToAnswerThenClear() throws Exception {
		Store.Post post = new Store.Post();
		post.id = backend.store.nextId();
		post.i = 3;
		post.gid = hiking.gid;
		post.uid = li.uid;
		post.text = "周六去香山";
		post.time = "2012-06-01 10:00";
		backend.store.posts.add(post);
		as(wang, "<k>tnpo</k><w>" + post.id + "</w><z>" + Xml.enc("我也去") + "</z>");
		Store.Group club = backend.store.addGroup("棋社", wang.uid);
		Store.Group photos = backend.store.addGroup("摄影社", wang.uid);
		as(wang, "<k>gadd</k><w>" + club.gid + "</w><v><na>" + Xml.enc("小李") + "</na><uid>" + li.uid + "</uid></v>");
		as(wang, "<k>gadd</k><w>" + photos.gid + "</w><v><na>" + Xml.enc("小李") + "</na><uid>" + li.uid + "</uid></v>");

		TrendsLetterMessageACT centre = messageCentre();
		ListView trends = page(centre, 0);
		TestSupport.idleUntil("trends", () -> rows(trends) == 3);
		// newest first: the two invitations, then the comment
		assertEquals("小王", text(row(trends, 2), R.id.user_nice));
		assertEquals("周六去香山", text(row(trends, 2), R.id.title));
		assertTrue(text(row(trends, 2), R.id.group_name).contains("我也去"));
		assertTrue(text(row(trends, 0), R.id.group_name).contains("摄影社"));

		// the comment opens the post's comments
		tap(trends, 2);
		CommentACT comments = next(centre, CommentACT.class);
		assertTrue(TestSupport.findText(comments.getWindow().getDecorView(), "我也去") != null);

		// 摄影社 accepted, 棋社 declined: each row goes
		tap(trends, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否同意加入：摄影社", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("accepted", () -> rows(trends) == 2);
		assertTrue(photos.members.contains(li.uid));
		tap(trends, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil("declined", () -> rows(trends) == 1);
		assertFalse(club.members.contains(li.uid));
		assertFalse(backend.store.memberInvites.get(club.gid).contains(li.uid));

		// clearing empties the list, here and on the server
		assertTrue(centre.findViewById(R.id.btn_right_2).isShown());
		centre.findViewById(R.id.btn_right_2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("cleared", () -> rows(trends) == 0);
		assertEquals(centre.getString(R.string.clear_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", mine("postmsg").toString());
	}

	@Test
	public void aJoinRequestInMyNoticesIsAgreed() throws Exception {
		Store.Group photos = backend.store.addGroup("摄影社", li.uid);
		as(zhang, "<k>reqgroup</k><ly>" + Xml.enc("我会修图") + "</ly><uid>" + zhang.uid + "</uid><id>" + photos.gid + "</id>");

		TrendsLetterMessageACT centre = messageCentre();
		TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));
		ListView notices = page(centre, 1);
		TestSupport.idleUntil("notices", () -> rows(notices) == 1);
		assertEquals("小张申请加入摄影社", text(row(notices, 0), R.id.content));
		assertEquals("我会修图", text(row(notices, 0), R.id.reasonId));

		row(notices, 0).findViewById(R.id.tongyi).performClick();
		TestSupport.idleUntil("agreed", () -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(photos.members.contains(zhang.uid));
		// reloaded: the request shows as answered
		TestSupport.idleUntil("answered", () -> !row(notices, 0).findViewById(R.id.tongyi).isEnabled());
		assertTrue(row(notices, 0).findViewById(R.id.tongyi).isShown());
	}

	@Test
	public void aUsersCardShowsHisDetailsAndAddsHimToMyGroup() throws Exception {
		askToBeAdded(wang, "我想加入");
		TrendsLetterMessageACT centre = messageCentre();
		UserInviteInfoACT request = openRequest(centre, 0);

		request.findViewById(R.id.u_material).performClick();
		UserRegistInfoACT card = next(request, UserRegistInfoACT.class);
		assertEquals("小王", text(card, R.id.u_name));
		assertEquals("用户ID：" + wang.mn, text(card, R.id.u_id));
		assertEquals("爱爬山", text(card, R.id.u_intro));
		assertTrue(text(card, R.id.u_regist_t).endsWith("注册"));

		card.findViewById(R.id.add_meLL).performClick();
		pickGroup(card, "读书会");
		TestSupport.idleUntil("added", () -> books.members.contains(wang.uid));
		TestSupport.idleUntil("told", () -> card.getString(R.string.add_group_suc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRequestToBeAddedIsAcceptedIntoAChosenGroupAndAnotherRejected() throws Exception {
		askToBeAdded(wang, "我想加入");
		askToBeAdded(zhang, "带我一个");
		TrendsLetterMessageACT centre = messageCentre();

		// newest first: 小张, then 小王
		UserInviteInfoACT request = openRequest(centre, 1);
		assertEquals("小王", text(request, R.id.u_sign));
		assertEquals("我想加入", text(request, R.id.u_intro));
		request.findViewById(R.id.yes).performClick();
		pickGroup(request, "读书会");
		TestSupport.idleUntil("accepted", request::isFinishing);
		assertEquals(request.getString(R.string.add_group_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(books.members.contains(wang.uid));

		UserInviteInfoACT other = openRequest(centre, 0);
		assertEquals("小张", text(other, R.id.u_sign));
		other.findViewById(R.id.reject).performClick();
		TestSupport.idleUntil("rejected", other::isFinishing);
		assertEquals("您已拒绝加圈请求", ShadowToast.getTextOfLatestToast());
		assertFalse(books.members.contains(zhang.uid) || hiking.members.contains(zhang.uid));
		assertEquals("[]", mine("groupmsg").toString());
	}

	// ---- helpers

	/** another user opens li's card and asks her to add him to a group of hers (as UserRegistInfoACT sends it) */
	private void askToBeAdded(Store.User u, String reason) throws Exception {
		as(u, "<k>he</k><uid>" + li.uid + "</uid>");
		as(u, "<k>reqgroup</k><ly>" + Xml.enc(reason) + "</ly><uid>null</uid>");
	}

	/** li, signed in, opens the message centre from the side menu of the main screen */
	private TrendsLetterMessageACT messageCentre() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		ListView menu = menu(main.getWindow().getDecorView());
		TestSupport.idleFor(100);
		View entry = TestSupport.findText(menu, "消息中心");
		while (entry.getParent() != menu) {
			entry = (View) entry.getParent();
		}
		int position = menu.getPositionForView(entry);
		menu.performItemClick(entry, position, menu.getItemIdAtPosition(position));
		return next(main, TrendsLetterMessageACT.class);
	}

	/** the notices tab's row n (a request to be added) opens the asker's request screen */
	private UserInviteInfoACT openRequest(TrendsLetterMessageACT centre, int n) {
		ListView notices = page(centre, 1);
		if (rows(notices) == 0) {
			TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));
			TestSupport.idleUntil("notices", () -> rows(notices) > 0);
		}
		assertTrue(text(row(notices, n), R.id.content).endsWith("请求加入你的群组"));
		tap(notices, n);
		return next(centre, UserInviteInfoACT.class);
	}

	/** the group picker `from` opens: ticks the group and confirms; the result goes back to `from` */
	private static void pickGroup(Activity from, String group) {
		TestSupport.idleUntil("picker", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent pick = shadowOf(from).peekNextStartedActivityForResult().intent;
		SelectGroupACT select = TestSupport.next(from, SelectGroupACT.class);
		ListView list = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("my groups", () -> TestSupport.findText(list, group) != null);
		View row = TestSupport.findText(list, group);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		row.performClick();
		select.findViewById(R.id.btn_right_2).performClick();
		assertTrue(select.isFinishing());
		shadowOf(from).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** the list of tab n of the message centre: 0 trends, 1 notices */
	private static ListView page(TrendsLetterMessageACT centre, int n) {
		FlowAdapterView flow = (FlowAdapterView) centre.findViewById(R.id.viewflow);
		return (ListView) ((View) flow.getAdapter().getItem(n)).findViewById(R.id.list);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** row n as the list shows it */
	private static View row(ListView list, int n) {
		int position = list.getHeaderViewsCount() + n;
		list.setSelection(position);
		TestSupport.idleFor(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int n) {
		View v = row(list, n);
		int position = list.getHeaderViewsCount() + n;
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		TestSupport.idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** waits until `from` starts a screen, then runs it */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		TestSupport.idleUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return TestSupport.next(from, expected);
	}

	private static ListView menu(View v) {
		if (v instanceof FloatHeaderListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = menu(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** the ids of li's lines of that list the backend still holds */
	private List<String> mine(String list) {
		List<String> out = new ArrayList<>();
		synchronized (backend.store) {
			for (Store.Trend t : backend.store.trends) {
				if (t.to.equals(li.uid) && t.list.equals(list)) {
					out.add(t.id);
				}
			}
		}
		return out;
	}

	/** a request another user's phone sends, answered by the backend */
	private String as(Store.User u, String fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/quan/real")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<c><srqh><ui>" + u.uid + "</ui></srqh>" + fields + "</c>").getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("<s3>OK</s3>"));
		return reply;
	}

	/** an address book with no one in it */
	public static class NoContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] { "_id", "data1", "display_name" });
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
