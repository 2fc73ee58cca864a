package miriren.groups.widget.itemview;

import android.view.View;

import miriren.groups.widget.item.Item;

/**
 * Callback for a click on a child view inside a list row.
 */
public interface ItemChildViewOnclickListen {
	/**
	 * 点击事件
	 * @param convertView //item对应的的view
	 * @param item //item对象
	 * @param view //触发点击事件的Item里的View
	 */
	public void onClick(View convertView,Item item,ItemView view); 
}
