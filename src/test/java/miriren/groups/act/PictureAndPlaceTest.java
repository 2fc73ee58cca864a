/*
 * Robolectric tests that drive the drawing, picture and place screens against an in-process
 * Backend, whose store each test seeds with users, pictures, groups or places and then checks
 * after the taps. The setup order matters: storage is mounted and permissions are granted before
 * any activity starts, and the Media provider is registered under the media store's authority so
 * the app's content resolver reaches it. Results pass between screens through TestSupport.next and
 * returnTo, which hand one activity's started intent or result to the next. The helpers at the end
 * read list rows, fill the fake gallery and build gradient JPEGs.
 */
package miriren.groups.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.Store.Group;
import backend.Store.User;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.comment.DiscussACT2;
import miriren.groups.comment.TopicACT;
import miriren.groups.po.FoursquarePlace;
import miriren.groups.ui.PaintPathView;
import miriren.groups.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** C12 scrawl a picture; C13 picture viewer, image grid and removing an attached picture; C14 place picker. */
@RunWith(RobolectricTestRunner.class)
public class PictureAndPlaceTest {
	/**
	 * A fresh backend is started for every test and stopped in stop, so no store state carries
	 * over between tests.
	 */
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
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Without this registration, gallery queries from GridACT would not reach Media, and the
		// grid test would find no pictures.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		// rows is static and outlives the test instance, so it is emptied here; otherwise ids
		// would keep growing and the grid would show pictures from earlier tests.
		Media.rows.clear();
		// li signs in in every test; wang owns the group that li joins in the grid test.
		li = backend.store.addUser("li@mail.example", "secret1", "小李");
		wang = backend.store.addUser("wang@mail.example", "secret2", "老王");
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** strokes need real pixels */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScrawlIsSavedAndReturnedToTheTopic() throws Exception {
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		main.findViewById(R.id.topic_start).performClick();
		TopicACT topic = TestSupport.next(main, TopicACT.class);
		topic.findViewById(R.id.iv_topic_draw).performClick();
		ScrawlACT scrawl = TestSupport.next(topic, ScrawlACT.class);

		// the third colour, then a stroke across the canvas
		View third = scrawl.findViewById(R.id.b3);
		// A down and then an up event select the colour button, and the focus assert checks that
		// the colour was chosen.
		TestSupport.press(third, MotionEvent.ACTION_DOWN);
		TestSupport.press(third, MotionEvent.ACTION_UP);
		assertTrue(third.isFocused());
		// The drawing surface is the first child of the myview2 container.
		PaintPathView paper = (PaintPathView) ((ViewGroup) scrawl.findViewById(R.id.myview2)).getChildAt(0);
		// The stroke runs along the vertical middle from x 20 to x 200, with moves at every 20
		// pixels between the down and the up.
		float y = paper.getHeight() / 2f;
		TestSupport.touch(paper, MotionEvent.ACTION_DOWN, 20, y);
		for (int x = 40; x <= 200; x += 20) {
			TestSupport.touch(paper, MotionEvent.ACTION_MOVE, x, y);
		}
		TestSupport.touch(paper, MotionEvent.ACTION_UP, 200, y);
		// the screen's next frame, which Robolectric does not draw by itself
		paper.draw(new Canvas(Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888)));

		// Saving must finish the screen with result 201 and write exactly one PNG into the hidden
		// .lianluo folder.
		scrawl.findViewById(R.id.btn_right_2).performClick();
		assertTrue(scrawl.isFinishing());
		assertEquals(201, shadowOf(scrawl).getResultCode());
		// listFiles returns null when the folder does not exist, so a save that never created the
		// folder fails here with a NullPointerException rather than at the length assert.
		File[] saved = new File("/sdcard/DCIM/Camera/.lianluo").listFiles();
		assertEquals(1, saved.length);
		BufferedImage png = ImageIO.read(saved[0]);
		assertEquals(paper.getWidth(), png.getWidth());
		// The mask drops alpha so only RGB is compared; x 100 lies inside the 20–200 stroke, while
		// y+40 lies 40 pixels below it on untouched canvas.
		int three = scrawl.getResources().getColor(R.color.three) & 0xFFFFFF;
		assertEquals("the stroke in the third colour", three, png.getRGB(100, (int) y) & 0xFFFFFF);
		assertEquals("white beside it", 0xFFFFFF, png.getRGB(100, (int) y + 40) & 0xFFFFFF);

