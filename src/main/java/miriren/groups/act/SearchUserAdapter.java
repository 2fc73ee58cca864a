/*
 * Turns a list of GroupContactsPOJO rows into find_friend_item views for a ListView, serving the
 * friend-finding screen and the user-search screen through two constructors. The adapter keeps its
 * own copy of the list, and setListData swaps the contents and redraws. A row's look depends on
 * the contact's lable: 1 shows a fixed icon with a box, 4 shows only a section label, and 5 shows
 * an avatar, a name and either a check box or an invite button, chosen by st. Box taps flip the
 * contact's checked flag and may notify the CallBack, while invite taps send the row's tel to
 * FindFriendsACT.sendMessage.
 */
package miriren.groups.act;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.parser.DataCreator;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 邀请用户、找用户列表适配器
 * 
 */
public class SearchUserAdapter extends BaseAdapter {
	// 是否是搜索用户页面
	private boolean isSearchUser = false;

	private LayoutInflater inflater;
	private FindFriendsACT activity;
	private SearchGroupListACT searchAct;
	/**
	 * The adapter's own list; constructors copy the caller's list into it, so later changes to
	 * that list only show after setListData.
	 */
	private List<GroupContactsPOJO> frds;
	/**
	 * Written on every click, by converting the clicked view's list position into an index into
	 * frds.
	 */
	private int selectedPosition;
	private CallBack callback;
	private int checkedCount = 0;
	// 判断好友列表点击的是否是第一下
	private boolean isfristClick = true;
	private HLog log;
	private ListView mlistview;
	private EmoticonsUtil emotion;
	private DataCreator dataCreator;

	/**
	 * @param ts
	 *            搜索用户获取到的列表
	 * @param isSearch
	 *            判断是否是搜索用户页面，如果是true，则显示uid
	 */
	public SearchUserAdapter(List<GroupContactsPOJO> ts,
			SearchGroupListACT activity, ListView listView, boolean isSearch) {
		frds = new ArrayList<GroupContactsPOJO>();
		mlistview = listView;
		frds.addAll(ts);
		searchAct = activity;
		inflater = LayoutInflater.from(activity);
		dataCreator = Hutils.getDataCreator(activity);
		// When true, rows show the contact's mn in the uid view and the box gets no toggle
		// listener.
		this.isSearchUser = isSearch;
	}

	/**
	 * Constructor for FindFriendsACT; isSearchUser stays false, so boxes toggle, and the log that
	 * doCheckClick2 writes to is created here.
	 */
	public SearchUserAdapter(List<GroupContactsPOJO> ts, String tels,
			FindFriendsACT activity, ListView listView) {
		this.activity = activity;
		mlistview = listView;
		log = new HLog(getClass().getSimpleName());
		inflater = LayoutInflater.from(activity);
		dataCreator = Hutils.getDataCreator(activity);

		frds = new ArrayList<GroupContactsPOJO>();
		frds.addAll(ts);
		emotion = new EmoticonsUtil(activity);
	}

	public void setListData(List<GroupContactsPOJO> frds) {
		this.frds.clear();
		this.frds.addAll(frds);
		// The contents are replaced in place, so the ListView keeps this adapter and only redraws.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return frds.size();
	}

