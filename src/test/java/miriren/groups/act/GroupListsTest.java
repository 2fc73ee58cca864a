package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.Store.Group;
import backend.Store.User;
import com.mellario.core.ui.FloatHeaderListView;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.comment.TopicACT;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** M11–M14: creating a group, the group picker's modes, searching groups and people, my groups and my join way. */
@RunWith(RobolectricTestRunner.class)
public class GroupListsTest {
	private Backend backend;
	private Store store;
	private User li, wang, zhang;
	private Group books;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		store = backend.store;
		li = store.addUser("li@mail.example", "secret1", "小李");
		wang = store.addUser("wang@mail.example", "secret2", "老王");
		wang.mo = "13811111111";
		zhang = store.addUser("zhang@mail.example", "secret3", "张三");
		books = store.addGroup("读书会", li.uid);
		books.members.add(wang.uid);
		books.members.add(zhang.uid);
	}

	@After
	public void stop() {
		backend.stop();
		MyGroupACT.ACTION = "";
	}

	/** M11: from the side menu, a group with a name, a photo and two friends is created, opens, and joins the menu */
	@Test
	public void createGroupWithNamePhotoAndTwoMembers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(EmptyContacts.class, ContactsContract.AUTHORITY);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		tapRow(menuList(main), "创建群组");
		NewGroupACT form = TestSupport.next(main, NewGroupACT.class);

		// a name of more than seven Chinese characters is refused before anything is sent
		((EditText) form.findViewById(R.id.new_group_name)).setText("周末一起去爬山的人");
		form.findViewById(R.id.btn_right_2).performClick();
		assertEquals("群组名称不符合要求", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("gnew"));

		// a photo from the phone's picker
		form.findViewById(R.id.photo_camaro).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.idle();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7");
		byte[] jpeg = jpeg();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
				() -> new ByteArrayInputStream(jpeg));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(form.findViewById(R.id.bq_photo).isShown());

		// two friends from the friend picker
		form.findViewById(R.id.select_friend).performClick();
		Intent friends = shadowOf(form).peekNextStartedActivity();
		ContactsACT picker = next(form, ContactsACT.class);
		ListView people = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> row(people, R.id.add_quan_name, "张三") != null);
		row(people, R.id.add_quan_name, "老王").findViewById(R.id.mainLL).performClick();
		row(people, R.id.add_quan_name, "张三").findViewById(R.id.mainLL).performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		shadowOf(form).receiveResult(friends, shadowOf(picker).getResultCode(), parcelled(shadowOf(picker).getResultIntent()));
		assertEquals("老王,张三", ((TextView) form.findViewById(R.id.ni)).getText().toString());

		// the folder of the app's picture copies, made at its start (before the folders were cleared)
		new File("/sdcard/DCIM/.Camera").mkdirs();
		((EditText) form.findViewById(R.id.new_group_name)).setText("登山队");
		form.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("group opens", form::isFinishing);
		Group hiking = store.groups.get(store.groups.size() - 1);
		assertEquals("登山队", hiking.name);
		assertEquals(li.uid, hiking.owner);
		assertEquals(List.of(li.uid, wang.uid, zhang.uid), hiking.members);
		assertTrue(store.pictures.containsKey(hiking.ns));
		assertTrue("the app keeps the icon under the server's name", new File("/sdcard/DCIM/.Camera", hiking.ns + ".jpg").exists());
		Intent opened = shadowOf(form).peekNextStartedActivity();
		assertEquals(hiking.gid, opened.getStringExtra("groupId"));
		assertEquals("登山队", opened.getStringExtra("gName"));
		GroupMainACT home = TestSupport.next(form, GroupMainACT.class);
		TestSupport.idleUntil("group home", () -> sent("ghom") > 0);
		assertEquals(hiking.gid, lastRequest("ghom").get("w"));

		// back on the main screen, the side menu lists it
		home.finish();
		new Instrumentation().callActivityOnResume(main);
		TestSupport.idle();
		assertNotNull(shownIn(menuList(main), "登山队"));
	}

	/** M12, quick start: a new topic's group picker lists my groups, also after a pull, and returns the ticked ones */
	@Test
	public void quickStartPickerReturnsTheTickedGroups() {
		Group hiking = store.addGroup("登山队", wang.uid);
		hiking.members.add(li.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(main, TopicACT.class);
		topic.findViewById(R.id.center_layout).performClick();
		TestSupport.idleUntil("picker", () -> shadowOf(topic).peekNextStartedActivity() != null);
		assertEquals("0", lastRequest("gkglst").get("t1"));
		Intent pick = shadowOf(topic).peekNextStartedActivityForResult().intent;
		assertEquals(1, pick.getIntExtra("from_where", 0));
		SelectGroupACT picker = next(topic, SelectGroupACT.class);
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(List.of("读书会", "登山队"), rows(list, R.id.quan_item_name));

		// a group joined meanwhile shows once the list is pulled down
		Group photos = store.addGroup("摄影社", zhang.uid);
		photos.members.add(li.uid);
		pullDown(picker.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> rows(list, R.id.quan_item_name).size() == 3);
		assertEquals(List.of("读书会", "登山队", "摄影社"), rows(list, R.id.quan_item_name));

		// nothing ticked: the picker stays
		picker.findViewById(R.id.btn_right_2).performClick();
		assertEquals("请选择群组", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		row(list, R.id.quan_item_name, "读书会").performClick();
		row(list, R.id.quan_item_name, "摄影社").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(books.gid + "," + photos.gid, result.getStringExtra("ids"));
		assertEquals("读书会,摄影社", result.getStringExtra("names"));
		shadowOf(topic).receiveResult(pick, Activity.RESULT_OK, parcelled(result));
		assertEquals("发往2个群组", ((TextView) topic.findViewById(R.id.center_down)).getText().toString());
	}

	/** M12, add a contact: from a user's card, after its request (gqwlst), the picker returns the ticked group, also after a pull */
	@Test
	public void contactPickerReturnsTheTickedGroup() {
		store.addGroup("登山队", li.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// the card's request, as UserRegistInfoACT sends it with the card's number
		boolean[] answered = { false };
		Util.getGroupList2(new HDefaultDialog() {
			@Override
			public void hit() {
				answered[0] = true;
			}
		}, null, main, "", main.loginData.getUrl_group(), wang.mo);
		TestSupport.idleUntil("his groups", () -> answered[0]);
		Intent in = new Intent(main, SelectGroupACT.class);
		in.putExtra("mo", wang.mo);
		in.putExtra("nick", wang.ni);
		in.putExtra("groupId", (String) null);
		in.putExtra("from_where", 4);
		SelectGroupACT picker = Robolectric.buildActivity(SelectGroupACT.class, in).setup().get();
		TestSupport.idle();
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(List.of("读书会", "登山队"), rows(list, R.id.quan_item_name));

		Group photos = store.addGroup("摄影社", li.uid);
		pullDown(picker.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> rows(list, R.id.quan_item_name).size() == 3);
		row(list, R.id.quan_item_name, "摄影社").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(photos.gid, shadowOf(picker).getResultIntent().getStringExtra("ids"));
		assertEquals("摄影社", shadowOf(picker).getResultIntent().getStringExtra("names"));
	}

	/** M12, invite a user: the ticked groups get him; "new group" from the picker starts a group with him in it */
	@Test
	public void invitePickerAddsHimToTheTickedGroupsOrToANewGroup() {
		Group hiking = store.addGroup("登山队", li.uid);
		Group photos = store.addGroup("摄影社", li.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		SelectGroupACT picker = invitePicker(main);
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(List.of("读书会", "登山队", "摄影社"), rows(list, R.id.quan_item_name));
		row(list, R.id.quan_item_name, "登山队").performClick();
		row(list, R.id.quan_item_name, "摄影社").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", picker::isFinishing);
		assertEquals(202, shadowOf(picker).getResultCode());
		assertTrue(hiking.members.contains(wang.uid));
		assertTrue(photos.members.contains(wang.uid));
		// with several groups ticked, their settings are looked up too
		TestSupport.idleUntil("group settings", () -> sent("gdet") > 0);

		// again, but into a new group
		SelectGroupACT again = invitePicker(main);
		again.findViewById(R.id.new_group).performClick();
		TestSupport.idleUntil("new group form", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(1, sent("exa"));
		NewGroupACT form = next(again, NewGroupACT.class);
		((EditText) form.findViewById(R.id.new_group_name)).setText("骑行队");
		form.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("created", form::isFinishing);
		Group bikes = store.groups.get(store.groups.size() - 1);
		assertEquals("骑行队", bikes.name);
		assertEquals(List.of(li.uid, wang.uid), bikes.members);
	}

	/** M12, add a notice's sender: in the message centre, a new user's notice, confirmed, opens the picker; the ticked group gets him */
	@Test
	public void noticeSenderIsAddedToThePickedGroup() {
		Group hiking = store.addGroup("登山队", li.uid);
		Store.Trend hello = store.addTrend("groupmsg", li.uid, zhang.uid, 0, "9", "", "", "");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		tapRow(menuList(main), "消息中心");
		TestSupport.idleUntil("message centre", () -> shadowOf(main).peekNextStartedActivity() != null);
		TrendsLetterMessageACT centre = TestSupport.next(main, TrendsLetterMessageACT.class);
		TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));
		FlowAdapterView flow = (FlowAdapterView) centre.findViewById(R.id.viewflow);
		ListView notices = (ListView) ((View) flow.getAdapter().getItem(1)).findViewById(R.id.list);
		int position = notices.getHeaderViewsCount();
		TestSupport.idleUntil("notice", () -> notices.getAdapter() != null && notices.getAdapter().getCount() > position + notices.getFooterViewsCount());
		TestSupport.idleFor(50);
		notices.performItemClick(notices.getChildAt(position), position, notices.getItemIdAtPosition(position));
		TestSupport.idleUntil("asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("张三", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("picker", () -> shadowOf(centre).peekNextStartedActivity() != null);
		assertEquals(3, shadowOf(centre).peekNextStartedActivity().getIntExtra("from_where", 0));
		SelectGroupACT picker = next(centre, SelectGroupACT.class);
		ListView list = (ListView) picker.findViewById(R.id.list);
		row(list, R.id.quan_item_name, "登山队").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", picker::isFinishing);
		assertTrue(hiking.members.contains(zhang.uid));
		assertEquals(zhang.uid, lastRequest("gbulkadd").get("uid"));
		assertFalse("the notice is answered", store.trends.contains(hello));
	}

	/** the invite picker as MyHomeACT opens it for 老王, after its request (gqwlst) */
	private SelectGroupACT invitePicker(HMainACT main) {
		boolean[] answered = { false };
		Util.getGroupList2(new HDefaultDialog() {
			@Override
			public void hit() {
				answered[0] = true;
			}
		}, null, main, "", main.loginData.getUrl_group(), wang.uid);
		TestSupport.idleUntil("my groups", () -> answered[0]);
		Intent in = new Intent(main, SelectGroupACT.class);
		in.putExtra("from_where", 6);
		in.putExtra("uid", wang.uid);
		in.putExtra("hePromission", wang.adf);
		SelectGroupACT picker = Robolectric.buildActivity(SelectGroupACT.class, in).setup().get();
		TestSupport.idle();
		return picker;
	}

	/** M13: from the recommendations, groups and people are found by part of a name; a search that matches nothing shows none */
	@Test
	public void searchFindsGroupsAndPeopleByPartOfAName() {
		Group hiking = store.addGroup("周末登山队", wang.uid);
		store.addGroup("登山摄影", li.uid);
		store.addGroup("登山秘密小组", zhang.uid).swh = "1";
		User ming = store.addUser("ming@mail.example", "secret4", "王小明");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		tapRow(menuList(main), "找群组");
		RecommendACT recommend = TestSupport.next(main, RecommendACT.class);
		recommend.findViewById(R.id.btn_right_2).performClick();
		SearchGroupListACT search = TestSupport.next(recommend, SearchGroupListACT.class);
		EditText box = (EditText) search.findViewById(R.id.search_group);
		ListView groups = (ListView) search.findViewById(R.id.list);
		ListView people = (ListView) search.findViewById(R.id.list2);

		// groups: those whose name holds the words, but not one hidden from search
		box.setText("登山");
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("groups found", () -> !rows(groups, R.id.group_name).isEmpty());
		assertEquals(List.of("周末登山队", "登山摄影"), rows(groups, R.id.group_name));
		assertTrue("may join", row(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group).isEnabled());
		assertFalse("my own", row(groups, R.id.group_name, "登山摄影").findViewById(R.id.add_group).isEnabled());
		assertFalse(search.findViewById(R.id.emptyTV).isShown());
		// its join mark joins an open group at once
		View join = row(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group);
		long t = SystemClock.uptimeMillis();
		join.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		join.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.idleUntil("joined", () -> hiking.members.contains(li.uid));
		TestSupport.idleUntil("marked", () -> !row(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group).isEnabled());
		assertEquals(search.getString(R.string.request_success), ShadowToast.getTextOfLatestToast());
		// a found group opens
		View first = row(groups, R.id.group_name, "周末登山队");
		groups.performItemClick(first, groups.getPositionForView(first), 0);
		TestSupport.idleUntil("group home", () -> shadowOf(search).peekNextStartedActivity() != null);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(GroupMainACT.class.getName(), opened.getComponent().getClassName());
		assertEquals(hiking.gid, opened.getStringExtra("groupId"));
		assertEquals("周末登山队", opened.getStringExtra("gName"));

		// people: those whose nickname holds the word, with their account numbers
		search.findViewById(R.id.btn_search_person).performClick();
		box.setText("王");
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("people found", () -> !rows(people, R.id.frd_name).isEmpty());
		assertEquals(List.of("老王", "王小明"), rows(people, R.id.frd_name));
		assertEquals(List.of(wang.mn, ming.mn), rows(people, R.id.uid));

		// nothing matches: an empty list
		box.setText("潜水");
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("no one", () -> rows(people, R.id.frd_name).isEmpty());
		assertTrue(search.findViewById(R.id.emptyTV).isShown());
		search.findViewById(R.id.btn_search_group).performClick();
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("no group", () -> rows(groups, R.id.group_name).isEmpty());
		assertEquals("潜水", lastRequest("gserall").b64("to"));
		assertTrue(groups.isShown());
		assertTrue(search.findViewById(R.id.emptyTV).isShown());
	}

	/** M14: my groups, the older list nothing opens (its tab is the static ACTION its code reads): created, then joined */
	@Test
	public void myGroupsListsTheGroupsICreatedThenThoseIJoined() {
		Group hiking = store.addGroup("登山队", wang.uid);
		hiking.members.add(li.uid);
		store.addGroup("别人的群", zhang.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		MyGroupACT.ACTION = "0";
		MyGroupACT mine = Robolectric.buildActivity(MyGroupACT.class, new Intent(main, MyGroupACT.class)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mygroup_list);
		TestSupport.idleUntil("created", () -> !rows(list, R.id.quan_item_name).isEmpty());
		assertEquals(List.of("读书会"), rows(list, R.id.quan_item_name));
		assertEquals("我创建的", ((TextView) mine.findViewById(R.id.title)).getText().toString());

		mine.findViewById(R.id.btn_myadd).performClick();
		TestSupport.idleUntil("joined", () -> rows(list, R.id.quan_item_name).equals(List.of("登山队")));
		assertEquals("我加入的", ((TextView) mine.findViewById(R.id.title)).getText().toString());
	}

	/** M14: from settings, my join way: others must wait for my approval, then may add me directly again */
	@Test
	public void myJoinWayIsChosenFromSettings() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		tapRow(menuList(main), "设置");
		TestSupport.idleUntil("settings", () -> shadowOf(main).peekNextStartedActivity() != null);
		MoreACT more = TestSupport.next(main, MoreACT.class);
		assertEquals("允许任何人直接加入", ((TextView) more.findViewById(R.id.group_auth)).getText().toString());
		more.findViewById(R.id.authonoff).performClick();
		InviteWayACT way = TestSupport.next(more, InviteWayACT.class);
		assertTrue(way.findViewById(R.id.true1).isShown());
		assertFalse(way.findViewById(R.id.true2).isShown());

		way.findViewById(R.id.need_auth).performClick();
		TestSupport.idleUntil("saved", () -> way.findViewById(R.id.true2).isShown());
		assertEquals("1", li.adf);
		assertFalse(way.findViewById(R.id.true1).isShown());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		way.findViewById(R.id.btn_left).performClick();
		assertTrue(way.isFinishing());
		new Instrumentation().callActivityOnResume(more);
		assertEquals("需要群主验证", ((TextView) more.findViewById(R.id.group_auth)).getText().toString());

		more.findViewById(R.id.authonoff).performClick();
		InviteWayACT again = TestSupport.next(more, InviteWayACT.class);
		assertTrue(again.findViewById(R.id.true2).isShown());
		again.findViewById(R.id.direct).performClick();
		TestSupport.idleUntil("saved again", () -> again.findViewById(R.id.true1).isShown());
		assertEquals("0", li.adf);
	}

	// ---- helpers

	/** the phone's address book, empty: the friend picker reads it beside the friends */
	public static class EmptyContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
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

	private long sent(String op) {
		return backend.requests.stream().filter(r -> op.equals(r.op())).count();
	}

	private Backend.Request lastRequest(String op) {
		Backend.Request last = null;
		synchronized (backend.requests) {
			for (Backend.Request r : backend.requests) {
				if (op.equals(r.op())) {
					last = r;
				}
			}
		}
		assertNotNull("no " + op + " sent", last);
		return last;
	}

	private static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** runs the activity `from` started last, from its intent passed through a parcel as on a phone */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		assertEquals(expected.getName(), started.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, parcelled(started)).setup().get();
		TestSupport.idle();
		return a;
	}

	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** the side menu: the FloatHeaderListView of the main layout */
	private static ListView menuList(Activity main) {
		return find(main.getWindow().getDecorView(), FloatHeaderListView.class);
	}

	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** scrolls the list from its top until a row shows the text; that text view, or null */
	private static TextView shownIn(ListView list, String text) {
		list.setSelection(0);
		TestSupport.idleFor(50);
		for (int i = 0; i < 20; i++) {
			TextView t = TestSupport.findText(list, text);
			if (t != null || list.getLastVisiblePosition() >= list.getCount() - 1) {
				return t;
			}
			list.scrollListBy(list.getHeight() / 2);
			TestSupport.idleFor(50);
		}
		return null;
	}

	/** taps the list row that shows the text, as a finger does */
	private static void tapRow(ListView list, String text) {
		View v = shownIn(list, text);
		assertNotNull("no row shows " + text, v);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		TestSupport.idle();
	}

	/** the row of the list whose view id shows the text, or null */
	private static View row(ListView list, int id, String text) {
		TestSupport.idleFor(50);
		for (int n = 0; n < list.getChildCount(); n++) {
			View t = list.getChildAt(n).findViewById(id);
			if (t instanceof TextView && t.isShown() && text.equals(((TextView) t).getText().toString())) {
				return list.getChildAt(n);
			}
		}
		return null;
	}

	/** the texts of that view in the list's rows, top to bottom */
	private static List<String> rows(ListView list, int id) {
		TestSupport.idleFor(50);
		List<String> out = new ArrayList<>();
		for (int n = 0; n < list.getChildCount(); n++) {
			View t = list.getChildAt(n).findViewById(id);
			if (t instanceof TextView && t.isShown()) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	/** a finger dragging the view down from its top */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 610, 0));
		TestSupport.idle();
	}
}
