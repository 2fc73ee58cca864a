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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.Store.Group;
import backend.Store.User;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.comment.TopicACT;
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

import java.io.File;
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
		TestSupport.DeviceContacts.install();
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		TestSupport.tapRow(TestSupport.menu(main), "创建群组");
		NewGroupACT form = TestSupport.next(main, NewGroupACT.class);

		// a name of more than seven Chinese characters is refused before anything is sent
		((EditText) form.findViewById(R.id.new_group_name)).setText("周末一起去爬山的人");
		form.findViewById(R.id.btn_right_2).performClick();
		assertEquals("群组名称不符合要求", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.sent(backend, "gnew"));

		// a photo from the phone's picker
		form.findViewById(R.id.photo_camaro).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.idle();
		TestSupport.answerPick(form, Intent.ACTION_GET_CONTENT,
				Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7"), TestSupport.jpeg(120, 90, Color.BLUE));
		assertTrue(form.findViewById(R.id.bq_photo).isShown());

		// two friends from the friend picker
		form.findViewById(R.id.select_friend).performClick();
		Intent friends = shadowOf(form).peekNextStartedActivity();
		ContactsACT picker = TestSupport.nextParcelled(form, ContactsACT.class);
		ListView people = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> TestSupport.rowShowing(people, R.id.add_quan_name, "张三") != null);
		TestSupport.rowShowing(people, R.id.add_quan_name, "老王").findViewById(R.id.mainLL).performClick();
		TestSupport.rowShowing(people, R.id.add_quan_name, "张三").findViewById(R.id.mainLL).performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		shadowOf(form).receiveResult(friends, shadowOf(picker).getResultCode(), TestSupport.parcelled(shadowOf(picker).getResultIntent()));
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
		TestSupport.idleUntil("group home", () -> TestSupport.sent(backend, "ghom") > 0);
		assertEquals(hiking.gid, TestSupport.lastRequest(backend, "ghom").get("w"));

		// back on the main screen, the side menu lists it
		home.finish();
		new Instrumentation().callActivityOnResume(main);
		TestSupport.idle();
		assertNotNull(TestSupport.shownIn(TestSupport.menu(main), "登山队"));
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
		assertEquals("0", TestSupport.lastRequest(backend, "gkglst").get("t1"));
		Intent pick = shadowOf(topic).peekNextStartedActivityForResult().intent;
		assertEquals(1, pick.getIntExtra("from_where", 0));
		SelectGroupACT picker = TestSupport.nextParcelled(topic, SelectGroupACT.class);
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(List.of("读书会", "登山队"), TestSupport.shown(list, R.id.quan_item_name));

		// a group joined meanwhile shows once the list is pulled down
		Group photos = store.addGroup("摄影社", zhang.uid);
		photos.members.add(li.uid);
		TestSupport.pullDown(picker.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> TestSupport.shown(list, R.id.quan_item_name).size() == 3);
		assertEquals(List.of("读书会", "登山队", "摄影社"), TestSupport.shown(list, R.id.quan_item_name));

		// nothing ticked: the picker stays
		picker.findViewById(R.id.btn_right_2).performClick();
		assertEquals("请选择群组", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		TestSupport.rowShowing(list, R.id.quan_item_name, "读书会").performClick();
		TestSupport.rowShowing(list, R.id.quan_item_name, "摄影社").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(books.gid + "," + photos.gid, result.getStringExtra("ids"));
		assertEquals("读书会,摄影社", result.getStringExtra("names"));
		shadowOf(topic).receiveResult(pick, Activity.RESULT_OK, TestSupport.parcelled(result));
		assertEquals("发往2个群组", ((TextView) topic.findViewById(R.id.center_down)).getText().toString());
	}

	/** M12, add a contact: from a user's card, after its request (gqwlst), the picker returns the ticked group, also after a pull */
	@Test
	public void contactPickerReturnsTheTickedGroup() {
		store.addGroup("登山队", li.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// the card's request, as UserRegistInfoACT sends it with the card's number
		TestSupport.awaitAnswer("his groups", dialog -> Util.getGroupList2(dialog, null, main, "", main.loginData.getUrl_group(), wang.mo));
		Intent in = new Intent(main, SelectGroupACT.class);
		in.putExtra("mo", wang.mo);
		in.putExtra("nick", wang.ni);
		in.putExtra("groupId", (String) null);
		in.putExtra("from_where", 4);
		SelectGroupACT picker = TestSupport.run(SelectGroupACT.class, in);
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(List.of("读书会", "登山队"), TestSupport.shown(list, R.id.quan_item_name));

		Group photos = store.addGroup("摄影社", li.uid);
		TestSupport.pullDown(picker.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> TestSupport.shown(list, R.id.quan_item_name).size() == 3);
		TestSupport.rowShowing(list, R.id.quan_item_name, "摄影社").performClick();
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
		assertEquals(List.of("读书会", "登山队", "摄影社"), TestSupport.shown(list, R.id.quan_item_name));
		TestSupport.rowShowing(list, R.id.quan_item_name, "登山队").performClick();
		TestSupport.rowShowing(list, R.id.quan_item_name, "摄影社").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", picker::isFinishing);
		assertEquals(202, shadowOf(picker).getResultCode());
		assertTrue(hiking.members.contains(wang.uid));
		assertTrue(photos.members.contains(wang.uid));
		// with several groups ticked, their settings are looked up too
		TestSupport.idleUntil("group settings", () -> TestSupport.sent(backend, "gdet") > 0);

		// again, but into a new group
		SelectGroupACT again = invitePicker(main);
		again.findViewById(R.id.new_group).performClick();
		TestSupport.idleUntil("new group form", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(1, TestSupport.sent(backend, "exa"));
		NewGroupACT form = TestSupport.nextParcelled(again, NewGroupACT.class);
		// the example names it was opened with
		assertTrue(List.of("读书会", "登山队", "摄影社").contains(TestSupport.text(form, R.id.text_1_1)));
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
		TestSupport.tapRow(TestSupport.menu(main), "消息中心");
		TrendsLetterMessageACT centre = TestSupport.awaitNext(main, TrendsLetterMessageACT.class);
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
		SelectGroupACT picker = TestSupport.nextParcelled(centre, SelectGroupACT.class);
		ListView list = (ListView) picker.findViewById(R.id.list);
		TestSupport.rowShowing(list, R.id.quan_item_name, "登山队").performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", picker::isFinishing);
		assertTrue(hiking.members.contains(zhang.uid));
		assertEquals(zhang.uid, TestSupport.lastRequest(backend, "gbulkadd").get("uid"));
		assertFalse("the notice is answered", store.trends.contains(hello));
	}

	/** the invite picker as MyHomeACT opens it for 老王, after its request (gqwlst) */
	private SelectGroupACT invitePicker(HMainACT main) {
		TestSupport.awaitAnswer("my groups", dialog -> Util.getGroupList2(dialog, null, main, "", main.loginData.getUrl_group(), wang.uid));
		Intent in = new Intent(main, SelectGroupACT.class);
		in.putExtra("from_where", 6);
		in.putExtra("uid", wang.uid);
		in.putExtra("hePromission", wang.adf);
		return TestSupport.run(SelectGroupACT.class, in);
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
		TestSupport.tapRow(TestSupport.menu(main), "找群组");
		RecommendACT recommend = TestSupport.next(main, RecommendACT.class);
		recommend.findViewById(R.id.btn_right_2).performClick();
		SearchGroupListACT search = TestSupport.next(recommend, SearchGroupListACT.class);
		EditText box = (EditText) search.findViewById(R.id.search_group);
		ListView groups = (ListView) search.findViewById(R.id.list);
		ListView people = (ListView) search.findViewById(R.id.list2);

		// groups: those whose name holds the words, but not one hidden from search
		box.setText("登山");
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("groups found", () -> !TestSupport.shown(groups, R.id.group_name).isEmpty());
		assertEquals(List.of("周末登山队", "登山摄影"), TestSupport.shown(groups, R.id.group_name));
		assertTrue("may join", TestSupport.rowShowing(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group).isEnabled());
		assertFalse("my own", TestSupport.rowShowing(groups, R.id.group_name, "登山摄影").findViewById(R.id.add_group).isEnabled());
		assertFalse(search.findViewById(R.id.emptyTV).isShown());
		// its join mark joins an open group at once
		View join = TestSupport.rowShowing(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group);
		TestSupport.tap(join);
		TestSupport.idleUntil("joined", () -> hiking.members.contains(li.uid));
		TestSupport.idleUntil("marked", () -> !TestSupport.rowShowing(groups, R.id.group_name, "周末登山队").findViewById(R.id.add_group).isEnabled());
		assertEquals(search.getString(R.string.request_success), ShadowToast.getTextOfLatestToast());
		// a found group opens
		View first = TestSupport.rowShowing(groups, R.id.group_name, "周末登山队");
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
		TestSupport.idleUntil("people found", () -> !TestSupport.shown(people, R.id.frd_name).isEmpty());
		assertEquals(List.of("老王", "王小明"), TestSupport.shown(people, R.id.frd_name));
		assertEquals(List.of(wang.mn, ming.mn), TestSupport.shown(people, R.id.uid));

		// nothing matches: an empty list
		box.setText("潜水");
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("no one", () -> TestSupport.shown(people, R.id.frd_name).isEmpty());
		assertTrue(search.findViewById(R.id.emptyTV).isShown());
		search.findViewById(R.id.btn_search_group).performClick();
		search.findViewById(R.id.search_pic).performClick();
		TestSupport.idleUntil("no group", () -> TestSupport.shown(groups, R.id.group_name).isEmpty());
		assertEquals("潜水", TestSupport.lastRequest(backend, "gserall").b64("to"));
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
		TestSupport.idleUntil("created", () -> !TestSupport.shown(list, R.id.quan_item_name).isEmpty());
		assertEquals(List.of("读书会"), TestSupport.shown(list, R.id.quan_item_name));
		assertEquals("我创建的", ((TextView) mine.findViewById(R.id.title)).getText().toString());

		mine.findViewById(R.id.btn_myadd).performClick();
		TestSupport.idleUntil("joined", () -> TestSupport.shown(list, R.id.quan_item_name).equals(List.of("登山队")));
		assertEquals("我加入的", ((TextView) mine.findViewById(R.id.title)).getText().toString());
	}

	/** M14: from settings, my join way: others must wait for my approval, then may add me directly again */
	@Test
	public void myJoinWayIsChosenFromSettings() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		TestSupport.tapRow(TestSupport.menu(main), "设置");
		MoreACT more = TestSupport.awaitNext(main, MoreACT.class);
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
}
