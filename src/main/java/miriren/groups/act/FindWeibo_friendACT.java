/*
 * Shows the user's Weibo friends in a pull-down list where they can be ticked, or invited when
 * they are not members yet. Each request goes through ReadySkip, which returns an XmlProtocol
 * handle kept in col or yaoqingCol so that the loading dialog can cancel it. Replies arrive in
 * WeiboFriendDLG or YaoqingDLG, which read the parsed data from dataCreator. The refreshing flag
 * keeps pull-to-refresh and load-more from also showing the modal loading dialog. The right header
 * button returns the chosen friends, while the left button and Back return 201.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.Find_weibo_friendAdapter;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupContactsData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.SimplePullDownView.OnRefreshListioner;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;

import java.util.ArrayList;

/**
 * 微博好友: my Weibo friends (`wbff`). Those already here can be ticked and go back as "CheckArr"
 * (result 200, 201 without a choice); the others get an invitation through Weibo.
 */
public class FindWeibo_friendACT extends BaseACT implements OnRefreshListioner {
	/** picks made on the calling screen; the adapter ticks and removes those it shows */
	public ArrayList<GroupContactsPOJO> arrnewgrouplist;
	/** uids already chosen on the calling screen, shown as chosen */
	public ArrayList<String> allchecklistuid;

	/**
	 * Replaced whole by each successful reply; the adapter shares this same list object.
	 */
	private ArrayList<GroupContactsPOJO> arrList = new ArrayList<GroupContactsPOJO>();
	private Find_weibo_friendAdapter adapter;
	private SimplePullDownView mPullDownView;
	/**
	 * True while a pull-down refresh or load-more is in progress; both callbacks clear it first
	 * thing.
	 */
	private boolean refreshing;
	private XmlProtocol col;
	private XmlProtocol yaoqingCol;

	@Override
	protected int getLayoutID() {
		return R.layout.tcontacts_xml;
	}

	@Override
	protected void doResume() throws Exception {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either extra can be missing and leave the field null; the right button checks
		// arrnewgrouplist before adding from it.
		arrnewgrouplist = getIntent().getParcelableArrayListExtra("newgroupselectcontacts");
		allchecklistuid = getIntent().getStringArrayListExtra("allchecklist");
		setUpViews();
		getWeiboFriendList(false);
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(R.string.weibo_friend);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultFinish();
			}
		});
		btn_right_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<GroupContactsPOJO> checkArr = new ArrayList<GroupContactsPOJO>();
				if (arrnewgrouplist != null)
					checkArr.addAll(arrnewgrouplist);
				// The result list holds the caller's earlier picks first, followed by those ticked
				// here.
				for (Object o : adapter.getCheckedlist())
					checkArr.add((GroupContactsPOJO) o);
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("CheckArr", checkArr);
				setResult(200, intent);
				finish();
			}
		});
	}

	@Override
	protected void setUpViews() {
		mPullDownView = (SimplePullDownView) findViewById(R.id.find_pull_down_view);
		mPullDownView.setRefreshListioner(this);
		ListView lv = (ListView) findViewById(R.id.Tcontacts_list);
		lv.setCacheColorHint(Color.WHITE);
		// The adapter starts on the still-empty arrList and gets the real data through
		// setListData().
		adapter = new Find_weibo_friendAdapter(arrList, "", this, lv, null);
		lv.setAdapter(adapter);
	}

	private void getWeiboFriendList(boolean isMore) {
		XMLRequestBodyers.FindFriendXML xml = new XMLRequestBodyers.FindFriendXML(this, loginData.uid, true);
		if (!refreshing) {
			// The modal loading dialog appears only for the first load; pull gestures show their
			// own progress in the pull-down view.
			showDialog(0);
		}
		// Load-more sends the number of rows already shown, e.g. 25 after a first page of 25,
		// while a refresh sends 0.
		xml.k1 = isMore ? arrList.size() : 0;
		xml.g1 = 10000;
		xml.py = loginData.us;
		// col becomes the handle for this request, which WeiboFriendDLG checks for cancellation
		// and the dialog can cancel.
		col = new ReadySkip(new WeiboFriendDLG(isMore), xml, col, (GroupsAppliction) getApplication()).findFrd(isMore);
	}

	/** Invites a Weibo friend who is not here yet, through Weibo. */
	public void getweiboyao(String wbid, String wbnc, String uid) {
		// Uses dialog 0, whose cancel listener cancels both col and yaoqingCol, so cancelling an
		// invitation also cancels a running list load.
		XMLRequestBodyers.YaoqingWeiboFriendXML xml = new XMLRequestBodyers.YaoqingWeiboFriendXML(this);
		xml.k = "wbyq";
		xml.uid = uid;
		xml.wbid = wbid;
		xml.wbni = wbnc;
		showDialog(0);
		yaoqingCol = new ReadySkip(new YaoqingDLG(), xml, yaoqingCol, (GroupsAppliction) getApplication()).yaoQingWeiBoFriend(this);
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		getWeiboFriendList(false);
	}

	@Override
	public void onLoadMore() {
		refreshing = true;
		getWeiboFriendList(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getText(R.string.loading));
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling dismisses the dialog itself, so the reply handlers skip
					// myDismissDialog() once they see the cancel.
					if (col != null)
						col.cancle();
					if (yaoqingCol != null)
						yaoqingCol.cancle();
				}
			});
			return pd;
		}
		return super.onCreateDialog(id);
	}

	class WeiboFriendDLG extends HDefaultDialog {
		private boolean isMore;

		WeiboFriendDLG(boolean isMore) {
			this.isMore = isMore;
		}

		@Override
		public void hit() {
			// Cleared before the cancel check, so a cancelled load still lets the next pull show
			// its own progress.
			refreshing = false;
			if (col.isCancle())
				return;
			myDismissDialog(0);
			GroupContactsData data;
			try {
				data = dataCreator.getGroupContactsData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (data.isOk()) {
				// A successful reply replaces arrList and the adapter's data in both modes,
				// including load-more.
				arrList = data.list;
				adapter.setListData(arrList);
				// More rows are offered while data.k1 is below data.l1; for example, k1 20 and l1
				// 35 keep load-more enabled.
				mPullDownView.setHasMore(data.k1 < data.l1);
			} else {
				Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
			}
			complete();
		}

		@Override
		public void error() {
			refreshing = false;
			// Load-more is switched off after any network error, even when the request was
			// cancelled.
			mPullDownView.setHasMore(false);
			if (col.isCancle())
				return;
			myDismissDialog(0);
			showToast(R.string.net_error);
			complete();
		}

		/**
		 * Ends whichever gesture started the request, stamping it with the current time from
		 * Hutils.getTime().
		 */
		private void complete() {
			if (isMore) {
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			} else {
				mPullDownView.onRefreshComplete(Hutils.getTime());
			}
		}
	}

	class YaoqingDLG extends HDDialog {
		@Override
		public void hit() {
			// This handler has no cancel check, so it shows its toast even after the user has
			// cancelled the dialog.
			myDismissDialog(0);
			try {
				BaseData data = dataCreator.getYaoQingWeiboFriend();
				if (data.isOk()) {
					showToast(R.string.operation_success);
				} else {
					showToast(data.srsh_s4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
			showToast(R.string.net_error);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the screen always finishes through resultFinish()
			// with 201.
			resultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 201 carries no intent, which tells the caller that nothing was chosen.
	 */
	private void resultFinish() {
		setResult(201);
		finish();
	}
}
