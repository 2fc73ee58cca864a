package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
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
		DeviceContacts.install();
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
		ContactsACT picker = next(newGroup, ContactsACT.class);
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> shown(list, R.id.alllist_txt_lb, R.id.add_quan_name).size() == 5);
		assertEquals("[微博好友, 通讯录好友, 好友列表, 老王, 张三]", shown(list, R.id.alllist_txt_lb, R.id.add_quan_name).toString());

		((EditText) picker.findViewById(R.id.Csearch)).setText("王");
		TestSupport.idleUntil("search", () -> shown(list, R.id.add_quan_name).equals(Arrays.asList("老王")));
		tap(row(list, R.id.add_quan_name, "老王"), R.id.mainLL);
		assertEquals("添加成员(1)", text(picker, R.id.title));
		((EditText) picker.findViewById(R.id.Csearch)).setText("");
		TestSupport.idleUntil("all friends", () -> shown(list, R.id.add_quan_name).contains("张三"));
		tap(row(list, R.id.add_quan_name, "张三"), R.id.mainLL);
		assertEquals("添加成员(2)", text(picker, R.id.title));

		picker.findViewById(R.id.btn_right_2).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(100, shadowOf(picker).getResultCode());
		shadowOf(newGroup).receiveResult(pick, 100, parcelled(shadowOf(picker).getResultIntent()));
		assertEquals("老王,张三", text(newGroup, R.id.ni));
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
		TContactsACT friends = next(picker, TContactsACT.class);
		ListView rows = (ListView) friends.findViewById(R.id.Tcontacts_list);
		TestSupport.idleUntil("address-book friends", () -> shown(rows, R.id.tcontact_name).size() == 2);
		assertEquals("[老王, 张三]", shown(rows, R.id.tcontact_name).toString());

		tap(row(rows, R.id.tcontact_name, "张三"), R.id.mainLL);
		friends.findViewById(R.id.btn_right_2).performClick();
		assertEquals(200, shadowOf(friends).getResultCode());
		shadowOf(picker).receiveResult(open, 200, parcelled(shadowOf(friends).getResultIntent()));
		assertEquals("添加成员(1)", text(picker, R.id.title));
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
		FindWeibo_friendACT friends = next(picker, FindWeibo_friendACT.class);
		ListView rows = (ListView) friends.findViewById(R.id.Tcontacts_list);
		TestSupport.idleUntil("Weibo friends", () -> shown(rows, R.id.frd_name).size() == 2);
		assertEquals("[老王, 路人甲]", shown(rows, R.id.frd_name).toString());

		row(rows, R.id.frd_name, "路人甲").findViewById(R.id.btn_yaoqing).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("invited", () -> store.weiboInvites.containsKey(li.uid));
		assertEquals(Arrays.asList("w2"), store.weiboInvites.get(li.uid));
		TestSupport.idleUntil("toast", () -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		tap(row(rows, R.id.frd_name, "老王"), R.id.Find_mainll);
		friends.findViewById(R.id.btn_right_2).performClick();
		assertEquals(200, shadowOf(friends).getResultCode());
		shadowOf(picker).receiveResult(open, 200, parcelled(shadowOf(friends).getResultIntent()));
		assertEquals("添加成员(1)", text(picker, R.id.title));
	}

	/** K4: find users: the address book goes up once I agree; users and people to invite come back; invite by SMS; a group from the picks */
	@Test
	public void findUsers() {
		DeviceContacts.add("王大哥", "13811111111", null);
		DeviceContacts.add("赵六", "13933333333", null);
		FindFriendsACT find = fromSettings(R.id.find_friends, FindFriendsACT.class);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) find.findViewById(R.id.list);
		TestSupport.idleUntil("matches", () -> shown(list, R.id.alllist_txt_lb, R.id.frd_name).size() == 5);
		assertEquals("[微博好友, 已加入的好友, 老王, 未加入的好友, 赵六]",
				shown(list, R.id.alllist_txt_lb, R.id.frd_name).toString());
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
		MyHomeACT home = next(find, MyHomeACT.class);
		assertEquals("老王", text(home, R.id.user_name));

		tap(row(list, R.id.frd_name, "老王"), R.id.cb_name);
		View bar = find.findViewById(R.id.bottomLL);
		assertTrue(bar.isShown());
		bar.performClick();
		Intent group = shadowOf(find).getNextStartedActivity();
		assertEquals(NewGroupACT.class.getName(), group.getComponent().getClassName());
		ArrayList<GroupContactsPOJO> picked = group.getParcelableArrayListExtra("findfriendData");
		assertEquals(wang.uid, picked.get(0).uid);
	}

	/** K4: the upload failing on the server leaves the screen with the network message */
	@Test
	public void uploadFailure() {
		DeviceContacts.add("王大哥", "13811111111", null);
		backend.op("backup", r -> {
			throw new IllegalStateException("disk full");
		});
		FindFriendsACT find = fromSettings(R.id.find_friends, FindFriendsACT.class);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("upload sent", () -> backend.requests.stream().anyMatch(r -> "backup".equals(r.op())));
		TestSupport.idleUntil("network message", () -> "网络连接失败，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(find.isFinishing());
	}

	/** K5: ticked phone contacts go into my group; a new contact written on the phone shows in the picker */
	@Test
	public void addPhoneContactsToGroup() {
		Group g = store.addGroup("读书会", li.uid);
		DeviceContacts.add("王大哥", "13811111111", null);
		DeviceContacts.add("赵六", "13933333333", null);
		DeviceContacts.add("单位", "01088886666", null);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		openGroup(main, g);
		// as GroupMemberACT.addGroupMember builds it
		Intent add = new Intent(main, HCheckContactsACT.class);
		add.putExtra("flag", "addGroupMember");
		HCheckContactsACT check = Robolectric.buildActivity(HCheckContactsACT.class, add).setup().get();
		ListView list = (ListView) check.findViewById(R.id.check_contacts_list);
		assertEquals("[王大哥, 赵六]", shown(list, R.id.contacts_name).toString());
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
		assertTrue(shown(list2, R.id.contacts_name).contains("小周"));
		assertEquals("13955555555", ((TextView) row(list2, R.id.contacts_name, "小周").findViewById(R.id.contacts_tel)).getText().toString());
	}

	/** K6: the zipped address book reaches the service and holds every contact of the phone */
	@Test
	public void uploadAddressBook() {
		DeviceContacts.add("王大哥", "13811111111", "wang@mail.example");
		DeviceContacts.add("张三", "+86 138 2222 2222", null);
		DeviceContacts.add("老同学", null, "tongxue@mail.example");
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
		DeviceContacts.add("王大哥", "13811111111", null);
		DeviceContacts.add("赵六", "13933333333", null);
		DeviceContacts.add("钱七", "13944444444", null);
		HCheckContactsACT check = fromSettings(R.id.yq_friends, HCheckContactsACT.class);
		ListView list = (ListView) check.findViewById(R.id.check_contacts_list);
		assertEquals("[王大哥, 赵六, 钱七]", shown(list, R.id.contacts_name).toString());
		row(list, R.id.contacts_name, "赵六").findViewById(R.id.check).performClick();
		row(list, R.id.contacts_name, "钱七").findViewById(R.id.check).performClick();
		check.findViewById(R.id.btn_right_2).performClick();
		Intent sms = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:13933333333;13944444444", sms.getDataString());
		assertTrue(check.isFinishing());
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
		ContactsACT picker = next(newGroup, ContactsACT.class);
		ListView list = (ListView) picker.findViewById(R.id.contacts_list);
		TestSupport.idleUntil("friends", () -> shown(list, R.id.add_quan_name).size() >= 2);
		return picker;
	}

	/** an entry of the settings screen, opened from the main screen */
	private <T extends Activity> T fromSettings(int entry, Class<T> expected) {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		MoreACT more = Robolectric.buildActivity(MoreACT.class, new Intent(main, MoreACT.class)).setup().get();
		more.findViewById(entry).performClick();
		return next(more, expected);
	}

	/** the group's home, opened as the side menu opens it */
	private void openGroup(HMainACT main, Group g) {
		Intent intent = new Intent(main, GroupMainACT.class);
		intent.putExtra("groupId", g.gid);
		intent.putExtra("gName", g.name);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", false);
		intent.putExtra("t", g.t);
		GroupMainACT home = Robolectric.buildActivity(GroupMainACT.class, intent).setup().get();
		TestSupport.idleUntil("group home", () -> home.findViewById(R.id.speed_start).isEnabled());
	}

	/**
	 * Runs the activity that `from` started last, from its intent as it arrives on a phone: through
	 * a parcel, so the lists it carries are copies.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent started = shadowOf(from).peekNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		assertEquals(expected.getName(), started.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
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

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the texts the list shows now, one a row: the first of the ids whose view is shown */
	private static List<String> shown(ListView list, int... ids) {
		TestSupport.idleFor(50);
		List<String> out = new ArrayList<>();
		for (int n = 0; n < list.getChildCount(); n++) {
			for (int id : ids) {
				View t = list.getChildAt(n).findViewById(id);
				if (t instanceof TextView && t.isShown()) {
					out.add(((TextView) t).getText().toString());
					break;
				}
			}
		}
		return out;
	}

	private static View row(ListView list, int id, String text) {
		for (int n = 0; n < list.getChildCount(); n++) {
			View t = list.getChildAt(n).findViewById(id);
			if (t instanceof TextView && t.isShown() && text.equals(((TextView) t).getText().toString())) {
				return list.getChildAt(n);
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(list, id));
	}

	private static void tap(View row, int id) {
		View v = row.getId() == id ? row : row.findViewById(id);
		assertNotNull(v);
		v.performClick();
		TestSupport.idle();
	}

	/**
	 * The phone's address book: a contacts provider on SQLite, for what the app asks of it (raw
	 * contacts and data rows in; contacts, phones, phone filter and e-mails out).
	 */
	public static class DeviceContacts extends ContentProvider {
		private SQLiteDatabase db;

		/** registers a fresh, empty address book under the contacts authority */
		public static void install() {
			Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		}

		/** writes one contact as the phone's contacts app does: a raw contact, its name, number and e-mail rows */
		public static void add(String name, String number, String email) {
			android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
			long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
			v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			v.put(StructuredName.DISPLAY_NAME, name);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
			if (number != null) {
				v = new ContentValues();
				v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
				v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				v.put(Phone.NUMBER, number);
				v.put(Phone.TYPE, Phone.TYPE_MOBILE);
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
			}
			if (email != null) {
				v = new ContentValues();
				v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
				v.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				v.put(Email.DATA, email);
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
			}
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
					+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
			// the display name: the name row's full name, else its given name
			db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT COALESCE(n.data1, n.data2) FROM data n"
					+ " WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
					+ "') AS display_name FROM raw_contacts r WHERE r.deleted = 0");
			for (String[] kind : new String[][] { { "phones", Phone.CONTENT_ITEM_TYPE }, { "emails", Email.CONTENT_ITEM_TYPE } }) {
				db.execSQL("CREATE VIEW " + kind[0] + " AS SELECT d._id AS _id, d.data1 AS data1, d.data2 AS data2,"
						+ " d.data3 AS data3, c._id AS contact_id, d.raw_contact_id AS raw_contact_id,"
						+ " c.display_name AS display_name, c.display_name AS sort_key"
						+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = '" + kind[1] + "'");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<String> path = uri.getPathSegments();
			String table = path.get(path.size() > 1 ? 1 : 0);
			List<String> args = new ArrayList<>();
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			if (path.size() == 4 && "filter".equals(path.get(2))) {
				// the phone filter: names that start with the text, numbers that hold it
				String filter = "(display_name LIKE ? || '%' OR data1 LIKE '%' || ? || '%')";
				selection = selection == null ? filter : "(" + selection + ") AND " + filter;
				args.add(path.get(3));
				args.add(path.get(3));
			}
			return db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String table = uri.getPathSegments().get(0);
			return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
