/*
 * Shows a group's members one row each, with row 0 reserved for the group owner. The constructor
 * loads the first page through the DataCreator from Hutils. setData later either appends a further
 * page or replaces all the data. Each row bind sets name, state, icon and button visibility from
 * the member at that position. It also attaches click listeners that call back into
 * GroupMemberACT.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.GroupMemberACT;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupMemberData;
import miriren.groups.po.MemberPOJO;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

/**
 * 群成员适配器
 * 
 */
public class GroupMemberADT extends BaseAdapter {
	protected static final String TAG = GroupMemberADT.class.getSimpleName();
	private int pos;
	/**
	 * isLook and myGroup together decide the more image: it shows only outside look mode in the
	 * user's own group.
	 */
	private boolean isLook = false;
	private boolean myGroup = false;
	private GroupMemberACT activity;
	private Context context;
	private ArrayList<MemberPOJO> list;
	private LayoutInflater inflater;
	public GroupMemberData mData;
	DataCreator dataCreator;

	/**
	 * If loading the member data throws, list starts empty and mData stays unset.
	 */
	public GroupMemberADT(GroupMemberACT activity, boolean look,
			boolean myGroup) {
		this.activity = activity;
		context = activity.getBaseContext();
		dataCreator = Hutils.getDataCreator(activity);
		try {
			mData = dataCreator.getGroupMemberData();
			list = mData.list;
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<MemberPOJO>();
		}
		inflater = LayoutInflater.from(context);
		this.myGroup = myGroup;
		isLook = look;
	}

	/**
	 * With isMore the page is appended to the current list and mData is kept; a null page or page
	 * list is ignored. Otherwise data replaces mData and its list, so data must not be null there.
	 */
	public void setData(GroupMemberData data, boolean isMore) {
		if (isMore) {
			if (data != null && data.list != null)
				list.addAll(data.list);
		} else {
			mData = data;
			list = mData.list;
		}
		notifyDataSetChanged();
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
		holder.name.setText(pojo.name2);
		// Throws if member_state is null. State "5" shows the no_auth text and hides more,
		// overriding the visibility set just above.
		if (pojo.member_state.equals("5")) {
			holder.member_state.setVisibility(View.VISIBLE);
			holder.member_state.setText(R.string.no_auth);
			holder.more.setVisibility(View.GONE);
		} else {
			holder.member_state.setVisibility(View.GONE);
		}
		String icon = pojo.icon;
		holder.icon.IsDrawCircular(true);
		// A member with an icon gets the url 1_0_<icon>_0, e.g. icon abc gives 1_0_abc_0; without
		// one the url is cleared so a recycled row drops its old picture.
		if (icon == null || "".equals(icon))
			holder.icon.setUrl(null);
		else {
			holder.icon.setUrl("1_0_" + icon + "_0");
		}

		// Both buttons start hidden on every bind; only the invite button can be shown again
		// below.
		holder.sendall.setVisibility(View.GONE);
		holder.send_invate.setVisibility(View.GONE);

		// Row 0 is the owner: more is hidden, name shows the grouper string and anonymous shows
		// name. Other rows show name1 and clear name.
		if (position == 0) {
			holder.more.setVisibility(View.GONE);
			holder.name.setText(R.string.grouper);
			holder.anonymous.setText(pojo.name);
		} else {
			// Invite shows only in the user's own group, for a member whose member_sm equals "0"
			// and who is in contacts.
			if (myGroup
					&& Tools.stringEquals(pojo.member_sm, "0")
					&& pojo.isInContacts) {
				holder.send_invate.setVisibility(View.VISIBLE);
				holder.send_invate.setText(R.string.invate);
			}
			holder.anonymous.setText(pojo.name1);
			holder.name.setText("");
		}

		// The buttons are made non-focusable so they don't take focus from the list row, which
		// keeps row clicks working.
		holder.sendall.setFocusable(false);
		holder.sendall.setFocusableInTouchMode(false);

		// Listeners are set on every bind so they capture the pojo of the current position rather
		// than that of the row's earlier use.
		holder.sendall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myGroup) {
					activity.AllSendSms();
				}
			}
		});
		holder.send_invate.setFocusable(false);
		holder.send_invate.setFocusableInTouchMode(false);
		holder.send_invate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the member's info and true to the activity's sendMessage.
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
