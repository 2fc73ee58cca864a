/*
 * Shows groups and people that the user can look up and join. It either runs a keyword search or,
 * when the Intent extra "search" is false, lists recommended groups preloaded from the shared
 * DataCreator. Two pull-down lists sit on top of each other: mPullDownView/mListView for groups
 * and mPullDownView2/mListView2 for people, and cur_tab decides which one a search fills. Each
 * request is started through ReadySkip, which returns an XmlProtocol handle kept in a field. The
 * matching callback class checks that handle's isCancle, closes progress dialog 0, reads the
 * parsed reply from dataCreator and updates the list. Paging works by sending back the server's
 * last k1 as the next offset; a refresh or a new search resets it to 0.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.SearchGroupAdapter;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupContactsData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找群列表
 * 
 */
public class SearchGroupListACT extends BaseACT implements SimplePullDownView.OnRefreshListioner {

	protected LinearLayout left_layout;
	/**
	 * mListView shows groups (backed by searchList) and mListView2 shows people (backed by
	 * adapter2).
	 */
	ListView mListView, mListView2;
	BaseAdapter adapter;
	/**
	 * Created lazily by SearchUserDLG on the first successful people reply, then refilled through
	 * setListData.
	 */
	SearchUserAdapter adapter2;
	private TextView btn_search_group, btn_search_person;
	// 搜索结果列表
	List<SearchGroupPOJO> searchList;
	/**
	 * Replaced as a whole by each people reply rather than appended to.
	 */
	List<GroupContactsPOJO> searchList2;

	protected TextView center_txt;
	/**
	 * Handles of the group search (col) and people search (col2). Each is passed back into
	 * ReadySkip on the next request, and the callbacks test isCancle on the same handle.
	 */
	private XmlProtocol col, col2;
	XmlProtocol col_groupDet, col_addOneGroup, groupCol;
	XmlProtocol cardcol;
	XmlProtocol col_directAddOneGroup;
	XmlProtocol uplCol;

	/**
	 * Written by getUserList and read by SearchUserDLG to choose between finishing a load-more and
	 * finishing a refresh.
	 */
	boolean isMore2 = false;// 是否是加载更多人员
	LayoutInflater inflater;
	/**
	 * Built once in onCreateDialog case 6 and reused while the managed dialog lives.
	 */
	Dialog addGroupDialog;
	private EditText ly_edit;
	// 按群关键字搜索
	EditText search_group;

	ImageView search_pic;
	/**
	 * 0 means the group tab and 1 means the people tab; doSearch uses it to pick which request to
	 * send.
	 */
	private int cur_tab = 0;
	/**
	 * Last non-empty text accepted by doSearch, reused by every later page request until the next
	 * search.
	 */
	private String keyword;
	/**
	 * People paging cursor as a string: "0" for a first page, otherwise the k1 of the last reply.
	 */
	private String user_k1;
	/**
	 * Sent as x1 with both group and people searches; no code here reassigns it.
	 */
	String extraFlag = "0";
	/**
	 * Group paging cursor: 0 for a first page, then the k1 of the last reply. GroupDialog also
	 * compares it with l1 to decide whether more pages exist.
	 */
	int pageIndex;
	protected InputMethodManager imm;
	protected Handler handler;

	private DataCreator dataCreator;
	private LoginData loginData;
	LinearLayout empty_layout;
	// 点击item位置
	int clickPos = -1;
	/**
	 * Read from the Intent extra "search" (default true) before initView runs; false switches to
	 * recommended-group mode.
	 */
	boolean fromSearch = false;
	/**
	 * Written by getGroupList(boolean) and read by GroupDialog to finish the pull-down in the
	 * matching mode.
	 */
	boolean isMore = false;
	/**
	 * Set by every group request and cleared only after the "no groups found" toast has been
	 * shown.
	 */
	boolean isSearch = false;// 是否搜索
	private Boolean isJoinGroup;
	/**
	 * Together with gname, joinStatus and groupType, set by a group-row tap before loging(),
	 * because goNext reads them only after the login task succeeds.
	 */
	private String id;
	private String gname;
	private String joinStatus = null;
	private boolean onLoading = false;
	/**
	 * Recorded by doSearch for each tab; searchPerson only logs lastUserKeyword.
	 */
	private String lastGroupKeyword;
	private String lastUserKeyword;

	@Override
	protected void doResume() throws Exception {
	}

	/**
	 * 初始化事件
	 */
	private View.OnClickListener initListener() {
		// initView calls this once and shares the one listener across all registered buttons.
		return new MOnClickListener();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.search_group_list;
	}

