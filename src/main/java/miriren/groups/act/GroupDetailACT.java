/*
 * Shows one group's details from the shared dataCreator and lets the user act on the group
 * according to the string in data.at: with "0" it exposes rename, join-way, announcement, intro,
 * push and search switches plus a disband action; with "1" it hides the edit rows and offers exit;
 * with any other value it offers a join. Each action builds an XML body, queues it on the
 * application through ReadySkip or XmlProtocol, shows a progress dialog, and handles the reply in
 * an HDDialog callback that reads the parsed result back from dataCreator. setUpViews must run
 * before any click or callback, because they all read data and the view fields it fills. Leaving
 * through goBack sets result 21 whenever a join, exit or disband succeeded.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupDetData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.Download;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 群组详细信息
 */
public class GroupDetailACT extends BaseACT{
	private AsyncImageView icon ;
	/**
	 * Read once in setUpViews from dataCreator; every handler and setIcon read its fields, so it
	 * must be set before the first click arrives.
	 */
	private GroupDetData data;
	private TextView group_name, editGroupName ,intro, announcementT, announcement, introId, group_owner,
			groupid, group_create_time, announcementTv, publiced, group_member_num, join_way;
	private Button jiesbtn, applyFor; 
	private RelativeLayout torename, tojoin,announcementContent,introContent;
	private EditText rename;
	private LinearLayout group_owner_view;
	private ImageView arrow_announce,divider1,divider2,divider3;
	private ImageButton onoff;
	/**
	 * Each holds the latest request of its kind. The previous one is handed to ReadySkip before
	 * being replaced, and callbacks check isCancle on it to ignore replies the user cancelled.
	 */
	private XmlProtocol changePush, col_addOneGroup, col_directAddOneGroup,changeSeaOn;
	private boolean isJoinGroup = false;
	/**
	 * Dialog id for the confirm box that disbands or exits, chosen by isPrimary; it must differ
	 * from DIALOG_EDIT, LOADING and the ids 0 and 6 also handled in onCreateDialog.
	 */
	private final static int DISMISSGROUP = 3;
	private File iconFile;

