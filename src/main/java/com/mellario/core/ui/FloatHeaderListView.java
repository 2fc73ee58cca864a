/*
 * A ListView that draws one extra header view over its rows, pinned to the top and styled for the
 * first visible item's section. The list measures and lays out the header itself, since the header
 * is not a real child, and draws it after the rows in dispatchDraw. On each scroll or layout,
 * configureHeaderView asks the FloatHeaderAdapter for one of three states: hidden, shown at the
 * top, or pushed up as the next section's first row arrives.
 */
package com.mellario.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FloatHeaderListView extends ListView {

    private FloatHeaderAdapter headerAdapter;
    private View floatHeaderView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public FloatHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FloatHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatHeaderListView(Context context) {
        super(context);
    }

    /**
     * Does nothing until a header view is set; headerAdapter must already be assigned, which
     * setAdapter does.
     */
    public void configureHeaderView(int position) {
        if (floatHeaderView == null) {
            return;
        }

        switch (headerAdapter.getFloatHeaderState(position)) {

        case FloatHeaderAdapter.H_G: {
            headerVisible = false;
            break;
        }

        case FloatHeaderAdapter.H_V: {
            headerAdapter.configureFloatHeader(floatHeaderView, position, 255);
            if (floatHeaderView.getTop() != 0) {
                floatHeaderView.layout(0, 0, headerWidth, headerHeight);
            }
            headerVisible = true;
            break;
        }

        // Push-up: the first visible row is the last row of its section. If its bottom is above
        // the header's height, the header shifts up by the difference and the level passed on
        // shrinks in proportion. A height of 40 and a bottom of 30 give translateY -10 and level
        // 255 * 30 / 40 = 191.
        case FloatHeaderAdapter.P_U: {
            View firstHeader = getChildAt(0);
            int bottom = firstHeader.getBottom();
            int itemHeight = floatHeaderView.getHeight();
            int translateY = 0;
            int alpha = 255;

            if (bottom < itemHeight) {
                translateY = (bottom - itemHeight);
                alpha = 255 * (itemHeight + translateY) / itemHeight;
            }

            headerAdapter.configureFloatHeader(floatHeaderView, position, alpha);
            if (floatHeaderView.getTop() != translateY) {
                floatHeaderView.layout(0, translateY, headerWidth, headerHeight + translateY);
            }

            headerVisible = true;
            break;
        }
        }
    }

    /**
     * Drawing the header after the rows puts it on top of them; this happens only while
     * headerVisible is true.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            long drawingTime = getDrawingTime();
            drawChild(canvas, floatHeaderView, drawingTime);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (floatHeaderView != null) {
            floatHeaderView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * The header is measured with the list's own specs, and the results fix its width and height
     * for the later layout calls.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (floatHeaderView != null) {
            measureChild(floatHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = floatHeaderView.getMeasuredWidth();
            headerHeight = floatHeaderView.getMeasuredHeight();
        }
    }

    /**
     * The adapter must implement FloatHeaderAdapter, or this cast throws ClassCastException.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        headerAdapter = ((FloatHeaderAdapter) adapter);
    }

    /**
     * Fading edges are turned off while a header is set, and a layout is requested so onMeasure
     * and onLayout size and place the header.
     */
    public void setFloatHeaderView(View v) {
        this.floatHeaderView = v;

        if (floatHeaderView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }
    
    /**
     * update list view
     */
    public void setLayout() {
        requestLayout();
    	
    }

    public interface FloatHeaderAdapter
    {

        /**
         * State codes from getFloatHeaderState: H_G hides the header, H_V shows it at the top, and
         * P_U pushes it up.
         */
        public static final int H_G = 0;

        public static final int H_V = 1;

        public static final int P_U = 2;

        public abstract void configureFloatHeader(View headerView, int adapterPosition, int level);

        public abstract int getFloatHeaderState(int firstVisibleItemPosition);
    }
}
