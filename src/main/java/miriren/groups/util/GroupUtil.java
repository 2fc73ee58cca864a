/*
 * Launches the camera, the crop screen and the GridACT picker for one Activity, and holds static
 * helpers for files, dialling and URLs. startImageCapture records its target file in
 * mCurrentPhotoFile, and isCatureImg and doCropPhoto read it afterwards, so they only make sense
 * after a capture on the same instance. Results arrive in the activity's onActivityResult under
 * the request code passed in, or 11 for the crop.
 */
package miriren.groups.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import miriren.groups.Intents;
import miriren.groups.act.GridACT;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera, crop and picture-grid launchers for an activity, plus file, dial and browser helpers.
 * The crop result (request 11) comes back as the "data" bitmap and, where the crop screen honours
 * "output", in /sdcard/DCIM/.Camera/test.jpg.
 */
public class GroupUtil {
	private static final String TEMP_DIR = "/sdcard/DCIM/.Camera";
	private static final String AUDIO_DIR = "/sdcard/DCIM/Camera/.audio";
	/**
	 * Null when made with the no-argument constructor, so only the static helpers work then.
	 */
	private Activity activity;
	/** the file the last startImageCapture asked the camera to write */
	public File mCurrentPhotoFile;

	public GroupUtil() {
	}

	public GroupUtil(Activity activity) {
		this.activity = activity;
	}

	public static void mkFile(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			// The result of mkdirs is not checked; a folder that cannot be made shows up only when
			// a file in it is opened.
			file.mkdirs();
		}
	}

	/** opens the dialer on the number */
	public static void call(String tel, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public static void openUrl(String url, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** JPEG at quality 100; an existing file is overwritten and a failure is only logged */
	public static void writeBitmap(Bitmap bitmap, File file) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// The stream is flushed before closing so that buffered bytes reach the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				Tools.closeStream(bos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** the current time as yyyyMMddHHmmss, used for file names */
	public static String getTimeStr2() {
		// One-second resolution: two captures in the same second get the same name, and the second
		// overwrites the first.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Starts the camera writing to a new time-named file, kept in mCurrentPhotoFile. hidden puts
	 * it in the app's hidden /sdcard/DCIM/.Camera, otherwise it goes to the gallery's
	 * /sdcard/DCIM/Camera.
	 */
	public void startImageCapture(int requestCode, boolean hidden) {
		String dir = hidden ? TEMP_DIR : "/sdcard/DCIM/Camera";
		mkFile(dir);
		mCurrentPhotoFile = new File(dir, getTimeStr2() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to this file instead of returning a
		// small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		activity.startActivityForResult(intent, requestCode);
	}

	/** true when the camera wrote a non-empty mCurrentPhotoFile */
	public boolean isCatureImg() {
		// A missing file has length 0, so a cancelled capture reads as false, just as an empty
		// file does.
		return mCurrentPhotoFile != null && mCurrentPhotoFile.length() > 0;
	}

	/** crops the captured photo; the result comes back to request 11 */
	public void doCropPhoto() {
		mkFile(TEMP_DIR);
		// Needs a prior startImageCapture; otherwise mCurrentPhotoFile is null and building the
		// uri fails.
		Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_DIR, "test.jpg")));
		activity.startActivityForResult(intent, 11);
	}

	/** a square crop of the picture that returns the bitmap in the "data" extra */
	public Intent getCropImageIntent(Uri uri) {
		// An aspect of 1:1 with an output of 300 by 300 gives a square 300 pixel picture, small
		// enough to travel in the result's "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** picks a picture in GridACT, to be left as /sdcard/DCIM/.Camera/test.jpg */
	public void openFileImageGridACT2(int requestCode) {
		openGrid(requestCode, "test.jpg");
	}

	/** picks a picture in GridACT, to be left as /sdcard/DCIM/.Camera/test0.jpg */
	public void openFileImageGridACT3(int requestCode) {
		openGrid(requestCode, "test0.jpg");
	}

	private void openGrid(int requestCode, String name) {
		mkFile(TEMP_DIR);
		Intent intent = new Intent(Intents.ACTION_GRID, null, activity, GridACT.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_DIR, name)));
		activity.startActivityForResult(intent, requestCode);
	}

	public void delete(String path) {
		if (path != null) {
			// The result of delete is ignored, so a missing file passes silently.
			new File(path).delete();
		}
	}

	public void rename(String from, String to) {
		// The result of renameTo is ignored, so a failed rename passes silently.
		new File(from).renameTo(new File(to));
	}

	/** true when the voice file <ns1>.amr is already on the card */
	public boolean isExist(String ns1) {
		return new File(AUDIO_DIR, ns1 + ".amr").exists();
	}
}
