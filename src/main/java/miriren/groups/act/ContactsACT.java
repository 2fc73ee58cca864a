/*
 * Activity screen for choosing people to add. It lists server-side contacts under a few fixed menu
 * rows and keeps a running selection. On the right button it returns the selection (flag
 * "newGroup"), submits an add-member request ("addGroupMember") or opens an SMS draft
 * ("goBatchSendSms"). Each server request is built by an XMLRequestBodyers class and started
 * through ReadySkip with one of the inner callback classes; the callback then reads the parsed
 * result from dataCreator. Contact pages flow getContactsList → ContactsDialog →
 * add_friend/checkusers → search_list → cada, while typing in the search box runs a user search
 * whose SearchUserDLG replaces search_list. Selection state is shared among cada's checked list,
 * selectContacts (merged by uid) and arrlldoser (checked people absent from the latest search
 * result), and onCreate must create these lists and the title view before getIntentInfo fills
 * them.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.AllContactsAdapter;
import miriren.groups.adapter.HFlagCursorAdapter;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.AddMemberdData;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupContactsData;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.WeiboData;
import miriren.groups.parser.WeiboListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.ContactsPOJO;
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
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * loginData, dataCreator, log, instance, imm, inflater, progressDialog and the dialog helpers used
 * below are not declared here, so they are inherited from BaseACT or its ancestors.
 */
public class ContactsACT extends BaseACT {
    /**
     * Handle returned by the latest getAllContacts call in getContactsList.
     */
    private XmlProtocol contactsCol;
    /**
     * Cursor over device phone rows for phoneAdapter; getCursor closes the previous one before
     * replacing it, and onDestroy closes the last one.
     */
    private Cursor contactCursor;
    /**
     * The login record's mn value, passed to every getAllContacts request.
     */
    private String myNumber;
    /**
     * Selection list handed back by a sub-screen in onActivityResult; its contents replace
     * selectContacts.
     */
    private ArrayList<GroupContactsPOJO> localAddressBookContacts;
    /**
     * Fixed menu rows built once by initData; every full load and every copyList puts them at the
     * head of search_list.
     */
    public List<GroupContactsPOJO> Topcontacts;
    private String groupname = "";
    /**
     * Latest contacts response read from dataCreator; add_friend takes its list as the page of
     * server contacts.
     */
    private GroupContactsData groupContactsData;

    /**
     * Sent unchanged as the x1 field of each user-search request.
     */
    public String x1 = "0";
    /**
     * Paging offset for user search, kept as a string: doSearch resets it to "0" and each
     * successful SearchUserDLG response stores the returned k1 in it.
     */
    private String user_k1;
    private Button btn_left_1, btn_right_2;
    private EditText searchInput;
    private View newcontacView;
    AllContactsAdapter cada;
    private String selectTels;
    private ArrayList<WeiboPOJO> weibolist;
    private boolean isMore2;
    /**
     * Intent extra; when true, GroupListDialog only raises the refresh flags and closes the
     * screen.
     */
    private boolean speedstart = false;
    private boolean new_group = false;
    /**
     * Set while the weibo flow is waiting on the user: onRestart consumes it to query the weibo
     * list again, and result code 201 on request 101 clears it.
     */
    private boolean openweb = false;
    /**
     * Appended to the DLG_NEEDAUTHNUM message when that dialog is first created.
     */
    int need_auth_num = 0;
    /**
     * Intent extra choosing what the right button does: "addGroupMember", "goBatchSendSms" or
     * "newGroup".
     */
    private String flag;
    /**
     * Cursor adapter over device phone rows; its getOnCheckList feeds sendMessage, newGroup and
     * getSelectCursor.
     */
    private Madapter phoneAdapter;
    /**
     * Server contacts of the current load with the user's own uid removed; on a full load it can
     * be the same list object as groupContactsData.list.
     */
    List<GroupContactsPOJO> contacts;
    /**
     * Rows actually shown by cada: menu rows followed by contacts on a normal load, or only the
     * search results after a user search.
     */
    List<GroupContactsPOJO> search_list;
    private TextView title;
    private boolean getGroupList = false;
    private ImageView left_btn;
    private ImageView right_btn;
    private TextView newGroupLogo;
    private boolean filterTelEnabled;

    /**
     * Ids 1 to 3 for onCreateDialog; id 0 is the cancellable request dialog shared by searches,
     * the weibo flow and the upload.
     */
    public static final int DLG_LOADING = 1;
    public static final int DLG_NEEDAUTHNUM = 2;
    public static final int DLG_UPLOAD = 3;

    private XmlProtocol col2;
    XmlProtocol getweibolistcol;
    private DialogUtils dialogUtils;
    private XmlProtocol col;

    int pageSize = 10;
    int clickPos = -1;

    ListView mListView;
    private ListView lv;
    Map<String, String> map;

    SimplePullDownView mPullDownView;
    /**
     * True when the pending contacts request is a load-more page that appends rather than
     * replaces.
     */
    boolean isMore = false;
    boolean onLoading = false;
    /**
     * Offset sent as k1 in getContactsList: 0 for a full load, otherwise the k1 of the last
     * contacts response.
     */
    int loadedCount;

    private String lastUserKeyword;
    /**
     * Callback for group requests; getGroupList hands this same instance to ReadySkip so its
     * response returns to GroupListDialog.hit.
     */
    private GroupListDialog groupHD;
    private EditText Csearch;
    LinearLayout addlly;
    LinearLayout empty_layout;
    EditText search_group;
    ImageView search_pic;
    Dialog d1;
    private int checkedNum2 = 0;
    private int checkedNum = 0;
    /**
     * Checked contacts that were not in the latest user-search result, held aside so that
     * checkusers and the newGroup confirm can restore them.
     */
    private ArrayList<GroupContactsPOJO> arrlldoser;
    /**
     * Menu row last clicked; its targetClass is the screen opened once the weibo or address-book
     * step succeeds.
     */
    private GroupContactsPOJO clickedGroupPojo;
    private MListener buttonListener;

    /**
     * Intent extra passed to cada with every setListData call.
     */
    public ArrayList<String> NojoinGroupMem = null;
    /**
     * Preselected contacts from the intent, copied into selectContacts by getIntentInfo.
     */
    public ArrayList<GroupContactsPOJO> newgroupdata;
    /**
     * Uid list from the intent, replaced by an empty list when absent; it is forwarded as
     * "allchecklist" only when non-empty.
     */
    public ArrayList<String> checkMemUid;

    private int auth_sina;

