package com.mellario.core.ui;

import android.view.View;

public abstract interface FloatHeaderListView$FloatHeaderAdapter
{
    
    /**
     * 0 hides the header, 1 pins it at the top, and 2 pushes it up.
     */
    public static final int H_G = 0;
    
    public static final int H_V = 1;
    
    public static final int P_U = 2;

    /**
     * level carries an alpha from 0 to 255.
     */
    public abstract void configureFloatHeader(View headerView, int adapterPosition, int level);

    public abstract int getFloatHeaderState(int firstVisibleItemPosition);
}
