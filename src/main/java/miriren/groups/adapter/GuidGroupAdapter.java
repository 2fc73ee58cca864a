/*
 * Lists searched groups in sections with a tick box on each row, and every row starts ticked. The
 * w values of the ticked items are kept in arrGroupId, which getSelectGId hands out. Per-position
 * state lives in isSelect: initData fills it when the adapter is built or setListData replaces the
 * list, and the tick box listener flips it. Each bind redraws the tick from isSelect and brings
 * arrGroupId back in step with it. A section label shows only on the first row of a section.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.core.adapter.SectionListAdapter;
import com.mellario.core.po.SectionListItem;
import com.mellario.core.ui.FloatHeaderListView;

import miriren.groups.R;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GuidGroupAdapter extends SectionListAdapter {
	public void setmAddHandler(AddHandler mAddHandler) {
		this.mAddHandler = mAddHandler;
	}
	/**
	 * Hands out the adapter's own list rather than a new one, so it reflects later taps and binds.
	 */
	public ArrayList<String> getSelectGId(){
		return arrGroupId;
	}
	/**
	 * Keyed by item position, not counting list headers. initData puts an entry for every key, and
	 * the bind and click code read it directly.
	 */
	public HashMap<Integer, Boolean> isSelect;
	private ArrayList<String> arrGroupId;
	private FloatHeaderListView mListView;
	private AddHandler mAddHandler;
	private LayoutInflater inflater;
	private HLog log;
	private int downPos;

	public GuidGroupAdapter(ArrayList<SectionListItem> qList, Activity c, FloatHeaderListView listview) {
		super(c, listview, R.id.group_name, R.layout.guid_lable, qList);
		inflater = LayoutInflater.from(c);
		mListView = listview;
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");
		isSelect = new HashMap<Integer, Boolean>();
		arrGroupId = new ArrayList<String>();
		log = new HLog(this);
		initData();
	}

	/**
	 * Appends one ticked entry per item. For three items, keys 0, 1 and 2 map to true and the
	 * three w values are added in order. It only appends, so a reload must clear both collections
	 * first.
	 */
	public void initData(){
		for (int i = 0; i < la.getCount(); i++){
			SectionListItem currentItem =(SectionListItem) la.items.get(i);
			arrGroupId.add(((SearchGroupPOJO)currentItem.item).w);
			isSelect.put(i, true);
		}
	}
	/**
	 * isSelect and arrGroupId are rebuilt here from the new list, so every row starts selected
	 * again and each position has an entry before binding.
	 */
	public void setListData(ArrayList<SectionListItem> qList) {
		setSectionList(qList);
		isSelect.clear();
		arrGroupId.clear();
		initData();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return la.getCount();
	}

	@Override
	public Object getItem(int position) {
		return la.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and given a tick listener. A recycled row reuses its tagged
		// holder, and initHolderInfo rebinds all of it for the current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guid_group_list_item, null);
			holder = new ViewHolder();
			initHolder(holder, convertView,position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initHolderInfo(holder, position);
		return convertView;
	}

	private void initHolder(final ViewHolder holder, View convertView,int pos) {
		holder.group_icon = (AsyncImageView) convertView.findViewById(R.id.group_icon);
		holder.group_icon.IsDrawCircular(true);

		holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
		holder.quan_introllId = convertView.findViewById(R.id.quan_introllId);
		holder.group_intro = (TextView) convertView.findViewById(R.id.quan_intro);

		holder.member_num = (TextView) convertView.findViewById(R.id.member_num);
		holder.add_group = (ImageView) convertView.findViewById(R.id.imgae_Checkadd_group);
		holder.group_lable = (TextView) convertView.findViewById(R.id.group_lable);
		holder.tuijianly = convertView.findViewById(R.id.tuijianly);
		holder.mainRL = convertView.findViewById(R.id.mainRL);
		holder.cp = (ImageView) convertView.findViewById(R.id.cp);

		// A tap on the tick box toggles the selection state of its group
		holder.add_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener outlives the row it was made for because views are recycled, so the
				// position is looked up from the tapped view at tap time. Subtracting the header
				// count turns it into an item index: list position 3 with one header gives item 2.
				downPos = mListView.getPositionForView(v)- mListView.getHeaderViewsCount();
				SectionListItem currentItem = (SectionListItem) la.items.get(downPos);
				SearchGroupPOJO pojo = (SearchGroupPOJO) currentItem.item;
				// An unticked row becomes ticked and its w is appended. A ticked row becomes
				// unticked and the first equal w is removed. The item's ischeck follows the new
				// state.
				if (!isSelect.get(downPos)) {
					holder.add_group.setImageResource(R.drawable.new_cb_true);
					isSelect.put(downPos, true);
					arrGroupId.add(pojo.w);
					pojo.ischeck = true;
				}else {
					holder.add_group.setImageResource(R.drawable.new_cb_false);
					isSelect.put(downPos, false);
					arrGroupId.remove(pojo.w);
					pojo.ischeck = false;
				}
			}
		});
	}

	private void initHolderInfo(ViewHolder holder, int pos) {
		SectionListItem sectionListItem = (SectionListItem) la.items.get(pos);
		SearchGroupPOJO pojo = (SearchGroupPOJO) sectionListItem.item;
		String ns = pojo.ns;
		// The icon url is built only for a non-empty ns: w "12" and ns "a.png" give
		// "0_12_a.png_0". Otherwise the url is set to null.
		if (ns != null && ns.length() > 0) {
			holder.group_icon.setUrl("0_" + pojo.w + "_" + ns + "_0");
		} else {
			holder.group_icon.setUrl(null);
		}
		// Syncs arrGroupId with isSelect for this row. The contains checks stop a w from being
		// added twice or removed when it is absent.
		if (isSelect.get(pos)) {
			holder.add_group.setImageResource(R.drawable.new_cb_true);
			if (!arrGroupId.contains(pojo.w)) {
				arrGroupId.add(pojo.w);
			}
		} else {
			holder.add_group.setImageResource(R.drawable.new_cb_false);
			if (arrGroupId.contains(pojo.w)) {
				arrGroupId.remove(pojo.w);
			}
		}
		if(sectionListItem != null){
			// A label shows only on the first row of its section. If a section starts at 3, row 3
			// maps back to 3 and shows it, while rows 4 and 5 hide it.
			int section = getSectionForPosition(pos);
			int ps = getPositionForSection(section);
			if(ps == pos){
				holder.group_lable.setText(sectionListItem.section);
				holder.group_lable.setVisibility(View.VISIBLE);
			}else{
				holder.group_lable.setVisibility(View.GONE);
			}
		}

		// Set to visible first because views are recycled. Position 0 then hides mainRL and leaves
		// the name, intro, count and badge views unfilled.
		holder.mainRL.setVisibility(View.VISIBLE);
		if (pos == 0) {
			holder.mainRL.setVisibility(View.GONE);
		}else {
			if(Tools.isNotNull(pojo.de)){
				holder.quan_introllId.setVisibility(View.VISIBLE);
				holder.group_intro.setText(pojo.de);
			}else{
				holder.quan_introllId.setVisibility(View.GONE);
			}
			holder.group_name.setText(pojo.to);
			holder.member_num.setText(pojo.zo);
			holder.tuijianly.setVisibility(View.VISIBLE);

			// Hidden first so that a recycled row shows cp only when v is 2.
			holder.cp.setVisibility(View.GONE);
			if (pojo.v == 2) {
				holder.cp.setVisibility(View.VISIBLE);
			}
		}
	}

	static class ViewHolder {
		AsyncImageView group_icon;
		TextView group_name;
		TextView group_intro;
		View quan_introllId;
		TextView member_num;
		ImageView add_group;
		ImageView cp;
		TextView group_lable;
		View tuijianly;
		View mainRL;
	}

	public interface AddHandler {
		void handleAdd(int position);
	}

	public class Lables {
		public String lable;
		public int pos;
	}

	@Override
	protected void change(View v, String lable) {
		((TextView) v.findViewById(R.id.group_lable)).setText(lable);
	}
	public void destroy() {
		unRegistObserver();
	}
}
