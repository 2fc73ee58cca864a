package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import miriren.groups.R;
import miriren.groups.util.ColorPickerDialog;

/**
 * Colour swatch of the drawing screen; its colour follows its id (b1 to b9: colours one to
 * nine). A first tap selects it (it takes focus and is framed); a tap on the selected swatch opens
 * the colour picker, whose choice goes to the screen.
 */
public class ColorBlockView extends View {
	private static final int[] IDS = { R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6,
			R.id.b7, R.id.b8, R.id.b9 };
	private static final int[] COLORS = { R.color.one, R.color.two, R.color.three, R.color.four,
			R.color.five, R.color.six, R.color.seven, R.color.eight, R.color.nine };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	private int getColor() {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == getId())
				return getResources().getColor(COLORS[i]);
		}
		return Color.TRANSPARENT;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		new ColorPickerDialog(getContext(),
				(ColorPickerDialog.OnColorChangedListener) getContext(), getColor()).show();
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float frame = 2 * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getColor());
		canvas.drawRect(getPaddingLeft() + frame, getPaddingTop() + frame,
				getWidth() - getPaddingRight() - frame, getHeight() - getPaddingBottom() - frame, mPaint);
		if (isFocused()) {
			// the selected swatch is framed
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(frame);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(getPaddingLeft() + frame / 2, getPaddingTop() + frame / 2,
					getWidth() - getPaddingRight() - frame / 2,
					getHeight() - getPaddingBottom() - frame / 2, mPaint);
		}
	}
}
