/*
 * Shows one group's member list in a pull-to-refresh list and lets the group owner add members,
 * delete members, call them, text them or send a group SMS. onCreate reads the owner flag and the
 * "look" extra, and initTop uses both to decide which buttons and which context menu appear. Each
 * server call goes through a ReadySkip built with an inner HDialog class, whose hit or error
 * methods run the UI step for the result. Member data lives in dataCreator and is shared by the
 * adapter, the menus and the callbacks. Refresh and load-more differ only in the ismore flag,
 * which must be set before the request because the callback reads it again.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.GroupMemberADT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.CardData;
import miriren.groups.parser.GroupMemberData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.MemberPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

public class GroupMemberACT extends BaseACT implements View.OnClickListener,
		AdapterView.OnItemClickListener, SimplePullDownView.OnRefreshListioner {
	private ListView listView;
	private GroupMemberADT adt;
	/**
	 * Protocol of the last card request; CardDLG reads it to check whether the request was
	 * cancelled.
	 */
	private XmlProtocol cardcol;
	/**
	 * Protocol of the last delete request; it is passed back into the next ReadySkip and then
	 * replaced by that call's result.
	 */
	private XmlProtocol col_delMember;
	/**
	 * Protocol of the last member-list request, handled the same way as col_delMember.
	 */
	private XmlProtocol col_groupMember;
	String groupId;
	CharSequence[] items;
	
	private boolean isLook = false;
	
	private boolean myGroup = false;
	private TextView newGroupLogo;
	/**
	 * Index into the member list. The context menu sets it after removing the header offset, and
	 * the delete callback later removes the row at this index.
	 */
	private int selectedPosition;
	
	/**
	 * Protocol that the next progress dialog's key listener is bound to; it must be assigned
	 * before showDialog(0).
	 */
	private XmlProtocol temp;
	
	SimplePullDownView mPullDownView;
	/**
	 * True while a load-more request is in flight and false for a refresh; GroupMemberDialog.hit
	 * reads it to choose between appending and finishing a load-more or a refresh.
	 */
	private boolean ismore = false;
	
	public GroupMemberADT getAdt() {
		return adt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Any exception here, such as missing group data, leaves myGroup false, so the screen
			// falls back to the non-owner view.
			myGroup = dataCreator.getGroupMainData().group_at.equals("0");//0为群主
		} catch (Exception e) {
		}
		
		String look = getIntent().getStringExtra("look");
		groupId = getIntent().getStringExtra("groupId");
		// Only the exact extra "look" turns on view-only mode; a null or any other value leaves it
		// off.
		if(look != null && look.equals("look")){
			isLook = true;
		}
		log.d("myGroup:" + myGroup + ", look:" + look);
		initTop();
	}

	private void initTop() {
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		
		newGroupLogo = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.check_contacts_list);
		Button ok = (Button) findViewById(R.id.btn_right_2);

		if (myGroup) {
			ok.setText(R.string.add_member);
			ok.setBackgroundResource(R.drawable.top_add_mem);
		}else{
			ok.setVisibility(View.INVISIBLE);
		}
		ok.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

		adt = new GroupMemberADT(this,isLook,myGroup);
		
		listView.setAdapter(adt);
		listView.setItemsCanFocus(true);
		
		// Owners get the long-press menu only when they are not in view-only mode.
		if (myGroup && !isLook) {
			registerForContextMenu(listView);
		}
		
		listView.setOnItemClickListener(this);
		
		Button batch_send_sms = (Button) findViewById(R.id.batch_send_sms);
		if (myGroup) {
			batch_send_sms.setOnClickListener(this);
			batch_send_sms
					.setBackgroundResource(R.drawable.dissmissgroup);
		} else {
			batch_send_sms.setVisibility(View.GONE);
		}
		// View-only mode hides both buttons even for an owner, overriding the choices made above.
		if (isLook) {
			ok.setVisibility(View.GONE);
			batch_send_sms.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right_2:// 添加
			Util.updateFuncStatistics(this, "build_group", loginData.uid);
			addGroupMember();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.batch_send_sms:
			AllSendSms();
			break;
		default:
			break;
		}
	}

	private void addGroupMember() {
		Intent intent = new Intent(this, HCheckContactsACT.class);
		intent.putExtra("flag", "addGroupMember");
		startActivityForResult(intent, 1);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		try {
			// The click position counts header views, so the header count is subtracted to index
			// the data list; a bad index is caught and only printed.
			initMyInfo("he", dataCreator.getGroupMemberData().list.get(position-listView.getHeaderViewsCount()).uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打电话给群成员
	 * 
	 * @param tel
	 */
	private void call(String tel) {
		Util.updateStatistics(this, "_call");
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		startActivity(intent);
	}

	/**
	 * 给群成员发短信
	 * 
	 * @param tel
	 */
	public void sendMessage(String tel, boolean body) {
		// An empty or non-numeric number sends nothing and fails silently.
		if (Tools.isEmpty(tel) || !Tools.isNumber(tel)) {
			// invalid number: nothing is sent
		} else {
			Util.updateStatistics(this, "send_sms");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SENDTO");
			intent.setData(Uri.parse("sms:" + tel));
			// 添加短信的内容
			if (body) {
				intent.putExtra("sms_body", getString(R.string.invate_string));
			}
			startActivity(intent);
		}
	}

	private void goBatchSendSms() {
		Intent intent = new Intent(this, HCheckContactsACT.class);
		intent.putExtra("flag", "goBatchSendSms");
		startActivity(intent);
	}

	public void AllSendSms() {
		Hutils uHutils = new Hutils(this);
		uHutils.sendAllMessage(uHutils.telNember(getMODEL(), this,
				loginData.telephonyNumber));

	}

	private String getMODEL() {
		String logo = Build.MODEL.toString();
		return logo;
	}

	private void delMember(String id, String delTel) {
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.DelMemberXML groupXML = new XMLRequestBodyers.DelMemberXML(this, id, delTel);

		// The previous delete protocol is handed to ReadySkip, and its return value becomes the
		// current one.
		ReadySkip readySkip = new ReadySkip(new DelGroupMemberDialog(),
				groupXML, (XmlProtocol) col_delMember,
				(GroupsAppliction) appliction);

		col_delMember = readySkip.delGroupMember();
		// temp is set before showDialog(0) because onCreateDialog reads it to attach the key
		// listener.
		temp = col_delMember;
		showDialog(0);
	}

	@Override
	@SuppressWarnings("static-access")
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Only id 0 yields a dialog; any other id returns null.
		switch (id) {
		case 0:
			dialog.setOnKeyListener(new MyKeyListener(temp));
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	public void updateMermberNum(int num){
		newGroupLogo
		.setText(getString(R.string.participator) + "("+num+")");
	}

	@Override
	protected void doResume() throws Exception {
		adt.notifyDataSetChanged();
		try {
			GroupMemberData gmData = dataCreator.getGroupMemberData();
			updateMermberNum(gmData.l1);
			// hasMore stays true while the list shows fewer rows than the total l1 in the
			// adapter's data.
			mPullDownView.setHasMore(listView.getCount() < adt.mData.l1);
			mPullDownView.onLoadMoreComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks for member-list requests, both from the first load after adding members and from
	 * pull-to-refresh or load-more.
	 */
	class GroupMemberDialog implements HDialog {

		public void error() {
			mPullDownView.setHasMore(false);
			mPullDownView.onRefreshComplete();
		}

		public void hit() {
			myDismissDialog(0);
			// A cancelled request leaves the list and the pull view untouched.
			if (!col_groupMember.isCancle()) {
				try {
					if (dataCreator.getGroupMemberData().isOk()) {
						updateMermberNum(dataCreator.getGroupMemberData().l1);
						Hutils.changeMemberNameNew(GroupMemberACT.this);
						adt.setData(dataCreator.getGroupMemberData(),ismore);
						log.d("========>ct:" + adt.getCount() + ", l1:" + dataCreator.getGroupMemberData().l1);
						// Example: with 10 rows loaded and l1 = 25, hasMore stays true; at 25 rows
						// it turns false and load-more stops.
						mPullDownView.setHasMore((adt.getCount() < dataCreator.getGroupMemberData().l1 ? true : false));
					} else {
						showToast(R.string.group_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ismore was set by onRefresh or onLoadMore before the request, so the matching
				// completion call runs.
				if(ismore){
					mPullDownView.onLoadMoreComplete(Hutils.getTime());
				}else{
					mPullDownView.onRefreshComplete(Hutils.getTime());
				}
			}
		}

		public void setPercent(int li) {

		}

		public void show() {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 comes from addGroupMember; only result code 1 reloads the list,
			// starting again from k1 = 0.
			if (resultCode == 1) {
				getMember();
			}
			break;
		default:
			break;
		}
	}

	private void getMember() {
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.GroupMemberXML groupXML = new XMLRequestBodyers.GroupMemberXML(this, groupId);
		groupXML.k1 = 0;
		groupXML.g1 = 10;

		ReadySkip readySkip = new ReadySkip(
				(HDialog) new GroupMemberDialog(), groupXML,
				(XmlProtocol) col_groupMember, (GroupsAppliction) appliction);

		col_groupMember = readySkip.getGroupMember(groupId);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int hc = listView.getHeaderViewsCount();
		// The header count is subtracted so that selectedPosition indexes the data list, the same
		// way onItemClick does.
		selectedPosition = info.position - hc;
		try {
			MemberPOJO pojo = dataCreator.getGroupMemberData().list.get(selectedPosition);
			// The user's own entry gets no items, so no menu appears. Members found in contacts
			// can be called, texted or deleted; other members can only be deleted.
			if (!pojo.info.equals(loginData.telephonyNumber) && pojo.isInContacts) {
				// 对于非自己的群成员
				menu.add(0, 0, 0, R.string.call);
				menu.add(0, 1, 0, R.string.send_mms);
				menu.add(0, 2, 0, R.string.delete_member); 
				// Item ids 0 to 3 match the cases in onContextItemSelected, where id 3 (cancel)
				// falls to default.
				menu.add(0, 3, 0, R.string.cancel);
			} else if (!pojo.info.equals(loginData.telephonyNumber) && !pojo.isInContacts) {
				// 对于非自己的群成员
				menu.add(0, 2, 0, R.string.delete_member); 
				menu.add(0, 3, 0, R.string.cancel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
         .getMenuInfo();
		 try {
				// Uses selectedPosition stored by onCreateContextMenu, not the menu info of this
				// item.
				MemberPOJO pojo = dataCreator.getGroupMemberData().list.get(selectedPosition);
				switch (item.getItemId()) {
				case 0:
					call(pojo.info);
					break;
				case 1:
					sendMessage(pojo.info, false);
					break;
					
				case 2:
					delMember(dataCreator.getGroupMainData().group_id, pojo
							.info);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return true;
	}
	
	/**
	 * Asks for the card of the number mo using the user's own number, then shows the progress
	 * dialog bound to that request.
	 */
	private void getCard(String mo) {
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(getApplication());
		xml.tel = loginData.telephonyNumber;
		xml.mo = mo;
		ReadySkip readySkip = new ReadySkip((HDialog) new CardDLG(),
				xml, (XmlProtocol) cardcol,
				(GroupsAppliction) appliction);
		cardcol = readySkip.getCard(false);
		temp = cardcol;
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	class CardDLG extends HDefaultDialog {

		@Override
		public void error() {
			// The error is reported only if the user has not cancelled the request.
			if (!cardcol.isCancle()) {
				myDismissDialog();
				Toast.makeText(GroupMemberACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void hit() {
			myDismissDialog();
			if (!cardcol.isCancle()) {
				try {
					CardData data = (CardData) dataCreator.getcardData();
					// On success the registration info screen opens single-top; otherwise srsh_s4
					// from the reply is shown as a toast.
					if (data.isOk()) {
						Intent intent = new Intent(GroupMemberACT.this,
								UserRegistInfoACT.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(GroupMemberACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	class DelGroupMemberDialog implements HDialog {

		public void error() {
			myDismissDialog();
			Toast.makeText(GroupMemberACT.this,
					getString(R.string.group_error), Toast.LENGTH_SHORT).show();
		}

		public void hit() {
			// The removal runs only if the request was not cancelled, and only when srsh_s3 reads
			// "OK".
			if (!col_delMember.isCancle()) {
				myDismissDialog();
				try {
					if ("OK".equals(dataCreator.getGroupMemberData().srsh_s3)) {
						// The row is removed locally rather than reloaded, so the title count is
						// taken from the list size, not from l1.
						dataCreator.getGroupMemberData().list
								.remove(selectedPosition);
						updateMermberNum(dataCreator.getGroupMemberData().list.size());
						adt.notifyDataSetChanged();
						//******************************************删除的时候缓存文件**************************************************
						String absFileName = "/data/data/miriren.groups/cache/groupmain/member/"
								+ dataCreator.getGroupMainData().group_id;
						// The group's member cache file is rebuilt off the UI thread, keyed by the
						// group id in the path.
						new AsyncTask<String, Integer, String>(){
							@Override
							protected String doInBackground(String... params) {
								Hutils.createNewGroupMemberCache(params[0], GroupMemberACT.this);
								return null;
							}
							
						}.execute(absFileName);
						//******************************************删除的时候缓存文件**************************************************
					} else {
						Toast.makeText(GroupMemberACT.this,
								getString(R.string.group_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void setPercent(int li) {

		}

		public void show() {

		}

	}

	public void completeHR() {
		
	}

	public void onRefresh() {
		// ismore must be set before getDataMore, because GroupMemberDialog.hit reads it when the
		// reply arrives.
		ismore = false;
		getDataMore();
	}

	public void onLoadMore() {
		ismore = true;
		getDataMore();
	}

	private void getDataMore() {
		// The request is queued as an after-login task, so it is sent only in onSucceed. onFall
		// and onError just end the refresh and close the dialog.
		GroupsAppliction.IafterLogin iafterLogin = new GroupsAppliction.IafterLogin() {

			public void onSucceed() {

				GroupsAppliction appliction = (GroupsAppliction) getApplication();
				XMLRequestBodyers.GroupMemberXML groupXML = new XMLRequestBodyers.GroupMemberXML(GroupMemberACT.this
						.getApplication(), groupId);

				// Load-more continues from the k1 of the last reply; a refresh starts again from
				// 0.
				if (ismore) {
					try {
						groupXML.k1 = dataCreator.getGroupMemberData().k1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					groupXML.k1 = 0;
				}

				groupXML.g1 = 10;

				ReadySkip readySkip = new ReadySkip(
						(HDialog) new GroupMemberDialog(),
						groupXML, (XmlProtocol) col_groupMember,
						(GroupsAppliction) appliction);

				col_groupMember = readySkip.getGroupMember(groupId);
			}

			public void onFall() {
				try {
					mPullDownView.onRefreshComplete();
					myDismissDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onError() {
				try {
					mPullDownView.onRefreshComplete();
					myDismissDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		((GroupsAppliction) getApplication())
				.addAfterLoginTask(iafterLogin);
	}

	/**
	 * Closes dialog 0, the only dialog this screen creates.
	 */
	private void myDismissDialog(){
		myDismissDialog(0);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.group_member;
	}
}
