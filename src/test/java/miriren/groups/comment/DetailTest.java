/*
 * Robolectric tests of the detail screens opened from the main feed, against an in-process backend
 * reset in start and stop. A discussion with a picture, a place and a share to a second group
 * checks its header, comment, picture, map and share list, and the intents started by taps. A
 * speech checks that its voice downloads to local storage on the first tap, plays through a
 * shadowed MediaPlayer with a seconds countdown, and stops on a second tap. shown pulls the bitmap
 * out of an ImageView so the waits can tell a loaded picture from none.
 */
package miriren.groups.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.Store;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.act.PhotoACT;
import miriren.groups.act.SelectGroupACT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** C3, C4: a discussion's and a speech's detail, opened from the main feed. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private Backend backend;
	private Store.User li, wang;
	private Store.Group hiking;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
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
	public void discussionShowsTextPictureAndMapAndShares() {
		Store.Group club = backend.store.addGroup("读书会", wang.uid);
		club.members.add(li.uid);
		Store.Post d = TestSupport.post(backend.store, hiking, wang, 3, "周六去香山，谁一起？", "2012-06-01 10:00");
		// The picture key is stored with the post, and the JPEG bytes sit in the backend under
		// that key.
		d.picture = "t" + d.id;
		backend.store.pictures.put(d.picture, TestSupport.jpeg(320, 240, Color.rgb(90, 140, 60)));
		d.lat = "39.99";
		d.lng = "116.19";
		d.place = "香山公园";
		// Shared into 读书会 as well, so the post is in two groups.
		d.shared.add(club.gid);
		TestSupport.comment(backend.store, d, wang, "八点集合", "2012-06-01 11:00");

		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		DiscussDetACT det = TestSupport.openFeedItem(main, 0, DiscussDetACT.class);
		ListView list = (ListView) det.findViewById(R.id.list);
		assertEquals("周六去香山，谁一起？", TestSupport.text(list, R.id.title));
		assertEquals("小王", TestSupport.text(list, R.id.name));
		assertEquals(1, TestSupport.rows(list));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "八点集合"));

		// the picture comes down at 500×500 and shows; a tap opens it full size
		ImageView pic = (ImageView) det.findViewById(R.id.pic);
		// Waits for a bitmap 320 wide, the width of the stored picture.
		TestSupport.idleUntil("picture", () -> shown(pic) != null && shown(pic).getWidth() == 320);
		pic.performClick();
		Intent photo = shadowOf(det).getNextStartedActivity();
		assertEquals(PhotoACT.class.getName(), photo.getComponent().getClassName());
		assertEquals(d.picture, photo.getStringExtra("image"));

		// the map of the place, a picture as wide as the screen; a tap hands the place to a map app
		ImageView map = (ImageView) det.findViewById(R.id.pic_map);
		int width = det.getResources().getDisplayMetrics().widthPixels;
		// The map picture is ready once its width equals the screen width.
		TestSupport.idleUntil("map", () -> shown(map) != null && shown(map).getWidth() == width);
		map.performClick();
		Intent geo = shadowOf(det).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI is built from the post's lat, lng and place.
		assertEquals("geo:39.99,116.19?q=香山公园", geo.getData().toString());

		// sent to two groups: the share mark lists them
		det.findViewById(R.id.shareLL).performClick();
		TestSupport.idleUntil("share list", () -> shadowOf(det).peekNextStartedActivity() != null);
		Intent share = shadowOf(det).getNextStartedActivity();
		assertEquals(SelectGroupACT.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("from_where", 0));
	}

	@Test
	public void speechPlaysItsDownloadedVoice() throws Exception {
		// A post of type 4 with no text, carrying only a 12-second voice.
		Store.Post speech = TestSupport.post(backend.store, hiking, wang, 4, "", "2012-06-01 10:00");
		speech.voice = "y" + speech.id;
		speech.vl = "12";
		// ISO-8859-1 turns each character into one byte, so the download can be compared byte for
		// byte.
		byte[] voice = "#!AMR\n0123456789abcdef".getBytes("ISO-8859-1");
		backend.store.voices.put(speech.voice, voice);
		TestSupport.comment(backend.store, speech, wang, "听听看", "2012-06-01 11:00");
		// what the device's decoder would find in the downloaded file: 12 s of sound
		String local = "/sdcard/DCIM/Camera/.audio/" + speech.voice + ".amr";
		// Registers a 12000 ms duration for the path the file downloads to, so the shadow player
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(12000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer the app creates is recorded; the last one is the player in use.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		SpeechDetACT det = TestSupport.openFeedItem(main, 0, SpeechDetACT.class);
		ListView list = (ListView) det.findViewById(R.id.list);
		assertEquals("小王", TestSupport.text(list, R.id.name));
		assertEquals("12秒", TestSupport.text(list, R.id.voiceTime));
		assertEquals(1, TestSupport.rows(list));
		assertNotNull(TestSupport.findText(TestSupport.row(list, 0), "听听看"));

		// the first tap downloads the voice, then it plays and counts down the seconds left
		list.setSelection(0);
		TestSupport.idleFor(100);
		list.findViewById(R.id.playRL).performClick();
		View pause = list.findViewById(R.id.pause);
		TestSupport.idleUntil("playing", pause::isShown);
		assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
		MediaPlayer playing = players.get(players.size() - 1);
		assertTrue(playing.isPlaying());
		assertEquals(DataSource.toDataSource(local), shadowOf(playing).getDataSource());
		TestSupport.idleFor(3000);
		// After three seconds of the twelve, 9 seconds are left.
		assertEquals("9秒", TestSupport.text(list, R.id.voiceTime));

		// a tap while it plays stops it
		list.findViewById(R.id.playRL).performClick();
		TestSupport.idle();
		// Stopping shows the start icon again.
		assertTrue(list.findViewById(R.id.start).isShown());
		assertTrue(!playing.isPlaying());
	}

	// ---- helpers

	/** the bitmap the view shows, or null */
	private static Bitmap shown(ImageView v) {
		// Null also when there is no drawable at all, since instanceof is false for null.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}
}
