/*
 * Adapts a list of Item objects, where each item builds its own row view and is then bound to it.
 * The list passed in is used directly, and add, insert, remove and clear change it in place and
 * notify observers. getItemViewType numbers each Item class in the order it is first seen, so a
 * recycled row always came from the same class. getView therefore creates and prepares a view only
 * when none is recycled, and binds the item every time.
 */
package miriren.groups.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import miriren.groups.widget.item.Item;
import miriren.groups.widget.itemview.ItemView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of Items. Each Item class is its own view type, so a recycled row is always the
 * ItemView its item builds; a new row is prepared once, then every row is bound to its item.
 */
public class ItemAdapter extends BaseAdapter {
	/** at most this many Item classes in one adapter */
	private static final int MAX_VIEW_TYPES = 10;

	private final Context mContext;
	private final List<Item> mItems;
	/**
	 * Maps each Item class to its view-type number. The map only grows and is never cleared, not
	 * even by clear(), so a class keeps its number for the adapter's whole life.
	 */
	private final HashMap<Class<?>, Integer> mTypes = new HashMap<Class<?>, Integer>();

	public ItemAdapter(Context context, List<Item> items) {
		mContext = context;
		mItems = items;
	}

	public void add(Item item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void insert(Item item, int index) {
		mItems.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(Item item) {
		if (mItems.remove(item))
			notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> type = mItems.get(position).getClass();
		Integer index = mTypes.get(type);
		if (index == null) {
			// The next number equals the map size: the first class seen gets 0, the second 1, and
			// so on. The numbers must stay below MAX_VIEW_TYPES.
			index = mTypes.size();
			mTypes.put(type, index);
		}
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = mItems.get(position);
		// The cast needs every view built by newView to implement ItemView, and the view-type
		// numbering ensures a recycled view came from the same Item class.
		ItemView cell = (ItemView) convertView;
		if (cell == null) {
			cell = item.newView(mContext, parent);
			// Runs once per newly created view and before its first setObject; recycled views skip
			// it.
			cell.prepareItemView();
		}
		cell.setObject(item);
		return (View) cell;
	}
}
