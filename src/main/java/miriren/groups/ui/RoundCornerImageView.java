/*
 * Draws the image into an offscreen layer, then erases everything outside a rounded rectangle with
 * a 6 dp radius, so only the rounded shape reaches the screen when the layer is restored.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners (avatars).
 */
public class RoundCornerImageView extends ImageView {
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Inverse fill makes drawing the path cover the area outside the rounded rectangle, which
		// the CLEAR paint then wipes to transparent.
		mClipPath.setFillType(Path.FillType.INVERSE_WINDING);
		mRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		// The separate layer limits the clearing to the image's own pixels instead of punching
		// holes through whatever the parent drew underneath.
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// clears the four corners outside the rounded rectangle
		mRect.set(0, 0, w, h);
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.drawPath(mClipPath, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