	/**
	 * Created for dialog id 6; both of its buttons check that it is showing before dismissing it.
	 */
	private Dialog addGroupDialog;
	private EditText ly_edit;
	private LinearLayout group_search_isallow;
	private ImageButton group_search_isallow_btn;
	public static final int DIALOG_EDIT = 1;
	public static final int LOADING = 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// setIcon must come after setUpViews, since it needs both data and the icon view that
		// setUpViews finds.
		isJoinGroup = getIntent().getBooleanExtra("isJoinGroup", false);
		setUpViews();
		setIcon();
	}

	/**
	 * Runs when the search-switch reply arrives. On success it flips the stored on flag the same
	 * way changeSearchOn chose the request: "0" becomes "1" with icon_off, anything else becomes
	 * "0" with icon_on. LOADING is dismissed on every path, including after an exception.
	 */
	HDDialog changeSearchOn = new HDDialog() {
		@Override
		public void hit() {
			try {
				if (dataCreator.getSetGroupOnOffData().isOk()) {
					if (searchIsOn()) {
						dataCreator.getGroupDetData().on = "1";
						group_search_isallow_btn.setBackgroundResource(R.drawable.icon_off);
					} else {
						dataCreator.getGroupDetData().on =  "0";
						group_search_isallow_btn.setBackgroundResource(R.drawable.icon_on);
					}
					Toast.makeText(GroupDetailACT.this, R.string.update_suc, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialog(LOADING);
		}
		@Override
		public void error() {
			Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
			myDismissDialog(LOADING);
		}
	};
	
	/**
	 * Queues the request through ReadySkip, passing the previous changeSeaOn and keeping the
	 * protocol it returns, then shows the non-cancelable LOADING dialog that the changeSearchOn
	 * callback closes.
	 */
	private void changeSearchOn(String id, String on) {
		GroupsAppliction appliction = (GroupsAppliction) this.getApplication();
		XMLRequestBodyers.SetGroupOnOffXML setXml = new XMLRequestBodyers.SetGroupOnOffXML(
				getApplication(), id, on);
		ReadySkip readySkip = new ReadySkip(changeSearchOn, setXml,changeSeaOn, appliction);
		changeSeaOn = readySkip.changeGroupSearchOn();
		showDialog(LOADING);
	}

	/**
	 * Shared by every clickable view on this screen; which views get it depends on the data.at
	 * branch in setUpViews, so for example announcement clicks reach here only in the "0" layout.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.torename:
				showDialog(DIALOG_EDIT);
				break;
			case R.id.tojoin:
				startActivityForResult(new Intent(instance, JoinWayACT.class).putExtra("groupId", data.w).putExtra("groupVIPId", data.gn),
						14);
				break;
			// One button covers three actions chosen by data.at. isPrimary must be set before
			// showDialog(DISMISSGROUP), because both the dialog title and the request sent on
			// confirm read it.
			case R.id.jiesbtn:
				if (Tools.stringEquals("0", data.at)) {// 解散
					isPrimary = true;
					showDialog(DISMISSGROUP);
				} else if (Tools.stringEquals("1", data.at)) {// 退出
					isPrimary = false;
					showDialog(DISMISSGROUP);
				} else {// 加圈
					// For a join, sy "0" adds at once without a message, sy "1" opens dialog 6 to
					// collect a message that later goes to addOneGroup, and any other value does
					// nothing.
					if ("0".equals(data.sy))
						directAddOneGroup();
					else {
						if ("1".equals(data.sy)) {
							showDialog(6);
						}
					}
				}
				break;
			case R.id.announcement:
				// The empty_content text is turned into an empty field so the user does not edit
				// it as real content; code 10 routes the confirm to checkAnnouncement.
				createEditDialog(R.string.edit_announcement,
						Tools.stringEquals(oldAnnouncement, getString(R.string.empty_content)) ? "" : oldAnnouncement, 10);
				break;				
			case R.id.onoff:
				// The request asks for the opposite of the current state: rp "0" sends "1",
				// anything else sends "0". The changeGroupPush callback then applies the same flip
				// locally.
				if (data.at.equals("0")) {
					Util.updateFuncStatistics(GroupDetailACT.this,"voice",loginData.uid);
					try {
						if(msgIsOn()){
							changeGroupPush(data.w, "1");
						} 
						else {
							changeGroupPush(data.w, "0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.group_search_isallow_btn:
				try {
					// Sends the opposite of the current on value: "0" requests "1", anything else
					// requests "0".
					if (searchIsOn()) {
						changeSearchOn(data.w, "1");
					} else {
						changeSearchOn(data.w, "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The intro text and its arrow both open the intro editor; setUpViews attaches this
			// listener to them only when at is "0".
			case R.id.intro:
			case R.id.arrow_intro:{
				createEditDialog();
				break;
			}
			case R.id.btn_left:
				goBack();
				break;
			}
		}
	};

	/**
	 * On success flips data.rp the same way the request was chosen, swaps the onoff image, and
	 * drops the cached main-group entry for dataCreator's current group id so the next read
	 * reloads it. LOADING is dismissed on both the success and failure paths.
	 */
	HDDialog changeGroupPush = new HDDialog() {
		@Override
		public void hit() {
			try {
				if (dataCreator.getGroupPushInfoData().isOk()) {
					if(msgIsOn()){
						data.rp = "1";
						onoff.setImageResource(R.drawable.icon_off);
					}
					else{
						data.rp =  "0";
						onoff.setImageResource(R.drawable.icon_on);
					}
					CacheHelper.delCache_GroupMian(dataCreator.getGroupMainData().group_id);
					Toast.makeText(GroupDetailACT.this, R.string.update_suc, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialog(LOADING);
		}

		@Override
		public void error() {
			Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
			myDismissDialog(LOADING);
		}
	};

	/**
	 * Same pattern as changeSearchOn: ReadySkip gets the previous changePush, the returned
	 * protocol is kept, and LOADING stays up until the callback runs.
	 */
	private void changeGroupPush(String id, String rp) {
		GroupsAppliction appliction = (GroupsAppliction) this.getApplication();
		XMLRequestBodyers.ChangeGroupPushXML groupXML = new XMLRequestBodyers.ChangeGroupPushXML(
				getApplication(), id, rp);
		ReadySkip readySkip = new ReadySkip(changeGroupPush, groupXML,changePush, appliction);
		changePush = readySkip.changeGroupPushInfo();
		showDialog(LOADING);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.flow_group_operate;
	}

	/**
	 * True only when rp is exactly "0"; a null rp throws inside the try and leaves the result
	 * false, so a missing value reads as off.
	 */
	boolean msgIsOn() {
		boolean isAgree = false;
		try {
			if (data.rp.equals("0")) {
				isAgree = true;
			} else {
				isAgree = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAgree;
	}
	
	/**
	 * Same rule for on: true only for "0", and a null on is logged and reads as false.
	 */
	boolean searchIsOn() {
		boolean isAgree = false;
		try {
			if (data.on.equals("0")) {
				isAgree = true;
			} else {
				isAgree = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAgree;
	}

	@Override
	protected void setUpViews() {
		try {
			// If this throws, data stays null and the first field access below fails, since the
			// catch only logs.
			data = dataCreator.getGroupDetData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		findViewById(R.id.btn_left).setOnClickListener(onclicklistener);
		icon = (AsyncImageView) findViewById(R.id.icon);
		icon.IsDrawCircular(true);
		group_name = (TextView) findViewById(R.id.name);
		group_name.setText(data.to);
		groupid = (TextView) findViewById(R.id.groupid);
		groupid.setText(data.w);
		// Copied into groupId so the disband and exit requests built in onCreateDialog can read
		// it.
		groupId = data.w;
		group_create_time = (TextView) findViewById(R.id.group_time);
		group_create_time.setText(data.cr);
		// the join button is the one a join request marks as sent
		applyFor = jiesbtn = (Button) findViewById(R.id.jiesbtn);
		jiesbtn.setOnClickListener(onclicklistener);
		announcementT =  (TextView) findViewById(R.id.announcementT);
		announcement =  (TextView) findViewById(R.id.announcement);
		arrow_announce =  (ImageView) findViewById(R.id.arrow_announce);
		announcementContent =  (RelativeLayout) findViewById(R.id.announcementContent);
		grouper_set = (TextView) findViewById(R.id.grouper_set);
		torename = (RelativeLayout) findViewById(R.id.torename);
		tojoin = (RelativeLayout) findViewById(R.id.tojoin);
		group_search_isallow = (LinearLayout) findViewById(R.id.group_search_isallow);
		group_owner_view = (LinearLayout) findViewById(R.id.group_owner_view);
		introId = (TextView) findViewById(R.id.introId);
		intro = (TextView) findViewById(R.id.intro);
		introContent = (RelativeLayout) findViewById(R.id.introContent);
		onoff = (ImageButton) findViewById(R.id.onoff);
		// join_way, editGroupName and group_search_isallow_btn are looked up only in this branch,
		// so those fields stay null in the other two layouts.
		if (Tools.stringEquals("0", data.at)) {
			join_way = (TextView) findViewById(R.id.join_way);
			join_way.setVisibility(View.VISIBLE);
			editGroupName = (TextView) findViewById(R.id.group_name);
			editGroupName.setVisibility(View.VISIBLE);
			if (data.to != null) {
				editGroupName.setText(data.to);
			}
			group_search_isallow_btn = (ImageButton) findViewById(R.id.group_search_isallow_btn);
			if (searchIsOn()) {
				group_search_isallow_btn.setBackgroundResource(R.drawable.icon_on);
			} else {
				group_search_isallow_btn.setBackgroundResource(R.drawable.icon_off);
			}
			if(msgIsOn()){
				onoff.setImageResource(R.drawable.icon_on);
			} else {
				onoff.setImageResource(R.drawable.icon_off);
			}
			if (Tools.stringEquals(data.at, "0")) {
				onoff.setOnClickListener(onclicklistener);
			} else {
				onoff.setEnabled(false);
			}
			if(Tools.stringEquals(data.sy, "0")){
				join_way.setText(R.string.direct_add);
			}
			else{
				join_way.setText(R.string.need_permission);
			}
			// Empty text is shown as empty_intro or empty_content; oldIntro and oldAnnouncement
			// remember what is shown so the editors can tell that text from real content.
			oldIntro = Tools.isEmpty(data.de)? this.getString(R.string.empty_intro) : data.de;
			intro.setText(oldIntro);
			oldAnnouncement = Tools.isEmpty(data.announcement)?this.getString(R.string.empty_content):data.announcement;
			announcement.setText(oldAnnouncement);
			announcement.setOnClickListener(onclicklistener);
			torename.setOnClickListener(onclicklistener);
			tojoin.setOnClickListener(onclicklistener);
			group_search_isallow_btn.setOnClickListener(onclicklistener);
		} else if (Tools.stringEquals("1", data.at)) {
			jiesbtn.setText(R.string.exit_native_groups);
			torename.setVisibility(View.GONE);
			tojoin.setVisibility(View.GONE);
			group_search_isallow.setVisibility(View.GONE);
			divider1 = (ImageView) findViewById(R.id.divider);
			divider2 = (ImageView) findViewById(R.id.divider1);
			divider3 = (ImageView) findViewById(R.id.divider2);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			oldIntro = Tools.isEmpty(data.de)? getString(R.string.empty_intro) : data.de;
			intro.setText(oldIntro);
			// Shown without a listener and without setting oldAnnouncement, so in this layout the
			// announcement cannot be edited.
			String s = Tools.isEmpty(data.announcement)?this.getString(R.string.empty_content):data.announcement;
			announcement.setText(s);
		} else {
			jiesbtn.setText(R.string.add_quan);
			grouper_set.setVisibility(View.GONE);
			group_owner_view.setVisibility(View.GONE);
			introId.setVisibility(View.VISIBLE);
			introContent.setVisibility(View.VISIBLE);
	
			oldIntro = Tools.isEmpty(data.de)? getString(R.string.empty_intro) : data.de;
			intro.setText(oldIntro);
			announcementContent.setVisibility(View.GONE);
			announcementT.setVisibility(View.GONE);
		}
		log.i("data.getat = "+data.at+" is owner: "+Tools.stringEquals(data.at, "0"));
		// Intro editing is wired after the layout branches and only for at "0", so the other
		// layouts show the intro without making it clickable.
		if(Tools.stringEquals(data.at, "0")){
			findViewById(R.id.arrow_intro).setOnClickListener(onclicklistener);
			intro.setOnClickListener(onclicklistener);
		}
	}
	
	private String oldIntro;
	private TextView grouper_set;
	private String oldAnnouncement;
	/**
	 * Inflates a fresh edit page and keeps its EditText in rename, which checkAnnouncement and
	 * checkIntro read after the positive click; which comes back to the back callback as
	 * resultCode, 10 for the announcement.
	 */
	private void createEditDialog(int titleId, String oldContent, int which) {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.edit_page, null);
		rename = (EditText) textEntryView.findViewById(R.id.egname);
		rename.setText(oldContent);
		dialogUtils.showAlertDialog(titleId, -1, textEntryView, back, which, true);
	}
	
	/**
	 * Set in setUpViews from data.w; read only by the disband and exit requests.
	 */
	private String groupId = null;
	@Override
	protected void SetUpHeaderViews() {
		findViewById(R.id.right_layout).setVisibility(View.GONE);
		center_txt.setText(R.string.group_info);
		center_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Downloads the group icon from the picture URL with a DownGroupIconXML body for data.w into
	 * fileName, reports to the given dialog, and queues the task with a second argument of 2.
	 */
	private void getSerIcon(String fileName, HDialog dialog) {
		XMLRequestBodyers.DownGroupIconXML downGroupIconXML = new XMLRequestBodyers.DownGroupIconXML(
				this, data.w);
		Download download = new Download(loginData.getUrl_pic(), fileName,
				dialog, downGroupIconXML.toXml().getBytes(), this);
		((GroupsAppliction) getApplication()).addTask(download.asTask(), 2);
	}

	/**
	 * Removes the group in data.w from the main-group cache, from the in-memory list (decrementing
	 * l1) and from content-provider rows whose w column matches. The provider delete runs only
	 * when the list has a match, and the loop stops at the first one, so a duplicate id leaves
	 * later copies. Entries with a null group_id are skipped, and any exception is only logged.
	 */
	private void deleteLocalGroup() {
		try {
			String gid = data.w;
			CacheHelper.delCache_GroupMian(gid);
			for (int i = 0; i < dataCreator.getGroupListData().list.size(); i++) {
				GroupPOJO po = dataCreator.getGroupListData().list.get(i);
				if (po != null && po.group_id != null && po.group_id.equals(gid)) {
					dataCreator.getGroupListData().list.remove(i);
					dataCreator.getGroupListData().l1--;
					getContentResolver().delete(GroupSContentProvider.URI_GROUP_LIST, "w = ? ",new String[]{gid});
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a join request with the text from dialog 6, key "reqgroup", the group id and the user
	 * id. Progress dialog 0 is cancelable, and cancelling it cancels col_addOneGroup.
	 */
	private void addOneGroup() {
		XMLRequestBodyers.AddOtherGroupXml xml = new XMLRequestBodyers.AddOtherGroupXml(
				this, applyMessage);
		xml.key = "reqgroup";
		xml.id = data.w;
		xml.uid = loginData.uid;
		ReadySkip apiAccessor = new ReadySkip(new AddOneGroupDLG(), xml,col_addOneGroup, (GroupsAppliction) this.getApplication());
		col_addOneGroup = apiAccessor.addOneGroup();
		showDialog(0);
	}
	
	/**
	 * Ignores replies to a cancelled request. On success it disables the join button and relabels
	 * it appfor1, sets isAddGSuc for goBack and flags the group list for refresh; on failure it
	 * shows the reply's srsh_s4 text, and an exception shows net_error.
	 */
	class AddOneGroupDLG extends HDefaultDialog {
		@Override
		public void hit() {
			if (col_addOneGroup.isCancle())
				return;
			removeDialog(0);
			try {
				BaseData data = dataCreator.getAddOneGroupData();
				if (data.isOk()) {
					isAddGSuc = true;
					applyFor.setEnabled(false);
					applyFor.setText(R.string.appfor1);
					dataCreator.getFlagPOJO().groupListRef = true;
					Toast.makeText(GroupDetailACT.this, R.string.appfor_succ, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GroupDetailACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(GroupDetailACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			if (col_addOneGroup.isCancle())
				return;
			removeDialog(0);
			Toast.makeText(GroupDetailACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * After a successful direct add it rebuilds the screen as the at "1" layout without reloading:
	 * sets at to "1", shows the owner and intro sections, hides the rename, join-way and search
	 * rows and their dividers, and disables the push switch, which keeps its rp-based image.
	 */
	class DirectAddOneGroupDLG extends HDefaultDialog {
		@Override
		public void hit() {
			if (col_directAddOneGroup.isCancle())
				return;
			removeDialog(0);
			try {
				BaseData data = dataCreator.getDirectAddOneGroupData();
				if (data.isOk()) {
					jiesbtn.setText(R.string.exit_native_groups);
					isAddGSuc = true;
					dataCreator.getGroupDetData().at = "1";
					grouper_set.setVisibility(View.VISIBLE);
					group_owner_view.setVisibility(View.VISIBLE);
					introId.setVisibility(View.VISIBLE);
					introContent.setVisibility(View.VISIBLE);
					torename.setVisibility(View.GONE);
					tojoin.setVisibility(View.GONE);
					group_search_isallow.setVisibility(View.GONE);
					findViewById(R.id.divider).setVisibility(View.GONE);
					findViewById(R.id.divider1).setVisibility(View.GONE);
					findViewById(R.id.divider2).setVisibility(View.GONE);
					
					oldIntro = Tools.isEmpty(dataCreator.getGroupDetData().de)? getString(R.string.empty_content) : dataCreator.getGroupDetData().de;
					intro.setText(oldIntro);
					if (msgIsOn()) {
						onoff.setImageResource(R.drawable.icon_on);
					} else {
						onoff.setImageResource(R.drawable.icon_off);
					}
					onoff.setEnabled(false);
					dataCreator.getFlagPOJO().groupListRef = true;
					Toast.makeText(GroupDetailACT.this, R.string.appfor_succ, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GroupDetailACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			if (col_directAddOneGroup.isCancle())
				return;
			removeDialog(0);
			Toast.makeText(GroupDetailACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a one-entry contact list for the logged-in user (name from ni, info from uid) and
	 * sends it as a direct add for data.w, showing dialog 0 meanwhile.
	 */
	private void directAddOneGroup() {
		ArrayList<BasePOJO> contacts = new ArrayList<BasePOJO>();
		BasePOJO basePOJO = new BasePOJO();
		basePOJO.name = loginData.ni;
		basePOJO.info = loginData.uid;
		contacts.add(basePOJO);
		XMLRequestBodyers.DirectAddGroupXml xml = new XMLRequestBodyers.DirectAddGroupXml(
				this, data.w, contacts);
		ReadySkip apiAccessor = new ReadySkip(new DirectAddOneGroupDLG(), xml, col_directAddOneGroup,
				(GroupsAppliction) this.getApplication());
		col_directAddOneGroup = apiAccessor.directAddOneGroup();
		showDialog(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 14:
			try {
				if (!Tools.stringEquals(dataCreator.getGroupDetData().sy, resultCode+"")) {
					if (Tools.stringEquals(resultCode+"", "0")) 
						join_way.setText(R.string.direct_add);
					else
						join_way.setText(R.string.need_permission);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected void doResume() throws Exception {

	}

	/**
	 * Set by every successful join, exit or disband; goBack turns it into result 21 so the caller
	 * knows something changed.
	 */
	private boolean isAddGSuc = false;

	@Override
	protected Dialog onCreateDialog(int dialogid) {
		Dialog dialog = null;
		final ProgressDialog progressdialog = new ProgressDialog(this);
		dialog = progressdialog;
		progressdialog.setMessage(this.getString(R.string.loading));
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		switch (dialogid) {
		case 0:
			progressdialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							try {
								// Cancelling marks the join request, so AddOneGroupDLG returns
								// without touching the UI when the reply comes.
								if (col_addOneGroup != null) {
									col_addOneGroup.cancle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case DIALOG_EDIT:
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.editgroupname, null);
				
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.update_group_name)
					.setView(textEntryView)

					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									EditText et = (EditText) textEntryView.findViewById(R.id.group_edit);
									String groupNewName = et.getText().toString();
									// Empty names get group_name_no_null. Other names must pass
									// Hutils.isMatch and Util.checkName3 with 7, or group_name_too
									// is shown. newGroupName is kept before sending because modHd
									// applies it through refAllData only after a successful reply.
									if (groupNewName != null && !"".equals(groupNewName)) {
										if(Hutils.isMatch(groupNewName) && Util.checkName3(groupNewName,7)){
											showDialog(LOADING);
											XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(getApplication());
											mod.w = GroupDetailACT.this.data.w;
											mod.to =  newGroupName = et.getText().toString();
											modCol = new XmlProtocol(HandlerFactory.creator(152,
													GroupDetailACT.this),
													loginData.getUrl_group(),
													mod.toXml().getBytes(),
													modHd,
													GroupDetailACT.this);
											((GroupsAppliction)getApplication()).addTask(
													modCol.asTask(), 1);
										}else{
											Toast.makeText(GroupDetailACT.this, R.string.group_name_too, Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(GroupDetailACT.this, GroupDetailACT.this.getString(R.string.group_name_no_null),Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create();
			break;
		case LOADING:
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.req_sending));
			// Cancel is off and these two key codes are consumed, so the loading dialog stays
			// until a callback calls myDismissDialog(LOADING).
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == 84 || keyCode == 4) {
						return true;
					}
					return false;
				}
			});
			dialog = pd;
			break;
		case DISMISSGROUP:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon)
			.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							showDialog(LOADING);
							// isPrimary picks the request: a DisGroup with handler 151 or an
							// ExitGroupXml with handler 156. Both report to disHd, which reads
							// isPrimary again to pick the matching reply data.
							if (isPrimary) {
								XMLRequestBodyers.DisGroup dis = new XMLRequestBodyers.DisGroup(GroupDetailACT.this.getApplication());
								dis.w = groupId;
								disCol = new XmlProtocol(HandlerFactory.creator(151,GroupDetailACT.this),
										loginData.getUrl_group(),dis.toXml().getBytes(),
													disHd, GroupDetailACT.this);
								((GroupsAppliction)GroupDetailACT.this.getApplication()).addTask(disCol.asTask(),1);
							} else {
								XMLRequestBodyers.ExitGroupXml exixml = new XMLRequestBodyers.ExitGroupXml(GroupDetailACT.this.getApplication());
								exixml.w = groupId;
								exitCol = new XmlProtocol(HandlerFactory.creator(156,GroupDetailACT.this),
										loginData.getUrl_group(),exixml.toXml().getBytes(),
										disHd,GroupDetailACT.this);
								((GroupsAppliction)GroupDetailACT.this.getApplication()).addTask(exitCol.asTask(),1);
							}
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
			if (isPrimary) {
				builder.setTitle(R.string.disband_groups);
			} else {
				builder.setTitle(R.string.exit_group);
			}
			dialog = builder.create();
			break;
		case 6:
			// Collects the join message. Yes stores the text in applyMessage, closes the dialog,
			// clears the field and calls addOneGroup; cancel only closes and clears. A null text
			// is sent as "".
			addGroupDialog = new Dialog(this, R.style.creategroupdialog1);
			View common = inflater.inflate(R.layout.dlg_addgroup, null);
			final Button yes_btn = (Button) common.findViewById(R.id.yes_btn);
			Button cancel_btn = (Button) common.findViewById(R.id.cancel_btn);
			ly_edit = (EditText) common.findViewById(R.id.ly_edit);

			yes_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = ly_edit.getText().toString();
					if (text == null) {
						text = "";
					}
					applyMessage = text;
					if (addGroupDialog != null && addGroupDialog.isShowing()) {
						addGroupDialog.dismiss();
					}
					ly_edit.setText("");
					addOneGroup();
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addGroupDialog != null && addGroupDialog.isShowing()) {
						addGroupDialog.dismiss();
					}
					ly_edit.setText("");
				}
			});
			addGroupDialog.setContentView(common);
			dialog = addGroupDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack so result 21 is set before finishing when something changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Without a success flag no result is set before finish.
		if (isAddGSuc) {
			GroupDetailACT.this.setResult(21);
		}
		finish();
	}

	/**
	 * Handles the rename reply: LOADING closes first, cancelled requests are ignored, and on
	 * success refAllData writes newGroupName into both name views and data.to.
	 */
	HDDialog modHd = new HDDialog() {
		@Override
		public void hit() {
			myDismissDialog(LOADING);
			if (modCol.isCancle()) {
				return;
			}
			try {
				BaseData baseData = dataCreator.getModGroupData();
				if (baseData.isOk()) {
					Toast.makeText(GroupDetailACT.this, R.string.update_suc, Toast.LENGTH_SHORT).show();
					refAllData();
				}
				else {
					Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void error() {
			myDismissDialog(LOADING);
			Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Shared by disband and exit. On success it sets isAddGSuc, removes the group locally, flags
	 * both group lists for refresh and lowers myGroupNum or joinGroupNum by one before leaving.
	 * Example: myGroupNum "5" becomes "4"; a non-numeric myGroupNum is only logged, while
	 * joinGroupNum is parsed inside the outer try, so a parse failure there ends the handler
	 * before goBack.
	 */
	HDDialog disHd = new HDDialog() {
		@Override
		public void hit() {
			myDismissDialog(LOADING);
			try {
				if(isPrimary){
					if (dataCreator.getDisGroupData().isOk()) {
						isAddGSuc = true;
						Toast.makeText(GroupDetailACT.this, R.string.groups_disbanded, Toast.LENGTH_SHORT).show();
						deleteLocalGroup();
						dataCreator.getFlagPOJO().groupListRef = true;
						dataCreator.getFlagPOJO().myOrJoinGroupRef = true;
						GroupListData groupListdata = dataCreator.getGroupListData();
						try {
							groupListdata.myGroupNum = new StringBuilder(String.valueOf(Integer.parseInt(groupListdata.myGroupNum)-1)).toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						goBack();
						finish();
					} else {
						Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
					}
				}else{
					if (dataCreator.getExitGroupData().isOk()) {
						isAddGSuc = true;
						Toast.makeText(GroupDetailACT.this, R.string.exit_groups, Toast.LENGTH_SHORT).show();
						deleteLocalGroup();
						dataCreator.getFlagPOJO().groupListRef = true;
						dataCreator.getFlagPOJO().myOrJoinGroupRef = true;
						GroupListData groupListdata = dataCreator.getGroupListData();
						groupListdata.joinGroupNum = new StringBuilder(String.valueOf(Integer.parseInt(groupListdata.joinGroupNum)-1)).toString();
						goBack();
						finish();
					} else {
						Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void error() {
			myDismissDialog(LOADING);
			Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Called only after a successful rename reply; editGroupName exists only in the at "0" layout,
	 * which is the only one where rename can be opened.
	 */
	void refAllData() {
		group_name.setText(newGroupName);
		editGroupName.setText(newGroupName);
		data.to = newGroupName;
	}

	private String newGroupName = null;

	private boolean isPrimary = false;

	private String applyMessage;
	
	/**
	 * 编辑对话框的回调函数
	 */
	private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {
		
		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			result = resultCode;
			switch (resultCode) {
			case 10://公告
				checkAnnouncement();
				break;
			case 11://简介
				checkIntro();
				break;

			default:
				break;
			}
		}
		
		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Intro editor with result code 11; the field is blanked when oldIntro equals empty_content.
	 */
	private void createEditDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.edit_page, null);
		rename = (EditText) textEntryView.findViewById(R.id.egname);
		rename.setText(Tools.stringEquals(oldIntro, getString(R.string.empty_content))?"":oldIntro);		
		dialogUtils.showAlertDialog(R.string.edit_intro, -1, textEntryView, back, 11, true);
	}
	
	private int result;
	private String tempAnnounce = null;
	
	/**
	 * 更改公告之前的检查
	 */
	private void checkAnnouncement(){
		tempAnnounce = rename.getText().toString();
		if (!Tools.stringEquals(tempAnnounce, announcement.getText().toString())) {
			XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(this.getApplication());
			mod.w = data.w;
			mod.cmt = tempAnnounce;
			submitModify(mod.toCmtXml());
		}
	}
	
	private XmlProtocol disCol,modCol,exitCol;
	private String tempIntro = null;

	/**
	 * Compares the typed text with the intro view and, only when it differs, sends it through the
	 * no-argument submitModify.
	 */
	private void checkIntro(){
		tempIntro = rename.getText().toString();
		if (!Tools.stringEquals(tempIntro, intro.getText().toString())) {
			submitModify();
		}
	}
	
	/**
	 * Shows LOADING and posts the given body with handler 152, reporting to editHd; modCol is
	 * replaced so editHd's cancel check reads this request.
	 */
	private void submitModify(String str) {
		showDialog(LOADING);
		modCol = new XmlProtocol(HandlerFactory.creator(152,GroupDetailACT.this),
				loginData.getUrl_group(),	str.getBytes(),	editHd,GroupDetailACT.this);
		((GroupsAppliction) this.getApplication()).addTask(modCol.asTask(), 1);
	}

	/**
	 * Uses dialogUtils' progress dialog instead of LOADING, which is why editHd closes both kinds.
	 */
	private void submitModify() {
		progressDialog = dialogUtils.showProgress(R.string.req_sending);
		XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(this.getApplication());
		mod.w = data.w;
		mod.desc = tempIntro;
		modCol = new XmlProtocol(HandlerFactory.creator(152,instance),
				loginData.getUrl_group(),	mod.toDetXml().getBytes(),	editHd,instance);
		((GroupsAppliction) getApplication()).addTask(modCol.asTask(), 1);
	}

	/**
	 * Both dismiss calls run first so whichever progress dialog was used closes. On success result
	 * picks the field: 10 stores tempAnnounce and 11 tempIntro into dataCreator's detail data, the
	 * matching old value and its view.
	 */
	HDDialog editHd = new HDDialog() {
		@Override
		public void show() {
		}

		@Override
		public void hit() {
			myDismissDialog(LOADING);
			dismissProgress();
			if (modCol.isCancle()) {
				return;
			}
			try {
				BaseData baseData = dataCreator.getModGroupData();
				if (baseData.isOk()) {
					switch (result) {
					case 10://公告
						dataCreator.getGroupDetData().announcement = tempAnnounce;
						oldAnnouncement = tempAnnounce;
						announcement.setText(tempAnnounce);
						break;
					case 11://简介
						log.d(tempIntro);
						dataCreator.getGroupDetData().de = tempIntro;
						oldIntro = tempIntro;
						intro.setText(tempIntro);
						break;
					default:
						break;
					}
					Toast.makeText(GroupDetailACT.this, R.string.update_suc, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(GroupDetailACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void setPercent(int p) {
		}
		@Override
		public void error() {
			myDismissDialog(LOADING);
			dismissProgress();
			Toast.makeText(instance, R.string.req_failure, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * On error deletes iconFile and falls back to setIcon; on success decodes iconFile into the
	 * icon view.
	 */
	class DownIconDialog extends HDDialog {
		@Override
		public void error() {
			iconFile.delete();
			setIcon();
		}

		@Override
		public void hit() {
			icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.toString()));
		}
	}

	/**
	 * A null or empty ns shows default_group; otherwise the icon loads from the URL
	 * Constants.getOnePic builds from ns.
	 */
	private void setIcon() {
		String ns = data.ns;
		if (ns == null || ns.equals("")) {
			icon.setImageResource(R.drawable.default_group);
		} else {
			icon.setUrl(Constants.getOnePic(ns));
		}
	}

}
