/*
 * Shows one group in two swipeable pages: a paged member list and a settings page. With the "t"
 * extra it shows only the settings page. Member pages come from a cache file or the server through
 * login-gated tasks, with pull-to-refresh and load-more. The settings page is fetched when first
 * swiped to, then laid out by the role code in the group details: "0" can edit and disband, "1"
 * can exit, "2" can join. Each action sends an XML request, shows progress dialog 0 or 2, and lets
 * an HDDialog callback read the parsed reply from dataCreator to update shared state and views.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.adapter.GroupMemberOprateADT;
import miriren.groups.adapter.MemberOprateAdapter;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.GroupDetData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.po.MemberPOJO;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.TitleFlowIndicatorView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.Download;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity behind both pages. onClick dispatches every button on both pages by view id, and
 * onItemClick opens a member's profile. Request handles such as col_delMember, modCol and
 * col_groupMember live in fields, so each callback can check isCancle() on the request that
 * produced it.
 */
public class GroupMemberOprateACT extends BaseACT implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int DIALOG_EDIT = 1;
    private static final int DISMISSGROUP = 33;
    public static final int LOADING = 2;

    @Override
    protected int getLayoutID() {
        return R.layout.flow_member;
    }

    public GroupMemberOprateADT getAdt() {
        return adt;
    }

    /**
     * Member list adapter. It is created only in initTop, so it stays null when the screen opens
     * in settings-only mode ("t" extra) and the member page is never built.
     */
    private GroupMemberOprateADT adt;
    private ListView listView;
    private FlowAdapterView viewFlow;
    private TitleFlowIndicatorView indicator;
    private MemberOprateAdapter adapter;

    private Activity instance;
    private XmlProtocol col_delMember;// 删除群成员
    /**
     * Shared by the rename request (handled by modHd) and the announcement/intro edits (handled by
     * editHd). Each callback checks isCancle() on whichever of these requests was started last.
     */
    private XmlProtocol modCol;
    private XmlProtocol myOrjoinCol;
    /**
     * Handle given to progress dialog 0's key listener. delMember sets it before showDialog(0).
     * The managed dialog is built only on its first showDialog(0) after any removeDialog(0), so
     * the listener holds the value temp had at that moment.
     */
    private XmlProtocol temp;
    /**
     * Set only when the "look" extra equals "look". It hides the add and batch buttons and stops
     * the long-press delete menu from being registered.
     */
    private boolean isLook = false;
    /**
     * True when the group main data's group_at is "0". It controls the add-member button and the
     * context menu. It stays false if reading the main data throws in onCreate.
     */
    private boolean myGroup = false;
    private XmlProtocol col_groupDet; //群资料请求
    private GroupDetData groupDetData;
    /**
     * Role code copied from the group details' at field in initOprate and changed to "1" after a
     * direct join. onClick, dialog 33 and disHd all branch on "0", "1" or "2" through this field.
     */
    private String isPrimary = null;// 群的身份
    private XmlProtocol col_groupMember;
    private XmlProtocol disCol;
    private XmlProtocol exitCol;
    private XmlProtocol changePush;
    private XmlProtocol changeSeaOn;
    private TextView group_name;
    private TextView group_time;
    private TextView groupid;
    private TextView grouper_set;
    private TextView egname;
    private TextView join_way;
    private TextView announcementT;
    private TextView introId;
    private TextView announcementEditView;
    private TextView introEditView;
    private RelativeLayout announcementContent;
    private ImageButton onoff;
    private RelativeLayout introContent;
    private ImageButton group_search_isallow_btn;
    private LinearLayout onoffll;
    private LinearLayout group_search_isallow;
    private LinearLayout group_owner_view;
    private Button ok;
    private TextView newGroupLogo;
    private Button jiesbtn;
    private AsyncImageView icon;
    private GroupMainData gmd;
    private String gname;
    private String groupId;
    private String groupVIPId;
    private View groupMemberView;
    private View oprateView;
    /**
     * Titles of the flow pages, in the same order as the views handed to MemberOprateAdapter.
     * updateMermberNum rewrites entry 0 with the member count.
     */
    private String[] names = null;
    private DialogUtils dialogUtils;
    private RelativeLayout torename;
    private RelativeLayout tojoin;
    private EditText rename;
    private String oldIntro;
    private String oldAnnouncement;
    private String tempAnnounce;
    private String tempIntro;
    /**
     * Edit type (10 = announcement, 11 = intro) recorded when the edit dialog is confirmed. editHd
     * reads it to decide which field the successful reply updates.
     */
    private int result;
    private GroupUtil groupUtil;
    private Bitmap iconBitmap;
    private File iconFile;
    /**
     * List index of the member being acted on. onItemClick stores the raw row position here.
     * onCreateContextMenu stores the position minus header rows, which is the index
     * onContextItemSelected and GroupMemberDialog later use for deletion.
     */
    private int i;
    private boolean isT = false;// 是否是群设置入口跳转而来
    private String ly;// 系统信箱的备注
    private boolean ISMYORJOIN;// 是否从我的群组进来的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both page views are inflated before the indicator is set up, because the adapter needs
        // them. Reading the main data first lets myGroup decide the title-bar button.
        super.onCreate(savedInstanceState);
        instance = this;
        groupMemberView = inflater.inflate(R.layout.flow_group_member, null);
        oprateView = inflater.inflate(R.layout.flow_group_operate, null);
        // If the main data is missing or group_at is null, the exception is swallowed and gmd
        // keeps whatever value it had. myGroup stays false, so the add button is hidden.
        try {
            gmd = dataCreator.getGroupMainData();
            myGroup = gmd.group_at.equals("0");//标识是否是我的群组
            log.d("gmd:" + gmd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialogUtils = new DialogUtils(instance);
        Intent intent = getIntent();
        BorJat = intent.getStringExtra("BorJat");//反向标识
        String look = intent.getStringExtra("look");
        groupId = intent.getStringExtra("groupId");
        groupVIPId = intent.getStringExtra("gvipid");
        gname = intent.getStringExtra("gName");
        isT = intent.getBooleanExtra("t", false);
        ISMYORJOIN = getIntent().getBooleanExtra("mj", false);//加入群还是我的群
        if (look != null && look.equals("look"))
            isLook = true;
        newGroupLogo = (TextView) findViewById(R.id.title);
        ok = (Button) findViewById(R.id.btn_right_2);
        ok.setBackgroundResource(R.drawable.top_add_mem);
        newGroupLogo.setText(gname);
        findViewById(R.id.btn_left).setOnClickListener(this);
        if (myGroup) {
            ok.setBackgroundResource(R.drawable.top_add_mem);
        } else {
            ok.setVisibility(View.INVISIBLE);
        }
        // Two pages by default. Settings-only mode replaces both arrays with a single settings
        // page, so page index 1 never exists there and the member list is never built.
        names = new String[2];
        View[] views = {groupMemberView, oprateView};//群成员和群操作
        if (isT) {
            names = new String[1];
            names[0] = getString(R.string.quan_set);
            views = new View[]{oprateView};
        } else {
            initTop();//设置群成员界面
            // The count comes from the loaded list size. If the member data is absent, names[0]
            // stays null until updateMermberNum writes the title on resume.
            try {
                names[0] = isT ? "" : getString(R.string.participator) + "("
                        + dataCreator.getGroupMemberData().list.size() + ")";
            } catch (Exception e) {
                e.printStackTrace();
            }
            names[1] = getString(R.string.quan_set);
            // The settings page stays hidden until initOprate runs on the first swipe to it, so
            // empty views are not shown before the details arrive.
            oprateView.setVisibility(View.GONE);

        }
        viewFlow = (FlowAdapterView) findViewById(R.id.viewflow);
        adapter = new MemberOprateAdapter(this, views, names);
        viewFlow.setAdapter(adapter);
        indicator = (TitleFlowIndicatorView) findViewById(R.id.viewflowindic);
        indicator.setTitleListener(adapter);
        // The indicator reports page switches to MySwitchViewListener, which is what triggers the
        // lazy detail fetch for page 1.
        indicator.setSwitchViewListener(new MySwitchViewListener());
        indicator.setScreen(this);
        viewFlow.setFlowIndicator(indicator);

    }

    //标识
    private String BorJat = null;

    /**
     * Runs on every resume. Settings-only mode lays out the page from details already in
     * dataCreator, and any failure hides the page. Otherwise the list is redrawn from the current
     * member data and the pull view's more-flag is recomputed. For example, 10 rows loaded with l1
     * = 25 keeps load-more enabled; 25 rows turns it off. ListView.getCount() also counts header
     * and footer views.
     */
    @Override
    protected void doResume() throws Exception {
        log.d("-------------d");
        if (isT) {
            try {
                // the details the caller fetched before opening this screen
                groupDetData = dataCreator.getGroupDetData();
                initOprate();// 设置群操作界面（群设置）
            } catch (Exception e) {
                oprateView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            // Clearing adt.ismore before the redraw makes the adapter treat its data as a full
            // list rather than an appended page.
            adt.ismore = false;
            adt.notifyDataSetChanged();// 刷新页面
            //设置群成员数目
            updateMermberNum(dataCreator.getGroupMemberData().l1);
            // 是否还有更多
            mPullDownView.setHasMore(!(listView.getCount() >= adt.data.l1));

            mPullDownView.onLoadMoreComplete();
        }
    }

    private SimplePullDownView mPullDownView;
    /**
     * Whether the detail fetch for the settings page has already been started. Each failure path
     * resets it, so the next swipe to page 1 retries the request instead of reusing missing
     * details.
     */
    boolean isFirst = false;
    /**
     * Guards the dismissal of progress dialog 0 in the cache branch of goGroupMemberOprateACT. It
     * is set just before the background rename task starts.
     */
    private boolean groupMenberCacheFlag = true;
    /**
     * Paging mode for the next member request. True continues from adt.data.k1; false restarts at
     * offset 0. It is set by the refresh listener and by activity results before getMember is
     * called.
     */
    private boolean ismore = false;

    //群成员
    private void initTop() {
        // Builds the member page. The pull view reports refresh and load-more through
        // RefreshListener, and the list is bound to a fresh GroupMemberOprateADT that knows the
        // look and owner flags.
        mPullDownView = (SimplePullDownView) groupMemberView.findViewById(R.id.pull_down_view);
        mPullDownView.setRefreshListioner(new RefreshListener());
        listView = (ListView) groupMemberView.findViewById(R.id.check_contacts_list);
        ok.setOnClickListener(this);
        adt = new GroupMemberOprateADT(this, isLook, myGroup);
        listView.setAdapter(adt);
        listView.setItemsCanFocus(false);
        // Long-press delete is offered only to an owner who is not in look mode. Other users get
        // plain item clicks only.
        if (myGroup && !isLook) {
            registerForContextMenu(listView);
        }
        listView.setOnItemClickListener(this);
        // While the list is flinging, every visible row's icon loader is paused. The loaders
        // resume on any other scroll state, which avoids decoding images for rows that fly past.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (GroupMemberOprateACT.this.listView == view) {
                    searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The batch button is hidden in every branch. For my groups it still gets the click
        // listener and background, which would route to AllSendSms if it were made visible.
        Button batch_send_sms = (Button) groupMemberView.findViewById(R.id.batch_send_sms);
        batch_send_sms.setVisibility(View.GONE);
        if (myGroup) {
            batch_send_sms.setOnClickListener(this);
            batch_send_sms.setBackgroundResource(R.drawable.dissmissgroup);
        } else {
            batch_send_sms.setVisibility(View.GONE);
        }

        if (isLook) {
            ok.setVisibility(View.GONE);
            batch_send_sms.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-down restarts the list at offset 0, and the load-more footer continues from the last
     * offset. Both then run the same getMember request.
     */
    class RefreshListener implements SimplePullDownView.OnRefreshListioner {

        @Override
        public void onRefresh() {
            ismore = false;
            getMember();
        }

        @Override
        public void onLoadMore() {
            ismore = true;
            getMember();
        }

    }

    /**
     * Only children currently attached to the list are visited, because ListView recycles rows.
     * Rows without an R.id.icon view are skipped.
     */
    private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.icon);
            if (image != null) {
                image.setPaused(pause);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Rename, join-way and icon changes all require role "0". For other roles the click
            // does nothing, even though the views may still be on screen.
            case R.id.torename:
                if (Tools.stringEquals("0", isPrimary))
                    showDialog(1);
                break;
            case R.id.tojoin:
                if (Tools.stringEquals("0", isPrimary)) {
                    Intent intent = new Intent(instance, JoinWayACT.class);
                    intent.putExtra("groupId", groupId);
                    // The detail's gn is passed as the VIP id. JoinWayACT's result code comes back
                    // as request 14 and is compared with the current join setting.
                    intent.putExtra("groupVIPId", groupDetData.gn);
                    startActivityForResult(intent, 14);
                }
                break;
            case R.id.btn_right_2:
                addGroupMember();
                break;
            case R.id.batch_send_sms:
                AllSendSms();
                break;
            case R.id.icon:
                if (Tools.stringEquals("0", isPrimary)) {
                    initStartDialog();
                }
                break;
            // Dialog 33 chooses its title and its confirm action from isPrimary, so one button
            // disbands, exits or joins depending on the role.
            case R.id.jiesbtn:
                Util.updateFuncStatistics(instance, "add_group_info", loginData.uid);
                log.d("onclick isPrimary:" + isPrimary);
                showDialog(33);
                break;
            case R.id.arrow_announce:
            case R.id.announcement:
                // When the announcement shows the empty placeholder, the editor starts blank
                // rather than containing the placeholder text. Type 10 marks the edit as an
                // announcement for the callbacks.
                createEditDialog(
                        R.string.edit_announcement,
                        Tools.stringEquals(oldAnnouncement, getString(R.string.empty_content)) ? "" : oldAnnouncement,
                        10);
                break;
            case R.id.onoff:
                Util.updateFuncStatistics(this, "message", loginData.uid);
                // A global setting must allow messages before a per-group change is sent.
                // Otherwise a toast explains that messages are closed.
                if (!SettingHelper.MsgIsOn(this)) {
                    Toast.makeText(this, R.string.tip_closed, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Sends the opposite of the current state: group_rp "0" (on) sends "1",
                    // anything else sends "0". changeGroupPush.hit flips the local value only
                    // after the server accepts.
                    if (msgIsOn()) {

                        changeGroupPush(dataCreator.getGroupMainData().group_id, "1");
                    } else {

                        changeGroupPush(dataCreator.getGroupMainData().group_id, "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.group_search_isallow_btn:

                try {
                    // Same toggle pattern for searchability, keyed by the detail's w field. Detail
                    // on "0" sends "1", otherwise "0".
                    if (searchIsOn()) {

                        changeSearchOn(dataCreator.getGroupDetData().w, "1");
                    } else {

                        changeSearchOn(dataCreator.getGroupDetData().w, "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.arrow_intro:
            case R.id.intro:
                // Unlike the announcement, oldIntro holds the raw detail text, which can be empty,
                // so no placeholder check is needed here.
                createEditDialog(R.string.edit_intro, oldIntro, 11);
                break;
            case R.id.btn_left:
                myFinish(false);
                break;
            default:
                break;
        }
    }

    /**
     * Passes every loaded member uid, plus the uids whose member_state matches 5, to the contact
     * picker. A result code of 1 under request 1 reloads the list from offset 0.
     */
    private void addGroupMember() {
        try {
            Intent intent = new Intent(this, ContactsACT.class);
            intent.putExtra("flag", "addGroupMember");
            intent.putStringArrayListExtra("allMemUid", getAllMemberUid());
            intent.putStringArrayListExtra("NoJoinGroup", getNoJoinGroup());
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the uids collected so far if anything fails, so a missing member list yields an
     * empty list rather than null.
     */
    private ArrayList<String> getAllMemberUid() {
        ArrayList<String> allMemUid = new ArrayList<String>();
        try {
            ArrayList<MemberPOJO> memArr = dataCreator.getGroupMemberData().list;
            for (int i = 0; i < memArr.size(); i++) {
                allMemUid.add(memArr.get(i).uid);
            }
            return allMemUid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allMemUid;
    }

    /**
     * Keeps only members whose member_state compares equal to 5 under Tools.stringEquals. The
     * result is empty when the list is missing.
     */
    private ArrayList<String> getNoJoinGroup() {
        ArrayList<String> memUid = new ArrayList<String>();
        try {
            ArrayList<MemberPOJO> memArr = dataCreator.getGroupMemberData().list;
            for (int i = 0; i < memArr.size(); i++) {
                if (Tools.stringEquals(memArr.get(i).member_state, 5)) {
                    memUid.add(memArr.get(i).uid);
                }
            }
            return memUid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memUid;
    }

    /**
     * Stores the raw row position in i; the lookup below subtracts header rows. For example, with
     * one header, row 3 opens list entry 2 and passes its uid to initMyInfo.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        i = position;
        //点击群成员
        try {
            MemberPOJO pojo = dataCreator
                    .getGroupMemberData().list.get(position - listView.getHeaderViewsCount());
            log.d("" + pojo.uid);
            initMyInfo("he", pojo.uid);// 去个人信息页面
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CharSequence[] items;

    private void initStartDialog(final BasePOJO pojo) {
        if (!pojo.info.equals(loginData.telephonyNumber)) {
            items = new String[]{getString(R.string.call), getString(R.string.send_mms),
                    getString(R.string.delete_member), getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        call(pojo.info);
                    } else if (1 == item) {
                        sendMessage(pojo.info, false);
                    } else if (2 == item && items.length == 4) {
                        try {
                            delMember(dataCreator.getGroupMainData().group_id, pojo.info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * ACTION_CALL dials immediately rather than opening the dialer, so the app needs the
     * CALL_PHONE permission.
     */
    private void call(String tel) {
        Util.updateStatistics(GroupMemberOprateACT.this, "_call");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    /**
     * Opens the SMS app addressed to the number. With body true, the invitation string is
     * pre-filled through the "sms_body" extra.
     */
    public void sendMessage(String tel, boolean body) {
        Util.updateStatistics(GroupMemberOprateACT.this, "send_sms");
        Intent intent = new Intent();
        // 发送短信
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("sms:" +
                tel));
        if (body) {
            intent.putExtra("sms_body", getString(R.string.invate_string));
        }
        startActivity(intent);
    }

    private void goBatchSendSms() {
        Intent intent = new Intent(this, ContactsACT.class);
        intent.putExtra("flag", "goBatchSendSms");
        startActivity(intent);
    }

    /**
     * Hutils builds the recipient numbers from the device model and the user's own number, then
     * sends to all of them.
     */
    public void AllSendSms() {
        Hutils uHutils = new Hutils(this);
        uHutils.sendAllMessage(uHutils.telNember(getMODEL(), this, loginData.telephonyNumber));
    }

    private String getMODEL() {
        String logo = Build.MODEL.toString();

        return logo;
    }

    // 删群成员

    private void delMember(String id, String uid) {
        // Each ReadySkip takes the previous handle and returns the new one, which is stored back
        // and copied into temp for dialog 0's key listener. The result arrives in
        // GroupMemberDialog.
        GroupsAppliction appliction = (GroupsAppliction) getApplication();
        XMLRequestBodyers.DelMemberXML groupXML = new XMLRequestBodyers.DelMemberXML(getApplication(), id, uid);
        ReadySkip readySkip = new ReadySkip(new GroupMemberDialog(), groupXML, col_delMember, appliction);
        col_delMember = readySkip.delGroupMember();
        temp = col_delMember;
        showDialog(0);

    }

    /**
     * The count is appended only while the loaded data's l1 is positive, but the number printed is
     * the num argument. For example, after a delete with l1 = 8 the caller passes 7 and the title
     * reads "(7)". The indicator is then told to redraw its titles.
     */
    public void updateMermberNum(int num) {
        String title = getString(R.string.participator);
        try {
            if (dataCreator.getGroupMemberData() != null) {
                title += ((dataCreator.getGroupMemberData().l1) > 0 ? "(" + num + ")" : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        names[0] = title;
        adapter.setTitle(names);
        indicator.refreshTitle();
    }

    /**
     * Two passes run: the first dispatches on requestCode, the second on resultCode. Any early
     * return in the first pass also skips the icon refresh for result code 13.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.d("onActivityResult req:" + requestCode + ", res:" + resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    ismore = false;
                    getMember();
                }
                break;
            // Camera capture from request 10. A cancelled or uncaptured image ends handling here;
            // otherwise GroupUtil starts cropping. An exception shows the operation-failed toast.
            case 10:
                try {
                    if (resultCode == Activity.RESULT_CANCELED || !groupUtil.isCatureImg()) {
                        return;
                    }
                    groupUtil.doCropPhoto();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case 11:
                // If the camera did not leave the temp file, the thumbnail Bitmap in the "data"
                // extra is written there instead. A missing intent, bundle or bitmap ends handling
                // quietly.
                File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
                if (!tempIcon.exists()) {
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        return;
                    }
                    Bitmap photo = (Bitmap) extras.getParcelable("data");
                    if (photo == null) {
                        return;
                    }
                    GroupUtil.writeBitmap(photo, tempIcon);
                }
                // Both camera and gallery paths end in HCutPhotoACT on the same fixed temp file.
                // Its result code 13 is caught by the resultCode switch below.
                Intent intent3 = new Intent(this, HCutPhotoACT.class);

                intent3.putExtra("groupId", gmd.group_id);
                intent3.putExtra("PotoName", "test.jpg");
                intent3.putExtra("icon_path", "/sdcard/DCIM/.Camera");
                intent3.putExtra("origin", "gourp_operate");
                startActivityForResult(intent3, 100);
                break;
            case 12:
                Intent intent2 = new Intent(this, HCutPhotoACT.class);
                intent2.putExtra("groupId", gmd.group_id);
                intent2.putExtra("PotoName", "test.jpg");
                intent2.putExtra("icon_path", "/sdcard/DCIM/.Camera");
                intent2.putExtra("origin", "gourp_operate");
                startActivityForResult(intent2, 100);
                break;
            case 14:
                try {
                    // JoinWayACT's result code is compared as a string with the current join
                    // setting sy. For example, sy "0" and result 1 differ, so the details are
                    // fetched again.
                    if (!Tools.stringEquals(dataCreator.getGroupDetData().sy, resultCode + "")) {
                        goGroupOperateACT();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Result code 13 from the crop screen marks the group list for refresh and reloads the
        // icon from local storage or the server.
        switch (resultCode) {
            case 13:
                dataCreator.getFlagPOJO().groupListRef = true;
                setIcon();
                break;
        }
    }

    /**
     * Always passes flagHttp = true, so the cache branch in goGroupMemberOprateACT is skipped and
     * the server is asked for the page chosen by ismore.
     */
    private void getMember() {
        try {
            goGroupMemberOprateACT(GroupMemberOprateACT.this, adt, true, listView);
        } catch (Exception e) {

            e.printStackTrace();
            goGroupMemberOprateACT(GroupMemberOprateACT.this, adt, true, listView);
        }
    }

    /**
     * Converts the long-pressed position to a list index by subtracting header rows and keeps it
     * in i. Entries are added only for members other than the logged-in user, so long-pressing
     * yourself shows an empty menu.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(R.string.quan_set);
        int hc = listView.getHeaderViewsCount();
        i = info.position - hc;

        log.d("创建上下文菜单 position = " + i + " , hc = " + hc);
        try {
            MemberPOJO pojo = dataCreator.getGroupMemberData().list.get(i);
            if (!pojo.uid.equals(loginData.uid)) {
                menu.add(0, 2, 0, R.string.delete_member);
                menu.add(0, 3, 0, R.string.cancel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the index saved in i at menu creation rather than menuInfo. Only ids 2 (delete) and 3
     * (cancel) are ever added, so cancel falls into default and just closes the menu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            final MemberPOJO pojo = dataCreator.getGroupMemberData().list.get(i);
            switch (item.getItemId()) {
                case 0:
                    call(pojo.info);
                    break;

                case 1:
                    sendMessage(pojo.info, false);
                    break;
                case 2:
                    initDialog(pojo);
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
     * The delete goes ahead only after the confirm button. The member's uid is sent together with
     * the current group id, and GroupMemberDialog later removes index i.
     */
    private void initDialog(final MemberPOJO pojo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_cofirm);
        builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    delMember(dataCreator.getGroupMainData().group_id, pojo.uid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private XmlProtocol cardcol;

    private void getCard(String mo) {
        GroupsAppliction appliction = (GroupsAppliction) getApplication();
        XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(getApplication());
        xml.tel = loginData.telephonyNumber;
        xml.mo = mo;
        ReadySkip readySkip = new ReadySkip(new CardDLG(), xml, cardcol, appliction);
        cardcol = readySkip.getCard(false);
        temp = cardcol;
        try {
            showDialog(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that the after-login failure paths call before stopping the pull view.
     */
    public void completeHR() {

    }

    /**
     * Removes the first group-list entry whose id matches groupId. removeGroupFinish is set even
     * if nothing matched or the lookup threw.
     */
    private void removeG() {
        try {
            GroupListData mGlData = dataCreator.getGroupListData();
            ArrayList<GroupPOJO> groups = mGlData.list;
            int len = groups.size();
            for (int i = 0; i < len; i++) {
                if (Tools.stringEquals(groupId, groups.get(i).group_id)) {
                    groups.remove(groups.get(i));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataCreator.getFlagPOJO().removeGroupFinish = true;
    }

    /**
     * Clears this group's cached main data, then removes its in-memory list entry, decrements the
     * list's l1 and deletes the content-provider row whose w column equals the id. It stops after
     * the first match.
     */
    private void deleteLocalGroup() {
        try {
            String gid = dataCreator.getGroupMainData().group_id;
            CacheHelper.delCache_GroupMian(gid);//删除缓存
            int size = dataCreator.getGroupListData().list.size();

            for (int i = 0; i < size; i++) {
                GroupPOJO po = dataCreator.getGroupListData().list.get(i);
                if (po != null && po.group_id != null && po.group_id.equals(gid)) {
                    dataCreator.getGroupListData().list.remove(i);
                    dataCreator.getGroupListData().l1--;
                    getContentResolver().delete(GroupSContentProvider.URI_GROUP_LIST, "w = ? ", new String[]{gid});

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EditText ly_edit;// 用来申请加群，告诉管理员为什么需要加入该群
    /**
     * Name sent with the last rename request. refAllData applies it once modHd sees a successful
     * reply.
     */
    String newname = "";
    private Dialog d1;

    /**
     * Pushes a successful rename into the three visible labels, the main data, every matching
     * group-list entry and the detail's to field. The refresh flags let list screens redraw when
     * they resume.
     */
    void refAllData() {
        group_name.setText(newname);
        egname.setText(newname);
        newGroupLogo.setText(newname);
        try {
            gmd = dataCreator.getGroupMainData();
            dataCreator.getGroupMainData().group_name = newname;

            String gid = dataCreator.getGroupMainData().group_id;
            List<GroupPOJO> l = dataCreator.getGroupListData().list;

            for (GroupPOJO po : l) {
                if (po != null && po.group_id != null && po.group_id.equals(gid)) {
                    po.name = newname;
                }
            }

            GroupMainPOJO po = new GroupMainPOJO();
            po.name = newname;
            dataCreator.getGroupDetData().to = newname;
            dataCreator.getFlagPOJO().groupListRef = true;
            dataCreator.getFlagPOJO().myOrJoinGroupRef = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUtil() {
        groupUtil = new GroupUtil(this);
    }

    /**
     * Looks up the icon name ns of the group with this id in the group list. It returns null when
     * the group is absent or the list cannot be read, and setIcon then does nothing.
     */
    private String getIconName(String id) {
        try {
            List<GroupPOJO> lists = dataCreator.getGroupListData().list;
            for (GroupPOJO pojo : lists) {
                if (pojo.group_id.equals(id)) {
                    return pojo.ns;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Push is on when the main data's group_rp is "0". Missing data counts as off.
     */
    boolean msgIsOn() {
        boolean on = false;
        try {
            if (dataCreator.getGroupMainData().group_rp.equals("0"))
                on = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return on;
    }

    /**
     * Searchability is on when the detail's on field is "0". A null field or missing details
     * counts as off.
     */
    boolean searchIsOn() {
        boolean on = false;
        try {
            if (dataCreator.getGroupDetData().on.equals("0"))
                on = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return on;
    }

    /**
     * Lets the owner pick camera (request 10) or gallery (request 12). External storage must be
     * mounted. The temp images are deleted first so the request-11 check cannot reuse an older
     * file.
     */
    private void initStartDialog() {
        final CharSequence[] items = {getString(R.string.camare), getString(R.string.local),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    Toast.makeText(GroupMemberOprateACT.this, getString(R.string.sdcard_exception), Toast.LENGTH_LONG)
                            .show();
                else {
                    delTempBitmap();
                    if (item == 0) {
                        Util.updateFuncStatistics(GroupMemberOprateACT.this, "take_photo", loginData.uid);
                        groupUtil.startImageCapture(10, true);
                    } else if (1 == item) {
                        Util.updateFuncStatistics(GroupMemberOprateACT.this, "head_icon", loginData.uid);
                        groupUtil.openFileImageGridACT2(12);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Removes the temp and cropped images from both camera folders, so each icon change starts
     * from fresh files.
     */
    private void delTempBitmap() {
        File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
        if (tempIcon.exists()) {
            tempIcon.delete();
        }
        File tempIcon1 = new File("/sdcard/DCIM/.Camera/test2.jpg");
        if (tempIcon1.exists()) {
            tempIcon1.delete();
        }
        File tempIcon2 = new File("/sdcard/DCIM/Camera/test2.jpg");
        if (tempIcon2.exists()) {
            tempIcon2.delete();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        gcBitmap(iconBitmap);
    }

    /**
     * Prefers a non-empty local copy named by the group's ns plus ".jpg". Otherwise it downloads
     * through AsyncGroupBigDiscussTask, and DownIconDialog decodes the file when the download
     * completes.
     */
    private void setIcon() {
        log.d("iconFile");
        if (icon != null) {
            gcBitmap(iconBitmap);
            String ns = getIconName(groupId);
            if (!Tools.isEmpty(ns)) {
                ns += ".jpg";
                iconFile = new File("/sdcard/DCIM/.Camera", ns);
                if (iconFile.exists() && iconFile.length() > 0) {
                    // For a file already known to be non-empty, deleIcon returns false, so this
                    // always decodes and shows the local image.
                    if (!deleIcon(iconFile)) {
                        log.d("setImageBitmap");
                        iconBitmap = BitmapFactory.decodeFile(iconFile.toString());
                        icon.setImageBitmap(iconBitmap);
                    }

                } else {
                    AsyncGroupBigDiscussTask task = new AsyncGroupBigDiscussTask(instance, new DownIconDialog(),
                            groupDetData.ns, 1);
                    task.doExecute();
                }
            }
        }
    }

    /**
     * 释放图片
     *
     * @param bitmap
     */
    private void gcBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Deletes a zero-length file and reports true, so an empty file from a failed download is
     * never decoded and the next setIcon downloads again.
     */
    private boolean deleIcon(File icon) {
        boolean deleted = false;
        if (icon.exists() && icon.length() == 0) {
            icon.delete();
            deleted = true;
        }
        return deleted;
    }

    // 设置查找是否开启

    private void changeSearchOn(String id, String state) {
        // Sends the searchability change and blocks with dialog 2. The changeSearchOn callback
        // field, not this method, flips the local on value and the button image.
        GroupsAppliction appliction = (GroupsAppliction) getApplication();
        XMLRequestBodyers.SetGroupOnOffXML setXml = new XMLRequestBodyers.SetGroupOnOffXML(getApplication(), id, state);
        ReadySkip readySkip = new ReadySkip(changeSearchOn, setXml, changeSeaOn, appliction);
        changeSeaOn = readySkip.changeGroupSearchOn();
        showDialog(2);
    }

    private void getSerIcon(String local, HDDialog hd) {
        XMLRequestBodyers.DownGroupIconXML downGroupIconXML = new XMLRequestBodyers.DownGroupIconXML(getApplication(),
                groupId);
        Download down = new Download(loginData.getUrl_pic(), local, hd, downGroupIconXML.toXml().getBytes(), this);
        ((GroupsAppliction) getApplication()).addTask(down.asTask(), 2);
    }

    private void changeGroupPush(String id, String state) {
        // Sends the per-group push change. The changeGroupPush callback flips group_rp locally and
        // drops the cached main data once the server accepts.
        GroupsAppliction appliction = (GroupsAppliction) getApplication();
        XMLRequestBodyers.ChangeGroupPushXML groupXML = new XMLRequestBodyers.ChangeGroupPushXML(getApplication(), id, state);
        ReadySkip readySkip = new ReadySkip(changeGroupPush, groupXML, changePush, appliction);
        changePush = readySkip.changeGroupPushInfo();
        showDialog(2);
    }

    /**
     * Dialog 1 is a managed dialog that is reused, so its edit field is refilled with the current
     * group name each time it is shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ((EditText) dialog.findViewById(R.id.group_edit)).setText(group_name.getText());
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Builds managed dialogs by id: 0 is a cancellable loading spinner, 1 the rename form, 2 a
     * blocking send spinner, 6 the join-with-note form, and 33 the disband/exit/join confirmation.
     */
    protected Dialog onCreateDialog(int id) {
        log.d("onCreateDialog id;" + id);
        Dialog dialog;
        switch (id) {

            case 0: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // The listener gets the temp handle as it stands when the dialog is first built.
                // Going by its use, it is meant to act on that request when a key cancels the
                // spinner.
                progressDialog.setOnKeyListener(new MyKeyListener(temp));
                dialog = progressDialog;
                break;
            }
            case 1: {

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.editgroupname, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.update_group_name).setView(textEntryView)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText et = (EditText) textEntryView.findViewById(R.id.group_edit);
                                String name = et.getText().toString();
                                // An empty name is refused first. Then both Hutils.isMatch and
                                // Util.checkName3 with 7 must pass before anything is sent.
                                if (name == null || "".equals(name)) {
                                    Toast.makeText(GroupMemberOprateACT.this, getString(R.string.group_name_no_null),
                                            1).show();
                                    return;

                                } else if (Hutils.isMatch(name) == false || Util.checkName3(name, 7) == false) {
                                    Toast.makeText(GroupMemberOprateACT.this, R.string.group_name_too, 0).show();
                                    return;

                                } else {
                                    // Shows the blocking spinner, remembers the new name in
                                    // newname and queues the rename on the group URL. modHd
                                    // dismisses dialog 2 and applies the name on success.
                                    showDialog(2);
                                    XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(getApplication());
                                    mod.w = gmd.group_id;
                                    newname = mod.to = et.getText().toString();
                                    modCol = new XmlProtocol(HandlerFactory.creator(152,
                                            GroupMemberOprateACT.this), loginData.getUrl_group(), mod.toXml()
                                            .getBytes(), modHd, GroupMemberOprateACT.this);
                                    ((GroupsAppliction) getApplication()).addTask(modCol.asTask(), 1);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                // content in place before onPrepareDialog, as the framework does on a phone
                dialog.create();
                break;
            }
            // Not cancellable, and the key listener consumes back and key code 84. The spinner
            // therefore closes only when a callback calls myDismissDialog(2).
            case 2: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.req_sending));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == 84 || keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;

                        }
                        return false;
                    }
                });
                break;
            }

            // Collects the note sent with a join request that needs approval. Confirm stores it in
            // ly and clears the field before addOneGroup sends it; cancel only clears the field.
            case 6:// 申请加群 （需要验证）
                d1 = new Dialog(instance, R.style.creategroupdialog1);
                View common = inflater.inflate(R.layout.dlg_addgroup,
                        null);
                Button yes_btn = (Button) common.findViewById(R.id.yes_btn);
                Button cancel_btn = (Button) common.findViewById(R.id.cancel_btn);

                ly_edit = (EditText) common.findViewById(R.id.ly_edit);
                yes_btn.setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String s = ly_edit.getText().toString();
                        if (s == null) {
                            s = "";
                        }
                        ly = s;
                        if (d1 != null && d1.isShowing()) {
                            d1.dismiss();
                        }
                        ly_edit.setText("");
                        addOneGroup();
                    }
                });
                cancel_btn.setOnClickListener(new Button.OnClickListener() {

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
            // The role is read when the button is pressed, not when the dialog was built. Disband
            // and exit go through disHd; joining with sy "0" joins directly, with sy "1" opens
            // dialog 6, and any other sy does nothing.
            case 33:// 添加群,退出群
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The blocking spinner is shown before branching. The join branch closes
                        // it again at once, because its own flows use dialog 0 or 6 instead.
                        showDialog(2);
                        //disband
                        if (Tools.stringEquals("0", isPrimary)) {

                            XMLRequestBodyers.DisGroup dis = new XMLRequestBodyers.DisGroup(getApplication());
                            dis.w = groupId;

                            disCol = new XmlProtocol(HandlerFactory.creator(151,
                                    GroupMemberOprateACT.this), loginData.getUrl_group(), dis.toXml().getBytes(),
                                    disHd,
                                    GroupMemberOprateACT.this);
                            ((GroupsAppliction) getApplication()).addTask(disCol.asTask(), 1);

                        } else if (Tools.stringEquals("1", isPrimary)) {
                            XMLRequestBodyers.ExitGroupXml exixml = new XMLRequestBodyers.ExitGroupXml(getApplication());
                            exixml.w = groupId;
                            exitCol = new XmlProtocol(HandlerFactory.creator(156, GroupMemberOprateACT.this), loginData.getUrl_group(), exixml.toXml()
                                    .getBytes(),
                                    disHd,
                                    GroupMemberOprateACT.this);
                            ((GroupsAppliction) getApplication()).addTask(exitCol.asTask(), 1);


                        } else if (Tools.stringEquals("2", isPrimary)) {

                            try {
                                myDismissDialog(2);
                                String sy = dataCreator.getGroupMainData().group_sy;
                                if ("0".equals(sy)) {
                                    directAddOneGroup();
                                } else if ("1".equals(sy)) {
                                    showDialog(6);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                log.d("dialog isPrimary:" + isPrimary);
                // The title is set only when the dialog is first built. It follows the role at
                // that moment, so the dialog has to be removed for a changed role to get a new
                // title.
                if (Tools.stringEquals("0", isPrimary)) {
                    builder.setTitle(R.string.disband_groups);
                } else if (Tools.stringEquals("1", isPrimary)) {
                    builder.setTitle(R.string.exit_group);
                } else if (Tools.stringEquals("2", isPrimary)) {
                    builder.setTitle(R.string.add_quan);
                }
                dialog = builder.create();

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private XmlProtocol col_addOneGroup;

    /**
     * Sends an approval-needed join request with key "reqgroup", the group id, the user's uid and
     * the note from dialog 6. AddOneGroupDLG handles the reply.
     */
    private void addOneGroup() {
        log.d("addOneGroup");
        showDialog(0);
        XMLRequestBodyers.AddOtherGroupXml xml = new XMLRequestBodyers.AddOtherGroupXml(this, ly);
        xml.key = "reqgroup";
        xml.id = groupId;
        xml.uid = loginData.uid;
        ReadySkip apiAccessor = new ReadySkip(new AddOneGroupDLG(), xml, col_addOneGroup,
                (GroupsAppliction) getApplication());
        col_addOneGroup = apiAccessor.addOneGroup();
    }

    /**
     * Back finishes the screen without a group-list result code. Returning false leaves the key
     * unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            myFinish(false);
        }
        return false;
    }

    private XmlProtocol col_directAddOneGroup;

    private void directAddOneGroup() {
        // Dialog 33 is dismissed and also removed. After the join succeeds and the role becomes
        // "1", the next press rebuilds it with the exit title.
        dismissDialog(33);
        try {
            removeDialog(33);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<BasePOJO> contacts = new ArrayList<BasePOJO>();
        BasePOJO basePOJO = new BasePOJO();
        basePOJO.name = loginData.ni;
        basePOJO.info = loginData.uid;
        contacts.add(basePOJO);
        ArrayList<String> exarr = new ArrayList<String>();
        exarr.add(groupId);
        // Joins through the multi-group request with a one-item list holding this group's id.
        // DirectAddOneGroupDLG rebuilds the settings page on success.
        XMLRequestBodyers.AddMoreGroupXml xml = new XMLRequestBodyers.AddMoreGroupXml(getApplication(), exarr);
        ReadySkip apiAccessor = new ReadySkip(new DirectAddOneGroupDLG(), xml, col_directAddOneGroup,
                (GroupsAppliction) getApplication());
        col_directAddOneGroup = apiAccessor.directAddOneGroup();
        showDialog(0);
    }


    /**
     * Result 104 (entered from my/joined groups) or 103 (entered otherwise) is set only when the
     * caller should go back to the group list. The recommend-entry flag then overrides it with 21.
     * For example, exiting a recommended group returns 21.
     */
    private void myFinish(boolean isToGroupList) {
        log.d("myFinish");
        if (ISMYORJOIN) {
            if (isToGroupList)
                setResult(104);
        } else {
            if (isToGroupList)
                setResult(103);


        }
        if (getIntent().getBooleanExtra("isRecommendgo", false)) {//改页资料页面由推荐群组进入
            setResult(21);
        }
        finish();
    }

    /**
     * After an approval-needed join is accepted, the details are fetched again with
     * goGroupOperateACT so the page reflects the new state. A cancelled request gets no toast.
     */
    class AddOneGroupDLG extends HDefaultDialog {

        public void hit() {
            log.d("addOneGroup hit");
            myDismissDialog(0);
            if (!col_addOneGroup.isCancle()) {
                try {
                    BaseData data = dataCreator.getAddOneGroupData();
                    if (data.isOk()) {
                        goGroupOperateACT();
                        Toast.makeText(GroupMemberOprateACT.this, R.string.appfor_succ, 0).show();
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, data.srsh_s4, 0).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(GroupMemberOprateACT.this, R.string.net_error, 0).show();
                }
            }
        }

        public void error() {
            myDismissDialog(0);
            if (!col_addOneGroup.isCancle()) {
                Toast.makeText(GroupMemberOprateACT.this, R.string.net_error, 0).show();
            }
        }
    }

    /**
     * A successful direct join makes the user a member ("1") and reshapes the settings page in
     * place, showing the member sections and hiding the owner-only rows, without fetching details
     * again. It also clears the stored exit record for this group and flags the group list for
     * refresh.
     */
    class DirectAddOneGroupDLG extends HDefaultDialog {

        public void hit() {
            // removeDialog destroys the managed spinner rather than hiding it, so the next
            // showDialog(0) builds a new one with the current temp handle.
            GroupMemberOprateACT.this.removeDialog(0);
            if (!col_directAddOneGroup.isCancle()) {
                try {
                    BaseData data = dataCreator.getDirectAddOneGroupData();
                    if (data.isOk()) {
                        jiesbtn.setText(R.string.exit_native_groups);
                        isPrimary = "1";
                        dataCreator.getGroupDetData().at = "1";
                        grouper_set.setVisibility(View.VISIBLE);
                        group_owner_view.setVisibility(View.VISIBLE);
                        announcementContent.setVisibility(View.VISIBLE);
                        introId.setVisibility(View.VISIBLE);
                        introContent.setVisibility(View.VISIBLE);
                        torename.setVisibility(View.GONE);
                        tojoin.setVisibility(View.GONE);
                        announcementT.setVisibility(View.VISIBLE);
                        announcementEditView.setVisibility(View.VISIBLE);
                        group_search_isallow.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        oldIntro = Tools.isEmpty(dataCreator.getGroupDetData().de) ? getString(R.string.empty_intro)
                                : dataCreator.getGroupDetData().de;
                        introEditView.setText(oldIntro);
                        if (msgIsOn()) {
                            onoff.setImageResource(R.drawable.icon_on);
                        } else {
                            onoff.setImageResource(R.drawable.icon_off);
                        }

                        oldAnnouncement = Tools.isEmpty(dataCreator.getGroupDetData().announcement) ? getString(R.string.empty_content)
                                : dataCreator.getGroupDetData().announcement;
                        announcementEditView.setText(oldAnnouncement);

                        SettingHelper.remove_Exit_group(GroupMemberOprateACT.this.instance, groupId);
                        dataCreator.getFlagPOJO().groupListRef = true;
                        Toast.makeText(GroupMemberOprateACT.this, R.string.appfor_succ, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void error() {

            GroupMemberOprateACT.this.removeDialog(0);
            if (!col_directAddOneGroup.isCancle()) {
                Toast.makeText(GroupMemberOprateACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 按群身份设置群操作界面

    private void initOprate() {
        // Requires groupDetData to be set, because the icon key and the texts read it directly. It
        // is rerun on every later swipe to the settings page and on resume in settings-only mode,
        // and it reassigns every view reference and listener each time.
        oprateView.setVisibility(View.VISIBLE);
        initUtil();
        RelativeLayout editname = (RelativeLayout) oprateView.findViewById(R.id.torename);
        oprateView.findViewById(R.id.include_header).setVisibility(View.GONE);

        View groupOwner = oprateView.findViewById(R.id.group_owner_view);
        group_search_isallow = (LinearLayout) oprateView.findViewById(R.id.group_search_isallow);
        onoffll = (LinearLayout) oprateView.findViewById(R.id.onoffll);
        group_search_isallow_btn = (ImageButton) findViewById(R.id.group_search_isallow_btn);
        group_search_isallow_btn.setOnClickListener(this);
        // The search button image mirrors the detail's on field: "0" shows icon_on.
        if (searchIsOn()) {
            group_search_isallow_btn.setBackgroundResource(R.drawable.icon_on);
        } else {
            group_search_isallow_btn.setBackgroundResource(R.drawable.icon_off);
        }

        tojoin = (RelativeLayout) oprateView.findViewById(R.id.tojoin);
        group_owner_view = (LinearLayout) findViewById(R.id.group_owner_view);
        announcementContent = (RelativeLayout) findViewById(R.id.announcementContent);
        introContent = (RelativeLayout) findViewById(R.id.introContent);

        group_name = (TextView) oprateView.findViewById(R.id.name);
        groupid = (TextView) oprateView.findViewById(R.id.groupid);
        grouper_set = (TextView) oprateView.findViewById(R.id.grouper_set);
        egname = (TextView) oprateView.findViewById(R.id.group_name);
        egname.setVisibility(View.VISIBLE);
        join_way = (TextView) oprateView.findViewById(R.id.join_way);
        join_way.setVisibility(View.VISIBLE);
        announcementT = (TextView) findViewById(R.id.announcementT);
        group_time = (TextView) findViewById(R.id.group_time);
        announcementEditView = (TextView) findViewById(R.id.announcement);
        introEditView = (TextView) findViewById(R.id.intro);
        introId = (TextView) findViewById(R.id.introId);
        try {
            // The name passed with the intent wins. Otherwise the detail's to field is used.
            group_name.setText((Tools.isEmpty(gname) ? groupDetData.to : gname));
            egname.setText((Tools.isEmpty(gname) ? groupDetData.to : gname));
            // A join setting sy of "0" reads as direct join; any other value reads as needing
            // permission.
            join_way.setText(Tools.stringEquals(groupDetData.sy, "0") ? R.string.direct_add : R.string.need_permission);
            groupid.setText(Html.fromHtml(getString(R.string.groupid) + "<font color='#2477B3'>"
                    + groupDetData.gn + "</font>"));

            log.d("getGroupDetData:" + groupDetData + ", group_time:" + group_time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The announcement falls back to the empty-content placeholder while oldIntro keeps
            // the raw text, which is why onClick checks the placeholder only for the announcement.
            String time = "";
            if (dataCreator.getGroupDetData() == null) {
                oldAnnouncement = getString(R.string.empty_content);
                oldIntro = oldAnnouncement;
            } else {
                oldAnnouncement = groupDetData.announcement;
                oldIntro = groupDetData.de;
                time = groupDetData.cr;
            }
            oldAnnouncement = Tools.isEmpty(oldAnnouncement) ? getString(R.string.empty_content) : oldAnnouncement;
            announcementEditView.setText(oldAnnouncement);
            introEditView.setText(Tools.isEmpty(oldIntro) ? getString(R.string.empty_intro) : oldIntro);
            group_time.setText(time + getString(R.string.Build_time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        onoff = (ImageButton) oprateView.findViewById(R.id.onoff);
        jiesbtn = (Button) oprateView.findViewById(R.id.jiesbtn);

        icon = (AsyncImageView) oprateView.findViewById(R.id.icon);
        torename = (RelativeLayout) findViewById(R.id.torename);
        icon.IsDrawCircular(true);
        icon.setOnClickListener(this);
        // The icon key is built from fixed parts around the detail's ns. For example, ns "abc"
        // gives "1_0_abc_0".
        icon.setUrl(new StringBuffer().append(1).append("_").append(0).append("_").append(
                groupDetData.ns).append("_").append(0).toString());
        // 进入群后再从cache里面取群的身份
        try {
            isPrimary = dataCreator.getGroupDetData().at;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msgIsOn()) {
            onoff.setImageResource(R.drawable.icon_on);
        } else {
            onoff.setImageResource(R.drawable.icon_off);
        }
        onoff.setOnClickListener(this);

        // Role "0" sees the build time and the disband button, and gets click listeners on rename,
        // join-way, announcement and intro. Only this role can open those editors.
        if (Tools.stringEquals("0", isPrimary)) {
            group_time.setVisibility(View.VISIBLE);
            jiesbtn.setText(R.string.disband_native_groups);
            editname.setOnClickListener(this);
            tojoin.setOnClickListener(this);
            editname.setVisibility(View.VISIBLE);
            tojoin.setVisibility(View.VISIBLE);
            groupOwner.setVisibility(View.VISIBLE);
            announcementEditView.setOnClickListener(this);
            introEditView.setOnClickListener(this);
            findViewById(R.id.arrow_announce).setOnClickListener(this);
            findViewById(R.id.arrow_intro).setOnClickListener(this);

        } else if (Tools.stringEquals("1", isPrimary)) {
            group_time.setVisibility(View.VISIBLE);
            grouper_set.setText(getString(R.string.setup));
            jiesbtn.setText(R.string.exit_native_groups);
            group_search_isallow.setVisibility(View.GONE);
            editname.setVisibility(View.GONE);
            tojoin.setVisibility(View.GONE);
            ImageView divider1 = (ImageView) oprateView.findViewById(R.id.divider);
            ImageView divider2 = (ImageView) oprateView.findViewById(R.id.divider1);
            ImageView divider3 = (ImageView) oprateView.findViewById(R.id.divider2);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            introEditView.setEnabled(false);
            announcementEditView.setEnabled(false);
        } else if (Tools.stringEquals("2", isPrimary)) {
            group_time.setVisibility(View.VISIBLE);
            oprateView.findViewById(R.id.divider).setVisibility(View.GONE);
            oprateView.findViewById(R.id.announcementContent).setVisibility(View.GONE);
            oprateView.findViewById(R.id.announcementT).setVisibility(View.GONE);
            jiesbtn.setText(R.string.add_quan);
            editname.setVisibility(View.GONE);
            tojoin.setVisibility(View.GONE);
            grouper_set.setVisibility(View.GONE);
            group_owner_view.setVisibility(View.GONE);
            introEditView.setEnabled(false);
            announcementEditView.setEnabled(false);
            announcementContent.setVisibility(View.GONE);
            announcementEditView.setVisibility(View.GONE);
        }
        jiesbtn.setOnClickListener(this);
        XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(getApplication());
        try {
            mod.w = dataCreator.getGroupMainData().group_id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The detail request is queued to run after login. Success starts the GroupDet request and
     * shows dialog 0, and GroupoperateDialog lays out the page. A login failure resets isFirst so
     * the next swipe retries.
     */
    private void goGroupOperateACT() {

        GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {

            public void onSucceed() {
                GroupsAppliction appliction = (GroupsAppliction) getApplication();
                XMLRequestBodyers.GroupDet groupXML = new XMLRequestBodyers.GroupDet(appliction);
                groupXML.w = groupId;

                log.d("operate id:" + groupId);
                ReadySkip readySkip = new ReadySkip(new GroupoperateDialog(), groupXML, col_groupDet, appliction);
                col_groupDet = readySkip.getGroupDet();
                try {
                    showDialog(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onFall() {
                isFirst = false;
                myDismissDialog(0);
            }

            public void onError() {
                isFirst = false;
                myDismissDialog(0);
            }
        };
        ((GroupsAppliction) getApplication()).addAfterLoginTask(il);
    }

    /**
     * Runs once login is ready. If cache data loads and flagHttp is false, only the count and
     * member names are refreshed locally. Otherwise a page is requested from the server.
     */
    public void goGroupMemberOprateACT(final GroupMemberOprateACT gmoACT, final GroupMemberOprateADT memberOprateAdt,
                                       final boolean flagHttp, final ListView listView) {
        GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {

            @Override
            public void onSucceed() {
                String group_id = "";

                try {
                    group_id = dataCreator.getGroupMainData().group_id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getGroupMenberCacheData is evaluated first, so the cache file is read even when
                // flagHttp forces the network branch.
                if (getGroupMenberCacheData(group_id) && !flagHttp) {

                    try {
                        if (gmoACT != null) {
                            gmoACT.updateMermberNum(dataCreator.getGroupMemberData().l1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Member names are recomputed off the UI thread. The spinner shown after
                    // execute() is closed in onPostExecute, which runs on the main thread once the
                    // work finishes.
                    AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            Hutils.changeMemberNameNew(GroupMemberOprateACT.this);

                            return "ok";
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (groupMenberCacheFlag == true) {
                                myDismissDialog(0);
                                groupMenberCacheFlag = true;
                            }
                        }
                    };
                    groupMenberCacheFlag = true;
                    asyncTask.execute();

                    showDialog(0);
                } else {

                    GroupsAppliction appliction = (GroupsAppliction) getApplication();
                    XMLRequestBodyers.GroupMemberXML groupXML = new XMLRequestBodyers.GroupMemberXML(getApplication(),
                            group_id);
                    //加入群的时候候也要加载群成员列表
                    if (ismore) {
                        groupXML.k1 = adt.data.k1;
                    } else {
                        groupXML.k1 = 0;
                    }

                    groupXML.g1 = 10;
                    ReadySkip readySkip = new ReadySkip(new GroupMemberOprateDialog(), groupXML, col_groupMember,
                            appliction);
                    col_groupMember = readySkip.getGroupMember(group_id);
                    // With no list view there is no pull-to-refresh indicator, so the spinner
                    // shows progress instead.
                    if (listView == null) {
                        showDialog(0);
                    }
                }
            }

            @Override
            public void onFall() {
                // Login failure or error stops the pull indicator and closes the spinner. The try
                // guards the pull view being null in settings-only mode.
                try {

                    if (gmoACT != null) {
                        gmoACT.completeHR();
                    }
                    mPullDownView.onRefreshComplete();
                    myDismissDialog(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    if (gmoACT != null) {
                        gmoACT.completeHR();
                    }
                    mPullDownView.onRefreshComplete();
                    myDismissDialog(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ((GroupsAppliction) getApplication()).addAfterLoginTask(il);

    }

    /**
     * Handles the detail reply. Success stores it in groupDetData and builds and shows the
     * settings page. A non-ok reply or a network error resets isFirst so swiping back retries the
     * fetch.
     */
    class GroupoperateDialog extends HDDialog {
        public void error() {
            isFirst = false;
            if (!col_groupDet.isCancle()) {
                myDismissDialog(0);
                Toast.makeText(GroupMemberOprateACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        public void hit() {
            if (!col_groupDet.isCancle()) {
                try {
                    log.d("getGroupDetData:" + dataCreator.getGroupDetData());
                    if (dataCreator.getGroupDetData().isOk()) {
                        groupDetData = dataCreator.getGroupDetData();
                        initOprate();
                        oprateView.setVisibility(View.VISIBLE);
                    } else {
                        isFirst = false;
                        Toast.makeText(GroupMemberOprateACT.this, getString(R.string.group_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                myDismissDialog(0);
            }
        }
    }

    /**
     * Decodes the downloaded icon into the image view unless the file came back empty, in which
     * case deleIcon removes it. A failed download leaves the old image.
     */
    class DownIconDialog extends HDDialog {
        public void error() {

        }

        public void hit() {
            log.d("DownIconDialog hit:" + iconFile);
            if (!deleIcon(iconFile)) {
                iconBitmap = BitmapFactory.decodeFile(iconFile.toString());
                icon.setImageBitmap(iconBitmap);
            }
        }
    }

    /**
     * Handles a member page reply. The pull indicator is stopped even for a cancelled request. On
     * success the title count, member names and adapter data are refreshed, and load-more stays
     * enabled while the row count is below l1.
     */
    class GroupMemberOprateDialog extends HDDialog {
        public void error() {
            mPullDownView.onRefreshComplete();
            if (!col_groupMember.isCancle()) {

                myDismissDialog(0);
                Toast.makeText(GroupMemberOprateACT.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }

        public void hit() {
            if (ismore) {
                mPullDownView.onLoadMoreComplete(Hutils.getTime());
            } else {
                mPullDownView.onRefreshComplete(Hutils.getTime());
            }
            if (!col_groupMember.isCancle()) {
                try {
                    if (dataCreator.getGroupMemberData().isOk()) {
                        updateMermberNum(dataCreator.getGroupMemberData().l1);
                        Hutils.changeMemberNameNew(GroupMemberOprateACT.this);

                        // The adapter is told whether this reply is an appended page before
                        // setData, so it can merge or replace.
                        adt.ismore = ismore;
                        if (ismore) {
                            ismore = false;
                        } else {
                            ismore = true;
                        }
                        adt.setData(dataCreator.getGroupMemberData());

                        adt.notifyDataSetChanged();

                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, getString(R.string.group_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log.e("adt.data.l1----" + adt.data.l1);
                log.e("listView.getCount()----" + listView.getCount());
                mPullDownView.setHasMore(!(listView.getCount() >= adt.data.l1));
                if (ismore) {
                    mPullDownView.onLoadMoreComplete(Hutils.getTime());
                } else {
                    mPullDownView.onRefreshComplete(Hutils.getTime());
                }
                myDismissDialog(0);
            }
        }
    }

    /**
     * On a confirmed delete, the member at index i is removed locally and the title shows l1 - 1.
     * The member cache file, at the path getGroupMenberCacheData reads, is rebuilt in the
     * background from the updated data.
     */
    class GroupMemberDialog extends HDDialog {
        public void error() {
            myDismissDialog(0);
            Toast.makeText(GroupMemberOprateACT.this, getString(R.string.group_error), 0).show();
        }

        public void hit() {
            if (!col_delMember.isCancle()) {
                myDismissDialog(0);
                try {
                    if (dataCreator.getDelMemberdData().isOk()) {
                        dataCreator.getGroupMemberData().list.remove(i);
                        adt.ismore = false;
                        updateMermberNum(dataCreator.getGroupMemberData().l1 - 1);
                        adt.notifyDataSetChanged();
                        String absFileName = "/data/data/miriren.groups/cache/groupmain/member/" + dataCreator.getGroupMainData().group_id;
                        AsyncTask<String, Integer, String> aot = new AsyncTask<String, Integer, String>() {

                            @Override
                            protected String doInBackground(String... params) {

                                Hutils.createNewGroupMemberCache(params[0], GroupMemberOprateACT.this);
                                return null;
                            }
                        };
                        aot.execute(absFileName);

                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, getString(R.string.group_error), 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    class CardDLG extends HDefaultDialog {
        public void error() {
            if (!cardcol.isCancle()) {
                myDismissDialog(0);
                Toast.makeText(GroupMemberOprateACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        public void hit() {
            log.d("hit");
            myDismissDialog(0);
            if (!cardcol.isCancle()) {
                try {
                    CardData data = dataCreator.getcardData();
                    if (data.isOk()) {
                        Intent intent = new Intent(GroupMemberOprateACT.this, UserRegistInfoACT.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Only page 1, the settings page, reacts. The first visit fetches the details from the server;
     * later visits rebuild from the details already held in dataCreator. A failure hides the page.
     */
    class MySwitchViewListener implements TitleFlowIndicatorView.SwitchViewListener {

        public void onSwitched(View view, int position) {
            switch (position) {
                case 1:// 点击 群操作 才进入

                    try {
                        if (!isFirst) {
                            isFirst = true;
                            goGroupOperateACT();
                        } else {
                            groupDetData = dataCreator.getGroupDetData();
                            initOprate();
                        }
                    } catch (Exception e) {
                        oprateView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Fills the shared rename editor with the current text, puts the cursor at the end and shows
     * it through DialogUtils. The type (10 or 11) comes back in the callback.
     */
    private void createEditDialog(int str, String oldContent, int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.edit_page, null);
        rename = (EditText) view.findViewById(R.id.egname);
        rename.setText(oldContent);
        if (!Tools.isEmpty(oldContent))
            rename.setSelection(oldContent.length());
        dialogUtils.showAlertDialog(str, -1, view, back, type,true);
    }

    private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

        // Records the edit type for editHd and reads the editor text. It sets length caps that
        // depend on whether Hutils.isZNString matches (announcement 140 or 280, intro 70 or 140),
        // then validates and sends.
        @Override
        public void doPositiveClick(DialogInterface dialog, int which, int type) {
            result = type;
            String content = rename.getText().toString();
            if (Hutils.isZNString(content)) {
                switch (type) {
                    case 10:
                        rename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
                        break;
                    case 11:
                        rename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
                        break;
                }

            } else {
                switch (type) {
                    case 10:
                        rename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(280)});
                        break;
                    case 11:
                        rename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
                        break;
                }
            }

            switch (type) {
                case 10:
                    checkAnnouncement();
                    break;
                case 11:
                    checkIntro();
                    break;
            }
        }

        @Override
        public void doNegativeClick(DialogInterface dialog, int which, int type) {
            dialog.dismiss();
        }
    };

    /**
     * Sends only when the text differs from what is shown and is not empty, so an empty confirm
     * leaves the announcement unchanged. Limit: 140 characters when isZNString matches, otherwise
     * 280. For example, 150 characters passes only in the second case.
     */
    private void checkAnnouncement() {
        tempAnnounce = rename.getText().toString();
        if (!Tools.stringEquals(tempAnnounce, announcementEditView.getText().toString())
                && !Tools.isEmpty(tempAnnounce)) {
            if (!Tools.isEmpty(tempAnnounce)) {
                if (Hutils.isZNString(tempAnnounce)) {
                    if (tempAnnounce.length() > 140 || tempAnnounce.length() < 1) {
                        Toast.makeText(this, R.string.Announce, 1).show();
                        return;
                    }
                } else {
                    if (tempAnnounce.length() > 280 || tempAnnounce.length() < 1) {
                        Toast.makeText(this, R.string.EAnnounce, 1).show();
                        return;
                    }
                }
            }
            XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(getApplication());
            mod.w = gmd.group_id;
            mod.cmt = tempAnnounce;
            submitModify(mod.toCmtXml());
        }
    }

    /**
     * Compares against the shown intro, which may be the empty-intro placeholder. Empty input
     * returns quietly. Limit: 70 characters when isZNString matches, otherwise 140; longer text
     * shows a toast.
     */
    private void checkIntro() {
        tempIntro = rename.getText().toString();
        if (!Tools.stringEquals(tempIntro, introEditView.getText().toString())) {
            if (tempIntro == null || "".equals(tempIntro)) {
                return;
            }
            if (Hutils.isZNString(tempIntro)) {
                if (tempIntro.length() > 70 || tempIntro.length() < 1) {
                    Toast.makeText(this, R.string.introduce, 1).show();
                    return;
                }
            } else {
                if (tempIntro.length() > 140 || tempIntro.length() < 1) {
                    Toast.makeText(this, R.string.Eintroduce, 1).show();
                    return;
                }
            }
            XMLRequestBodyers.ModGroup mod = new XMLRequestBodyers.ModGroup(getApplication());
            mod.w = gmd.group_id;
            mod.desc = tempIntro;
            submitModify(mod.toDetXml());
        }
    }

    /**
     * Sends the prepared XML with the blocking spinner. editHd applies the text saved in
     * tempAnnounce or tempIntro according to result.
     */
    private void submitModify(String xml) {
        showDialog(2);
        modCol = new XmlProtocol(HandlerFactory.creator(152, this),
                loginData.getUrl_group(), xml.getBytes(), editHd, this);
        ((GroupsAppliction) getApplication()).addTask(modCol.asTask(), 1);
    }

    /**
     * Handles disband and exit replies by the role current when the reply arrives. On success it
     * drops the group locally, flags refreshes, notifies receivers, lowers the matching group
     * counter (for example "3" becomes "2") and returns to the group list with myFinish(true).
     */
    HDDialog disHd = new HDDialog() {
        @Override
        public void error() {
            myDismissDialog(2);
            Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
        }

        @Override
        public void hit() {
            myDismissDialog(2);

            try {
                if (Tools.stringEquals("0", isPrimary)) {
                    if (dataCreator.getDisGroupData().isOk()) {


                        Toast.makeText(GroupMemberOprateACT.this, R.string.groups_disbanded, Toast.LENGTH_SHORT).show();
                        deleteLocalGroup();
                        dataCreator.getFlagPOJO().myOrJoinGroupRef = true;
                        refreshGroupReceiver();
                        GroupListData groupListdata = dataCreator.getGroupListData();
                        try {
                            groupListdata.myGroupNum = (Integer.parseInt(groupListdata.myGroupNum) - 1) + "";
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        removeG();
                        myFinish(true);
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
                    }
                } else if (Tools.stringEquals("1", isPrimary)) {
                    if (dataCreator.getExitGroupData().isOk()) {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.exit_groups, Toast.LENGTH_SHORT).show();
                        deleteLocalGroup();
                        dataCreator.getFlagPOJO().groupListRef = true;
                        dataCreator.getFlagPOJO().myOrJoinGroupRef = true;
                        refreshGroupReceiver();
                        GroupListData groupListdata = dataCreator.getGroupListData();
                        // Records the exit under this group id. A later successful direct join
                        // clears this record with remove_Exit_group.
                        SettingHelper.setExit_group(GroupMemberOprateACT.this.instance, groupId);
                        groupListdata.joinGroupNum = (Integer.parseInt(groupListdata.joinGroupNum) - 1) + "";
                        removeG();
                        myFinish(true);
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the rename reply. Success applies newname everywhere through refAllData. A cancelled
     * request is ignored apart from closing dialog 2.
     */
    HDDialog modHd = new HDDialog() {

        @Override
        public void hit() {
            myDismissDialog(2);
            if (!modCol.isCancle()) {
                try {
                    if (dataCreator.getModGroupData().isOk()) {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.update_suc, 0).show();
                        refAllData();
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void error() {
            myDismissDialog(2);
            Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
        }
    };
    /**
     * Flips the local push flag only after the server accepts: "0" becomes "1" with the off icon,
     * and the reverse. Deleting the cached main data keeps an outdated copy from being read back
     * later.
     */
    HDDialog changeGroupPush = new HDDialog() {

        @Override
        public void error() {
            Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
            myDismissDialog(2);

        }

        @Override
        public void hit() {
            try {

                if (dataCreator.getGroupPushInfoData().isOk()) {

                    if (msgIsOn()) {
                        dataCreator.getGroupMainData().group_rp = "1";

                        onoff.setImageResource(R.drawable.icon_off);
                    } else {
                        dataCreator.getGroupMainData().group_rp = "0";
                        onoff.setImageResource(R.drawable.icon_on);
                    }

                    CacheHelper.delCache_GroupMian(dataCreator.getGroupMainData().group_id);
                    Toast.makeText(GroupMemberOprateACT.this, R.string.update_suc, 0).show();
                } else {
                    Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            myDismissDialog(2);

        }
    };
    /**
     * Same pattern for searchability: the detail's on field and the button image flip only on an
     * ok reply. Dialog 2 closes in every case.
     */
    HDDialog changeSearchOn = new HDDialog() {

        @Override
        public void error() {
            Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
            myDismissDialog(2);

        }

        @Override
        public void hit() {
            try {

                if (dataCreator.getSetGroupOnOffData().isOk()) {

                    if (searchIsOn()) {
                        dataCreator.getGroupDetData().on = "1";
                        group_search_isallow_btn.setBackgroundResource(R.drawable.icon_off);
                    } else {
                        dataCreator.getGroupDetData().on = "0";
                        group_search_isallow_btn.setBackgroundResource(R.drawable.icon_on);
                    }
                    Toast.makeText(GroupMemberOprateACT.this, R.string.update_suc, 0).show();
                } else {
                    Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, 0).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            myDismissDialog(2);

        }
    };
    /**
     * Handles announcement and intro edits. result selects which detail field, saved text and
     * label receive the new text. A cancelled request only closes the spinner.
     */
    HDDialog editHd = new HDDialog() {
        public void error() {
            myDismissDialog(2);
            Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
        }

        public void hit() {
            myDismissDialog(2);

            if (!modCol.isCancle()) {
                try {
                    if (dataCreator.getModGroupData().isOk()) {
                        switch (result) {
                            case 10:

                                dataCreator.getGroupDetData().announcement = tempAnnounce;
                                oldAnnouncement = tempAnnounce;
                                announcementEditView.setText(tempAnnounce);
                                break;
                            case 11:
                                dataCreator.getGroupDetData().de = tempIntro;
                                oldIntro = tempIntro;
                                introEditView.setText(tempIntro);
                                break;
                        }
                        Toast.makeText(GroupMemberOprateACT.this, R.string.update_suc, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GroupMemberOprateACT.this, R.string.req_failure, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupDetData = null;
    }

    /**
     * Builds the per-group member cache path under the app's private cache directory. Its boolean
     * picks the cache branch in goGroupMemberOprateACT, and GroupMemberDialog rewrites the same
     * file after a delete.
     */
    private boolean getGroupMenberCacheData(String groupMemberId) {
        String filePath = "/data/data/miriren.groups/cache/groupmain/member/" + groupMemberId;
        return CacheHelper.useCache(HandlerFactory.creator(61, this), filePath);
    }

}
