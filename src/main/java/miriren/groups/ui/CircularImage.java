package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn clipped to the circle inscribed in the view.
 */
public class CircularImage extends ImageView {
	private boolean mCircular = true;
	private Paint mClearPaint;
	private Path mClipPath;

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void IsDrawCircular(boolean circular) {
		mCircular = circular;
		invalidate();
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
		// clears all outside the circle
		mClipPath.reset();
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mClipPath, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
