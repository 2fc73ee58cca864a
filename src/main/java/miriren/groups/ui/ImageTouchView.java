/*
 * Drives TouchView's shared matrix with single-finger gestures. Each touch first lets takeMatrix
 * switch the picture to matrix scaling, then offers the event to a GestureDetector for double
 * taps. Any other event pans by the finger's movement since the previous event. Both paths end in
 * fixMatrix, so TouchView's scale and position bounds still hold.
 */
package miriren.groups.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Picture view for systems without multi-touch: one finger moves the picture and a double tap
 * zooms in twice around the tap, or out again.
 */
public class ImageTouchView extends TouchView {
	private final GestureDetector mDetector;
	private float mLastX, mLastY;
	private boolean mZoomed;

	public ImageTouchView(Context context, int displayW, int displayH) {
		super(context, displayW, displayH);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = mZoomed ? 0.5f : 2f;
				mMatrix.postScale(scale, scale, e.getX(), e.getY());
				mZoomed = !mZoomed;
				fixMatrix();
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return false;
		takeMatrix();
		// When the detector consumes an event as a double tap, the pan switch is skipped for that
		// event.
		if (mDetector.onTouchEvent(event))
			return true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			fixMatrix();
			setImageMatrix(mMatrix);
			break;
		}
		return true;
	}
}
