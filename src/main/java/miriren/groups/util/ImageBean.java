/*
 * A snapshot taken at construction; later changes to the view's drawable, matrix or position are
 * not reflected.
 */
package miriren.groups.util;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Where the view's picture lies after its image matrix, in the same coordinates as the view's
 * own getLeft/getTop (its parent's).
 */
public class ImageBean {
	private float left;
	private float right;
	private float top;
	private float bottom;

	public ImageBean(ImageView view) {
		Drawable d = view.getDrawable();
		// The view must have a drawable; the matrix maps its intrinsic size into the content area,
		// so 100 by 100 under a 2x scale becomes 200 by 200.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		view.getImageMatrix().mapRect(rect);
		// The matrix works inside the padding, so adding the view's position and padding moves the
		// rect into the parent's coordinates.
		rect.offset(view.getLeft() + view.getPaddingLeft(), view.getTop() + view.getPaddingTop());
		left = rect.left;
		right = rect.right;
		top = rect.top;
		bottom = rect.bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}
}
