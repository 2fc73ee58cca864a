/*
 * Covers voting on an existing vote and starting a new one, using an in-process Backend whose
 * store has li as owner of the group and wang as a member. The first test builds a three-option
 * post directly in the store and lets wang vote by a message. li then opens the post from the main
 * feed, votes, reads the per-member results dialog and adds an option through StartVoteACT. The
 * second test drives StartVoteACT from the group home, including a gallery picture, and reads the
 * sent post back from the store. The tap, choice and row helpers address option rows by their
 * index in option_layout.
 */
package miriren.groups.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.act.GroupMainACT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

/** C7, C8: a vote, opened from the main feed, and starting one from the group home. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	private Backend backend;
	private Store.User li, wang;
	private Store.Group club;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("wang@mail.example", "secret2", "老王");
		club = backend.store.addGroup("读书会", li.uid);
		club.members.add(wang.uid);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void twoMembersVoteAndAnOptionIsAdded() throws Exception {
		// The 2 passed to TestSupport.post is the same value the start test later asserts on v.i.
		Store.Post v = TestSupport.post(backend.store, club, li, 2, "下期读哪本", TestSupport.now());
		// se is set to a minute-precision string fifteen days ahead, 15 * 86400000 ms.
		v.se = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + 15 * 86400000L);
		// With mx at 2, the screen shows 多选 (multiple choice) and keeps only two ticks below.
		v.mx = 2;
		for (String name : new String[] { "围城", "活着", "边城" }) {
			Store.Option o = new Store.Option();
			// Each option gets an id from the store, so the vote message can name option 0 by its
			// id.
			o.id = backend.store.nextId();
			o.name = name;
			v.options.add(o);
		}
		// the other member votes from his phone
		TestSupport.sendAs(backend, wang, "<k>vpvt</k><w>" + v.id + "</w><v><w>" + v.options.get(0).id + "</w></v>");

		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		VoteACT vote = TestSupport.openFeedItem(main, 0, VoteACT.class);
		assertEquals("下期读哪本", TestSupport.text(vote, R.id.theme));
		assertEquals("多选", TestSupport.text(vote, R.id.vote_type));
		// Before li votes, there are three options and one participant, wang.
		assertEquals("共3个选项，1人参与", TestSupport.text(vote, R.id.vote_num));

		// two choices at most: the third tap is taken back
		tap(vote, 0);
		tap(vote, 1);
		tap(vote, 2);
		assertTrue(choice(vote, 0).isChecked());
		assertTrue(choice(vote, 1).isChecked());
		// The third tap is undone, leaving options 0 and 1 checked for btn_2 to confirm.
		assertFalse(choice(vote, 2).isChecked());
		assertEquals("确认投票", TestSupport.text(vote, R.id.btn_2));
		vote.findViewById(R.id.btn_2).performClick();
		TestSupport.idleUntil("voted", () -> "共3个选项，2人参与".equals(TestSupport.text(vote, R.id.vote_num)));
		// Counts after li's vote: option 0 has wang and li (2), option 1 has li only (1), option 2
		// has none.
		assertEquals("2", TestSupport.text(row(vote, 0), R.id.vote_item_num));
		assertEquals("1", TestSupport.text(row(vote, 1), R.id.vote_item_num));
		assertEquals("0", TestSupport.text(row(vote, 2), R.id.vote_item_num));

		// the results: who chose what
		vote.findViewById(R.id.take_detail).performClick();
		TestSupport.idleUntil("results", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listvote) != null);
		ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listvote);
		// There is one result row per participant, wang first and then li.
		assertEquals(2, results.getAdapter().getCount());
		View first = results.getAdapter().getView(0, null, results);
		assertEquals("老王", TestSupport.text(first, R.id.voteres_ni));
		assertEquals("为选项围城投了票", TestSupport.text(first, R.id.voteres_content));
		// Several chosen options are joined with 、 in option order.
		assertEquals("为选项围城、活着投了票", TestSupport.text(results.getAdapter().getView(1, null, results), R.id.voteres_content));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();

		// the starter adds an option
		vote.findViewById(R.id.btn_1).performClick();
		TestSupport.idleUntil("editor", () -> shadowOf(vote).peekNextStartedActivity() != null);
		Intent edit = shadowOf(vote).getNextStartedActivity();
		assertEquals(StartVoteACT.class.getName(), edit.getComponent().getClassName());
		// The intent started by btn_1 is built into a real StartVoteACT so the edit can be driven;
		// it opens with the three existing options.
		StartVoteACT editor = Robolectric.buildActivity(StartVoteACT.class, edit).setup().get();
		ViewGroup options = (ViewGroup) editor.findViewById(R.id.option_layout);
		assertEquals(3, options.getChildCount());
		editor.findViewById(R.id.add_option).performClick();
		((TextView) options.getChildAt(3).findViewById(R.id.option_name)).setText("平凡的世界");
		editor.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("option added", editor::isFinishing);
		assertEquals(4, v.options.size());
		assertEquals("平凡的世界", v.options.get(3).name);
		// The editor finishes with result code 200; handing that code back to the vote screen
		// makes it finish too.
		assertEquals(200, shadowOf(editor).getResultCode());
		shadowOf(vote).receiveResult(edit, 200, null);
		assertTrue(vote.isFinishing());
	}

	@Test
	public void startVoteWithPictureFromGroupHome() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(main, club);
		StartVoteACT start = TestSupport.startFromGroupHome(home, R.id.newVote, StartVoteACT.class);

		// with no subject the vote is not sent
		start.findViewById(R.id.btn_right_2).performClick();
		// With nothing filled, the send is rejected with a toast saying the subject must be 1 to
		// 24 Chinese characters.
		assertEquals("主题为1到24个汉字", ShadowToast.getTextOfLatestToast());

		((TextView) start.findViewById(R.id.theme)).setText("年会去哪");
		start.findViewById(R.id.add_option).performClick();
		ViewGroup options = (ViewGroup) start.findViewById(R.id.option_layout);
		String[] names = { "海边", "山里", "城里" };
		// A single add_option yields rows 0 to 2, so the editor starts with two option rows.
		for (int n = 0; n < 3; n++) {
			((TextView) options.getChildAt(n).findViewById(R.id.option_name)).setText(names[n]);
		}
		start.findViewById(R.id.permmit_mumtiselect).performClick();
		// One tap on the multi-select switch gives 最多选2项 (at most 2), and the sent vote has mx 2.
		assertEquals("最多选2项", TestSupport.text(start, R.id.btn_maxselect));

		// a picture from the gallery
		File picked = TestSupport.writeFile("/sdcard/DCIM/Camera/beach.jpg", TestSupport.jpeg(400, 300, Color.rgb(40, 120, 200)));
		start.findViewById(R.id.img_theme).performClick();
		// Item 1 of the picture dialog leads to an ACTION_PICK, which TestSupport.answerPick
		// answers with the written JPEG.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		TestSupport.answerPick(start, Intent.ACTION_PICK, Uri.fromFile(picked), null);

		start.findViewById(R.id.btn_right_2).performClick();
		TestSupport.idleUntil("sent", start::isFinishing);
		Store.Post v = backend.store.posts.get(backend.store.posts.size() - 1);
		assertEquals(2, v.i);
		assertEquals(club.gid, v.gid);
		assertEquals("年会去哪", v.text);
		assertEquals(2, v.mx);
		assertEquals(3, v.options.size());
		for (int n = 0; n < 3; n++) {
			assertEquals(names[n], v.options.get(n).name);
		}
		// Only the picture's presence in the store is checked, not its bytes.
		assertNotNull(backend.store.pictures.get(v.picture));

		// the group's feed shows it
		GroupMainACT again = TestSupport.groupHome(main, club);
		// The entry text is 发起投票： followed by the subject.
		assertNotNull(TestSupport.findText(again.findViewById(R.id.list), "发起投票：年会去哪"));
	}

	private static void tap(Activity vote, int option) {
		choice(vote, option).performClick();
	}

	private static CompoundButton choice(Activity vote, int option) {
		return (CompoundButton) row(vote, option).findViewById(R.id.btn_select);
	}

	private static View row(Activity vote, int option) {
		// Option rows are the children of option_layout in order, so option n is child n.
		return ((ViewGroup) vote.findViewById(R.id.option_layout)).getChildAt(option);
	}
}
