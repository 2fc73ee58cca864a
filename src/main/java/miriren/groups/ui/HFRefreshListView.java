/*
 * A ListView with a pull-to-refresh header and a load-more footer. init inflates the header
 * container mHRM, which holds mHRV, and the footer container mFRV, which holds mFRVChild, adds
 * both, and makes the list its own scroll listener; a client's listener is stored and forwarded
 * to. One field, mRefreshState, serves both ends: touch and idle-scroll handling at the top switch
 * between pull and release, lifting the finger in release starts a header refresh, and settling on
 * the last row starts a footer refresh. While it is REFRESHING, neither end can start another
 * refresh until the caller calls onHeadRefreshComplete or onFootRefreshComplete.
 */
package miriren.groups.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;

public class HFRefreshListView extends ListView implements OnScrollListener {

	/**
	 * Values of mRefreshState: REFRESH is the value the reset methods set, PULL_REFRESH and
	 * RELEASE_REFRESH come from dragging the header below or past its threshold, and REFRESHING
	 * blocks every new trigger.
	 */
	private static final int PULL_REFRESH = 2;
	private static final int RELEASE_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int REFRESH = 1;

	public LinearLayout mHRV;
	public LinearLayout mHR;
	public LinearLayout mFM;
    /**
     * Y of the last ACTION_DOWN; ACTION_MOVE measures the drag distance from it.
     */
    float mBY;

	public LinearLayout mFR;
	/**
	 * firstVisibleItem + visibleItemCount from the latest onScroll. Header and footer rows are
	 * counted, so a value equal to getCount() means the footer row is on screen.
	 */
	private int mLastItem;

	private OnScrollListener mOnScrollListener;
	private LayoutInflater mInflater;

	private RotateAnimation mFAn;
	private RotateAnimation mRFAn;
	private int mRefreshState;
	private OnRefreshListener mOnRefreshListener;
	public TextView mHRVT;
	private ImageView mHRVI;
	public ProgressBar mHRP;
	public ProgressBar mHRIP;
	public TextView mFRVT;
	private ImageView mFRVI;
	public ProgressBar mFRP;
	public TextView mHRVLU;
	public TextView mFRVLU;
	public TextView mFATV;
	/**
	 * Starts as a non-idle state so that onScroll's idle branch stays off until the first
	 * onScrollStateChanged.
	 */
	private int mCurrentScrollState = SCROLL_STATE_TOUCH_SCROLL;
	/**
	 * Measured height of mHRV, taken in init. Finger-up uses it to decide whether the header is
	 * only partly shown.
	 */
	private int mRVH;
	private int mHROTP;
	private int mFROTP;
	/**
	 * True while the arrow rests in mFAn's flipped pose. It stops the flip from replaying and
	 * tells the pull branch to clear that pose before playing mRFAn.
	 */
	boolean isFUp;
	boolean isHUp;
	public  LinearLayout mFRV;
	/**
	 * Footer loading switch, set by setFV; when false, reaching the bottom starts no footer
	 * refresh.
	 */
	boolean isFs = true;
	public LinearLayout mHRM;
	public LinearLayout mFRVChild;
	private HLog log;

	private boolean isStop;
	
	public HFRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public HFRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HFRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		log = new HLog(this);
		// mFAn turns the arrow from 0 to -180 degrees about its centre in 250 ms and keeps the end
		// pose. mRFAn below turns it back the same way.
		mFAn = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFAn.setInterpolator(new LinearInterpolator());
		mFAn.setDuration(250);
		mFAn.setFillAfter(true);

		mRFAn = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRFAn.setInterpolator(new LinearInterpolator());
		mRFAn.setDuration(250);
		mRFAn.setFillAfter(true);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//头部
		mHRM = (LinearLayout) mInflater.inflate(R.layout.refresh_header_main, null);
		mHRV = (LinearLayout) mInflater.inflate(R.layout.refresh_header, null);
		mHR = (LinearLayout) mHRV.findViewById(R.id.hmain);
		mHRVT = (TextView) mHRV.findViewById(R.id.refresh_text);
		mHRVI = (ImageView) mHRV.findViewById(R.id.refresh_image);
		mHRP = (ProgressBar) mHRV.findViewById(R.id.refresh_progress);
		mHRIP = (ProgressBar) mHRV.findViewById(R.id.init_progress);
		mHRVLU = (TextView) mHRV.findViewById(R.id.refresh_updated);
		
		
		// The listener is created before the header, footer and tView take it as their click
		// listener.
		refreshClickListener =  new OnClickRefreshListener();
		mHR.setMinimumHeight(50);
		mHRV.setOnClickListener(refreshClickListener);
		// Original top padding, restored by resetHeaderPadding.
		mHROTP = mHRV.getPaddingTop();
		
