/*
 * Binds a group information item: it runs the shared binding, then overrides the header with
 * pojo.name and no photo, and fills group_info in its own detail layout.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.item.GroupLaunchInfoItem;
import miriren.groups.widget.item.Item;

public class GroupLaunchInfoItemView extends GroupLaunchItemView{
	private TextView group_info;
	
	public GroupLaunchInfoItemView(Context context) {
		super(context);
	}
	public GroupLaunchInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void prepareItemView() {
		super.prepareItemView();
		group_info=(TextView) commentView.findViewById(R.id.group_info);
	}

	@Override
	public void setObject(Item item) {
		super.setObject(item);
		GroupLaunchInfoItem i=(GroupLaunchInfoItem) item;
		GroupMainPOJO pojo=i.pojo;
		// Must follow super.setObject, which set the photo URL from ns2 and the name from sponsor;
		// these two lines replace both.
		icon.setUrl(null);
	    name.setText(pojo.name);
	    group_info.setText(pojo.group_info);
	}

	@Override
	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_item_info_detail, null,false);
	}
}
