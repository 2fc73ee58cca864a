/*
 * Loads bitmaps on a shared background executor and reports progress to a callback on the
 * requesting thread. Each request's worker reads a saved JPEG from local storage or downloads the
 * image. It then decodes the image to fit the screen width, writes downloads back to disk, and can
 * pass the result through an ImageProcessor. The worker never calls the callback itself; it posts
 * start, fail and end messages to a handler, which also puts finished bitmaps into the shared
 * memory cache. The first instance creates the static cache, executor and options.
 */
package miriren.groups.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import miriren.groups.util.GDUtils;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageLoader {
	private static final int ON_START = 0x100;
	private static final int ON_FAIL = 0x101;
	private static final int ON_END = 0x102;

	private static AssetManager sAssetManager;
	private Context context;
	private HLog log;

	private static BitmapFactory.Options sDefaultOptions;

	private static ExecutorService sExecutor;
	private static ImageCache sImageCache;

	public static interface ImageLoaderCallback {
		void onImageLoadingStarted(ImageLoader loader);

		void onImageLoadingFailed(ImageLoader loader, Throwable error);

		void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap);
	}

	public ImageLoader(Context context) {
		this.context=context;
		// Later instances keep these statics from the first context, but every constructor
		// replaces the asset manager.
		if (sImageCache == null)
			sImageCache = GDUtils.getImageCache(context);

		if (sExecutor == null)
			sExecutor = GDUtils.getExecutor(context);

		if (sDefaultOptions == null) {
			sDefaultOptions = new BitmapFactory.Options();
			sDefaultOptions.inDither = true;
			sDefaultOptions.inScaled = true;
			// Sources count as medium density and scale to the device; on a 320 dpi screen that
			// doubles each dimension.
			sDefaultOptions.inDensity = DisplayMetrics.DENSITY_MEDIUM;
			sDefaultOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		}

		sAssetManager = context.getAssets();
		log = new HLog(this);
	}

	public Future<?> loadImage(String url, ImageLoaderCallback callback) {
		return loadImage(url, callback, null);
	}

	public Future<?> loadImage(String url, ImageLoaderCallback callback, ImageProcessor bitmapProcessor) {
		return loadImage(url, callback, bitmapProcessor, null);
	}

	public Future<?> loadImage(String url, ImageLoaderCallback callback, ImageProcessor bitmapProcessor, BitmapFactory.Options options) {
		// ImageFetcher's constructor creates the handler on the calling thread, so that thread
		// needs a Looper, and the callbacks run there.
		return sExecutor.submit(new ImageFetcher(url, callback, bitmapProcessor, options));
	}

	private class ImageFetcher implements Runnable {
		private String mUrl;
		private ImageHandler mHandler;
		private ImageProcessor mBitmapProcessor;
		private BitmapFactory.Options mOptions;

		public ImageFetcher(String url, ImageLoaderCallback callback, ImageProcessor bitmapProcessor, BitmapFactory.Options options) {
			mUrl = url;
			mHandler = new ImageHandler(url, callback);
			mBitmapProcessor = bitmapProcessor;
			mOptions = options;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			final Handler handler = mHandler;

			handler.sendMessage(Message.obtain(handler, ON_START));

			Bitmap bitmap = null;

			try {
				// This throw lands in the catch below, so an empty url ends as ON_FAIL.
				if(TextUtils.isEmpty(mUrl))
					throw new Exception("The given URL cannot be null or empty");

				// cached files live under the local camera folders, named from the url parts
				String[] urlStr = mUrl.split("_");
				String bigImagePath ="/sdcard/DCIM/.Camera";
				// A numeric first part above 1 selects the .big folder; "3_a_b" reads
				// "/sdcard/DCIM/Camera/.big/b.jpg".
				if(Tools.isNumber(urlStr[0])&&Integer.valueOf(urlStr[0])>1){
					bigImagePath="/sdcard/DCIM/Camera/.big";
				}

				InputStream inputStream=null;			
				boolean down=false;
				// With more than two parts the first part must parse as an integer, or the load
				// fails; "1_a_b_c" reads "/sdcard/DCIM/.Camerac/b.jpg", with the fourth part
				// joined to the folder name.
				if(urlStr != null && urlStr.length > 2 && new File(bigImagePath+(Integer.valueOf(urlStr[0])>1?"":urlStr[3])+"/"+urlStr[2]+".jpg").exists()){
					inputStream = new FileInputStream(bigImagePath+(Integer.valueOf(urlStr[0])>1?"":urlStr[3])+"/"+urlStr[2]+".jpg");
				}else if(urlStr != null && urlStr.length == 2 &&new File(bigImagePath+"/"+urlStr[1]+".jpg").exists()){
					inputStream = new FileInputStream(bigImagePath+"/"+urlStr[1]+".jpg");
				}else{
					down=true;
					inputStream = new Hutils(context).downIcon(urlStr!=null&&urlStr.length==2?urlStr[0]:mUrl);
				}
				bitmap = Hutils.getBitmapFromInputStreamByOption(inputStream,context.getResources().getDisplayMetrics().widthPixels);
				if(bitmap!=null&&down){
					if(urlStr != null && urlStr.length == 2){
						// Only downloaded images are saved, named from the second part for
						// two-part urls, otherwise the third.
						GroupUtil.writeBitmap(bitmap, new File(bigImagePath+"/"+urlStr[1]+".jpg"));
					}else
						GroupUtil.writeBitmap(bitmap, new File(bigImagePath+"/"+urlStr[2]+".jpg"));
				}

				if (mBitmapProcessor != null && bitmap != null) {
					Bitmap processed = mBitmapProcessor.processImage(bitmap);
					// A processor returning null leaves the unprocessed bitmap in place.
					if (processed != null)
						bitmap = processed;
				}
			} catch (Exception e) {
				// The cause is only printed, so a failed load always reports the same generic
				// exception.
				e.printStackTrace();
			}

			if (bitmap == null)
				handler.sendMessage(Message.obtain(handler, ON_FAIL, new Exception("Skia image decoding failed")));
			else
				handler.sendMessage(Message.obtain(handler, ON_END, bitmap));
		}
	}

	private class ImageHandler extends Handler {
		private String mUrl;
		private ImageLoaderCallback mCallback;

		private ImageHandler(String url, ImageLoaderCallback callback) {
			mUrl = url;
			mCallback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_START:
				if (mCallback != null)
					mCallback.onImageLoadingStarted(ImageLoader.this);
				break;
			case ON_FAIL:
				if (mCallback != null)
					mCallback.onImageLoadingFailed(ImageLoader.this, (Throwable) msg.obj);
				break;
			case ON_END:
				Bitmap bitmap = (Bitmap) msg.obj;
				// Cached under the full url before the callback sees it.
				sImageCache.put(mUrl, bitmap);
				if (mCallback != null)
					mCallback.onImageLoadingEnded(ImageLoader.this, bitmap);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
