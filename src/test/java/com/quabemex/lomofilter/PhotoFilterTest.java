package com.quabemex.lomofilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.TestSupport;
import miriren.groups.comment.TopicACT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * C15: a photo taken for a new topic goes through the filter screen (effects from the native
 * library) and comes back filtered on OK, or not at all on Close. Real pixels need native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFilterTest {
	private Backend backend;

	@Before
	public void start() throws Exception {
		TestSupport.clearAppFolders();
		backend = new Backend().start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void twoEffectsChangeThePhotoAndOkReturnsTheFilteredFile() throws Exception {
		TopicACT topic = newTopic();
		LomoFilterActivity lomo = takePhoto(topic);

		int[] original = shown(lomo);
		assertEquals("the 原图 thumbnail shows the photo as it is", center(lomo.iconZoom),
				center(thumbnail(lomo, R.id.button_change_to_source)));
		lomo.findViewById(R.id.button_change_to_gray).performClick();
		int[] classic = shown(lomo);
		lomo.findViewById(R.id.button_change_to_pixelate).performClick();
		int[] ocean = shown(lomo);
		assertEquals(original.length, ocean.length);
		assertFalse("经典 changes the photo", Arrays.equals(original, classic));
		assertFalse("海洋 changes the photo", Arrays.equals(original, ocean));
		assertFalse("the two effects differ", Arrays.equals(classic, ocean));

		lomo.findViewById(R.id.ok_btn).performClick();
		assertEquals(2002, shadowOf(lomo).getResultCode());
		File filtered = new File(LomoFilterActivity.result.filterImg);
		assertEquals("app_lomo", filtered.getParentFile().getName());
		assertEquals("海洋", LomoFilterActivity.result.filterName);
		assertEquals(6, LomoFilterActivity.result.filterType);
		int[] px;
		try (FileInputStream in = new FileInputStream(filtered)) {
			px = pixels(BitmapFactory.decodeStream(in));
		}
		assertTrue("the file holds the 海洋 picture", distance(px, ocean) < distance(px, original) / 4);

		returnTo(topic, lomo);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.share_photo).getVisibility());
		assertEquals(topic.getString(R.string.share_pic2),
				((TextView) topic.findViewById(R.id.et_topic)).getText().toString());
		// a photo under the mount root is read from its path there
		assertEquals("/sdcard/DCIM/a.jpg", LomoFilterActivity.subMNTString("file:///mnt/sdcard/DCIM/a.jpg"));
	}

	@Test
	public void closeReturnsWithoutAPicture() throws Exception {
		TopicACT topic = newTopic();
		LomoFilterActivity lomo = takePhoto(topic);
		int[] original = shown(lomo);
		lomo.findViewById(R.id.button_change_to_3).performClick();
		assertFalse("负片 changes the photo", Arrays.equals(original, shown(lomo)));

		lomo.findViewById(R.id.close_btn).performClick();
		assertEquals(2001, shadowOf(lomo).getResultCode());
		assertNull(LomoFilterActivity.result.filterImg);
		returnTo(topic, lomo);
		assertEquals(View.GONE, topic.findViewById(R.id.share_photo).getVisibility());
		assertEquals("", ((TextView) topic.findViewById(R.id.et_topic)).getText().toString());
	}

	/** The user logs in and starts a new topic from the main screen. */
	private TopicACT newTopic() {
		backend.store.addUser("li@mail.example", "secret1", "小李");
		HMainACT main = TestSupport.next(TestSupport.logIn("li@mail.example", "secret1"), HMainACT.class);
		main.findViewById(R.id.topic_start).performClick();
		return TestSupport.next(main, TopicACT.class);
	}

	/** The camera button, "拍照", and the camera's picture; the topic then opens the filter. */
	private LomoFilterActivity takePhoto(TopicACT topic) throws Exception {
		topic.findViewById(R.id.iv_topic_take_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(topic).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()));
		shadowOf(topic).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.idle();
		return TestSupport.next(topic, LomoFilterActivity.class);
	}

	/** The filter screen's result reaches the topic. */
	private static void returnTo(TopicACT topic, LomoFilterActivity lomo) {
		assertTrue(lomo.isFinishing());
		shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent,
				shadowOf(lomo).getResultCode(), shadowOf(lomo).getResultIntent());
		TestSupport.idle();
	}

	/** What the camera writes: a JPEG whose colour and light change across it. */
	private static void writePhoto(File f) throws Exception {
		BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 180; y++) {
			for (int x = 0; x < 240; x++) {
				img.setRGB(x, y, (x * 255 / 240) << 16 | (y * 255 / 180) << 8 | (255 - x * 255 / 240));
			}
		}
		assertTrue(ImageIO.write(img, "jpg", f));
	}

	private static int[] shown(LomoFilterActivity lomo) {
		return pixels(((BitmapDrawable) ((ImageView) lomo.findViewById(R.id.imageView)).getDrawable()).getBitmap());
	}

	private static Bitmap thumbnail(LomoFilterActivity lomo, int button) {
		return ((BitmapDrawable) ((Button) lomo.findViewById(button)).getCompoundDrawables()[1]).getBitmap();
	}

	private static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	private static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Mean difference per colour channel. */
	private static long distance(int[] a, int[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++) {
			for (int shift = 0; shift < 24; shift += 8) {
				sum += Math.abs((a[i] >> shift & 255) - (b[i] >> shift & 255));
			}
		}
		return sum / (3L * a.length);
	}
}
