/*
 * Fills rows from the caller's group list, held by reference, with a round icon, a name, a member
 * count and a cp badge. When a group has a tixing value, the row body is replaced with a reminder
 * line instead. Which parts show depends on the item's t field and on MyGroupACT.ACTION, both read
 * at bind time. Every visibility is set on each bind because rows are recycled.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.MyGroupACT;
import miriren.groups.po.MyOrJoinGroupPOJO;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	List<MyOrJoinGroupPOJO> trends;
	Activity activity;
	private static final String TAG = MyGroupAdapter.class.getSimpleName();
	public MyGroupAdapter(LayoutInflater layoutInflater, List<MyOrJoinGroupPOJO> trendList,Activity mActivity) {
		context = mActivity.getBaseContext();
		activity=mActivity;
		inflater = layoutInflater;
		trends = trendList;
	}

	@Override
	public int getCount() {
		return trends.size();
	}

	/**
	 * Returns the position itself, not the group object.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyOrJoinGroupPOJO trend = trends.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_group_item, null);
			holder = new ViewHolder();
			holder.icon = (AsyncImageView) convertView.findViewById(R.id.quan_icon);	
			holder.tixingll_Id=(LinearLayout)convertView.findViewById(R.id.tixingll_Id);
			holder.tixing_Text_id=(TextView)convertView.findViewById(R.id.tixing_Text_id);
			holder.quan_list_item=(LinearLayout) convertView.findViewById(R.id.quan_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.quan_item_name);
			holder.quanGroup = (TextView) convertView.findViewById(R.id.quan_group);
			holder.quanNum = (TextView) convertView.findViewById(R.id.quan_num);
			holder.cp = (ImageView) convertView.findViewById(R.id.cp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.IsDrawCircular(true);
		String icon = trend.Group_icon;
		// An icon url is built only for a non-empty Group_icon: Group_id "7" and icon "b.jpg" give
		// "0_7_b.jpg_0". Otherwise the url is set to null.
		if (icon != null && !"".equals(icon)) {
			holder.icon.setUrl("0_" + trend.Group_id + "_" + icon + "_0");
		} else {
			holder.icon.setUrl(null);
		}
		holder.title.setText(trend.Group_name);
		
		holder.quanGroup.setVisibility(View.VISIBLE);
		holder.quanNum.setVisibility(View.VISIBLE);
		// When ACTION is "0" the creator line is hidden. Otherwise it is filled with group_creater
		// through the groupers format string.
		if(Tools.stringEquals(MyGroupACT.ACTION, "0")){
			holder.quanGroup.setVisibility(View.GONE);
		}else {
			holder.quanGroup.setText(String.format(context.getString(R.string.groupers), trend.group_creater));
		}
		// The member count shows only when Tools.stringEquals reports t equal to 0, and it is
		// formatted through the members string.
		if (!Tools.stringEquals(trend.t, 0)) {
			holder.quanNum.setVisibility(View.GONE);
		}else {
			holder.quanNum.setVisibility(View.VISIBLE);
			holder.quanNum.setText(String.format(context.getString(R.string.members), trend.Group_member));
		}
		// Hidden first so that a recycled row shows cp only when Tools.stringEquals reports t
		// equal to 2.
		holder.cp.setVisibility(View.GONE);
		if (Tools.stringEquals(trend.t, 2)) {
			holder.cp.setVisibility(View.VISIBLE);
			holder.cp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}});
		}

		// A non-empty tixing hides the normal row content and shows a reminder whose text is
		// tixing placed between two string resources.
		if(!Tools.isEmpty(trend.tixing)){
			holder.quan_list_item.setVisibility(View.GONE);
			holder.tixingll_Id.setVisibility(View.VISIBLE);
			holder.tixing_Text_id.setText(activity.getString(R.string.group_new_checking_member0)+trend.tixing+activity.getString(R.string.group_listnovis));
		}else {
			holder.quan_list_item.setVisibility(View.VISIBLE);
			holder.tixingll_Id.setVisibility(View.GONE);
		}
		
		holder.quanGroup.setVisibility(View.GONE);
		
		return convertView;
	}

	static class ViewHolder {
		AsyncImageView icon;
		TextView tixing_Text_id;
		TextView title;
		TextView quanGroup;
		TextView quanNum;
		ImageView cp;
		LinearLayout tixingll_Id;
		LinearLayout quan_list_item;
		
	}
}
