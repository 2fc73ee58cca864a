/*
 * List item for a discussion entry, built either from a GroupMainPOJO with a launch_type or from a
 * MyHomeGroupMainPOJO, and inflating the group_launch_discuss layout.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.MyHomeGroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchDiscussItem extends AbsItem {
	
	public GroupLaunchDiscussItem(MyHomeGroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener){
		// Every constructor path ends in one that calls setTag with "discuss", so all instances
		// carry that tag; the listener variants assign l afterwards.
		this(pojo);
		this.l=clickListener;
	}
	public GroupLaunchDiscussItem(MyHomeGroupMainPOJO pojo ){
		super(pojo);
		setTag("discuss");
	}
	public GroupLaunchDiscussItem(GroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener,int launch_type){
		this(pojo,launch_type);
		this.l=clickListener;
	}
	public GroupLaunchDiscussItem(GroupMainPOJO pojo ,int launch_type){
		super(pojo,launch_type);
		setTag("discuss");
	}
	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_discuss, container);
	}
}