	// 监听器类
	class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on view id; search_pic is registered only in search mode.
			switch (v.getId()) {
			case R.id.btn_search_group:
				searchGroup();
				break;
			case R.id.btn_search_person:
				searchPerson();
				break;
			case R.id.btn_left:
				finish();

				break;
			case R.id.search_pic:
				// Records use of the search function for the logged-in uid before the query is
				// sent.
				Util.updateFuncStatistics(SearchGroupListACT.this, "search",
						loginData.uid);
				// Hides the keyboard through whichever view has focus; nothing is hidden when no
				// view has focus.
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				doSearch();
				break;
			case R.id.del:
				// Only clears the text; no request is sent.
				search_group.setText("");
				break;
			}
		}
	}

	/**
	 * Switches to the group tab without sending a request, so the last group results stay on
	 * screen until search_pic is tapped.
	 */
	private void searchGroup() {
		cur_tab = 0;
		btn_search_group.setBackgroundResource(R.drawable.btn_left_gray);
		btn_search_person.setBackgroundResource(R.drawable.btn_right_white);
		if(mPullDownView.getVisibility()!=View.VISIBLE)
			mPullDownView.setVisibility(View.VISIBLE);
		if(mPullDownView2.getVisibility()==View.VISIBLE)
			mPullDownView2.setVisibility(View.GONE);
		String newKeyword = search_group.getText().toString();
	}

	/**
	 * Switches to the people tab without sending a request. If the tab is already active, it only
	 * restyles the buttons and re-shows the people list without touching cur_tab.
	 */
	private void searchPerson() {
		if (cur_tab == 1) { 
			String newKeyword = search_group.getText().toString();
			log.d("lastUserKeyword = "+ lastUserKeyword +" , newKeyword = "+newKeyword);
			btn_search_person.setBackgroundResource(R.drawable.btn_right_gray);
			btn_search_group.setBackgroundResource(R.drawable.btn_left_white);
			if(mPullDownView2.getVisibility()!=View.VISIBLE)
				mPullDownView2.setVisibility(View.VISIBLE);
			if(mPullDownView.getVisibility()==View.VISIBLE)
				mPullDownView.setVisibility(View.GONE);
			return;
		}

		cur_tab = 1;
		btn_search_person.setBackgroundResource(R.drawable.btn_right_gray);
		btn_search_group.setBackgroundResource(R.drawable.btn_left_white);
		
		mPullDownView.setVisibility(View.GONE);
		if(mPullDownView2.getVisibility()!=View.VISIBLE)
			mPullDownView2.setVisibility(View.VISIBLE);

		String newKeyword = search_group.getText().toString();
		log.d("lastUserKeyword = "+lastUserKeyword +" , newKeyword = "+newKeyword);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// The progress dialog is built for every id, but for ids 6 and above it is replaced by the
		// custom dialog or null.
		ProgressDialog progressdlg = new ProgressDialog(this);
		dlg = progressdlg;
		progressdlg.setMessage(getString(R.string.loading));
		progressdlg.setIndeterminate(true);
		progressdlg.setCancelable(true);
		switch (id) {
		case 0:
			// Cancelling progress 0 cancels the group-detail, group-search and join-request
			// handles. Each is null-checked because that request may never have been started.
			progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if (col_groupDet != null)
							col_groupDet.cancle();
						if (col != null)
							col.cancle();
						if (col_addOneGroup != null)
							col_addOneGroup.cancle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 1:
			// Cancelling progress 1 cancels only the group search; any exception is ignored.
			progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						col.cancle();
					} catch (Exception e) {
					}

				}
			});
			break;
		case 6:
			addGroupDialog = new Dialog(this, R.style.creategroupdialog1);
			// The dialog's edit field is kept in ly_edit so the buttons can read and clear it.
			View common = inflater.inflate(R.layout.dlg_addgroup, null);
			Button yes_btn = (Button) common.findViewById(R.id.yes_btn);
			Button cancel_btn = (Button) common.findViewById(R.id.cancel_btn);
			ly_edit = (EditText) common.findViewById(R.id.ly_edit);
			yes_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The typed text becomes requestMessage, which addOneGroup sends with the join
					// request for the row at clickPos; handleAdd set clickPos before calling
					// showDialog(6).
					String s = ly_edit.getText().toString();
					if (s == null) {
						requestMessage = "";
					}
					requestMessage = s;
					if (addGroupDialog != null && addGroupDialog.isShowing())
						addGroupDialog.dismiss();
					// Cleared because Android reuses a managed dialog on later showDialog(6)
					// calls, so old text would otherwise reappear.
					ly_edit.setText("");
					addOneGroup(clickPos);

				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addGroupDialog != null && addGroupDialog.isShowing())
						addGroupDialog.dismiss();
					// Cleared for the same reason when the dialog is cancelled.
					ly_edit.setText("");
				}
			});
			addGroupDialog.setContentView(common);
			dlg = addGroupDialog;
			break;
		default:
			dlg = null;
			break;
		}
		return dlg;
	}
 
	// 上传通讯录
	HDialog uplDialog = new HDialog() {

		@Override
		public void show() {

		}

		@Override
		public void setPercent(int percent) {

		}

		@Override
		public void hit() {
			// A cancelled upload is dropped without touching the UI.
			if (uplCol.isCancle())
				return;
			myRemoveDialog();
			try {
				BaseData base = dataCreator.getIsOk();
				if (base.isOk()) {
					Toast.makeText(SearchGroupListACT.this,
							R.string.upl_contacts_suc, Toast.LENGTH_SHORT)
							.show();
					// only_set_more makes the next GroupDialog.hit finish the pull-down as a
					// load-more and then clear the flag.
					only_set_more = true;
					showDialog(0);
					onRefresh();
					/**
					 * 设置loginData的us，然后更新数据库
					 */
					loginData.us = 1;
					ContentValues cv = new ContentValues();
					cv.put("us", "1");
					SearchGroupListACT.this.getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
					log.d("uplDialog  hit is ok --------");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			if (uplCol.isCancle())
				return;
			myRemoveDialog();
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	};
	private String groupType = null;
	private String requestMessage;

	/**
	 * Requires inflater, handler, imm and fromSearch to be set first; onCreate sets all of them
	 * before calling this.
	 */
	private void initView() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View.OnClickListener click = initListener();
		center_txt = (TextView) findViewById(R.id.title);
		center_txt.setTextSize(20);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		findViewById(R.id.right_layout).setVisibility(View.GONE);
		btn_search_group = (TextView) findViewById(R.id.btn_search_group);
		btn_search_group.setBackgroundResource(R.drawable.btn_left_gray);
		btn_search_person = (TextView) findViewById(R.id.btn_search_person);
		btn_search_group.setOnClickListener(click);
		btn_search_person.setOnClickListener(click);
		btn_search_group.setBackgroundResource(R.drawable.btn_left_gray);
		cur_tab = 0;
		center_txt.setText(R.string.lookfor);
		findViewById(R.id.btn_left).setOnClickListener(click);
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView2 = (SimplePullDownView) findViewById(R.id.pull_down_view2);
		// In search mode the keyboard is shown 400 ms later through handler rather than at once,
		// giving the new window time to take focus. The group list stays invisible until
		// GroupDialog receives a first reply.
		if (fromSearch) {
			search_pic = (ImageView) findViewById(R.id.search_pic);
			search_pic.setOnClickListener(click);
			search_group = (EditText) findViewById(R.id.search_group);
			search_group.requestFocus();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					imm.showSoftInput(search_group, 0);
				}
			}, 400);
			mPullDownView.setVisibility(View.INVISIBLE);
		} else {
			// In recommended mode the search bar is hidden and search_pic stays null, which is why
			// onLoading and onLoadingOver null-check it.
			findViewById(R.id.search_layout).setVisibility(View.GONE);
			mPullDownView.setVisibility(View.VISIBLE);
		}
		AdapterView.OnItemClickListener itemClick = initOnItemL();
		if (!fromSearch) {
			/**
			 * 给PulldownView加上emtyView
			 */
            ViewGroup emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.recommend_groups_empty, null);
            // The empty header is given the full screen height, so an empty recommendation list
            // fills the view.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels);
            emptyView.setLayoutParams(params);
            mPullDownView.setEmptyHeaderView(emptyView);
		}
		// This activity handles the group list's pull events through its own onRefresh and
		// onLoadMore.
		mPullDownView.setRefreshListioner(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0xFFFFFFFF);
		mListView.setOnItemClickListener(itemClick);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading on the visible rows is paused while the list flings and resumed on
				// any other scroll state.
				if (mListView == view) {
					searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		searchList = new ArrayList<SearchGroupPOJO>();
		mListView2 = (ListView) findViewById(R.id.list2);
		mListView2.setCacheColorHint(0xFFFFFFFF);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
				// The tapped position is shifted by the header count to index adapter2, then that
				// contact's card is opened with key "he".
				GroupContactsPOJO contact = (GroupContactsPOJO) adapter2
						.getItem(position - mListView2.getHeaderViewsCount());

				initMyInfo("he", contact.uid);
			}
		});
		mListView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mListView2 == view) {
					searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// A people refresh resets user_k1 to "0" so the first page is fetched again; a load-more
		// keeps the cursor from the last reply.
		mPullDownView2.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				onLoading();
				user_k1 = "0";
				getUserList(false);
			}

			@Override
			public void onLoadMore() {
				onLoading();
				getUserList(true);
			}
			
		});
	}
	
	/**
	 * Reaches only the rows currently attached to the list; a row that is recycled later keeps its
	 * paused flag until the next scroll-state change.
	 */
	private void searchAsyncImageViews(ViewGroup vg, boolean pause) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = vg.getChildAt(i);
			AsyncImageView image = (AsyncImageView) v.findViewById(R.id.quan_icon);
			if (image != null) {
				image.setPaused(pause);
			}
		}
	}
	
	/**
	 * Shows progress 0 and queues a task that the application runs after login. On success the
	 * chosen group opens; on failure the login screen opens and a network toast appears.
	 */
	private void loging() {
		showDialog(0);
		GroupsAppliction.IafterLogin login = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				myDismissDialog(0);
				openGroupMain(id);
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				goLogin();
				Toast.makeText(instance, R.string.net_exception,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.net_exception,
						Toast.LENGTH_SHORT).show();
			}
		};

		((GroupsAppliction) getApplication()).addAfterLoginTask(login);
	}

	/**
	 * Falls back to a fresh GroupMainData if the shared one cannot be read, then stamps the group
	 * id on it. It checks whether a cached object exists under the group's cache path and passes
	 * that result on as read_cache.
	 */
	private void openGroupMain(String id) {
		GroupMainData groupMainData;
		try {
			groupMainData = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			groupMainData = new GroupMainData();
		}
		groupMainData.group_id = id;
		String cMInfo = "/data/data/miriren.groups" + "/cache/groupmain/"
				+ id;
		boolean isGroupMainCacheExist = CacheHelper
				.useObjCache(HandlerFactory
						.creator(52,
								getApplication()), cMInfo);
		goNext(isGroupMainCacheExist);
	}

	/**
	 * All extras come from fields set by the last group-row tap; "mj" and "showdialog" are always
	 * false here.
	 */
	private void goNext(boolean readCache) {
		Intent intent = new Intent(instance, GroupMainACT.class);
		intent.putExtra("groupId", id);
		intent.putExtra("at", joinStatus);
		intent.putExtra("gName", gname);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", readCache);
		intent.putExtra("t", groupType);
		startActivity(intent);
	}

	// 响应单个条目点击事件
	private AdapterView.OnItemClickListener initOnItemL() {
		return new MOnItemClickListener();
	}

	/**
	 * Set only by the upload callback; see GroupDialog.hit.
	 */
	private boolean only_set_more = false;
	SimplePullDownView mPullDownView;
	SimplePullDownView mPullDownView2;
	/**
	 * Group id of the last direct join, used after success to remove that group's exit record.
	 */
	private String sgroupid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromSearch = getIntent().getBooleanExtra("search", true);
		setContentView(R.layout.search_group_list) ;
		dataCreator = Hutils.getDataCreator(this);
		try {
			loginData = dataCreator.getLoginDataInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		handler = new Handler();
		initView();
		if (!fromSearch) {
			try {
				SearchGroupData searchGroupData = dataCreator
						.getSearchGroupData();
				// Starting from the cached k1 lets the first load-more continue after the
				// preloaded rows.
				pageIndex = searchGroupData.k1;
				searchList.addAll(searchGroupData.list);
				// 推荐的群列表页面
				adapter = new SearchGroupAdapter(searchList,
						SearchGroupListACT.this, mListView);
				((SearchGroupAdapter) adapter).setFromSearch(false);
				((SearchGroupAdapter) adapter)
						.setmAddHandler(new SearchGroupAdapter.AddHandler() {
							@Override
							public void handleAdd(int position) {
								// at and sy are compared as strings. at "2" with sy "0" joins at
								// once, at "2" with any other sy opens the message dialog, and at
								// "1" or "0" only shows a toast; any other value does nothing.
								clickPos = position;
								log.d(" position = " + position + " , at = "
										+ searchList.get(position).at);
								if ("2".equals(searchList.get(position).at)) {
									if ("0".equals(searchList.get(position).sy)) {

										directAddOneGroup(position);
									} else {
										requestMessage = "";
										showDialog(6);
									}
								} else if ("1".equals(searchList.get(position).at)) {
									Toast.makeText(SearchGroupListACT.this,
											R.string.you_in_the_group,
											Toast.LENGTH_SHORT).show();
								} else if ("0".equals(searchList.get(position).at)) {
									Toast.makeText(SearchGroupListACT.this,
											R.string.selfgroup_notjoin,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				// This path tests row count against l1: 20 preloaded rows with l1 = 45 allow more.
				// GroupDialog instead compares k1 with l1.
				mPullDownView.setHasMore(searchList.size() < searchGroupData.l1);
				mListView.setAdapter(adapter);
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The upload prompt appears only in recommend mode and only while us is 0.
		if (loginData.us == 0 && !fromSearch) {
			uploadAddressBookDLG(R.string.upload_address_book2);
		}
	}
	
	private Dialog abDialog;

	/**
	 * 通信录dialog
	 */
	private void uploadAddressBookDLG(int resid) {
		// OK reads the phone's contacts on a background task, then uploads them; progress 0 is
		// shown immediately and closed by uplDialog.
		abDialog = new AlertDialog.Builder(this).setTitle(resid)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MySyn().execute("");
						showDialog(0);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	/**
	 * 上传通讯录
	 * 
	 * @param tels
	 */
	private void uploadContacts(String tels) {
		// The previous upload handle is passed in, and the new one replaces it for uplDialog's
		// cancel checks.
		XMLRequestBodyers.UpL l = new XMLRequestBodyers.UpL(getApplication(), tels);
		ReadySkip apiAccessor = new ReadySkip(uplDialog, l, uplCol, (GroupsAppliction) getApplication());
		uplCol = apiAccessor.upL();
	}

	// 响应单个条目点击事件
	class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
				long rowId) {
			// Taps on header rows, or any tap while searchList is empty, are ignored.
			int position = itemPosition - mListView.getHeaderViewsCount();
			if (searchList.size() == 0 || position < 0) {
				return;
			}
				SearchGroupPOJO searchGroupPOJO = searchList.get(position);
				joinStatus = searchGroupPOJO.at;
				// isJoinGroup is false only when the row's at matches 2; it is later passed to
				// GroupDetailACT.
				if (Tools.stringEquals(searchGroupPOJO.at, 2)) {
					isJoinGroup = false;
				} else {
					isJoinGroup = true;
				}
				groupType = searchGroupPOJO.t;
				id = searchGroupPOJO.w;
				gname = searchGroupPOJO.to;
				joinStatus = searchGroupPOJO.at;
				loging();
		}

	}

	/**
	 * 添加群
	 */
	private void addOneGroup(int index) {
		// Sends a "reqgroup" join request for the row's group w to the row's cm user, carrying
		// requestMessage from dialog 6. Progress 0 is shown after the request starts.
		XMLRequestBodyers.AddOtherGroupXml l = new XMLRequestBodyers.AddOtherGroupXml(
				getApplication(), requestMessage);
		l.key = "reqgroup";
		l.id = searchList.get(index).w;
		l.uid = searchList.get(index).cm;
		ReadySkip apiAccessor = new ReadySkip(new AddOneGroupDLG(), l, col_addOneGroup,
				(GroupsAppliction) getApplication());
		col_addOneGroup = apiAccessor.addOneGroup();
		showDialog(0);
	}

	// 加入群请求
	class AddOneGroupDLG extends HDefaultDialog {

		@Override
		public void hit() {
			// Unlike the direct join, success here leaves the row's at value unchanged; failure
			// shows the server's srsh_s4 text.
			if (col_addOneGroup.isCancle())
				return;
			myRemoveDialog();
			try {
				BaseData base = dataCreator.getAddOneGroupData();
				if (base.isOk()) {
					clickPos = -1;
					Toast.makeText(SearchGroupListACT.this,
							R.string.request_success, Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(SearchGroupListACT.this, base.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			// clickPos is cleared even when the request was cancelled.
			clickPos = -1;
			if (col_addOneGroup.isCancle())
				return;
			myRemoveDialog();
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * removeDialog discards the managed progress dialog, so the next showDialog(0) builds a new
	 * one with a fresh cancel listener; exceptions are swallowed.
	 */
	private void myRemoveDialog() {
		try {
			removeDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables search_pic while a paged group or people request runs. GroupDialog and
	 * SearchUserDLG re-enable it through onLoadingOver in both their success and error paths.
	 */
	void onLoading() {
		onLoading = true;
		if (search_pic != null) {
			search_pic.setEnabled(false);
		}
	}

	void onLoadingOver() {
		onLoading = false;
		if (search_pic != null) {
			search_pic.setEnabled(true);
		}
	}

	/**
	 * 群的回调
	 */
	class GroupDialog implements HDialog {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		/**
		 * 刷新完成 myDismissDialog(0) 群列表刷新，无更多 查看是否有更多数据 如果刷新完成
		 */
		@Override
		public void hit() {
			// A reply for a cancelled search is dropped. Otherwise progress 0 is closed and the
			// search button re-enabled before the reply is checked.
			if (col.isCancle())
				return;
			myDismissDialog(0);
			onLoadingOver();
			SearchGroupData searchGroupData = null;
			try {
				searchGroupData = dataCreator
						.getSearchGroupData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// On a failed or unreadable reply, the server message is shown when one exists, the
			// pull-down is finished in the current mode and the list is left unchanged.
			if (searchGroupData == null || !searchGroupData.isOk()) {
				if (searchGroupData != null)
					Toast.makeText(SearchGroupListACT.this,
							searchGroupData.srsh_s4, Toast.LENGTH_SHORT).show();
				if(isMore){
					mPullDownView.onLoadMoreComplete();}else{
					mPullDownView.onRefreshComplete();
				}
				return;
			}
			if(mPullDownView.getVisibility()!=View.VISIBLE)
				mPullDownView.setVisibility(View.VISIBLE);
			// 根据更多查看是否可以更多
			pageIndex = searchGroupData.k1;
			// a is simply pageIndex; it is compared with l1 below.
			int a = Integer.valueOf(pageIndex);

			log.e(searchGroupData.list.toString());
			// The rows are replaced by the reply's list. On a load-more the handler appends the
			// new page to the earlier ones in that list, so all pages show.
			searchList.clear();
			// clear and addAll keep the same list object, because the adapter holds a reference to
			// searchList; assigning a new list would leave the adapter showing stale rows.
			searchList.addAll(searchGroupData.list);
			// emptyTV is shared with the people list, so whichever reply arrives last decides
			// whether it is shown.
			if (searchGroupData.list.size() == 0) {
				findViewById(R.id.emptyTV).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.emptyTV).setVisibility(View.GONE);
			}

			log.d("searchList = " + searchList.size() + " , L1 = "
					 + searchGroupData.l1);
			// The adapter is built only on the first reply in search mode, with the same join
			// handling as in onCreate; later replies only notify it.
			if (mListView.getAdapter() == null) {
				adapter = new SearchGroupAdapter(searchList,
						SearchGroupListACT.this,mListView);
				((SearchGroupAdapter) adapter)
						.setmAddHandler(new SearchGroupAdapter.AddHandler() {
							@Override
							public void handleAdd(int position) {
								clickPos = position;
								log.d(" position = " + position + " , at = "
										+ searchList.get(position).at);
								if ("2".equals(searchList.get(position).at)) {
									if ("0".equals(searchList.get(position).sy)) {

										directAddOneGroup(position);
									} else {
										requestMessage = "";
										showDialog(6);
									}
								} else if ("1".equals(searchList.get(position).at)) {
									Toast.makeText(SearchGroupListACT.this,
											R.string.you_in_the_group,
											Toast.LENGTH_SHORT).show();
								} else if ("0".equals(searchList.get(position).at)) {
									Toast.makeText(SearchGroupListACT.this,
											R.string.selfgroup_notjoin,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// More pages exist while the cursor is below the total: k1 = 20 with l1 = 45 allows
			// more, k1 = 45 does not.
			mPullDownView.setHasMore(a < searchGroupData.l1);

			// The "no groups found" toast appears only on this load-more branch, and only when l1
			// is 0 during a search in search mode.
			if (isMore || only_set_more) {
				if (only_set_more)
					only_set_more = false;
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
				if(searchGroupData.l1==0&&isSearch&&fromSearch){
					Toast.makeText(SearchGroupListACT.this,
							R.string.search_group_isnull, Toast.LENGTH_SHORT)
							.show();
					isSearch = false;
				}
			} else {
				mPullDownView.onRefreshComplete(Hutils.getTime());
			}
		}

		@Override
		public void error() {
			// Finishes the pull-down in the current mode and re-enables search before showing the
			// network error.
			if (col.isCancle())
				return;
			if(isMore){
			mPullDownView.onLoadMoreComplete(); }
			else{
				mPullDownView.onRefreshComplete();
			}
			onLoadingOver();
			myDismissDialog(0);
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过网络请求，获取群个人资料
	 * 
	 * @param groupId
	 */
	private void getGroupDet(String groupId) {
		GroupsAppliction ctx = (GroupsAppliction) getApplication();
		XMLRequestBodyers.GroupDet l = new XMLRequestBodyers.GroupDet(ctx);
		l.w = groupId;
		ReadySkip apiAccessor = new ReadySkip(new GroupDetDLG(), l, col_groupDet, ctx);
		col_groupDet = apiAccessor.getGroupDet();
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GroupDetDLG extends HDefaultDialog {

		@Override
		public void hit() {
			// On success it opens GroupDetailACT with the join flags from the last row tap; the
			// detail data itself is not read here.
			if (col_groupDet.isCancle())
				return;
			myRemoveDialog();
			Intent intent = new Intent(SearchGroupListACT.this, GroupDetailACT.class);
			intent.putExtra("isJoinGroup", isJoinGroup);
			intent.putExtra("at", joinStatus);
			startActivity(intent);

		}

		/**
		 * 网络出错
		 */
		@Override
		public void error() {
			if (col_groupDet.isCancle())
				return;
			myRemoveDialog();
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Requests a user's card with key "he" and the logged-in phone number. CardDLG opens
	 * UserRegistInfoACT when the reply is OK.
	 */
	private void getCard(String uid) {
		GroupsAppliction ctx = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml l = new XMLRequestBodyers.CardXml(getApplication());
		l.tel = loginData.telephonyNumber;
		l.key = "he";
		l.uid = uid;
		ReadySkip apiAccessor = new ReadySkip(new CardDLG(), l, cardcol, ctx);
		cardcol = apiAccessor.getCard(false);
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class CardDLG extends HDefaultDialog {

		@Override
		public void error() {
			if (cardcol.isCancle())
				return;
			myDismissDialog(0);
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void hit() {
			if (cardcol.isCancle())
				return;
			myDismissDialog(0);
			try {
				CardData cardData = dataCreator.getcardData();
				if (cardData.isOk()) {
					Intent intent = new Intent(SearchGroupListACT.this,
							UserRegistInfoACT.class);
					// SINGLE_TOP reuses an existing UserRegistInfoACT already at the top of the
					// stack instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(SearchGroupListACT.this, cardData.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the user's own group list ("glst", up to 1000 groups); us reflects the upload-tip
	 * setting for this uid. Not to be confused with getGroupList(boolean), which searches.
	 */
	private void getGroupList() {
		XMLRequestBodyers.GroupXML l = new XMLRequestBodyers.GroupXML(getApplication(), loginData.em);
		l.key = "glst";
		l.g1 = 1000;
		l.us = (SettingHelper.TipUploadAddressBookIsOn(instance, loginData.uid) ? 1
				: 0);
		ReadySkip apiAccessor = new ReadySkip(new GroupDialog2(), l, groupCol, (GroupsAppliction) getApplication());
		groupCol = apiAccessor.refGroupsInfo();
	}

	/**
	 * Only makes dataCreator parse the reply; errors are ignored and no UI changes.
	 */
	class GroupDialog2 extends HDDialog {
		@Override
		public void hit() {
			try {
				dataCreator.getGroupListData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
		}
	}

	/**
	 * 直接加入群
	 */
	private void directAddOneGroup(int index) {
		// Sends a join request for a single group, the row's w, with no message, and remembers the
		// id in sgroupid for the success step.
		ArrayList<BasePOJO> mylist = new ArrayList<BasePOJO>();
		BasePOJO mBasePOJO = new BasePOJO();
		mBasePOJO.name = loginData.ni;
		mBasePOJO.info = loginData.uid;
		mylist.add(mBasePOJO);
		sgroupid = searchList.get(index).w;
		ArrayList<String> groupIds = new ArrayList<String>();
		groupIds.add(sgroupid);
		XMLRequestBodyers.AddMoreGroupXml l = new XMLRequestBodyers.AddMoreGroupXml(
				getApplication(), groupIds);
		ReadySkip apiAccessor = new ReadySkip(new DirectAddOneGroupDLG(), l, col_directAddOneGroup, (GroupsAppliction) getApplication());
		col_directAddOneGroup = apiAccessor.directAddOneGroup();
		showDialog(0);
	}

	class DirectAddOneGroupDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if (col_directAddOneGroup.isCancle())
				return;
			myRemoveDialog();
			try {
				BaseData base = dataCreator
						.getDirectAddOneGroupData();
				if (base.isOk()) {

					// Flips the row at clickPos from "2" to "1" so its join button now shows the
					// already-in-group toast. This relies on clickPos still pointing at the row
					// handleAdd recorded.
					if (searchList.get(clickPos).at.equals("2"))
						searchList.get(clickPos).at = "1";
					adapter.notifyDataSetChanged();
					clickPos = -1;
					Toast.makeText(SearchGroupListACT.this,
							R.string.request_success, Toast.LENGTH_SHORT)
							.show();
					// After a join, the user's own group list is re-fetched and the flags mark the
					// group list and group main screens for refresh. Any stored exit record for
					// this group is also removed.
					getGroupList();
					dataCreator.getFlagPOJO().groupListRef = true;
					dataCreator.getFlagPOJO().groupMainRef = true;
					SettingHelper.remove_Exit_group(instance, sgroupid);
				} else {
					Toast.makeText(SearchGroupListACT.this, base.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			// clickPos is cleared before the cancel check, so a cancelled join also forgets the
			// row.
			clickPos = -1;
			if (col_directAddOneGroup.isCancle())
				return;
			myRemoveDialog();
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads contact phone numbers off the UI thread; onPostExecute runs on the UI thread and
	 * starts the upload with the result.
	 */
	class MySyn extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String tel = Hutils.getContactsTels(getApplication());
			return tel;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			log.d("my syn onPostExecute = " + result);
			uploadContacts(result);
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		onLoading();
		getGroupList(false);
	}

	@Override
	public void onLoadMore() {
		onLoading();
		getGroupList(true);
	}

	class SearchUserDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if (col2.isCancle())
				return;
			myDismissDialog(0);
			onLoadingOver();
			GroupContactsData data;
			try {
				data = dataCreator.getGroupContactsData();
				log.d(" data.list.size = "+data.list.size());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (data == null || !data.isOk()) {
				Toast.makeText(SearchGroupListACT.this, data.srsh_s4,
						Toast.LENGTH_SHORT).show();
				if(isMore2){
					mPullDownView2.onLoadMoreComplete();
				}else{
					mPullDownView2.onRefreshComplete();
				}
				return;
			}
			// k1 is stored as a string cursor for the next page request, and its int value is
			// compared with l1 to decide whether more pages exist.
			user_k1 = String.valueOf(data.k1);
			int a = Integer.valueOf(user_k1);
			searchList2 = data.list;
			//	查找联系人列表
			if (data.list.size() == 0) {
				findViewById(R.id.emptyTV).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.emptyTV).setVisibility(View.GONE);
			}

			// The adapter is bound once; later replies hand it the new list through setListData.
			if (adapter2 == null) {
				adapter2 = new SearchUserAdapter(searchList2,
						SearchGroupListACT.this,mListView2,true);
				mListView2.setAdapter(adapter2);
			} else {
				adapter2.setListData(searchList2);
			}
			log.d("a < data.l1 = "+(a < data.l1));
			mPullDownView2.setHasMore(a < data.l1);
			if (isMore2) {
				mPullDownView2.onLoadMoreComplete(Hutils.getTime());
			} else {
				mPullDownView2.onRefreshComplete(Hutils.getTime());
			}

			log.d("k1 = " + a + " , L1 = " + data.l1);
		}

		@Override
		public void error() {
			if (col2.isCancle())
				return;
			myDismissDialog(0);
			onLoadingOver();
			if (isMore2) {
				mPullDownView2.onLoadMoreComplete();
			} else {
				mPullDownView2.onRefreshComplete();
			}
			Toast.makeText(SearchGroupListACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests one page of 20 people matching keyword, starting from the user_k1 cursor; isMore2
	 * records the mode for the callback.
	 */
	private void getUserList(boolean isMore) {
		isMore2 = isMore;
		XMLRequestBodyers.SearchUserXML l = new XMLRequestBodyers.SearchUserXML(
				getApplication(),loginData.telephonyNumber);
		l.to = keyword;
		l.k1 = user_k1;
		l.g1 = 20;
		l.x1 = extraFlag;
		ReadySkip apiAccessor = new ReadySkip(new SearchUserDLG(), l, col2, (GroupsAppliction) getApplication());
		col2 = apiAccessor.searchUser(isMore);
	}

	private void doSearch() {
		// Empty input is rejected with a toast and sends nothing.
		String keyword_ = search_group.getText().toString();
		if (keyword_ == null || keyword_.length() == 0) {
			Toast.makeText(SearchGroupListACT.this, R.string.input_no_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		keyword = keyword_;
		// Progress 0 is shown before either request. Its cancel covers the group search but not
		// the people search.
		showDialog(0);
		// The group tab restarts at pageIndex 0; the people tab restarts at user_k1 "0". Each tab
		// reveals its own list and hides the other.
		if(cur_tab == 0){
			pageIndex = 0;
			lastGroupKeyword = keyword_;
			if(mPullDownView.getVisibility()!=View.VISIBLE)
				mPullDownView.setVisibility(View.VISIBLE);
			if(mPullDownView2.getVisibility()==View.VISIBLE)
				mPullDownView2.setVisibility(View.GONE);

			btn_search_group.setBackgroundResource(R.drawable.btn_left_gray);
			btn_search_person.setBackgroundResource(R.drawable.btn_right_white);
			getGroupList(false);
		}else{
			user_k1 = "0";
			lastUserKeyword = keyword_;
			mPullDownView.setVisibility(View.GONE);
			if(mPullDownView2.getVisibility()!=View.VISIBLE)
				mPullDownView2.setVisibility(View.VISIBLE);
			getUserList(false);
		}
	}

	private void getGroupList(boolean isMore) {
		// In recommended mode the request uses key "gserall" with no keyword; in search mode it
		// sends keyword with the default key. Either way it asks for 20 rows from offset
		// pageIndex, and the new handle replaces col.
		isSearch = true;
		this.isMore = isMore;
		XMLRequestBodyers.SearchGroupXML l = new XMLRequestBodyers.SearchGroupXML(
				getApplication(),loginData.telephonyNumber);
		if (!fromSearch) {
			l.key = "gserall";
		}
		if (fromSearch) {
			l.to = keyword;
		}
		l.k1 = pageIndex + "";
		l.g1 = 20;
		l.x1 = extraFlag;
		col = new ReadySkip(new GroupDialog(), l, col, (GroupsAppliction) getApplication())
				.searchGroup(isMore,-1);
	}
}