       //尾部
		mFRV = (LinearLayout) mInflater.inflate(R.layout.empty_main, null);
		mFRVChild = (LinearLayout) mInflater.inflate(R.layout.refresh_foot, null);
		mFRV.addView(mFRVChild);
		mFM = (LinearLayout) mFRVChild.findViewById(R.id.fmain);
		mFR = (LinearLayout) mFRVChild.findViewById(R.id.foot_ref);
		mFRVT = (TextView) mFRVChild.findViewById(R.id.refresh_text);
		mFRVI = (ImageView) mFRVChild.findViewById(R.id.refresh_image);
		mFRP = (ProgressBar) mFRVChild.findViewById(R.id.refresh_progress);
		mFRVLU = (TextView) mFRVChild.findViewById(R.id.refresh_updated);
		mFATV = (TextView) mFRVChild.findViewById(R.id.foot_addittion);
		mFRVI.setVisibility(View.GONE);
		mFRVI.setMinimumHeight(50);
		mFM.setOnClickListener(refreshClickListener);
		mFROTP = mFRVChild.getPaddingTop();

		// The list starts in REFRESHING with the refreshing text. No pull or bottom trigger can
		// fire until a complete method resets the state.
		mRefreshState = REFRESHING;
		mHRVT.setText(R.string.refresh_refreshing);

