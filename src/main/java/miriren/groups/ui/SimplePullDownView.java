/*
 * Wraps a ListView found anywhere among the inflated children and adds three pieces around it. A
 * refresh bar sits above this view's top edge and is revealed by scrolling this FrameLayout to
 * negative y; a footer row lives inside the list; an optional list header holds an empty view. The
 * pull states plus mLoadingMore and mFirstLoading decide which feedback shows and which load may
 * start. The caller ends each load with onRefreshComplete or onLoadMoreComplete. Touches are taken
 * from the list only when a downward drag starts at its top, or while the sliding menu is out.
 */
package miriren.groups.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.listener.ClickListenerForScrolling.MenuScrollOnClickListener;

/**
 * Pull-to-refresh container around the ListView it holds in the layout. Pulling the list down
 * from its top shows a refresh bar above it (onRefresh); a load-more row at the list's foot
 * (onLoadMore) shows while setHasMore(true). Only one of the two runs at a time. An optional
 * empty header is shown once a load has finished with no rows.
 */
public class SimplePullDownView extends FrameLayout {

	public static interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Pull holds while the drag is shorter than the bar's height, release once it reaches that
	 * height, and refreshing lasts from startRefresh until onRefreshComplete.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private ListView mList;
	private OnRefreshListioner mListener;
	private MenuScrollOnClickListener mMenuListener;

	/** refresh bar, laid out just above the top edge and pulled in by scrolling this view */
	private LinearLayout mHeader;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	/**
	 * Set in onLayout; the pull threshold and the resting scroll while refreshing both depend on
	 * it, so it is 0 until the first layout.
	 */
	private int mHeaderHeight;
	private int mState = STATE_IDLE;

	/** list footer: its row stays, its content shows for "more" and while loading */
	private LinearLayout mFoot;
	private LinearLayout mFootContent;
	private ProgressBar mFootProgress;
	private TextView mFootText;
	private boolean mHasMore;
	/**
	 * Set by loadMore and cleared only by onLoadMoreComplete; while it is set, neither a second
	 * load-more nor a pull can start.
	 */
	private boolean mLoadingMore;
	/**
	 * Set by onFirstLoad and cleared by either complete call or addEmptyHeaderView; it blocks both
	 * kinds of load and hides the empty view.
	 */
	private boolean mFirstLoading;

	/** list header holding the caller's empty view */
	private FrameLayout mEmptyHolder;
	private View mEmptyView;
	/**
	 * False until some load has completed, so an empty adapter before the first fetch does not
	 * show the empty view.
	 */
	private boolean mLoaded;
	/**
	 * The adapter mDataObserver is registered on, tracked so that a replaced adapter is
	 * unregistered before the new one is watched.
	 */
	private ListAdapter mObserved;

	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownY;
	private boolean mPulling;
	/**
	 * First visible position and its top at the last scroll callback; the -1 start makes the first
	 * callback always count.
	 */
	private int mLastFirst = -1, mLastTop;

