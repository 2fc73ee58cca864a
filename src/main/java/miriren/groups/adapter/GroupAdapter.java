/*
 * Binds a sectioned list of group entries to list rows, extending SectionListAdapter so that each
 * SectionListItem supplies both the row data and its section text. getView reuses inflated rows
 * through a ViewHolder kept in the row tag. It then calls initHolderInfo, which first resets every
 * view it toggles to a default state. It then picks a layout from the GroupPOJO lable value: a
 * hidden row, a search row, a local-icon row or a remote-icon row. Callers replace the data with
 * setListData, and destroy hands off to the base class's unRegistObserver.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.core.adapter.SectionListAdapter;
import com.mellario.core.po.SectionListItem;
import com.mellario.core.ui.FloatHeaderListView;

import miriren.groups.R;
import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

public class GroupAdapter extends SectionListAdapter {
	private LayoutInflater inflater;
	private String nickName;
	/**
	 * Edge length in pixels for remote group icons, fixed once in the constructor from the screen
	 * width.
	 */
	private int radius;

	public GroupAdapter(Context context, FloatHeaderListView listview,
			ArrayList<SectionListItem> qList, TextWatcher textWatcher,
			String nickName) {
		// Hands the base class the quan_name id, the list_label layout and the initial list,
		// before any field of this class is set.
		super(context, listview, R.id.quan_name, R.layout.list_label, qList);
		inflater = LayoutInflater.from(context);
		this.context = context;
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");
		this.textWatcher = textWatcher;
		this.nickName = nickName;
		// Screens exactly 240 pixels wide get 32-pixel icons; any other width, for example 480 or
		// 720, gets 60.
		radius = context.getResources().getDisplayMetrics().widthPixels == 240 ? 32
				: 60;
	}

	/**
	 * Swaps the list held by the base class and redraws, so getCount, getItem and row binding all
	 * read the new list from then on.
	 */
	public void setListData(ArrayList<SectionListItem> qList) {
		this.setSectionList(qList);
		notifyDataSetChanged();
	}

	private Context context;

	private TextWatcher textWatcher;

	@Override
	public int getCount() {
		// Count and items both come from la, so a position passed to getView indexes the same list
		// that initHolderInfo reads.
		return la.getCount();
	}

	@Override
	public Object getItem(int position) {
		return la.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up only once; recycled rows carry their
		// ViewHolder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_item, null);
			holder = new ViewHolder();
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for every row, new or recycled, so it must set every view it can change.
		initHolderInfo(holder, position);
		return convertView;
	}

	/**
	 * 初始化Item视图
	 * 
	 * @param holder
	 * @param convertView
	 */
	private void initHolder(ViewHolder holder, View convertView) {
		holder.icon = (AsyncImageView) convertView.findViewById(R.id.icon);
		holder.quan_icon = (AsyncImageView) convertView
				.findViewById(R.id.quan_icon);
		holder.quan_name = (TextView) convertView.findViewById(R.id.quan_name);
		holder.quan_num = (TextView) convertView.findViewById(R.id.quan_num);
		holder.quan_time = (TextView) convertView.findViewById(R.id.quan_time);
		holder.lable = (TextView) convertView.findViewById(R.id.alllist_txt_lb);
		holder.search = (AutoCompleteTextView) convertView
				.findViewById(R.id.search);
		holder.item_label = convertView.findViewById(R.id.lable);
		holder.searchLL = convertView.findViewById(R.id.searchLL);
		holder.mainLL = convertView.findViewById(R.id.mainLL);
		holder.cp = (ImageView) convertView.findViewById(R.id.cp);
	}

	private void initHolderInfo(ViewHolder holder, int pos) {
		// Defaults for a recycled row: search hidden, main area and both icons shown, count and
		// time hidden; the cases below only override these.
		holder.search.setVisibility(View.GONE);
		holder.searchLL.setVisibility(View.GONE);
		holder.mainLL.setVisibility(View.VISIBLE);
		holder.quan_icon.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.VISIBLE);
		holder.quan_time.setVisibility(View.GONE);
		holder.quan_num.setVisibility(View.GONE);
		SectionListItem currentItem = (SectionListItem) la.items.get(pos);
		GroupPOJO pojo = (GroupPOJO) currentItem.item;
		// lable -1 hides the main area, 0 shows only the search box, 1 and 2 fall through into
		// default with the local icon, and any other value uses the remote icon.
		switch (pojo.lable) {
		case -1:
			holder.mainLL.setVisibility(View.GONE);
			break;
		case 0:
			holder.mainLL.setVisibility(View.GONE);
			holder.search.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			holder.quan_icon.setVisibility(View.GONE);
			break;
		// No break here: after showing icon and hiding quan_icon, these two cases continue into
		// default.
		case 1:
		case 2:
			holder.icon.setVisibility(View.VISIBLE);
			holder.quan_icon.setVisibility(View.GONE);

		default:

			if (pojo.lable == 1 || pojo.lable == 2) {
				holder.icon.IsDrawCircular(false);
				// For lable 1 or 2, ns holds a drawable resource id as decimal text, so a
				// non-numeric ns makes Integer.valueOf throw NumberFormatException.
				holder.icon.setImageResource(Integer.valueOf(pojo.ns));
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.quan_icon.setVisibility(View.VISIBLE);
				// Sizes the remote icon to radius by radius, e.g. 60 by 60 on a 720-pixel-wide
				// screen.
				holder.quan_icon
						.setLayoutParams(new LinearLayout.LayoutParams(radius,
								radius));
				holder.quan_icon.IsDrawCircular(true);
				if (pojo.ns != null && pojo.ns.length() > 0) {
					holder.quan_icon.setUrl(Constants.getZeroPic(pojo.ns));
				} else {
					holder.quan_icon.setUrl(null);
				}
			}
			// An empty name leaves whatever text the recycled row showed before.
			if (!Tools.isEmpty(pojo.name)) {
				holder.quan_name.setText(pojo.name);
			}
			// Count and time become visible only when non-empty, since the defaults above hid
			// them.
			if (!Tools.isEmpty(Tools.formatIntStr(pojo.num))) {
				holder.quan_num.setVisibility(View.VISIBLE);
				holder.quan_num.setText(Tools.formatIntStr(pojo.num));
			}
			if (!Tools.isEmpty(pojo.time)) {
				holder.quan_time.setVisibility(View.VISIBLE);
				holder.quan_time.setText(pojo.time);
			}
			// cp is hidden first and shown only when t equals 2 by Tools.stringEquals, so a
			// recycled row never keeps it.
			holder.cp.setVisibility(View.GONE);
			if (Tools.stringEquals(pojo.t, 2)) {
				holder.cp.setVisibility(View.VISIBLE);
			}
			if (currentItem != null) {
				// A row is its section's first row when the section's start position equals its
				// own position; only then is the header strip shown, and at position 0 its text is
				// not set.
				int section = this.getSectionForPosition(pos);
				int ps = this.getPositionForSection(section);
				if (ps == pos) {
					if (pos != 0) {
						holder.lable.setText(currentItem.section);
					}
					holder.item_label.setVisibility(View.VISIBLE);
				} else {
					holder.item_label.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	static class ViewHolder {
		AsyncImageView icon;
		AsyncImageView quan_icon;
		TextView quan_name;
		TextView quan_num;
		TextView quan_time;
		TextView lable;
		AutoCompleteTextView search;
		View item_label;
		View searchLL;
		View mainLL;
		ImageView cp;
	}

	/**
	 * Writes str into the alllist_txt_lb view of the given view, the same id that rows use for
	 * their header text.
	 */
	@Override
	protected void change(View view, String str) {
		((TextView) view.findViewById(R.id.alllist_txt_lb)).setText(str);
	}
	public void destroy() {
		unRegistObserver();
	}
}
