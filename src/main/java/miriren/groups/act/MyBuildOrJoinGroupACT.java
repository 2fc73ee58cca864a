/*
 * Shows two swipeable pages of groups for the user in the "uid" extra: groups they created and
 * groups they joined. Each page has its own pull-down view, list, adapter, data list, loading
 * flags and request protocol. Data comes either from cached objects on dataCreator, filtered and
 * copied in getMyBuildGroup or getMyJoinGroup, or from a network request through ReadySkip. The
 * request's result arrives in GetMyBuildGroupDialog or GetMyJoinGroupDialog, which rebuild the
 * page's list and close its pull-down view. A tapped group opens GroupMainACT, and a 104 result
 * from it reloads the current page.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.adapter.MemberOprateAdapter;
import miriren.groups.adapter.MyGroupAdapter;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.FlagPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.po.MyOrJoinGroupPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.TitleFlowIndicatorView;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;

import java.util.ArrayList;

public class MyBuildOrJoinGroupACT extends BaseACT {

	private Context context;

	private TitleFlowIndicatorView indicator;

	private FlowAdapterView viewFlow;

	private MemberOprateAdapter adapter;

	private XmlProtocol colName;

	private String[] names;

	private String userName;

	private TextView title;
	private String uid;
	private String gname;

	/** 0：我创建的，1：我加入的 **/
	public static String ACTION = "";

	/** 以下两个View是界面滑动 **/
	private View myBuildView;
	private View myJoinView;

	/** 我创建的界面 **/
	private SimplePullDownView mPullDownView;
	private ListView buildList;
	private ArrayList<MyOrJoinGroupPOJO> myBuildDatas;
	private MyGroupAdapter buildMgAdapter;
	/**
	 * Protocol of the last created-groups request. It is handed to ReadySkip and then replaced by
	 * the one it returns, tagged "0".
	 */
	private XmlProtocol myBuildCol;

	/** 我加入的界面 **/
	private SimplePullDownView mPullDownView2;
	private ListView joinList;
	private ArrayList<MyOrJoinGroupPOJO> myJoinDatas;
	private MyGroupAdapter joinMgAdapter;
	private XmlProtocol myJoinCol;

	/**
	 * Directory that init passes to GroupUtil.mkFile before any view is set up.
	 */
	private final String icon_path = "/sdcard/DCIM/.Camera";
	/**
	 * Set to true just before a request or forced reload and back to false when a result handler
	 * or the cache path finishes. The same is true of onJoinLoading below.
	 */
	protected boolean onBuildLoading = false;
	protected boolean onJoinLoading = false;

	/**
	 * True for load-more and false for refresh. The result handlers read it to choose between
	 * onLoadMoreComplete and onRefreshComplete, and it decides where the request starts.
	 */
	protected boolean isBuildMore = false;
	protected boolean isJoinMore = false;

	/**
	 * Passed to GroupMainACT as the "t" extra. Only a tap on a joined group sets it, so a tap on a
	 * created group sends whatever value a joined tap left.
	 */
	protected String t = "";
	/**
	 * The first load of a page is opened with onFirstLoad, so its first completion is closed with
	 * onLoadMoreComplete. The flag is then cleared, and later plain refreshes close with
	 * onRefreshComplete.
	 */
	private boolean isBuildFirst = true;
	private boolean isJoinFirst = true;
	protected String discussImg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Both pages inflate the same layout. initParams looks up the pull-down view and list
		// inside each inflated view, so the two pages never share widgets.
		myBuildView = inflater.inflate(R.layout.my_build_join_group, null);
		myJoinView = inflater.inflate(R.layout.my_build_join_group, null);

		userName = getIntent().getStringExtra("uName");
		uid = getIntent().getStringExtra("uid");
		// init must run before the code below, because it creates mPullDownView and
		// mPullDownView2, which the first-load branch uses.
		init();

		names = new String[2];
		// Tab titles are the first four characters of each string resource. A resource shorter
		// than four characters throws StringIndexOutOfBoundsException here.
		names[0] = getString(R.string.my_build).substring(0, 4);
		names[1] = getString(R.string.my_add).substring(0, 4);

		viewFlow = (FlowAdapterView) findViewById(R.id.viewflow);
		adapter = new MemberOprateAdapter(this, new View[] { myBuildView, myJoinView }, names);

		indicator = (TitleFlowIndicatorView) findViewById(R.id.viewflowindic);
		indicator.setTitleListener(adapter);
		indicator.setSwitchViewListener(new MySwitchViewListener());
		indicator.setScreen(this);
		viewFlow.setFlowIndicator(indicator);
		// Opens the flow on page 1 when ACTION is "1" and on page 0 otherwise.
		viewFlow.setAdapter(this, adapter, (Tools.stringEquals(ACTION, "1") ? 1 : 0), false);

		// ACTION "0" preloads the created page and sets pos to 0. Any other value preloads the
		// joined page and sets pos to 1.
		if (Tools.stringEquals(ACTION, "0")) {
			mPullDownView.onFirstLoad();
			pos = 0;
		} else {
			pos = 1;
			mPullDownView2.onFirstLoad();
		}
		refMyOrJoinGroupList();
	}

	protected void doResume() throws Exception {
	}

	private void init() {
		GroupUtil.mkFile(icon_path);
		initTop();
		initParams();
		setListener();
	}

	private void initTop() {
		title = (TextView) findViewById(R.id.title);
		title.setText(userName);
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
		findViewById(R.id.btn_right_2).setVisibility(View.GONE);
	}

	private void initParams() {
		/** 初始化我创建的 **/
		mPullDownView = (SimplePullDownView) myBuildView.findViewById(R.id.pull_down_view);
		buildList = (ListView) myBuildView.findViewById(R.id.mygroup_list);

		mPullDownView.setRefreshListioner(new OnRefreshListener1());

		myBuildDatas = new ArrayList<MyOrJoinGroupPOJO>();
		buildMgAdapter = new MyGroupAdapter(inflater, myBuildDatas, this);
		buildList.setAdapter(buildMgAdapter);

		/** 初始化我加入的 **/
		mPullDownView2 = (SimplePullDownView) myJoinView.findViewById(R.id.pull_down_view);
		joinList = (ListView) myJoinView.findViewById(R.id.mygroup_list);

		mPullDownView2.setRefreshListioner(new OnRefreshListener2());

		myJoinDatas = new ArrayList<MyOrJoinGroupPOJO>();
		joinMgAdapter = new MyGroupAdapter(inflater, myJoinDatas, this);
		joinList.setAdapter(joinMgAdapter);
	}

	private void setListener() {
		buildList.setOnItemClickListener(itemBuildClickListener);
		joinList.setOnItemClickListener(itemJoinClickListener);
	}

	/**
	 * 刷新我创建或加入的群组列表
	 */
	private void refMyOrJoinGroupList() {
		FlagPOJO flagPojo = dataCreator.getFlagPOJO();
		// When the flag is set, the page chosen by ACTION is reloaded from the network, with the
		// cache skipped. Otherwise the cache is tried, but only while either list is still empty.
		if (flagPojo.myOrJoinGroupRef) {
			if (Tools.stringEquals(ACTION, "0")) {
				onBuildLoading();
				getMyBuildGroup(false, false);
			} else {
				onJoinLoading();
				getMyJoinGroup(false, false);
			}
			flagPojo.groupListRef = false;
		} else {
			if (myBuildDatas.size() == 0 || myJoinDatas.size() == 0) {
				if (Tools.stringEquals(ACTION, "0")) {
					getMyBuildGroup(false, true);
				} else {
					getMyJoinGroup(false, true);
				}
			}
		}
	}

	/** 开始刷新我创建的群组列表 **/
	private void onBuildLoading() {
		onBuildLoading = true;
	}

	/** 刷新结束 **/
	private void onBuildRefreshOver() {
		onBuildLoading = false;
	}

	/** 开始刷新我加入的群组列表 **/
	private void onJoinLoading() {
		onJoinLoading = true;
	}

	/** 刷新结束 **/
	private void onJoinRefreshOvers() {
		onJoinLoading = false;
	}

	private void go(String id, String at) throws Exception {
		GroupMainData data = null;
		try {
			data = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			data = new GroupMainData();
		}
		data.group_id = id;
		// Loads cached data for this group from a per-group file under the app's cache directory,
		// using the handler made for type 52. The activity is then started.
		CacheHelper.useCache(HandlerFactory.creator(52, this), "/data/data/miriren.groups/cache/groupmain/" + id);
		goNext(id, at);
	}

	private void goNext(String nextid, String at) {
		Intent intent = new Intent(context, GroupMainACT.class);
		intent.putExtra("BorJat", at);
		intent.putExtra("groupId", nextid);
		intent.putExtra("gName", gname);
		intent.putExtra("t", t);
		intent.putExtra("mj", true);
		// bjat is the "at" value of the last tapped item, and gname is its name.
		intent.putExtra("at", bjat);
		this.startActivityForResult(intent, 10);
	}

	private void getMyBuildGroup(boolean isBuildMore, boolean cacheFlag) {
		try {
			// The cache is used only for a first-page load that asked for it, and only when the
			// cached list has items. Any exception, such as no group-list data, is printed and the
			// code falls through to the network request.
			if (!isBuildMore && dataCreator.getMyOrBuildGroupData() != null && dataCreator.getMyOrBuildGroupData().groupItem.size() > 0 && cacheFlag) {
				onBuildRefreshOver();
				myBuildDatas.clear();
				int nojoin = 0;
				ArrayList<MyOrJoinGroupPOJO> arrbuild = dataCreator.getMyOrBuildGroupData().groupItem;
				ArrayList<GroupPOJO> arrmygrouplist = dataCreator.getGroupListData().list;
				// Filtering runs only when another user's groups are shown. An item with swh "1"
				// is dropped when its Group_id is not in the logged-in user's own group list.
				if (!Tools.stringEquals(uid, loginData.uid)) {
					for (int i = 0; i < arrbuild.size(); i++) {
						if (Tools.stringEquals(arrbuild.get(i).swh, "1")) {
							int num = 0;
							for (int j = 0; j < arrmygrouplist.size(); j++) {
								if (Tools.stringEquals(arrmygrouplist.get(j).group_id, arrbuild.get(i).Group_id)) {
									num++;
								}
							}
							if (num == 0) {
								// This removes from the list that dataCreator's data object holds,
								// so the cached data itself loses these items.
								arrbuild.remove(arrbuild.get(i));
								nojoin++;
								// the next item has moved to index i
								i--;
							}
						}
					}
				}
				myBuildDatas.addAll(arrbuild);

				// A single extra row whose tixing holds the count of hidden items, added after the
				// real groups.
				if (nojoin > 0) {
					MyOrJoinGroupPOJO mg = new MyOrJoinGroupPOJO();
					mg.tixing = new StringBuilder(String.valueOf(nojoin)).toString();
					myBuildDatas.add(mg);
				}

				int sum = Integer.valueOf(dataCreator.getMyOrBuildGroupData().Group_sum);
				log.d(" size = " + myBuildDatas.size() + " sum = " + sum);
				buildMgAdapter.notifyDataSetChanged();
				// Example: Group_sum 10 and 8 cached items with 2 hidden leaves 6 items plus the
				// reminder row, so 7 entries. Since 7 < 10 - 2 = 8, more pages are offered. A
				// Group_sum that is not a number throws, and the request path below is taken.
				mPullDownView.setHasMore(myBuildDatas.size() < (sum - nojoin));
				if (isBuildFirst) {
					log.d("用缓存 是第一次");
					mPullDownView.onLoadMoreComplete();
					isBuildFirst = false;
				} else {
					log.d("用缓存 不是第一次");
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A request asks for up to 500 items from start, with qd "0" for created groups. Load-more
		// starts at the Group_location of the last result and keeps "0" if that read fails.
		String start = "0";
		String over = "500";
		String qd = "0";
		if (isBuildMore) {
			try {
				start = dataCreator.getMyOrBuildGroupData().Group_location;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		XMLRequestBodyers.GetGroupInfoXML group = new XMLRequestBodyers.GetGroupInfoXML(this, start, over, qd);
		group.uid = uid;
		ReadySkip readySkip = new ReadySkip(new GetMyBuildGroupDialog(), group, myBuildCol, (GroupsAppliction) getApplication());
		// The flag, qd and true are passed on to getMyOrJoinGroupListData. The result comes back
		// later through GetMyBuildGroupDialog.hit or error.
		myBuildCol = readySkip.getMyOrJoinGroupListData(isBuildMore, qd, true);
		myBuildCol.setTag("0");
	}

	private void getMyJoinGroup(boolean flag, boolean cacheFlag) {
		try {
			// Same cache rules as getMyBuildGroup, applied to the joined data with the same
			// hidden-item filter and reminder row.
			if (!flag && dataCreator.getMyOrJoinGroupData() != null && dataCreator.getMyOrJoinGroupData().groupItem.size() > 0 && cacheFlag) {
				onJoinRefreshOvers();
				myJoinDatas.clear();
				// My own group list is read outside the inner try, so that without it this falls
				// through to the network request below, as the created page does.
				ArrayList<GroupPOJO> arrmygrouplist = dataCreator.getGroupListData().list;
				try {
					int nojoin = 0;
					ArrayList<MyOrJoinGroupPOJO> arrjoin = dataCreator.getMyOrJoinGroupData().groupItem;
					if (!Tools.stringEquals(uid, loginData.uid)) {
						for (int i = 0; i < arrjoin.size(); i++) {
							if (Tools.stringEquals(arrjoin.get(i).swh, "1")) {
								int num = 0;
								for (int j = 0; j < arrmygrouplist.size(); j++) {
									if (Tools.stringEquals(arrmygrouplist.get(j).group_id, arrjoin.get(i).Group_id)) {
										num++;
									}
								}
								if (num == 0) {
									arrjoin.remove(arrjoin.get(i));
									nojoin++;
									// the next item has moved to index i
									i--;
								}
							}
						}
					}
					myJoinDatas.addAll(arrjoin);

					if (nojoin > 0) {
						MyOrJoinGroupPOJO mg = new MyOrJoinGroupPOJO();
						mg.tixing = new StringBuilder(String.valueOf(nojoin)).toString();
						myJoinDatas.add(mg);
					}
					// sum is the size of groupItem after filtering, not the parsed Group_sum. It
					// stays 0 when Group_sum is null, and then setHasMore gets false.
					int sum = 0;
					if (dataCreator.getMyOrJoinGroupData().Group_sum != null) {
						sum = dataCreator.getMyOrJoinGroupData().groupItem.size();
					}
					joinMgAdapter.notifyDataSetChanged();
					// Exceptions inside the inner try are only printed. The first-load close and
					// the return below still run, so no request is made.
					mPullDownView2.setHasMore(myJoinDatas.size() < (sum - nojoin));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isJoinFirst) {
					mPullDownView2.onLoadMoreComplete();
					isJoinFirst = false;
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String start = "0";
		String over = "500";
		String qd = "1";
		if (flag) {
			try {
				start = dataCreator.getMyOrJoinGroupData().Group_location;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		XMLRequestBodyers.GetGroupInfoXML group = new XMLRequestBodyers.GetGroupInfoXML(this, start, over, qd);
		group.uid = uid;
		ReadySkip readySkip = new ReadySkip(new GetMyJoinGroupDialog(), group, myJoinCol, (GroupsAppliction) getApplication());
		myJoinCol = readySkip.getMyOrJoinGroupListData(flag, qd, false);
		myJoinCol.setTag("1");
	}

	private boolean getMyGroupsCacheData(String flag) {
		// Logs the cache path it uses: the mygroups file with flag appended.
		log.d("CacheHelper.cache_my_groups+flag  = " + "/data/data/miriren.groups/cache/groupmain/mygroups" + flag);
		// Returns CacheHelper.useCache's result for that file, read with the handler made for type
		// 68.
		return CacheHelper.useCache(HandlerFactory.creator(68, this), "/data/data/miriren.groups/cache/groupmain/mygroups" + flag);
	}

	private void addBuildData() {
		try {
			myBuildDatas.clear();
			myBuildDatas.addAll(dataCreator.getMyOrJoinGroupData().groupItem);
			int sum = Integer.valueOf(dataCreator.getMyOrJoinGroupData().Group_sum);
		} catch (Exception e) {
		}
	}

	private void addJoinData() {
		try {
			myJoinDatas.clear();
			myJoinDatas.addAll(dataCreator.getMyOrJoinGroupData().groupItem);
			int sum = Integer.valueOf(dataCreator.getMyOrJoinGroupData().Group_sum);
		} catch (Exception e) {
		}
	}

	/**
	 * Pull-down callbacks for the created page. Refresh reloads from the start, load-more
	 * continues from the last Group_location, and both skip the cache.
	 */
	class OnRefreshListener1 implements SimplePullDownView.OnRefreshListioner {

		@Override
		public void onRefresh() {
			isBuildMore = false;
			onBuildLoading();
			getMyBuildGroup(isBuildMore, false);

		}

		@Override
		public void onLoadMore() {
			isBuildMore = true;
			onBuildLoading();
			getMyBuildGroup(isBuildMore, false);
		}

	}

	class OnRefreshListener2 implements SimplePullDownView.OnRefreshListioner {

		@Override
		public void onRefresh() {
			isJoinMore = false;
			onJoinLoading();
			getMyJoinGroup(isJoinMore, false);
		}

		@Override
		public void onLoadMore() {
			isJoinMore = true;
			onJoinLoading();
			getMyJoinGroup(isJoinMore, false);
		}

	}

	int pos;

	/**
	 * Records the page the user switched to in pos, which onActivityResult uses. It then loads
	 * that page, from cache when possible, with onFirstLoad shown only before its first
	 * completion.
	 */
	class MySwitchViewListener implements TitleFlowIndicatorView.SwitchViewListener {

		@Override
		public void onSwitched(View view, int position) {
			pos = position;
			switch (position) {
			case 0:
				if (isBuildFirst) {
					mPullDownView.onFirstLoad();
				}
				getMyBuildGroup(false, true);
				break;
			case 1:
				if (isJoinFirst) {
					mPullDownView2.onFirstLoad();
				}
				getMyJoinGroup(false, true);
				break;
			default:
				break;
			}

		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_left:
				// 202 is also the result set on back-key exit when this activity runs inside a
				// parent.
				setResult(202);
				finish();
				break;

			}
		}
	};

	/** 我创建的群组点击事件 **/
	private AdapterView.OnItemClickListener itemBuildClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
			try {
				// Subtracts the list's header count so the row maps to the right index in
				// myBuildDatas. A row past the data throws, and the exception is logged by the
				// outer catch.
				MyOrJoinGroupPOJO pojo = myBuildDatas.get(position - ((ListView) parent).getHeaderViewsCount());
				buildid = pojo.Group_id;
				gname = pojo.Group_name;
				bjat = pojo.at;
				log.e(pojo.toString());
				try {
					// sy "0" always opens the group. For any other sy it opens only when the
					// logged-in uid owns the item.
					if (Tools.stringEquals(pojo.sy, "0")) {
						go(buildid, "0");
					} else {
						if (Tools.stringEquals(loginData.uid, pojo.uid)) {// 前提是屏蔽的状态下，只有自己能管理自己
							go(buildid, "0");
						}
					}
				} catch (Exception e) {
					log.d("go:" + e.getMessage());
				}

			} catch (Exception e) {
				log.d("onItemClick:" + e.getMessage());
			}
		}
	};

	/** 我加入的群组点击事件 **/
	private AdapterView.OnItemClickListener itemJoinClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
			try {
				// Same index mapping as the created list. A joined group opens only when its sy is
				// "0".
				MyOrJoinGroupPOJO pojo = myJoinDatas.get(position - ((ListView) parent).getHeaderViewsCount());
				joinid = pojo.Group_id;
				gname = pojo.Group_name;
				t = pojo.t;
				bjat = pojo.at;
				try {
					if (Tools.stringEquals(pojo.sy, "0")) {
						go(joinid, "0");
					}
				} catch (Exception e) {
					log.d("go:" + e.getMessage());
				}

			} catch (Exception e) {
				log.d("onItemClick:" + e.getMessage());
			}
		}
	};

	private String buildid;

	private String joinid;
	private String bjat = null;

	/** 我创建的群组任务 **/
	class GetMyBuildGroupDialog extends HDDialog {

		@Override
		public void hit() {
			onBuildRefreshOver();
			try {
				if (dataCreator.getMyOrBuildGroupData().isOk()) {
					myBuildDatas.clear();
					int nojoin = 0;
					ArrayList<MyOrJoinGroupPOJO> arrbuild = dataCreator.getMyOrBuildGroupData().groupItem;
					if (!Tools.stringEquals(uid, loginData.uid)) {
						for (int i = 0; i < arrbuild.size(); i++) {
							if (Tools.stringEquals(arrbuild.get(i).swh, "1")) {
								// Unlike the cache path, every swh "1" item is dropped here
								// without checking the user's own group list. Each drop is still
								// counted for the reminder row.
								arrbuild.remove(i);
								nojoin++;
								// the next item has moved to index i
								i--;
							}
						}
					}
					myBuildDatas.addAll(arrbuild);

					if (nojoin > 0) {
						MyOrJoinGroupPOJO mg = new MyOrJoinGroupPOJO();
						mg.tixing = new StringBuilder(String.valueOf(nojoin)).toString();
						myBuildDatas.add(mg);
					}

					buildMgAdapter.notifyDataSetChanged();
					int sum = Integer.valueOf(dataCreator.getMyOrBuildGroupData().Group_sum);
					log.d(" hit: size = " + myBuildDatas.size() + " , L1 = " + sum);
					// Uses the same test as the cache path, with Group_sum from the server result
					// less the hidden count.
					mPullDownView.setHasMore(myBuildDatas.size() < (sum - nojoin));
					// Load-more or a first load is closed with onLoadMoreComplete and a time from
					// Hutils.getTime. A plain refresh is closed with onRefreshComplete.
					if (isBuildMore || isBuildFirst) {
						isBuildFirst = false;
						mPullDownView.onLoadMoreComplete(Hutils.getTime());
					} else
						mPullDownView.onRefreshComplete(Hutils.getTime());
				} else {
					if (isBuildMore || isBuildFirst) {
						mPullDownView.onLoadMoreComplete();
						isBuildFirst = false;
					} else
						mPullDownView.onRefreshComplete();
					showToast(R.string.net_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (isBuildMore || isBuildFirst) {
					mPullDownView.onLoadMoreComplete();
					isBuildFirst = false;
				} else
					mPullDownView.onRefreshComplete();
			}
		}

		@Override
		public void error() {
			onBuildRefreshOver();
			if (isBuildMore || isBuildFirst) {
				mPullDownView.onLoadMoreComplete();
				isBuildFirst = false;
			} else
				mPullDownView.onRefreshComplete();
			showToast(R.string.net_error);
		}

	}

	/** 我加入的群组任务 **/
	class GetMyJoinGroupDialog extends HDDialog {

		@Override
		public void hit() {
			onJoinRefreshOvers();
			try {
				if (dataCreator.getMyOrJoinGroupData().isOk()) {
					myJoinDatas.clear();
					int nojoin = 0;
					ArrayList<MyOrJoinGroupPOJO> arrjoin = dataCreator.getMyOrJoinGroupData().groupItem;
					if (!Tools.stringEquals(uid, loginData.uid)) {
						for (int i = 0; i < arrjoin.size(); i++) {
							if (Tools.stringEquals(arrjoin.get(i).swh, "1")) {
								arrjoin.remove(i);
								nojoin++;
								// the next item has moved to index i
								i--;
							}
						}
					}
					myJoinDatas.addAll(arrjoin);

					if (nojoin > 0) {
						MyOrJoinGroupPOJO mg = new MyOrJoinGroupPOJO();
						mg.tixing = new StringBuilder(String.valueOf(nojoin)).toString();
						myJoinDatas.add(mg);
					}

					// sum here is the filtered groupItem size, so the reminder row alone can push
					// the list size to sum - nojoin or above. For example, 5 items with 1 hidden
					// gives 4 + 1 = 5 entries, not below 5 - 1 = 4.
					int sum = dataCreator.getMyOrJoinGroupData().groupItem.size();
					joinMgAdapter.notifyDataSetChanged();
					mPullDownView2.setHasMore(myJoinDatas.size() < (sum - nojoin));

					if (isJoinMore || isJoinFirst) {
						mPullDownView2.onLoadMoreComplete(Hutils.getTime());
						isJoinFirst = false;
					} else
						mPullDownView2.onRefreshComplete(Hutils.getTime());
					// Success returns here, so the network-error toast below shows only for a
					// result that is not ok or for a thrown exception.
					return;
				} else {
					if (isJoinMore || isJoinFirst) {
						mPullDownView2.onLoadMoreComplete();
						isJoinFirst = false;
					} else
						mPullDownView2.onRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			showToast(R.string.net_error);
		}

		@Override
		public void error() {
			onJoinRefreshOvers();
			if (isJoinMore || isJoinFirst) {
				mPullDownView2.onLoadMoreComplete();
				isJoinFirst = false;
			} else
				mPullDownView2.onRefreshComplete();
			showToast(R.string.net_error);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0 to 3 each get a cancelable, indeterminate "loading" dialog, and id 1 also gets a
		// MyKeyListener built on colName. Any other id returns null.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		switch (id) {
		case 0:
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			break;
		case 1:
			dialog.setOnKeyListener(new MyKeyListener(colName));
			break;
		case 2:
			break;
		case 3:
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity, back sets result 202, finishes this activity and passes the
		// key event on to the parent. Otherwise the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (getParent() != null)) {
			setResult(202);
			finish();
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Request 10 comes from goNext. Result 104 forces a network refresh of the page that
			// pos last recorded.
			if (resultCode == 104) {
				if (pos == 0) {
					isBuildMore = false;
					onBuildLoading();
					getMyBuildGroup(isBuildMore, false);
				} else if (pos == 1) {
					isJoinMore = false;
					onJoinLoading();
					getMyJoinGroup(isJoinMore, false);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected int getLayoutID() {

		// Layout holding the title bar, the flow indicator and the flow view that onCreate finds
		// by id.
		return R.layout.flow_member;
	}

}
