/*
 * Shows the signed-in user's contacts, fetched after the phone address book is uploaded, as one
 * list: a fixed weibo-friends entry row, then a section for contacts with st 0, then one for st 1.
 * onCreate builds the lists, and UpTContent picks one of three paths from loginData.us and dus:
 * upload through UploadAddressBookTask, fetch the friend list, or ask the user to allow uploading.
 * Each server request goes through ReadySkip with an inner callback class, and the returned
 * XmlProtocol is kept in a field so the callback and the progress dialog's cancel listener can
 * check or cancel it. Each fetch replaces data, add_friend rebuilds gcArrList in place for the
 * adapter, and the search box filters the raw contacts in gcArrData. Checked rows, plus any picked
 * on the weibo screen, go to NewGroupACT from the bottom bar.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupContactsData;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.WeiboData;
import miriren.groups.parser.WeiboListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.task.UploadAddressBookTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsACT extends BaseACT implements SimplePullDownView.OnRefreshListioner {
	protected Handler h;

	private Context instance;

	private ListView mListView;

	protected LinearLayout left_layout;
	private SimplePullDownView mPullDownView;
	private SearchUserAdapter adapter;
	private String url;
	private EditText search_group;
	protected TextView center_txt;
	private EditText search;
	private View bottomLL;

	private XmlProtocol col;
	private int k1;
	private String keyword;
	private int x1;
	/**
	 * True while the search box holds text other than "-"; getSearchList then leaves the fixed
	 * entry rows out of the results.
	 */
	private boolean onSearch;
	/**
	 * Contacts checked on the weibo friend screen, returned through onActivityResult for request
	 * 100 and appended to the selection on the bottom-bar click.
	 */
	private ArrayList<GroupContactsPOJO> CheckArr;

	/**
	 * Fixed entry rows that head the list in normal mode; initData adds the single weibo entry.
	 */
	private ArrayList<GroupContactsPOJO> gcArr;
	/**
	 * The list instance the adapter displays; it is cleared and refilled in place, then passed to
	 * setListData again.
	 */
	private ArrayList<GroupContactsPOJO> gcArrList;
	/**
	 * After add_friend this refers to data.list itself, the raw contacts without section headers,
	 * which is what search filters.
	 */
	private ArrayList<GroupContactsPOJO> gcArrData;
	/**
	 * Section buffers rebuilt by add_friend; each starts with a lable 4 header row when it has
	 * members.
	 */
	private ArrayList<GroupContactsPOJO> stData;
	private ArrayList<GroupContactsPOJO> NostData;
	/**
	 * Chooses whether Find_friendDLG finishes the pull-down view as load-more or as refresh.
	 */
	private boolean isMore = false;
	/**
	 * Set by onRefresh so getFind_friendList skips the progress dialog while the pull-down header
	 * shows progress.
	 */
	private boolean refreshing = false;
	private ArrayList<WeiboPOJO> weibolist;
	/**
	 * Set when the user taps the weibo entry or a browser is opened for authorisation; onRestart
	 * then requests the weibo list again.
	 */
	private boolean openweb = false;
	private int auth_sina;
	public GroupContactsData data;
	XmlProtocol weibocol;
	XmlProtocol getweibolistcol;
	private XmlProtocol cardcol;

	XmlProtocol regcol;
	public static boolean isopen = false;
		
	/**
	 * Callbacks from UploadAddressBookTask; show and setPercent are left empty, so only the
	 * progress dialog passed to the task reports progress.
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
			dismissProgress();
			try {
				BaseData data = dataCreator.getIsOk();
				if (data.isOk()) {
					Toast.makeText(instance,
							R.string.upl_contacts_suc, Toast.LENGTH_SHORT)
							.show();
					showDialog(0);
					// Setting us and dus to "1" in memory and in the logon row makes UpTContent
					// and onRestart take the fetch path later, so the address book is not uploaded
					// again.
					loginData.us = 1;
					loginData.dus = "1";
					ContentValues cv =new ContentValues();
					cv.put("us", "1");
					getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
					getFind_friendList(false);

				}
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void error() {
		// The error toast appears only if the user did not cancel the upload.
		if (!uplTask.uplCol.isCancle()) {
			dismissProgress();
			Toast.makeText(instance,
					R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}

	}

};
private UploadAddressBookTask uplTask;

/**
 * Handles both upload prompts; resultCode 10 comes from the top-right button and 11 from the
 * prompt in UpTContent.
 */
DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

	@Override
	public void doPositiveClick(DialogInterface dialog, int which,
			int resultCode) {
		switch (resultCode) {
		case 10:
			// When au is "0" the user goes to CheckingTelEditAct instead of uploading.
			if (Tools.stringEquals("0", loginData.au)) {
			Intent intent = new Intent();
			intent.setClass(FindFriendsACT.this,
					CheckingTelEditAct.class);
			startActivity(intent);
		} else {
			progressDialog = dialogUtils
					.showProgress(R.string.loading);
			// 上传通讯录
			uplTask = new UploadAddressBookTask(
					getApplication(),uplDialog , progressDialog,null);
			uplTask.execute();
		}
			break;
		case 11:
			// 请求修改us=1;
			SetUsValues("1");
			break;
		default:
			break;
		}

	}

	@Override
	public void doNegativeClick(DialogInterface dialog, int which,
			int resultCode) {
		// 点击否
	}

};

/**
 * 注册用的数据对象
 */
private RegInfoData regData = null;

/**
 * Order matters: the lists and data must exist before initData, because add_friend reads
 * data.list, and initView hands the already filled gcArrList to the adapter before UpTContent
 * starts any request.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	instance = this;

	gcArr = new ArrayList<GroupContactsPOJO>();
	gcArrList = new ArrayList<GroupContactsPOJO>();
	gcArrData = new ArrayList<GroupContactsPOJO>();
	stData = new ArrayList<GroupContactsPOJO>();
	NostData = new ArrayList<GroupContactsPOJO>();
	isopen = false;
	imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	data = new GroupContactsData();
	initData();
	initView();
	
	
	// 联系人上传
	UpTContent();
}

@Override
protected void doResume() throws Exception {
}


/**
 * Traced cases: us "1" with dus "0" uploads the address book; us "1" with any other dus only
 * fetches the list; any other us shows the upload prompt with code 11.
 */
public void UpTContent() {
	if (Tools.stringEquals("1", loginData.us)) {
		if (Tools.stringEquals("0", loginData.dus)) {
			progressDialog = dialogUtils.showProgress(R.string.loading);
			uplTask = new UploadAddressBookTask(
					getApplication(), uplDialog,progressDialog,null);
			uplTask.execute();
		} else {
			getFind_friendList(false);
		}
	} else {
			dialogUtils
					.showAlertDialog(R.string.upload_address_book2, -1, null,
							back, 11, true);
		}
	}

/**
 * 修改是否允许上传通讯录信息
 * 
 * @param t
 *            1 是 0否
 */
