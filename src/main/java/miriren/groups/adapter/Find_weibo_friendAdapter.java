/*
 * Lists contacts for a friend finder, shows a Weibo invite button or a selectable checkbox per
 * row, and tracks which contacts are checked. The adapter keeps its own copy of the contact list,
 * replaced by setListData. getView wires each new row's listeners once and initHolderInfo rebinds
 * it by contact label: 2 and 5 are contacts, 4 is a group header. Row clicks work out the adapter
 * position from the ListView, read or flip the contact's checked flag through doCheckClick2, and
 * getCheckedlist later gathers every checked contact. It reads the activity's arrnewgrouplist and
 * allchecklistuid while binding and changes the former.
 */
package miriren.groups.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextWatcher;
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
import miriren.groups.act.FindWeibo_friendACT;
import miriren.groups.parser.DataCreator;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class Find_weibo_friendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GroupContactsPOJO> frds;
	private ListView mlistView;
	public ArrayList<String> allchecklistuid;//上个页面传递过来的数据
	public ArrayList<GroupContactsPOJO> adapternewgroup;

	private DataCreator dataCreator;
	private FindWeibo_friendACT activity;
	public Find_weibo_friendAdapter(List<GroupContactsPOJO> list,String selet,FindWeibo_friendACT activity,ListView listview,TextWatcher textWatcher) {
		this.activity=activity;
		this.mlistView=listview;
		inflater = LayoutInflater.from(activity);
		dataCreator=Hutils.getDataCreator(activity);
		// Items are copied into an adapter-owned list, so later changes to the caller's list do
		// not reach the adapter.
		frds=new ArrayList<GroupContactsPOJO>();
		this.textWatcher=textWatcher;
		frds.addAll(list);

	}
	private HLog log=new HLog(this);
	public void setListData(List<GroupContactsPOJO> list) {
		this.frds.clear();
		this.frds.addAll(list);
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
	/**
	 * Adapter position of the last clicked row, shared by the invite and checkbox handlers.
	 */
	private int p;
	/**
	 * Tells doCheckClick2 whether it got the checkbox image itself or the whole row layout.
	 */
	private  Boolean isCheckclick=false;//判断是否CheckBox是直接点击触发
	private TextWatcher textWatcher;
	public static interface CallBack{
		public void handleClick(boolean isChecked,int position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {//普通联系人、微博处理页面
			convertView = inflater.inflate(R.layout.find_friend_item,null);
			holder = new ViewHolder();
			holder.btn_yaoqing=(Button) convertView.findViewById(R.id.btn_yaoqing);
			holder.btn_yaoqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Header rows count in the ListView position, so they are subtracted to index
					// frds.
					p=mlistView.getPositionForView(v)-mlistView.getHeaderViewsCount();
					// Weibo id, nickname and uid are captured when the button is clicked, so the
					// dialog's send action uses this row even if p changes before it is pressed.
					final String wbid=frds.get(p).wbid;
					final String wbnc=frds.get(p).wbnc;
					final String wbuid=frds.get(p).uid;

					AlertDialog.Builder builder =new AlertDialog.Builder(activity);
					// The message addresses the friend by Weibo nickname with "@" and includes the
					// logged-in user's own nickname read from the activity's login data.
					String messegewb="@"+wbnc+activity.getBaseContext().getString(R.string.lookmelianluoquan)+
							activity.getBaseContext().getString(R.string.lianluoquanzhanghao)+((FindWeibo_friendACT)activity).loginData.ni
							+activity.getBaseContext().getString(R.string.lianluoquansearch);
					builder.setMessage(messegewb);
					builder.setNeutralButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
									DialogInterface dialog, int which) {
								activity.getweiboyao(wbid,wbnc,wbuid);//微博邀请处理

								}
							});
					builder.show();
				}
			});
			holder.frd_icon = (AsyncImageView) convertView.findViewById(R.id.frd_icon);
			holder.frd_name = (TextView) convertView.findViewById(R.id.frd_name);
			holder.lable = (TextView) convertView.findViewById(R.id.alllist_txt_lb);
			holder.cb_name=(ImageView) convertView.findViewById(R.id.cb_name);
			holder.item_label=convertView.findViewById(R.id.item_label);
			holder.mainll=(LinearLayout) convertView.findViewById(R.id.Find_mainll);
			holder.mainll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCheckclick=false;
					doCheckClick2(v);
				}
			});

			holder.cb_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isCheckclick=true;
					doCheckClick2(v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initHolderInfo(holder, position);
		return convertView;
	}

	private void initHolderInfo(ViewHolder holder, int pos) {
		GroupContactsPOJO gcp = frds.get(pos);

		// Label row and main row visibility are reset first because recycled rows may have been
		// turned into a header by case 4.
		holder.frd_icon.IsDrawCircular(true);
		holder.item_label.setVisibility(View.GONE);
		holder.mainll.setVisibility(View.VISIBLE);

		log.d(gcp+"");
		switch (gcp.lable) {
			case 2: // 微博好友(可以邀请)
				holder.frd_icon.setImageResource(R.drawable.weibo);
				holder.frd_name.setText(gcp.name);
				holder.cb_name.setImageResource(R.drawable.bq_jian3);
				break;
			case 5: // 普通联系人
					// A contact with st "0" gets the selectable checkbox; any other value is shown
					// as a Weibo friend with an invite button instead.
					if(Tools.stringEquals("0", gcp.st)){//已经有联落联才处理
					holder.frd_name.setText(gcp.ni);
					holder.frd_icon.setUrl(Constants.getZeroPic(gcp.ns));
					holder.btn_yaoqing.setVisibility(View.GONE);
					holder.cb_name.setVisibility(View.VISIBLE);
						boolean isinnew=false;//是否处于组合关系
					// These are the activity's own list objects, so removing matches below also
					// changes the activity's list.
					adapternewgroup=activity.arrnewgrouplist;
						allchecklistuid=activity.allchecklistuid;
					if(adapternewgroup!=null ){
						for (int j = 0; j < adapternewgroup.size(); j++) {//遍历 所有联落好友
							// A contact already in the activity's new-group list is marked
							// checked, and the entry is removed so it sets the flag once.
							if(Tools.stringEquals(gcp.uid, adapternewgroup.get(j).uid)){//被组合关系过的
								isinnew=true;
								gcp.setChecked(isinnew);//check状态真
								adapternewgroup.remove(j);
							}
						}
					}
					if(gcp.isChecked()){//选中的
						holder.cb_name.setImageResource(R.drawable.new_cb_true);

					}else {//未选中的(可能是上个页面选中的)
							// Contacts chosen on the previous screen but not checked here get the
							// "already selected" image instead of an empty box.
							if (allchecklistuid != null&&allchecklistuid.contains(gcp.uid)) {
								//已经选过的
								holder.cb_name.setImageResource(R.drawable.yicheck);
							}else{
								holder.cb_name.setImageResource(R.drawable.new_cb_false);
							}
						}


				}else{//微博好友,显示邀请按钮
					holder.frd_name.setText(gcp.wbnc);
					holder.frd_icon.setUrl(String.valueOf(gcp.wbimg)+"_"+gcp.wbimg.substring(gcp.wbimg.indexOf("//")+1));
					holder.btn_yaoqing.setVisibility(View.VISIBLE);
					holder.cb_name.setVisibility(View.GONE);
				}
				break;
			case 4: //虚拟圈人
				holder.item_label.setVisibility(View.VISIBLE);
				holder.lable.setBackgroundResource(R.drawable.lianluoquyuser_bg);
				holder.lable.setTextColor(Color.BLACK);
				holder.lable.setText(gcp.name);
				holder.mainll.setVisibility(View.GONE);
			break;
			default:
				break;
		}
	}
	/**
	 * Only ordinary contacts with st "0" and not chosen on the previous screen can be toggled; the
	 * image and the contact's checked flag change together so rebinding shows the same state.
	 */
	public void doCheckClick2( View v) {
			ImageView box2;
			if(isCheckclick){
			box2=(ImageView) v;
			}else{
				// A click on the row layout finds its checkbox image; a click on the checkbox uses
				// the clicked view directly.
				box2=(ImageView) v.findViewById(R.id.cb_name);
		}
				p=mlistView.getPositionForView(v)-mlistView.getHeaderViewsCount();
				if(allchecklistuid==null||!allchecklistuid.contains(frds.get(p).uid)){//如果已经是上一个界面被选中的 则 不再点击 改变状态
					log.d("位置 : "+p);
					if(Tools.stringEquals("5", frds.get(p).lable)
							&&Tools.stringEquals("0", ((GroupContactsPOJO) frds.get(p)).st)){//普通联系人
						if (frds.get(p).isChecked()) {// 去掉勾选
							box2.setImageResource(R.drawable.new_cb_false);
							frds.get(p).setChecked(false);
						} else {
							// 改变状态
							box2.setImageResource(R.drawable.new_cb_true);
							frds.get(p).setChecked(true);
						}
					}
				}
	}


	static class ViewHolder {//可以改成数组  键值对  Map<String, Object>
		TextView frd_name;
		TextView lable;
		AsyncImageView frd_icon;
		ImageView  cb_name;
		View item_label;
		Button btn_yaoqing;
		LinearLayout mainll;
	}
	/**
	 * Returns the checked contacts in list order in a new list; an empty list when none are
	 * checked.
	 */
	public ArrayList<Object> getCheckedlist(){

		ArrayList<Object> tempList=new ArrayList<Object>();

		 for (int i = 0, l = frds.size(); i < l; i++) {

				if (frds.get(i).isChecked()) {
					tempList.add(frds.get(i));
				}
			}
		return tempList;

	}
}
