/*
 * A mutable value holder with no behaviour: callers read and write its four public fields
 * directly.
 */
package com.quabemex.lomofilter;

/**
 * What the filter screen hands back: the saved original and filtered pictures, and the filter.
 */
public class FilterResult {
	public String sourceImg;
	public String filterImg;
	public String filterName;
	/** 0 is the original, n + 1 is effect n */
	public int filterType;
}
