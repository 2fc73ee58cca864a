/*
 * Touch handler that pans and pinch-zooms an ImageView by editing one Matrix and applying it to
 * the view after every event. ACTION_DOWN copies the view's current image matrix and enters DRAG.
 * A second finger more than 10 px from the first switches to ZOOM, and lifting any finger returns
 * to NONE. Moves in DRAG shift the image but stop its edges at the view's edges. Moves in ZOOM
 * rescale from the matrix saved when the pinch began.
 */
package miriren.groups.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import miriren.groups.util.ImageBean;

public class MulitPointTouchDialogListener implements View.OnTouchListener {
	private final String TAG = MulitPointTouchDialogListener.class
			.getSimpleName();

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * The current gesture, one of NONE, DRAG or ZOOM; only ACTION_MOVE reads it.
	 */
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	/**
	 * down keeps the first touch point for the whole drag, while start is moved to the latest
	 * point after each move, so each move translates by the step since the previous move.
	 */
	PointF down = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			singleDown(event, view);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiPointDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				moveTranslate(event, view);
			} else if (mode == ZOOM) {
				calcutateScale(event, view);
			}
			break;
		default:
			break;
		}
		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	private void multiPointDown(MotionEvent event) { //两点
		oldDist = spacing(event);
		// Pinches starting with fingers 10 px apart or less are ignored, which also keeps oldDist
		// from being near zero when it divides newDist later.
		if (oldDist > 10f) {
			savedMatrix.set(matrix);
			midPoint(mid, event);
			mode = ZOOM;
		}
	}

	private void singleDown(MotionEvent event, ImageView view) {
		matrix.set(view.getImageMatrix());
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
		down.set(event.getX(), event.getY());
		mode = DRAG;
	}

	private void calcutateScale(MotionEvent event, ImageView view) {
		float newDist = spacing(event);
		if (newDist > 10f) {
			// Resetting to savedMatrix makes the scale relative to the pinch start rather than
			// compounding on every move event.
			matrix.set(savedMatrix);
			float scale = newDist / oldDist;
			ImageBean imageBean = new ImageBean(view);
			float  schar = Math.abs(imageBean.getRight() * scale - imageBean.getLeft()* scale) ;	
			float  vchar = Math.abs(view.getRight() - view.getLeft()) ;	
			// Example: ImageBean reports a 200 px wide image in a 400 px view and the pinch ratio
			// is 1.5, so the scaled width of 300 is under 400 and scale becomes 400 / 200 = 2.
			if(schar - vchar <0){
				scale = 1F;
				float minScale = vchar / Math.abs(imageBean.getRight() - imageBean.getLeft());
				if (minScale > 0){
					scale = minScale ;
				}
			}
			// The pivot is half the view's right and bottom coordinates, computed with integer
			// division.
			matrix.postScale(scale, scale, view.getRight() / 2, view.getBottom() / 2); // 居中放大
		}
	}

	private void moveTranslate(MotionEvent event, ImageView view) {
		
		// x右 
		int vXL = view.getLeft();
		int vXR = view.getRight();
		//y上
		int vYT = view.getTop();
		int vYB = view.getBottom();
		
		ImageBean imageBean = new ImageBean(view);
		// x右 
		float iXL = imageBean.getLeft();
		float iXR = imageBean.getRight();
		//y上
		float iYT = imageBean.getTop();
		float iYB = imageBean.getBottom();
		float mx = 0 ;
		float my = 0 ;
		int xDiff = (int)Math.abs(event.getX() - down.x);
		int yDiff = (int)Math.abs(event.getY() - down.y);
		// x右 
		if(event.getX() - start.x < 0 ){
			if( Math.abs(event.getX() - start.x) < Math.abs(vXR - iXR ) ){
				if(iXR < vXR){
					mx = 0 ;
				}else 
					mx = event.getX() - start.x ;
			}else if( iXR > vXR ){
				mx = -Math.abs(vXR - iXR) ;
			}
		}
		// x左 
		if(event.getX() - start.x > 0 ){
			if( Math.abs(event.getX() - start.x) < Math.abs(vXL - iXL ) ){
				if(iXL > vXL){
					mx = 0 ;
				}else 
					mx = event.getX() - start.x ;
			}else if( iXL <vXL ){
				mx = Math.abs(vXL -iXL) ;
			}
		}
		// y下
		if(event.getY() - start.y < 0 ){
			if( Math.abs(event.getY() - start.y )< Math.abs(vYB - iYB ) ){
				if(iYB <vYB ){
					my = 0 ;
				}else 
					my = event.getY() - start.y ;
			}else if( iYB > vYB ){
				my = -Math.abs(vYB - iYB) ;			
			}
		}
		// y 上
		if(event.getY() - start.y > 0 ){
			if( Math.abs(event.getY() - start.y )< Math.abs(vYT - iYT ) ){
				if(iYT > vYT ){
					my = 0 ;
				}else
					my = event.getY() - start.y ;
			}else if( iYT < vYT ) {
				my = Math.abs( vYT - iYT ); 
			}
		}
		// Steps on an axis are dropped until the finger has moved at least 30 px from the original
		// down point on that axis.
		if(xDiff < 30){
			mx = 0f;
		}
		if(yDiff < 30){
			my = 0f;
		}
		matrix.postTranslate(mx, my);
		start.set(event.getX(), event.getY());
	}

	

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance between pointer 0 and pointer 1, so this needs at least two
		// pointers in the event.
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
