/*
 * Base class for the rows of an ItemAdapter. A subclass builds its row view in newView, usually by
 * inflating a layout through createCellFromXml, and an item can carry an arbitrary tag.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import miriren.groups.widget.itemview.ItemView;

/**
 * A row of an ItemAdapter: it builds the ItemView that shows it; the adapter then binds the item
 * to that view.
 */
public abstract class Item {
	private Object mTag;

	public abstract ItemView newView(Context context, ViewGroup parent);

	/** inflates layoutId, whose root is the ItemView */
	protected static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout params and the adapter returns
		// the view for the list to add.
		return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}
}
