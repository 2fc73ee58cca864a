package miriren.groups.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** C1, C2: the comments of a post, and sending comments with text, a picture or a voice. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	/** where MyMediaRecorder records to */
	private static final String RECORDING = "/sdcard/DCIM/Camera/.audio/tempAAC.amr";
	private Backend backend;
	private GroupsAppliction app;
	private Store.User li, wang;
	private Store.Group hiking;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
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
	public void commentsLoadAReplyShowsAndMyOwnCanBeDeleted() throws Exception {
		Store.Post d = post(hiking, wang, 3, "周六去香山");
		Store.Comment his = comment(d, wang, "几点出发？");
		Store.Comment mine = comment(d, li, "我也去");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		CommentACT screen = openFromTrend(d);
		ListView list = (ListView) screen.findViewById(R.id.list);

		// newest first, under the discussion
		assertEquals("周六去香山", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(2, DetailTest.rows(list));
		assertNotNull(TestSupport.findText(DetailTest.row(list, 0), "我也去"));
		assertNotNull(TestSupport.findText(DetailTest.row(list, 1), "几点出发？"));

		// his comment: reply, copy, his profile, cancel; reply fills the box with his name
		tapRow(list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView box = (TextView) screen.findViewById(R.id.content);
		assertEquals("回复 小王:", box.getText().toString());
		box.append("八点");
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("reply shown", () -> DetailTest.rows(list) == 3);
		assertNotNull(TestSupport.findText(DetailTest.row(list, 0), "回复 小王:八点"));
		assertEquals("", box.getText().toString());
		Store.Comment reply = d.comments.get(2);
		assertEquals(li.uid, reply.uid);
		assertEquals("回复 小王:八点", reply.text);
		assertEquals(his.id, reply.pid);

		// my own comment: reply, copy, delete, cancel; delete asks first
		tapRow(list, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(menu).getItems()[2].toString());
		shadowOf(menu).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idleUntil("deleted", () -> DetailTest.rows(list) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!d.comments.contains(mine));
		assertNotNull(TestSupport.findText(DetailTest.row(list, 0), "回复 小王:八点"));
		assertNotNull(TestSupport.findText(DetailTest.row(list, 1), "几点出发？"));
	}

	@Test
	public void textPictureAndVoiceCommentsReachTheBackendAndShow() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Post d = post(hiking, wang, 3, "周六去香山");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		DiscussDetACT screen = TestSupport.openFeedItem(main, 0, DiscussDetACT.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		TextView box = (TextView) screen.findViewById(R.id.content);

		// text
		box.setText("好主意");
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("text comment", () -> DetailTest.rows(list) == 1);
		assertEquals("好主意", d.comments.get(0).text);
		assertNotNull(TestSupport.findText(DetailTest.row(list, 0), "好主意"));

		// a voice: hold the button while speaking (the test puts there what the microphone recorded)
		screen.findViewById(R.id.btn_voic).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recordBtn);
		press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		assertEquals("松开结束", record.getText().toString());
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes("ISO-8859-1");
		Files.write(new File(RECORDING).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORDING), new ShadowMediaPlayer.MediaInfo(4000, 0));
		TestSupport.idleFor(3000);
		press(record, MotionEvent.ACTION_UP);
		TestSupport.idleUntil("voice comment", () -> DetailTest.rows(list) == 2);
		Store.Comment withVoice = d.comments.get(1);
		assertArrayEquals(voice, backend.store.voices.get(withVoice.voice));
		assertEquals("4", withVoice.vl);
		assertNotNull(TestSupport.findText(DetailTest.row(list, 0), "4秒"));
		// kept under the name the backend gave it, where the player looks for it
		assertTrue(new File("/sdcard/DCIM/Camera/.audio/" + withVoice.voice + ".amr").exists());

		// a picture from the gallery: it shows in the bar, then goes with the comment
		screen.findViewById(R.id.more_function).performClick();
		screen.findViewById(R.id.btn_folder).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(DetailTest.jpeg(640, 480)));
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(screen.findViewById(R.id.cut_img).isShown());
		assertEquals("分享图片", box.getText().toString());
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("picture comment", () -> DetailTest.rows(list) == 3);
		Store.Comment withPicture = d.comments.get(2);
		assertEquals("分享图片", withPicture.text);
		byte[] sent = backend.store.pictures.get(withPicture.picture);
		assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));
		assertTrue(DetailTest.row(list, 0).findViewById(R.id.discussIV).isShown());
		assertTrue(!screen.findViewById(R.id.cut_img).isShown());
	}

	@Test
	public void aVoiceCommentThatFailsToUploadCanBeSentAgain() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Post d = post(hiking, wang, 3, "周六去香山");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		CommentACT screen = openFromTrend(d);
		ListView list = (ListView) screen.findViewById(R.id.list);

		screen.findViewById(R.id.btn_voic).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recordBtn);
		press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes("ISO-8859-1");
		Files.write(new File(RECORDING).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORDING), new ShadowMediaPlayer.MediaInfo(3000, 0));
		TestSupport.idleFor(2000);
		// the network is gone while the recording goes up
		String port = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		press(record, MotionEvent.ACTION_UP);
		TestSupport.idleUntil("failed", () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", port);

		// it offers to send the recording again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发送失败", shadowOf(again).getTitle().toString());
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idleUntil("voice comment", () -> DetailTest.rows(list) == 1);
		assertArrayEquals(voice, backend.store.voices.get(d.comments.get(0).voice));
		assertEquals("3", d.comments.get(0).vl);
	}

	// ---- helpers

	private static void press(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/**
	 * What the message centre does when a trend about a discussion is opened: it fetches the
	 * comments (tvpo through CommentHandler), then starts CommentACT with gItem 3 (the trend's
	 * ctp) and the discussion's head.
	 */
	private CommentACT openFromTrend(Store.Post d) throws Exception {
		String url = Hutils.getDataCreator(app).getLoginDataInstance().getUrl_real();
		XMLRequestBodyers.CommentXml x = new XMLRequestBodyers.CommentXml(app, d.gid);
		x.k1 = 0;
		x.g1 = 10;
		x._id = d.id;
		x.key = "tvpo";
		x.gid = d.gid;
		x.tp = 4;
		boolean[] answered = { false };
		app.addTask(new XmlProtocol(HandlerFactory.creator(6, app), url, x.togetCommentsXml().getBytes(),
				new HDefaultDialog() {
					@Override
					public void hit() {
						answered[0] = true;
					}
				}, app).asTask(), 1);
		TestSupport.idleUntil("comments", () -> answered[0]);
		Intent in = new Intent(app, CommentACT.class);
		in.putExtra("_id", d.id);
		in.putExtra("groupId", d.gid);
		in.putExtra("gItem", 3);
		in.putExtra("url", url);
		in.putExtra("t", false);
		new Hutils(app).putCommonHeadIntent(in, hiking.name, wang.ni, null, "0");
		CommentACT screen = Robolectric.buildActivity(CommentACT.class, in).setup().get();
		TestSupport.idle();
		return screen;
	}

	/** a tap on comment row n */
	private static void tapRow(ListView list, int n) {
		View row = DetailTest.row(list, n);
		int position = list.getHeaderViewsCount() + n;
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		TestSupport.idle();
	}

	private Store.Post post(Store.Group g, Store.User u, int type, String text) {
		Store.Post p = new Store.Post();
		p.id = backend.store.nextId();
		p.i = type;
		p.gid = g.gid;
		p.uid = u.uid;
		p.text = text;
		p.time = "2012-06-01 10:00";
		backend.store.posts.add(p);
		return p;
	}

	private Store.Comment comment(Store.Post p, Store.User u, String text) {
		Store.Comment c = new Store.Comment();
		c.id = backend.store.nextId();
		c.uid = u.uid;
		c.text = text;
		c.time = "2012-06-01 11:00";
		p.comments.add(c);
		return c;
	}
}
