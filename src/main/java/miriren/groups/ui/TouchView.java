/*
 * Keeps one Matrix for the picture and rebuilds it from a saved copy on every move. A drag
 * translates the copy by the distance from the down point; a pinch scales it about the fingers'
 * first midpoint by the ratio of their spacings. takeMatrix must run before the first change, and
 * fixMatrix clamps scale and position after each change. Subclasses reuse the protected matrix and
 * both methods.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture view zoomed with two fingers and moved with one. The first touch takes over the picture
 * as the scale type shows it; the picture stays between its fitted size and twice the display
 * size, centred while smaller than the view and with no gap at an edge while larger.
 */
public class TouchView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	protected final Matrix mMatrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts, so each move applies the whole change since then
	 * rather than a step since the last event.
	 */
	private final Matrix mSaved = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private final int mDisplayW, mDisplayH;
	private int mMode = NONE;
	private float mOldDist;
	private float mMinScale;

	public TouchView(Context context, int displayW, int displayH) {
		super(context);
		mDisplayW = displayW;
		mDisplayH = displayH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			takeMatrix();
			mSaved.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Fingers closer than 10 px start no pinch, which keeps the ratio below from dividing
			// by a tiny distance.
			if (mOldDist > 10f) {
				mSaved.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.set(mSaved);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			} else if (mMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Spacing grown from 100 to 150 px scales the saved matrix by 1.5.
					float scale = newDist / mOldDist;
					mMatrix.set(mSaved);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
			}
			fixMatrix();
			break;
		}
		setImageMatrix(mMatrix);
		return true;
	}

	/** on the first touch, continues from the picture as shown and switches to matrix scaling */
	protected void takeMatrix() {
		if (getScaleType() == ScaleType.MATRIX)
			return;
		mMatrix.set(getImageMatrix());
		float[] values = new float[9];
		mMatrix.getValues(values);
		mMinScale = values[Matrix.MSCALE_X];
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}

	/** keeps the scale and position in bounds */
	protected void fixMatrix() {
		Drawable d = getDrawable();
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Twice the larger factor that would stretch the picture to the display: a 240 x 400
		// picture on a 480 x 800 display allows scale 4.
		float maxScale = 2 * Math.max((float) mDisplayW / dw, (float) mDisplayH / dh);
		if (scale < mMinScale)
			mMatrix.postScale(mMinScale / scale, mMinScale / scale, getWidth() / 2f, getHeight() / 2f);
		else if (scale > maxScale && maxScale > mMinScale)
			mMatrix.postScale(maxScale / scale, maxScale / scale, getWidth() / 2f, getHeight() / 2f);
		RectF rect = new RectF(0, 0, dw, dh);
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()),
				shift(rect.top, rect.bottom, getHeight()));
	}

	private static float shift(float start, float end, int size) {
		// A picture no larger than the view is centred: with size 480 and a picture from 100 to
		// 300, the shift is (480-200)/2 - 100 = 40, moving it to 140..340.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		// A larger picture has any gap at the start or end closed, and is left alone when both
		// edges lie outside the view.
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
