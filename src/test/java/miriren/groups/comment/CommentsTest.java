/*
 * Robolectric tests of a post's comment screens against an in-process backend that each test
 * starts and stops. li is a member of wang's 登山队. The tests load comments, reply, delete, refresh
 * after the post vanished, and send text, voice and picture comments, checking both the rows shown
 * and what the backend store received. One test sends a voice through a dead proxy to reach the
 * resend dialog. openFromTrend rebuilds what the message centre does, so CommentACT can be opened
 * without the main feed.
 */
package miriren.groups.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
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
import miriren.groups.util.Hutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** C1, C2: the comments of a post, and sending comments with text, a picture or a voice. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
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
		// wang signs up with a phone-number style login; only li signs in here.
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
		Store.Post d = TestSupport.post(backend.store, hiking, wang, 3, "周六去香山", "2012-06-01 10:00");
		Store.Comment his = TestSupport.comment(backend.store, d, wang, "几点出发？", "2012-06-01 11:00");
		Store.Comment mine = TestSupport.comment(backend.store, d, li, "我也去", "2012-06-01 11:00");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// Opens CommentACT the way the message centre does, so the comments are already fetched.
		CommentACT screen = openFromTrend(d);
		ListView list = (ListView) screen.findViewById(R.id.list);

		// newest first, under the discussion
		assertEquals("周六去香山", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(2, TestSupport.rows(list));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "我也去"));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 1), "几点出发？"));

		// his comment: reply, copy, his profile, cancel; reply fills the box with his name
		TestSupport.tapRow(list, 1);
		// Item 0 of the menu for another user's comment is reply.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView box = (TextView) screen.findViewById(R.id.content);
		assertEquals("回复 小王:", box.getText().toString());
		box.append("八点");
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("reply shown", () -> TestSupport.rows(list) == 3);
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "回复 小王:八点"));
		assertEquals("", box.getText().toString());
		// The reply is the third comment stored, and its pid points at the comment it answers.
		Store.Comment reply = d.comments.get(2);
		assertEquals(li.uid, reply.uid);
		assertEquals("回复 小王:八点", reply.text);
		assertEquals(his.id, reply.pid);

		// my own comment: reply, copy, delete, cancel; delete asks first
		TestSupport.tapRow(list, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// For one's own comment, item 2 is delete instead of his profile.
		assertEquals("删除", shadowOf(menu).getItems()[2].toString());
		shadowOf(menu).clickOnItem(2);
		// The confirmation's neutral button carries out the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idleUntil("deleted", () -> TestSupport.rows(list) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!d.comments.contains(mine));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "回复 小王:八点"));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 1), "几点出发？"));

		// a refresh that the server turns down (the discussion is gone meanwhile) keeps them shown
		synchronized (backend.store) {
			backend.store.posts.remove(d);
		}
		// A new comment-data instance marks the server's answer; the extra idle lets the screen
		// handle it before the rows are checked.
		Object shownData = commentData();
		screen.onRefresh();
		TestSupport.idleUntil("refresh answered", () -> commentData() != shownData);
		TestSupport.idle();
		assertEquals(2, TestSupport.rows(list));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 1), "几点出发？"));
	}

	@Test
	public void textPictureAndVoiceCommentsReachTheBackendAndShow() throws Exception {
		// Recording and saving a voice need these permissions and mounted external storage.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Post d = TestSupport.post(backend.store, hiking, wang, 3, "周六去香山", "2012-06-01 10:00");
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// The first feed item is wang's discussion, opened as DiscussDetACT.
		DiscussDetACT screen = TestSupport.openFeedItem(main, 0, DiscussDetACT.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		TextView box = (TextView) screen.findViewById(R.id.content);

		// text
		box.setText("好主意");
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("text comment", () -> TestSupport.rows(list) == 1);
		assertEquals("好主意", d.comments.get(0).text);
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "好主意"));

		// a voice: hold the button while speaking (the test puts there what the microphone recorded)
		screen.findViewById(R.id.btn_voic).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recordBtn);
		// Holding for 4000 ms yields the bytes the microphone stands in for; the app sends them
		// with length "4".
		byte[] voice = TestSupport.holdToRecord(record, 4000);
		TestSupport.idleUntil("voice comment", () -> TestSupport.rows(list) == 2);
		Store.Comment withVoice = d.comments.get(1);
		assertArrayEquals(voice, backend.store.voices.get(withVoice.voice));
		assertEquals("4", withVoice.vl);
		// Newer comments list first, so the voice comment is now row 0.
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "4秒"));
		// kept under the name the backend gave it, where the player looks for it
		assertTrue(new File("/sdcard/DCIM/Camera/.audio/" + withVoice.voice + ".amr").exists());

		// a picture from the gallery: it shows in the bar, then goes with the comment
		screen.findViewById(R.id.more_function).performClick();
		screen.findViewById(R.id.btn_folder).performClick();
		// Answers the gallery pick with a 640×480 JPEG behind that content URI.
		TestSupport.answerPick(screen, Intent.ACTION_PICK, Uri.parse("content://media/external/images/media/7"),
				TestSupport.jpeg(640, 480, Color.rgb(90, 140, 60)));
		assertTrue(screen.findViewById(R.id.cut_img).isShown());
		// Choosing a picture shows a preview and fills the box with a default text.
		assertEquals("分享图片", box.getText().toString());
		screen.findViewById(R.id.sent).performClick();
		TestSupport.idleUntil("picture comment", () -> TestSupport.rows(list) == 3);
		Store.Comment withPicture = d.comments.get(2);
		assertEquals("分享图片", withPicture.text);
		byte[] sent = backend.store.pictures.get(withPicture.picture);
		// Decoding proves the backend received a whole image.
		assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));
		assertTrue(TestSupport.row(list, 0).findViewById(R.id.discussIV).isShown());
		// The preview is hidden once the comment has gone.
		assertTrue(!screen.findViewById(R.id.cut_img).isShown());
	}

	@Test
	public void aVoiceCommentThatFailsToUploadCanBeSentAgain() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Post d = TestSupport.post(backend.store, hiking, wang, 3, "周六去香山", "2012-06-01 10:00");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		CommentACT screen = openFromTrend(d);
		ListView list = (ListView) screen.findViewById(R.id.list);

		screen.findViewById(R.id.btn_voic).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recordBtn);
		// Pressing down starts recording; the bytes are supplied after one second and the button
		// is held two more, three seconds in all.
		TestSupport.press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		byte[] voice = TestSupport.recorded(3000);
		TestSupport.idleFor(2000);
		// the network is gone while the recording goes up
		String port = System.getProperty("http.proxyPort");
		// A ServerSocket on port 0 gets a free port, and closing it at the end of the try leaves
		// nothing listening there, so requests sent through the proxy fail.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		TestSupport.press(record, MotionEvent.ACTION_UP);
		TestSupport.idleUntil("failed", () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The proxy port is restored before the resend, so the second upload can reach the
		// backend.
		System.setProperty("http.proxyPort", port);

		// it offers to send the recording again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发送失败", shadowOf(again).getTitle().toString());
		// The neutral button of the 发送失败 dialog sends the same recording again.
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idleUntil("voice comment", () -> TestSupport.rows(list) == 1);
		assertArrayEquals(voice, backend.store.voices.get(d.comments.get(0).voice));
		// The resent comment keeps the three-second length of the first recording.
		assertEquals("3", d.comments.get(0).vl);
	}

	// ---- helpers

	private Object commentData() {
		// Returns null when the data creator throws, so an absent value simply counts as a change
		// during polling.
		try {
			return Hutils.getDataCreator(app).getCommentDataInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * What the message centre does when a trend about a discussion is opened: it fetches the
	 * comments (tvpo through CommentHandler), then starts CommentACT with gItem 3 (the trend's
	 * ctp) and the discussion's head.
	 */
	private CommentACT openFromTrend(Store.Post d) throws Exception {
		// Builds the same comment request for the post's id and group, runs it as a task with
		// handler 6 and waits for the answer, then starts CommentACT with the extras and common
		// head that screen reads.
		String url = Hutils.getDataCreator(app).getLoginDataInstance().getUrl_real();
		XMLRequestBodyers.CommentXml x = new XMLRequestBodyers.CommentXml(app, d.gid);
		// Requests the comments starting at k1 0, with g1 set to 10.
		x.k1 = 0;
		x.g1 = 10;
		x._id = d.id;
		x.key = "tvpo";
		x.gid = d.gid;
		x.tp = 4;
		TestSupport.awaitAnswer("comments", dialog -> app.addTask(new XmlProtocol(HandlerFactory.creator(6, app), url,
				x.togetCommentsXml().getBytes(), dialog, app).asTask(), 1));
		Intent in = new Intent(app, CommentACT.class);
		in.putExtra("_id", d.id);
		in.putExtra("groupId", d.gid);
		in.putExtra("gItem", 3);
		in.putExtra("url", url);
		in.putExtra("t", false);
		// The head shows the group name and the author's nickname.
		new Hutils(app).putCommonHeadIntent(in, hiking.name, wang.ni, null, "0");
		return TestSupport.run(CommentACT.class, in);
	}
}
