/*
 * Drives the group administration screens from end to end under Robolectric, against a Backend
 * whose store each test seeds directly and then reads back. Each test builds a group in the store
 * and signs li in. It walks from the main screen's side menu to the group home, and from there to
 * the members, settings, profile or verification screens. It then asserts both on what is shown
 * and on the store's fields. The private helpers hold the navigation steps, so every test reaches
 * its screen the way a user would. The tests hold the same Group objects the backend serves, so
 * changing one mid-test changes what the next request finds.
 */
package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.Store;
import backend.Store.Group;
import backend.Store.Trend;
import backend.Store.User;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.comment.StartACT;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.util.ReadySkip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** M7–M10: a group's members and settings, its profile, join requests and the older member list. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {
	/**
	 * Started before each test and stopped after it, so every test begins with only the users and
	 * groups it adds itself.
	 */
	private Backend backend;
	private Store store;
	/**
	 * The navigation helpers always sign in as li, so whether li's uid is the group's owner
	 * decides what the settings and profile pages offer.
	 */
	private User li, wang, zhao;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		store = backend.store;
		li = store.addUser("li@mail.example", "secret1", "小李");
		wang = store.addUser("13811111111", "secret2", "老王");
		zhao = store.addUser("13822222222", "secret3", "赵六");
		// the phone's address book, which the member lists match names against
		TestSupport.DeviceContacts.install();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** M7: the owner lists the members, adds one from the friend picker and removes another */
	@Test
	public void listAddAndDeleteMembers() {
		// The owner's uid is already first in members, which is why the list reads 小李 before the
		// two members added after it.
		Group g = store.addGroup("读书会", li.uid);
		g.members.add(wang.uid);
		g.members.add(zhao.uid);
		// sun shares only 登山队 with li and is not in 读书会, so the friend picker, which lists people
		// of li's groups, should offer sun, and adding sun is a real change.
		User sun = store.addUser("sun@mail.example", "secret4", "老孙");
		store.addGroup("登山队", sun.uid).members.add(li.uid);
		GroupMemberOprateACT members = members(g);
		ListView list = (ListView) members.findViewById(R.id.check_contacts_list);
		// Names come from each row's anonymous view, in list order, with the owner's row included.
		assertEquals("[小李, 老王, 赵六]", TestSupport.shown(list, R.id.anonymous).toString());

		// add: the friend picker lists the people of my groups
		members.findViewById(R.id.btn_right_2).performClick();
		// Peeked rather than taken, so the queue still holds the intent for TestSupport.next; the
		// same intent is handed back through receiveResult once the picker has finished.
		Intent pick = shadowOf(members).peekNextStartedActivity();
		ContactsACT picker = TestSupport.next(members, ContactsACT.class);
		ListView friends = (ListView) picker.findViewById(R.id.contacts_list);
		// The picker fills its list asynchronously, so the test waits for 老孙's row before tapping
		// it; btn_right_2 then submits the choice.
		TestSupport.idleUntil("friends", () -> TestSupport.rowShowing(friends, R.id.add_quan_name, "老孙") != null);
		TestSupport.rowShowing(friends, R.id.add_quan_name, "老孙").findViewById(R.id.mainLL).performClick();
		picker.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("added", picker::isFinishing);
		// The store gains sun before the members screen knows of it, because Robolectric does not
		// pass the picker's result back on its own.
		assertTrue(g.members.contains(sun.uid));
		// Delivering the picker's result code by hand is what makes the members screen reload its
		// list.
		shadowOf(members).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		TestSupport.idleUntil("new member shown", () -> TestSupport.shown(list, R.id.anonymous).size() == 4);
		assertEquals("[小李, 老王, 赵六, 老孙]", TestSupport.shown(list, R.id.anonymous).toString());
		// The first page's indicator title carries the count: 成员(4) after the add, and 成员(3) after
		// the delete below.
		assertEquals("成员(4)", tabTitle(members, 0));

		// delete: long press, the menu's delete, confirm
		deleteRow(list, "赵六");
		TestSupport.idleUntil("removed", () -> TestSupport.shown(list, R.id.anonymous).size() == 3);
		assertEquals("[小李, 老王, 老孙]", TestSupport.shown(list, R.id.anonymous).toString());
		// g.members keeps its order with 赵六 taken out of the middle, so the remaining uids read
		// li, wang, sun.
		assertEquals(Arrays.asList(li.uid, wang.uid, sun.uid), g.members);
		assertEquals("成员(3)", tabTitle(members, 0));
	}

	/** M7: a removal the service refuses (the member had left already) keeps the row */
	@Test
	public void refusedDeleteKeepsTheRow() {
		Group g = store.addGroup("读书会", li.uid);
		g.members.add(wang.uid);
		g.members.add(zhao.uid);
		GroupMemberOprateACT members = members(g);
		ListView list = (ListView) members.findViewById(R.id.check_contacts_list);
		// 赵六 is dropped in the store behind the screen's back while the row is still listed, so
		// the service refuses the gdel request.
		g.members.remove(zhao.uid);
		deleteRow(list, "赵六");
		// Waits until a gdel has reached the backend, then idles 500 ms more so the refusal's
		// toast and any list change have run before the checks.
		TestSupport.idleUntil("refused", () -> TestSupport.sent(backend, "gdel") > 0);
		TestSupport.idleFor(500);
		// The refusal shows the member-fetch failure text, and all three rows must still be
		// listed.
		assertEquals("获取群成员失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[小李, 老王, 赵六]", TestSupport.shown(list, R.id.anonymous).toString());
	}

	/** M7: the owner's settings page: rename, announcement, push and searchable switches, join way, disband */
	@Test
	public void ownerSettings() {
		Group g = store.addGroup("读书会", li.uid);
		g.members.add(wang.uid);
		GroupMemberOprateACT members = members(g);
		// settings swipes to the second page and returns the view holding its fields.
		View page = settings(members);
		assertEquals("读书会", TestSupport.text(page, R.id.name));
		// The group number carries a 群号： prefix; settings waits for that prefix as the sign that
		// the group's details have arrived.
		assertEquals("群号：" + g.gid, TestSupport.text(page, R.id.groupid));
		assertEquals("允许任何人直接加入", TestSupport.text(page, R.id.join_way));
		assertEquals("解散本群", TestSupport.text(page, R.id.jiesbtn));

		// rename
		page.findViewById(R.id.torename).performClick();
		// The rename dialog is the latest one shown; the new name goes into group_edit, and the
		// positive button submits it.
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.group_edit)).setText("读书会二组");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("renamed", () -> "读书会二组".equals(TestSupport.text(page, R.id.name)));
		assertEquals("读书会二组", g.name);
		// The new name must appear on the settings page and in the members screen's own title.
		assertEquals("读书会二组", TestSupport.text(members.getWindow().getDecorView(), R.id.title));

		// announcement
		page.findViewById(R.id.announcement).performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.egname)).setText("周六下午读书");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("announced", () -> "周六下午读书".equals(TestSupport.text(page, R.id.announcement)));
		assertEquals("周六下午读书", g.announcement);

		// pushes off, then hidden from search
		page.findViewById(R.id.onoff).performClick();
		TestSupport.idleUntil("pushes off", () -> g.pushOff.contains(li.uid));
		page.findViewById(R.id.group_search_isallow_btn).performClick();
		TestSupport.idleUntil("hidden", () -> "1".equals(g.swh));
		TestSupport.idleUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// join way: needs the owner's approval
		page.findViewById(R.id.tojoin).performClick();
		// The same peek-then-receiveResult pattern as the friend picker, used so the settings page
		// can be refreshed afterwards.
		Intent open = shadowOf(members).peekNextStartedActivity();
		JoinWayACT way = TestSupport.next(members, JoinWayACT.class);
		assertEquals("群号：" + g.gid, TestSupport.text(way.getWindow().getDecorView(), R.id.groupid));
		// djiv and npiv mark the chosen join way: direct join is marked at first, and after
		// need_permiss only npiv shows and the store's sy becomes 1.
		assertEquals(View.VISIBLE, way.findViewById(R.id.djiv).getVisibility());
		way.findViewById(R.id.need_permiss).performClick();
		TestSupport.idleUntil("approval needed", () -> way.findViewById(R.id.npiv).getVisibility() == View.VISIBLE);
		assertEquals("1", g.sy);
		assertEquals(View.GONE, way.findViewById(R.id.djiv).getVisibility());
		way.findViewById(R.id.btn_left).performClick();
		// The join way screen's result is handed back by hand, so the settings page reloads and
		// shows 需要群主验证.
		shadowOf(members).receiveResult(open, shadowOf(way).getResultCode(), null);
		TestSupport.idleUntil("join way shown", () -> "需要群主验证".equals(TestSupport.text(members.findViewById(R.id.viewflow), R.id.join_way)));

		// disband
		members.findViewById(R.id.jiesbtn).performClick();
		AlertDialog disband = (AlertDialog) ShadowDialog.getLatestDialog();
		disband.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("disbanded", members::isFinishing);
		// The members screen finishes with result code 103, and the store no longer holds the
		// group.
		assertEquals(103, shadowOf(members).getResultCode());
		assertNull(store.group(g.gid));
	}

	/** M7: a member leaves the group from its settings page */
	@Test
	public void memberExits() {
		// wang owns this group and the signed-in li is a plain member, so jiesbtn reads 退出本群
		// rather than offering to disband.
		Group g = store.addGroup("读书会", wang.uid);
		g.members.add(li.uid);
		GroupMemberOprateACT members = members(g);
		View page = settings(members);
		assertEquals("退出本群", TestSupport.text(page, R.id.jiesbtn));
		page.findViewById(R.id.jiesbtn).performClick();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("left", members::isFinishing);
		assertEquals("已退出群组", ShadowToast.getTextOfLatestToast());
		// Only the owner's uid remains after li leaves.
		assertEquals(Arrays.asList(wang.uid), g.members);
	}

	/** M7: the owner picks a picture from the gallery, crops it, and it becomes the group's icon */
	@Test
	public void newGroupIcon() throws Exception {
		Group g = store.addGroup("读书会", li.uid);
		// Reported as mounted so the picture files under /sdcard are written and read in this
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GroupMemberOprateACT members = members(g);
		View page = settings(members);
		page.findViewById(R.id.icon).performClick();
		AlertDialog how = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the how-to-pick dialog opens GridACT; getNextStartedActivity takes that intent
		// off the queue for receiveResult below.
		how.getListView().performItemClick(how.getListView().getChildAt(1), 1, 1);
		Intent grid = shadowOf(members).getNextStartedActivity();
		assertEquals(GridACT.class.getName(), grid.getComponent().getClassName());
		// what the gallery leaves where it was asked to
		Files.write(new File("/sdcard/DCIM/.Camera/test.jpg").toPath(), TestSupport.jpeg(300, 200, Color.rgb(30, 140, 90)));
		// RESULT_OK with no data intent, so the picture can only be found at the path written just
		// above.
		shadowOf(members).receiveResult(grid, Activity.RESULT_OK, null);
		Intent crop = shadowOf(members).peekNextStartedActivity();
		HCutPhotoACT cut = TestSupport.next(members, HCutPhotoACT.class);
		cut.findViewById(R.id.ok_btn).performClick();
		TestSupport.idleUntil("uploaded", cut::isFinishing);
		// The crop screen finishes with 13 after uploading; the group's ns then names the upload
		// in store.pictures, which must decode to a square bitmap.
		assertEquals(13, shadowOf(cut).getResultCode());
		assertTrue(!g.ns.isEmpty());
		Bitmap icon = BitmapFactory.decodeByteArray(store.pictures.get(g.ns), 0, store.pictures.get(g.ns).length);
		assertEquals(icon.getWidth(), icon.getHeight());
		// Handing code 13 back to the members screen makes the settings page show the new icon.
		shadowOf(members).receiveResult(crop, 13, null);
		// the page shows the cropped picture, kept under the icon's name
		Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.icon)).getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), shown.getHeight());
		// A centre green above 120 matches the source colour's 140, so the shown icon is the
		// picked picture.
		assertTrue(Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 120);
		// A copy is kept as the icon's ns plus .jpg in the same folder the gallery wrote to.
		assertTrue(new File("/sdcard/DCIM/.Camera/" + g.ns + ".jpg").exists());
	}

	/** M7: in a speed-mode group (type 1) the members button opens the settings page alone */
	@Test
	public void speedModeGroupOpensSettingsAlone() {
		Group g = store.addGroup("快讯群", li.uid);
		// With t set to 1 the members button shows only the settings page, whose tab title reads
		// 群设置 instead of a member count.
		g.t = "1";
		g.announcement = "只发语音";
		GroupMemberOprateACT members = members(g);
		View page = members.findViewById(R.id.viewflow);
		// There is no swipe here because the settings are the first page, so the test waits for
		// the group number on the viewflow directly.
		TestSupport.idleUntil("settings", () -> "群号：".concat(g.gid).equals(TestSupport.text(page, R.id.groupid)));
		assertEquals("群设置", tabTitle(members, 0));
		assertEquals("快讯群", TestSupport.text(page, R.id.name));
		assertEquals("只发语音", TestSupport.text(page, R.id.announcement));
		assertEquals("解散本群", TestSupport.text(page, R.id.jiesbtn));
		assertTrue(!members.isFinishing());
	}

	/** M8: from a recommended group's profile a non-member joins an open group, then asks to join one that needs approval */
	@Test
	public void nonMemberJoinsFromProfile() {
		Group open = store.addGroup("登山队", wang.uid);
		open.description = "每周六爬山";
		Group approved = store.addGroup("合唱团", wang.uid);
		// sy 1 makes joining need the owner's approval, as the join way test shows; 登山队 keeps
		// direct join.
		approved.sy = "1";
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);

		GroupDetailACT profile = profile(main, open);
		View root = profile.getWindow().getDecorView();
		assertEquals("登山队", TestSupport.text(root, R.id.name));
		assertEquals("每周六爬山", TestSupport.text(root, R.id.intro));
		assertEquals("加入群组", TestSupport.text(root, R.id.jiesbtn));
		profile.findViewById(R.id.jiesbtn).performClick();
		// For an open group the button turns into 退出本群 once li is a member, although the toast
		// still reads 申请已发送.
		TestSupport.idleUntil("joined", () -> "退出本群".equals(TestSupport.text(root, R.id.jiesbtn)));
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(open.members.contains(li.uid));
		profile.findViewById(R.id.btn_left).performClick();
		// btn_left closes the profile with result code 21.
		assertEquals(21, shadowOf(profile).getResultCode());

		GroupDetailACT profile2 = profile(main, approved);
		View root2 = profile2.getWindow().getDecorView();
		profile2.findViewById(R.id.jiesbtn).performClick();
		// The approval group asks for a note in a dialog; yes_btn sends it, and the button then
		// reads 已申请 and stays disabled.
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.ly_edit)).setText("我会唱男高音");
		note.findViewById(R.id.yes_btn).performClick();
		TestSupport.idleUntil("asked", () -> "已申请".equals(TestSupport.text(root2, R.id.jiesbtn)));
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(!profile2.findViewById(R.id.jiesbtn).isEnabled());
		// The note is stored under li's uid among the applicants, and li is not yet a member.
		assertEquals("我会唱男高音", approved.applicants.get(li.uid));
		assertTrue(!approved.members.contains(li.uid));
	}

	/** M8: the owner renames the group, writes its intro and opens its join way on the profile page */
	@Test
	public void ownerEditsProfile() {
		Group g = store.addGroup("读书会", li.uid);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupDetailACT profile = profile(main, g);
		View root = profile.getWindow().getDecorView();
		// li owns this group, so the profile's button offers 解散群组.
		assertEquals("解散群组", TestSupport.text(root, R.id.jiesbtn));
		profile.findViewById(R.id.torename).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.group_edit)).setText("读书会二组");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("renamed", () -> "读书会二组".equals(TestSupport.text(root, R.id.name)));
		assertEquals("读书会二组", g.name);

		profile.findViewById(R.id.intro).performClick();
		AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) intro.findViewById(R.id.egname)).setText("一起读好书");
		intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("intro", () -> "一起读好书".equals(TestSupport.text(root, R.id.intro)));
		assertEquals("一起读好书", g.description);

		// the join way screen names the group by its number
		profile.findViewById(R.id.tojoin).performClick();
		// No result is handed back here, because only the screen that opens is checked.
		JoinWayACT way = TestSupport.next(profile, JoinWayACT.class);
		assertEquals("群号：" + g.gid, TestSupport.text(way.getWindow().getDecorView(), R.id.groupid));
	}

	/** a group's profile as the recommendations open it: after its gdet, with isJoinGroup false for a group not joined */
	private GroupDetailACT profile(HMainACT main, Group g) {
		XMLRequestBodyers.GroupDet det = new XMLRequestBodyers.GroupDet(main.getApplication());
		// w carries the group id; awaitAnswer runs getGroupDet with the dialog it supplies and
		// waits for the answer before the screen is started.
		det.w = g.gid;
		TestSupport.awaitAnswer("group profile",
				dialog -> new ReadySkip(dialog, det, null, (GroupsAppliction) main.getApplication()).getGroupDet());
		Intent intent = new Intent(main, GroupDetailACT.class);
		// The flag comes from the store's members: true in ownerEditsProfile, and false for both
		// groups in nonMemberJoinsFromProfile.
		intent.putExtra("isJoinGroup", g.members.contains(li.uid));
		return TestSupport.run(GroupDetailACT.class, intent);
	}

	/** M9: from the message centre's notices the owner approves one join request and turns down another, each on its verification screen */
	@Test
	public void ownerApprovesAndRejectsJoinRequests() {
		Group g = store.addGroup("合唱团", li.uid);
		g.sy = "1";
		// Both the asker wang and the owner li get a 40-pixel photo named u plus their uid, red
		// for wang and blue for li, so the colour on the verification screen shows whose photo was
		// loaded.
		wang.ns = "u" + wang.uid;
		store.pictures.put(wang.ns, TestSupport.jpeg(40, 40, Color.RED));
		li.mo = "13900000000";
		li.ns = "u" + li.uid;
		store.pictures.put(li.ns, TestSupport.jpeg(40, 40, Color.BLUE));
		// each asks to join, as reqgroup records it: the asker waits, the owner gets a notice
		ask(g, wang, "我会唱男高音");
		ask(g, zhao, "想试试");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		TrendsLetterMessageACT centre = TestSupport.menuEntry(main, "消息中心", TrendsLetterMessageACT.class);
		// The notices are the message centre's second page, reached with one left swipe; verify
		// reads that page as index 1.
		TestSupport.swipeLeft(centre.findViewById(R.id.viewflow));

		GroupAuthACT auth = verify(centre, "老王申请加入合唱团");
		View root = auth.getWindow().getDecorView();
		assertEquals("老王", TestSupport.text(root, R.id.user_name));
		assertEquals("合唱团", TestSupport.text(root, R.id.group_name));
		assertEquals("我会唱男高音", TestSupport.text(root, R.id.add_group_request));
		// the asker's photo (red), not the owner's (blue)
		ImageView face = (ImageView) auth.findViewById(R.id.user_icon);
		// Both photos are 40 pixels wide, so this waits for either one to load; the centre pixel's
		// colour then tells which one it is.
		TestSupport.idleUntil("asker's photo", () -> face.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 40);
		int pixel = ((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(20, 20);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
		auth.findViewById(R.id.btn_yes).performClick();
		// btn_yes turns disabled once the approval has been answered.
		TestSupport.idleUntil("approved", () -> !auth.findViewById(R.id.btn_yes).isEnabled());
		assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(li.uid, wang.uid), g.members);

		GroupAuthACT auth2 = verify(centre, "赵六申请加入合唱团");
		assertEquals("想试试", TestSupport.text(auth2.getWindow().getDecorView(), R.id.add_group_request));
		auth2.findViewById(R.id.btn_no).performClick();
		TestSupport.idleUntil("turned down", () -> !auth2.findViewById(R.id.btn_no).isEnabled());
		assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
		// Turning down 赵六 leaves the members as they were, and the empty applicants map shows that
		// both answers cleared their entries.
		assertEquals(Arrays.asList(li.uid, wang.uid), g.members);
		assertTrue(g.applicants.isEmpty());
	}

	/** what reqgroup leaves when u asks to join g */
	private Trend ask(Group g, User u, String reason) {
		// The reason is kept under the asker's uid, and a groupmsg trend from the asker to the
		// owner carries the group id and the same reason into the owner's notices.
		g.applicants.put(u.uid, reason);
		return store.addTrend("groupmsg", g.owner, u.uid, 0, "5", g.gid, "", reason);
	}

	/** taps the join request in the notices that shows the text; the verification screen it opens */
	private static GroupAuthACT verify(TrendsLetterMessageACT centre, String notice) {
		// Waits until a row with that exact text is listed, taps it, and returns the GroupAuthACT
		// that the tap starts.
		ListView notices = TestSupport.messagePage(centre, 1);
		TestSupport.idleUntil("notices", () -> TestSupport.findText(notices, notice) != null);
		TestSupport.tapRow(notices, notice);
		return TestSupport.awaitNext(centre, GroupAuthACT.class);
	}

	/** M10: starting an event, the participants entry lists the group's members, to look at only */
	@Test
	public void eventParticipantsListMembers() {
		Group g = store.addGroup("读书会", li.uid);
		g.members.add(wang.uid);
		g.members.add(zhao.uid);
		// openGroup reaches the home through the side menu, startFromGroupHome opens the event
		// screen, and btn_seeparticipant leads to the member list.
		GroupMainACT home = openGroup(g);
		StartACT start = TestSupport.startFromGroupHome(home, R.id.newActivity, StartACT.class);
		start.findViewById(R.id.btn_seeparticipant).performClick();
		GroupMemberACT members = TestSupport.awaitNext(start, GroupMemberACT.class);
		ListView list = (ListView) members.findViewById(R.id.check_contacts_list);
		// The owner and two members give 成员(3) in the title.
		assertEquals("成员(3)", TestSupport.text(members.getWindow().getDecorView(), R.id.title));
		assertEquals("[小李, 老王, 赵六]", TestSupport.shown(list, R.id.anonymous).toString());
		// looking only: no adding, no SMS to all
		assertEquals(View.GONE, members.findViewById(R.id.btn_right_2).getVisibility());
		assertEquals(View.GONE, members.findViewById(R.id.batch_send_sms).getVisibility());
	}

	/** swipes to the settings page and waits for the group's profile; the page */
	private static View settings(GroupMemberOprateACT members) {
		View flow = members.findViewById(R.id.viewflow);
		// One left swipe moves to the settings page; the wait needs jiesbtn shown and the group
		// number text to start with 群号, which means the details have arrived.
		TestSupport.swipeLeft(flow);
		TestSupport.idleUntil("settings", () -> members.findViewById(R.id.jiesbtn) != null
				&& members.findViewById(R.id.jiesbtn).isShown() && TestSupport.text(flow, R.id.groupid).startsWith("群号"));
		View page = members.findViewById(R.id.jiesbtn);
		// Climbs from jiesbtn through its parents and stops at the view whose parent is
		// linearLayoutView; that view is returned as the page's root.
		while (((View) page.getParent()).getId() != R.id.linearLayoutView) {
			page = (View) page.getParent();
		}
		return page;
	}

	/** the group home, opened from the main screen's side menu as the signed-in user opens it */
	private GroupMainACT openGroup(Group g) {
		// Every call launches a new main screen signed in as li, so each test starts from the side
		// menu.
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.BtnSlide).performClick();
		ListView menu = TestSupport.menu(main);
		TestSupport.idleUntil("my groups", () -> {
			// The menu is scrolled to its last row on every check, so group rows near the end get
			// laid out where findText can see them.
			menu.setSelection(menu.getCount() - 1);
			return TestSupport.findText(menu, g.name) != null;
		});
		TestSupport.clickRow(menu, TestSupport.rowOf(menu, TestSupport.findText(menu, g.name)));
		GroupMainACT home = TestSupport.awaitNext(main, GroupMainACT.class);
		// An enabled speed_start is taken as the feed having loaded; the extra idle then runs
		// whatever that load posted.
		TestSupport.idleUntil("group feed", () -> home.findViewById(R.id.speed_start).isEnabled());
		TestSupport.idle();
		return home;
	}

	/** the members screen, as the group home's members button opens it */
	private GroupMemberOprateACT members(Group g) {
		GroupMainACT home = openGroup(g);
		// On the group home, btn_right_2 opens the members screen; the 100 ms idle gives its first
		// page time to fill before the caller reads it.
		home.findViewById(R.id.btn_right_2).performClick();
		GroupMemberOprateACT members = TestSupport.awaitNext(home, GroupMemberOprateACT.class);
		TestSupport.idleFor(100);
		return members;
	}

	/** long press on the member's row, the menu's delete, then confirm */
	private static void deleteRow(ListView list, String name) {
		// Opens the row's context menu and checks that its first item is 删除成员 before tapping it.
		// The confirmation's neutral button then confirms. Idling after each step keeps each new
		// dialog as the latest one.
		list.showContextMenuForChild(TestSupport.rowShowing(list, R.id.anonymous, name));
		TestSupport.idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("删除成员", ((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
		items.performItemClick(items.getChildAt(0), 0, 0);
		TestSupport.idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
	}

	/** the title the indicator shows for page n */
	private static String tabTitle(GroupMemberOprateACT a, int n) {
		// The viewflow's adapter is also a TitleListener, so getTitle(n) gives the label the
		// indicator shows, such as 成员(3) for page 0.
		return ((miriren.groups.listener.TitleListener) ((miriren.groups.adapter.FlowAdapterView) a.findViewById(R.id.viewflow)).getAdapter()).getTitle(n);
	}
}
