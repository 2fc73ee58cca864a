/*
 * Binds an activity item to its row: the base class fills the shared header and footer, then this
 * view fills its inflated detail layout with the title, time, place and the pp and in values.
 * prepareItemView must run before setObject, since setObject writes to the TextViews found there.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.widget.item.GroupLaunchActivityItem;
import miriren.groups.widget.item.Item;

public class GroupLaunchActivityItemView extends GroupLaunchItemView{
	private TextView activity_title=null;
	private TextView activity_time=null;
	private TextView activity_place=null;
	private TextView quan_common_bottom=null;
	
	public GroupLaunchActivityItemView(Context context) {
		this(context,null);
	}
	public GroupLaunchActivityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void prepareItemView() {
		super.prepareItemView();
		// These lookups go through commentView, which exists only after super.prepareItemView has
		// inflated it.
		activity_title=(TextView) commentView.findViewById(R.id.activity_title);
		activity_time=(TextView) commentView.findViewById(R.id.activity_time);
		activity_place=(TextView) commentView.findViewById(R.id.activity_place);
		quan_common_bottom=(TextView) commentView.findViewById(R.id.quan_common_bottom);
	}
	@Override
	public void setObject(Item item) {
		super.setObject(item);
		GroupLaunchActivityItem i=(GroupLaunchActivityItem) item;
		GroupMainPOJO pojo=i.pojo;
		log.d("activity:"+pojo);

		activity_title.setText(getSpanned(R.string.group_action_start, pojo.to));
		activity_time.setText(context.getString(R.string.group_action_time)+pojo.se);
		activity_place.setText(context.getString(R.string.group_action_place)+pojo.as);
		// With pp 5 the text begins "5", followed by the group_vote_num and group_action_invite
		// strings, then in and the group_action_invite_end string.
		quan_common_bottom.setText(String.valueOf(pojo.pp)+context.getString(R.string.group_vote_num)+
				context.getString(R.string.group_action_invite)+pojo.in+context.getString(R.string.group_action_invite_end));

	}

	/**
	 * Joins the string resource with aft wrapped in a font tag and lets Html.fromHtml turn it into
	 * styled text, so only aft is drawn in colour #4e7cc8.
	 */
	public Spanned getSpanned(int preId,String aft){
		return Html.fromHtml(context.getString(preId)+"<font color='#4e7cc8'>"+aft+"</font>");
	}
	@Override
	protected View getFromInflate() {
		return LayoutInflater.from(context).inflate(R.layout.group_launch_activity_detail, null,false);
	}
}
