/*
 * Fills a horizontal scroll view's container with a set of views once the scroll view has been
 * measured, asking a size callback for each view's width and height. While adding them it totals
 * the widths of the first prefixCount views into offset. A posted ScrollRunnable later reads
 * offset to scroll to that starting point.
 */
package com.mellario.core.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ChildLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HllHorizontalScrollView scrollView;

    int offset;
    ViewGroup container;
    View[] views;
    int prefixCount;
    HllHorizontalScrollView.SizeCallback sizeCallback;

    public ChildLayoutListener(final HllHorizontalScrollView scrollView, ViewGroup container, View[] views, int prefixCount, HllHorizontalScrollView.SizeCallback sizeCallback) {
        super();
        this.scrollView = scrollView;
        this.offset = 0;
        this.container = container;
        this.views = views;
        this.prefixCount = prefixCount;
        this.sizeCallback = sizeCallback;
    }

    @Override
    public void onGlobalLayout() {
        final HllHorizontalScrollView scrollView = this.scrollView;
        // Removed first so the listener acts only once, even though adding views below requests
        // further layout passes.
        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.sizeCallback.onGlobalLayout();
        // Detaches the first views.length children without requesting layout, so they can be
        // re-added with the sizes the callback computes.
        this.container.removeViewsInLayout(0, this.views.length);
        final int scrollWidth = scrollView.getMeasuredWidth();
        final int scrollHeight = scrollView.getMeasuredHeight();
        // Reused out-parameter: getViewSize writes the width into index 0 and the height into
        // index 1.
        final int[] viewSize = new int[2];
        // Reset before summing: with prefixCount 2 and widths 300 and 400, offset ends at 700.
        this.offset = 0;
        for (int i = 0; i < this.views.length; i++) {
            this.sizeCallback.getViewSize(i, scrollWidth, scrollHeight, viewSize);
            // 0 is View.VISIBLE.
            this.views[i].setVisibility(0);
            this.container.addView(this.views[i], viewSize[0], viewSize[1]);
            // Sum the widths of the views before the initial position to scroll to it
            if (i < this.prefixCount) {
                this.offset += viewSize[0];
            }
        }

        // Posted so the scroll runs after this layout callback returns, once the newly added views
        // have been laid out.
        new Handler().post(new ScrollRunnable(this, scrollView));
    }

}
