/*
 * Shows three recommended-group lists (relation, CP and experience) as swipeable pages in a
 * FlowAdapterView with a title indicator, opening on the CP page. Each page has its own pull-down
 * view, list, adapter, request handle, paging offset and first-load flags; switching to a page
 * reads the cache, and only if that gives nothing does it call getGroupList, whose reply handler
 * calls the page's matching hit method to fill the list. Before loading, the relation page checks
 * account fields on loginData and may instead start activation, an address-book upload, or a
 * dialog that leads to SetUsValues. Tapping a row's add control either joins at once or asks for a
 * message first; tapping a row waits for queued login work and then opens GroupMainACT for request
 * code 20, and result 21 reloads the visible page. onDestroy writes the three last-read result
 * objects back to the cache.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.adapter.MemberOprateAdapter;
import miriren.groups.adapter.SearchGroupAdapter;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.task.UploadAddressBookTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.TitleFlowIndicatorView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;

/**
 * 推荐群
 */
public class RecommendACT extends BaseACT implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to true by SetUsValues just before its request is sent.
	 */
	public boolean isStartUp;

	/**
	 * Screen height in pixels, filled by getScreenWH from the default display.
	 */
	private int hp;

	/**
	 * Screen width in pixels, filled by getScreenWH.
	 */
	private int wp;

	/**
	 * Full-screen LinearLayout params built in getScreenWH from wp and hp.
	 */
	private LinearLayout.LayoutParams params;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three pages inflate the same layout; each copy is later searched for its own
		// pull-down view and list in initRelation, initCp and initExperience, so these views must
		// exist before init() runs.
		relationView = inflater.inflate(R.layout.recommend_group_list, null);
		cpView = inflater.inflate(R.layout.recommend_group_list, null);
		exprienceView = inflater.inflate(R.layout.recommend_group_list, null);

		// Titles are stored in the same order as the views array (0 relation, 1 CP, 2 experience),
		// which matches the RELATION, CP and EXPRIENCE constants that switchPos is compared
		// against.
		names = new String[3];
		View[] views = new View[] { relationView, cpView, exprienceView };
		// Screen size is read before init() so that hp, wp and params are set early.
		getScreenWH();
		// init() wires the title bar and builds all three pages; it has to follow the three
		// inflations above.
		init();
		names[0] = getString(R.string.relation_group);
		names[1] = getString(R.string.cp_group);
		names[2] = getString(R.string.exprience_group);

		viewFlow = (FlowAdapterView) findViewById(R.id.viewflow);
		// The adapter gets views and names in matching order, so page i shows title names[i].
		adapter = new MemberOprateAdapter(this, views, names);
		// 标题指示器
		indicator = (TitleFlowIndicatorView) findViewById(R.id.viewflowindic);
		// 给标题指示器添加标题改变监听和切换监听
		indicator.setTitleListener(adapter);
		// The switch listener is what triggers lazy loading of the relation and experience pages.
		indicator.setSwitchViewListener(new MySwitchViewListener());
		indicator.setScreen(this);
		// 设置指示器绑定到FlowAdapterView
		viewFlow.setFlowIndicator(indicator);

		// Position 1 is the CP page, which is why initData loads only CP data at startup.
		switchPos = 1;// 从哪一个视图开始
		viewFlow.setAdapter(this, adapter, switchPos, false);

		// Loads the start page only after switchPos is set, because getGroupList picks the request
		// handle from switchPos.
		initData();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.flow_member;
	}

	/**
	 * Tries the cached CP result first; groupCpHit returns true only when dataCreator gave no
	 * usable data, and then the pull-down shows its first-load state and a network request starts
	 * at offset cp_k1.
	 */
	private void initData() {
		CacheHelper.getRecommndFromCache(dataCreator, loginData.uid, CP);
		if (groupCpHit()) {
			cpPullDownView.onFirstLoad();
			getCpGroupList(false);
		}
	}

	/**
	 * Sets up the title bar buttons and builds the three pages, in the order relation, experience,
	 * CP.
	 */
	private void init() {
		View title_right = findViewById(R.id.btn_right_2);
		title_right.setBackgroundResource(R.drawable.top_search_d);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search button opens SearchGroupListACT with the extra "search" set to true.
				startActivity(new Intent(instance, SearchGroupListACT.class).putExtra("search", true));
			}
		});

		((TextView) findViewById(R.id.title)).setText(R.string.recommend_group);
		// The left title button is handled in onClick, which finishes the activity.
		findViewById(R.id.btn_left).setOnClickListener(this);
		// The layout inflater is fetched here and is then used by the three init methods to
		// inflate each page's empty header.
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initRelation();
		initExperience();
		initCp();
	}

	/**
	 * Records the shown page in switchPos and lazily loads that page, using cached data first and
	 * the network only when the cache gives nothing.
	 */
	class MySwitchViewListener implements TitleFlowIndicatorView.SwitchViewListener {
		@Override
		public void onSwitched(View view, int position) {

			// switchPos has to be updated before any load, since getGroupList and onItemClick both
			// dispatch on it.
			switchPos = position;

			switch (position) {
			case RELATION:
				// The relation page loads only when loginData.us equals "1"; otherwise an alert
				// with result code 11 is shown, and its positive button calls SetUsValues("1").
				if (Tools.stringEquals("1", loginData.us)) {
					// Checked first: when au is "0", activation is requested instead of uploading
					// the address book.
					if (Tools.stringEquals("0", loginData.au))// 当前账号没激活则不上传通讯录，进行提交激活请求
					{
						Intent intent = new Intent();
						intent.setClass(RecommendACT.this, CheckingTelEditAct.class);
						RecommendACT.this.startActivity(intent);
					}
					// 当前账号已激活但未上传通讯录
					else if (Tools.stringEquals("0", loginData.dus)) {
						progressDialog = dialogUtils.showProgress(R.string.loading);
						new UploadAddressBookTask(getApplication(), uplDialog, progressDialog, uplCol)
								.execute();
					}
					// 当前账号已激活且已上传通讯录
					else {
						// isRelationFirst stays true until the first successful relation hit or a
						// declined upload dialog clears it.
						if (isRelationFirst) {
							relationPullDownView.onFirstLoad();
						}
						// A list that already holds rows is not reloaded on revisit; an empty one
						// reads the cache and then goes to the network only if groupRelationHit
						// reports no data.
						if (relationList == null || relationList.size() <= 0) {
							// 列表为空时先读缓存，缓存没有数据再请求网络
							CacheHelper.getRecommndFromCache(dataCreator, loginData.uid, RELATION);
							if (groupRelationHit())
								getRelationGroupList(false);
						}
					}
				} else {

					// Result code 11 routes the positive button of this alert to SetUsValues("1")
					// in the back callback.
					dialogUtils.showAlertDialog(R.string.upload_address_book2, -1, null, back, 11, true);

				}
				break;
			// Unlike the other pages, CP calls no onFirstLoad here, because initData already did
			// that at startup.
			case CP:
				if (cpList == null || cpList.size() <= 0) {
					CacheHelper.getRecommndFromCache(dataCreator, loginData.uid, CP);
					if (groupCpHit())
						getCpGroupList(false);
				}
				break;
			case EXPRIENCE:
				// Shows the first-load state only until the first successful experience hit clears
				// isExprienceFirst.
				if (isExprienceFirst) {
					expriencePullDownView.onFirstLoad();
				}
				if (exprienceList == null || exprienceList.size() <= 0) {
					CacheHelper.getRecommndFromCache(dataCreator, loginData.uid, EXPRIENCE);
					if (groupExprienceHit())
						getExprienceGroupList(false);
				}
				break;
			}
		}
	}

	/**
	 * Shared alert callback: on the positive button, code 10 requests activation or starts the
	 * address-book upload depending on au, and code 11 sends SetUsValues("1"); on the negative
	 * button, the relation page shows its empty header.
	 */
	DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			switch (resultCode) {
			case 10:
				// 未激活需要激活
				if (Tools.stringEquals("0", loginData.au)) {
					Intent intent = new Intent();
					intent.setClass(RecommendACT.this, CheckingTelEditAct.class);
					RecommendACT.this.startActivity(intent);
				} else {
					progressDialog = dialogUtils.showProgress(R.string.loading);
					new UploadAddressBookTask(getApplication(), uplDialog, progressDialog, uplCol)
							.execute();
				}
				break;
			case 11:
				SetUsValues("1");
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			// Declining leaves the relation page empty, and clearing isRelationFirst means later
			// relation loads finish as refreshes rather than first loads.
			relationPullDownView.addEmptyHeaderView();
			isRelationFirst = false;
		}
	};

	/**
	 * Sends a RegPerfectPicXml request that carries no files and has us set to t, keeps the
	 * returned handle in regcol, and shows spinner dialog 0 until RegHD dismisses it.
	 */
	public void SetUsValues(String t) {
		// files is replaced with an empty array so that the request body carries no files.
		files = new HFormFile[0];
		XMLRequestBodyers.RegPerfectPicXml vx = new XMLRequestBodyers.RegPerfectPicXml(getApplication(), files);
		vx.us = t;
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		isStartUp = true;
		ReadySkip apiAccessor = new ReadySkip(new RegHD(), vx, regcol, appliction);
		// regcol is replaced by the handle that the request returns; RegHD checks that handle for
		// cancellation.
		regcol = apiAccessor.regInfoPerfect();
		showDialog(0);
	}

	/**
	 * Reply handler for SetUsValues: on success it takes the same activation-or-upload branch as
	 * alert result code 10.
	 */
	class RegHD extends HDDialog {
		@Override
		public void hit() {
			// A cancelled request is ignored entirely, including the spinner dismissal.
			if (regcol.isCancle())
				return;
			myDismissDialog(0);
			try {
				// The parsed result is read from dataCreator; parse exceptions are printed and
				// swallowed, so nothing further happens.
				regData = dataCreator.getRegInfoData();
				if (regData.isOk()) {
					// 当前账号没激活则不上传通讯录，进行提交激活请求
					if (Tools.stringEquals("0", loginData.au)) {
						Intent intent = new Intent();
						intent.setClass(RecommendACT.this, CheckingTelEditAct.class);
						RecommendACT.this.startActivity(intent);
					} else {
						// 上传通讯录
						progressDialog = dialogUtils.showProgress(R.string.loading);
						new UploadAddressBookTask(getApplication(), uplDialog, progressDialog, uplCol)
								.execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void error() {
			if (regcol.isCancle())
				return;
			myDismissDialog(0);
			Toast.makeText(RecommendACT.this, R.string.net_error, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Handle passed to each UploadAddressBookTask created here; uplDialog.error checks it for
	 * cancellation and allows it to be null.
	 */
	private XmlProtocol uplCol;
	HFormFile[] files = new HFormFile[1];
	private XmlProtocol regcol;
	private RegInfoData regData;
	/**
	 * Callback for the address-book upload; show and setPercent do nothing, so progress appears
	 * only through progressDialog.
	 */
	HDialog uplDialog = new HDialog() {

		@Override
		public void show() {

		}

		@Override
		public void setPercent(int percent) {

		}

		@Override
		public void hit() {
			// The progress spinner is closed before the result is parsed, so it also closes when
			// parsing throws.
			dismissProgress();
			try {
				BaseData data = dataCreator.getIsOk();
				if (data.isOk()) {
					Toast.makeText(instance, R.string.upl_contacts_suc, Toast.LENGTH_SHORT).show();
					// These flags make the next groupRelationHit finish through onLoadMoreComplete
					// and then clear only_set_relation_more.
					only_set_relation_more = true;
					onRelationLoading = true;

					// 更新用户信息并写入数据库
					loginData.us = 1;
					loginData.dus = "1";
					ContentValues cv = new ContentValues();
					cv.put("us", "1");
					getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
					// Loads the relation page the same way onSwitched does for an activated
					// account that has already uploaded.
					getRelationdata();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Cache first, then network, and only while the relation list is still empty.
		private void getRelationdata() {
			if (isRelationFirst)
				relationPullDownView.onFirstLoad();
			if (relationList == null || relationList.size() <= 0) {
				CacheHelper.getRecommndFromCache(dataCreator, loginData.uid, RELATION);
				if (groupRelationHit()) {
					getRelationGroupList(false);
				}
			}
		}

		@Override
		public void error() {
			// Returns early when the upload was cancelled, leaving the spinner and toast
			// untouched.
			if (uplCol != null && uplCol.isCancle())
				return;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void doResume() throws Exception {

	}

	/**
	 * Saves the three result objects to the per-user cache; each holds whatever the matching hit
	 * method last read, or null if that method never ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheHelper.saveRecommndDataObjCache(RelationData, loginData.uid, RELATION);
		CacheHelper.saveRecommndDataObjCache(CpData, loginData.uid, CP);
		CacheHelper.saveRecommndDataObjCache(ExprienceData, loginData.uid, EXPRIENCE);
	}

	/**************************************
	 * 直接加群操作
	 */
	private XmlProtocol col_directAddOneGroup;
	/**
	 * Name of the last tapped group, passed to GroupMainACT as "gName".
	 */
	private String gname;
	/**
	 * Index of the visible page; one of RELATION, CP or EXPRIENCE.
	 */
	private int switchPos;
	/**
	 * These three values follow the order of the views and names arrays built in onCreate.
	 */
	private final int RELATION = 0;
	private final int CP = 1;
	private final int EXPRIENCE = 2;
	/**
	 * Handle for the group-detail request made by getGroupDet.
	 */
	private XmlProtocol col_groupDet;

	/**
	 * Reply handler for directAddOneGroup: on success it marks the tapped row as joined in the
	 * list chosen by currenIndex, raises the shared refresh flags and removes sgroupid through
	 * SettingHelper.remove_Exit_group.
	 */
	class DirectAddOneGroupDLG extends HDefaultDialog {
		@Override
		public void hit() {
			// A cancelled request is ignored; clickPos is kept.
			if (col_directAddOneGroup.isCancle())
				return;
			myRemoveDialog();
			try {
				BaseData data = dataCreator.getDirectAddOneGroupData();
				if (data.isOk()) {
					switch (currenIndex) {
					case relationListindex:
						// For example, a row whose at is "2" becomes "1", and notifyDataSetChanged
						// redraws it with the new value.
						if (relationList.get(clickPos).at.equals("2")) {
							relationList.get(clickPos).at = "1";
						}
						relationAdapter.notifyDataSetChanged();
						clickPos = -1;
						break;
					case exprienceListindex:
						if (exprienceList.get(clickPos).at.equals("2")) {
							exprienceList.get(clickPos).at = "1";
						}
						exprienceAdapter.notifyDataSetChanged();
						clickPos = -1;
						break;
					case cpListindex:
						if (cpList.get(clickPos).at.equals("2")) {
							cpList.get(clickPos).at = "1";
						}
						cpAdapter.notifyDataSetChanged();
						clickPos = -1;
						break;
					}
					// Sets groupListRef and groupMainRef to true on the flag object from
					// dataCreator.
					dataCreator.getFlagPOJO().groupListRef = true;
					dataCreator.getFlagPOJO().groupMainRef = true;
					SettingHelper.remove_Exit_group(instance, sgroupid);
					Toast.makeText(instance, R.string.request_success, Toast.LENGTH_SHORT).show();
				} else {
					// When the server refuses, its message in srsh_s4 is shown and the row is not
					// changed.
					Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			// clickPos is reset before the cancel check, so even a cancelled request clears it.
			clickPos = -1;
			if (col_directAddOneGroup.isCancle())
				return;
			myRemoveDialog();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	// 加群时所在列表的编号
	private static final int relationListindex = 1;
	private static final int exprienceListindex = 2;
	private static final int cpListindex = 3;
	/**
	 * Static and public, so it is shared by every instance; set by each add handler before
	 * directAddOneGroup or dialog 6, and read by DirectAddOneGroupDLG and the dialog 6 confirm
	 * button. Its values 1 to 3 differ from the page constants, so for example the relation page
	 * is RELATION 0 but relationListindex 1.
	 */
	public static int currenIndex = 0;
	/**
	 * Cleared by the first successful hit of the page; while true, a load finishes through
	 * onLoadMoreComplete and a page visit shows the first-load state.
	 */
	private boolean isRelationFirst = true;
	private boolean isExprienceFirst = true;
	private boolean isCpFirst = true;
	/**
	 * Group id of the row being joined directly, used on success to call remove_Exit_group.
	 */
	private String sgroupid = "";

	/**
	 * Builds an AddMoreGroupXml holding a one-element list with the row's w from the list picked
	 * by index, remembers that id in sgroupid, sends it with DirectAddOneGroupDLG as the handler,
	 * and shows dialog 0.
	 */
	private void directAddOneGroup(int index, int position) {
		XMLRequestBodyers.AddMoreGroupXml xml = null;
		ArrayList<BasePOJO> contacts = new ArrayList<BasePOJO>();
		BasePOJO pojo = new BasePOJO();
		pojo.name = loginData.ni;
		pojo.info = loginData.uid;
		contacts.add(pojo);
		switch (index) {
		case relationListindex:
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(relationList.get(position).w);
			xml = new XMLRequestBodyers.AddMoreGroupXml(getApplication(), arr);
			sgroupid = relationList.get(position).w;
			break;
		case exprienceListindex:
			sgroupid = exprienceList.get(position).w;
			ArrayList<String> exarr = new ArrayList<String>();
			exarr.add(sgroupid);
			xml = new XMLRequestBodyers.AddMoreGroupXml(getApplication(), exarr);
			break;
		case cpListindex:
			sgroupid = cpList.get(position).w;
			ArrayList<String> cparr = new ArrayList<String>();
			cparr.add(sgroupid);
			xml = new XMLRequestBodyers.AddMoreGroupXml(getApplication(), cparr);
			break;
		default:
			break;
		}
		ReadySkip apiAccessor = new ReadySkip(new DirectAddOneGroupDLG(), xml, col_directAddOneGroup,
				(GroupsAppliction) getApplication());
		// The returned handle replaces col_directAddOneGroup; DirectAddOneGroupDLG checks it for
		// cancellation.
		col_directAddOneGroup = apiAccessor.directAddOneGroup();
		showDialog(0);
	}

	/**
	 * Message text from the dialog 6 box, sent with the join request in addOneGroup.
	 */
	private String ly;// 留言
	private XmlProtocol col;
	XmlProtocol col_addOneGroup;

	/**
	 * Sends a join request that carries the message ly for the row at postion in the list picked
	 * by index, setting id from the row's w, uid from its cm and key "reqgroup"; it is called from
	 * the dialog 6 confirm button with currenIndex and clickPos.
	 */
	private void addOneGroup(int index, int postion) {
		XMLRequestBodyers.AddOtherGroupXml xml = new XMLRequestBodyers.AddOtherGroupXml(getApplication(), ly);
		SearchGroupPOJO pojo = null;
		switch (index) {
		case relationListindex:
			pojo = relationList.get(postion);
			break;
		case exprienceListindex:
			pojo = exprienceList.get(postion);
			break;
		case cpListindex:
			pojo = cpList.get(postion);
			break;
		}
		xml.id = pojo.w;
		xml.uid = pojo.cm;
		xml.key = "reqgroup";
		ReadySkip apiAccessor = new ReadySkip(new AddOneGroupDLG(), xml, col_addOneGroup,
				(GroupsAppliction) getApplication());
		// The returned handle replaces col_addOneGroup, which both AddOneGroupDLG and the dialog 0
		// cancel listener use.
		col_addOneGroup = apiAccessor.addOneGroup();
		showDialog(0);
	}

	/**
	 * Removes dialog 0, printing any exception instead of letting it propagate.
	 */
	private void myRemoveDialog() {
		try {
			removeDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply handler for addOneGroup: it shows a success or a server message but does not change
	 * the row, because a request with a message is not an immediate join.
	 */
	class AddOneGroupDLG extends HDefaultDialog {
		@Override
		public void hit() {
			if (col_addOneGroup.isCancle())
				return;
			removeDialog(0);// 删除旋转的等待对话框
			// 解析数据
			try {
				BaseData data = dataCreator.getAddOneGroupData();
				if (data.isOk()) {
					// Only groupListRef is raised here, unlike the direct-join path, which also
					// sets groupMainRef.
					dataCreator.getFlagPOJO().groupListRef = true;
					clickPos = -1;
					Toast.makeText(RecommendACT.this, R.string.request_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RecommendACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A parse failure is reported to the user as a network error.
				Toast.makeText(RecommendACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			clickPos = -1;// 网络访问失败，也重置点击位置
			if (col_addOneGroup.isCancle())
				return;
			removeDialog(0);// 删除旋转的等待对话框
			Toast.makeText(RecommendACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter position of the row whose add control was last tapped; set to -1 after a join
	 * request succeeds or fails.
	 */
	public int clickPos;// 保存上次点击的控件所在位置
	private MemberOprateAdapter adapter;
	private FlowAdapterView viewFlow;
	private String[] names;
	private TitleFlowIndicatorView indicator;

	/**************************
	 * 详细页面
	 */
	private String groupId, at = "", tt;
	/**
	 * Set in doItemClick and passed by GroupDetDLG to GroupDetailACT as "isJoinGroup".
	 */
	private boolean isJoinGroup = false;

	/**
	 * A single listener serves all three lists, and it dispatches on switchPos rather than on
	 * parent, so the tapped list is taken to be the visible page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (switchPos) {
		case RELATION:
			doItemClick(relationListView, relationList, position);
			break;
		case CP:
			doItemClick(cpListView, cpList, position);
			break;
		case EXPRIENCE:
			doItemClick(exprienceListView, exprienceList, position);
			break;
		}
	}

	private void doItemClick(ListView listView, ArrayList<SearchGroupPOJO> groupList, int position) {
		// Header views come first in ListView positions; with one header, a tap at position 1 maps
		// to item 0, and a tap on the header gives -1 and returns.
		position = position - listView.getHeaderViewsCount();
		if (groupList.size() == 0 || position < 0)// 点击的是头部或列表为空
		{
			return;
		}
		SearchGroupPOJO pojo = groupList.get(position);
		groupId = pojo.w;
		at = pojo.at;
		tt = pojo.t;
		gname = pojo.to;
		isJoinGroup = !Tools.stringEquals(pojo.at, 2);
		// Saves the row's fields first, because loging runs go(groupId) later from a callback.
		loging();
	}

	/**
	 * Requests group details for groupId and shows a progress spinner; GroupDetDLG opens
	 * GroupDetailACT for request code 20 when the reply arrives.
	 */
	private void getGroupDet(String groupId) {
		// 组织xml对象
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.GroupDet groupXML = new XMLRequestBodyers.GroupDet(appliction);
		groupXML.w = groupId;
		ReadySkip apiAccessor = new ReadySkip(new GroupDetDLG(), groupXML, col_groupDet, appliction);
		col_groupDet = apiAccessor.getGroupDet();
		// 显示旋转对话框
		progressDialog = dialogUtils.showProgress(R.string.loading);
	}

	class GroupDetDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if (col_groupDet.isCancle())
				return;
			dismissProgress();
			Intent intent = new Intent(instance, GroupDetailACT.class);
			intent.putExtra("isJoinGroup", isJoinGroup);
			startActivityForResult(intent, 20);
		}

		@Override
		public void error() {
			if (col_groupDet.isCancle())
				return;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows dialog 0 and queues a task on the application that runs after login: on success it
	 * opens the group page, on error it toasts, and on fall it also sends the user to login.
	 */
	private void loging() {
		showDialog(0);
		GroupsAppliction.IafterLogin l = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {
				// 任务串行，在此执行主要任务
				myDismissDialog(0);
				go(groupId);
			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.net_exception, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				goLogin();
				Toast.makeText(instance, R.string.net_exception, Toast.LENGTH_SHORT).show();
			}

		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(l);
	}

	/**
	 * Puts id into the group-main data object from dataCreator, or into a new one if that call
	 * throws, then asks CacheHelper whether the file under cache/groupmain named after id can be
	 * used; for id "42" the path ends in groupmain/42. The answer is passed on as "read_cache".
	 */
	private void go(String id) {
		// 请求缓存
		GroupMainData data;
		boolean falg;
		try {
			data = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			data = new GroupMainData();
		}
		data.group_id = id;
		falg = CacheHelper.useObjCache(HandlerFactory.creator(52, getApplication()),
				"/data/data/miriren.groups/cache/groupmain/" + id);
		goNext(falg);
	}

	/**
	 * Opens GroupMainACT for request code 20 with the saved row fields; onActivityResult reloads
	 * the visible page when it returns result 21.
	 */
	private void goNext(boolean falg) {
		// 建立群组详情
		Intent intent = new Intent(instance, GroupMainACT.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("at", at);
		intent.putExtra("gName", gname);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", falg);
		intent.putExtra("t", tt);
		intent.putExtra("isRecommendgo", true);
		startActivityForResult(intent, 20);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**********************
	 * 关系群推荐
	 */
	private View relationView;
	private ListView relationListView;
	private SearchGroupAdapter relationAdapter;
	private ArrayList<SearchGroupPOJO> relationList;
	private XmlProtocol relationCol;
	private SimplePullDownView relationPullDownView;
	private boolean onRelationLoading;
	private boolean isRelationMore;
	public boolean only_set_relation_more = false;

	/**
	 * @param append
	 *            是否是加载更多
	 */
	private void getRelationGroupList(boolean append) {
		isRelationMore = append;

		getGroupList(append, relation_k1, "gtxtjg", x1);
	}

	private int relation_k1 = 0;
	private int exprience_k1 = 0;
	private int cp_k1 = 0;// 起始请求点
	private String x1 = "";

	/**
	 * Pauses image loading in the attached row views while a list flings, and resumes it in any
	 * other scroll state; only the current child views are searched for a quan_icon.
	 */
	private void searchAsyncImageViews(ViewGroup parent, boolean pause) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView iv = (AsyncImageView) parent.getChildAt(i).findViewById(R.id.quan_icon);
			if (iv != null)
				iv.setPaused(pause);
		}
	}

	/**
	 * Builds the relation page: an empty-state header as tall as the screen, pull-to-refresh that
	 * restarts at offset 0, load-more that keeps the offset, and an add handler for each row.
	 */
	private void initRelation() {
		relationPullDownView = (SimplePullDownView) relationView.findViewById(R.id.pull_down_view);
		int hp = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hp);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_groups_empty, null);
		vg.setLayoutParams(lp);
		relationPullDownView.setEmptyHeaderView(vg);

		relationPullDownView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				// Resetting relation_k1 makes a refresh start from the first result again.
				relation_k1 = 0;
				onRelationLoading = true;
				getRelationGroupList(false);
			}

			@Override
			public void onLoadMore() {
				onRelationLoading = true;
				getRelationGroupList(true);
			}
		});

		relationListView = (ListView) relationView.findViewById(R.id.list);
		relationListView.setCacheColorHint(Color.WHITE);
		relationListView.setOnItemClickListener(this);
		relationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check keeps the handler limited to this page's own list.
				if (relationListView == view) {
					boolean pause;
					pause = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
					searchAsyncImageViews(view, pause);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The list object is created once and shared with the adapter; the hit methods clear and
		// refill this same instance.
		relationList = new ArrayList<SearchGroupPOJO>();
		relationAdapter = new SearchGroupAdapter(relationList, (Activity) instance, relationListView);
		// Only the relation adapter calls setFromSearch(false); the other two keep the adapter's
		// default.
		relationAdapter.setFromSearch(false);
		relationListView.setAdapter(relationAdapter);
		relationAdapter.setmAddHandler(new SearchGroupAdapter.AddHandler() {

			@Override
			public void handleAdd(int position) {
				// When at is "2", the group is joined directly if sy is "0", and otherwise dialog
				// 6 asks for a message first; "1" and "0" only show a toast, and any other value
				// does nothing.
				clickPos = position;
				log.d(" position = " + position + " , at = " + relationList.get(position).at);
				if ("2".equals(relationList.get(position).at)) {
					// 直接加群
					currenIndex = relationListindex;
					if ("0".equals(relationList.get(position).sy)) {
						directAddOneGroup(currenIndex, position);
					} else {
						showDialog(6);
					}

				} else if ("1".equals(relationList.get(position).at)) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(RecommendACT.this, R.string.you_in_the_group, 0).show();
				} else if ("0".equals(relationList.get(position).at)) {
					Toast.makeText(RecommendACT.this, R.string.selfgroup_notjoin, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**************
	 * 经验分享群
	 */
	private View exprienceView;
	private ListView exprienceListView;
	private SearchGroupAdapter exprienceAdapter;
	private ArrayList<SearchGroupPOJO> exprienceList;
	private SimplePullDownView expriencePullDownView;
	private XmlProtocol exprienceCol;
	private boolean onExprienceLoading;
	private boolean isExprienceMore;
	public boolean only_set_exprience_more = true;

	/**
	 * @param append
	 *            是否是加载更多
	 */
	private void getExprienceGroupList(boolean append) {
		isExprienceMore = append;

		getGroupList(append, exprience_k1, "grmtjg", x1);
	}

	/**
	 * Same setup as initRelation except the empty header gets the experience tip text and there is
	 * no setFromSearch call.
	 */
	private void initExperience() {
		expriencePullDownView = (SimplePullDownView) exprienceView.findViewById(R.id.pull_down_view);
		int hp = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hp);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_groups_empty, null);
		TextView emptyTip = (TextView) vg.findViewById(R.id.no_recomment_tip);
		emptyTip.setText(R.string.no_exprience_groups_tip1);
		vg.setLayoutParams(lp);
		expriencePullDownView.setEmptyHeaderView(vg);

		expriencePullDownView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				exprience_k1 = 0;
				onExprienceLoading = true;
				getExprienceGroupList(false);
			}

			@Override
			public void onLoadMore() {
				onExprienceLoading = true;
				getExprienceGroupList(true);
			}
		});

		exprienceListView = (ListView) exprienceView.findViewById(R.id.list);
		exprienceListView.setCacheColorHint(Color.WHITE);
		exprienceListView.setOnItemClickListener(this);
		exprienceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (exprienceListView == view) {
					boolean pause;
					pause = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
					searchAsyncImageViews(view, pause);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		exprienceList = new ArrayList<SearchGroupPOJO>();
		exprienceAdapter = new SearchGroupAdapter(exprienceList, (Activity) instance, exprienceListView);
		exprienceListView.setAdapter(exprienceAdapter);
		exprienceAdapter.setmAddHandler(new SearchGroupAdapter.AddHandler() {

			@Override
			public void handleAdd(int position) {
				clickPos = position;
				log.d(" position = " + position + " , at = " + exprienceList.get(position).at);
				if ("2".equals(exprienceList.get(position).at)) {
					// 直接加群
					currenIndex = exprienceListindex;
					if ("0".equals(exprienceList.get(position).sy)) {
						directAddOneGroup(currenIndex, position);
					} else {
						showDialog(6);
					}

				} else if ("1".equals(exprienceList.get(position).at)) {
					Toast.makeText(RecommendACT.this, R.string.you_in_the_group, 0).show();
				} else if ("0".equals(exprienceList.get(position).at)) {
					Toast.makeText(RecommendACT.this, R.string.selfgroup_notjoin, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**************
	 * cp群
	 */
	private View cpView;
	private ListView cpListView;
	private SearchGroupAdapter cpAdapter;
	private ArrayList<SearchGroupPOJO> cpList;
	private SimplePullDownView cpPullDownView;
	private XmlProtocol cpCol;
	private boolean onCpLoading;
	private boolean isCpMore;
	public boolean only_set_cp_more = true;

	/**
	 * @param append
	 *            是否是加载更多
	 */
	private void getCpGroupList(boolean append) {
		isCpMore = append;

		getGroupList(append, cp_k1, "gcptjg", x1);
	}

	/**
	 * Same setup as initExperience, with the CP tip text, CP offset and CP handle.
	 */
	private void initCp() {
		cpPullDownView = (SimplePullDownView) cpView.findViewById(R.id.pull_down_view);
		int hp = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hp);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.recommend_groups_empty, null);
		TextView emptyTip = (TextView) vg.findViewById(R.id.no_recomment_tip);
		emptyTip.setText(R.string.no_cp_groups_tip1);
		vg.setLayoutParams(lp);
		cpPullDownView.setEmptyHeaderView(vg);

		cpPullDownView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				cp_k1 = 0;
				onCpLoading = true;
				getCpGroupList(false);
			}

			@Override
			public void onLoadMore() {
				onCpLoading = true;
				getCpGroupList(true);
			}
		});

		cpListView = (ListView) cpView.findViewById(R.id.list);
		cpListView.setCacheColorHint(Color.WHITE);
		cpListView.setOnItemClickListener(this);
		cpListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (cpListView == view) {
					boolean pause;
					pause = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
					searchAsyncImageViews(view, pause);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		cpList = new ArrayList<SearchGroupPOJO>();
		cpAdapter = new SearchGroupAdapter(cpList, (Activity) instance, cpListView);
		cpListView.setAdapter(cpAdapter);
		cpAdapter.setmAddHandler(new SearchGroupAdapter.AddHandler() {

			@Override
			public void handleAdd(int position) {
				clickPos = position;
				log.d(" position = " + position + " , at = " + cpList.get(position).at);
				if ("2".equals(cpList.get(position).at)) {
					// 直接加群
					currenIndex = cpListindex;
					if ("0".equals(cpList.get(position).sy)) {
						directAddOneGroup(currenIndex, position);
					} else {
						showDialog(6);
					}

				} else if ("1".equals(cpList.get(position).at)) {
					Toast.makeText(RecommendACT.this, R.string.you_in_the_group, 0).show();
				} else if ("0".equals(cpList.get(position).at)) {
					Toast.makeText(RecommendACT.this, R.string.selfgroup_notjoin, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 返回键关闭界面
	 */
	@Override
	public void onClick(View v) {
		// Only the left title button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a SearchGroupXML for the user's phone number with the given key, offset k1 as text,
	 * page size g1 of 50 and x1, then sends it through the handler and handle of the page in
	 * switchPos; so switchPos must already name the page whose key is passed. For example, a first
	 * relation load sends k1 "0" and also sets py to "0".
	 */
	private void getGroupList(boolean append, int k1, String key, String x1) {
		XMLRequestBodyers.SearchGroupXML groupXML = new XMLRequestBodyers.SearchGroupXML(getApplication(),
				loginData.telephonyNumber);
		groupXML.key = key;
		groupXML.k1 = String.valueOf(k1);
		groupXML.g1 = 50;
		groupXML.x1 = x1;
		ReadySkip apiAccessor;
		switch (switchPos) {
		case RELATION:
			groupXML.py = "0";
			apiAccessor = new ReadySkip(new GroupRelationDialog(), groupXML, relationCol,
					(GroupsAppliction) getApplication());
			relationCol = apiAccessor.searchGroup(append, RELATION);
			break;
		case CP:
			apiAccessor = new ReadySkip(new GroupCpDialog(), groupXML, cpCol, (GroupsAppliction) getApplication());
			cpCol = apiAccessor.searchGroup(append, CP);
			break;
		case EXPRIENCE:
			apiAccessor = new ReadySkip(new GroupExprienceDialog(), groupXML, exprienceCol,
					(GroupsAppliction) getApplication());
			exprienceCol = apiAccessor.searchGroup(append, EXPRIENCE);
			break;
		}
	}

	/**
	 * Last result read by each hit method, saved to the cache in onDestroy.
	 */
	public SearchGroupData RelationData = null;
	public SearchGroupData ExprienceData = null;
	public SearchGroupData CpData = null;

	/**
	 * 
	 * @return true表示没有取到数据，需要请求网络
	 */
	private boolean groupRelationHit() {
		// Returns true only when dataCreator gives null or throws, meaning the caller should ask
		// the network; after that it returns false, even when the server reported a failure.
		SearchGroupData data;
		try {
			data = RelationData = dataCreator.getSearchGroupData();
			if (data == null) {
				return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return true;
		}

		if (data.isOk()) {
			if (relationPullDownView.getVisibility() != View.VISIBLE)
				relationPullDownView.setVisibility(View.VISIBLE);
			// The server's k1 becomes the offset for the next load-more request.
			relation_k1 = data.k1;
			// The whole list is replaced by data.list, both for a refresh and for a load-more.
			relationList.clear();
			relationList.addAll(data.list);
			relationAdapter.setListData(relationList);
			// More pages exist while fewer rows are held than l1; 50 rows with l1 of 120 gives
			// true, and 120 rows with l1 of 120 gives false.
			relationPullDownView.setHasMore(relationList.size() < data.l1);
			// A plain refresh finishes with onRefreshComplete; a load-more, the first load, or a
			// load after a successful upload finishes with onLoadMoreComplete and clears the
			// one-shot flags.
			if (!isRelationMore && !only_set_relation_more && !isRelationFirst)
				relationPullDownView.onRefreshComplete(Hutils.getTime());
			else {
				if (only_set_relation_more)
					only_set_relation_more = false;
				isRelationFirst = false;
				relationPullDownView.onLoadMoreComplete(Hutils.getTime());
			}
		} else {
			Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
			if (isRelationMore)
				relationPullDownView.onLoadMoreComplete();
			else
				relationPullDownView.onRefreshComplete();
		}
		return false;
	}

	/**
	 * Same steps as groupRelationHit, applied to the experience page and its offset.
	 */
	private boolean groupExprienceHit() {
		SearchGroupData data;
		try {
			data = ExprienceData = dataCreator.getSearchGroupData();
			if (data == null) {
				return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return true;
		}

		if (data.isOk()) {
			if (expriencePullDownView.getVisibility() != View.VISIBLE)
				expriencePullDownView.setVisibility(View.VISIBLE);
			exprience_k1 = data.k1;
			exprienceList.clear();
			exprienceList.addAll(data.list);
			exprienceAdapter.setListData(exprienceList);

			expriencePullDownView.setHasMore(exprienceList.size() < data.l1);
			if (!isExprienceMore && !only_set_exprience_more && !isExprienceFirst)
				expriencePullDownView.onRefreshComplete(Hutils.getTime());
			else {
				if (only_set_exprience_more)
					only_set_exprience_more = false;
				isExprienceFirst = false;
				expriencePullDownView.onLoadMoreComplete(Hutils.getTime());
			}
		} else {
			Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
			if (isExprienceMore)
				expriencePullDownView.onLoadMoreComplete();
			else
				expriencePullDownView.onRefreshComplete();
		}
		return false;
	}

	/**
	 * Same steps as groupRelationHit for the CP page, plus a final notifyDataSetChanged on every
	 * path that reaches the end.
	 */
	private boolean groupCpHit() {
		SearchGroupData data;
		try {
			data = CpData = dataCreator.getSearchGroupData();
			if (data == null) {
				return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return true;
		}

		if (data.isOk()) {

			if (cpPullDownView.getVisibility() != View.VISIBLE)
				cpPullDownView.setVisibility(View.VISIBLE);
			cp_k1 = data.k1;
			cpList.clear();
			cpList.addAll(data.list);
			cpAdapter.setListData(cpList);
			cpPullDownView.setHasMore(cpList.size() < data.l1);
			if (!isCpMore && !only_set_cp_more && !isCpFirst)
				cpPullDownView.onRefreshComplete(Hutils.getTime());
			else {
				if (only_set_cp_more)
					only_set_cp_more = false;
				isCpFirst = false;
				cpPullDownView.onLoadMoreComplete(Hutils.getTime());
			}
		} else {
			Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
			if (isCpMore)
				cpPullDownView.onLoadMoreComplete();
			else
				cpPullDownView.onRefreshComplete();
		}
		cpAdapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * Network reply for a relation list request; on success the rows are applied through
	 * groupRelationHit, and on error the pull-down finishes according to isRelationMore.
	 */
	class GroupRelationDialog extends HDDialog {
		@Override
		public void hit() {
			if (relationCol.isCancle())
				return;
			dismissProgress();
			onRelationLoading = false;
			groupRelationHit();
		}

		@Override
		public void error() {
			if (relationCol.isCancle())
				return;
			onComplete(relationPullDownView, isRelationMore);
			onRelationLoading = false;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Network reply for a CP list request; it works like GroupRelationDialog but uses the CP
	 * handle, flags and pull-down.
	 */
	class GroupCpDialog extends HDDialog {
		@Override
		public void hit() {
			if (cpCol.isCancle())
				return;
			dismissProgress();
			onCpLoading = false;
			groupCpHit();
		}

		@Override
		public void error() {
			if (cpCol.isCancle())
				return;
			onComplete(cpPullDownView, isCpMore);
			onCpLoading = false;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Network reply for an experience list request; it works like GroupRelationDialog but uses the
	 * experience handle, flags and pull-down.
	 */
	class GroupExprienceDialog extends HDDialog {
		@Override
		public void hit() {
			if (exprienceCol.isCancle())
				return;
			dismissProgress();
			onExprienceLoading = false;
			groupExprienceHit();
		}

		@Override
		public void error() {
			if (exprienceCol.isCancle())
				return;
			onComplete(expriencePullDownView, isExprienceMore);
			onExprienceLoading = false;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends the pull-down's busy state without a time stamp, choosing load-more or refresh
	 * completion from isMore.
	 */
	private void onComplete(SimplePullDownView simplePullDownView, boolean isMore) {
		if (isMore)
			simplePullDownView.onLoadMoreComplete();
		else
			simplePullDownView.onRefreshComplete();
	}

	/**
	 * 获得屏幕大小
	 */
	private void getScreenWH() {
		// Reads the default display's metrics into hp and wp and builds params from them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		hp = dm.heightPixels;
		wp = dm.widthPixels;
		params = new LinearLayout.LayoutParams(wp, hp);
	}

	/**
	 * Creates the dialogs by id: 0 and 1 are cancelable spinners whose cancel listeners cancel
	 * pending request handles, and 6 is the message box used before a join request that needs a
	 * message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		/***********************
		 * 1.对话框部分
		 */
		Dialog dialog = new ProgressDialog(this);
		((ProgressDialog) dialog).setMessage(getString(R.string.loading));
		((ProgressDialog) dialog).setIndeterminate(true);
		((ProgressDialog) dialog).setCancelable(true);
		// Activity-managed dialogs are created once per id and reused until removed, so dialog 6
		// keeps the same d1 and ly_edit across uses.
		switch (id) {
		case 0:
			((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Only the handles that are not null are cancelled, so cancelling works whichever
				// request is pending.
				@Override
				public void onCancel(DialogInterface dialogInterface) {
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
			((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {

					try {
						col.cancle();
					} catch (Exception e) {

					}
				}
			});
			break;
		case 6:
			/***********************
			 * 2.按钮部分（确定和取消）。
			 */
			d1 = new Dialog(this, R.style.creategroupdialog1);

			// The message dialog has confirm and cancel buttons and a text box for the message.
			View common = inflater.inflate(R.layout.dlg_addgroup, null);
			Button yes_btn = (Button) common.findViewById(R.id.yes_btn);
			Button cancel_btn = (Button) common.findViewById(R.id.cancel_btn);
			/***********************
			 * 3.添加对话框内的EditText控件
			 */
			ly_edit = (EditText) common.findViewById(R.id.ly_edit); // 留言输入框
			// Confirm copies the message into ly, closes the dialog, clears the box for the next
			// use and sends the join request for currenIndex and clickPos.
			yes_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String s = ly_edit.getText().toString();
					if (s == null)
						ly = "";
					ly = s;
					if (d1 != null && d1.isShowing()) {
						d1.dismiss();
					}
					ly_edit.setText(""); // 退出时恢复初态（初始化）
					addOneGroup(currenIndex, clickPos);
				}
			});
			// Cancel closes the dialog and clears the box without sending anything.
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (d1 != null && d1.isShowing()) {

						d1.dismiss();
					}
					ly_edit.setText("");
				}
			});
			d1.setContentView(common);
			dialog = d1;
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	private Dialog d1;
	private EditText ly_edit;

	/**
	 * When a group page opened with request code 20 returns result 21, the visible page restarts
	 * from offset 0 and reloads from the network.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20 && resultCode == 21) {
			switch (switchPos) {
			case RELATION:
				relation_k1 = 0;
				onRelationLoading = true;
				getRelationGroupList(false);
				break;
			case CP:
				cp_k1 = 0;
				onCpLoading = true;
				getCpGroupList(false);
				break;
			case EXPRIENCE:
				exprience_k1 = 0;
				onExprienceLoading = true;
				getExprienceGroupList(false);
				break;

			}
		}
	}

}