		// Hands the scrawl's result back to the topic screen, which must then show the thumbnail
		// and the default share text.
		TestSupport.returnTo(topic, scrawl);
		ImageView thumb = (ImageView) topic.findViewById(R.id.share_photo);
		assertTrue(thumb.isShown());
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
		assertEquals("分享图片", ((TextView) topic.findViewById(R.id.et_topic)).getText().toString());
	}

	@Test
	public void theViewerDownloadsThePictureAndSavesACopy() throws Exception {
		// The viewer fetches the picture by this name from the store; the 320 width checked later
		// shows that this very image was decoded.
		backend.store.pictures.put("t42", jpeg(320, 240));
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// a tap on a post's picture opens the viewer on the picture's name
		new Tools().jumpImageZoomACT(main, "t42");
		PhotoACT photo = TestSupport.next(main, PhotoACT.class);
		ImageView shown = (ImageView) ((ViewGroup) photo.findViewById(R.id.photo_layout)).getChildAt(0);
		// The download is asynchronous, so the test polls until the shown bitmap has the full
		// width.
		TestSupport.idleUntil("picture", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 320);
		// The viewer caches its download in the hidden .big folder; the save button then copies it
		// into the visible lianluo folder.
		assertTrue(new File("/sdcard/DCIM/Camera/.big/t42.jpg").length() > 0);

		photo.findViewById(R.id.save_btn).performClick();
		assertEquals("图片已保存到SD卡", ShadowToast.getTextOfLatestToast());
		assertTrue(new File("/sdcard/DCIM/Camera/lianluo/t42.jpg").length() > 0);
	}

	@Test
	public void aPictureFromTheGridIsAttachedAndCanBeRemoved() throws Exception {
		// wang owns the group and li is added as a member, so li can open its home screen and
		// write in it.
		Group books = backend.store.addGroup("读书会", wang.uid);
		books.members.add(li.uid);
		// The file on disk and a matching Media row together make up the one gallery picture, with
		// _id 1.
		File gallery = TestSupport.writeFile("/sdcard/DCIM/Camera/IMG_0002.jpg", jpeg(200, 150));
		Media.add(gallery);
		TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		GroupMainACT home = TestSupport.groupHome(app, books);
		home.findViewById(R.id.discuss).performClick();
		DiscussACT2 write = TestSupport.next(home, DiscussACT2.class);

		// 本地 opens the grid of the phone's pictures
		write.findViewById(R.id.btn_camera).performClick();
		// Item 1 of the source chooser is the local gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		GridACT grid = TestSupport.next(write, GridACT.class);
		GridView cells = (GridView) grid.findViewById(R.id.myGrid);
		assertEquals(1, cells.getAdapter().getCount());
		// Lets queued main-looper work run before the cell is tapped.
		TestSupport.idleFor(100);
		// Taps position 0 with id 0; picking a cell must finish the grid and return the picture to
		// the writing screen.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		assertTrue(grid.isFinishing());
		TestSupport.returnTo(write, grid);
		ImageView attached = (ImageView) write.findViewById(R.id.cut_img);
		assertTrue(attached.isShown());
		assertEquals("分享图片", ((TextView) write.findViewById(R.id.discuss)).getText().toString());

		// a tap on it shows it with a delete button
		attached.performClick();
		DelDiscussImgACT preview = TestSupport.next(write, DelDiscussImgACT.class);
		assertNotNull(((ImageView) preview.findViewById(R.id.cut_img)).getDrawable());
		preview.findViewById(R.id.btn_right_2).performClick();
		TestSupport.returnTo(write, preview);
		// Deleting in the preview hides the attachment and removes the temporary copy under
		// DCIM/.Camera.
		assertFalse(attached.isShown());
		assertFalse(new File("/sdcard/DCIM/.Camera/test.jpg").exists());
	}

	@Test
	public void nearbyPlacesASearchAndANewPlace() {
		// Two seeded places lie near the fix set below; 颐和园 is about 0.09° of longitude (roughly 7
		// km) east and 香山咖啡 is about 0.23° north, and neither appears in the nearby list.
		TestSupport.place(backend.store, "香山公园", "海淀区买卖街40号", 39.9926, 116.1886);
		TestSupport.place(backend.store, "香山饭店", "海淀区香山公园内", 39.9950, 116.1900);
		TestSupport.place(backend.store, "颐和园", "海淀区新建宫门路19号", 39.9999, 116.2755);
		TestSupport.place(backend.store, "香山咖啡", "昌平区", 40.2200, 116.2300);
		HMainACT main = TestSupport.launchSignedIn("li@mail.example", "secret1", li.uid);
		// the topic's map button
		ComposePlaceACT places = Robolectric.buildActivity(ComposePlaceACT.class,
				new Intent(main, ComposePlaceACT.class).putExtra("place", (FoursquarePlace) null)).setup().get();
		ListView list = (ListView) places.findViewById(R.id.list_view);

		// nearby: what lies within reach of the fix, nearest first
		TestSupport.locate(places, 39.9930, 116.1890);
		TestSupport.idleUntil("nearby", () -> rows(list).size() == 2);
		assertEquals("[香山公园, 香山饭店]", rows(list).toString());

		// a search by name or address, and last the offer to create a place of that name
		((TextView) places.findViewById(R.id.search_box)).setText("香山");
		// 香山 matches three seeded places by name or address, and the fourth row is the offer to
		// create a place called 香山.
		TestSupport.idleUntil("found", () -> rows(list).size() == 4);
		assertEquals("[香山公园, 香山饭店, 香山咖啡, 香山]", rows(list).toString());

		// a new place where the phone is
		((TextView) places.findViewById(R.id.search_box)).setText("老李的书店");
		// With no match, only the create row is left.
		TestSupport.idleUntil("nothing found", () -> rows(list).size() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("添加地点“老李的书店”？", shadowOf(add).getTitle().toString());
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("added", places::isFinishing);
		// Result 100 carries the new place; its coordinates come from the fix, 39.9930 and
		// 116.1890, and come back as the strings "39.993" and "116.189".
		assertEquals(100, shadowOf(places).getResultCode());
		FoursquarePlace chosen = (FoursquarePlace) shadowOf(places).getResultIntent().getSerializableExtra("place");
		assertEquals("老李的书店", chosen.name);
		assertEquals("39.993", chosen.w);
		assertEquals("116.189", chosen.j);
		// Index 4 is the fifth place, the one added after the four seeded ones.
		Store.Place created = backend.store.places.get(4);
		assertEquals("老李的书店", created.name);
		assertEquals(39.993, created.lat, 1e-9);
		assertEquals(116.189, created.lng, 1e-9);
	}

	/**
	 * The device's media store: pictures by their file, as the system's provider serves them. Each
	 * row's content is the file (Robolectric hands it to openInputStream).
	 */
	public static class Media extends TestSupport.FakeProvider {
		/**
		 * Static, so the provider instance that Robolectric creates and the test's static helpers
		 * share the same rows.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		/**
		 * Records the file's path and name; row assigns the id and the URI.
		 */
		static void add(File f) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
			row(v);
		}

		private static Uri row(ContentValues v) {
			// The _id is set before the add, so the first row gets 1, matching the id appended to
			// the URI after the add.
			v.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(v);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
			String path = v.getAsString(MediaStore.Images.Media.DATA);
			// Each openInputStream on the row's URI reads the file afresh; a missing file surfaces
			// as an UncheckedIOException.
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(path);
				} catch (FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			});
			return uri;
		}

		/** pictures (thumbnails none: there is no thumbnail table); selection only "_id=?" */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A null projection falls back to _id and data, the columns the app reads.
			String[] columns = projection != null ? projection
					: new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			MatrixCursor c = new MatrixCursor(columns);
			// Thumbnail queries get an empty cursor with the asked-for columns, so the app never
			// finds a thumbnail.
			if (uri.getPath().contains("thumbnails")) {
				return c;
			}
			for (ContentValues v : rows) {
				// Any non-null selection is treated as _id=? with args[0]; getAsString turns the
				// stored Integer id into text for the comparison.
				if (selection != null && !v.getAsString(MediaStore.Images.Media._ID).equals(args[0])) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int n = 0; n < columns.length; n++) {
					// Columns that the row lacks are filled with null.
					row[n] = v.get(columns[n]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Copies the values so that putting _id into them leaves the caller's object
			// unchanged.
			return row(new ContentValues(values));
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports JPEG, whatever it names.
			return "image/jpeg";
		}
	}

	/** the place names a list shows */
	private static List<String> rows(ListView list) {
		// Builds a fresh view for each adapter position instead of reading laid-out children, so
		// rows off-screen count too; with no adapter yet it returns an empty list, so idleUntil
		// can poll before the list is filled.
		List<String> out = new ArrayList<>();
		if (list.getAdapter() == null) {
			return out;
		}
		for (int n = 0; n < list.getAdapter().getCount(); n++) {
			View row = list.getAdapter().getView(n, null, list);
			TextView name = (TextView) row.findViewById(R.id.name);
			// The create-place row has no name view, so its title is used instead.
			out.add((name != null ? name : (TextView) row.findViewById(R.id.create_place_title)).getText().toString());
		}
		return out;
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red rises with x, green with y, and blue is fixed at 90; for example, at x = w/2
				// the red is 127.
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 90);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
