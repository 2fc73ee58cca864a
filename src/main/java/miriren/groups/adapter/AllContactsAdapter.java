/*
 * Backs a contact-picking list for ContactsACT, drawing each GroupContactsPOJO row by its lable
 * value: 4 is a section header, 5 a contact with checkbox and avatar, and 1 and 3 icon rows with
 * fixed drawables. Tapping a lable-5 row toggles its checked flag and adds or removes a circular
 * avatar in the LinearLayout strip passed in. Each avatar's view id is the contact's uid parsed as
 * an int, which is how later removal finds it. Check marks merge the row flag,
 * activity.selectContacts and activity.checkMemUid. setListData rebuilds the rows and the strip,
 * and CallBack fires after each toggle.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.ContactsACT;
import miriren.groups.parser.DataCreator;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.ui.RadioButton;
import miriren.groups.util.Constants;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class AllContactsAdapter extends BaseAdapter {
	private final String TAG = AllContactsAdapter.class.getSimpleName();
	// 记录点击的位置
	private int p = 0;
	private boolean refresh = false;
	private CallBack mCallBack;
	ContactsACT activity;
	LayoutInflater inflater;
	private Context context;
	DataCreator dataCreator;
	/**
	 * Rows are drawn from frds; arrlist is filled alongside it in the constructor and setListData.
	 */
	List<GroupContactsPOJO> frds = null;
	ArrayList<GroupContactsPOJO> arrlist = null;
	private int checkedNum = 0;
	private boolean istextChanger = false;
	private ListView mListView;
	/**
	 * Points at activity.selectContacts after setListData; an avatar click removes matching
	 * entries from it.
	 */
	public ArrayList<GroupContactsPOJO> arrselectcontacts;
	/**
	 * Holds the avatar strip; its last child stays fixed, new avatars go in before it, and
	 * setListData strips every child but that last one.
	 */
	private LinearLayout lly;
	/**
	 * Set by whichever listener fired, so doCheckClick2 knows whether its view is the checkbox
	 * image itself or the whole row layout.
	 */
	private Boolean isCheckclick = false;
	private String tels;

	private ArrayList<GroupContactsPOJO> adapternewgroup = null;
	/**
	 * Assigned only in initHolderInfo, so it stays null until at least one row has been drawn, and
	 * clicks depend on that.
	 */
	private ArrayList<String> allCheckmem = null;
	/**
	 * Records the uid of each avatar that addImagell adds.
	 */
	private ArrayList<String> arruid = new ArrayList<String>();
	private ListClickCallBack listClickCallBack;
	

	private HLog log;

	public interface CallBack {
		public void handleClick();
	}

	/**
	 * Copies the entries of ts into both lists, so the adapter's lists are separate from the
	 * caller's list while the contact objects are shared.
	 */
	public AllContactsAdapter(List<GroupContactsPOJO> ts, ContactsACT act,
			ListView lv, LinearLayout ll) {
		this.activity = act;
		this.inflater = LayoutInflater.from(act);
		dataCreator = Hutils.getDataCreator(act);
		frds = new ArrayList<GroupContactsPOJO>();
		this.arrlist = new ArrayList<GroupContactsPOJO>();
		frds.addAll(ts);
		this.arrlist.addAll(ts);
		mListView = lv;
		this.context = act;
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");
		lly = ll;
		log = new HLog(this);
	}

	public void setCallBack(CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Marks each ts entry whose non-empty uid is in nojoinarr as checked, mutating those objects.
	 * selectcontacts must not be null, because its size is read.
	 */
	public void setListData(List<GroupContactsPOJO> ts, boolean istc,
			ArrayList<String> nojoinarr,
			ArrayList<GroupContactsPOJO> selectcontacts) {
		this.arrlist.clear();
		this.frds.clear();

		if (nojoinarr != null) {
			for (int i = 0; i < ts.size(); i++) {
				for (int j = 0; j < nojoinarr.size(); j++) {
					if (!Tools.isEmpty(ts.get(i).uid)&&ts.get(i).uid
							.equals(nojoinarr.get(j))) {
						ts.get(i).setChecked(true);
					}
				}
			}
		}
		log.e("nojoinarr--------" + nojoinarr);
		this.adapternewgroup = selectcontacts;

		// With 4 children, num is 3 and removing index 0 three times leaves only the final child.
		if (lly.getChildCount() > 1) {
			int num = lly.getChildCount() - 1;
			for (int i = 0; i < num; i++) {
				lly.removeViewAt(0);
			}
		}
		if (adapternewgroup.size() > 0) {
			for (int i = 0; i < adapternewgroup.size(); i++) {
				addImagell(adapternewgroup.get(i));
			}
		}
		this.arrselectcontacts = activity.selectContacts;
		this.frds.addAll(ts);
		this.arrlist.addAll(ts);
		this.istextChanger = istc;
		notifyDataSetChanged();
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;// 缓存
		// Listeners are attached only once per inflated view, so they find the clicked row at
		// click time through doCheckClick2 rather than capturing a position.
		if (v == null) {
			v = inflater.inflate(R.layout.ncontact_list_item, null);
			holder = new ViewHolder();
			initHolder(holder, v);// 初始化holder
			v.setTag(holder);// 为添加过 了的view添加holder
		} else {
			holder = (ViewHolder) v.getTag();

		}
		initHolderInfo(holder, position);// 对holder赋值
		return v;
	}

	/**
	 * 初始化holder
	 * 
	 * @param holder
	 * @param v
	 */
	private void initHolder(ViewHolder holder, View v) {
		holder.Iicon = (ImageView) v.findViewById(R.id.Iicon);
		holder.add_quan_icon = (AsyncImageView) v
				.findViewById(R.id.add_quan_icon);
		holder.add_quan_name = (TextView) v.findViewById(R.id.add_quan_name);
		holder.lable = (TextView) v.findViewById(R.id.alllist_txt_lb);
		holder.ivcb = (ImageView) v.findViewById(R.id.ivcb);
		holder.mainll = (LinearLayout) v.findViewById(R.id.mainLL);
		holder.item_label = v.findViewById(R.id.item_label);
		holder.cb_name = (ImageView) v.findViewById(R.id.cb_name);
		holder.cb_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheckclick = true;
				doCheckClick2(v);
			}
		});
		holder.mainll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheckclick = false;
				doCheckClick2(v);
			}
		});
	}

	/**
	 * 对holder赋值
	 * 
	 * @param holder
	 * @param position
	 */
	private void initHolderInfo(ViewHolder holder, int position) {
		// Rows are recycled across lable types, so visibility is reset before each bind.
		holder.mainll.setVisibility(View.VISIBLE);
		holder.cb_name.setVisibility(View.VISIBLE);
		holder.item_label.setVisibility(View.GONE);
		holder.ivcb.setVisibility(View.GONE);
		GroupContactsPOJO gcp = frds.get(position);
		log.d("gcp.tostring----"+gcp.toString());
		// The activity's list is read fresh for each row. A matching entry is marked checked and
		// removed, so each pending selection is applied once.
		adapternewgroup = activity.selectContacts;
		log.e("jkkkkkkk"+adapternewgroup.toString());
		
		allCheckmem = activity.checkMemUid;
	
		if (adapternewgroup != null) {
			for (int i = 0; i < adapternewgroup.size(); i++) {
				if (Tools.stringEquals(gcp.uid, adapternewgroup.get(i).uid)) {
					holder.cb_name.setImageResource(R.drawable.new_cb_true);
	                gcp.setChecked(true);
					adapternewgroup.remove(i);
				}
			}
		}
		if (gcp.isChecked()) {
			holder.cb_name.setImageResource(R.drawable.new_cb_true);
		} else {
			// Only unchecked rows consult checkMemUid, which gives them the yicheck image instead
			// of the empty box.
			if (allCheckmem.contains(gcp.uid)) {
				holder.cb_name.setImageResource(R.drawable.yicheck);
			} else {
				holder.cb_name.setImageResource(R.drawable.new_cb_false);
			}
		}
		holder.add_quan_icon.IsDrawCircular(true);
		// Any other lable value keeps the reset state: row and checkbox visible.
		switch (gcp.lable) {
		case 1:
			holder.ivcb.setVisibility(View.VISIBLE);
				// Icon rows show the fixed Iicon and hide the async avatar; case 5 swaps them
				// back.
				if (holder.Iicon.getVisibility() != View.VISIBLE) {
					holder.Iicon.setVisibility(View.VISIBLE);
					holder.add_quan_icon.setVisibility(View.GONE);
				}
			holder.cb_name.setVisibility(View.GONE);
			holder.Iicon.setImageResource(R.drawable.weibo);
			holder.Iicon.setLayoutParams(new
			LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.add_quan_name.setText(gcp.name);
			break;
		case 3:
			holder.ivcb.setVisibility(View.VISIBLE);
			holder.cb_name.setVisibility(View.GONE);
			if (holder.Iicon.getVisibility() != View.VISIBLE) {
				holder.Iicon.setVisibility(View.VISIBLE);
				holder.add_quan_icon.setVisibility(View.GONE);
			}
			holder.Iicon.setLayoutParams(new
					LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.Iicon.setImageResource(R.drawable.tongxunlu);
			holder.add_quan_name.setText(gcp.name);
			break;
		case 4:
			holder.mainll.setVisibility(View.GONE);
			holder.lable.setText(gcp.name);
			holder.lable.setTextColor(0xFF000000);
			holder.item_label.setVisibility(View.VISIBLE);
			holder.lable.setBackgroundResource(R.drawable.lianluoquyuser_bg);
			break;
		case 5:
			// After a text change the row shows gcp.ni instead of gcp.name.
			if (istextChanger) {
				holder.add_quan_name.setText(gcp.ni);
			} else {
				holder.add_quan_name.setText(gcp.name);
			}
			String ns = gcp.ns;
			if (holder.Iicon.getVisibility() == View.VISIBLE) {
				holder.Iicon.setVisibility(View.GONE);
				holder.add_quan_icon.setVisibility(View.VISIBLE);
			}
			// An ns that is null or empty gets the default avatar.
			if (ns == null||"".equals(ns)) {
				holder.add_quan_icon.setImageResource(R.drawable.default_my);
			} else {
				holder.add_quan_icon.setUrl(Constants.getZeroPic(ns));
			}
			break;

		
		}
	}

	public void doCheckClick(View v, int position) {
		RadioButton box = (RadioButton) v.findViewById(R.id.check);
		if (box.isEnabled()) {
			// Toggles the RadioButton with id check inside v only when it is enabled, remembering
			// the position in p.
			p = position;
			box.toggle();
		}
	}

	public void doCheckClick2(View v) {

		// Header views are subtracted so p indexes frds, e.g. list position 3 with one header
		// gives index 2.
		p = mListView.getPositionForView(v)
				- mListView.getHeaderViewsCount();
		int lable = frds.get(p).lable;

		// Members listed in checkMemUid ignore clicks entirely.
		if (!allCheckmem.contains(frds.get(p).uid)) {
			ImageView box = null;
			// Rows other than lable 5 only forward the contact to listClickCallBack.
			if (lable != 5) {
				box = (ImageView) v.findViewById(R.id.cb_name);
				if (listClickCallBack != null) {
					listClickCallBack.listhandleClick(frds.get(p));
				}
			} else {
				if (isCheckclick) {
					box = (ImageView) v;
				} else {
					box = (ImageView) v.findViewById(R.id.cb_name);
				}
				log.d("位置 : " + p);
				if (Tools.stringEquals("5", frds.get(p).lable)) {
					if (frds.get(p).isChecked()) {
						box.setImageResource(R.drawable.new_cb_false);
						frds.get(p).setChecked(false);
						frds.get(p).setIscheckedbottom(false);
						// Unchecking removes the avatar whose id is the parsed uid, so uid must be
						// an int-sized number.
						lly.removeView(activity.findViewById(Integer
								.parseInt(frds.get(p).uid)));

					} else {
						box.setImageResource(R.drawable.new_cb_true);
						frds.get(p).setChecked(true);

						addImagell(frds.get(p));
					}
					if (mCallBack != null)
						mCallBack.handleClick();
				}
			}
		}
	}

	private void addImagell(GroupContactsPOJO gcpo) {
		LayoutInflater inflate = LayoutInflater.from(context);
		AsyncImageView iv = (AsyncImageView) inflate.inflate(R.layout.imagell,
				null);
		iv.IsDrawCircular(true);
		// Picks the avatar source in order: ns through Constants.getZeroPic, then wbimg, then the
		// default image.
		if(!Tools.isEmpty(gcpo.ns)){
			iv.setUrl(Constants.getZeroPic(gcpo.ns));
		}else if(!Tools.isEmpty(gcpo.wbimg)){
			iv.setUrl(gcpo.wbimg+"_"+gcpo.wbimg.substring(gcpo.wbimg.indexOf("//")+1));
		}else{
			iv.setImageResource(R.drawable.default_my);
		}
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.e(v.getId() + "");
				// Tapping an avatar unchecks every row sharing its id, then removes matching
				// selections and the avatar itself.
				for (int i = 0; i < frds.size(); i++) {
					if (Tools.stringEquals(frds.get(i).uid, v.getId())) {
						frds.get(i).setChecked(false);
						frds.get(i).setIscheckedbottom(false);
					     notifyDataSetChanged();
					}
				}
				// Indexes are collected first and removed afterwards, so the list is not changed
				// while it is scanned.
				ArrayList<String> arrnum = new ArrayList<String>();
				for (int i = 0; i < arrselectcontacts.size(); i++) {
					if (Tools.stringEquals(arrselectcontacts.get(i).uid, v
							.getId())) {
						arrnum.add(i + "");
					}
				}
				for (int i = 0; i < arrnum.size(); i++) {
					arrselectcontacts.remove(Integer
							.parseInt(arrnum.get(i)));
				}
				lly.removeView(activity.findViewById(v.getId()));
				if (mCallBack != null)
					mCallBack.handleClick();
			}
		});
		// The parsed uid becomes the view id that the unchecking and removal code use to find this
		// avatar.
		iv.setId(Integer.parseInt(gcpo.uid));
		ImageView Tiv = (ImageView) activity.findViewById(R.id.bgiv);

		// The avatar takes its width and height from the activity's bgiv image.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tiv
				.getLayoutParams().width, Tiv.getLayoutParams().height);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		iv.setLayoutParams(lp);
		// Inserted just before the strip's last child.
		lly.addView(iv, lly.getChildCount() - 1, lp);
		arruid.add(gcpo.uid);
		gcpo.setIscheckedbottom(true);
	}

	static class ViewHolder {
		LinearLayout mainll;
		View item_label;
		AutoCompleteTextView search;
		TextView add_quan_name;
		AsyncImageView add_quan_icon;
		TextView lable;
		ImageView cb_name;
		ImageView ivcb;
		View searchLL;
		LinearLayout addIvll;
		ImageView Iicon;
	}

	/**
	 * Collects checked rows of any lable, in list order.
	 */
	public ArrayList<Object> getCheckedlist() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0, len = frds.size(); i < len; i++) {
			if (frds.get(i).isChecked()) {
				list.add(frds.get(i));
			}
		}
		return list;
	}

	public void addGroupContactsPOJO(GroupContactsPOJO gc) {
		// Appends only to frds, without arrlist or notifyDataSetChanged.
		frds.add(gc);
	}

	public ListClickCallBack getListClickCallBack() {
		return listClickCallBack;
	}

	public void setListClickCallBack(ListClickCallBack listClickCallBack) {
		this.listClickCallBack = listClickCallBack;
	}
	/**
	 * Receives the row object when a row whose lable is not 5 is clicked and its uid is not in
	 * checkMemUid.
	 */
	public interface ListClickCallBack {
		public void listhandleClick(GroupContactsPOJO contact);
	}
	
}
