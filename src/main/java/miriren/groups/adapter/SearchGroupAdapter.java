/*
 * Binds group search or recommendation results to list rows and reports clicks on a row's add
 * button to an AddHandler. The item index is recomputed at click time from the ListView, with
 * header views subtracted, because recycled row views have no fixed position; downPos keeps the
 * last index computed by a touch or click. initHolderInfo fills the icon, emoticon-replaced name,
 * optional intro, member count and the add button's state, and fromSearch decides whether the
 * recommendation row is shown.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.List;

public class SearchGroupAdapter extends BaseAdapter {

	/**
	 * Receives the index into the data list of the item whose add button was clicked.
	 */
	public interface AddHandler {
		void handleAdd(int position);
	}

	private ListView mListView;

	private AddHandler mAddHandler;

	private List<SearchGroupPOJO> qList;
	private LayoutInflater inflater;
	private Context context;
	private boolean fromSearch = true;
	private HLog log;
	private int downPos;
	private EmoticonsUtil emotion;

	/**
	 * listView must be the list this adapter is attached to, since click positions are resolved
	 * through it.
	 */
	public SearchGroupAdapter(List<SearchGroupPOJO> qList, Activity activity,
			ListView listView) {
		this.qList = qList;
		this.context = activity.getBaseContext();
		this.inflater = LayoutInflater.from(context);
		this.mListView = listView;
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");
		log = new HLog(this);
		emotion=new EmoticonsUtil(context);
	}

	public boolean isFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	
	public void setmAddHandler(AddHandler mAddHandler) {
		this.mAddHandler = mAddHandler;
	}

	public void setListData(List<SearchGroupPOJO> qList) {
		this.qList = qList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return qList.size();
	}

	public Object getItem(int position) {
		return qList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_group_list_item,
					null);
			holder = new ViewHolder();
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initHolderInfo(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.group_icon = (AsyncImageView) view
				.findViewById(R.id.group_icon);
		holder.group_name = (TextView) view.findViewById(R.id.group_name);
		holder.member_num = (TextView) view.findViewById(R.id.member_num);
		holder.add_group = (ImageView) view.findViewById(R.id.add_group);
		holder.friend_num = (TextView) view.findViewById(R.id.friend_num);
		holder.tuijianly = (LinearLayout) view.findViewById(R.id.tuijianly);
		holder.cp = (ImageView) view.findViewById(R.id.cp);
		holder.introP = (TextView) view.findViewById(R.id.introP);
		holder.group_icon.IsDrawCircular(true);
		// Returns false so the touch is not consumed and the click listener still fires; here it
		// only records downPos for logging.
		holder.add_group.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					downPos = mListView.getPositionForView(v)
							- mListView.getHeaderViewsCount();
					log.d("downPos2 = " + downPos);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					log.d("MotionEvent.ACTION_UP ----->  downPos = "
							+ downPos);
				}
				return false;
			}
		});
		holder.add_group.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// For example, a button in list position 3 with one header view gives index 2 into
				// qList.
				downPos = mListView.getPositionForView(v)
						- mListView.getHeaderViewsCount();
				if (mAddHandler != null) {
					mAddHandler.handleAdd(downPos);
				}
			}
		});
	}

	private void initHolderInfo(ViewHolder holder, int i) {
		SearchGroupPOJO pojo = qList.get(i);
		log.d(" pos = " + i + ", " + pojo);
		String ns = pojo.ns;
		// A null or empty ns passes null to setUrl, replacing any icon left by a recycled row.
		if (ns != null && ns.length() > 0)
			holder.group_icon.setUrl(Constants.getZeroPic(ns));
		else
			holder.group_icon.setUrl(null);
		// Only at equal to "2" makes the button active; any other value disables it with the exist
		// image, and a null at would throw here.
		if (pojo.at.equals("2")) {
			holder.add_group.setEnabled(true);
			holder.add_group.setClickable(true);
			holder.add_group.setImageResource(R.drawable.add_g);
		} else {
			holder.add_group.setClickable(true);
			holder.add_group.setEnabled(false);
			holder.add_group.setImageResource(R.drawable.exist_g);
		}

		holder.group_name.setText(emotion.replace( pojo.to));
		if (!Tools.isEmpty(pojo.de)) {
			holder.introP.setVisibility(View.VISIBLE);
			holder.introP.setText(pojo.de);
		} else {
			holder.introP.setVisibility(View.GONE);
		}
		holder.member_num.setText(Tools.formatIntStr(pojo.zo));
		// The recommendation row is made visible only here; a row view bound while fromSearch is
		// true does not change its visibility.
		if (!isFromSearch()) {
			holder.tuijianly.setVisibility(View.VISIBLE);
			holder.friend_num.setText(pojo.tl);
		}
		
		// Hidden first so a recycled row does not keep the mark from a previous item.
		holder.cp.setVisibility(View.GONE);
		if (Tools.stringEquals(pojo.t, 2)) {
			holder.cp.setVisibility(View.VISIBLE);
		}
	}

	static class ViewHolder {
		AsyncImageView group_icon;
		TextView group_name;
		TextView group_owner;
		TextView member_num;
		ImageView add_group;
		TextView friend_num;
		LinearLayout tuijianly;
		ImageView cp;
		TextView introP;
	}
}
