/*
 * Holds one row object with the title of its section; both public fields are set by the
 * constructor and can be reassigned.
 */
package com.mellario.core.po;

/**
 * One row of a sectioned list: the row's object and the title of the section it belongs to.
 */
public class SectionListItem {
	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
