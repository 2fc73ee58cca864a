/*
 * List item for a group information entry; it has no constructor taking a click callback and never
 * assigns l itself, and it inflates group_launch_item_info.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchInfoItem extends AbsItem {
	
	public GroupLaunchInfoItem(GroupMainPOJO pojo ,int launch_type){
		super(pojo,launch_type);
	}

	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_item_info, container);
	}
}
