/*
 * Static helpers decode pictures from a uri or a path through Hutils, and instance helpers scale,
 * crop and compress bitmaps already in memory. copyRename chains Hutils' upload processing with a
 * file write. The scaling helpers return new bitmaps, except where decodeBitmap hands back its
 * input.
 */
package miriren.groups.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling, cropping and saving for the photo screens.
 */
public class ImgProccess {

	/** decodes a media-store picture subsampled to about maxSize pixels wide */
	public static Bitmap scaleImg(Uri uri, int maxSize, Context context) throws FileNotFoundException {
		return Hutils.getBitmapFromInputStreamByOption(context.getContentResolver().openInputStream(uri), maxSize);
	}

	/** decodes a picture file (a path or a file:// uri) subsampled to about width pixels wide */
	public static Bitmap bitmapScale(String path, int width) throws FileNotFoundException {
		return Hutils.getBitmapFromInputStreamByOption(new FileInputStream(Tools.subMNTString(path)), width);
	}

	/** decodes the stream subsampled to about the screen width; the stream is closed */
	public Bitmap optionBitmap(InputStream in, Context context) {
		return Hutils.getBitmapFromInputStreamByOption(in, context.getResources().getDisplayMetrics().widthPixels);
	}

	/** null bytes give null; null options decode with the defaults */
	public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		// Either decode returns null when the bytes are no picture.
		return opts == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
				: BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/** scales to exactly w by h, not keeping the aspect ratio */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		// Example: 400x200 scaled to 100x100 multiplies x by 0.25 and y by 0.5, which squashes the
		// picture; true filters for smoother scaling.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** scales up or down to the largest size that fits in w by h, keeping the aspect ratio */
	public Bitmap reSetImageSize(Bitmap bitmap, int w, int h) {
		// The smaller ratio bounds both sides: 400x200 into 100x100 gives min(0.25, 0.5) = 0.25,
		// so the result is 100x50.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return resizeImage(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	/** shrinks to fit in w by h, keeping the aspect ratio; a bitmap that fits is returned as it is */
	public Bitmap decodeBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap.getWidth() <= w && bitmap.getHeight() <= h) {
			// The input itself is returned, not a copy, so recycling the result also recycles the
			// caller's bitmap.
			return bitmap;
		}
		return reSetImageSize(bitmap, w, h);
	}

	/** the centred square of the bitmap */
	public Bitmap imageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Example: 400x300 gives a 300-pixel side starting at x 50, y 0.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** the bitmap scaled to w by h as JPEG bytes */
	public byte[] decodeBitmapForPhoto(Bitmap bitmap, int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unlike decodeBitmap, this always scales to exactly w by h, stretching the picture if the
		// ratios differ.
		resizeImage(bitmap, w, h).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Saves the picture at uri, cropped, turned by degrees and made small as for the upload, as
	 * the icon /sdcard/DCIM/.Camera/<ns>.jpg that the server named, so it shows without a
	 * download. No picture chosen (null uri) saves nothing.
	 */
	public void copyRename(Context context, Uri uri, String ns, float degrees) throws IOException {
		if (uri == null) {
			return;
		}
		byte[] bytes = new Hutils(context).getBytesFromUriForPhoto(context, uri, degrees);
		// The folder must already exist, or opening the stream throws FileNotFoundException; an
		// existing icon with that name is overwritten.
		FileOutputStream out = new FileOutputStream(new File("/sdcard/DCIM/.Camera", ns + ".jpg"));
		try {
			out.write(bytes);
		} finally {
			// Closing in finally releases the file even when the write throws.
			out.close();
		}
	}

	/** shows the picture file in the view */
	public void showPhoto(File file, ImageView view) {
		// decodeFile gives null for a missing or undecodable file, which leaves the view empty yet
		// still makes it visible.
		view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		view.setVisibility(View.VISIBLE);
	}
}