		// mHRM is the header row the list actually owns, so its content can be emptied or swapped
		// later while the header row itself stays put. Header and footer are added here in the
		// constructor, before any setAdapter call.
		mHRM.addView(mHRV);
		addHeaderView(mHRM);
		addFooterView(mFRV);
		// super is needed because this class's own setOnScrollListener only stores the client
		// listener.
		super.setOnScrollListener(this);
		// The header is measured by hand because no layout has run yet; mRVH depends on this.
		measureView(mHRV);
		mRVH = mHRV.getMeasuredHeight();
		tView = new TextView(getContext());
		tView.setText("\n");
		tView.setOnClickListener(refreshClickListener);
	}

	/**
	 * Shows the progress bar or the arrow, never both; any other id hides both.
	 */
	private void setHPropVisible(int vid) {
		mHRP.setVisibility(vid == R.id.refresh_progress ? View.VISIBLE
				: View.GONE);
		mHRVI.setVisibility(vid == R.id.refresh_image ? View.VISIBLE
				: View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Row 1 is the first row after the header, so the header starts scrolled out of view.
		// setAdapter does the same.
		setSelection(1);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(1);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only stored here; onScroll and onScrollStateChanged pass each event on
		// to it.
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	private void setHeadLastUpdated(boolean lastUpdated) {
		try {
			if (lastUpdated) {
				mHRVLU.setVisibility(View.VISIBLE);
				// Shows the last_updated label followed by the current time, formatted with the
				// time_format string.
				mHRVLU.setText(new StringBuilder().append(
						getContext().getString(R.string.last_updated)).append(
						Tools.getCurrentTimeStr(getContext().getString(
								R.string.time_format))).toString());
			} else {
				mHRVLU.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFootLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mFRVLU.setVisibility(View.VISIBLE);
			mFRVLU.setText(lastUpdated);
		} else {
			mFRVLU.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 try {
			switch (event.getAction()) {//手机检测事件
			case MotionEvent.ACTION_DOWN:
				mBY = event.getY();
				break;
			case MotionEvent.ACTION_UP://手指抬起
				if(!isVerticalScrollBarEnabled()){
					setVerticalScrollBarEnabled(true);
				}
				// Acts only when the header row is the first visible row, no refresh is running,
				// and isSSc is set.
				if ((getFirstVisiblePosition() == 0)
						&& (mRefreshState != REFRESHING) && isSSc) {
					// In RELEASE_REFRESH, a header whose bottom is past 90 px or whose top is not
					// above the list top starts a refresh: with bottom 120 it fires. Otherwise, a
					// partly hidden header (bottom below mRVH or top negative) is emptied, reset
					// and scrolled away with setSelection(1).
					if ((mHRV.getBottom() > 90 ||  mHRV.getTop() >= 0) && mRefreshState == RELEASE_REFRESH) {
						mRefreshState = REFRESHING;
						prepareForHeadRefresh();
						onHeaderRefresh();
					} else if(mHRV.getBottom() < mRVH || mHRV.getTop() < 0){
						mHRM.removeAllViews();
						resetHeader();
						setSelection(1);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE://手指滑动
				// Runs only while the header is fully on screen: its top is 0 and its bottom
				// equals its height.
				if (mHRV.getBottom() == mHRV.getHeight() && mHRV.getTop() == 0 && (getFirstVisiblePosition() == 0)
						&& (mRefreshState != REFRESHING) && isSSc) {
					mHRM.removeAllViews();
					mHRM.addView(mHR);
					// pulled down far enough to release for refresh
					if (((event.getY() - mBY) > 15)) {
						mHRVT.setText(R.string.refresh_release);
						if (!isHUp) {
							mHRVI.startAnimation(mFAn);
							isHUp = true;
							log.d("m play pop"); 
						}
						mRefreshState = RELEASE_REFRESH;
					} else {
						mHRVT.setText(R.string.refresh_down);
						// Coming from REFRESH the arrow is already upright, so the return rotation
						// plays only when the state is not REFRESH.
						if (mRefreshState != REFRESH) {
							if (isHUp) {
								isHUp = false;
								mHRVI.clearAnimation();
							}
							log.d("m play psst"); 
							mHRVI.startAnimation(mRFAn);
						}
						mRefreshState = PULL_REFRESH;
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super always gets the event, so the list still scrolls. Exceptions above are printed and
		// swallowed.
		return super.onTouchEvent(event);
	}

	boolean isSSc;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			mLastItem = firstVisibleItem + visibleItemCount;
			// Pull handling here runs only once scrolling has settled and no refresh is running.
			if ((mCurrentScrollState == SCROLL_STATE_IDLE)
					&& (mRefreshState != REFRESHING)) {
				if (firstVisibleItem == 0 && isSSc) {
						mHR.setVisibility(View.VISIBLE);
					setHPropVisible(R.id.refresh_image);
					// mHRV is taken out of mHRM if it has a parent and then added back, so mHRM
					// holds it again after the swap made in onTouchEvent.
					if (mHRV.getParent() != null) {
						mHRM.removeView(mHRV);
					}
					mHRM.addView(mHRV);
					// Same 90 px release threshold as in onTouchEvent.
					if (mHRV.getBottom() >= 90) {
						mHRVT.setText(R.string.refresh_release);
						if (!isHUp) {
							mHRVI.startAnimation(mFAn);
							isHUp = true;
						}
						mRefreshState = RELEASE_REFRESH;
					} else {
						// Text and animation change only on entering PULL_REFRESH, not on every
						// scroll callback.
						if (mRefreshState != PULL_REFRESH) {
							mHRVT.setText(R.string.refresh_down);
							if (mRefreshState != REFRESH) {
								if (isHUp) {
									mHRVI.clearAnimation();
									isHUp = false;
								}
								mHRVI.startAnimation(mRFAn);
							}
							mRefreshState = PULL_REFRESH;
							if(mHRV.getBottom() >= mRVH ){
								isStop = true;
							}
						}
					}

				} else if (isFs && mFRV.getBottom() < getHeight()
						&& mFRV.getBottom() == 0) {
					mFRV.getTop();
				}
			} else if (mCurrentScrollState == SCROLL_STATE_FLING
					&& firstVisibleItem == 0 && mRefreshState != REFRESHING) {
				setSelection(1);
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int mScrollState) {
		// Each scroll-state change re-enables the header pull handling that onHeadRefreshComplete
		// turned off.
		isSSc = true;
		mCurrentScrollState = mScrollState;
		// Example: 20 data rows plus the header and footer give getCount 22; first visible 15 plus
		// 7 visible is 22, so an idle stop there starts a footer refresh.
		if (isFs && mLastItem == getCount() && mScrollState == SCROLL_STATE_IDLE
				&& mRefreshState != REFRESHING) {
			mRefreshState = REFRESHING;
			prepareForFootRefresh();
			onFootRefresh();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, mScrollState);
		}
	}

	public boolean removeSelfHeaderView(View v) {
		return super.removeHeaderView(v);
	}

	public void addSlefHeaderView(View v) {
		super.addHeaderView(v);
	}

	public void setFV(boolean vg, String dataInfo) {
		try {
			// true shows the refresh row and enables bottom loading. false hides the row and shows
			// mFATV with dataInfo, or data_loaded_finish when dataInfo is empty.
			isFs = vg;
			mFR.setVisibility(vg ? View.VISIBLE : View.GONE);
			mFATV.setVisibility(vg ? View.GONE : View.VISIBLE);
			mFATV.setText(Tools.isEmpty(dataInfo) ? getContext().getString(R.string.data_loaded_finish)
					: dataInfo);
			// 26 dp converted to pixels: at density 3.0 this is 78 px.
			mFATV.setHeight((int) (26 * (getResources().getDisplayMetrics().density)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	TextView tView;

	private void addEmptyWhite() {
		try {
			this.removeFooterView(tView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (this.getCount() < 8) {
				tView.setHeight(700 - (this.getCount() - 1) * 80);
				this.addFooterView(tView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFootAll() {
		// Empties the footer wrapper; the footer row itself stays in the list.
		this.mFRV.removeAllViews();
	}

	public void addFootAll() {
		this.mFRV.removeAllViews();
		this.mFRV.addView(this.mFM);
	}

	private void resetHeaderPadding() {
		try {
			mHRV.setPadding(mHRV.getPaddingLeft(), mHROTP,
					mHRV.getPaddingRight(), mHRV.getPaddingBottom());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetFootPadding() {
		try {
			mFRV.setPadding(mFRV.getPaddingLeft(), mFROTP,
					mFRV.getPaddingRight(), mFRV.getPaddingBottom());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetHeader() {
		log.d("resetHeader mRefreshState:"+mRefreshState);
		try {
			// The guard makes resets idempotent. onHeadRefreshComplete sets RELEASE_REFRESH just
			// before calling here so that the reset always runs.
			if (mRefreshState != REFRESH) {
				mRefreshState = REFRESH;
				resetHeaderPadding();
				mHRVT.setText(R.string.refresh_down);
				mHRVI.setImageResource(R.drawable.refresh_arrow);
				mHRVI.clearAnimation();
				setHPropVisible(R.id.refresh_image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetFoot() {
		try {
			if (mRefreshState != REFRESH) {
				mRefreshState = REFRESH;
				// The footer text is set to data_loaded_error on every reset, including after a
				// load that succeeded.
				mFRVT.setText(R.string.data_loaded_error);
				mFRVI.setImageResource(R.drawable.refresh_arrow);
				mFRVI.clearAnimation();
				mFRP.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void measureView(View child) {
		try {
			ViewGroup.LayoutParams p = child.getLayoutParams();
			// Views inflated with a null parent have no layout params, so fill-width and
			// wrap-height defaults are used.
			if (p == null) {
				p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			// A positive fixed height is measured exactly. Otherwise the height is UNSPECIFIED, so
			// the view reports its natural height.
			if (lpHeight > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
						MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepareForHeadRefresh() {
		try {
			isHUp = false;
			resetHeaderPadding();
			setHPropVisible(R.id.refresh_progress);
			// The arrow drawable is removed while the progress bar shows; resetHeader restores
			// refresh_arrow.
			mHRVI.setImageDrawable(null);
			mHRVT.setText(R.string.refresh_refreshing);
			mRefreshState = REFRESHING;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepareForFootRefresh() {
		try {
			resetFootPadding();
			mRefreshState = REFRESHING;
			mFRP.setVisibility(View.VISIBLE);
			mFRVT.setText(R.string.refresh_refreshing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	OnClickRefreshListener refreshClickListener;

	private class OnClickRefreshListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
             default:
            	 break;
			}
		}
	}

	/**
	 * The view calls onHeaderRefresh and onFootRefresh, and the implementer must answer with
	 * onHeadRefreshComplete or onFootRefreshComplete, or the list stays REFRESHING.
	 */
	public interface OnRefreshListener {

		public void onHeaderRefresh();

		public void onFootRefresh();

		int getWindowHeight();
	}

	public void onHeaderRefresh() {
		if (mOnRefreshListener != null) {
			// Selects the header row so it stays visible while loading.
			setSelection(0);
			mOnRefreshListener.onHeaderRefresh();
		}
	}

	public void onFootRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onFootRefresh();
		}
	}

	public void onHeadRefreshComplete() {
		log.d("onHeadRefreshComplete");
		try {
			// isSSc is cleared so header pull handling stays off until the next scroll-state
			// change. The header is emptied, stamped with the update time, reset to REFRESH and
			// scrolled away with setSelection(1).
			isSSc = false;
			mHRM.removeAllViews();
			mHRIP.setVisibility(View.GONE);
			setHeadLastUpdated(true);
			mRefreshState = RELEASE_REFRESH;
			resetHeader();
			if(mHRV.getBottom() > 0){
				invalidateViews();  
			}
			setSelection(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onFootRefreshComplete() {
		// resetFoot sets REFRESH, which lets the next bottom stop start another footer refresh.
		resetFoot();
		invalidateViews();  
	}

}