	@Override
	public Object getItem(int position) {
		return frds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached once, when a row is inflated; because rows are recycled for other
		// positions, they work out the position from the clicked view at click time rather than
		// capturing position.
		if (v == null) {
			v = inflater.inflate(R.layout.find_friend_item, null);
			holder = new ViewHolder();
			holder.btn_yaoqing = (Button) v.findViewById(R.id.btn_yaoqing);
			holder.btn_yaoqing
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// getPositionForView counts header rows too; with one header, a tap on
							// the second data row gives 2 - 1 = 1, the index into frds.
							selectedPosition = mlistview.getPositionForView(v)
									- mlistview.getHeaderViewsCount();
							// Only the FindFriendsACT constructor sets activity, so on the search
							// page the invite button does nothing.
							if (activity != null) {
								activity.sendMessage(frds.get(selectedPosition).tel,
										true);
							}
						}
					});
			if (isSearchUser) {
				// uidText is looked up only on the search page, and initHolderInfo reads it only
				// under the same flag.
				holder.uidText = (TextView) v.findViewById(R.id.uid);
			}
			holder.frd_icon = (AsyncImageView) v.findViewById(R.id.frd_icon);
			holder.frd_name = (TextView) v.findViewById(R.id.frd_name);
			holder.lable = (TextView) v.findViewById(R.id.alllist_txt_lb);
			holder.cb_name = (ImageView) v.findViewById(R.id.cb_name);
			holder.item_label = v.findViewById(R.id.item_label);
			holder.item_label.setBackgroundColor(0);
			holder.mainll = (LinearLayout) v.findViewById(R.id.Find_mainll);

			if (!isSearchUser) {
				holder.cb_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doCheckClick2(v);
					}
				});
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Runs for new and recycled rows alike, so every visible field is set again for the
		// current position.
		initHolderInfo(holder, position);

		return v;
	}

	public void doCheckClick2(View v) {
		ImageView box = (ImageView) v;
		selectedPosition = mlistview.getPositionForView(v)
				- mlistview.getHeaderViewsCount();

		log.d("位置 : " + selectedPosition);

		// Only lable 5 rows with st "0" change their checked state; other taps still recount and
		// may notify the callback.
		if (Tools.stringEquals("5", frds.get(selectedPosition).lable)
				&& Tools.stringEquals("0", frds.get(selectedPosition).st)) {
			if (frds.get(selectedPosition).isChecked()) {
				box.setImageResource(R.drawable.new_cb_false);
				frds.get(selectedPosition).setChecked(false);
			} else {
				box.setImageResource(R.drawable.new_cb_true);
				frds.get(selectedPosition).setChecked(true);
			}
		}

		// The count covers the whole list, including rows scrolled off screen.
		checkedCount = 0;
		for (int i = 0; i < frds.size(); i++) {
			if (frds.get(i).isChecked()) {
				checkedCount++;
			}
		}

		log.d(FindFriendsACT.isopen + "");
		// Example with the panel closed: ticking the first contact gives count 1 with isfristClick
		// true, so handleClick(0) runs and the flag clears; ticking a second gives 2 and nothing;
		// unticking both gives 0, so handleClick(1) runs and the flag resets.
		if (!FindFriendsACT.isopen) {

			if (checkedCount == 0) {
				callback.handleClick(1);
				isfristClick = true;
			}
			if (checkedCount == 1 && isfristClick) {
				callback.handleClick(0);
				isfristClick = false;
			}
		}

	}

	/**
	 * 初始化holder的信息
	 */
	private void initHolderInfo(final ViewHolder holder, int pos) {
		GroupContactsPOJO contact = frds.get(pos);
		// Resets visibility first, because a recycled view may last have shown a lable 4 row that
		// hid mainll.
		holder.item_label.setVisibility(View.GONE);
		holder.mainll.setVisibility(View.VISIBLE);

		holder.frd_icon.IsDrawCircular(true);
		switch (contact.lable) {

		case 1:
			holder.frd_icon.setImageResource(R.drawable.weibo);
			holder.frd_name.setText(contact.name);
			holder.frd_icon.IsDrawCircular(false);
			holder.cb_name.setVisibility(View.VISIBLE);
			holder.cb_name.setImageResource(R.drawable.bq_jian3);
			if (!isSearchUser) {
				// The listener is set again on each bind, replacing the one attached at inflation.
				holder.cb_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doCheckClick2(v);
					}
				});
			}
			holder.btn_yaoqing.setVisibility(View.GONE);
			break;
		case 4:
			holder.item_label.setVisibility(View.VISIBLE);
			holder.lable.setBackgroundResource(R.drawable.lianluoquyuser_bg);
			holder.lable.setTextColor(Color.BLACK);
			holder.lable.setText(contact.name);
			holder.mainll.setVisibility(View.GONE);
			break;
		case 5:
			if(!Tools.isNull(contact.ns)){
            	holder.frd_icon.setUrl(Constants
						.getZeroPic(contact.ns));
            }else{
            	holder.frd_icon.setImageResource(R.drawable.default_my);
            }
			
			// st "0" rows show ni and a check box; other rows show bni and the invite button.
			if (Tools.stringEquals("0", contact.st)) {
				holder.frd_name.setText(contact.ni);
			} else {
				holder.frd_name.setText(contact.bni);
			}

			if (Tools.stringEquals("0", contact.st)) {
				holder.btn_yaoqing.setVisibility(View.GONE);
				holder.cb_name.setVisibility(View.VISIBLE);
				if (contact.isChecked())
					holder.cb_name.setImageResource(R.drawable.new_cb_true);
				else
					holder.cb_name.setImageResource(R.drawable.new_cb_false);
			} else {
				holder.cb_name.setVisibility(View.GONE);
				holder.btn_yaoqing.setVisibility(View.VISIBLE);
			}

			if (isSearchUser) {
				holder.uidText.setVisibility(View.VISIBLE);
				holder.uidText.setText(contact.mn);
				// On the search page the box image is replaced after the check state image above,
				// so the checked state is not shown there.
				holder.cb_name.setImageResource(R.drawable.bq_jian3);
			}

			break;
		default:
			break;
		}
	}

	public void setCallback(CallBack cb) {
		this.callback = cb;
	}

	public interface CallBack {
		/**
		 * Called with 0 when the checked count first reaches one and with 1 when it returns to
		 * zero.
		 */
		public void handleClick(int bool);
	}

	/**
	 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		AsyncImageView frd_icon;
		ImageView cb_name;
		TextView frd_name;
		Button btn_yaoqing;
		TextView lable;
		TextView uidText;
		View item_label;
		LinearLayout mainll;
	}
}