public void SetUsValues(String t) {
		files = new HFormFile[0];
		XMLRequestBodyers.RegPerfectPicXml vx = new XMLRequestBodyers.RegPerfectPicXml(getApplication(),
				files);
		vx.us =t;

		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		isStartUp = true;
		ReadySkip readySkip = new ReadySkip(new RegHD(), vx, regcol,
				appliction);
		regcol = readySkip.regInfoPerfect();
		showDialog(0);
	}


	/**
	 * 发送信息
	 * 
	 * @param tel
	 *            接收号码
	 * @param hasBody
	 *            是否自动填入消息
	 */
	public void sendMessage(String tel, boolean hasBody) {
		Util.updateStatistics(this, "send_sms");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with an sms: URI opens a messaging app addressed to tel; the invitation
		// text is added only when hasBody is true.
		intent.setData(Uri.parse("sms:" + tel));
		if (hasBody) {
			intent.putExtra("sms_body", getString(R.string.invate_string));
		}
		startActivity(intent);
	}

	protected InputMethodManager imm;
	HFormFile[] files = new HFormFile[1];

	/**
	 * 获得通讯录中的好友列表
	 * 
	 * @param wantAppend
	 *            是否是加载更多
	 */
	private void getFind_friendList(boolean wantAppend) {
		String uid = loginData.uid;
		XMLRequestBodyers.FindFriendXML findfriendxml = new XMLRequestBodyers.FindFriendXML(this,
				uid, false);
		if (!refreshing) {
			showDialog(0);
		}
		findfriendxml.k1 = k1;
		findfriendxml.g1 = 10000;
		findfriendxml.x1 = x1;
		findfriendxml.py = loginData.us;
		ReadySkip groupList = new ReadySkip(new Find_friendDLG(),
				findfriendxml, col, (GroupsAppliction) getApplication());
		col = groupList.findFrd(wantAppend);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.search_user;
	}

	/**
	 * 添加微博好友入口并排版好友列表
	 */
	private void initData() {
		String[] dst = getResources().getStringArray(R.array.find_friend_menu);
		final int len = dst.length;
		GroupContactsPOJO gContactsPOJO = new GroupContactsPOJO();
		gContactsPOJO.targetClass = FindWeibo_friendACT.class;
		gContactsPOJO.lable = 1;
		gContactsPOJO.name = getString(R.string.weibo_friend);
		gcArr.add(gContactsPOJO);
		add_friend();
	}

	/**
	 * 筛选器
	 * 
	 * @param list
	 * @param keyword
	 */
	private void getSearchList(List<GroupContactsPOJO> list, String keyword) {
		gcArrList.clear();
		if (!onSearch) {
			gcArrList.addAll(gcArr);
		}
		for (GroupContactsPOJO gPOJO : list) {
			if (gPOJO.ni != null && gPOJO.ni.indexOf(keyword) != -1) {
				gcArrList.add(gPOJO);
			} else if (gPOJO.bni != null && gPOJO.bni.indexOf(keyword) != -1) {
				gcArrList.add(gPOJO);
			}
		}
	}

	/**
	 * 无搜索时,恢复搜集合
	 */
	private void copyList() {
		isSearchNO = true;
		add_friend();
		adapter.setListData(gcArrList);
		isSearchNO = false;
	}

	private boolean isSearchNO = false;

	/**
	 * 页面排版
	 */
	private void add_friend() {
		gcArrList.clear();
		if (!isSearchNO) {
			gcArrData.clear();
		}
		stData.clear();
		NostData.clear();
		gcArrList.addAll(gcArr);
		try {
			gcArrData = data.list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (gcArrData != null && !"".equals(gcArrData)) {
			for (int i = 0; i < gcArrData.size(); i++) {
				GroupContactsPOJO datas = gcArrData.get(i);
				switch (datas.st) {
				case 0:
					if (stData.size() <= 0) {
						GroupContactsPOJO gContactsPOJO = new GroupContactsPOJO();
						gContactsPOJO.lable = 4;
						gContactsPOJO.name = getString(R.string.st_quan_friend);
						stData.add(gContactsPOJO);
					}
					stData.add(datas);
					break;
				case 1:
					if (NostData.size() <= 0) {
						GroupContactsPOJO gContactsPOJO = new GroupContactsPOJO();
						gContactsPOJO.lable = 4;
						gContactsPOJO.name = getString(R.string.Nost_quan_friend);
						NostData.add(gContactsPOJO);
					}
					NostData.add(datas);
					break;
				}
			}
		}
		gcArrList.addAll(stData);
		gcArrList.addAll(NostData);
	}

	/**
	 * The bottom bar starts hidden; the adapter callback shows it for position 0 and hides it for
	 * position 1.
	 */
	private void initView() {
		mPullDownView = (SimplePullDownView) findViewById(R.id.find_pull_down_view);
		mPullDownView.setRefreshListioner(this);
		center_txt = (TextView) findViewById(R.id.title);
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(textWatcher);
		bottomLL = findViewById(R.id.bottomLL);
		bottomLL.setOnClickListener(doClick);
		bottomLL.setVisibility(View.GONE);

		center_txt.setTextSize(20);
		center_txt.setText(R.string.search_user);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		findViewById(R.id.btn_right_2).setOnClickListener(doClick);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		findViewById(R.id.btn_right_2).setBackgroundResource(
				R.drawable.top_find);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(Color.WHITE);
		adapter = new SearchUserAdapter(gcArrList, "", this, mListView);
		adapter.setCallback(new SearchUserAdapter.CallBack() {

			@Override
			public void handleClick(int position) {

				switch (position) {
				case 0:
					showTab();
					break;
				case 1:
					closeTab();
					break;

				}

			}
		});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions count the list's header views, which gcArrList does not hold.
				GroupContactsPOJO cr = gcArrList.get(position - mListView.getHeaderViewsCount());
				if (cr.lable == 1) {
					openweb=true;
					getWeiboList();
				}
				// Only contact rows (lable 5) with st 0 open a profile; section headers built in
				// add_friend carry lable 4.
				if (cr.lable == 5 && cr.st == 0) {
					initMyInfo("he", cr.uid);
				}
			}
		});
	}

	/**
	 * 搜索框输入监听
	 */

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// An empty box or a lone "-" restores the full sectioned layout; any other text
			// filters the raw contacts.
			if (Tools.isEmpty(s.toString()) || s.toString().trim().equals("-")) {
				onSearch = false;
				copyList();
			} else {
				onSearch = true;
				getSearchList(gcArrData, s.toString());
				adapter.setListData(gcArrList);
			}
			if (gcArrList == null) {

			}
		}
	};

	private View.OnClickListener doClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			// getCheckValue rebuilds sumCheckArr from the checked rows on screen, then the weibo
			// selections are appended and all of them are passed to NewGroupACT before this screen
			// closes.
			case R.id.bottomLL:
				getCheckValue();
				if (CheckArr != null) {
					sumCheckArr.addAll(CheckArr);
				}
				Intent intent = new Intent(FindFriendsACT.this, NewGroupACT.class);
				intent.putParcelableArrayListExtra("findfriendData", sumCheckArr);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_right_2:
				dialogUtils.showAlertDialog(R.string.upload_address_book2, -1,
						null, back, 10, true);
				break;

			}
		}
	};

	/**
	 * Rejects an empty query with a toast and resets k1 to 0 before requesting the list again.
	 */
	private void doSearch() {
		// 搜索的查询条件
		String tString = search_group.getText().toString();
		if (tString == null || tString.length() == 0) {
			Toast.makeText(instance, R.string.group_name_no_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		keyword = tString;
		k1 = 0;
		showDialog(0);
		getFind_friendList(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 is the weibo friend screen started by WeiboListDialog, and resultCode 200
		// carries its selection; a non-empty selection shows the bottom bar and clears openweb.
		if (requestCode == 100) {
			if (resultCode == 200) {
				if (data != null) {
					CheckArr = data
							.getParcelableArrayListExtra("CheckArr");

					if (CheckArr.size() > 0) {
						showTab();
						openweb=false;
					}

				}
			}

		}

	}

	/**
	 * Ignores results from a cancelled col. On success it replaces data, rebuilds the list and
	 * enables more loading while k1 is below l1, for example k1 20 and l1 50 gives true; the two
	 * branches differ only in which completion they call.
	 */
	class Find_friendDLG extends HDefaultDialog {

		@Override
		public void hit() {
			if (!col.isCancle()) {
				myDismissDialog(0);
				try {
					data = dataCreator
							.getGroupContactsData();
					log.d(" data.list.size = " + data.list.size());
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (data.isOk()) {
					if (isMore) {
						add_friend();
						adapter.setListData(gcArrList);
						mPullDownView
								.setHasMore(data.k1 >= data.l1 ? false : true);
						mPullDownView
								.onLoadMoreComplete(Hutils.getTime());
					} else {
						add_friend();
						adapter.setListData(gcArrList);
						mPullDownView
								.setHasMore(data.k1 >= data.l1 ? false : true);
						mPullDownView
								.onRefreshComplete(Hutils.getTime());

					}
				} else {
					Toast.makeText(instance, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
					if (isMore) {
						mPullDownView.onLoadMoreComplete();
					} else {
						mPullDownView.onRefreshComplete();
					}
				}
				refreshing = false;
			}
		}

		@Override
		public void error() {
			// Further loading is turned off even when the request was cancelled.
			mPullDownView.setHasMore(false);
			if (!col.isCancle()) {
				myDismissDialog(0);
				Toast.makeText(instance,
						R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				if (isMore) {
					mPullDownView.onLoadMoreComplete();
				} else {
					mPullDownView.onRefreshComplete();
				}
			}
		}
	}

	public void getCheckValue() {
		// A new list on each call keeps repeated bottom-bar clicks from collecting the same rows
		// twice.
		sumCheckArr = new ArrayList<GroupContactsPOJO>();
		for (int i = 0; i < gcArrList.size(); i++) {
			if (gcArrList.get(i).isChecked()) {
				sumCheckArr.add(gcArrList.get(i));

			}
		}
	}
	private ArrayList<GroupContactsPOJO> sumCheckArr;

	/**
	 * Requests the authorisation URL for the given weibo id; WeiboDialog opens it.
	 */
	private void reqToWeibo(String sina)
	{
		showDialog(0);
		 XMLRequestBodyers.WeiboXml weiboXml = new XMLRequestBodyers.WeiboXml(this, sina);
		  ReadySkip weibo = new ReadySkip(new WeiboDialog(sina), weiboXml,
				 weibocol,(GroupsAppliction)getApplication());
		  weibocol = weibo.reqToWeibo();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog myprogress = new ProgressDialog(this);
		myprogress.setMessage(getString(R.string.loading));
		myprogress.setIndeterminate(true);
		myprogress.setCancelable(true);
		switch (id) {
		case 0:
			myprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					try {
						if (col != null)
							col.cancle();
						if(cardcol!=null)
							cardcol.cancle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return myprogress;
		case 1:
			myprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					try {
						col.cancle();
					} catch (Exception e) {
					}
				}
			});
			return myprogress;
		}
		return null;
	}

	/**
	 * Decodes the Base64 url from the response and opens it with GroupUtil.openUrl; openweb is
	 * then set so that onRestart fetches the weibo list again, which re-reads the oa flag.
	 */
	class WeiboDialog extends HDDialog {
		String id;

		public WeiboDialog(String id) {
			super();
			this.id = id;
		}

		@Override
		public void hit() {
			if (!weibocol.isCancle()) {
				myDismissDialog(0);
				try {

					WeiboData data = dataCreator.getWeiboData();
					if (data.isOk()) {
						try {
							url = data.url;
							byte[] byt = Base64Coder.decode(url);
							String sult = new String(byt);
							GroupUtil.openUrl(new String(byt), FindFriendsACT.this);
							openweb = true;
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(FindFriendsACT.this, R.string.start_browse_failure,Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(FindFriendsACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
		}
	}

	/**
	 * When the us update succeeds, this branches the same way as prompt code 10:
	 * CheckingTelEditAct if au is "0", otherwise an address book upload.
	 */
	class RegHD extends HDDialog {

		@Override
		public void hit() {
			if (!regcol.isCancle()) {
				myDismissDialog(0);
				try {
					regData = dataCreator.getRegInfoData();
					if (regData.isOk()) {
						if (Tools.stringEquals("0", loginData.au)) {
							Intent intent = new Intent();
							intent.setClass(FindFriendsACT.this,
									CheckingTelEditAct.class);
							startActivity(intent);
						} else {
							progressDialog = dialogUtils
									.showProgress(R.string.loading);
							// 上传通讯录
							uplTask = new UploadAddressBookTask(
									getApplication(),uplDialog ,progressDialog,null);
							uplTask.execute();
						}
					}

				} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void error() {
		if (!regcol.isCancle()) {
			myDismissDialog(0);
			Toast.makeText(FindFriendsACT.this,
					R.string.net_error, Toast.LENGTH_LONG).show();
		}

	}

}
public boolean isStartUp = false;

/**
 * The bar is set to GONE only when the close animation ends, so the animation stays visible.
 */
private void closeTab() {
	Animation tab_close = AnimationUtils.loadAnimation(instance,
			R.anim.tab_close);
	tab_close.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bottomLL.setVisibility(View.GONE);

		}
	});
	bottomLL.startAnimation(tab_close);
}

private void showTab() {
	// The bar is made visible before its show animation starts, so the animation plays on a shown
	// view.
	bottomLL.setVisibility(View.VISIBLE);
	Animation tab_show = AnimationUtils.loadAnimation(instance,
			R.anim.tab_show);
	bottomLL.startAnimation(tab_show);
}

public void getWeiboList() {
	showDialog(0);
	XMLRequestBodyers.WeiboListXml xml = new XMLRequestBodyers.WeiboListXml(this);
	ReadySkip weibolistreq = new ReadySkip(new WeiboListDialog(), xml,
			getweibolistcol,(GroupsAppliction)getApplication());
	getweibolistcol = weibolistreq.getWeiboList();
}


/**
 * Looks for the weibo entry with id "1" and stores its oa value as the auth flag together with its
 * id. With flag 0 it requests the authorisation URL, but only while openweb is set; otherwise it
 * opens the weibo friend screen for result 100. A non-numeric oa makes parseInt throw, and the
 * outer catch handles it.
 */
class WeiboListDialog extends HDDialog {
	@Override
	public void hit() {
		if (!getweibolistcol.isCancle()) {
			myDismissDialog(0);
			try {
				WeiboListData data = dataCreator.getWeiboListData();
				if (data.isOk()) {
					weibolist = data.listdata;
					for (int i = 0; i < weibolist.size(); i++) {
						WeiboPOJO po = weibolist.get(i);
						if ("1".equals(po.id)) {
							SettingHelper.save_auth_sina(instance, Integer.parseInt(po.oa));
							SettingHelper.save_sina_id(instance, po.id);
							auth_sina = SettingHelper.get_auth_sina(instance);
							if (auth_sina == 0) {	
								if(openweb){
									reqToWeibo("1");							
								}											
							} else {
								openweb = false;
								Intent intent = new Intent(FindFriendsACT.this,
										FindWeibo_friendACT.class);
								startActivityForResult(intent, 100);
							}
						}
					}
				} else {
					Toast.makeText(FindFriendsACT.this, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void error() {
		myDismissDialog(0);
		Toast.makeText(instance,
				R.string.getweibolist_failure,
				Toast.LENGTH_SHORT).show();
	}

};
@Override
protected void onRestart() {
	super.onRestart();
	// Returning from the browser repeats the weibo list check once; openweb is cleared first so
	// the check runs only once.
	if (openweb) {
		openweb = false;
		getWeiboList();

	}
	// Once dus is "1", every return to this screen reloads the friend list.
	if (Tools.stringEquals("1", loginData.dus)) {
		getFind_friendList(false);

	}
}

/**
 * Restarts from k1 0 as a refresh, without the progress dialog.
 */
public void onRefresh() {
	k1 = 0;
	isMore = false;
	refreshing = true;
	getFind_friendList(false);
}

/**
 * Asks findFrd to append, and marks isMore so the callback finishes load-more instead of refresh.
 */
public void onLoadMore() {
	isMore = true;
	refreshing = false;
	getFind_friendList(true);
}

}
