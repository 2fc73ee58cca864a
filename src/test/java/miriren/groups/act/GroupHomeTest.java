/*
 * Checks the group home a signed-in user reaches: the post feed with its cover gallery and paging,
 * and the create menu for events, votes and voice posts. It also covers the discussion box and
 * joining groups that are open or need approval. start grants the recording, phone-state and
 * storage permissions and signs li in through the app's after-login hook, so each test can open
 * the home directly through TestSupport.groupHome. Every group belongs to wang, so li is an
 * outsider unless a test adds li to members; group's sy argument picks direct join with 0 or
 * approval with 1. Results are read back from the backend's store, such as the last post and the
 * saved voices.
 */
package miriren.groups.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store.Cover;
import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.comment.DiscussACT2;
import miriren.groups.comment.StartACT;
import miriren.groups.comment.StartVoteACT;
import miriren.groups.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** M5: a signed-in user's group home, opened from the main screen's side menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeTest {
	private Backend backend;
	private GroupsAppliction app;
	/**
	 * li is signed in by start; wang owns every group made by group and writes the seeded posts.
	 */
	private User li, wang;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		app = (GroupsAppliction) RuntimeEnvironment.getApplication();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("wang@mail.example", "secret2", "老王");
		// Granted before signing in, so the app finds these permissions already held whenever it
		// checks during a test.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
		signIn();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void feedWithCoversAndLoadMore() {
		Group g = group("读书会", "0");
		g.members.add(li.uid);
		g.t = "2";
		cover(g, "本周书单");
		cover(g, "读书分享会");
		// Twelve posts by wang, numbered 1 to 12 and all stamped now; the first page must show the
		// newest, 第12帖.
		for (int n = 1; n <= 12; n++) {
			TestSupport.post(backend.store, g, wang, 3, "第" + n + "帖", TestSupport.now());
		}
		GroupMainACT home = TestSupport.groupHome(app, g);

		assertEquals("读书会", ((TextView) home.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) home.findViewById(R.id.list);
		assertNotNull(TestSupport.findText(list, "第12帖"));
		assertEquals(11, TestSupport.rows(list));
		// Robolectric's ViewAnimator shadow switches pages without the switcher's own index, so the
		// caption is read from the switcher's pages whatever their visibility
		View caption = list.findViewById(R.id.textSwitcher);
		View gallery = list.findViewById(R.id.gallery);
		// The gallery only gains height once its cover pictures load; one left swipe moves to the
		// second cover, after which the caption holds only its text.
		TestSupport.idleUntil("cover pictures", () -> gallery.getHeight() > 0);
		assertTrue(holds(caption, "本周书单"));
		TestSupport.swipeLeft(gallery);
		assertTrue(holds(caption, "读书分享会"));
		assertTrue(!holds(caption, "本周书单"));

		// at the list's foot, "load more" brings the last two posts, the oldest one as well
		TestSupport.scrollToEnd(list, 50);
		TestSupport.tapText(list, "点击加载更多");
		// The row count rises from 11 to 13 when the two remaining posts, 第2帖 and 第1帖, arrive.
		TestSupport.idleUntil("page 2", () -> TestSupport.rows(list) == 13);
		TestSupport.scrollToEnd(list, 50);
		assertNotNull(TestSupport.findText(list, "第2帖"));
		assertNotNull(TestSupport.findText(list, "第1帖"));
		// Once every post is loaded, the footer's 点击加载更多 text is gone.
		assertNull(TestSupport.findText(list, "点击加载更多"));

		// Back with nothing recorded closes the screen
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void recordAndSendVoicePost() throws Exception {
		Group g = group("读书会", "0");
		g.members.add(li.uid);
		TestSupport.post(backend.store, g, wang, 3, "欢迎", TestSupport.now());
		// Mounted storage lets the recorded voice be saved under /sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GroupMainACT home = TestSupport.groupHome(app, g);

		// speed_start opens the create menu: event, vote, voice
		home.findViewById(R.id.speed_start).performClick();
		// All three items are pressed on the same popup content; event and vote each start their
		// screen with c_id set to the group id, and each intent is taken off the queue.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.newActivity).performClick();
		Intent event = shadowOf(home).getNextStartedActivity();
		assertEquals(StartACT.class.getName(), event.getComponent().getClassName());
		assertEquals(g.gid, event.getStringExtra("c_id"));
		menu.findViewById(R.id.newVote).performClick();
		Intent vote = shadowOf(home).getNextStartedActivity();
		assertEquals(StartVoteACT.class.getName(), vote.getComponent().getClassName());
		assertEquals(g.gid, vote.getStringExtra("c_id"));
		// voice: the recording dialog
		menu.findViewById(R.id.newSpeech).performClick();
		TestSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView recordBtn = (TextView) dialog.findViewById(R.id.recordBtn);
		assertEquals("按住说话", recordBtn.getText().toString());

		// hold the button: it records; the test puts there what the microphone would have recorded
		byte[] voice = TestSupport.holdToRecord(recordBtn, 5000);

		TestSupport.idleUntil("voice sent", () -> "语音发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Post p = backend.store.posts.get(backend.store.posts.size() - 1);
		// The voice post gets i = 4, while the discussion test below expects 3 for its text post.
		assertEquals(4, p.i);
		assertEquals(g.gid, p.gid);
		assertEquals(li.uid, p.uid);
		// vl is the length in seconds as text: holding for 5000 ms gives "5", which the refreshed
		// feed shows as 5秒.
		assertEquals("5", p.vl);
		// The stored bytes must be exactly what holdToRecord put in place of the microphone's
		// output, kept under the name in p.voice.
		assertArrayEquals(voice, backend.store.voices.get(p.voice));
		// kept under the name the backend gave it, where the player looks for it
		assertTrue(new File("/sdcard/DCIM/Camera/.audio/" + p.voice + ".amr").exists());

		// pulled down, the feed shows the new voice post on top
		ListView list = (ListView) home.findViewById(R.id.list);
		pullDown(home.findViewById(R.id.pull_down_view));
		TestSupport.idleUntil("refreshed", () -> TestSupport.findText(list, "5秒") != null);
	}

	@Test
	public void postDiscussionFromTheBox() {
		Group g = group("读书会", "0");
		g.members.add(li.uid);
		TestSupport.post(backend.store, g, wang, 3, "欢迎", TestSupport.now());
		GroupMainACT home = TestSupport.groupHome(app, g);

		home.findViewById(R.id.discuss).performClick();
		// The discuss button opens DiscussACT2; start_topic sends the text, and the screen
		// finishes once the post is stored.
		DiscussACT2 write = TestSupport.next(home, DiscussACT2.class);
		((TextView) write.findViewById(R.id.discuss)).setText("这周读完了第三章");
		write.findViewById(R.id.start_topic).performClick();
		TestSupport.idleUntil("posted", write::isFinishing);

		Post p = backend.store.posts.get(backend.store.posts.size() - 1);
		assertEquals(3, p.i);
		assertEquals(g.gid, p.gid);
		assertEquals(li.uid, p.uid);
		assertEquals("这周读完了第三章", p.text);
	}

	@Test
	public void joinOpenGroupDirectly() {
		Group g = group("登山队", "0");
		TestSupport.post(backend.store, g, wang, 3, "周六爬山", TestSupport.now());
		GroupMainACT home = TestSupport.groupHome(app, g);
		// li is not a member here, so build_group is shown as the join button while the group's
		// posts are still listed.
		View join = home.findViewById(R.id.build_group);
		assertEquals(View.VISIBLE, join.getVisibility());
		assertNotNull(TestSupport.findText(home.findViewById(R.id.list), "周六爬山"));

		join.performClick();
		// Joining hides build_group and shows topic_start, and the store lists li as a member.
		TestSupport.idleUntil("joined", () -> join.getVisibility() == View.GONE);
		assertTrue(g.members.contains(li.uid));
		assertEquals(View.VISIBLE, home.findViewById(R.id.topic_start).getVisibility());
	}

	@Test
	public void askToJoinApprovedGroup() {
		Group g = group("合唱团", "1");
		GroupMainACT home = TestSupport.groupHome(app, g);
		home.findViewById(R.id.build_group).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((TextView) note.findViewById(R.id.ly_edit)).setText("我会唱男高音");
		// sy 1 asks for a note first; yes_btn sends it, and li stays out of members with the note
		// recorded as li's application.
		note.findViewById(R.id.yes_btn).performClick();

		TestSupport.idleUntil("asked", () -> "申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我会唱男高音", g.applicants.get(li.uid));
		assertTrue(!g.members.contains(li.uid));
	}

	private void signIn() {
		// Saves the account and password as the last ones used, then waits for the app's own login
		// to report success.
		SettingHelper.setUserLastNumber(app, "li@mail.example");
		SettingHelper.setPswd(app, "secret1");
		// A one-element array so the anonymous listener can set a flag that the lambda passed to
		// idleUntil reads; only onSucceed sets it, so the wait ends only on a successful login.
		final boolean[] done = { false };
		app.addAfterLoginTask(new GroupsAppliction.IafterLogin() {
			public void onSucceed() {
				done[0] = true;
			}

			public void onFall() {
			}

			public void onError() {
			}
		});
		TestSupport.idleUntil("login", () -> done[0]);
	}

	private Group group(String name, String sy) {
		Group g = backend.store.addGroup(name, wang.uid);
		g.sy = sy;
		return g;
	}

	private void cover(Group g, String caption) {
		Cover c = new Cover();
		// Each cover gets a fresh id from the store and a 480 by 240 picture named c plus that id;
		// appending keeps the covers in the order they were added, which sets the caption order
		// the feed test swipes through.
		c.cid = backend.store.nextId();
		c.caption = caption;
		c.picture = "c" + c.cid;
		backend.store.pictures.put(c.picture, TestSupport.jpeg(480, 240, Color.rgb(200, 120, 40)));
		g.covers.add(c);
	}

	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// Drags down the middle from y 20 to 80% of the view's height in eight equal steps 10 ms
		// apart; for a 1000-pixel view the moves land at 117.5, 215 and so on up to 800, and the
		// up comes at 90 ms.
		float x = v.getWidth() / 2f, from = 20, to = v.getHeight() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 8, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, to, 0));
		// The 500 ms idle gives the refresh that the pull starts time to begin before the caller
		// waits for its result.
		TestSupport.idleFor(500);
	}

	/** whether a TextView in the switcher holds exactly that text */
	private static boolean holds(View switcher, String text) {
		// Every child of the switcher is read as a TextView, and only exact, whole-text matches
		// count.
		ViewGroup pages = (ViewGroup) switcher;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (text.equals(((TextView) pages.getChildAt(i)).getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
