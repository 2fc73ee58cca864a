/*
 * List item for a vote entry: it wraps a GroupMainPOJO and inflates the group_launch_vote layout
 * through createCellFromXml.
 */
package miriren.groups.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

public class GroupLaunchVoteItem extends AbsItem {

	public GroupLaunchVoteItem(GroupMainPOJO pojo ,ItemChildViewOnclickListen clickListener,int launch_type){
		// Fills the base fields through the two-argument constructor, then stores the click
		// callback that the row's Listen forwards taps to.
		this(pojo,launch_type);
		this.l=clickListener;
	}
	public GroupLaunchVoteItem(GroupMainPOJO pojo ,int launch_type){
		super(pojo,launch_type);
	}
	@Override
	public ItemView newView(Context context, ViewGroup container) {
		return createCellFromXml(context,R.layout.group_launch_vote, container);
	}
}