    /**
     * One-shot flag set by copyList so the next add_friend skips clearing contacts; add_friend
     * resets it.
     */
    public boolean isSearchNO = false;
    public ArrayList<GroupContactsPOJO> checkContacts;
    /**
     * Running selection, kept unique by uid in addNewCheckedlist; its size is the count shown in
     * the title.
     */
    public ArrayList<GroupContactsPOJO> selectContacts;

    /**
     * SQL selection on the phone table: substr(data1,-11,11) takes the last 11 characters of the
     * number column, and the outer substr keeps their first two. For example, a number ending in
     * 15012345678 yields "15" and is kept, while one ending in 16012345678 yields "16" and is
     * dropped.
     */
    private String okTelWhere = "substr(substr(data1,-11,11),1,2) in ('13','14','18','15')";


    /**
     * Single click handler shared by the left button and the right confirm button.
     */
    class MListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // In filtered mode the left button requeries with okTelWhere and swaps the
                    // adapter cursor instead of closing the screen.
                    if (filterTelEnabled) { //显示所有电话号码
                        filterTelEnabled = false;
                        getCursor(null, okTelWhere, null);
                        phoneAdapter.changeCursor(contactCursor);
                        newGroupLogo.setText(getString(R.string.contacts));
                    } else {
                        // While a pull-to-refresh or load-more request is pending, the left button
                        // does nothing, so the screen cannot close before the request's callback
                        // runs.
                        if (!refreshing) {
                            finish();
                        }
                    }
                    break;
                case R.id.btn_right_2:
                    // Both counts come from search_list: checkedNum counts every checked row, and
                    // checkedNum2 counts the checked rows whose adf is "0".
                    checkedNum = getCheckedNum();
                    checkedNum2 = getRequestNum();
                    if (flag.equals("addGroupMember")) {
                        // A toast appears only when some checked rows lack adf "0"; for example, 5
                        // checked with 2 of them at "0" shows the member message with 3. The
                        // request is sent either way.
                        if (checkedNum != checkedNum2) {
                            if (checkedNum == 0) {
                                Toast.makeText(ContactsACT.this, String.format(getText(R.string.invite_add_group).toString(), checkedNum2, checkedNum - checkedNum2), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ContactsACT.this, String.format(getText(R.string.invite_add_group_memeber).toString(), checkedNum - checkedNum2), Toast.LENGTH_LONG).show();
                            }
                        }
                        addGroupMember();
                    } else {
                        if ("goBatchSendSms".equals(flag)) {
                            sendMessage();
                        } else if ("newGroup".equals(flag)) {
                            Intent intent = new Intent();
                            // memberNum first merges the checked rows into selectContacts, so the
                            // limit applies to the merged total; 200 or more stops the confirm.
                            if (memberNum() > 199) {
                                Toast.makeText(ContactsACT.this, R.string.selected_member__over_max, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // For each held-aside contact from a search whose uid is not yet in
                            // selectContacts, the whole arrlldoser list is appended, which brings
                            // back people checked before the search narrowed the list.
                            if (arrlldoser != null && arrlldoser.size() > 0) {
                                for (int t = 0; t < arrlldoser.size(); t++) {
                                    int num = 0;
                                    for (int j = 0; j < selectContacts.size(); j++) {
                                        if (Tools.stringEquals(arrlldoser.get(t).uid, selectContacts.get(j).uid)) {
                                            num = num + 1;
                                        }
                                    }
                                    if (num == 0) {
                                        selectContacts.addAll(arrlldoser);
                                    }
                                }
                            }
                            addNewCheckedlist();
                            // The caller receives the merged selection under "TContacts" with
                            // result code 100.
                            intent.putParcelableArrayListExtra("TContacts", selectContacts);
                            setResult(100, intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs selectContacts and title to exist already, which is why onCreate calls initTop and
     * creates the lists first.
     */
    private void getIntentInfo() {

        Intent intent = getIntent();
        //获取跳转页面标签，判断是新建或者是邀请，跳转页面
        flag = intent.getStringExtra("flag");
        NojoinGroupMem = intent.getStringArrayListExtra("NoJoinGroup");
        newgroupdata = intent.getParcelableArrayListExtra("newgroupselectcontacts");
        checkMemUid = intent.getStringArrayListExtra("allMemUid");
        // Normalised to an empty list so later size() checks on checkMemUid need no null test.
        if (this.checkMemUid == null) {
            checkMemUid = new ArrayList<String>();
        }
        if (this.newgroupdata != null) {
            selectContacts.addAll(newgroupdata);
        }
        // The title count starts at the number of preselected contacts passed in by the caller.
        title.setText(getString(R.string.add_member) + "(" + selectContacts.size() + ")");

        uid = loginData.uid; //获取当前用户ID
        if ((flag != null) && (flag.equals("newGroup"))) {
            new_group = true; //新建群组
        }
    }

    private String uid;

    @Override
    protected void doResume() throws Exception {
    }

    private boolean bSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the lists are created before initData and getIntentInfo fill them,
        // the first contacts request is sent, and only then does setUpViewsRight create cada,
        // which is why checkusers tests cada for null.
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        groupname = this.getIntent().getStringExtra("groupname");

        speedstart = this.getIntent().getBooleanExtra("speedstart", false);
        // pos 0 makes sendMessage read the checked rows from phoneAdapter.
        pos = 0;
        checkContacts = new ArrayList<GroupContactsPOJO>();
        dialogUtils = new DialogUtils(this);
        contacts = new ArrayList<GroupContactsPOJO>();
        Topcontacts = new ArrayList<GroupContactsPOJO>();
        search_list = new ArrayList<GroupContactsPOJO>();
        selectContacts = new ArrayList<GroupContactsPOJO>();
        groupContactsData = new GroupContactsData();
        myNumber = loginData.mn;

        initTop();
        initData();
        getIntentInfo();
        getContactsList(false);
        setUpViewsRight();

    }

    /**
     * 根据 add_friend_menu 生成列表顶部的菜单项
     */
    public void initData() {
        // Row index sets the action that listhandleClick dispatches on: index 0 gets lable 1
        // (weibo friend finder), index 1 gets lable 3 (TContactsACT) and index 2 gets lable 4 with
        // no target class, which the click handler ignores.
        String[] baseNames = getResources().getStringArray(R.array.add_friend_menu);
        int len = baseNames.length;
        for (int i = 0; i < len; i++) {
            GroupContactsPOJO groupContactsPOJO = new GroupContactsPOJO();
            groupContactsPOJO.name = baseNames[i];
            switch (i) {
                case 0:
                    groupContactsPOJO.targetClass = FindWeibo_friendACT.class;
                    groupContactsPOJO.lable = 1;
                    break;
                case 1:
                    groupContactsPOJO.targetClass = TContactsACT.class;
                    groupContactsPOJO.lable = 3;
                    break;
                case 2:
                    groupContactsPOJO.lable = 4;
                    break;


            }

            Topcontacts.add(groupContactsPOJO);

        }

        // Seeds search_list with the menu rows before any server page has arrived.
        add_friend(false);
    }

    /**
     * 请求结束之后添加好友数据的更新
     */
    public void add_friend(boolean ismore) {
        // A full load restarts search_list from the menu rows, while load-more keeps the rows
        // already shown and appends the new page.
        if (!ismore) {
            search_list.clear();
            search_list.addAll(Topcontacts);
        }
        // contacts can be the very list object held by groupContactsData.list, because checkusers
        // returns its argument. Clearing it would then empty the data about to be shown again, so
        // a full load skips the clear for that list, and copyList sets isSearchNO to skip it once.
        if (!isSearchNO && (ismore || contacts != groupContactsData.list)) {
            contacts.clear();
        }
        isSearchNO = false;
        if (!ismore) {
            // On a full load checkusers restores checked flags and appends checked contacts
            // missing from the page; a load-more page is used as it arrives.
            contacts = checkusers(groupContactsData.list);
        } else {
            contacts = groupContactsData.list;
        }
        // 去掉当前用户自己
        for (int i = 0; i < contacts.size(); i++) {
            if (Tools.stringEquals(contacts.get(i).uid, loginData.uid)) {
                contacts.remove(i);
            }
        }
        // Contacts are appended after whatever search_list already holds, so on load-more the new
        // page follows the earlier pages.
        search_list.addAll(contacts);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.ncontac_txml;
    }

    private void initTop()//初始化标题
    {
        // Runs before getIntentInfo, which writes to the title view found here.
        buttonListener = new MListener();

        btn_right_2 = (Button) findViewById(R.id.btn_right_2);
        btn_right_2.setOnClickListener(buttonListener);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.add_member) + "(" + 0 + ")");
        findViewById(R.id.btn_left).setOnClickListener(buttonListener);
    }


    /**
     * Android caches a dialog created here per id, so each dialog's contents are fixed the first
     * time showDialog builds it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case 0://需要数据请求框
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setTitle(R.string.requsetting);
                // Cancelling the request dialog cancels whichever of the general, weibo-list and
                // upload requests exist; an exception from any cancel is only printed.
                DialogInterface.OnCancelListener k = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (col != null) col.cancle();//控制网络请求
                            if (getweibolistcol != null) getweibolistcol.cancle();
                            if (uplTask != null && uplTask.uplCol != null) uplTask.uplCol.cancle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                progress.setOnCancelListener(k);
                break;
            case DLG_LOADING:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setTitle(R.string.requsetting);
                // The loading dialog ignores outside touches, and only the back key closes it,
                // after cancelling col.
                loadingDialog.setCancelable(false);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (col != null) col.cancle();
                            myDismissDialog(DLG_LOADING);
                            return true;
                        }
                        return false;
                    }
                });
                result = loadingDialog;
                break;
            case DLG_NEEDAUTHNUM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The count is read once here, when the dialog is first built.
                builder.setMessage(getText(R.string.need_auth_num)
                        .toString() + need_auth_num);
                builder.setNeutralButton(R.string.confirm, null);
                result = builder.create();
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    private void getGroupList() {//刷新群组列表
        // Reuses groupHD, so the response reaches GroupListDialog.hit with getGroupList already
        // true and ends the new-group flow there.
        XMLRequestBodyers.GroupXML gmpv = new XMLRequestBodyers.GroupXML(this, loginData.telephonyNumber);
        ReadySkip rs = new ReadySkip(groupHD, gmpv, col, (GroupsAppliction) this.getApplication());
        try {
            col = rs.refGroupsInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an id list from the checked phone rows: ids 3 and 7 give "_id in (3,7," and the
     * trailing comma is replaced, giving "_id in (3,7)".
     */
    private void getSelectCursor() {
        List<Object> list = phoneAdapter.getOnCheckList();
        if (list.size() == 0) {
            // With nothing checked, the query uses the single id Integer.MAX_VALUE so the
            // in-clause stays valid SQL.
            getCursor(null, "_id in (" + Integer.MAX_VALUE + ")", null);
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("_id in (");
        for (Object obj : list) {
            builder.append(((ContactsPOJO) obj)._id + ",");
        }
        builder.replace(builder.length() - 1, builder.length(), "");
        builder.append(")");
        getCursor(null, builder.toString(), null);

    }

    public Boolean isYanzheng() {
        return false;
    }

    /**
     * 发送短信
     */
    private void sendMessage() {

        StringBuilder tel = new StringBuilder();
        List<Object> list = null;
        if (pos == 0) {
            list = phoneAdapter.getOnCheckList();
        } else if (pos == 1) {
            list = getCheckedItems();
        }
        for (int i = 0; i < list.size(); i++) {
            ContactsPOJO pojo = (ContactsPOJO) list.get(i);
            tel.append(pojo.tel);
            tel.append(";");//号码的连接
        }
        // Drops the last separator: "111;222;" becomes "111;222".
        tel.replace(tel.length() - 1, tel.length(), "");

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        intent.setData(Uri.parse("sms:" + tel));
        startActivity(intent);
        finish();
    }

    private void newGroup() throws Exception {
        // The request carries the checked device rows plus the checked server rows, with groupname
        // from the intent as the group name.
        ArrayList<Object> mem = phoneAdapter.getOnCheckList();
        mem.addAll(getCheckedItems());
        groupHD = new GroupListDialog();
        XMLRequestBodyers.GetNewGroupXML ngg = new XMLRequestBodyers.GetNewGroupXML(this, dataCreator.getLoginDataInstance().telephonyNumber, mem, groupname);
        ReadySkip rs = new ReadySkip(groupHD, ngg, col, (GroupsAppliction) this.getApplication());
        col = rs.getNewGroupInfo();

    }

    /**
     * Handles a two-step flow: the first hit follows the new-group request with getGroupList
     * false, and when that succeeds it sets getGroupList and asks for the group list; the second
     * hit, with getGroupList true, ends the flow and closes the screen.
     */
    class GroupListDialog extends HDDialog {
        @Override
        public void error() {
            myDismissDialog(DLG_LOADING);
            Toast.makeText(ContactsACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void hit() {

            myDismissDialog(DLG_LOADING);
            // A cancelled request is ignored once the loading dialog is gone.
            if (col.isCancle()) {
                return;
            }
            if (speedstart) {
                dataCreator.getFlagPOJO().needRefresh = true;
                dataCreator.getFlagPOJO().groupListRef = true;
                ContactsACT.this.finish();
            } else {
                try {
                    if (getGroupList) {
                        // A failed group-list refresh only shows a toast; the flow still goes on
                        // to close this screen.
                        if (!dataCreator.getGroupListData().isOk()) {
                            Toast.makeText(ContactsACT.this, R.string.refresh_groups_failure, Toast.LENGTH_SHORT).show();
                        }
                        Intent i = null;
                        i.putExtra("id", dataCreator.getGroupMainData().group_id);
                        i.putExtra("showdialog", false);
                        i.putExtra("gname", groupname);

                        log.i("ConACTgroupname = " + groupname);
                        ContactsACT.this.startActivity(i);
                        ContactsACT.this.setResult(10);
                        getGroupList = false;
                        // The toast wraps the server's pending-check count between two string
                        // resources.
                        Toast.makeText(ContactsACT.this,
                                getString(R.string.group_new_checking_member0)
                                        + dataCreator.getNewGroupData().group_check_num
                                        + getString(R.string.group_new_checking_member1),
                                Toast.LENGTH_LONG).show();
                        ContactsACT.this.finish();
                    } else {
                        //新建群组接口
                        if (dataCreator.getNewGroupData().isOk()) {
                            Util.updateStatistics(ContactsACT.this, "self_newgroup");
                            getGroupList = true;
                            getGroupList();//刷新群列表
                            // Marks the shared group list as stale so other screens reload it.
                            dataCreator.getFlagPOJO().groupListRef = true;
                        } else {
                            Toast.makeText(ContactsACT.this, dataCreator.getNewGroupData().srsh_s4, Toast.LENGTH_SHORT).show();
                            ContactsACT.this.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }


    private void addGroupMember() {
        // The request carries the rows checked in cada followed by selectContacts.
        ArrayList<Object> mem = cada.getCheckedlist();
        if (selectContacts != null) {
            mem.addAll(selectContacts);
        }
        try {
            //成员总数超过200时不提交
            if (dataCreator.getGroupMemberData().l1 + mem.size() > 200) {
                showToast(R.string.memcounttoo);
            } else {
                showDialog(DLG_LOADING);
                GroupsAppliction rs = (GroupsAppliction) this.getApplication();
                AddMemberDialog da = new AddMemberDialog();
                XMLRequestBodyers.GroupAddMemberXML agm = new XMLRequestBodyers.GroupAddMemberXML(this, dataCreator.getGroupMainData().group_id, mem);

                // addMemberCol is handed in and replaced with the new request handle, which
                // AddMemberDialog checks for cancellation.
                ReadySkip rs1 = new ReadySkip(da, agm, addMemberCol, rs);
                addMemberCol = rs1.addGroupMember();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private XmlProtocol addMemberCol;

    class AddMemberDialog extends HDDialog {

        @Override
        public void error() {
            Toast.makeText(ContactsACT.this, R.string.net_error,
                    Toast.LENGTH_SHORT).show();
            myDismissDialog(DLG_LOADING);
        }

        @Override
        public void hit() {

            // A cancelled request returns at once without touching the dialog or the result.
            if (addMemberCol.isCancle()) {//控制网络请求时不能显示
                return;
            }
            try {
                AddMemberdData data = dataCreator.getAddMemberdData();
                // Success is only the literal "OK" in srsh_s3; the screen then returns result 1
                // and closes, otherwise it shows the network error and stays open.
                if (data.srsh_s3.equals("OK")) {
                    setResult(1);
                    ContactsACT.this.finish();
                } else {
                    Toast.makeText(ContactsACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            myDismissDialog(DLG_LOADING);
        }
    }

    /**
     * Builds plain ContactsPOJO entries from checked server rows, filling only name from ni, as a
     * List<Object> so it can be merged with adapter lists.
     */
    public List<Object> getCheckedItems() {
        List<Object> list = new ArrayList<Object>();
        int len = contacts.size();
        for (int i = 0; i < len; i++)
            if (((GroupContactsPOJO) contacts.get(i)).isChecked()) {
                ContactsPOJO pojo = new ContactsPOJO();
                pojo.name = ((GroupContactsPOJO) contacts.get(i)).ni;
                list.add(pojo);
            }
        return list;
    }


    /**
     * Counts checked rows over all of search_list, menu rows included, and also stores the count
     * in the field.
     */
    public int getCheckedNum() {
        int len = search_list.size();
        checkedNum = 0;
        for (int i = 0; i < len; i++) {
            if (search_list.get(i).isChecked()) checkedNum++;
        }
        return checkedNum;

    }


    // 选中且 adf 为 "0" 的数量
    public int getRequestNum() {
        int len = search_list.size();
        checkedNum2 = 0;
        for (int i = 0; i < len; i++) {
            GroupContactsPOJO pojo = search_list.get(i);
            // Only checked rows are tested, so the result never exceeds getCheckedNum's count.
            if (pojo.isChecked()) {
                try {
                    String adf = pojo.adf;
                    if ("0".equals(adf))
                        checkedNum2++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return checkedNum2;

    }


    public class Madapter extends HFlagCursorAdapter {

        public Madapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * Column indexes follow the projection in getCursor: 0 is the id, 1 the number and 2 the
         * display name.
         */
        @Override
        public Object getItemByCursor(Cursor c) {
            ContactsPOJO pojo = new ContactsPOJO();
            pojo._id = c.getString(0);
            pojo.name = c.getString(2);
            pojo.tel = c.getString(1);
            return pojo;
        }

        @Override
        public View hBindView(View view, Context context, Cursor cursor) {
            Holder h = (Holder) view.getTag();
            h.tv.setText(cursor.getString(2));
            h.t2.setText(cursor.getString(1));
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.check_contact_item, null);
            Holder h = new Holder();
            h.cb = (CheckBox) convertView.findViewById(R.id.check);
            h.tv = (TextView) convertView.findViewById(R.id.contacts_name);
            h.t2 = (TextView) convertView.findViewById(R.id.contacts_tel);
            h.check_item = convertView.findViewById(R.id.check_contact_item);
            convertView.setTag(h);
            return convertView;
        }

        /**
         * Reports a row as a repeat when a checked row already has the same phone number.
         */
        @Override
        public boolean repeat(Object o) {
            String mtel = ((ContactsPOJO) o).tel;
            List<Object> onCheckList = getOnCheckList();
            for (Object obj : onCheckList) {
                String tel = ((ContactsPOJO) obj).tel;
                if (tel.equals(mtel)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The checkbox is the click target, and a click sets it to the checked state reported by
         * the base adapter.
         */
        public class Holder extends IFlagHolder {
            CheckBox cb;
            TextView tv;
            TextView t2;
            View check_item;

            @Override
            public View getClickView() {
                return cb;
            }

            @Override
            public void onClickViewClick(View v, Cursor cursor, boolean checked) {
                cb.setChecked(checked);
            }
        }
    }

    /**
     * True from a pull-to-refresh or load-more start until its callback or a search response ends
     * it; while set, back and the left button do not close the screen.
     */
    private boolean refreshing = false;

    /**
     * A non-empty key switches to the provider's filter URI with the key appended, so the provider
     * does the name and number matching; otherwise all phone rows are queried with the given
     * selection.
     */
    public void getCursor(String key, String selection, String[] selectionArgs) {
        if (key == null) key = "";
        Uri turi = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        if (!key.toString().equals("")) {
            turi = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, key.toString());
        }
        // The previous cursor is closed before the new query so only one cursor stays open.
        if (contactCursor != null) contactCursor.close();

        // On SDK 7 and below the query is sorted by display name with localized collation, and a
        // failing query shows a toast and clears searchInput.
        if (Build.VERSION.SDK_INT <= 7) {
            try {
                contactCursor = getContentResolver().query(
                        turi,
                        new String[]{Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME},
                        selection,
                        selectionArgs,
                        Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, R.string.special_characters, Toast.LENGTH_SHORT).show();
                searchInput.setText("");
            }

        } else {
            // Newer SDKs sort on the sort_key column; both branches project id, number and name in
            // the same order that Madapter reads.
            contactCursor = getContentResolver().query(
                    turi,
                    new String[]{Contacts._ID, Phone.NUMBER, Phone.DISPLAY_NAME},
                    selection,
                    selectionArgs,
                    " sort_key");

        }
    }

    @Override
    protected void onDestroy() {
        // Also clears the contacts data held by dataCreator so a later screen does not read this
        // screen's pages.
        if (contactCursor != null) contactCursor.close();
        dataCreator.clearGroupContactsData();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from the browser opened by WeiboDialog: openweb is cleared first and the
        // weibo list is fetched again to see whether authorization happened.
        if (openweb) {
            openweb = false;
            getWeiboList();
        }
    }


    /**
     * Trace of the weibo row: a click sets openweb and fetches the list; if entry "1" is
     * unauthorized the auth page opens and openweb stays set; on return onRestart clears openweb
     * and refetches, so a still-unauthorized answer does not reopen the browser.
     */
    class WeiboListDialog implements HDialog {

        @Override
        public void hit() {

            if (getweibolistcol.isCancle()) {
                return;
            }
            ContactsACT.this.dismissDialog(0);

            try {
                WeiboListData data = dataCreator.getWeiboListData();
                if (data.isOk()) {
                    weibolist = data.listdata;
                    for (int i = 0; i < weibolist.size(); i++) {

                        WeiboPOJO t = weibolist.get(i);
                        // Entry "1" stores its oa value as the auth flag and its id through
                        // SettingHelper, then the flag is read back from there.
                        if ("1".equals(t.id)) {//获取新浪数据本地保存
                            SettingHelper.save_auth_sina(instance, Integer.parseInt(t.oa));
                            SettingHelper.save_sina_id(instance, t.id);
                            auth_sina = SettingHelper.get_auth_sina(instance);
                            if (auth_sina == 0) {//新浪未授权
                                // The auth page is requested only while openweb is still set,
                                // which stops the loop described above.
                                if (openweb) {
                                    reqToWeibo("1");
                                }
                            } else {
                                openweb = false;
                                // Before leaving, the rows checked in cada are copied into
                                // cada.arrselectcontacts.
                                for (int ii = 0; ii < cada.getCheckedlist().size(); ii++) {
                                    cada.arrselectcontacts.add((GroupContactsPOJO) cada.getCheckedlist().get(ii));
                                }
                                // Opens the clicked row's screen with toType 2 and the current
                                // selection, and expects result 101.
                                Intent intent = new Intent(ContactsACT.this, clickedGroupPojo.targetClass);
                                intent.putExtra("toType", 2);
                                if (checkMemUid.size() > 0) {
                                    intent.putStringArrayListExtra("allchecklist", checkMemUid);
                                }
                                intent.putParcelableArrayListExtra("newgroupselectcontacts", selectContacts);
                                ContactsACT.this.startActivityForResult(intent, 101);
                            }
                        }

                    }
                } else {
                    Toast.makeText(ContactsACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void error() {
            ContactsACT.this.dismissDialog(0);
            Toast.makeText(instance, R.string.getweibolist_failure, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void show() {
        }

        @Override
        public void setPercent(int percent) {
        }
    }

    /**
     * Shows the cancellable dialog 0, whose cancel stops getweibolistcol.
     */
    public void getWeiboList() {
        showDialog(0);
        XMLRequestBodyers.WeiboListXml wlx = new XMLRequestBodyers.WeiboListXml(this);
        ReadySkip weibolistreq = new ReadySkip(new WeiboListDialog(), wlx, getweibolistcol, (GroupsAppliction) getApplication());
        getweibolistcol = weibolistreq.getWeiboList();

    }

    /**
     * Response to the auth-page request: the returned url field is Base64-decoded into the address
     * handed to GroupUtil.openUrl.
     */
    class WeiboDialog implements HDialog {
        String id;

        public WeiboDialog(String id) {
            this.id = id;
        }

        public WeiboDialog() {
        }

        @Override
        public void hit() {

            if (weibocol.isCancle()) {//控制网络请求时不能显示
                return;
            }
            ContactsACT.this.dismissDialog(0);
            try {
                WeiboData data = dataCreator.getWeiboData();
                if (data.isOk()) {
                    try {
                        url = data.url;
                        byte urlb[] = Base64Coder.decode(url);
                        String bb = new String(urlb);
                        log.d(bb);
                        GroupUtil.openUrl(bb, ContactsACT.this);
                        // Set only after the browser was opened, so onRestart rechecks
                        // authorization when the user comes back.
                        openweb = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while decoding or opening the address ends in this toast and
                        // leaves openweb unchanged.
                        Toast.makeText(ContactsACT.this, R.string.start_browse_failure, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ContactsACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error() {
            ContactsACT.this.dismissDialog(0);
        }

        @Override
        public void show() {
        }

        @Override
        public void setPercent(int percent) {
        }
    }

    XmlProtocol weibocol;
    private String url;

    private void reqToWeibo(String id) {
        showDialog(0);
        XMLRequestBodyers.WeiboXml wx = new XMLRequestBodyers.WeiboXml(this, id);
        ReadySkip weibo = new ReadySkip(new WeiboDialog(id), wx, weibocol, (GroupsAppliction) getApplication());
        // weibocol is replaced with the new handle, which WeiboDialog.hit checks for cancellation.
        weibocol = weibo.reqToWeibo();
    }

    private UploadAddressBookTask uplTask;

    // 上传通讯录提示框的回调，10：上传通讯录，11：先设置 us 再上传
    DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

        @Override
        public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
            switch (resultCode) {
                case 10:
                    // Code 10: when au is "0" the phone-check screen opens instead of the upload.
                    if (Tools.stringEquals("0", loginData.au)) {
                        Intent intent = new Intent();
                        intent.setClass(ContactsACT.this, CheckingTelEditAct.class);
                        startActivity(intent);
                        break;
                    }
                    progressDialog = dialogUtils.showProgress(R.string.loading);
                    // The upload reports to uplDialog, and its uplCol is cancelled by dialog 0's
                    // cancel listener.
                    uplTask = new UploadAddressBookTask(ContactsACT.this.getApplication(), uplDialog, progressDialog, null);
                    uplTask.execute();
                    break;
                case 11:
                    // Code 11: the us value is first set to "1" on the server through SetUsValues,
                    // and RegHD then continues to the upload.
                    SetUsValues("1");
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
     * A successful upload sets us and dus to the values that make the address-book row skip its
     * prompt next time, writes us to the logon provider, and opens the clicked row's screen for
     * request 100.
     */
    HDialog uplDialog = new HDialog() {

        @Override
        public void hit() {
            ContactsACT.this.dismissProgress();
            try {
                BaseData data = dataCreator.getIsOk();
                if (data.isOk()) {
                    Toast.makeText(ContactsACT.this, R.string.upl_contacts_suc, Toast.LENGTH_SHORT).show();
                    loginData.us = 1;
                    loginData.dus = "1";
                    ContentValues cv = new ContentValues();
                    cv.put("us", "1");
                    getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
                    startActivityForResult(new Intent(ContactsACT.this, clickedGroupPojo.targetClass), 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void error() {
            // A cancelled upload returns quietly.
            if (uplTask.uplCol.isCancle()) {//控制网络请求时,不能显示
                return;
            }
            ContactsACT.this.dismissProgress();
            Toast.makeText(ContactsACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void show() {
        }

        @Override
        public void setPercent(int percent) {
        }
    };

    /**
     * SetUsValues replaces this with an empty array, so that request sends no file parts.
     */
    HFormFile files[] = new HFormFile[1];
    private RegInfoData regData = null;
    public boolean isStartUp = false;

    /**
     * After the us update succeeds, it follows the same au check and upload as code 10 in the
     * dialog callback.
     */
    class RegHD extends HDDialog {
        @Override
        public void hit() {
            if (regcol.isCancle()) return;
            myDismissDialog(0);
            try {
                regData = dataCreator.getRegInfoData();
                if (regData.isOk()) {
                    if (Tools.stringEquals("0", ContactsACT.this.loginData.au)) {
                        Intent intent = new Intent();
                        intent.setClass(ContactsACT.this, CheckingTelEditAct.class);
                        startActivity(intent);
                    } else {
                        progressDialog = dialogUtils.showProgress(R.string.loading);
                        uplTask = new UploadAddressBookTask(ContactsACT.this.getApplication(), uplDialog, progressDialog, null);
                        uplTask.execute();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error() {
            if (regcol.isCancle()) {//控制网络请求时,不能显示
                return;
            }
            myDismissDialog(0);
            Toast.makeText(ContactsACT.this, R.string.net_error, Toast.LENGTH_LONG).show();
        }
    }

    XmlProtocol regcol;

    /**
     * Sends a profile request carrying only the us value t; RegHD handles the reply, and dialog 0
     * is shown after the request starts.
     */
    public void SetUsValues(String t) {
        files = new HFormFile[0];
        XMLRequestBodyers.RegPerfectPicXml vx = new XMLRequestBodyers.RegPerfectPicXml(getApplication(), files);
        vx.us = t;
        GroupsAppliction rs = (GroupsAppliction) this.getApplication();
        this.isStartUp = true;
        ReadySkip rs1 = new ReadySkip(new RegHD(), vx, regcol, rs);
        regcol = rs1.regInfoPerfect();
        showDialog(0);
    }

    //ContactsACT的UI设置
    private void setUpViewsRight() {
        Csearch = (EditText) findViewById(R.id.Csearch);
        initaucViewListener(Csearch);
        mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
        addlly = (LinearLayout) findViewById(R.id.addIvll);
        mPullDownView.setRefreshListioner(new OnRefreshListener());
        mListView = (ListView) findViewById(R.id.contacts_list);
        mListView.setCacheColorHint(Color.WHITE);
        map = Hutils.getContactsList(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });


        cada = new AllContactsAdapter(search_list, this, mListView, addlly);
        cada.setCallBack(new AllContactsAdapter.CallBack() {
            @Override
            public void handleClick() {
                // memberNum merges the checked rows into selectContacts, so each click also
                // updates the selection.
                int num = memberNum();
                title.setText(getString(R.string.add_member) + "(" + num + ")");
            }
        });
        //List点击实现事件
        cada.setListClickCallBack(new AllContactsAdapter.ListClickCallBack() {

            @Override
            public void listhandleClick(GroupContactsPOJO gcp) {
                clickedGroupPojo = gcp;
                int cgpp = clickedGroupPojo.lable;
                // Lable 1 starts the weibo flow. For lable 3, us "1" with dus "0" prompts an
                // upload (code 10), us "1" with another dus opens TContactsACT with the selection
                // for request 100, and any other us prompts code 11.
                switch (cgpp) {
                    case 1:
                        openweb = true;
                        getWeiboList();
                        break;
                    case 3:
                        if (Tools.stringEquals("1", loginData.us)) {
                            if (Tools.stringEquals("0", loginData.dus)) {
                                dialogUtils.showAlertDialog(R.string.upload_address_book2, -1,
                                        null, back, 10, true);
                            } else {
                                Intent intent = new Intent(ContactsACT.this, clickedGroupPojo.targetClass);
                                for (int i = 0; i < cada.getCheckedlist().size(); i++) {
                                    cada.arrselectcontacts.add((GroupContactsPOJO) cada.getCheckedlist().get(i));
                                }
                                intent.putParcelableArrayListExtra("newgroupselectcontacts", selectContacts);

                                if (checkMemUid.size() > 0) {
                                    intent.putStringArrayListExtra("allchecklist", checkMemUid);
                                }
                                ContactsACT.this.startActivityForResult(intent, 100);

                            }
                        } else {
                            dialogUtils.showAlertDialog(R.string.upload_address_book2, -1, null, back, 11, true);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        //设置适配器
        mListView.setAdapter(cada);
        //设置滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 0 is SCROLL_STATE_IDLE, so the scrollbar fades only after scrolling stops.
                if (scrollState == 0) {
                    //停止滚动时让滚动条自动淡出
                    mListView.setScrollbarFadingEnabled(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }


    /**
     * Not a pure count: it first merges the checked rows into selectContacts.
     */
    private int memberNum() {
        addNewCheckedlist();
        int selectSize = selectContacts.size();
        return selectSize;
    }

    /**
     * Pauses or resumes image loading for each visible row's quan_icon view.
     */
    private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.quan_icon);
            if (imageView != null) {
                imageView.setPaused(pause);
            }
        }
    }


    private void getSearchList(String key) {
        search_list.clear();
        Set<GroupContactsPOJO> temp = new HashSet<GroupContactsPOJO>();

        int len = contacts.size();
        for (int j = 0; j < len; j++) {
            GroupContactsPOJO pojo = contacts.get(j);
        }
        search_list.addAll(temp);
    }


    XmlProtocol col_directAddOneGroup, col_groupDet, col_addOneGroup;

    private int pos = 0;


    /**
     * Callback for contacts pages: success rebuilds search_list through add_friend, failure only
     * ends the pull animation, and both paths clear refreshing.
     */
    class ContactsDialog extends HDefaultDialog {
        @Override
        public void hit() {
            try {
                // If reading the data throws, the previous groupContactsData is used below.
                groupContactsData = dataCreator.getGroupContactsData();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (groupContactsData.isOk()) {
                log.d("L1 = " + groupContactsData.l1 + " , size = " + groupContactsData.list.size());

                if (isMore) {
                    add_friend(true);
                    if (keyword != null && keyword.length() > 0) {
                        getSearchList(keyword);
                        mPullDownView.setHasMore(false);
                    } else
                        mPullDownView.setHasMore(groupContactsData.k1 < groupContactsData.l1);
                    // More pages exist while the returned offset k1 is below the total l1: k1 =
                    // 100 with l1 = 250 allows load-more, while k1 = 300 with l1 = 250 ends it.
                    mPullDownView.setHasMore(groupContactsData.k1 >= groupContactsData.l1 ? false : true);
                    mPullDownView.onLoadMoreComplete(Hutils.getTime());
                } else {
                    add_friend(false);
                    mPullDownView.setHasMore(groupContactsData.k1 >= groupContactsData.l1 ? false : true);
                    mPullDownView.onRefreshComplete(Hutils.getTime());
                }


                // Checked rows are merged into selectContacts before the adapter gets the list, so
                // the shown selection and the title count agree.
                addNewCheckedlist();
                cada.setListData(search_list, false, NojoinGroupMem, selectContacts);

            } else {
                Toast.makeText(ContactsACT.this, groupContactsData.srsh_s4,
                        Toast.LENGTH_SHORT).show();
                if (isMore) mPullDownView.onLoadMoreComplete();
                else mPullDownView.onRefreshComplete();
            }
            refreshing = false;
        }

        @Override
        public void error() {
            // On a network error the list is still rebuilt from the last stored data, so the shown
            // rows match that data after the pull animation ends.
            if (isMore) {
                mPullDownView.onLoadMoreComplete();
                add_friend(true);
            } else {
                mPullDownView.onRefreshComplete();
                add_friend(false);
            }
            refreshing = false;
            Toast.makeText(ContactsACT.this, R.string.net_error,
                    Toast.LENGTH_SHORT).show();

        }

    }

    private String keyword;

    //搜索联系人
    private void doSearch(String key) {
        if (key == null || key.length() == 0) {
            Toast.makeText(this, R.string.input_no_null, Toast.LENGTH_SHORT).show();
        } else {
            keyword = key;
            showDialog(0);
            user_k1 = "0";
            lastUserKeyword = key;
            getUserList(false);
            log.e("lastUserKeyword---" + lastUserKeyword + "keyword--------" + keyword);
        }
    }

    //用户搜索接口
    private void getUserList(boolean append) {
        // g1 10000 asks for up to that many users in one page, starting at offset user_k1.
        isMore2 = append;
        XMLRequestBodyers.SearchUserXML rlX = new XMLRequestBodyers.SearchUserXML(getApplication(), loginData.telephonyNumber);
        rlX.to = keyword;
        rlX.k1 = user_k1;
        rlX.g1 = 10000;
        rlX.x1 = x1;
        ReadySkip rs = new ReadySkip(new SearchUserDLG(), rlX, col2, (GroupsAppliction) getApplication());
        col2 = rs.searchUser(append);
    }

    /**
     * Replaces search_list with the search results only, without the menu rows, keeping checked
     * people who are absent from the results in arrlldoser.
     */
    class SearchUserDLG extends HDefaultDialog {
        private ArrayList<GroupContactsPOJO> searchList2;

        @Override
        public void hit() {
            // A cancelled search returns before dismissing the dialog; dialog 0's cancel already
            // closed it.
            if (col2.isCancle()) {
                return;
            }
            myDismissDialog(0);
            GroupContactsData data;
            try {
                data = dataCreator.getGroupContactsData();
                log.d(" data.list.size = " + data.list.size());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (data != null && data.isOk()) {
                refreshing = false;
                user_k1 = String.valueOf(data.k1);
                int a = Integer.valueOf(user_k1);
                search_list.clear();
                arrlldoser = new ArrayList<GroupContactsPOJO>();
                log.e("" + cada.getCheckedlist().size());

                // 已选但不在搜索结果中的联系人暂存到 arrlldoser
                if (cada.getCheckedlist().size() > 0) {
                    for (int i = 0; i < cada.getCheckedlist().size(); i++) {
                        GroupContactsPOJO gpojp = (GroupContactsPOJO) cada.getCheckedlist().get(i);
                        int checknum = 0;
                        for (int j = 0; j < data.list.size(); j++) {
                            if (Tools.stringEquals(gpojp.uid, data.list.get(j).uid)) {
                                data.list.get(j).setChecked(true);
                                checknum = checknum + 1;
                            }
                        }
                        if (checknum == 0) {
                            arrlldoser.add(gpojp);
                        }
                    }

                }
                searchList2 = data.list;
                search_list.addAll(searchList2);
                addNewCheckedlist();
                cada.setListData(search_list, true, NojoinGroupMem, selectContacts);
                log.d("a < data.l1 = " + (a < data.l1));

                // Same rule as for contacts: more results exist while the returned offset is below
                // l1.
                mPullDownView.setHasMore(a >= data.l1 ? false : true);
                if (isMore2) mPullDownView.onLoadMoreComplete(Hutils.getTime());
                else mPullDownView.onRefreshComplete(Hutils.getTime());
                log.d("k1 = " + a + " , L1 = " + data.l1);
            } else {
                refreshing = false;
                Toast.makeText(ContactsACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                if (isMore) mPullDownView.onLoadMoreComplete();
                else mPullDownView.onRefreshComplete();
            }
        }

        @Override
        public void error() {
            if (col2.isCancle()) return;
            refreshing = false;
            myDismissDialog(0);
            Toast.makeText(ContactsACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds each checked contact whose uid is not yet in selectContacts. For example, {u1} with u1
     * and u2 checked becomes {u1, u2}. This method only adds, never removes.
     */
    private void addNewCheckedlist() {			//用户自己选择的人选
        log.e("00000000000-----" + cada.getCheckedlist().toString());
        for (int ii = 0; ii < cada.getCheckedlist().size(); ii++) {
            GroupContactsPOJO pojo = (GroupContactsPOJO) cada.getCheckedlist().get(ii);
            int num = 0;
            for (int j = 0; j < selectContacts.size(); j++) {
                if (Tools.stringEquals(pojo.uid, selectContacts.get(j).uid)) {
                    num = num + 1;
                }
            }
            if (num == 0) {
                selectContacts.add(pojo);
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes the screen only when no refresh is pending, and the key is reported as
        // unhandled in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!refreshing) {
                finish();
            }
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initaucViewListener(EditText aucView) {
        aucView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves text starts a new server search with the whole text and
                // hides the keyboard; clearing the box restores the full list through copyList
                // without a request.
                if (s.length() > 0) {
                    Util.updateFuncStatistics(instance, "search", loginData.uid);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    doSearch(s.toString());
                } else {
                    copyList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //下拉刷新与加载更多
    class OnRefreshListener implements SimplePullDownView.OnRefreshListioner {
        /**
         * Pull-to-refresh reruns the search when the box has text, otherwise reloads contacts from
         * offset 0.
         */
        @Override
        public void onRefresh() {
            //判断是否加载通讯录还是点击搜索
            loadedCount = 0;
            isMore = false;
            refreshing = true;
            String str = Csearch.getText().toString();
            if (!Tools.isEmpty(str)) {
                doSearch(str);
            } else {
                getContactsList(isMore);
            }
        }

        @Override
        public void onLoadMore() {
            // Load-more always pages the contacts list, continuing from the last contacts
            // response.
            isMore = true;
            refreshing = true;
            getContactsList(isMore);
        }
    }

    private void getContactsList(boolean append) {
        // Appending continues from the last response's k1: after a first page that returned k1 =
        // 100, the next request asks from 100. If reading the data fails, the offset falls back to
        // 0.
        if (append) {
            try {
                loadedCount = dataCreator.getGroupContactsData().k1;
            } catch (Exception e) {
                loadedCount = 0;
                e.printStackTrace();
            }
        } else loadedCount = 0;

        log.d(loginData.uid);
        XMLRequestBodyers.ALLContactsXML gmpv = new XMLRequestBodyers.ALLContactsXML(this, loginData.telephonyNumber, loginData.uid);
        gmpv.k1 = loadedCount;
        // Contacts pages hold 100 entries.
        gmpv.g1 = 100;
        ReadySkip rs = new ReadySkip(new ContactsDialog(), gmpv, col, (GroupsAppliction) getApplication());
        contactsCol = rs.getAllContacts(append, myNumber);
    }

    /**
     * Rebuilds the normal list from the last loaded page after a search is cleared, with no
     * network request; isSearchNO keeps add_friend from clearing contacts first.
     */
    private void copyList() {
        isSearchNO = true;

        add_friend(false);
        addNewCheckedlist();
        cada.setListData(search_list, false, NojoinGroupMem, selectContacts);
    }

    /**
     * 根据搜索暂存和已选列表恢复选中状态，未出现的已选联系人追加到列表
     */
    private ArrayList<GroupContactsPOJO> checkusers(ArrayList<GroupContactsPOJO> ll) {
        if (cada != null) {
            for (int i = 0; i < ll.size(); i++) {
                ll.get(i).setChecked(false);
            }
            if (arrlldoser != null && arrlldoser.size() > 0) {
                for (int i = 0; i < arrlldoser.size(); i++) {
                    for (int j = 0; j < ll.size(); j++) {
                        if (Tools.stringEquals(arrlldoser.get(i).uid, ll.get(j).uid)) {
                            ll.get(j).setChecked(true);
                        }
                    }
                }
                arrlldoser.clear();
            }

            if (cada.getCheckedlist().size() > 0) {
                for (int i = 0; i < cada.getCheckedlist().size(); i++) {
                    GroupContactsPOJO gpojp = (GroupContactsPOJO) cada.getCheckedlist().get(i);
                    int checknum = 0;
                    for (int j = 0; j < ll.size(); j++) {
                        if (Tools.stringEquals(gpojp.uid, ll.get(j).uid)) {
                            ll.get(j).setChecked(true);
                            checknum = checknum + 1;
                        }
                    }
                    if (checknum == 0) {
                        ll.add(gpojp);
                    }
                }

            }
            return ll;
        } else return ll;
    }

    /**
     * Menu rows first, then every row whose name contains text as a case-sensitive substring; rows
     * with a null name are skipped.
     */
    private void getSearchList(List<GroupContactsPOJO> list, String text) {
        search_list.clear();
        search_list.addAll(Topcontacts);
        for (GroupContactsPOJO pojo : list) {
            if (pojo.name != null && (pojo.name.indexOf(text) != -1)) {
                search_list.add(pojo);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 100 comes from the address-book screen: result 200 replaces the selection
            // with its "TContacts" list, and any result refreshes the title and reloads page one.
            case 100:
                switch (resultCode) {
                    case 200:
                        localAddressBookContacts = data.getParcelableArrayListExtra("TContacts");
                        selectContacts.clear();
                        selectContacts.addAll(localAddressBookContacts);
                        log.e(selectContacts.toString());
                        break;
                }
                refreshTitle();
                getContactsList(false);
                break;
            // Request 101 comes from the weibo screen: result 200 replaces the selection with
            // "CheckArr" and reloads, and result 201 clears openweb so onRestart does not query
            // the weibo list again.
            case 101:
                switch (resultCode) {
                    case 200:
                        localAddressBookContacts = data.getParcelableArrayListExtra("CheckArr");
                        selectContacts.clear();
                        selectContacts.addAll(localAddressBookContacts);
                        log.e(selectContacts.toString());
                        refreshTitle();
                        getContactsList(false);
                        break;
                    case 201:
                        openweb = false;
                }
                break;
        }
    }

    /**
     * Keeps the title count equal to selectContacts.size() after the selection is replaced.
     */
    private void refreshTitle() {
        title.setText(getString(R.string.add_member) + "(" + selectContacts.size() + ")");
    }
}
