/*
 * Sizes views for HllHorizontalScrollView: index 0 loses the menu view's measured width, and the
 * other views keep the full size.
 */
package com.mellario.core.listener;

import android.view.View;

import com.mellario.core.ui.HllHorizontalScrollView;

public class SizeCallbackForMenu implements HllHorizontalScrollView.SizeCallback
{
	private View menuView;
	private int menuWidth;
	
	public SizeCallbackForMenu(View menuView)
	{
		this.menuView = menuView;
	}
	
	@Override
	public void getViewSize(int index,int w, int h, int[] wh)
	{
		int menuViewSize = w;
		wh[0] = w;
		wh[1] = h;
		// For w 480 and menuWidth 400, the width becomes 80; menuWidth is 0 until onGlobalLayout
		// runs.
		if(index==0)
			wh[0] = menuViewSize-menuWidth;
	}

	@Override
	public void onGlobalLayout()
	{
		this.menuWidth = this.menuView.getMeasuredWidth();
		
	}
	
}
