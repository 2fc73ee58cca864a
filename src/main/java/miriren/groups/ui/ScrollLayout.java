/*
 * Lays the children out in a horizontal strip, each exactly as wide as the view, and shows one of
 * them by scrolling this view. Dragging moves the scroll position directly, clamped to the strip.
 * On release the Scroller animates to the nearest page or, after a fast enough fling, to the
 * neighbouring one, and computeScroll replays that animation frame by frame. HorizontalDrag
 * decides when to take touches from the children and turns moves into scroll deltas.
 */
package miriren.groups.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import miriren.groups.act.ScrollACT;

/**
 * Pages its children side by side, one per width (the emoticon pages), swiped or flung one page
 * at a time. Each page change is reported to the hosting screen's drawScroll, which lights the
 * page's dot.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second, the unit computeCurrentVelocity(1000) measures in, beyond
	 * which a release turns the page even if less than half of it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private HorizontalDrag mDrag = new HorizontalDrag(this, false);

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Jumping to the current page only when no snap is running keeps a relayout from cutting
		// an animation short.
		if (mScroller.isFinished())
			scrollTo(mCurScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDrag.intercept(ev, !mScroller.isFinished());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDrag.down(ev, true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = mDrag.scroll(ev);
			int max = (getChildCount() - 1) * width;
			// Clamped to 0..(childCount-1)*width; with 3 pages of 480 px the largest scroll is
			// 960.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDrag.dragging = false;
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Nearest page by rounding: with width 480, scrollX 700 gives (700+240)/480 = 1.
			// Math.max(1, width) avoids dividing by zero while the view has no width.
			int screen = (getScrollX() + width / 2) / Math.max(1, width);
			// Positive x velocity means the finger moved right, toward the previous page, and it
			// only wins if the view has already moved that way from the current page.
			if (velocity > SNAP_VELOCITY && getScrollX() < mCurScreen * width)
				screen = mCurScreen - 1;
			else if (velocity < -SNAP_VELOCITY && getScrollX() > mCurScreen * width)
				screen = mCurScreen + 1;
			snapToScreen(screen);
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 150));
		invalidate();
		if (screen != mCurScreen) {
			mCurScreen = screen;
			((ScrollACT) getContext()).drawScroll(getWidth(), getScrollX(), mCurScreen);
		}
	}
}
