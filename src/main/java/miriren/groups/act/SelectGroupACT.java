/*
 * Shows the user's groups as a checkable list and acts on the checked ones. The intent extra
 * from_where picks which cached list is shown, which request reloads it and what the confirm
 * button does. Origins 1 and 4 return the checked ids and names to the caller, and origins 3 and 6
 * send a bulk add-member request. Origin 2 uses the share-group list and hides the confirm button.
 * Network calls are queued on the application, and the inner dialog classes get the result later,
 * read the parsed data from dataCreator and update the adapter.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.SelectGroupAdapter2;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.AddMemberdData;
import miriren.groups.parser.GroupDetData;
import miriren.groups.parser.GroupEXAData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupListHandler2;
import miriren.groups.parser.GroupListHandler3;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

/**
 * The pull-down view calls back into onRefresh and onLoadMore through the listener interface
 * implemented here.
 */
public class SelectGroupACT extends BaseACT implements SimplePullDownView.OnRefreshListioner{
	String Url;
	ListView mList;
	SimplePullDownView mPullDownView;
	TextView refresh;
	TextView more;
	SelectGroupAdapter2 groupAdapter;
	View footer;
	CharSequence[] items;
	XmlProtocol refreshcol;
	XmlProtocol sendcol;
	XmlProtocol regcol;
	private String mobileNumber;
	private String nick;
	private String uid;
	private String ly;
	private EditText ly_edit;
	private Dialog d1;
	private boolean isOk;
	String _id = "";
	/**
	 * Set from the server's k1 offset each time a list reply succeeds in GroupDialog.hit.
	 */
	int startIndex = 0;
	int pageSize = 10;
	int page_num = 10;
	int listTotal=0;
	int totalCount = 0;
	XmlProtocol groupNewExa;//新建群
	/**
	 * One protocol object shared by getData and getData2: it is built on the first request and
	 * reset with a new handler and body on later ones.
	 */
	XmlProtocol col;//获取群列表
	XmlProtocol addcol;

	private String hePromission;
	private String did;
	private String groupId;
	private String cur_gid;
	private String groupName;
	private GroupDetData groupDetData;
	private XmlProtocol col_groupDet;
	protected boolean toRefresh = false;
	/**
	 * Kept true from onLoading() until onLoadingOver(); the confirm button stays disabled for that
	 * whole span.
	 */
	protected boolean onLoading = false;
	/**
	 * Chooses which completion call GroupDialog makes on the pull view: load-more when true,
	 * refresh when false.
	 */
	protected boolean isMore = false;

