/*
 * A horizontal pager that places the adapter's views side by side, one view width apart, and
 * scrolls between them with a Scroller. Touch input passes through HorizontalDrag, which decides
 * when a drag starts and reports each move's delta. On release, the position plus the fling
 * velocity picks a page, and snapTo() animates there through computeScroll(). The first layout
 * jumps straight to the start page once the width is known. Every scroll reaches the indicator
 * through onScrolled, and every page change through onSwitched. In guide mode, the last page can
 * be dragged off, which ends the guide.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import miriren.groups.GuidACT;
import miriren.groups.listener.FlowIndicator;
import miriren.groups.ui.HorizontalDrag;

/**
 * Horizontal pager over an adapter's views, one page per view width, swiped or flung to the
 * neighbouring page. The indicator follows every scroll (onScrolled, page i starting at i times
 * the width) and every page change (onSwitched). In guide mode a swipe past the last page ends
 * the guide (GuidACT.MyFinish).
 */
public class FlowAdapterView extends AdapterView<Adapter> {
	/**
	 * In pixels per second, because the tracker computes velocity over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	public static interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private Activity mActivity;
	private boolean mGuide;
	private FlowIndicator mIndicator;
	private int mCurrent;
	/**
	 * The page to jump to on the next layout with a known width; -1 means no jump is pending.
	 */
	private int mFirstLayoutPage = -1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private HorizontalDrag mDrag = new HorizontalDrag(this, false);
	private int mMaxVelocity;

	public FlowAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setFlowAdapterView(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The plain AdapterView entry point has no host activity and never uses guide mode.
		setAdapter(null, adapter, 0, false);
	}

	/**
	 * Builds one page per adapter view and opens on startPos. With isGuide, host must be the
	 * GuidACT.
	 */
	public void setAdapter(Activity host, Adapter adapter, int startPos, boolean isGuide) {
		mActivity = host;
		mGuide = isGuide;
		mAdapter = adapter;
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every page is built once with no convertView; pages are not recycled, and later
			// adapter changes are not picked up until setAdapter() runs again.
			View page = adapter.getView(i, null, this);
			LayoutParams lp = page.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(page, i, lp, true);
		}
		// Clamps the start page: 5 with 3 pages gives 2, and an empty adapter gives min(5, -1) =
		// -1, which is raised to 0.
		mCurrent = Math.max(0, Math.min(startPos, adapter.getCount() - 1));
		// the offset is set once the width is known
		mFirstLayoutPage = mCurrent;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public void setSelection(int position) {
		snapTo(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured to exactly this view's size, whatever its own layout params say.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i to i + 1 widths; with width 480, page 2 covers 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// The jump needs a real width, so a layout with width 0 leaves the pending page for the
		// next layout.
		if (mFirstLayoutPage >= 0 && width > 0) {
			mScroller.forceFinished(true);
			scrollTo(mFirstLayoutPage * width, 0);
			mFirstLayoutPage = -1;
		} else if (changed && mScroller.isFinished()) {
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null)
			mIndicator.onScrolled(h, v, oldh, oldv);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Each frame asks for another redraw, which calls computeScroll() again until the
			// Scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A scroll still in progress is passed on, so a touch during an animation can take over at
		// once.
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
			// Stops any animation so the drag starts from where the pages are now.
			mScroller.forceFinished(true);
			mDrag.down(ev, true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Before HorizontalDrag reports a drag, moves are consumed without scrolling.
			if (!mDrag.dragging)
				return true;
			int delta = mDrag.scroll(ev);
			// pages end at the last one, except in guide mode, where the last page can be
			// pulled off
			int max = (getChildCount() - (mGuide ? 0 : 1)) * width;
			int x = Math.max(0, Math.min(max, getScrollX() + delta));
			scrollTo(x, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDrag.dragging)
				return true;
			mDrag.dragging = false;
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			int velocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Rounds to the nearest page: scrollX 700 with width 480 gives (700 + 240) / 480 = 1;
			// max(1, width) avoids dividing by zero.
			int page = (getScrollX() + width / 2) / Math.max(1, width);
			// A fast fling overrides rounding only toward the side already dragged: with mCurrent
			// 1 and width 480, a rightward fling at scrollX 400 goes to page 0, even though
			// rounding gives 1.
			if (velocity > SNAP_VELOCITY && mCurrent > 0 && getScrollX() < mCurrent * width)
				page = mCurrent - 1;
			else if (velocity < -SNAP_VELOCITY && getScrollX() > mCurrent * width)
				page = mCurrent + 1;
			// Only guide mode can round to getChildCount(); for example, 3 pages with scrollX 1300
			// gives (1300 + 240) / 480 = 3.
			if (mGuide && page >= getChildCount() && mActivity != null) {
				// swiped past the last guide page
				((GuidACT) mActivity).MyFinish();
				return true;
			}
			snapTo(page);
			return true;
		}
		return true;
	}

	private void snapTo(int page) {
		// Clamps out-of-range requests, including those from setSelection(), to a real page.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		// The duration grows with distance and is capped at 600 ms: dx 100 takes 250 ms, and dx
		// 480 takes 600 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 150));
		invalidate();
		// onSwitched fires only on a real page change, not when snapping back to the same page.
		if (page != mCurrent) {
			mCurrent = page;
			if (mIndicator != null)
				mIndicator.onSwitched(getChildAt(page), page);
		}
	}
}
