/*
 * Binds an image key to the view. setUrl shows a cached bitmap at once, or shows the default
 * drawable and starts an ImageLoader unless the view is paused; setPaused(false) later starts a
 * load that was held back. Each load gets a new ImageLoader stored in mLoader. The callbacks act
 * only when they come from that loader, so a load for a key that was since replaced cannot
 * overwrite the newer picture. mBitmap is non-null once a picture is shown, and mLoader is
 * non-null while the current key is loading.
 */
package miriren.groups.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import miriren.groups.image.ImageLoader;
import miriren.groups.ui.CircularImage;
import miriren.groups.util.GDUtils;

import java.util.concurrent.Future;

/**
 * ImageView that shows the picture for an image key ("type_size_name_x", see ImageLoader): from
 * the shared cache at once, else loaded by ImageLoader in the background. The drawable given in
 * the layout is the default shown while loading and for an empty key. Loading waits while paused.
 */
public class AsyncImageView extends CircularImage implements ImageLoader.ImageLoaderCallback {
	private String mUrl;
	private Bitmap mBitmap;
	private ImageLoader mLoader;
	private Future<?> mFuture;
	private boolean mPaused;
	private Drawable mDefaultDrawable;

	private boolean mSetParams;
	private boolean mWidth;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// square unless IsDrawCircular(true)
		IsDrawCircular(false);
		// Captured once in the constructor from the layout's drawable, and shown again whenever
		// the key is empty or not yet loaded.
		mDefaultDrawable = getDrawable();
	}

	public void setUrl(String url) {
		// Setting the same key is skipped only once its picture is shown. While that key is still
		// loading, the same call cancels the load and starts a new one.
		if (mBitmap != null && url != null && url.equals(mUrl))
			return;
		stopLoading();
		mUrl = url;
		mBitmap = null;
		if (TextUtils.isEmpty(url)) {
			setImageDrawable(mDefaultDrawable);
			return;
		}
		// A cache hit skips loading entirely, and nothing in this class writes to the cache.
		Bitmap cached = GDUtils.getImageCache(getContext()).get(url);
		if (cached != null) {
			showBitmap(cached);
			return;
		}
		setImageDrawable(mDefaultDrawable);
		if (!mPaused)
			load();
	}

	/** while paused (a list flinging) no load starts; unpausing loads a missing picture */
	public void setPaused(boolean paused) {
		mPaused = paused;
		// Starts a load only when nothing is shown, nothing is loading and a key is set, so
		// repeated unpausing never starts a second load for the same key.
		if (!paused && mBitmap == null && mLoader == null && !TextUtils.isEmpty(mUrl))
			load();
	}

	/** lets a load held back while the list scrolled run now */
	public void unLock() {
		setPaused(false);
	}

	/** once a picture is shown, sizes the view to it */
	public void IsSetParams(boolean setParams) {
		mSetParams = setParams;
	}

	/** with IsSetParams: the view takes the screen width and the picture's aspect */
	public void IsWidth(boolean width) {
		mWidth = width;
	}

	private void load() {
		mLoader = new ImageLoader(getContext());
		mFuture = mLoader.loadImage(mUrl, this);
	}

	private void stopLoading() {
		// cancel(false) does not interrupt a load that is already running. If that load finishes,
		// its callback is ignored because mLoader no longer matches.
		if (mFuture != null)
			mFuture.cancel(false);
		mFuture = null;
		mLoader = null;
	}

	private void showBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (mSetParams) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			// A zero-width bitmap would divide by zero in the aspect calculation, so such a bitmap
			// leaves the layout unchanged.
			if (lp != null && bitmap.getWidth() > 0) {
				if (mWidth) {
					lp.width = getResources().getDisplayMetrics().widthPixels;
					// The height keeps the picture's aspect at screen width. For example, a
					// 480×240 bitmap on a 1080 px wide screen becomes 1080×540.
					lp.height = lp.width * bitmap.getHeight() / bitmap.getWidth();
				} else {
					lp.width = bitmap.getWidth();
					lp.height = bitmap.getHeight();
				}
				setLayoutParams(lp);
			}
		}
	}

	@Override
	public void onImageLoadingStarted(ImageLoader loader) {
	}

	@Override
	public void onImageLoadingFailed(ImageLoader loader, Throwable error) {
		// a load for an older key is ignored
		if (loader == mLoader) {
			// Clearing mLoader after a failure lets a later setPaused(false) retry the same key.
			mLoader = null;
			mFuture = null;
		}
	}

	@Override
	public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap) {
		if (loader != mLoader)
			return;
		mLoader = null;
		mFuture = null;
		showBitmap(bitmap);
	}
}
