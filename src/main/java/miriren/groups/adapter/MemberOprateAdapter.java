/*
 * Shows a fixed array of prebuilt views, one per row, each filling its row's container. Row titles
 * come from a parallel names array through getTitle.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import miriren.groups.R;
import miriren.groups.listener.TitleListener;

public class MemberOprateAdapter extends BaseAdapter implements TitleListener {



	class ViewHolder {
		LinearLayout llLayout;
	}

	private LayoutInflater mInflater;
	private String[] names = null;
	private View[] views = null;

	public MemberOprateAdapter(Context context, View[] listView, String[] names) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.views = listView;
		this.names = names;
	}

	public int getCount() {
		// The count comes from names, so views must be at least as long as names.
		return names.length;
	}

	public Object getItem(int position) {
		return views[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.flow_item, null);
			vh = new ViewHolder();
			vh.llLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Children are removed first because a recycled row still holds the view of its previous
		// position. If addView fails, for example because the view is still attached to another
		// parent, the exception is caught and printed and the row is returned empty.
		vh.llLayout.removeAllViews();
		try {
			LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			vh.llLayout.addView(views[position], attr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public String getTitle(int position) {
		return names[position];
	}

	public void setTitle(String[] names) {
		this.names = names;
	}
}
