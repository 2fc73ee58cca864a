package com.mellario.core.ui;

public interface HllHorizontalScrollView$SizeCallback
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
