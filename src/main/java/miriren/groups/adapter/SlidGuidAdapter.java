/*
 * Supplies a fixed series of full-page guide screens. Each page inflates guid_page and sets the
 * background of guid_mainLL to the drawable at the same index. The strings in names set the item
 * count and are also the titles handed out through TitleListener.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import miriren.groups.R;
import miriren.groups.listener.TitleListener;

public class SlidGuidAdapter extends BaseAdapter implements TitleListener {
	/**
	 * Sets getCount; setTitle can replace it with an array of a different length.
	 */
	private String[] names = {"","","",""};
	private int[] gbodyIV = { R.drawable.guid_01, R.drawable.guid_02,
			R.drawable.guid_03, R.drawable.guid_04 };

	private Activity activity;
	private LayoutInflater mInflater;
	private FlowAdapterView flowView;
	private int screenH;

	public SlidGuidAdapter(Activity context,FlowAdapterView flowView) {
		super();
		activity = context;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      this.flowView = flowView;
	      DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	      screenH = dm.heightPixels;
	}

	public int getCount() {
		return this.names.length;
	}

	public Object getItem(int position) {
		return this.names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.guid_page, null);
			
		}
		// A position with no drawable throws ArrayIndexOutOfBoundsException, which is printed. The
		// recycled view then keeps its previous background.
		try {
			((View) convertView.findViewById(R.id.guid_mainLL))
					.setBackgroundResource(this.gbodyIV[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public String getTitle(int p) {
		return this.names[p];
	}
	
	/**
	 * Keeps the given array itself; getCount follows its length from then on.
	 */
	public void setTitle(String[] titles) {
		this.names = titles;
	}
}
