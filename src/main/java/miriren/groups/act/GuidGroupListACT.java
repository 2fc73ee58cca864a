/*
 * Shows a sectioned list of suggested groups and lets the user join one group, with or without a
 * message, or several selected groups at once, before moving on. onCreate fills the list from
 * cached SearchGroupData or requests it through guidGroupList, and changeSectionItem turns the
 * results into SectionListItem rows shared with GuidGroupAdapter. Each request is an XmlProtocol
 * handle, mostly started through ReadySkip, with an inner hit/error callback class that first
 * checks for cancellation, dismisses the progress dialog and reads its result from dataCreator.
 * After a bulk join, or when back is pressed, getGroupSummaryList refreshes the summary and
 * toHMainACT closes the page.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.core.po.SectionListItem;
import com.mellario.core.ui.FloatHeaderListView;

import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.adapter.GuidGroupAdapter;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.SearchGroupHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

public class GuidGroupListACT extends BaseACT implements SimplePullDownView.OnRefreshListioner{
	
	
	/**
	 * Handles for pending requests; each is passed back into ReadySkip and replaced by the handle
	 * it returns, and the progress dialog's cancel listeners cancel whichever are non-null.
	 */
	private XmlProtocol col , col_groupDet , col_addOneGroup , col_addMoreGroup, col_directAddOneGroup;
	/**
	 * Ids for showDialog and onCreateDialog; showDialog(0) elsewhere means Uncontrol_Dialog.
	 */
	private static final int Uncontrol_Dialog = 0, HAS_DATA_INFO = 1, GOTOMAIN = 2, LY_LIST = 6;
	protected TextView center_txt;
	protected LinearLayout  left_layout;
	private  FloatHeaderListView mListView;
	private ArrayList<SectionListItem> searchList;
	private GuidGroupAdapter adapter;
	/**
	 * Index into searchList of the row whose add button was pressed, read later by AddOneGroupDLG
	 * and DirectAddOneGroupDLG; -1 when no join is pending.
	 */
	private int clickPos = -1;
	private Dialog d1;
	private  EditText ly_edit;
	/**
	 * From the "from_where" intent extra, -1 if absent; the value 5 makes the page finish with
	 * result 200 instead of opening HMainACT.
	 */
	private int fromWhere;
	private String id;
	private String x1,ly;
	private SearchGroupData mData;
	/**
	 * Paging value copied from each successful response and sent by getGroupList; onRefresh resets
	 * it to 0.
	 */
	private int k1;
	private XmlProtocol groupCol;
	private ArrayList<String> addMoreIndex;
	boolean isMore = false, isSearch = false;
	private  boolean only_set_more = false;
	private XmlProtocol summaryCol;
	/**
	 * Set on each item click and passed to GroupDetailACT once the detail request succeeds.
	 */
	private boolean isJoinGroup = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it creates searchList, which changeSectionItem fills and
		// the adapter wraps.
		initView();
		fromWhere = getIntent().getIntExtra("from_where", -1);
		mData = dataCreator.getSearchGroupData();
		// Cached results skip the network; otherwise the list fills asynchronously in
		// GuidGroupDialog.hit.
		if(mData != null) {
			k1 = mData.k1;
			changeSectionItem(mData.list);
		} else {
			guidGroupList(false);
		}
		adapter = new GuidGroupAdapter(searchList, (Activity) instance, mListView);
		adapter.setmAddHandler(new GuidGroupAdapter.AddHandler() {
			
			@Override
			public void handleAdd(int position) {
				clickPos = position;
				SearchGroupPOJO info = (SearchGroupPOJO) searchList.get(position).item;
				log.d(" position = " + position + " , at = " + info.at + ", sy:" + info.sy);
				// Groups with sy "0" are joined directly; any other value first opens the LY_LIST
				// dialog to collect the message in ly.
				if ("0".equals(info.sy)) {
					directAddOneGroup(position);
				} else {
					ly = "";
					showDialog(LY_LIST);
				}
			}
		});
		mListView.setAdapter(adapter);
	}
	
	
	/**
	 * Rebuilds searchList in place so the adapter's list sees the change. The first row holds an
	 * empty SearchGroupPOJO labelled from the first item's v, so three results give four rows and
	 * each item sits one index later than in datas. An empty result leaves one placeholder row
	 * labelled getLable(0).
	 */
	private void changeSectionItem(ArrayList<SearchGroupPOJO> datas) {
		searchList.clear();
		int size = datas.size();
		if (size > 0) {
			searchList.add(new SectionListItem(new SearchGroupPOJO(), getLable(datas.get(0).v)));
			for (int i = 0; i < size; i++) {
				SearchGroupPOJO spPojo = datas.get(i);
				searchList.add(new SectionListItem(spPojo, getLable(spPojo.v)));
			}
		} else {
			searchList.add(new SectionListItem(new SearchGroupPOJO(),getLable(0)));
		}
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.guid_group_list;
	}
	
	private void initView() {
		findViewById(R.id.btn_login).setOnClickListener(doClick);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_groups_empty, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getResources().getDisplayMetrics().heightPixels);
		vg.setLayoutParams(lp);
		mListView = (FloatHeaderListView) findViewById(R.id.list);
		// Opaque white cache hint for the list background while it scrolls.
		mListView.setCacheColorHint(0xFFFFFFFF);
		mListView.setOnItemClickListener(itemClickListener);
		searchList = new ArrayList<SectionListItem>();
	}
	
	/**
	 * Builds a search request with key "gydtjg", the current k1 and g1 10000, handled by
	 * GroupDialog; isMore and isSearch control the empty-result toast there.
	 */
	private void getGroupList(boolean isMore){
		this.isSearch = true;
		this.isMore = isMore;
		XMLRequestBodyers.SearchGroupXML xml = new XMLRequestBodyers.SearchGroupXML(getApplication(), loginData.telephonyNumber);
		xml.key = "gydtjg";
		xml.k1 = String.valueOf(k1);
		xml.g1 = 10000;
		xml.x1 = x1;
		col = new ReadySkip(new GroupDialog(), xml, col, (GroupsAppliction) getApplication()).searchGroup(isMore, -1);
	}
	
	class GroupDialog extends HDDialog {

		@Override
		public void hit() {
			// A cancelled request leaves the list and dialogs untouched.
			if(!col.isCancle()) {
				myDismissDialog(Uncontrol_Dialog);
				SearchGroupData data =null;
				try {
					data = dataCreator.getSearchGroupData();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (data.isOk()) {
					k1 = data.k1;
					changeSectionItem(data.list);
					adapter.setListData(searchList);
					log.d("searchList = " + searchList.size() + " , L1 = " + data.l1);
					// The "no groups found" toast appears only on a load-more path when the
					// response has l1 0, and isSearch is cleared so it shows once per search.
					if(isMore || only_set_more) {
						if(only_set_more) {
							only_set_more = false;
						}
						if(data.l1 == 0 && isSearch) {
							showToast(R.string.search_group_isnull);
							isSearch = false;
						}
					}
				} else {
					showToast(data.srsh_s4);
				}
			}
		}

		@Override
		public void error() {
			if(!col.isCancle()) {
				myDismissDialog(Uncontrol_Dialog);
				showToast(R.string.net_error);
			}
		}
	}
	
	private View.OnClickListener doClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			log.d(""+v.getId());
			switch (v.getId()) {
				case R.id.btn_left:
					finish();
					break;
				case R.id.btn_login:
					if(adapter != null) {
						// Sends the ids selected in the adapter as a single bulk join request.
						addMoreIndex = adapter.getSelectGId();
						addMoreGroup(addMoreIndex);
					} 
					break	;
			}
		}
	};
	
	/**
	 * Pauses or resumes image loading in each direct child that contains a quan_icon
	 * AsyncImageView; children without one are skipped.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup , boolean isPause) {
		int cnt = viewGroup.getChildCount();
		for(int i = 0; i < cnt; i++) {
			AsyncImageView mView = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.quan_icon);
			if(mView != null) {
				mView.setPaused(isPause);
			}
		}
	}
	
	
	
	/**
	 * Bulk join with key "gbulkadd"; AddMoreGroupDLG handles the response while progress dialog 0
	 * is showing.
	 */
	public void addMoreGroup(ArrayList<String> gids) {
		XMLRequestBodyers.AddMoreGroupXml xml = new XMLRequestBodyers.AddMoreGroupXml(getApplication(), gids);
		xml.key = "gbulkadd";
		ReadySkip rs = new ReadySkip(new AddMoreGroupDLG(), xml, col_addMoreGroup, (GroupsAppliction) getApplication());
		col_addMoreGroup = rs.addMoreGroup();
		showDialog(0);
	}
	
	/**
	 * Every id except LY_LIST gets an indeterminate loading dialog. setCancelable(false) stops the
	 * back key from cancelling it, so these cancel listeners run only when the dialog is cancelled
	 * from code.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		switch (id) {
		// Cancels every pending request that has a handle, so a late response cannot act on a
		// dismissed dialog.
		case Uncontrol_Dialog:
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if(col_groupDet!=null)
							col_groupDet.cancle();
						if(col!=null)
							col.cancle();
						if(col_addOneGroup!=null)
							col_addOneGroup.cancle();
						if(col_addMoreGroup != null) 
							col_addMoreGroup.cancle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return progressDialog;
		case HAS_DATA_INFO:
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					try{
						col.cancle();
					}catch (Exception e) {
					}
				}
			});
			return progressDialog;
		case GOTOMAIN:
			progressDialog.setMessage(getString(R.string.load_finishing));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if(col_groupDet!=null)
							col_groupDet.cancle();
						if(col!=null)
							col.cancle();
						if(col_addOneGroup!=null)
							col_addOneGroup.cancle();
						if(col_addMoreGroup != null) 
							col_addMoreGroup.cancle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return progressDialog;
		// The Activity caches this dialog per id, so d1 and ly_edit keep pointing at the same
		// instance each time showDialog(LY_LIST) runs.
		case LY_LIST:
			d1 = new Dialog(this,R.style.creategroupdialog1);
			View common = inflater.inflate(R.layout.dlg_addgroup, null);
			Button yes_btn = (Button)common.findViewById(R.id.yes_btn);
			Button cancel_btn = (Button)common.findViewById(R.id.cancel_btn);
			ly_edit = (EditText)common.findViewById(R.id.ly_edit);
			yes_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the typed message in ly, then joins the row saved in clickPos.
					String temp = ly_edit.getText().toString();
					if(temp == null) {
						ly = "";
					}
					ly = temp;
					if(d1 != null && d1.isShowing())
						d1.dismiss();
					// Clears the field because the cached dialog is reused for the next join.
					ly_edit.setText("");
					addOneGroup(clickPos);
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(d1 != null && d1.isShowing())
						d1.dismiss();
					ly_edit.setText("");
				}
			});
			d1.setContentView(common);
			return d1;
		default:
			return null;
		}

	}
	
	/**
	 * Finishes the activity once any posted message has been dispatched; jumpPage uses it for a
	 * delayed close.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			finish();
		}
	};
	
	private void jumpPage() {
		// With fromWhere 5 the page sets result 200 and closes 5000 ms later; otherwise it
		// refreshes the summary and toHMainACT leaves.
		if (fromWhere != 5) {
			getGroupSummaryList();
		} else {
			setResult(200);
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	class AddMoreGroupDLG extends HDefaultDialog {

		@Override
		public void hit() {
			// Both success and a network error continue through jumpPage; a failed status only
			// shows the server text and stays on the page.
			if(!col_addMoreGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				BaseData data = dataCreator.getAddMoreGroupData();
				if(data.isOk()) {
					showToast(R.string.request_success);
					jumpPage();
				} else {
					showToast(data.srsh_s4);
				}
			}
		}

		@Override
		public void error() {
			if(!col_addMoreGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				jumpPage();
			}
		}
	}
	
	/**
	 * Join request with key "reqgroup", carrying the message ly and the group id w of the row at
	 * pos.
	 */
	private void addOneGroup(int pos){
		XMLRequestBodyers.AddOtherGroupXml xml = new XMLRequestBodyers.AddOtherGroupXml(getApplication(), ly);
		xml.key = "reqgroup";
		xml.id = ((SearchGroupPOJO)searchList.get(pos).item).w;
		ReadySkip rs = new ReadySkip(new AddOneGroupDLG(), xml, col_addOneGroup, (GroupsAppliction) getApplication());
		col_addOneGroup = rs.addOneGroup();
		showDialog(0);
	}
	
	private void directAddOneGroup(int pos) {
		// Sends a one-entry member list holding the current user's ni as name and uid as info.
		ArrayList<BasePOJO> detail = new ArrayList<BasePOJO>();
		BasePOJO po = new BasePOJO();
		po.name= loginData.ni;
		po.info= loginData.uid;
		detail.add(po);
		XMLRequestBodyers.DirectAddGroupXml xml = new XMLRequestBodyers.DirectAddGroupXml(getApplication(),((SearchGroupPOJO)searchList.get(pos).item).w, detail);
		ReadySkip rs = new ReadySkip(new DirectAddOneGroupDLG(),xml,col_directAddOneGroup,(GroupsAppliction) getApplication());
		col_directAddOneGroup = rs.directAddOneGroup();
		showDialog(0);
	}

	class AddOneGroupDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if(!col_addOneGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				try	{
					BaseData data = dataCreator.getAddOneGroupData();
					if (data.isOk()) {
						// Sets an "at" of "2" to "1" and redraws so the joined row shows its new
						// state, then clears clickPos.
						if(((SearchGroupPOJO)searchList.get(clickPos).item).at.equals("2")) {
							((SearchGroupPOJO)searchList.get(clickPos).item).at = "1";
						}
						adapter.notifyDataSetChanged();
						clickPos = -1;
						showToast(R.string.request_success);
					} else {
						showToast(data.srsh_s4);
					}
				} catch(Exception e) {
					showToast(R.string.net_error);
				}
			}
		}

		@Override
		public void error() {
			// clickPos is cleared before the cancel check so a stale index is never reused.
			clickPos = -1;
			if(!col_addOneGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				showToast(R.string.net_error);
			}
		}
	}
	
	class DirectAddOneGroupDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if (!col_directAddOneGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				try {
					BaseData data = dataCreator.getDirectAddOneGroupData();
					if (data.isOk()) {
						if (((SearchGroupPOJO) searchList.get(clickPos).item).at
								.equals("2")) {
							((SearchGroupPOJO) searchList.get(clickPos).item).at = "1";
						}
						adapter.notifyDataSetChanged();
						clickPos = -1;
						showToast(R.string.request_success);
					} else {
						showToast(data.srsh_s4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			clickPos = -1;
			if (!col_directAddOneGroup.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				showToast(R.string.net_error);
			}
		}
	}
	
	@Override
	protected void doResume() throws Exception {
		
	}
	
	@Override
	public void onRefresh() {
		// Resets paging before reloading; onLoadMore keeps the current k1.
		k1 = 0;
		guidGroupList(false);
	}

	@Override
	public void onLoadMore() {
		guidGroupList(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources after the activity teardown.
		adapter.destroy();
	}

	class GroupDetDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if(!col_groupDet.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				// The detail data itself is read by GroupDetailACT; only the join flag travels in
				// the intent.
				Intent in = new Intent(GuidGroupListACT.this,GroupDetailACT.class);
				in.putExtra("isJoinGroup", isJoinGroup);
				startActivity(in);
			}
		}

		@Override
		public void error() {
			if(!col_groupDet.isCancle()) {
				removeDialog(Uncontrol_Dialog);
				showToast(R.string.net_error);
			}
		}
	}

	
	@Override
	public void toHMainACT() {
		// Sets groupListRef, then either opens HMainACT or sets result 200 for a caller with
		// fromWhere 5; the page finishes in both cases.
		myDismissDialog(GOTOMAIN);
		dataCreator.getFlagPOJO().groupListRef = true;
		if (fromWhere != 5) {
			startActivity(new Intent(instance, HMainACT.class));
		} else {
			setResult(200);
		}
		finish();
	}
	
	/**
	 * Shows its own progress dialog and reuses groupCol via reset, creating it on the first call.
	 * The task is queued only when the handle is stopped, so a request still running is not queued
	 * twice. A gzip-enabled request built from the login em field goes to the real URL.
	 */
	private void guidGroupList(final boolean isLoadMore) {
		isSearch = true;
		isMore = isLoadMore;
		progressDialog = new DialogUtils(instance).showProgress(R.string.loading);
		try {
			XMLRequestBodyers.SearchGroupXML bodyer = new XMLRequestBodyers.SearchGroupXML(instance,dataCreator.getLoginDataInstance().em);
			SearchGroupHandler handler = new SearchGroupHandler(instance);
			if (groupCol == null) {
				groupCol = new XmlProtocol(handler, loginData.getUrl_real(),
						bodyer.toGuidXml().getBytes(),
						new GuidGroupDialog(),(GroupsAppliction) getApplication());
			} else {
				groupCol.reset(handler, loginData.getUrl_real(),bodyer.toGuidXml().getBytes());
			}
			groupCol.gzip(true);
			if (groupCol.isStoped()) {
				((GroupsAppliction) getApplication())
						.addTask(groupCol.asTask(),1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class GuidGroupDialog extends HDDialog{

		@Override
		public void hit() {
			// A null result counts as a network error and closes the page; a failed status only
			// shows the server text.
			if(!groupCol.isCancle()) {
				dismissProgress();
				SearchGroupData data = dataCreator.getSearchGroupData();
				if(data != null){
					if(data.isOk()){
						mData = data;
						k1 = data.k1;
						changeSectionItem(data.list);
						adapter.setListData(searchList);
					} else {
						showToast(data.srsh_s4);
					}
				} else {
					showToast(R.string.net_error);
					finish();
				}
			}
		}

		@Override
		public void error() {
			// Unlike hit, the progress dialog is dismissed even when the request was cancelled.
			dismissProgress();
			if(!groupCol.isCancle()) {
				showToast(R.string.net_error);
				finish();
			}
		}
		
	}
	
	/**
	 * Registers work to run after login. On success it reloads login data, shows GOTOMAIN and
	 * requests the first 10 group summaries with key "gconagg", with us set to 1 when the
	 * address-book upload tip is on for the user. GroupSummaryDialog then leaves the page; onError
	 * and onFall only dismiss and show a toast.
	 */
	private void getGroupSummaryList() {
		GroupsAppliction.IafterLogin l = new GroupsAppliction.IafterLogin() {
			@Override
			public void onSucceed() {
				try {
					loginData = dataCreator.getLoginDataInstance();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				showDialog(GOTOMAIN);
				XMLRequestBodyers.GroupXML xml = new XMLRequestBodyers.GroupXML(getApplication(), loginData.em);
				xml.key = "gconagg";
				xml.us = SettingHelper.TipUploadAddressBookIsOn(instance, loginData.uid) ? 1 : 0;
				xml.k1 = 0;
				xml.g1 = 10;
				ReadySkip myGroupList = new ReadySkip(new GroupSummaryDialog(), xml, summaryCol,
						(GroupsAppliction) getApplication());
				summaryCol = myGroupList.refGroupsSummaryInfo();
			}

			@Override
			public void onError() {
				myDismissDialog(GOTOMAIN);
				showToast(R.string.refresh_failure);
			}
			@Override
			public void onFall() {
				myDismissDialog(GOTOMAIN);
				showToast(R.string.refresh_failure);
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(l);
	}
	
	class GroupSummaryDialog extends HDDialog {

		/**
		 * A parse failure or network error sets groupMainRef, but the page proceeds to toHMainACT
		 * in every case.
		 */
		@Override
		public void hit() {
			try {
				dataCreator.getGroupSummaryData();
			} catch (Exception e) {
				dataCreator.getFlagPOJO().groupMainRef = true;
				e.printStackTrace();
			}
			toHMainACT();
		}

		@Override
		public void error() {
			dataCreator.getFlagPOJO().groupMainRef = true;
			toHMainACT();
		}
	}

	/**
	 * Maps a type value to a section label: 1 gives exprience_group, 2 gives cp_group, and
	 * anything else, including the 0 used for an empty list, gives relation_group.
	 */
	private String getLable(int v) {
		String label;
		switch (v) {
		case 1:
			label = getString(R.string.exprience_group);
			break;
		case 2:
			label = getString(R.string.cp_group);
			break;
		default:
			label = getString(R.string.relation_group);
			break;

		}
		return label;
	}
	
	// The back key loads the group summary and then leaves this page; every key is consumed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			getGroupSummaryList();
		}
		return true;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
			// Subtracts list header views to index searchList; with one header, a click at
			// position 3 reads row 2. Row 0 is the section header row holding an empty POJO.
			int pos = arg2 - mListView.getHeaderViewsCount();
			if(searchList.size()==0||pos<0)
				return;
			SearchGroupPOJO info = (SearchGroupPOJO) searchList.get(pos).item ;
			// isJoinGroup is false when "at" matches 2 and true otherwise.
			if(Tools.stringEquals(info.at, 2)) {
				isJoinGroup = false;
			} else {
				isJoinGroup = true;
			}
			id = info.w;
			getGroupDet(id);
		}
	};
	
	/**
	 * Fetches the clicked group's detail with its id w; GroupDetDLG opens GroupDetailACT on
	 * success.
	 */
	private void getGroupDet(String id) {
		log.d("getGroupDet:" + id);
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.GroupDet xml = new XMLRequestBodyers.GroupDet(appliction);
		xml.w = id;
		ReadySkip rs = new ReadySkip(new GroupDetDLG(), xml, col_groupDet, appliction);
		col_groupDet = rs.getGroupDet();
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
