/*
 * The dialog hosts one ColorWheel view whose centre paint holds the current pick, starting from
 * the given colour. Each down or move on the ring maps the touch angle to a colour interpolated
 * along HUES and repaints the centre. A release inside the centre circle reports that paint's
 * colour and dismisses the dialog.
 */
package miriren.groups.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel dialog: touching the ring picks a hue into the centre circle, and tapping the
 * centre hands that colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择颜色");
		setContentView(new ColorWheel(getContext(), mInitialColor));
	}

	/**
	 * The first and last entries are equal, so the interpolation wraps around the ring without a
	 * jump.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private class ColorWheel extends View {
		private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float mRadius;
		private final float mCenterRadius;

		ColorWheel(Context context, int color) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			mRadius = 100 * density;
			mCenterRadius = 32 * density;
			// Centred at the origin, which onDraw moves to the view's centre by translating the
			// canvas.
			Shader shader = new SweepGradient(0, 0, HUES, null);
			mRingPaint.setShader(shader);
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(32 * density);
			mCenterPaint.setColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The ring is stroked on both sides of mRadius, so the view is the ring's diameter
			// plus one stroke width: 2 x (100 + 16) = 232 dp.
			int size = (int) (2 * (mRadius + mRingPaint.getStrokeWidth() / 2));
			setMeasuredDimension(size, size);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(getWidth() / 2f, getHeight() / 2f);
			canvas.drawOval(new RectF(-mRadius, -mRadius, mRadius, mRadius), mRingPaint);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - getWidth() / 2f;
			float y = event.getY() - getHeight() / 2f;
			boolean inCenter = Math.sqrt(x * x + y * y) <= mCenterRadius;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Any touch outside the centre circle picks a colour, even one that misses the
				// ring.
				if (!inCenter) {
					// angle 0 to 1 round the ring, as the sweep gradient runs
					float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
					// atan2 gives -pi..pi, so negative results are moved up into 0..1; y grows
					// downward, so the angle runs clockwise on screen.
					if (unit < 0)
						unit += 1;
					mCenterPaint.setColor(hueAt(unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (inCenter) {
					mListener.colorChanged(mCenterPaint.getColor());
					dismiss();
				}
				break;
			}
			return true;
		}

		private int hueAt(float unit) {
			// A unit of 0.25 gives p = 1.5, halfway from HUES[1] to HUES[2], with each channel
			// mixed at f = 0.5.
			float p = unit * (HUES.length - 1);
			int i = (int) p;
			// Only a unit of 1 reaches the last index, whose colour is returned unchanged.
			if (i >= HUES.length - 1)
				return HUES[HUES.length - 1];
			float f = p - i;
			int c0 = HUES[i], c1 = HUES[i + 1];
			return Color.rgb(mix(Color.red(c0), Color.red(c1), f),
					mix(Color.green(c0), Color.green(c1), f), mix(Color.blue(c0), Color.blue(c1), f));
		}

		private int mix(int a, int b, float f) {
			// Rounds the step, so mix(255, 0, 0.5) is 255 + round(-127.5) = 128.
			return a + Math.round(f * (b - a));
		}
	}
}
