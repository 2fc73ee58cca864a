package miriren.groups.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import miriren.groups.image.ImageLoader;
import miriren.groups.util.GDUtils;

import java.util.concurrent.Future;

/**
 * ImageView that shows the picture for an image key ("type_size_name_x", see ImageLoader): from
 * the shared cache at once, else loaded by ImageLoader in the background. The drawable given in
 * the layout is the default shown while loading and for an empty key. Loading waits while paused.
 */
public class AsyncImageView extends ImageView implements ImageLoader.ImageLoaderCallback {
	private String mUrl;
	private Bitmap mBitmap;
	private ImageLoader mLoader;
	private Future<?> mFuture;
	private boolean mPaused;
	private Drawable mDefaultDrawable;

	private boolean mCircular;
	private boolean mSetParams;
	private boolean mWidth;
	private Paint mClearPaint;
	private Path mClipPath;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultDrawable = getDrawable();
	}

	public void setUrl(String url) {
		if (mBitmap != null && url != null && url.equals(mUrl))
			return;
		stopLoading();
		mUrl = url;
		mBitmap = null;
		if (TextUtils.isEmpty(url)) {
			setImageDrawable(mDefaultDrawable);
			return;
		}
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
		if (!paused && mBitmap == null && mLoader == null && !TextUtils.isEmpty(mUrl))
			load();
	}

	/** lets a load held back while the list scrolled run now */
	public void unLock() {
		setPaused(false);
	}

	/** draws the picture clipped to a circle */
	public void IsDrawCircular(boolean circular) {
		mCircular = circular;
		invalidate();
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
			if (lp != null && bitmap.getWidth() > 0) {
				if (mWidth) {
					lp.width = getResources().getDisplayMetrics().widthPixels;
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

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mCircular || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		if (mClearPaint == null) {
			mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mClipPath = new Path();
			mClipPath.setFillType(Path.FillType.INVERSE_WINDING);
		}
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// clears all outside the inscribed circle
		mClipPath.reset();
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mClipPath, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
