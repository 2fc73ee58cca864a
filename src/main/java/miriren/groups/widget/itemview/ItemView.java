package miriren.groups.widget.itemview;

import miriren.groups.widget.item.Item;

/**
 * prepareItemView finds child views once; setObject then binds each item.
 */
public interface ItemView {
	void prepareItemView();

	/**
	 * 为Use item设置Data。
	 * 
	 * @param item
	 */
	void setObject(Item item);

}