	/**
	 * Defaults to -1 when the intent has no from_where extra; only 1, 2, 3, 4 and 6 select a data
	 * source below.
	 */
	private int fromWhere;
	ArrayList<GroupPOJO> list_data;
	String phone_number;
	private Dialog buildGLD;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If loginData fails, the exception is only printed and phone_number and Url stay null for
		// later requests.
		try {
			phone_number = loginData.telephonyNumber;
			Url = loginData.getUrl_group();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.list_data = new ArrayList<GroupPOJO>();
		groupId = getIntent().getStringExtra("groupId");
		cur_gid = getIntent().getStringExtra("cur_gid");
		// Read before setUpViews, because setUpViews branches on fromWhere to find the cached
		// list.
		fromWhere = getIntent().getIntExtra("from_where", -1);
		setUpViews();
		
		setPreBack(true);
		
		// These origins carry the member being added (number, nick, uid, permission) and the group
		// context used by add_group and by the new-group intent.
		if(fromWhere == 3||fromWhere == 4||fromWhere == 6)
		{
			did = getIntent().getStringExtra("did");
			groupName = getIntent().getStringExtra("na");
			mobileNumber = getIntent().getStringExtra("mo");
			nick = getIntent().getStringExtra("nick");
			uid = getIntent().getStringExtra("uid");
			hePromission= getIntent().getStringExtra("hePromission");
		}else if(fromWhere == 2)
		{
			// Origin 2 only browses shared groups, so the header confirm button is removed.
			center_txt.setText(R.string.share_groups);
			btn_right_2.setVisibility(View.GONE);
		}
		log.d("fromWhere:"+fromWhere+", groupId:"+groupId+", cur_gid:"+cur_gid);
	}
	private void filterList(GroupListData data)
	{
	}
	/**
	 * Repaints from cached data first, then reloads from the server only when another screen has
	 * set needRefresh; the flag is cleared as soon as the reload is queued, not when it finishes.
	 */
	@Override
	protected void doResume() throws Exception {
		refreshUI();
		if(dataCreator.getFlagPOJO().needRefresh)
		{
			refresh();
			dataCreator.getFlagPOJO().needRefresh = false;
		}
	}
	@Override
	protected int getLayoutID()
	{
		return R.layout.my_group2;
	}
	@Override
	protected void SetUpHeaderViews()
	{
		center_txt.setText(R.string.select_group_title);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		btn_right_2.setOnClickListener(doClick);
	}
	/**
	 * Only listTotal is taken from the cached list here; the adapter itself is built later, on the
	 * first refreshUI.
	 */
	@Override
	protected void setUpViews() 
	{
		new_group = (Button) findViewById(R.id.new_group);
		new_group.setOnClickListener(doClick);
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mList = (ListView) findViewById(R.id.list);
		
		GroupListData data = null;
		try {
			if(fromWhere == 3)
			{
				data = dataCreator.getGroupListData3();
			}else if(fromWhere == 6)
			{
				data = dataCreator.getGroupListData4();
			}
			else if(fromWhere == 4)
			{
				data = dataCreator.getGroupListData4();
			}else if(fromWhere == 1)
			{
				data = dataCreator.getGroupListData2();
			}
			else if(fromWhere == 2)
			{
				data = dataCreator.getShareGroupData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		listTotal = data.l1;
		mList.setFocusable(true);
		mList.setFocusableInTouchMode(true);
		mList.setItemsCanFocus(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					boolean onLoading = SelectGroupACT.this.onLoading;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Pauses row images while the list flings and resumes them in the idle and touch-scroll
		// states.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				if (SelectGroupACT.this.mList == absListView) {
					searchAsyncImageViews(absListView,scrollState == SCROLL_STATE_FLING);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	/**
	 * Walks only the row views currently attached to the list, since getChildCount covers visible
	 * children, and sets the pause flag on each row's quan_icon image if it has one.
	 */
	private void searchAsyncImageViews(final ViewGroup viewGroup, boolean visible) {
		int forCount = viewGroup.getChildCount();
		for (int i = 0; i < forCount; i++) {
			View childItem = viewGroup.getChildAt(i);
			AsyncImageView childAsync = (AsyncImageView) childItem.findViewById(R.id.quan_icon);
			if (childAsync != null) {
				childAsync.setPaused(visible);
			}
		}
	}

	private void newGroup()
	{
		try {
			getEAX();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The loading indicator stays up until GoNewGroupDialog answers or the login task fails; the
	 * returned protocol is kept in groupNewExa so the reply can check for cancellation.
	 */
	private void getEAX() throws Exception
	{
		showLoading();
		GroupsAppliction.IafterLogin loginTask = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
					XMLRequestBodyers.NewGroupEXAXML groupXML = new XMLRequestBodyers.NewGroupEXAXML(getApplication());
					
					GoNewGroupDialog dialog = new GoNewGroupDialog();
					
					ReadySkip skip = new ReadySkip(dialog, groupXML, groupNewExa,(GroupsAppliction) getApplication());
					groupNewExa = skip.groupNewEXA();
			}
			@Override
			public void onFall() {
				removeLoading();
			}
			@Override
			public void onError() {
				removeLoading();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(loginTask);
	}
	/**
	 * Receives the reply to the new-group pre-check and opens NewGroupACT when the server accepts
	 * it.
	 */
	class GoNewGroupDialog extends HDDialog
	{
		@Override
		public void error() {
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
			removeLoading();
		}

		@Override
		public void hit() {
			// A cancelled request is ignored entirely, including the removeLoading call at its
			// end.
			if(!groupNewExa.isCancle())
			{
				try {
					GroupEXAData data = dataCreator.getGroupEXAData();
					if(data.isOk())
					{
						Intent intent=new Intent(instance, NewGroupACT.class);
						// Origins 4 and 6 pass the member (nick, number, uid) as NewGroupACT's
						// preselected contact, and the optional did; origin 1 sets speedstart.
						if(fromWhere == 4||fromWhere == 6)
						{
							GroupContactsPOJO member = new GroupContactsPOJO();
							member.name = nick;
							member.tel = mobileNumber;
							member.uid = uid;
							ArrayList<GroupContactsPOJO> members = new ArrayList<GroupContactsPOJO>();
							members.add(member);
							intent.putParcelableArrayListExtra("findfriendData", members);
							if(did!=null)
							{
								intent.putExtra("did", did);
							}
							// Set only with the preselected member, so NewGroupACT can tell it was
							// opened with a contact already chosen.
							intent.putExtra("flagNewGroup", 1);
						}else if(fromWhere == 1)
						{
							intent.putExtra("speedstart", true);
						}
						
						startActivity(intent);
					}else
					{
						Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeLoading();
			}
		
		}
	}
	/**
	 * Dialog id 1 is a send-failure alert; its confirm and cancel buttons, and cancelling it, all
	 * just dismiss it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{
		case 1:
			buildGLD = new AlertDialog.Builder(this).setTitle(R.string.send_failure)
			.setMessage(R.string.try_again)
			.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					buildGLD.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					buildGLD.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					buildGLD.dismiss();
				}
			})
			.create();
			return buildGLD;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Picks the cached list for the origin, sets hasMore when fewer items are loaded than the
	 * total l1 (for example 10 of 25 gives true), and then shows that list.
	 */
	private void refreshUI() throws Exception
	{
		boolean hasMore;
		try {
			GroupListData data = null;
			if(fromWhere == 3)
			{
				data = dataCreator.getGroupListData3();
			}else if(fromWhere == 6)
			{
				data = dataCreator.getGroupListData4();
			}
			else if(fromWhere == 4)
			{
				data = dataCreator.getGroupListData4();
			}else if(fromWhere == 1)
			{
				data = dataCreator.getGroupListData2();
			}
			else if(fromWhere == 2)
			{
				data = dataCreator.getShareGroupData();
			}
			if(data.isOk())
			{
				hasMore = data.list.size() < data.l1;
				mPullDownView.setHasMore(hasMore);
				if(cur_gid!=null&&!"".equals(cur_gid))
				{
					filterList(data);
				}
				listTotal = data.l1;
				list_data = data.list;
				
				// The adapter is created once; later calls only swap its data. Its last argument
				// is true only for origin 2.
				if(groupAdapter == null)
				{
					groupAdapter = new SelectGroupAdapter2(inflater, list_data, 
							groupId, this, mList,cur_gid,fromWhere==2?true:false);
					mList.setAdapter(groupAdapter);
				}else
				{
					groupAdapter.setTrends(list_data);
				}
				groupAdapter.notifyDataSetChanged();
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the currently checked ids from the adapter and hands them back to adapter.refresh
	 * before reloading. If the adapter has not been built yet, the resulting exception is caught
	 * and no request is sent.
	 */
	private void refresh()
	{
		try {
			groupId = groupAdapter.getCheckedIDs();
			groupAdapter.refresh(groupId);
			// Origins 4 and 6 load through GroupListHandler3 (getData2), all others through
			// GroupListHandler2 (getData). onLoadMore uses the same split, so both must change
			// together.
			if(fromWhere == 4||fromWhere == 6)
			{
				getData2(false);
			}else 
			{
				getData(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests up to 200 groups. The offset k1 is 0 for a refresh; for load-more it comes from the
	 * cached list's k1 for the origin, and it stays 0 when that value is empty or not a number.
	 */
	private void getData(boolean add)
	{
		onLoading();
		// The factory result is cast straight to GroupListHandler2, so the factory must return
		// that type for this key.
		GroupListHandler2 gh = (GroupListHandler2) HandlerFactory.creator(50, this);
		if(fromWhere == 2)
		{
			gh.fromWhere = 2;
		}
		int k1 = 0;
		int size = 200;
		if(add)
		{
			try {
				if(fromWhere == 3)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData3().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData3().k1);
					}
				}else if(fromWhere == 6)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData4().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData4().k1);
					}
				}
				else if(fromWhere == 4)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData4().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData4().k1);
					}
				}
				else if(fromWhere == 1)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData2().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData2().k1);
					}
				}
				else if(fromWhere == 2)
				{
					if(Tools.isEmpty(dataCreator.getShareGroupData().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getShareGroupData().k1);
					}
					gh.fromWhere = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called only on load-more, so the handler is told this reply continues the existing
			// list.
			gh.append();
		}
		XMLRequestBodyers.GroupListXML gx = new XMLRequestBodyers.GroupListXML(getApplication(), phone_number);
		// Origin 3 sets extra handler and request options (add_group and t1 = 1) that no other
		// origin uses.
		if(fromWhere == 3)
		{
			gh.add_group();
			gx.t1 = 1;
		}
		gx.k1 = k1;
		gx.g1 = size;
		GroupDialog gd = new GroupDialog();
		if (col == null) {
			// Origin 2 sends the share-group body; every other origin sends the plain group-list
			// XML.
			col = new XmlProtocol(gh, Url, fromWhere==2?gx.toShareGroupList().getBytes():gx.toXml().getBytes(), gd, this);
		} else {
			col.reset(gh, Url, fromWhere==2?gx.toShareGroupList().getBytes():gx.toXml().getBytes());
		}
		tempcol = col;
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same paging rule as getData (size 200, offset from the cached k1 on load-more), but parsed
	 * by GroupListHandler3 and sent with the member's uid.
	 */
	private void getData2(boolean add)
	{
		onLoading();
		GroupListHandler3 gh = new GroupListHandler3(this);
		int k1 = 0;
		int size = 200;
		if(add)
		{
			try {
				if(fromWhere == 3)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData3().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData3().k1);
					}
				}else if(fromWhere == 6)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData4().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData4().k1);
					}
				}
				else if(fromWhere == 4)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData4().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData4().k1);
					}
				}
				else if(fromWhere == 1)
				{
					if(Tools.isEmpty(dataCreator.getGroupListData2().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getGroupListData2().k1);
					}
				}
				else if(fromWhere == 2)
				{
					if(Tools.isEmpty(dataCreator.getShareGroupData().k1))
					{
						k1 = 0;
					}else
					{
						k1 = Integer.valueOf(dataCreator.getShareGroupData().k1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			gh.append();
		}
		XMLRequestBodyers.GroupListXML2 gx = new XMLRequestBodyers.GroupListXML2(getApplication(), phone_number);
		gx.k1 = k1;
		gx.g1 = size;
		gx.uid = uid;
		// Origin 6 overrides the request key and gd so the server returns the list for that flow.
		if(fromWhere == 6)
		{
			gx.key = "gqwlst";
			gx.gd = "0";
		}
		GroupDialog gd = new GroupDialog();
		if (col == null) {
			col = new XmlProtocol(gh, Url, gx.toXml().getBytes(), gd, this);
		} else {
			col.reset(gh, Url, gx.toXml().getBytes());
		}
		tempcol = col;
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean preBackPressed() {
		return preBack;
	}
	
	/**
	 * Handles replies to both list loaders. On success it replaces the adapter's data with the
	 * cached list and ends the pull animation; on a server failure it shows the server's message
	 * text.
	 */
	class GroupDialog extends HDefaultDialog
	{
		@Override
		public void hit() {
			boolean hasMore;
			onLoadingOver();
			try {
				GroupListData data = null;
				if(fromWhere == 3)
				{
					data = dataCreator.getGroupListData3();
				}else if(fromWhere == 6)
				{
					data = dataCreator.getGroupListData4();
				}
				else if(fromWhere == 4)
				{
					data = dataCreator.getGroupListData4();
				}else if(fromWhere == 1)
				{
					data = dataCreator.getGroupListData2();
				}
				else if(fromWhere == 2)
				{
					data = dataCreator.getShareGroupData();
				}
				if(data.isOk())
				{
					// An empty or non-numeric k1 throws here, and the outer catch then skips the
					// rest of the update.
					startIndex = Integer.valueOf(data.k1);
					
					log.d("1size:"+data.list.size()+" == "+data.l1);
					// For example, 200 items loaded with l1 = 350 gives true, which lets the pull
					// view offer load-more.
					hasMore = data.list.size() < data.l1;
					mPullDownView.setHasMore(hasMore);
		
					if(cur_gid!=null&&!"".equals(cur_gid))
					{
						filterList(data);
					}
				
					list_data = data.list;
					groupAdapter.setTrends(list_data);
					groupAdapter.notifyDataSetChanged();
					
					// The timestamped completion is used only on success; failures call the
					// variants without a time.
					if(isMore){
						mPullDownView.onLoadMoreComplete(Hutils.getTime());
					}else{
						mPullDownView.onRefreshComplete(Hutils.getTime());
					}
				}else
				{
					if(isMore){
						mPullDownView.onLoadMoreComplete();
					}else{
						mPullDownView.onRefreshComplete();
					}
					Toast.makeText(SelectGroupACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			if(isMore){
				mPullDownView.onLoadMoreComplete();
			}else{
				mPullDownView.onRefreshComplete();
			}
			onLoadingOver();
			Toast.makeText(SelectGroupACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * The header confirm button acts by origin: 3 and 6 add the member to the checked groups, and
	 * 1 and 4 return the selection. Origin 2 has hidden the button.
	 */
	private View.OnClickListener doClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.new_group:
				newGroup();
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				if(fromWhere == 3||fromWhere == 6)
				{
					add_group();
					// This toast appears as soon as the add request is queued, before its result
					// is known.
					if("1".equals(hePromission))
					{
						Toast.makeText(SelectGroupACT.this,R.string.yaoqingjiaruquanzi,Toast.LENGTH_LONG).show();
					}
				}else if(fromWhere == 1)
				{
					speedStart2();
				} 
				else if(fromWhere ==4)
				{
					speedStart2();
				} 
				break;
			}
		}
	};
	
	/**
	 * A null id string, or an empty one right after a new group was created, closes the screen
	 * with no result and clears newGroupFinish. A non-empty one such as "12,15" is returned with
	 * the names as RESULT_OK (-1). An empty one otherwise only shows a toast.
	 */
	private void speedStart2()
	{
		
		Intent intent = new Intent();
		groupId = getSelectGroupIDs();
		if(groupId==null || 
				(groupId.length()==0 && dataCreator.getFlagPOJO().newGroupFinish))
		{
			dataCreator.getFlagPOJO().newGroupFinish = false;
			finish();
		}else if(!"".equals(groupId))
		{
			String groupNames = getSelectGroupNames();
			intent.putExtra("ids", groupId);
			intent.putExtra("names", groupNames);
			setResult(-1, intent);
			finish();
		}else
		{
			Toast.makeText(instance, R.string.no_select_group, Toast.LENGTH_SHORT).show();
		}
		
	}

	private String getSelectGroupIDs() {

		return groupAdapter.getCheckedIDs();
	}
	private String getSelectGroupNames() {
		return groupAdapter.getCheckedNames();
	}
	/**
	 * Ends a loading state and clears groupListRef on success; on error it also shows a
	 * refresh-failure toast.
	 */
	class SpeedStartDialog extends HDefaultDialog
	{

		@Override
		public void hit() {
			removeLoading();
			onLoadingOver();
			dataCreator.getFlagPOJO().groupListRef = false;
		}

		@Override
		public void error() {
			removeLoading();
			onLoadingOver();
			Toast.makeText(instance, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
		}
		
	}
	class SpeedStartDLG extends HDefaultDialog
	{

		@Override
		public void hit() {
			super.hit();
		}

		@Override
		public void error() {
			super.error();
		}
		
	}
	/**
	 * Uses the same null and empty checks as speedStart2 but stays on screen. With several
	 * comma-joined ids it also asks for each group's details, then sends one bulk add for all ids,
	 * with the member's did, name, number and uid.
	 */
	private void add_group()
	{
		String groupIds = getSelectGroupIDs();
		if(groupIds==null || 
				(groupIds.length()==0 && dataCreator.getFlagPOJO().newGroupFinish))
		{
			dataCreator.getFlagPOJO().newGroupFinish = false;
		}else if(!"".equals(groupIds))
		{
			if(groupIds.contains(","))
			{
				String[] ids = groupIds.split(",");
				for (int i = 0; i < ids.length; i++) {
					getGroupDet(ids[i]);
				}
			}
			AddGroupDialog ag = new AddGroupDialog();
			XMLRequestBodyers.BulkAddMemberXML bulkAddMemberXML=new XMLRequestBodyers.BulkAddMemberXML(getApplication(), groupIds, did, groupName, mobileNumber);
			bulkAddMemberXML.uid=uid;
			if(fromWhere == 6)
			{
				bulkAddMemberXML.key = "gbulkaddhe";
			}
			// The previous addcol is passed in and the new one kept, so AddGroupDialog can check
			// whether this request was cancelled.
			ReadySkip readySkip = new ReadySkip(ag, bulkAddMemberXML, addcol, (GroupsAppliction) getApplication());
			showLoading();
			addcol = readySkip.addGroupMember();
		}else
		{
			Toast.makeText(this, R.string.no_select_group, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * On a successful bulk add it finishes with result code 0xCA (202); otherwise it shows a
	 * failure toast and the screen stays open.
	 */
	class AddGroupDialog extends HDefaultDialog
	{

		@Override
		public void hit() {
			removeLoading();
			if(!addcol.isCancle())
			{
				try {
					AddMemberdData data = dataCreator.getAddMemberdData();
					if(data.isOk())
					{
						 setResult(0x000000CA);
						 finish();
					}else
					{
						Toast.makeText(SelectGroupACT.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			removeLoading();
			Toast.makeText(SelectGroupACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			if(addcol.isCancle())
			{
				
			}
		}
		
	}
	/**
	 * Clears isMore so GroupDialog ends the refresh animation rather than the load-more one.
	 */
	@Override
	public void onRefresh() {
		isMore = false;
		onLoading();
		refresh();
	}
	/**
	 * Uses the same origin split as refresh: 4 and 6 through getData2, all others through getData.
	 */
	@Override
	public void onLoadMore() {
		isMore = true;
		onLoading();
		if(fromWhere == 4||fromWhere == 6)
		{
			getData2(true);
		}else 
		{
			getData(true);
		}
	}
	

	/**
	 * Called from GroupDialog and SpeedStartDialog to reverse onLoading.
	 */
	void onLoadingOver()
	{
		btn_right_2.setEnabled(true);
		onLoading = false;
	}
	private void onLoading()
	{
		onLoading = true;
		btn_right_2.setEnabled(false);
	}
	Button new_group;
	/**
	 * 获取群设置
	 * 
	 */
	private void getGroupDet(final String id) {
		
		// Runs after login. Each call builds a detail request for one group id, and col_groupDet
		// is reused across the ids sent by add_group.
		GroupsAppliction.IafterLogin dd = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {
				GroupsAppliction application = (GroupsAppliction) getApplication();
				XMLRequestBodyers.GroupDet groupDet = new XMLRequestBodyers.GroupDet(application);
				groupDet.w = id;
				GroupDetDialog detDialog = new GroupDetDialog();
				ReadySkip skip = new ReadySkip(detDialog, groupDet, col_groupDet, application);
				col_groupDet = skip.getGroupDet();
			}

			@Override
			public void onFall() {
				
			}

			@Override
			public void onError() {
				
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(dd);
	}

	/**
	 * Keeps the latest group details in groupDetData; a reply that is not OK only shows a toast.
	 */
	class GroupDetDialog extends HDDialog {
		@Override
		public void hit() {
			try {
				GroupDetData data = dataCreator.getGroupDetData();
				if (!data.isOk()) {
					Toast.makeText(instance, getString(R.string.group_error), Toast.LENGTH_SHORT).show();
				} else {
					groupDetData = dataCreator.getGroupDetData();
					if (groupDetData != null) {
						if ("0".equals(groupDetData.sy)) {
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {

		}

	}

}
