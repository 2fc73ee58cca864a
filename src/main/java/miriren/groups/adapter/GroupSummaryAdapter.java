/*
 * Shows group summary entries, each row with a photo, name, count, time and content text taken
 * from a GroupSummaryPOJO. getView inflates a row once, keeps its views in a ViewHolder tag, and
 * fills it by position from qList. setListData swaps the list and refreshes.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupSummaryPOJO;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

public class GroupSummaryAdapter extends BaseAdapter {
	private ArrayList<GroupSummaryPOJO> qList;
	private LayoutInflater inflater;
	private Context context;
	private EmoticonsUtil emotion;

	public GroupSummaryAdapter(ArrayList<GroupSummaryPOJO> qList,
			Context context) {
		// qList is used as given; getCount and getItem need it non-null.
		this.qList = qList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");
		emotion=new EmoticonsUtil(context);
	}
	/**
	 * Replaces the backing list and redraws all visible rows.
	 */
	public void setListData(ArrayList<GroupSummaryPOJO> qList) {
		this.qList = qList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return qList.size();
	}

	@Override
	public Object getItem(int position) {
		return qList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and looked up once; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_summary_item, null);
			holder = new ViewHolder();
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initHolderInfo(holder, position);
		return convertView;
	}

	/**
	 * 初始化 Item视图
	 * 
	 * @param holder
	 * @param view
	 */

	private void initHolder(ViewHolder holder, View view) {
		holder.praiceLL = view.findViewById(R.id.praiceLL);
		holder.shareLL = view.findViewById(R.id.shareLL);
		holder.photo = (AsyncImageView) view.findViewById(R.id.photo);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.praise = (TextView) view.findViewById(R.id.praise);
		holder.from = (TextView) view.findViewById(R.id.from);
		holder.num = (TextView) view.findViewById(R.id.num);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.share = (TextView) view.findViewById(R.id.share);
		holder.discuss_img = (ImageView) view.findViewById(R.id.discuss_img);
		holder.more = (ImageView) view.findViewById(R.id.more);
		holder.praise_img = (ImageView) view.findViewById(R.id.praise_img);
	}

	/**
	 * Photo, name, count, time and content are set on every path, so a recycled row never shows
	 * values left from another position.
	 */
	private void initHolderInfo(ViewHolder holder, int pos) {
		GroupSummaryPOJO pojo = qList.get(pos);
		if (pojo.ns!=null&&pojo.ns.length()>0) {
			// The photo url joins group_id and ns, e.g. group_id 12 and ns p give 0_12_p_0;
			// without ns the url is cleared.
			String url="0_"+pojo.group_id+"_"+pojo.ns+"_0";
			holder.photo.setUrl(url);
		} else {
			holder.photo.setUrl(null);
		}
		// Name, count and time show their values when non-empty. An empty value clears the
		// view's text.
		if (!Tools.isEmpty(qList.get(pos).ni)) {
			holder.name.setText(pojo.ni);
		} else {
			holder.name.setText("");
		}
		// formatIntStr runs twice on pn: once for the empty check and once for the text shown.
		if(!Tools.isEmpty(Tools.formatIntStr(pojo.pn))){
			holder.num.setText(Tools.formatIntStr(pojo.pn));
		} else {
			holder.num.setText("");
		}
		if(!Tools.isEmpty(pojo.se)){
			holder.time.setText(pojo.se);
		} else {
			holder.time.setText("");
		}
		// Content is written without a check, so every bind replaces the previous row's text.
		holder.content.setText(pojo.ev);	
	}
	
	class ViewHolder {
		AsyncImageView photo;
		TextView name;
		TextView praise;
		TextView from;
		TextView num;
		TextView content;
		TextView time;
		TextView share;
		ImageView discuss_img;
		ImageView more;
		ImageView praise_img;

		View praiceLL;
		View shareLL;
	}
	
}
