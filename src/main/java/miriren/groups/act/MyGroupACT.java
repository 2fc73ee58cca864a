/*
 * Shows the user's groups in one of two modes, picked by the static ACTION string ("0" or "1");
 * the two top buttons switch between the modes. Every load goes through getMyOrJoinGroup. A
 * first-page load can be answered from a cache file kept per mode. Otherwise a request with the
 * login uid is sent through ReadySkip, and GetMyOrJoinGroupDialog receives the outcome. Both paths
 * end in addData, which copies the group items held by dataCreator into myDatas, the list that
 * backs mgAdapter. onLoading marks a load as running and onRefreshOver ends it, switching the
 * onLoading flag, the LoadingView chosen by isMore and the enabled state of both mode buttons.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.MyGroupAdapter;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.FlagPOJO;
import miriren.groups.po.MyOrJoinGroupPOJO;
import miriren.groups.ui.HFRefreshListView;
import miriren.groups.ui.LoadingView;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;

import java.util.ArrayList;

public class MyGroupACT extends BaseACT {
	
	private final String icon_path = "/sdcard/DCIM/.Camera";
	LinearLayout group_top;
	private TextView title;
	private Button myadd,mybuild;
	private HFRefreshListView list;
	
	private MyGroupAdapter mgAdapter;
	private ArrayList<MyOrJoinGroupPOJO> myDatas;
	/**
	 * Static, so every instance shares it and it keeps its value after the activity closes.
	 * setChange treats "1" as the second mode and anything else, including the initial empty
	 * string, as the first. It is also the request's qd value and the cache file suffix.
	 */
	public static String ACTION = ""; //0 :我创建的 1:我参加的 
	private String id,gname;
	private LoadingView refView,moreView;
	private View headerView,footerView;
	/**
	 * First visible position, recorded by scrollLis only when scrolling stops and read back by
	 * setListScrollState after a load.
	 */
	int ListPos;
	
	/**
	 * onLoading blocks item clicks while a load runs. isMore decides whether progress and
	 * completion go to the footer views or the header views.
	 */
	protected boolean toRefresh = false,onLoading=false,isMore=false;
	protected int g1 = 10;
	
	/**
	 * myOrjoinCol holds the protocol object of the latest network request. Both dialog callbacks
	 * check its isCancle so that a cancelled request does not update the list.
	 */
	private XmlProtocol colName,myOrjoinCol;
	protected String discussImg;
	private XmlProtocol tempCol;
	
	@Override
	protected void doResume() throws Exception {
		refMyOrJoinGroupList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because setChange writes to the title and buttons that init looks
		// up.
		init();		
		setChange();
	}

	private void init() {
		GroupUtil.mkFile(icon_path);
		initTop();
		initParams();
		setListener();
	}
	
	private void initTop() {
		group_top = (LinearLayout) findViewById(R.id.group_top);
		title = (TextView) findViewById(R.id.title);
		group_top.setOnClickListener(clickListener);
	}
	
	private void initParams() {
		mybuild = (Button) findViewById(R.id.btn_mybuild);
		myadd = (Button) findViewById(R.id.btn_myadd);
		list = (HFRefreshListView) findViewById(R.id.mygroup_list);
		
		headerView = inflater.inflate(R.layout.load_refresh, null);
		footerView = inflater.inflate(R.layout.load_getmore, null);
		
		refView = (LoadingView) headerView.findViewById(R.id.ref);
		moreView = (LoadingView) footerView.findViewById(R.id.more);
		
		list.setOnRefreshListener(refreshListener);
		list.setOnScrollListener(scrollLis);
		myDatas = new ArrayList<MyOrJoinGroupPOJO>();
		mgAdapter = new MyGroupAdapter(inflater, myDatas, this);
		list.setAdapter(mgAdapter);
	}
	
	private void setChange() {
		if (Tools.stringEquals("1", ACTION)) {
			title.setText(R.string.my_add);
			mybuild.setBackgroundResource(R.drawable.build_btn_w);
			myadd.setBackgroundResource(R.drawable.join_btn_x);
		} else {
			title.setText(R.string.my_build);
			mybuild.setBackgroundResource(R.drawable.build_btn_x);
			myadd.setBackgroundResource(R.drawable.join_btn_w);
		}
	}
	
	private void setListener() {
		mybuild.setOnClickListener(clickListener);
		myadd.setOnClickListener(clickListener);
		list.setOnItemClickListener(itemClickListener);
	}
	
	private void refMyOrJoinGroupList() {
		try {
			FlagPOJO flagPojo = dataCreator.getFlagPOJO();
			// A set flag forces a reload with the spinner shown, then is cleared so the next
			// resume does not reload again. Without the flag, a load only happens while the list
			// is still empty, such as on the first resume.
			if (flagPojo.myOrJoinGroupRef) {
				onLoading();
				getMyOrJoinGroup(ACTION,false,true);
				flagPojo.myOrJoinGroupRef = false;
			}else{
				if(myDatas.size() == 0){
					getMyOrJoinGroup(ACTION,false,true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onLoading() {
		onLoading = true;
		// isMore keeps the value from the last refresh gesture, so a load started on resume reuses
		// that choice.
		if (isMore) {
			moreView.onLoading();
		} else {
			refView.onLoading();
		}
		setEnable(false);
	}
	
	private void onRefreshOver() {
		// Reapplied here so the title and button images follow ACTION after a mode switch has
		// loaded.
		setChange();
		onLoading = false;
		if (isMore) {
			moreView.onWaiting();
		} else {
			refView.onWaiting();
		}
		setEnable(true);
	}
	
	private void setEnable(boolean enable) {
		mybuild.setEnabled(enable);
		myadd.setEnabled(enable);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_top:
				finish();
				return;
			case R.id.btn_mybuild:
				// Tapping the mode already shown returns without fetching. A real switch updates
				// ACTION and falls through to the shared fetch below, with the cache allowed.
				if (!ACTION.equals("0")) {
					ACTION = "0";
				} else {
					return;
				}
				break;
			case R.id.btn_myadd:
				if (!ACTION.equals("1")) {
					ACTION = "1";
				} else {
					return;
				}
				break;
			}
			getMyOrJoinGroup(ACTION,false,true);
		}
	};
	
	/**
	 * Writes the id into the GroupMainData from dataCreator. If that lookup throws, a new local
	 * instance is used instead. Then it reads the cache file for this group through handler 52
	 * before goNext.
	 */
	private void go(String id) throws Exception {
		GroupMainData data ;
		try {
			data = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			data = new GroupMainData();
		}
		data.group_id = id;

		CacheHelper.useCache(HandlerFactory.creator(52, this), "/data/data/miriren.groups/cache/groupmain/" + id);
		
		goNext();
	}
	
	private void goNext() {
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
			try {
				// Clicks are ignored during a load. A position past the last item makes get throw
				// IndexOutOfBoundsException, and the outer catch absorbs it.
				if(!onLoading){
					// position 0 is the list header
					MyOrJoinGroupPOJO pojo = myDatas.get(position-1);
					id = pojo.Group_id;
					gname = pojo.Group_name;
					try {
						go(id);
					} catch (Exception e) {
					}
				} 
			} catch (Exception e) {
			}
		}
	};
	
	HFRefreshListView.OnRefreshListener refreshListener = new HFRefreshListView.OnRefreshListener() {
		
		@Override
		public void onHeaderRefresh() {
			// A pull on the header reloads the first page and a pull on the footer loads the next
			// one. Both pass cache=false, so the network is always used.
			isMore = false;
			onLoading();
			getMyOrJoinGroup(ACTION,isMore,false);
		}
		
		@Override
		public void onFootRefresh() {
			isMore = true;
			onLoading();
			getMyOrJoinGroup(ACTION,isMore,false);
		}
		@Override
		public int getWindowHeight() {
			// Returns the height of the default display in pixels.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		}
	};
	private void getMyOrJoinGroup(String action,boolean getmore,boolean cache){
		
		// The cache is tried only for a first-page load the caller allows. The file name ends with
		// action, so each mode has its own file, for example ".../mygroups1". On a hit the UI is
		// completed at once and no progress dialog appears.
		if(!getmore && cache && getMyGroupsCacheData(action)){
			onRefreshOver();
			list.onHeadRefreshComplete();

			addData();
			mgAdapter.notifyDataSetChanged();
			try{
				// Position 1 skips the header row at position 0.
				list.setSelection(1);
			}catch (Exception e) {}
		}else{
			showDialog(0);
			// The first page is requested with start "0" and over "10". Paging replaces start with
			// Group_location from the previous response; if that lookup throws, start stays "0".
			String start = "0";
			String over = "10";
			String qd = action;
			if(getmore){
				try {
					start = dataCreator.getMyOrJoinGroupData().Group_location;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			XMLRequestBodyers.GetGroupInfoXML bodyer = new XMLRequestBodyers.GetGroupInfoXML(this,start,over,qd);
			// my own groups: the body otherwise carries <uid>null</uid>
			bodyer.uid = loginData.uid;
			HDialog HDialog = new GetMyOrJoinGroupDialog();
			ReadySkip readySkip = new ReadySkip(HDialog, bodyer, myOrjoinCol,(GroupsAppliction) getApplication());
			// The object returned by ReadySkip replaces myOrjoinCol, so cancellation checks apply
			// to this newest request.
			myOrjoinCol = readySkip.getMyOrJoinGroupListData(getmore,qd,false);
			myOrjoinCol.setTag(action);
		}
	}
	
	private boolean getMyGroupsCacheData(String flag){
		log.d("CacheHelper.cache_my_groups+flag  = /data/data/miriren.groups/cache/groupmain/mygroups" + flag);
		return CacheHelper.useCache(HandlerFactory.creator(68, this), "/data/data/miriren.groups/cache/groupmain/mygroups"+flag);
	}
	class GetMyOrJoinGroupDialog implements HDialog{
		@Override
		public void show() {}
		
		@Override
		public void setPercent(int percent) {}
		
		@Override
		public void hit() {
			// Runs before the cancel check, so the buttons are enabled again even for a cancelled
			// request. Then the pending header or footer refresh is closed, dialog 0 is dismissed,
			// and the list is filled only when the parsed response reports isOk.
			onRefreshOver();//恢复正常状态
			if(!myOrjoinCol.isCancle()){
				if(isMore){
					list.onFootRefreshComplete();
				}else{
					list.onHeadRefreshComplete();
					try {
						// Selecting the index equal to the header count puts the first real group
						// row at the top.
						list.setSelection(list.getHeaderViewsCount());
					} catch (Exception e) {}
				}
				myDismissDialog();
				
				try {
					if(dataCreator.getMyOrJoinGroupData().isOk()){
						addData();
						mgAdapter.notifyDataSetChanged();
						setListScrollState();
					}else{
						Toast.makeText(MyGroupACT.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void error() {
			// Same cleanup as hit, but it always ends with the network-error toast unless the
			// request was cancelled.
			onRefreshOver();//恢复正常状态
			if(!myOrjoinCol.isCancle()){
				if(isMore){
					list.onFootRefreshComplete();
				}else{
					list.onHeadRefreshComplete();
				}
				myDismissDialog();
				
				Toast.makeText(MyGroupACT.this, R.string.net_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	private void setListScrollState(){
		try {
			// Returns the list to where the user stopped scrolling, but only past row 8. For
			// example, a stop at 15 returns to 15, while a stop at 5 resets to row 1.
			if(ListPos > 8){
				list.setSelection(ListPos);
			}else
				list.setSelection(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears myDatas and refills it from groupItem, so the list shows only the last parsed data.
	 * Example: 10 items with Group_sum "25" take the first branch and call setFV(true,""); 25 of
	 * 25 take the second and call setFV(false,""). A Group_sum that is not numeric throws after
	 * the refill, and setFV is skipped.
	 */
	private void addData() {
		try {
			myDatas.clear();
			myDatas.addAll(dataCreator.getMyOrJoinGroupData().groupItem);
			
			int sum = Integer.valueOf(dataCreator.getMyOrJoinGroupData().Group_sum);
			if(myDatas.size() < sum){
				list.setSelection(0);
				if(myDatas.size() == 0){
					Toast.makeText(this, R.string.nodata, Toast.LENGTH_LONG).show();
					list.setFV(false, this.getString(R.string.nodata));
				}
				list.setFV(true,"");
			}else{
				list.setSelection(1);
				list.setFV(false,"");
				if(myDatas.size() == 0){
					Toast.makeText(this, R.string.nodata, Toast.LENGTH_LONG).show();
					list.setFV(false, this.getString(R.string.nodata));
				}
			}
		} catch (Exception e) {
		}
		
	}
	
	private AbsListView.OnScrollListener  scrollLis = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 is SCROLL_STATE_IDLE, so the position is read only once the list settles.
			if(scrollState == 0){
				ListPos = list.getFirstVisiblePosition();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the cancelable loading dialog shown by getMyOrJoinGroup. Ids other than 0, 1
		// and 2 return null.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		switch(id){
		case 0:
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if(tempCol!=null)
						tempCol.cancle();
				}
			});
			break;
		case 1:
			dialog.setOnKeyListener(new MyKeyListener(colName));
			break;
		case 2:
			break;
		default:dialog=null;break;
		}
		return dialog;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is hosted inside a parent activity, Back is handed to the parent to
		// handle.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null)
			return getParent().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	private void myDismissDialog(){
		try {
			// dismissDialog throws if dialog 0 was never shown through showDialog; the catch
			// absorbs that.
			dismissDialog(0);
		} catch (Exception e) {
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.my_group;
	}

}
