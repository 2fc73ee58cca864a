package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.Store.BookEntry;
import backend.Store.Group;
import backend.Store.User;
import backend.Store.WeiboFriend;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.po.GroupContactsPOJO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** K1–K7: friends and contacts: the friend picker, address-book and Weibo friends, finding users, the phone's contacts and invitations. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Backend backend;
	private Store store;
	private User li, wang, zhang;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		// the phone's storage root, where the upload writes backup.xml and backup.zip, is always there
		new java.io.File("/sdcard").mkdirs();
		backend = new Backend().start();
		store = backend.store;
		li = store.addUser("li@mail.example", "secret1", "小李");
		li.mo = "13800000000";
		li.au = 1;
		wang = store.addUser("wang@mail.example", "secret2", "老王");
		wang.mo = "13811111111";
		zhang = store.addUser("zhang@mail.example", "secret3", "张三");
		zhang.mo = "13822222222";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS);
		TestSupport.DeviceContacts.install();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** K1: from a new group, the friend picker lists the people of my groups; search narrows it; two picks go back */
	@Test
	public void pickFriendsForNewGroup() {
		Group g = store.addGroup("读书会", li.uid);
		g.members.add(wang.uid);
		g.members.add(zhang.uid);
		store.addGroup("登山队", store.addUser("zhao@mail.example", "secret4", "老赵").uid);
		NewGroupACT newGroup = newGroup();
		newGroup.findViewById(R.id.select_friend).performClick();
		Intent pick = shadowOf(newGroup).peekNextStartedActivity();
		ContactsACT picker = TestSupport.nextParcelled(newGroup, ContactsACT.class);
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> TestSupport.shown(list, R.id.alllist_txt_lb, R.id.add_quan_name).size() == 5);
		assertEquals("[微博好友, 通讯录好友, 好友列表, 老王, 张三]",
				TestSupport.shown(list, R.id.alllist_txt_lb, R.id.add_quan_name).toString());

		((EditText) picker.findViewById(R.id.Csearch)).setText("王");
		TestSupport.idleUntil("search", () -> TestSupport.shown(list, R.id.add_quan_name).equals(Arrays.asList("老王")));
		tap(row(list, R.id.add_quan_name, "老王"), R.id.mainLL);
		assertEquals("添加成员(1)", TestSupport.text(picker, R.id.title));
		((EditText) picker.findViewById(R.id.Csearch)).setText("");
		TestSupport.idleUntil("all friends", () -> TestSupport.shown(list, R.id.add_quan_name).contains("张三"));
		tap(row(list, R.id.add_quan_name, "张三"), R.id.mainLL);
		assertEquals("添加成员(2)", TestSupport.text(picker, R.id.title));

		picker.findViewById(R.id.btn_right_2).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(100, shadowOf(picker).getResultCode());
		shadowOf(newGroup).receiveResult(pick, 100, TestSupport.parcelled(shadowOf(picker).getResultIntent()));
		assertEquals("老王,张三", TestSupport.text(newGroup, R.id.ni));
	}

	/** K2: address-book friends: the registered people of my uploaded address book, one picked, back in the picker */
	@Test
	public void pickAddressBookFriend() {
		li.us = "1";
		store.addressBooks.put(li.uid, new ArrayList<>(Arrays.asList(entry("王大哥", "13811111111"),
				entry("张三", "138 2222 2222"), entry("赵六", "13933333333"))));
		ContactsACT picker = picker();
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		tap(row(list, R.id.add_quan_name, "通讯录好友"), R.id.mainLL);
		Intent open = shadowOf(picker).peekNextStartedActivity();
		TContactsACT friends = TestSupport.nextParcelled(picker, TContactsACT.class);
		ListView rows = (ListView) friends.findViewById(R.id.Tcontacts_list);
		TestSupport.idleUntil("address-book friends", () -> TestSupport.shown(rows, R.id.tcontact_name).size() == 2);
		assertEquals("[老王, 张三]", TestSupport.shown(rows, R.id.tcontact_name).toString());

		tap(row(rows, R.id.tcontact_name, "张三"), R.id.mainLL);
		friends.findViewById(R.id.btn_right_2).performClick();
		assertEquals(200, shadowOf(friends).getResultCode());
		shadowOf(picker).receiveResult(open, 200, TestSupport.parcelled(shadowOf(friends).getResultIntent()));
		assertEquals("添加成员(1)", TestSupport.text(picker, R.id.title));
		ArrayList<GroupContactsPOJO> picked = shadowOf(friends).getResultIntent().getParcelableArrayListExtra("TContacts");
		assertEquals(zhang.uid, picked.get(0).uid);
	}

	/** K3: Weibo friends: the one who is here can be picked, the other invited through Weibo */
	@Test
	public void weiboFriends() {
		li.links.put("1", "小李的微博");
		wang.links.put("1", "王的微博");
		store.weiboFriends.put(li.uid, new ArrayList<>(Arrays.asList(weibo("w1", "王的微博"), weibo("w2", "路人甲"))));
		ContactsACT picker = picker();
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		tap(row(list, R.id.add_quan_name, "微博好友"), R.id.mainLL);
		TestSupport.idleUntil("Weibo friends screen", () -> shadowOf(picker).peekNextStartedActivity() != null);
		Intent open = shadowOf(picker).peekNextStartedActivity();
		FindWeibo_friendACT friends = TestSupport.nextParcelled(picker, FindWeibo_friendACT.class);
		ListView rows = (ListView) friends.findViewById(R.id.Tcontacts_list);
		TestSupport.idleUntil("Weibo friends", () -> TestSupport.shown(rows, R.id.frd_name).size() == 2);
		assertEquals("[老王, 路人甲]", TestSupport.shown(rows, R.id.frd_name).toString());

		row(rows, R.id.frd_name, "路人甲").findViewById(R.id.btn_yaoqing).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("invited", () -> store.weiboInvites.containsKey(li.uid));
		assertEquals(Arrays.asList("w2"), store.weiboInvites.get(li.uid));
		TestSupport.idleUntil("toast", () -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		tap(row(rows, R.id.frd_name, "老王"), R.id.Find_mainll);
		friends.findViewById(R.id.btn_right_2).performClick();
		assertEquals(200, shadowOf(friends).getResultCode());
		shadowOf(picker).receiveResult(open, 200, TestSupport.parcelled(shadowOf(friends).getResultIntent()));
		assertEquals("添加成员(1)", TestSupport.text(picker, R.id.title));
	}

	/** K4: find users: the address book goes up once I agree; users and people to invite come back; invite by SMS; a group from the picks */
	@Test
	public void findUsers() {
		TestSupport.DeviceContacts.add("王大哥", "13811111111", null);
		TestSupport.DeviceContacts.add("赵六", "13933333333", null);
		FindFriendsACT find = fromSettings(R.id.find_friends, FindFriendsACT.class);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) find.findViewById(R.id.list);
		TestSupport.idleUntil("matches", () -> TestSupport.shown(list, R.id.alllist_txt_lb, R.id.frd_name).size() == 5);
		assertEquals("[微博好友, 已加入的好友, 老王, 未加入的好友, 赵六]",
				TestSupport.shown(list, R.id.alllist_txt_lb, R.id.frd_name).toString());
		assertEquals("1", li.us);

		row(list, R.id.frd_name, "赵六").findViewById(R.id.btn_yaoqing).performClick();
		Intent sms = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:13933333333", sms.getDataString());
		assertEquals("我正在用群组，邀请你也来加入！", sms.getStringExtra("sms_body"));

		// a tap on a user opens his home
		View wangRow = row(list, R.id.frd_name, "老王");
		list.performItemClick(wangRow, list.getPositionForView(wangRow), 0);
		TestSupport.idleUntil("his home", () -> shadowOf(find).peekNextStartedActivity() != null);
		MyHomeACT home = TestSupport.nextParcelled(find, MyHomeACT.class);
		assertEquals("老王", TestSupport.text(home, R.id.user_name));

		tap(row(list, R.id.frd_name, "老王"), R.id.cb_name);
		View bar = find.findViewById(R.id.bottomLL);
		assertTrue(bar.isShown());
		bar.performClick();
		Intent group = shadowOf(find).getNextStartedActivity();
		assertEquals(NewGroupACT.class.getName(), group.getComponent().getClassName());
		ArrayList<GroupContactsPOJO> picked = group.getParcelableArrayListExtra("findfriendData");
		assertEquals(wang.uid, picked.get(0).uid);
	}

	/** K4: with address-book matching on, the phone's contacts go up again when the main screen loads the groups */
	@Test
	public void matchingOnUploadsTheAddressBookWithTheGroups() {
		TestSupport.DeviceContacts.add("王大哥", "13811111111", null);
		li.us = "1";
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		TestSupport.idleUntil("upload sent", () -> TestSupport.sent(backend, "backup") > 0);
	}

	/** K4: the upload failing on the server leaves the screen with the network message */
	@Test
	public void uploadFailure() {
		TestSupport.DeviceContacts.add("王大哥", "13811111111", null);
		backend.op("backup", r -> {
			throw new IllegalStateException("disk full");
		});
		FindFriendsACT find = fromSettings(R.id.find_friends, FindFriendsACT.class);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("upload sent", () -> TestSupport.sent(backend, "backup") > 0);
		TestSupport.idleUntil("network message", () -> "网络连接失败，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(find.isFinishing());
	}

	/** K5: ticked phone contacts go into my group; a new contact written on the phone shows in the picker */
	@Test
	public void addPhoneContactsToGroup() {
		Group g = store.addGroup("读书会", li.uid);
		TestSupport.DeviceContacts.add("王大哥", "13811111111", null);
		TestSupport.DeviceContacts.add("赵六", "13933333333", null);
		TestSupport.DeviceContacts.add("单位", "01088886666", null);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		TestSupport.groupHome(main, g);
		// as GroupMemberACT.addGroupMember builds it
		Intent add = new Intent(main, HCheckContactsACT.class);
		add.putExtra("flag", "addGroupMember");
		HCheckContactsACT check = Robolectric.buildActivity(HCheckContactsACT.class, add).setup().get();
		ListView list = (ListView) check.findViewById(R.id.check_contacts_list);
		assertEquals("[王大哥, 赵六]", TestSupport.shown(list, R.id.contacts_name).toString());
		row(list, R.id.contacts_name, "王大哥").findViewById(R.id.check).performClick();
		row(list, R.id.contacts_name, "赵六").findViewById(R.id.check).performClick();
		check.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", check::isFinishing);
		assertEquals(1, shadowOf(check).getResultCode());
		assertEquals(Arrays.asList(li.uid, wang.uid), g.members);
		assertEquals(Arrays.asList("13933333333"), store.memberInvites.get(g.gid));

		NewContactsACT form = Robolectric.buildActivity(NewContactsACT.class,
				new Intent(main, NewContactsACT.class)).setup().get();
		((EditText) form.findViewById(R.id.new_contacts_name)).setText("小周");
		((EditText) form.findViewById(R.id.new_contacts_tel)).setText("13955555555");
		form.findViewById(R.id.btn_right_2).performClick();
		assertTrue(form.isFinishing());
		HCheckContactsACT again = Robolectric.buildActivity(HCheckContactsACT.class, add).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.check_contacts_list);
		assertTrue(TestSupport.shown(list2, R.id.contacts_name).contains("小周"));
		assertEquals("13955555555", ((TextView) row(list2, R.id.contacts_name, "小周").findViewById(R.id.contacts_tel)).getText().toString());
	}

	/** K6: the zipped address book reaches the service and holds every contact of the phone */
	@Test
	public void uploadAddressBook() {
		TestSupport.DeviceContacts.add("王大哥", "13811111111", "wang@mail.example");
		TestSupport.DeviceContacts.add("张三", "+86 138 2222 2222", null);
		TestSupport.DeviceContacts.add("老同学", null, "tongxue@mail.example");
		ContactsACT picker = picker();
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		tap(row(list, R.id.add_quan_name, "通讯录好友"), R.id.mainLL);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("address-book friends", () -> shadowOf(picker).peekNextStartedActivity() != null);
		assertEquals(TContactsACT.class.getName(), shadowOf(picker).peekNextStartedActivity().getComponent().getClassName());

		List<String> book = new ArrayList<>();
		for (BookEntry b : store.addressBooks.get(li.uid)) {
			book.add(b.name + "/" + b.mo + "/" + b.em);
		}
		book.sort(null);
		assertEquals("[张三/+86 138 2222 2222/, 王大哥/13811111111/wang@mail.example, 老同学//tongxue@mail.example]",
				book.toString());
		assertEquals("1", li.us);
	}

	/** K7: invite friends from the settings: the ticked contacts get an SMS */
	@Test
	public void inviteFromSettings() {
		TestSupport.DeviceContacts.add("王大哥", "13811111111", null);
		TestSupport.DeviceContacts.add("赵六", "13933333333", null);
		TestSupport.DeviceContacts.add("钱七", "13944444444", null);
		HCheckContactsACT check = fromSettings(R.id.yq_friends, HCheckContactsACT.class);
		ListView list = (ListView) check.findViewById(R.id.check_contacts_list);
		assertEquals("[王大哥, 赵六, 钱七]", TestSupport.shown(list, R.id.contacts_name).toString());
		row(list, R.id.contacts_name, "赵六").findViewById(R.id.check).performClick();
		row(list, R.id.contacts_name, "钱七").findViewById(R.id.check).performClick();
		check.findViewById(R.id.btn_right_2).performClick();
		Intent sms = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:13933333333;13944444444", sms.getDataString());
		assertEquals(check.getString(R.string.invate_string), sms.getStringExtra("sms_body"));
		assertTrue(check.isFinishing());
	}

	/** K5: the invitation picker's new-contact form writes a contact, which is then in the picker to tick */
	@Test
	public void aContactMadeFromThePickerIsTicked() {
		HCheckContactsACT check = fromSettings(R.id.yq_friends, HCheckContactsACT.class);
		check.findViewById(R.id.new_contact).performClick();
		Intent form = shadowOf(check).peekNextStartedActivityForResult().intent;
		NewContactsACT add = TestSupport.next(check, NewContactsACT.class);
		add.findViewById(R.id.btn_right_2).performClick();
		assertEquals(add.getString(R.string.tip_user_name), ShadowToast.getTextOfLatestToast());
		TestSupport.type(add, R.id.new_contacts_name, "孙八");
		TestSupport.type(add, R.id.new_contacts_tel, "13955555555");
		add.findViewById(R.id.btn_right_2).performClick();
		assertTrue(add.isFinishing());

		shadowOf(check).receiveResult(form, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) check.findViewById(R.id.check_contacts_list);
		row(list, R.id.contacts_name, "孙八").findViewById(R.id.check).performClick();
		check.findViewById(R.id.btn_right_2).performClick();
		assertEquals("sms:13955555555", shadowOf(check).getNextStartedActivity().getDataString());
	}

	private NewGroupACT newGroup() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// as the side menu's "new group" entry builds it
		return Robolectric.buildActivity(NewGroupACT.class, new Intent(main, NewGroupACT.class)).setup().get();
	}

	/** the friend picker, opened from a new group, once its list is in */
	private ContactsACT picker() {
		NewGroupACT newGroup = newGroup();
		newGroup.findViewById(R.id.select_friend).performClick();
		ContactsACT picker = TestSupport.nextParcelled(newGroup, ContactsACT.class);
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> TestSupport.shown(list, R.id.add_quan_name).size() >= 2);
		return picker;
	}

	/** an entry of the settings screen, opened from the main screen */
	private <T extends Activity> T fromSettings(int entry, Class<T> expected) {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		MoreACT more = Robolectric.buildActivity(MoreACT.class, new Intent(main, MoreACT.class)).setup().get();
		more.findViewById(entry).performClick();
		return TestSupport.nextParcelled(more, expected);
	}

	private static BookEntry entry(String name, String mo) {
		BookEntry b = new BookEntry();
		b.name = name;
		b.mo = mo;
		return b;
	}

	private static WeiboFriend weibo(String wbid, String nc) {
		WeiboFriend f = new WeiboFriend();
		f.wbid = wbid;
		f.nc = nc;
		f.img = "http://tp1.sinaimg.example/" + wbid + ".jpg";
		return f;
	}

	/** the row whose view id shows that text; fails naming the rows there are */
	private static View row(ListView list, int id, String text) {
		View row = TestSupport.rowShowing(list, id, text);
		if (row == null) {
			throw new AssertionError("no row " + text + " in " + TestSupport.shown(list, id));
		}
		return row;
	}

	private static void tap(View row, int id) {
		View v = row.getId() == id ? row : row.findViewById(id);
		assertNotNull(v);
		v.performClick();
		TestSupport.idle();
	}
}