	public SimplePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list must already be inflated here; without one only the refresh bar is built, and
		// the foot and empty-header calls do nothing.
		mList = findList(this);
		initHeader();
		if (mList != null)
			initFoot();
	}

	private ListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView)
				return (ListView) child;
			if (child instanceof ViewGroup) {
				ListView list = findList((ViewGroup) child);
				if (list != null)
					return list;
			}
		}
		return null;
	}

	private void initHeader() {
		Context context = getContext();
		int pad = dip(10);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(pad, pad, pad, pad);
		FrameLayout icon = new FrameLayout(context);
		mArrow = new ImageView(context);
		mArrow.setImageResource(R.drawable.refresh_arrow);
		icon.addView(mArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		icon.addView(mHeaderProgress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeader.addView(icon, new LinearLayout.LayoutParams(dip(32), dip(32)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderText = new TextView(context);
		mHeaderText.setText(R.string.refresh_down);
		texts.addView(mHeaderText);
		mHeaderUpdated = new TextView(context);
		mHeaderUpdated.setVisibility(View.GONE);
		texts.addView(mHeaderUpdated);
		mHeader.addView(texts);
		// These parameters are overridden: onLayout moves the bar above this view's top edge, out
		// of sight until the view is scrolled down.
		addView(mHeader, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	private void initFoot() {
		Context context = getContext();
		int pad = dip(12);
		mFoot = new LinearLayout(context);
		mFootContent = new LinearLayout(context);
		mFootContent.setOrientation(LinearLayout.HORIZONTAL);
		mFootContent.setGravity(Gravity.CENTER);
		mFootContent.setPadding(pad, pad, pad, pad);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootContent.addView(mFootProgress);
		mFootText = new TextView(context);
		mFootText.setPadding(pad, 0, 0, 0);
		mFootContent.addView(mFootText);
		mFoot.addView(mFootContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The foot row always stays in the list and only its content is hidden, so updateFoot can
		// show it without adding or removing a footer.
		mFootContent.setVisibility(View.GONE);
		mFoot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		mList.addFooterView(mFoot, null, false);
	}

	private int dip(int value) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	/** while the sliding menu is out, a touch here closes it instead of reaching the list */
	public void setMenuScrollOnClickListener(MenuScrollOnClickListener listener) {
		mMenuListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		updateFoot();
	}

	/** shows the foot row as loading until the next setHasMore or complete call */
	public void addFoot() {
		if (mFootContent == null)
			return;
		mFootContent.setVisibility(View.VISIBLE);
		mFootProgress.setVisibility(View.VISIBLE);
		mFootText.setText(R.string.refresh_refreshing);
	}

	/** the first fetch of an empty list: the foot row spins until a complete call */
	public void onFirstLoad() {
		mFirstLoading = true;
		updateFoot();
		updateEmpty();
	}

	/** pulls the refresh bar out from code and calls onRefresh */
	public void autoRefresh() {
		// Needs a listener, since startRefresh calls it, and does nothing while a refresh is
		// already running.
		if (mListener == null || mState == STATE_REFRESHING)
			return;
		startRefresh();
	}

	public void onRefreshComplete() {
		onRefreshComplete(null);
	}

	public void onRefreshComplete(String time) {
		// A null time leaves the previous last-updated line as it was.
		setUpdated(time);
		mState = STATE_IDLE;
		resetHeader();
		mScroller.forceFinished(true);
		// Animates the bar back out of sight from whatever offset the pull or refresh left.
		mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
		invalidate();
		mFirstLoading = false;
		mLoaded = true;
		updateFoot();
		updateEmpty();
	}

	public void onLoadMoreComplete() {
		onLoadMoreComplete(null);
	}

	public void onLoadMoreComplete(String time) {
		setUpdated(time);
		mLoadingMore = false;
		mFirstLoading = false;
		mLoaded = true;
		updateFoot();
		updateEmpty();
	}

	/** puts view into a list header, shown only while a finished load left the list empty */
	public void setEmptyHeaderView(View view) {
		if (mList == null)
			return;
		if (mEmptyHolder == null) {
			mEmptyHolder = new FrameLayout(getContext());
			mList.addHeaderView(mEmptyHolder, null, false);
		}
		mEmptyHolder.removeAllViews();
		mEmptyView = view;
		// A view can have only one parent, so it is detached from any current one before it moves
		// into the holder.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		mEmptyHolder.addView(view);
		updateEmpty();
	}

	/** shows the empty header now, as after a load that found nothing */
	public void addEmptyHeaderView() {
		mFirstLoading = false;
		mLoaded = true;
		updateFoot();
		updateEmpty();
	}

	private void setUpdated(String time) {
		if (time != null) {
			mHeaderUpdated.setText(getContext().getString(R.string.last_updated) + time);
			mHeaderUpdated.setVisibility(View.VISIBLE);
		}
	}

	private void updateFoot() {
		if (mFootContent == null)
			return;
		if (mFirstLoading || mLoadingMore) {
			mFootContent.setVisibility(View.VISIBLE);
			mFootProgress.setVisibility(View.VISIBLE);
			mFootText.setText(R.string.refresh_refreshing);
		} else if (mHasMore) {
			mFootContent.setVisibility(View.VISIBLE);
			mFootProgress.setVisibility(View.GONE);
			mFootText.setText("点击加载更多");
		} else {
			mFootContent.setVisibility(View.GONE);
		}
	}

	private int getDataCount() {
		ListAdapter adapter = mList == null ? null : mList.getAdapter();
		if (adapter == null)
			return 0;
		// Counts data rows only, because the list's adapter includes the header and footer rows:
		// 12 items with the empty header and the foot row give 14 - 1 - 1 = 12.
		return adapter.getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount();
	}

	private void updateEmpty() {
		if (mEmptyView == null)
			return;
		// Checked on every update because the caller may set or swap the list's adapter at any
		// time.
		watchAdapter();
		int visibility = mLoaded && !mFirstLoading && getDataCount() <= 0 ? View.VISIBLE
				: View.GONE;
		// Comparing first avoids a needless visibility change, and the relayout it requests, on
		// every data change.
		if (mEmptyView.getVisibility() != visibility)
			mEmptyView.setVisibility(visibility);
	}

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateEmpty();
		}

		@Override
		public void onInvalidated() {
			updateEmpty();
		}
	};

	/** follows the list's current adapter so the empty header tracks its rows */
	private void watchAdapter() {
		ListAdapter adapter = mList == null ? null : mList.getAdapter();
		if (adapter == mObserved)
			return;
		if (mObserved != null)
			mObserved.unregisterDataSetObserver(mDataObserver);
		mObserved = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mDataObserver);
	}

	private void loadMore() {
		// Starts only with a listener, more data announced, no load of either kind running, the
		// bar idle and at least one data row already shown.
		if (mListener == null || !mHasMore || mLoadingMore || mFirstLoading
				|| mState != STATE_IDLE || getDataCount() <= 0)
			return;
		mLoadingMore = true;
		updateFoot();
		mListener.onLoadMore();
	}

	/** starts load-more when the list has been scrolled to show its foot row */
	private final ViewTreeObserver.OnScrollChangedListener mScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			if (mList == null || mList.getChildCount() == 0)
				return;
			int first = mList.getFirstVisiblePosition();
			int top = mList.getChildAt(0).getTop();
			// This listener hears scrolls anywhere in the window, so an unchanged list position is
			// ignored.
			if (first == mLastFirst && top == mLastTop)
				return;
			mLastFirst = first;
			mLastTop = top;
			// The last visible position counts the foot row, so this is true once the foot row
			// comes into view; the checks in loadMore stop repeats.
			if (mList.getLastVisiblePosition() >= mList.getCount() - 1)
				loadMore();
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(mScrollChanged);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed on detach so the window's tree observer stops calling into this view.
		getViewTreeObserver().removeOnScrollChangedListener(mScrollChanged);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mHeaderHeight = mHeader.getMeasuredHeight();
		// Places the bar in the band from -height to 0, above the visible area; a scroll of
		// -height shows all of it.
		mHeader.layout(0, -mHeaderHeight, right - left, 0);
		// A layout during a refresh whose animation has ended brings the bar fully into view, for
		// example after autoRefresh ran before the bar was measured and so scrolled by 0.
		if (mState == STATE_REFRESHING && mScroller.isFinished() && getScrollY() != -mHeaderHeight)
			scrollTo(0, -mHeaderHeight);
		// Here the adapter set after inflation starts being watched, before any load has finished.
		watchAdapter();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	private boolean isListAtTop() {
		if (mList == null || mList.getChildCount() == 0)
			return true;
		// At the top only when the first item is showing and sits flush with the top padding, not
		// scrolled partly above it.
		return mList.getFirstVisiblePosition() == 0
				&& mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	private boolean canPull() {
		return mListener != null && mState != STATE_REFRESHING && !mLoadingMore
				&& !mFirstLoading && isListAtTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu is out every touch is taken here, so onTouchEvent can close the menu on
		// release.
		if (mMenuListener != null && mMenuListener.isMenuOut())
			return true;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag beyond the touch slop takes the gesture; upward or short moves
			// keep going to the list.
			if (ev.getY() - mDownY > mTouchSlop && canPull()) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (mMenuListener != null && mMenuListener.isMenuOut()) {
			if (action == MotionEvent.ACTION_UP)
				closeMenu();
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A pull can also start here when the gesture began on a part that no child handled.
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && canPull())
				mPulling = true;
			if (mPulling) {
				// the bar follows the finger at half speed
				int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				scrollTo(0, -offset);
				// With a 60 px bar, a finger 130 px below the down point gives offset 65, past the
				// height, so the state becomes release.
				setPullState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Cancel never refreshes, even past the threshold; every other ending slides the
				// bar back and returns to idle.
				if (mState == STATE_RELEASE && action == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mState = STATE_IDLE;
					resetHeader();
					mScroller.forceFinished(true);
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
					invalidate();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setPullState(int state) {
		// Skips repeated calls, so the text and arrow change only when the threshold is crossed.
		if (mState == state)
			return;
		mState = state;
		mHeaderText.setText(state == STATE_RELEASE ? R.string.refresh_release : R.string.refresh_down);
		mArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
	}

	private void resetHeader() {
		mArrow.setRotation(0);
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.refresh_down);
	}

	private void startRefresh() {
		mState = STATE_REFRESHING;
		mArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.refresh_refreshing);
		mScroller.forceFinished(true);
		// Animates from the current offset to -mHeaderHeight, leaving the bar fully shown while
		// the refresh runs.
		mScroller.startScroll(0, getScrollY(), 0, -mHeaderHeight - getScrollY());
		invalidate();
		mListener.onRefresh();
	}

	/** slides the content back over the menu, as the menu button does */
	private void closeMenu() {
		ViewParent parent = getParent();
		// Walks up through any number of parents to the nearest HorizontalScrollView; if there is
		// none, only the flag is reset.
		while (parent != null && !(parent instanceof HorizontalScrollView))
			parent = parent.getParent();
		if (parent != null)
			((HorizontalScrollView) parent).smoothScrollTo(mMenuListener.getWidth(), 0);
		mMenuListener.setMenuOut(false);
	}
}
