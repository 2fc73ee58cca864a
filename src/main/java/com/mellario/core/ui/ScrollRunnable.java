/*
 * Scrolls the horizontal view by the offset that ChildLayoutListener computed. It reads the field
 * when run, so it sees the total written before posting.
 */
package com.mellario.core.ui;

import android.widget.HorizontalScrollView;

class ScrollRunnable implements Runnable {

    final ChildLayoutListener layoutListener;
    private final HorizontalScrollView scrollView;

    ScrollRunnable(ChildLayoutListener layoutListener, HorizontalScrollView scrollView) {
        super();

        this.layoutListener = layoutListener;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollBy(this.layoutListener.offset, 0);
    }

}
