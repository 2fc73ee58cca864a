/*
 * Gives the menu scroll target for a width and receives the menu-out state.
 */
package com.mellario.core.listener;

public interface SmoothSizeCallback
{
	public int getViewSize(int w);
	public void setMenuOut(boolean out);
}
