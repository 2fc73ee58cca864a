package miriren.groups.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.GroupMainACT;
import miriren.groups.po.FoursquarePlace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** C5, C6: an event's detail, opened from the main feed, and starting one from the group home. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private Backend backend;
	private Store.User li, wang;
	private Store.Group hiking;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("13800000002", "secret2", "老王");
		// the phone's address book: 老王's number is saved as 王哥
		TestSupport.DeviceContacts.install();
		TestSupport.DeviceContacts.add("王哥", "13800000002", null);
		hiking = backend.store.addGroup("登山队", li.uid);
		hiking.members.add(wang.uid);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void memberJoinsOwnerCancelsAndDeletes() throws Exception {
		Store.Post e = event(li, "周六爬香山");
		// a member who registered by e-mail has no number to look up
		hiking.members.add(backend.store.addUser("zhao@mail.example", "secret3", "小赵").uid);
		// the other member joins from his phone
		TestSupport.sendAs(backend, wang, "<k>dacc</k><w>" + e.id + "</w>");

		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ActivityDetailACT detail = TestSupport.openFeedItem(main, 0, ActivityDetailACT.class);
		assertEquals("周六爬香山", TestSupport.text(detail, R.id.theme));
		assertEquals("香山公园东门", TestSupport.text(detail, R.id.address));
		assertEquals("共邀请2人(1人参加，0人拒绝，1人未回复)", TestSupport.text(detail, R.id.member_state));
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.member_state_layout);
		assertEquals("老王(王哥)", TestSupport.text(rows.getChildAt(0), R.id.t1));
		assertEquals("已参加", TestSupport.text(rows.getChildAt(0), R.id.t3));
		assertEquals("小赵", TestSupport.text(rows.getChildAt(1), R.id.t1));

		// the starter cancels it: it stays, marked cancelled, with a button to delete it
		assertEquals("编辑活动", TestSupport.text(detail, R.id.btn_1));
		detail.findViewById(R.id.btn_2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		TestSupport.idleUntil("cancelled", () -> "活动已取消".equals(TestSupport.text(detail, R.id.time_up)));
		assertTrue(e.cancelled);
		TextView delete = (TextView) detail.findViewById(R.id.btn_opration);
		assertEquals("删除活动", delete.getText().toString());

		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		TestSupport.idleUntil("deleted", detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.store.posts.contains(e));
	}

	@Test
	public void memberJoinsThenRefuses() throws Exception {
		Store.Post e = event(wang, "周日烧烤");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		ActivityDetailACT detail = TestSupport.openFeedItem(main, 0, ActivityDetailACT.class);
		assertEquals("老王", TestSupport.text(detail, R.id.starter));

		// out of the group meanwhile: the join is turned down, and the event shown is still the one asked about
		hiking.members.remove(li.uid);
		detail.findViewById(R.id.btn_1).performClick();
		TestSupport.idleUntil("turned down", () -> "操作失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		hiking.members.add(li.uid);
		detail.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("comments asked", () -> TestSupport.sent(backend, "dvpo") > 0);
		assertEquals(e.id, TestSupport.lastRequest(backend, "dvpo").get("w"));

		detail.findViewById(R.id.btn_1).performClick();
		TestSupport.idleUntil("joined", () -> "已参加".equals(TestSupport.text(detail, R.id.btn_1)));
		assertEquals("已参加老王发起的活动：周日烧烤", ShadowToast.getTextOfLatestToast());
		assertTrue(e.joined.contains(li.uid));
		assertFalse(detail.findViewById(R.id.btn_1).isEnabled());

		// changing one's mind: refuse after all
		detail.findViewById(R.id.btn_2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		TestSupport.idleUntil("refused", () -> "已拒绝".equals(TestSupport.text(detail, R.id.btn_2)));
		assertTrue(e.refused.contains(li.uid));
		assertFalse(e.joined.contains(li.uid));
		assertTrue(detail.findViewById(R.id.btn_1).isEnabled());
	}

	@Test
	public void startEventFromGroupHome() {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(main, hiking);
		StartACT start = TestSupport.startFromGroupHome(home, R.id.newActivity, StartACT.class);

		// with no place the event is not sent
		((TextView) start.findViewById(R.id.theme)).setText("骑行去十渡");
		start.findViewById(R.id.btn_right_2).performClick();
		assertEquals("地点为1到40个汉字", ShadowToast.getTextOfLatestToast());

		((TextView) start.findViewById(R.id.address)).setText("十渡");
		((TextView) start.findViewById(R.id.detail)).setText("自带头盔");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		start.findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		start.findViewById(R.id.time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("07:30", TestSupport.text(start, R.id.time));

		// the place, picked in ComposePlaceACT, which answers as it does
		start.findViewById(R.id.marker).performClick();
		Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(ComposePlaceACT.class.getName(), pick.getComponent().getClassName());
		FoursquarePlace place = (FoursquarePlace) pick.getSerializableExtra("place");
		assertEquals("十渡", place.address);
		place.name = "十渡风景区";
		place.j = "115.59";
		place.w = "39.63";
		shadowOf(start).receiveResult(pick, 100, new Intent().putExtra("place", place));
		assertEquals("十渡风景区", TestSupport.text(start, R.id.address));

		start.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("sent", start::isFinishing);
		Store.Post e = backend.store.posts.get(backend.store.posts.size() - 1);
		assertEquals(1, e.i);
		assertEquals(hiking.gid, e.gid);
		assertEquals(li.uid, e.uid);
		assertEquals("骑行去十渡", e.text);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 07:30", e.se);
		assertEquals("十渡风景区", e.address);
		assertEquals("自带头盔", e.detail);
		assertEquals("十渡风景区", e.place);
		assertEquals("115.59", e.lng);
		assertEquals("39.63", e.lat);

		// the group's feed shows it
		GroupMainACT again = TestSupport.groupHome(main, hiking);
		assertNotNull(TestSupport.findText(again.findViewById(R.id.list), "发起活动：骑行去十渡"));
	}

	/** an event of u's in the group, three days from now */
	private Store.Post event(Store.User u, String theme) {
		Store.Post e = TestSupport.post(backend.store, hiking, u, 1, theme, TestSupport.now());
		e.se = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + 3 * 86400000L);
		e.address = "香山公园东门";
		e.detail = "八点集合";
		return e;
	}
}
