/*
 * Adapts a string array into list rows, each a TextView inflated from a_zitem, reusing recycled
 * rows through a tag holder. Every row's TextView gets the same layout params: 20 pixels wide and
 * as tall as the height passed to the constructor.
 */
package miriren.groups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import miriren.groups.R;

public class AZAdapter extends BaseAdapter {
	private String[] a_z;
	LayoutInflater infalter;
	private LinearLayout.LayoutParams params;

	public AZAdapter(LayoutInflater inflater, String[] a_z, int sh) {
		this.infalter = inflater;
		this.a_z = a_z;
		// One params object built here is shared by every row that getView binds.
		params  = new LinearLayout.LayoutParams(20, sh);
	}

	@Override
	public int getCount() {
		// An array length is never negative, so this yields the length itself, and 0 for an empty
		// array.
		return a_z.length > 0 ? a_z.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return a_z[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its TextView cached in a holder tag; a recycled row reuses
		// that holder.
		ViewHold vh = null;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.a_zitem, null);

			vh = new ViewHold();
			vh.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(vh);

		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tv.setLayoutParams(params);
		vh.tv.setText(a_z[position]);
		return convertView;
	}

	class ViewHold {
		TextView tv;
	}

}
