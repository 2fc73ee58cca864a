package miriren.groups.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;
import com.quabemex.lomofilter.LomoFilterActivity;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.GroupMainACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** C9 new topic from the main screen; C10 quick discussion and the note editor; C11 quick speech. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	private Backend backend;
	private GroupsAppliction app;
	private User li, wang;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("wang@mail.example", "secret2", "老王");
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** the photo filter's effects need real pixels */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topicWithTextPhotoAndPlaceReachesTheTwoChosenGroups() throws Exception {
		Group books = group("读书会"), hiking = group("登山队"), photos = group("摄影社");
		TestSupport.place(backend.store, "香山公园", "海淀区买卖街40号", 39.9926, 116.1886);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(main, TopicACT.class);

		// the title's group picker: 读书会 and 登山队
		topic.findViewById(R.id.center_layout).performClick();
		SelectGroupACT select = TestSupport.awaitNext(topic, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "摄影社") != null);
		TestSupport.tapText(groups, "读书会");
		TestSupport.tapText(groups, "登山队");
		select.findViewById(R.id.btn_right_2).performClick();
		TestSupport.returnTo(topic, select);
		assertEquals("发往2个群组", TestSupport.text(topic, R.id.center_down));

		EditText text = (EditText) topic.findViewById(R.id.et_topic);
		text.setText("周末一起去香山");
		// where the cursor is after typing
		text.setSelection(text.length());
		// the emoticon panel; a smiley goes in at the end
		topic.findViewById(R.id.iv_topic_smile).performClick();
		TestSupport.idle();
		assertTrue(topic.findViewById(R.id.face_layout).isShown());
		GridView smileys = (GridView) ((ViewGroup) topic.findViewById(R.id.emoticon_vertical)).getChildAt(0);
		TestSupport.idleUntil("smileys", () -> smileys.getChildCount() > 0);
		smileys.getChildAt(0).performClick();
		assertEquals("周末一起去香山🀄", text.getText().toString());
		byte[] photo = takePhotoThroughTheFilter(topic);

		// the map button: the picker lists what is near the phone's fix
		topic.findViewById(R.id.iv_topic_map).performClick();
		ComposePlaceACT places = TestSupport.next(topic, ComposePlaceACT.class);
		TestSupport.locate(places, 39.9930, 116.1890);
		ListView near = (ListView) places.findViewById(R.id.list_view);
		TestSupport.idleUntil("nearby places", () -> TestSupport.findText(near, "香山公园") != null);
		pick(near, 0);
		TestSupport.returnTo(topic, places);

		topic.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("sent", topic::isFinishing);
		Post p = backend.store.posts.get(backend.store.posts.size() - 1);
		assertEquals(1, backend.store.posts.size());
		assertEquals(3, p.i);
		assertEquals(li.uid, p.uid);
		assertEquals("周末一起去香山🀄", p.text);
		assertArrayEquals(photo, backend.store.pictures.get(p.picture));
		assertEquals("香山公园", p.place);
		assertEquals("39.9926", p.lat);
		assertEquals("116.1886", p.lng);

		// both chosen groups show it in their feeds; the third does not
		assertNotNull(TestSupport.findText(feed(books), "周末一起去香山🀄"));
		assertNotNull(TestSupport.findText(feed(hiking), "周末一起去香山🀄"));
		assertNull(TestSupport.findText(feed(photos), "周末一起去香山🀄"));
	}

	@Test
	public void anEmptyTopicShowsItsMessage() {
		Group books = group("读书会");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(app, books);
		home.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(home, TopicACT.class);

		((TextView) topic.findViewById(R.id.et_topic)).setText("   ");
		topic.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("", TestSupport.text(topic, R.id.et_topic));
		assertTrue(!topic.isFinishing());
		assertEquals(0, TestSupport.sent(backend, "tnew"));
	}

	@Test
	public void aSiteAuthorisedFromTheTopicGetsTheTopicToo() throws Exception {
		Group books = group("读书会");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(app, books);
		home.findViewById(R.id.topic_start).performClick();
		ActivityController<TopicACT> c = Robolectric.buildActivity(TopicACT.class,
				shadowOf(home).getNextStartedActivity()).setup();
		TopicACT topic = c.get();
		((TextView) topic.findViewById(R.id.et_topic)).setText("今天读完了第三章");

		// the sync list: 新浪 is not linked yet, so a tap opens its consent page in the browser
		topic.findViewById(R.id.iv_topic_share).performClick();
		TestSupport.idleUntil("sites", () -> topic.findViewById(R.id.sina).isShown());
		topic.findViewById(R.id.sina).performClick();
		TestSupport.idleUntil("browser", () -> shadowOf(topic).peekNextStartedActivity() != null);
		Intent browser = shadowOf(topic).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		c.pause().stop();
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		try (InputStream body = page.getInputStream()) {
			assertEquals(200, page.getResponseCode());
		}
		assertEquals("小李", li.links.get("1"));
		// back from the browser, 新浪 is linked and its sync on
		c.restart().start().resume();
		TestSupport.idleUntil("sync on", () -> SettingHelper.getSyn_sina(app));

		topic.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("sent", topic::isFinishing);
		Post p = backend.store.posts.get(0);
		assertEquals("今天读完了第三章", p.text);
		assertEquals(java.util.Arrays.asList("1"), p.synced);
	}

	@Test
	public void aVoiceSpeechFromTheTopicScreen() throws Exception {
		Group books = group("读书会");
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(app, books);
		home.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(home, TopicACT.class);

		topic.findViewById(R.id.iv_topic_voice).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_speech_record);
		byte[] voice = TestSupport.holdToRecord(record, 4000);

		TestSupport.idleUntil("sent", topic::isFinishing);
		assertEquals("语音发送成功", ShadowToast.getTextOfLatestToast());
		Post p = backend.store.posts.get(0);
		assertEquals(4, p.i);
		assertEquals(books.gid, p.gid);
		assertEquals("4", p.vl);
		assertArrayEquals(voice, backend.store.voices.get(p.voice));
	}

	@Test
	public void aSharedPictureBecomesAQuickDiscussion() throws Exception {
		Group books = group("读书会"), hiking = group("登山队");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		File shared = new File("/sdcard/DCIM/Camera/IMG_0001.jpg");
		shared.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", shared));

		// the gallery's "share" offers the app; it crops the picture first
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
		assertEquals(DiscussACT2.class.getName(), target.activityInfo.name);
		send.setClassName(app, target.activityInfo.name);
		DiscussACT2 write = TestSupport.run(DiscussACT2.class, send);
		IntentForResult crop = TestSupport.startedForResult(write, "com.android.camera.action.CROP");
		assertEquals(Uri.fromFile(shared), crop.intent.getData());
		shadowOf(write).getNextStartedActivity();
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.rgb(30, 120, 200));
		shadowOf(write).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		TestSupport.idle();
		assertTrue(write.findViewById(R.id.cut_img).isShown());
		assertEquals("分享图片", TestSupport.text(write, R.id.discuss));

		write.findViewById(R.id.groupnames).performClick();
		SelectGroupACT select = TestSupport.awaitNext(write, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "登山队") != null);
		TestSupport.tapText(groups, "读书会");
		TestSupport.tapText(groups, "登山队");
		select.findViewById(R.id.btn_right_2).performClick();
		TestSupport.returnTo(write, select);
		assertEquals("读书会,登山队", TestSupport.text(write, R.id.groupnames));

		((TextView) write.findViewById(R.id.discuss)).setText("上周的合影");
		write.findViewById(R.id.start_topic).performClick();
		TestSupport.idleUntil("posted", write::isFinishing);
		Post p = backend.store.posts.get(0);
		assertEquals(1, backend.store.posts.size());
		assertEquals("上周的合影", p.text);
		assertEquals(books.gid, p.gid);
		assertEquals(java.util.Arrays.asList(hiking.gid), p.shared);
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(backend.store.pictures.get(p.picture)));
		assertEquals(300, sent.getWidth());
		assertEquals(300, sent.getHeight());
	}

	@Test
	public void theNoteEditorHandsItsTextBack() {
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// as a member card's "ask to be added" opens it
		Intent note = new Intent(app, DiscussACT.class).putExtra("groupme", true);
		DiscussACT edit = Robolectric.buildActivity(DiscussACT.class, note).setup().get();
		assertEquals("写备注", TestSupport.text(edit, R.id.title));
		assertEquals("写点什么吧", ((TextView) edit.findViewById(R.id.discuss)).getHint().toString());
		assertTrue(!edit.findViewById(R.id.btn_camera).isShown());

		((TextView) edit.findViewById(R.id.discuss)).setText("我是你的大学同学小李");
		edit.findViewById(R.id.btn_right_2).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("我是你的大学同学小李", shadowOf(edit).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void quickSpeechFromItsLauncherIconReachesTheChosenGroup() throws Exception {
		Group books = group("读书会");
		group("登山队");
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);

		// the second launcher icon, 语音
		Intent icons = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo icon = null;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(icons, 0)) {
			if (SpeechFastLaunchACT.class.getName().equals(r.activityInfo.name)) {
				icon = r;
			}
		}
		assertNotNull("no launcher icon for the quick speech", icon);
		assertEquals("语音", icon.loadLabel(app.getPackageManager()).toString());
		icons.setClassName(app, icon.activityInfo.name).setPackage(null);
		SpeechFastLaunchACT speech = TestSupport.run(SpeechFastLaunchACT.class, icons);

		speech.findViewById(R.id.select_group).performClick();
		SelectGroupACT select = TestSupport.awaitNext(speech, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "读书会") != null);
		TestSupport.tapText(groups, "读书会");
		select.findViewById(R.id.btn_right_2).performClick();
		TestSupport.returnTo(speech, select);
		assertEquals("读书会", TestSupport.text(speech, R.id.groups));

		// hold the button: it records; the test puts there what the microphone would have recorded
		TextView record = (TextView) speech.findViewById(R.id.recordBtn);
		TestSupport.press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		byte[] voice = TestSupport.recorded(7000);
		TestSupport.idleFor(6000);
		TestSupport.press(record, MotionEvent.ACTION_UP);
		assertEquals("录音完成", record.getText().toString());
		// the screen going off keeps a finished take
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestSupport.idle();
		assertTrue(new File(TestSupport.RECORDING).exists());

		// turned down (no longer in the group): the take is gone and a new one can be recorded
		books.members.remove(li.uid);
		speech.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("turned down", () -> "操作失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		books.members.add(li.uid);
		voice = TestSupport.holdToRecord(record, 7000);
		assertEquals("录音完成", record.getText().toString());

		speech.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("sent", speech::isFinishing);
		assertEquals("语音发送成功", ShadowToast.getTextOfLatestToast());
		Post p = backend.store.posts.get(0);
		assertEquals(4, p.i);
		assertEquals(books.gid, p.gid);
		assertEquals("7", p.vl);
		assertArrayEquals(voice, backend.store.voices.get(p.voice));
	}

	/** a group of wang's that li is in */
	private Group group(String name) {
		Group g = backend.store.addGroup(name, wang.uid);
		g.members.add(li.uid);
		return g;
	}

	/** the camera button, "拍照", the camera's picture, and OK on the filter screen; returns the picture's bytes */
	private byte[] takePhotoThroughTheFilter(TopicACT topic) throws Exception {
		topic.findViewById(R.id.iv_topic_take_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = TestSupport.startedForResult(topic, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 180; y++) {
			for (int x = 0; x < 240; x++) {
				img.setRGB(x, y, (x * 255 / 240) << 16 | (y * 255 / 180) << 8 | 128);
			}
		}
		assertTrue(ImageIO.write(img, "jpg", new File(out.getPath())));
		shadowOf(topic).getNextStartedActivity();
		shadowOf(topic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestSupport.idle();
		LomoFilterActivity lomo = TestSupport.next(topic, LomoFilterActivity.class);
		lomo.findViewById(R.id.ok_btn).performClick();
		TestSupport.returnTo(topic, lomo);
		assertTrue(topic.findViewById(R.id.share_photo).isShown());
		// no effect chosen: the topic keeps the camera's file
		assertNull(LomoFilterActivity.result.filterImg);
		return Files.readAllBytes(new File(out.getPath()).toPath());
	}

	/** a tap on row n of the list */
	private static void pick(ListView list, int n) {
		TestSupport.idleFor(100);
		list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		TestSupport.idle();
	}

	private android.view.View feed(Group g) {
		return TestSupport.groupHome(app, g).findViewById(R.id.list);
	}
}
