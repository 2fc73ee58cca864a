/*
 * A horizontal scroll view that drags its content with the finger and, on release, snaps either to
 * a menu-open offset or back to zero. onInterceptTouchEvent and onTouchEvent share the same
 * gesture fields, so a drag that starts while children hold the touch is taken over once it turns
 * horizontal. Release handling lives only in onTouchEvent. It asks the SmoothSizeCallback ssc for
 * the open offset and reports the menu state to it, so ssc must be set before a drag ends or close
 * is called. initViews fills the single child layout with the given views and registers a global
 * layout listener that carries the SizeCallback.
 */
package com.mellario.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.mellario.core.listener.SmoothSizeCallback;

/**
 * @see android.widget.HorizontalScrollView
 * 
 */
public class HllHorizontalScrollView extends HorizontalScrollView {

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Obtained on the first touch and recycled only when a drag ends with an up event.
     */
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int touchSlop = 0;
    private int maxFlingVelocity = 0;
    /**
     * Minimum leftward travel in pixels, measured from down to up, for a release to open the menu.
     */
    private int menuOpenThreshold = 60;
    private float lastX;

    private float lastY;

    private float downX;

    /**
     * Becomes scrolling once a move passes the horizontal slop test, and returns to rest on up or
     * cancel.
     */
    private int dragging = TOUCH_STATE_REST;
    public SmoothSizeCallback ssc;

    public HllHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public HllHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HllHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Scrolls back to zero and passes true to ssc, the same result as a short release in
     * onTouchEvent.
     */
    public void close() {
        this.smoothScrollTo(0, 0);
        ssc.setMenuOut(true);
    }

    /**
     * The scroll view's first child must be a ViewGroup. Its children are replaced by views, each
     * added invisible, and a ChildLayoutListener registered on the view tree receives the views,
     * scrollToViewIdx and sizeCallback.
     */
    public void initViews(View[] views, int scrollToViewIdx, SizeCallback sizeCallback)
    {
    	ViewGroup childLayout = (ViewGroup)this.getChildAt(0);
    	childLayout.removeAllViews();
        
		for(int i=0;i<views.length;i++)
		{
		    views[i].setVisibility(View.INVISIBLE);
			childLayout.addView(views[i]);
		}
		
		ChildLayoutListener gLayoutListener = new ChildLayoutListener(
										this,
										childLayout,
										views,
										scrollToViewIdx,
										sizeCallback);
		this.getViewTreeObserver().addOnGlobalLayoutListener(gLayoutListener);
    }
  
    /**
     * Returns true only while dragging, which takes the rest of the gesture away from the
     * children; the down event itself is never intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downX = x;
            lastX = downX;
            lastY = y;
            // After abortAnimation the scroller reports finished, so a down starts at rest.
            dragging = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            // lastY is set only on down, so yDiff is the total vertical travel since then. lastX
            // moves only while dragging, so until then xDiff is measured from the down point.
            // Vertical travel must stay under 15 px.
            int xDiff = (int) Math.abs(x - lastX);
            int yDiff = (int) Math.abs(y - lastY);
            boolean xMoved = xDiff > touchSlop && yDiff < 15;
            if (xMoved) {
                // Start dragging once the move is mostly horizontal and past the touch slop
                dragging = TOUCH_STATE_SCROLLING;
            }
            if (dragging == TOUCH_STATE_SCROLLING) {
                // Scroll to follow the motion event
                int deltaX = (int) (lastX - x);
                lastX = x;

                final int scrollX = getScrollX();
                // A finger moving right gives a negative deltaX, and the scroll is clamped at
                // zero: with scrollX 20 and deltaX -50, it scrolls by -20.
                if (deltaX < 0) {
                    if (scrollX > 0) {
                        scrollBy(Math.max(-scrollX, deltaX), 0);
                    }
                } else if (deltaX > 0) {
                    // Room left before the last child's right edge reaches this view's right edge:
                    // right 800, scrollX 300 and width 480 leave 20, so a deltaX of 50 scrolls
                    // only 20.
                    final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, deltaX), 0);
                    }
                }
                return true;
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            dragging = TOUCH_STATE_REST;
            break;
        }

        case MotionEvent.ACTION_CANCEL :
            dragging = TOUCH_STATE_REST;
        }

        return false;
    }
    /**
     * Repeats the intercept logic, but returns true on down so later events of the gesture arrive
     * here, and adds the release decision.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downX = x;
            lastX = downX;
            lastY = y;
            dragging = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            return true;
        }

        case MotionEvent.ACTION_MOVE: {
            int xDiff = (int) Math.abs(x - lastX);
            int yDiff = (int) Math.abs(y - lastY);
            boolean xMoved = xDiff > touchSlop && yDiff < 15;

            if (xMoved) {
                // Start dragging once the move is mostly horizontal and past the touch slop
                dragging = TOUCH_STATE_SCROLLING;
            }
            if (dragging == TOUCH_STATE_SCROLLING) {
                // Scroll to follow the motion event
                int deltaX = (int) (lastX - x);
                lastX = x;

                final int scrollX = getScrollX();
                if (deltaX < 0) {
                    if (scrollX > 0) {
                        scrollBy(Math.max(-scrollX, deltaX), 0);
                    }
                } else if (deltaX > 0) {
                    final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, deltaX), 0);
                    }
                }
                return true;
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            if (dragging == TOUCH_STATE_SCROLLING) {
                // Leftward travel from the down point beyond menuOpenThreshold opens the menu:
                // downX 300 and x 200 give 100 > 60, so it scrolls to ssc.getViewSize(getWidth())
                // and passes false. Otherwise it returns to zero and passes true.
                if (downX - x > this.menuOpenThreshold)
                {
                	this.smoothScrollTo(ssc.getViewSize(this.getWidth()), 0);
                	ssc.setMenuOut(false);
                } else
                {
                	this.smoothScrollTo(0, 0);
                	ssc.setMenuOut(true);
                }

                // The tracker is released only after a drag; a tap keeps it for the next gesture.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            dragging = TOUCH_STATE_REST;
            break;
        }

        // Cancel drops the drag without any snap scroll, so the content stays where it stopped.
        case MotionEvent.ACTION_CANCEL:
            dragging = TOUCH_STATE_REST;
        }

        return false;
    }

    /**
     * Passed to initViews, which hands it to the ChildLayoutListener it registers.
     */
    public interface SizeCallback
    {

        /**
         * Writes the width and height to use for the view at index into wh.
         */
        public void getViewSize(int index, int w, int h, int[] wh);

        /**
         * Lets the callback read measured sizes after a layout pass.
         */
        public void onGlobalLayout();
    }
}
