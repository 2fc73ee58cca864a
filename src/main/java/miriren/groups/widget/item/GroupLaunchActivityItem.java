/*
 * List item for an activity entry: it wraps a GroupMainPOJO and inflates the group_launch_activity
 * layout through the inherited createCellFromXml.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchActivityItem extends AbsItem{
	
	public GroupLaunchActivityItem(GroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener,int launch_type){
		// Chains to the two-argument constructor so the base fields are filled before the click
		// callback is stored.
		this(pojo,launch_type);
		this.l=clickListener;
	}
	public GroupLaunchActivityItem(GroupMainPOJO pojo ,int launch_type){
		super(pojo,launch_type);
	}

	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_activity, container);
	}

}
