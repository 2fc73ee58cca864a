package miriren.groups.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
	/** where MyMediaRecorder records to */
	private static final String RECORDING = "/sdcard/DCIM/Camera/.audio/tempAAC.amr";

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
		place("香山公园", "海淀区买卖街40号", 39.9926, 116.1886);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(main, TopicACT.class);

		// the title's group picker: 读书会 and 登山队
		topic.findViewById(R.id.center_layout).performClick();
		SelectGroupACT select = next(topic, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "摄影社") != null);
		tap(TestSupport.findText(groups, "读书会"));
		tap(TestSupport.findText(groups, "登山队"));
		select.findViewById(R.id.btn_right_2).performClick();
		returnTo(topic, select);
		assertEquals("发往2个群组", text(topic, R.id.center_down));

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
		locate(places, 39.9930, 116.1890);
		ListView near = (ListView) places.findViewById(R.id.list_view);
		TestSupport.idleUntil("nearby places", () -> TestSupport.findText(near, "香山公园") != null);
		pick(near, 0);
		returnTo(topic, places);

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
		GroupMainACT home = home(books);
		home.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(home, TopicACT.class);

		((TextView) topic.findViewById(R.id.et_topic)).setText("   ");
		topic.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(topic, R.id.et_topic));
		assertTrue(!topic.isFinishing());
		assertTrue(backend.requests.stream().noneMatch(r -> "tnew".equals(r.op())));
	}

	@Test
	public void aSiteAuthorisedFromTheTopicGetsTheTopicToo() throws Exception {
		Group books = group("读书会");
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = home(books);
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
		GroupMainACT home = home(books);
		home.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(home, TopicACT.class);

		topic.findViewById(R.id.iv_topic_voice).performClick();
		TestSupport.idle();
		TextView record = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_speech_record);
		press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		assertEquals("松开结束", record.getText().toString());
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes("ISO-8859-1");
		Files.write(new File(RECORDING).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORDING), new ShadowMediaPlayer.MediaInfo(4000, 0));
		TestSupport.idleFor(3000);
		press(record, MotionEvent.ACTION_UP);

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
		DiscussACT2 write = Robolectric.buildActivity(DiscussACT2.class, send).setup().get();
		TestSupport.idle();
		IntentForResult crop = started(write, "com.android.camera.action.CROP");
		assertEquals(Uri.fromFile(shared), crop.intent.getData());
		shadowOf(write).getNextStartedActivity();
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.rgb(30, 120, 200));
		shadowOf(write).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		TestSupport.idle();
		assertTrue(write.findViewById(R.id.cut_img).isShown());
		assertEquals("分享图片", text(write, R.id.discuss));

		write.findViewById(R.id.groupnames).performClick();
		SelectGroupACT select = next(write, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "登山队") != null);
		tap(TestSupport.findText(groups, "读书会"));
		tap(TestSupport.findText(groups, "登山队"));
		select.findViewById(R.id.btn_right_2).performClick();
		returnTo(write, select);
		assertEquals("读书会,登山队", text(write, R.id.groupnames));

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
		assertEquals("写备注", text(edit, R.id.title));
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
		SpeechFastLaunchACT speech = Robolectric.buildActivity(SpeechFastLaunchACT.class, icons).setup().get();
		TestSupport.idle();

		speech.findViewById(R.id.select_group).performClick();
		SelectGroupACT select = next(speech, SelectGroupACT.class);
		ListView groups = (ListView) select.findViewById(R.id.list);
		TestSupport.idleUntil("groups", () -> TestSupport.findText(groups, "读书会") != null);
		tap(TestSupport.findText(groups, "读书会"));
		select.findViewById(R.id.btn_right_2).performClick();
		returnTo(speech, select);
		assertEquals("读书会", text(speech, R.id.groups));

		// hold the button: it records; the test puts there what the microphone would have recorded
		TextView record = (TextView) speech.findViewById(R.id.recordBtn);
		press(record, MotionEvent.ACTION_DOWN);
		TestSupport.idleFor(1000);
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes("ISO-8859-1");
		Files.write(new File(RECORDING).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORDING), new ShadowMediaPlayer.MediaInfo(7000, 0));
		TestSupport.idleFor(6000);
		press(record, MotionEvent.ACTION_UP);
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

	private static void press(android.view.View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** a group of wang's that li is in */
	private Group group(String name) {
		Group g = backend.store.addGroup(name, wang.uid);
		g.members.add(li.uid);
		return g;
	}

	private void place(String name, String address, double lat, double lng) {
		Store.Place p = new Store.Place();
		p.id = backend.store.nextId();
		p.name = name;
		p.address = address;
		p.lat = lat;
		p.lng = lng;
		backend.store.places.add(p);
	}

	/** the camera button, "拍照", the camera's picture, and OK on the filter screen; returns the picture's bytes */
	private byte[] takePhotoThroughTheFilter(TopicACT topic) throws Exception {
		topic.findViewById(R.id.iv_topic_take_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = started(topic, MediaStore.ACTION_IMAGE_CAPTURE);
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
		returnTo(topic, lomo);
		assertTrue(topic.findViewById(R.id.share_photo).isShown());
		// no effect chosen: the topic keeps the camera's file
		assertNull(LomoFilterActivity.result.filterImg);
		return Files.readAllBytes(new File(out.getPath()).toPath());
	}

	/** the phone's position fix, as the location providers report it */
	private static void locate(Context c, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestSupport.idle();
	}

	/** a tap on row n of the list */
	private static void pick(ListView list, int n) {
		TestSupport.idleFor(100);
		list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		TestSupport.idle();
	}

	/** the screen started for a result, next in line, whose component or action is that */
	private static IntentForResult started(Activity from, String what) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		while (r != null && !what.equals(r.intent.getAction())
				&& (r.intent.getComponent() == null || !what.equals(r.intent.getComponent().getClassName()))) {
			r = shadowOf(from).getNextStartedActivityForResult();
		}
		assertNotNull(what + " was not started for a result", r);
		return r;
	}

	/** the finished screen's result reaches the screen that started it */
	private static void returnTo(Activity caller, Activity done) {
		TestSupport.idleUntil(done.getClass().getSimpleName() + " done", done::isFinishing);
		IntentForResult r = started(caller, done.getClass().getName());
		shadowOf(caller).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		TestSupport.idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		TestSupport.idleUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return TestSupport.next(from, expected);
	}

	/** the row that holds v, tapped */
	private static void tap(android.view.View v) {
		while (!v.isClickable()) {
			v = (android.view.View) v.getParent();
		}
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the group's home, as the main screen's side menu opens it */
	private GroupMainACT home(Group g) {
		Intent intent = new Intent(app, GroupMainACT.class);
		intent.putExtra("groupId", g.gid);
		intent.putExtra("gName", g.name);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", false);
		intent.putExtra("t", g.t);
		GroupMainACT home = Robolectric.buildActivity(GroupMainACT.class, intent).setup().get();
		TestSupport.idleUntil("group feed", () -> home.findViewById(R.id.speed_start).isEnabled());
		TestSupport.idle();
		return home;
	}

	private android.view.View feed(Group g) {
		return home(g).findViewById(R.id.list);
	}
}
