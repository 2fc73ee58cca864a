/*
 * Feeds member rows to the member-operation screen from a list loaded through the DataCreator from
 * Hutils. Its own notifyDataSetChanged reloads the data from that creator every time. With ismore
 * true it then appends the new list; otherwise it replaces the list. Callers therefore set ismore
 * before notifying. Rows show the owner first, with state and icon from each MemberPOJO, and
 * invite clicks go to GroupMemberOprateACT.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.GroupMemberOprateACT;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupMemberData;
import miriren.groups.po.MemberPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员适配器
 * 
 */
public class GroupMemberOprateADT extends BaseAdapter implements ListAdapter {
	private boolean isLook = false;
	private boolean myGroup = false;
	private GroupMemberOprateACT activity;
	private Context context;
	/**
	 * Read by notifyDataSetChanged: true appends the reloaded page, false replaces the list with
	 * it.
	 */
	public boolean ismore;
	private List<MemberPOJO> list;
	private LayoutInflater inflater;
	public GroupMemberData data;
	DataCreator dataCreator;

	/**
	 * If loading the member data throws, the list starts empty and the rest is still set.
	 */
	public GroupMemberOprateADT(GroupMemberOprateACT activity, boolean look,
			boolean myGroup) {
		this.activity = activity;
		context = activity.getBaseContext();
		dataCreator = Hutils.getDataCreator(activity);
		try {
			data = dataCreator.getGroupMemberData();
			list = data.list;
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<MemberPOJO>();
		}
		inflater = LayoutInflater.from(context);
		this.myGroup = myGroup;
		isLook = look;
	}

	/**
	 * Only stores data: list is untouched, and the next notifyDataSetChanged overwrites data with
	 * a fresh load.
	 */
	public void setData(GroupMemberData data) {
		this.data = data;
	}

	@Override
	public void notifyDataSetChanged() {
		// If loading throws, the method returns before notifying, so neither list nor the shown
		// rows change.
		try {
			data = dataCreator.getGroupMemberData();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// In append mode data.list must be non-null, or addAll throws.
		if (ismore)
			list.addAll(data.list);
		else
			list = data.list;
		Log.e("list", list + "");
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_member_item, null);
			holder = new ViewHolder();
			initItem(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setInfo(holder, position);
		return convertView;
	}

	/**
	 * 初始化Item视图
	 * 
	 * @param holder
	 * @param convertView
	 */
	private void initItem(ViewHolder holder, View convertView) {
		holder.icon = (AsyncImageView) convertView.findViewById(R.id.icon);
		// Circular drawing is set once when the row is created, since it is the same for every
		// member.
		holder.icon.IsDrawCircular(true);
		holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
		holder.member_state = (TextView) convertView
				.findViewById(R.id.member_state);
		holder.more = (ImageView) convertView.findViewById(R.id.check);
		holder.anonymous = (TextView) convertView.findViewById(R.id.anonymous);
		holder.send_invate = (Button) convertView
				.findViewById(R.id.send_invate);
		holder.sendall = (Button) convertView.findViewById(R.id.sendall);
	}

	private void setInfo(ViewHolder holder, int position) {
		if (isLook || !myGroup)
			holder.more.setVisibility(View.GONE);
		else if (!isLook && myGroup)
			holder.more.setVisibility(View.VISIBLE);
		final MemberPOJO pojo = list.get(position);
		// Throws if member_state is null. State "5" shows the no_auth text and hides more,
		// overriding the visibility just set.
		if (pojo.member_state.equals("5")) {
			holder.member_state.setVisibility(View.VISIBLE);
			holder.member_state.setText(R.string.no_auth);
			holder.more.setVisibility(View.GONE);
		} else {
			holder.member_state.setVisibility(View.GONE);
		}
		String icon = pojo.icon;
		// Non-empty icons go through Constants.getZeroPic; otherwise the url is cleared so a
		// recycled row drops its old picture.
		if (icon != null && icon.length() > 0) {
			holder.icon.setUrl(Constants.getZeroPic(icon));
		} else {
			holder.icon.setUrl(null);
		}
		
		holder.sendall.setVisibility(View.GONE);
		holder.send_invate.setVisibility(View.GONE);

		// Row 0 shows the grouper label in name and other rows hide name; every row shows name1 in
		// the anonymous view.
		if (position == 0) {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(R.string.grouper);
			if (myGroup) {
				if (list.size() == 1)
					holder.sendall.setVisibility(View.GONE);
				else
					holder.sendall.setVisibility(View.VISIBLE);
				holder.sendall.setText(R.string.batch_send_sms2);
			}
		} else {
			// Invite shows only in the user's own group, for a member whose member_sm equals "0"
			// and who is in contacts.
			if (myGroup
					&& Tools.stringEquals(pojo.member_sm, "0")
					&& pojo.isInContacts) {
				holder.send_invate.setVisibility(View.VISIBLE);
				holder.send_invate.setText(R.string.invate);
			}
			holder.name.setVisibility(View.GONE);
		}
		holder.anonymous.setText(pojo.name1);
		// Non-focusable buttons leave focus to the list row, so row clicks still reach the list.
		holder.sendall.setFocusable(false);
		holder.sendall.setFocusableInTouchMode(false);

		holder.sendall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myGroup) {
					activity.AllSendSms();
				}
			}
		});

		holder.sendall.setVisibility(View.GONE);
		holder.send_invate.setFocusable(false);
		holder.send_invate.setFocusableInTouchMode(false);
		// Set on every bind so the click sends the info of the member now at this position.
		holder.send_invate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.sendMessage(pojo.info, true);
			}
		});
	}

	class ViewHolder {
		AsyncImageView icon;
		TextView name;
		TextView member_state;
		ImageView more;
		TextView anonymous;
		Button send_invate;
		Button sendall;
	}
}
