/*
 * List item for a message entry, with the same four constructors as the discussion item but no
 * tag, inflating the group_launch_msg layout.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.MyHomeGroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchMsgItem extends AbsItem{
	
	public GroupLaunchMsgItem(MyHomeGroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener){
		this(pojo);
		this.l=clickListener;
	}
	public GroupLaunchMsgItem(MyHomeGroupMainPOJO pojo ){
		super(pojo);
	}
	public GroupLaunchMsgItem(GroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener,int launch_type){
		// this(...) runs the base constructor first, so l is set only after the record fields are
		// in place; the two-argument form leaves l unassigned.
		this(pojo,launch_type);
		this.l=clickListener;
	}
	public GroupLaunchMsgItem(GroupMainPOJO pojo ,int launch_type){
		super(pojo,launch_type);
	}
	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_msg, container);
	}
	
}
