/*
 * Shows one group's feed as a pull-to-refresh list, and lets the user post text with an optional
 * picture and location, record and upload a voice clip, join the group and open detail, member and
 * topic screens. refreshData and getMoreData send GroupMainXML requests through ReadySkip; the
 * refhd and morehd callbacks read dataCreator.getGroupMainData(), point qmList at its groups_list,
 * and then rebuild or append to itemAdapter through addDataToAdapter. refListView then sets
 * whether more pages exist by comparing the adapter size with group_l1. Most other requests reuse
 * one XmlProtocol field each through reset, and report back through HDialog/HDefaultDialog objects
 * whose hit or error hides loading dialog 0. setBaseProp must run before initView, because item
 * widths depend on it. Dialog 1 must be created by showDialog(1) before recordBtn, count_time or
 * soundV are used.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.GroupMemberADT;
import miriren.groups.comment.ActivityDetailACT;
import miriren.groups.comment.DiscussACT2;
import miriren.groups.comment.DiscussDetACT;
import miriren.groups.comment.SpeechDetACT;
import miriren.groups.comment.StartACT;
import miriren.groups.comment.StartVoteACT;
import miriren.groups.comment.TopicACT;
import miriren.groups.comment.VoteACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.listener.ViewHolderInterface;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CardData;
import miriren.groups.parser.DiscussData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.GroupMainHandler;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.HeartbeatNumData;
import miriren.groups.parser.SpeechData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.task.AsyncLocationTask;
import miriren.groups.task.AsyncVoiceTask;
import miriren.groups.ui.HFRefreshListView;
import miriren.groups.ui.LongPressButton;
import miriren.groups.ui.LongPressListener;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.SoundView;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.Download;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;
import miriren.groups.widget.ItemAdapter;
import miriren.groups.widget.item.AbsItem;
import miriren.groups.widget.item.GroupLaunchActivityItem;
import miriren.groups.widget.item.GroupLaunchDiscussItem;
import miriren.groups.widget.item.GroupLaunchInfoItem;
import miriren.groups.widget.item.GroupLaunchMsgItem;
import miriren.groups.widget.item.GroupLaunchSpeechItem;
import miriren.groups.widget.item.GroupLaunchVoteItem;
import miriren.groups.widget.item.GroupMainCoverItem;
import miriren.groups.widget.item.Item;
import miriren.groups.widget.itemview.GroupLaunchActivityItemView;
import miriren.groups.widget.itemview.GroupLaunchDiscussView;
import miriren.groups.widget.itemview.GroupLaunchInfoItemView;
import miriren.groups.widget.itemview.GroupLaunchSpeechView;
import miriren.groups.widget.itemview.GroupLaunchVoteItemView;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 组主界面
 * 
 */
public class GroupMainACT extends BaseACT implements SimplePullDownView.OnRefreshListioner {

	public static final int HIDE_DLG = 101;
	public static final int SHOW_DLG = 100;

	private SimplePullDownView mPullDownView; // 这是个PulLRefresh Listview
	/**
	 * Holds the pojo.img keys of speech items whose audio download has been started; getSerAudio
	 * adds a key and play removes it.
	 */
	public ArrayList<String> listFlag;
	/**
	 * Posts of the current feed; it is the same list object as groups_list in the shared group
	 * data, and refreshCache writes it back there before saving.
	 */
	public ArrayList<GroupMainPOJO> qmList;
	private PopupWindow mPopupWindow;
	private View common, newActivityView, newVoteView, newSpeechView;
	ItemAdapter itemAdapter;
	/**
	 * True between open() (called from doResume) and stopVoice() (called from onPause); play()
	 * starts playback only while it is true, so audio that finishes downloading after the screen
	 * is left stays silent.
	 */
	private boolean open_stop;
	private ImageView del;
	private ImageView user_pic, btn_map, speed_start, topic_start,
			build_group, btn_folder, btn_act, btn_vote, btn_discuss,
			btn_speech;
	private LinearLayout btn_send;
	private View animV;
	private Animation inAnimation, outAnimation, rotateAnim;
	private ListView list;
	private View bottom;
	private EditText discussEdit, discuss;
	private String user_ns;
	private Button new_action;
	/**
	 * Set only when the user's own icon file is missing, so that DownMyIcon can decode it once the
	 * download completes.
	 */
	private File userFile;
	private Context instance;
	private Application application;
	private GroupMemberADT adt; // 群成员界面

	private TextView action_back;
	private ImageView cut_img;
	private Hutils hutils;
	private Hutils util;

	private Bitmap user_picBitmap;
	private GroupUtil groupUtil;

	private String groupId;

	/**
	 * Copied from mainData.group_gn and passed on to the member management screen as the "gvipid"
	 * extra.
	 */
	private String gvipid = "";

	private String sIconPath;
	private String discussUrl;
	/**
	 * A quarter of the usable width; setBaseProp subtracts it, together with baseW, from the
	 * usable width to get waveWidth.
	 */
	private int slid;
	private Bitmap mBitmap;
	/**
	 * 列表点击题目索引
	 */
	private int list_id = 0;
	protected String recordFPath;

	private Vibrator mVibrator;
	/**
	 * Selects which response dlg_left reads for SMS notification: 0 after a discussion is sent, 1
	 * after a voice clip is sent, and -1 once dlg_left has used it.
	 */
	private int type = -1;
	/**
	 * Page size for the discussion and speech detail requests sent from list taps.
	 */
	private int pageSize = 10;
	/**
	 * Filled by Util.needNotify with the numbers to notify, and cleared before each fill.
	 */
	private List<String> phones;
	/**
	 * When this extra is non-empty and the member screen (request 102) returns, this activity
	 * finishes with result 104.
	 */
	private String BorJat;
	/**
	 * Adapter position of the item chosen by long press; the delete, set-top and cancel-top paths
	 * read it after the user confirms.
	 */
	private int delmqListItem;

	private GroupMainData mainData;
	private String gname;
	private int width;

	/**
	 * Static, and shared by all instances; when it is non-null, the member-list callbacks call
	 * completeHR on it and pass it the member count.
	 */
	private static GroupMemberACT gmact;

	private DecimalFormat decimalFormat;
	/**
	 * Width range that a voice item grows across in proportion to its length, vl; see the width
	 * formula in getItemAdapter.
	 */
	private int waveWidth;
	private String gzd;
	private String at;
	/**
	 * Set by refreshGroupMain and consumed once by refListView, which shows the member-count toast
	 * if the list is still empty.
	 */
	private boolean tosatFlag;
	/**
	 * True when the "t" extra equals 1; it then changes the speed_start icon and tap action, and
	 * sends the right title button to group operations instead of the member list.
	 */
	private boolean isSpeedMode = false;
	/**
	 * Read by animationListener at the end of an animation, to decide whether bottom stays
	 * visible.
	 */
	private boolean isInStart;
	/**
	 * From the "read_cache" extra; when true, initView fills the list from the shared group data
	 * and skips the first network load.
	 */
	private boolean read_cache;
	private int speechItemWidth;
	private int baseW;
	private String groupZo;
	// 显示tips
	private View tipsView;

	private View addgroupLL, noticeLL, praiseLL, smsnumLL;
	private TextView addgroupTV, noticeTV, praiseTV, smsnumTV;
	/**
	 * Set by setTips when any tip count is positive; doClick opens a tip target only while it is
	 * true, and clears it as it closes the strip.
	 */
	boolean isShow = false;

	/**
	 * 语音相关
	 */
	private boolean isPlaying;
	/**
	 * Playback progress from MyPlayerCompletionListener.proccess, rounded to one decimal place.
	 */
	public float pt;
	/**
	 * Limits list redraws during playback: proccess notifies the adapter once after the playing
	 * row becomes visible, and clears the flag at other times.
	 */
	boolean isVisibleItem;
	/**
	 * The w of the speech item that is playing, or "" when none is; a second tap on the same item
	 * while it plays stops it.
	 */
	public String playId = "";

	private boolean groupMenberCacheFlag = true;

	/**
	 * dialog
	 */
	protected Dialog commonDlg, commonDlg2;
	/**
	 * Static, taken from the "mj" extra and forwarded to the member management screen.
	 */
	public static boolean ISMYORJOIN = false;
	public static boolean mBusy = false;

	protected final int SET_TOP = 0;

	protected final int SET_TOP_CANCEL = 1;

	/**
	 * Speech-detail request, kept so that its callback can check whether it was cancelled.
	 */
	XmlProtocol col;
	/**
	 * The request that loading dialog 0 cancels on cancel or on the back key; only some requests
	 * assign it (card, activity, vote, discussion and speech detail).
	 */
	public XmlProtocol tempCol;
	public XmlProtocol delItem, topItem, cancelTopItem;
	public XmlProtocol voteCol, actCol, refCol, moreCol, discussCol;

	private XmlProtocol col_addOneGroup;
	public XmlProtocol col_directAddOneGroup;
	private XmlProtocol col_groupDet;
	private XmlProtocol col_groupMember;
	private EditText ly_edit;
	private Dialog addGroupDialog;
	private String applyReason;

	/**
	 * itemclicked blocks further list taps while a detail request is running; each detail
	 * callback, and doResume, clear it again.
	 */
	boolean onRefresh = false, itemclicked = false;
	/**
	 * Chooses onLoadMoreComplete for the first load, which began with onFirstLoad, and
	 * onRefreshComplete for later pull refreshes.
	 */
	private boolean isFirst = true; // 是否是第一次加载

	/**
	 * Shows bottom while an animation runs, then keeps it only if isInStart is set when the
	 * animation ends.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			bottom.setVisibility(isInStart ? View.VISIBLE : View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
			bottom.setVisibility(View.VISIBLE);

		}
	};

	/**
	 * 刷新、加载更多、删除
	 */
	HDialog refhd = new HDDialog() {
		// Completes a first-page load: hides dialog 0, re-enables the header, and on success
		// rebuilds the adapter from scratch before finishing the pull-view state.
		public void hit() {
			itemclicked = false;
			onLoadingOver();
			myDismissDialog(0);
			// If the group data or its fields cannot be read, return before touching the list; the
			// pull view is left in its loading state.
			try {
				mainData = dataCreator.getGroupMainData();
				gvipid = dataCreator.getGroupMainData().group_gn;
				getProperty();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// On success qmList becomes the fresh groups_list and the adapter is rebuilt
			// (isRefresh true); otherwise the server message srsh_s4, when present, is shown.
			if (mainData.isOk()) {

				getGroupMainInfo();
				addDataToAdapter(qmList, true);
				refListView();
			} else {
				if (!Tools.isEmpty(mainData.srsh_s4)) {
					showToast(mainData.srsh_s4);
				}
			}

			if (isFirst) {

				isFirst = false;
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			} else {

				mPullDownView.onRefreshComplete(Hutils.getTime());
			}

			// 刷新完成后置false
			dataCreator.getFlagPOJO().groupMainRef = false;
			setEmpty();
			// Shows the tip strip from the heartbeat counts that came with this page.
			setTips(mainData.heartbeatNumData);
		}

		// On network failure, the list keeps its current rows; hasMore is recalculated and the
		// pull view leaves its loading state.
		public void error() {
			itemclicked = false;
			onLoadingOver();
			myDismissDialog(0);
			refListView();
			setEmpty();
			Toast.makeText(application, getString(R.string.net_error), 1)
					.show();

			if (isFirst) {

				isFirst = false;
				mPullDownView.onLoadMoreComplete();
			} else {
				mPullDownView.onRefreshComplete();
			}

		}
	};

	HDialog morehd = new HDDialog() {
		// Appends a further page. Results of a cancelled moreCol are ignored. With append mode,
		// only posts past those already shown are added: for example, a cover plus 10 posts gives
		// pos 10, and a qmList of 20 appends indices 10 to 19.
		public void hit() {
			if (!moreCol.isCancle()) {
				itemclicked = false;
				onLoadingOver();
				try {
					if (dataCreator.getGroupMainData().isOk()) {
						getGroupMainInfo();
						addDataToAdapter(qmList, false);
						refListView();
						mainData = dataCreator.getGroupMainData();
						setTips(mainData.heartbeatNumData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPullDownView.onLoadMoreComplete(Hutils.getTime());
			}
		}

		public void error() {
			itemclicked = false;
			onLoadingOver();
			mPullDownView.onLoadMoreComplete();
			showToast(R.string.net_error);
		}
	};

	HDialog delItemDialog = new HDDialog() {
		// After a successful delete, reloads the first page through refhd instead of removing the
		// row locally, so the list and its total match the server.
		public void hit() {
			try {

				if (dataCreator.getDelGroupMainItem().isOk()) {
					myDismissDialog(0);
					Toast.makeText(application,
							getString(R.string.group_action_del_ok),
							Toast.LENGTH_LONG).show();
					log.d("del:" + qmList.size() + ", " + qmList);

					showDialog(0);
					// The same first-page request (start "0", 10 rows) that refreshData sends,
					// reusing refCol.
					XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(
							application, groupId, "0", "10",
							loginData.telephonyNumber, "");
					ReadySkip readySkip = new ReadySkip(refhd, groupMainXML,
							refCol, (GroupsAppliction) getApplication());
					refCol = readySkip.refGroupMainInfo(groupId);
				} else {
					this.error();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void error() {
			myDismissDialog(0);
			Toast.makeText(application, getString(R.string.net_error),
					Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * Handles every tappable view on this screen; tip-strip ids set target, and the shared block
	 * after the switch then opens the trends screen.
	 */
	private View.OnClickListener doClick = new View.OnClickListener() {
		// 提示栏跳转的目标页，-1表示不跳转
		int target = -1;

		@Override
		public void onClick(View v) {
			// target is a field of this listener and outlives a single click, so it is reset
			// before each switch.
			target = -1;
			switch (v.getId()) {
			// The popup entries fall through into the matching empty-list button case, so each one
			// first changes its own background and then acts exactly like that button.
			case R.id.newActivity:
				newActivityView.setBackgroundResource(R.drawable.build_activity_x);
			case R.id.img_act: {
				Intent activityIntent = new Intent();
				activityIntent.setClass(GroupMainACT.this, StartACT.class);
				activityIntent.putExtra("c_id", groupId);
				activityIntent.putExtra("gZo", groupZo);
				startActivity(activityIntent);
				try {
					newActivityView.setBackgroundResource(R.drawable.build_activity_bg);
				} catch (Exception e) {
				}
				break;
			}
			case R.id.newVote:
				newVoteView.setBackgroundResource(R.drawable.build_vote_x);
			case R.id.img_vote: {
				Intent voteIntent = new Intent();
				voteIntent.setClass(GroupMainACT.this, StartVoteACT.class);
				voteIntent.putExtra("c_id", groupId);
				startActivity(voteIntent);
				break;
			}
			case R.id.newSpeech:
				newSpeechView.setBackgroundResource(R.drawable.build_speech_x);
			case R.id.img_speech:
				startSpeed();
				try {
					newSpeechView.setBackgroundResource(R.drawable.build_speech_bg);
				} catch (Exception e) {
				}
				break;
			case R.id.cut_img:
				delImgACT();
				break;
			case R.id.btn_camera:
				// Capture needs external storage in the "mounted" state; the camera result comes
				// back as request 10 in onActivityResult.
				if (!Environment.getExternalStorageState().equals("mounted")) {
					Toast.makeText(application,
							getString(R.string.sdcard_exception),
							Toast.LENGTH_SHORT).show();
					return;
				}
				groupUtil.startImageCapture(10, false);
				break;
			case R.id.btn_folder:
				// The album picker result comes back as request 12 in onActivityResult.
				groupUtil.openFileImageGridACT3(12);
				break;
			case R.id.btn_map:
				// Toggles location: without coordinates it starts AsyncLocationTask, which reports
				// through setLocation; with coordinates a tap drops them, so the next discussion
				// is sent without la_lo.
				if (latitu == null) {
					Toast.makeText(application, R.string.getting_map,
							Toast.LENGTH_SHORT).show();
					new AsyncLocationTask(GroupMainACT.this)
							.execute(new Activity[] { GroupMainACT.this });
					break;
				}
				latitu = null;
				btn_map.setImageResource(R.drawable.map_w);
				break;
			case R.id.praise_img:
			case R.id.praiseLL:
				// Tip targets passed to the trends screen: 1 for praise, SMS count and join
				// requests, and 0 for notices.
				target = 1;
				break;
			case R.id.btn_try:
				// Returns straight away so that the tip-strip block below is skipped.
				startActivity(new Intent(instance, RecommendACT.class));
				return;
			case R.id.img_discuss:
				jumpTopic(true);
				break;
			case R.id.topic_start:
				jumpTopic(false);
				return;
			case R.id.btn_left:
				// myFinish may ask before closing if a draft exists; the recorded file is deleted
				// in either case.
				myFinish();
				groupUtil.delete(recordFPath);
				break;
			case R.id.btn_right_2: {
				// In speed mode this loads group detail and then opens group operations; otherwise
				// it opens the member list with no adapter and flagHttp false, so cached members
				// may be used.
				GroupMemberADT memberAdt = null;
				try {
					if (isSpeedMode) {
						goGroupOprateACT();
					} else {
						goGroupMemberACT(memberAdt, false, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.build_group:
				Util.updateFuncStatistics(instance, "add_group_main",
						loginData.uid);
				try {
					// group_sy "0" joins directly with an AddMoreGroupXml request carrying only
					// this group id; "1" opens dialog 6 to ask for a reason; any other value does
					// nothing.
					if (Tools.stringEquals("0", mainData.group_sy)) {
						Util.updateFuncStatistics(GroupMainACT.this,
								"add_group_info", loginData.uid);
						ArrayList<BasePOJO> contacts = new ArrayList<BasePOJO>();
						BasePOJO basePOJO = new BasePOJO();
						basePOJO.name = loginData.ni;
						basePOJO.info = loginData.uid;
						contacts.add(basePOJO);
						ArrayList<String> exarr = new ArrayList<String>();
						exarr.add(mainData.group_id);
						XMLRequestBodyers.AddMoreGroupXml xml = new XMLRequestBodyers.AddMoreGroupXml(
								getApplication(), exarr);
						ReadySkip apiAccessor = new ReadySkip(
								new DirectAddOneGroupDLG(), xml,
								col_directAddOneGroup,
								(GroupsAppliction) getApplication());
						col_directAddOneGroup = apiAccessor.directAddOneGroup();
						showDialog(0);
						return;
					}
					if (Tools.stringEquals("1", mainData.group_sy)) {
						showDialog(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case R.id.recordBtn:
				// Tapping the record button only restores the record state; recording itself is
				// driven by MyRepeatListener on long press.
				setVisible(R.id.recordBtn);
				break;
			case R.id.reUploadBtn:
				// Uploads the last recorded file again after an earlier upload failed.
				setVisible(R.id.sendingBtn);
				sendComment();
				break;
			case R.id.btn_send:
				sendDiscuss();
				break;
			case R.id.speed_start:
				// In speed mode this opens the recorder directly; otherwise it shows the popup
				// with activity, vote and speech entries.
				if (isSpeedMode) {
					startSpeed();
				} else {
					showPopupWindow();
				}
				break;
			case R.id.tips:
				// A tap on the strip background is swallowed, so only the individual tip rows
				// navigate.
				return;
			case R.id.smsnumLL:
			case R.id.smsnum_img:
				target = 1;
				break;
			case R.id.addgroupLL:
			case R.id.addgroup_img:
				Util.updateFuncStatistics(instance, "add_group_main",
						loginData.uid);
				target = 1;
				break;
			case R.id.noticeLL:
			case R.id.notice_img:
				target = 0;
				break;
			default:
				break;
			}
			// Runs only when a tip row was tapped and the strip is showing: it animates the strip
			// closed, hides it at the end, clears pushed discussion messages and opens the trends
			// screen at the chosen target.
			if (target >= 0 && isShow) {
				Animation animation = AnimationUtils.loadAnimation(instance,
						R.anim.tab_close);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tipsView.setVisibility(View.GONE);
					}
				});
				isShow = false;
				tipsView.startAnimation(animation);
				clearTrendMsg();
				Intent intent = new Intent(instance, TrendsLetterMessageACT.class);
				intent.putExtra("from_where", 7);
				intent.putExtra("isTipGo", true);
				intent.putExtra("target", target);
				startActivity(intent);
			}
		}
	};

	/**
	 * Copies group fields from mainData into the activity and the title. An at value of "2" shows
	 * build_group (join) in place of topic_start. Every exception is swallowed, so calls made
	 * before the views exist do no harm.
	 */
	private void getProperty() {
		try {
			if (mainData != null) {
				gvipid = mainData.group_gn;
				gzd = mainData.gzd;
				at = mainData.group_at;
				gname = mainData.group_name;
				if (!Tools.isEmpty(gname)) {
					action_back.setText(gname);
				}
				if (Tools.stringEquals(mainData.t, 2)) {
					Tools.stringEquals(mainData.group_at, 0);
				}

				if (Tools.stringEquals(at, 2)) {
					build_group.setVisibility(View.VISIBLE);
					topic_start.setVisibility(View.GONE);
				} else {
					build_group.setVisibility(View.GONE);
					topic_start.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Arms the one-time toast that refListView shows when a reload produces an empty list.
	 */
	private void refreshGroupMain() {
		tosatFlag = true;
	}

	private View empty_list;

	private XmlProtocol cardcol;

	public int click_position = -1;

	@Override
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		application = getApplication();
		instance = this;
		setBaseProp();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telManager
				.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);// 开始监听

		mRecorder = new MyMediaRecorder();

		Intent getIntent = getIntent();
		BorJat = getIntent.getStringExtra("BorJat");
		groupId = getIntent.getStringExtra("groupId");
		gname = getIntent().getStringExtra("gName");
		at = getIntent().getStringExtra("at");
		isSpeedMode = Tools.stringEquals(getIntent.getStringExtra("t"), 1);
		ISMYORJOIN = getIntent.getBooleanExtra("mj", false);
		boolean showDialog = getIntent.getBooleanExtra("showdialog", false);
		read_cache = getIntent.getBooleanExtra("read_cache", false);

		// inflater must be ready before initView inflates the empty-list header.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		groupUtil = new GroupUtil(this);
		hutils = new Hutils(instance);

		inAnimation = AnimationUtils.loadAnimation(application, R.anim.menu_in);
		outAnimation = AnimationUtils.loadAnimation(application,
				R.anim.menu_out);

		rotateAnim = AnimationUtils.loadAnimation(application,
				R.anim.rotate_downloading);
		inAnimation.setFillAfter(true);
		outAnimation.setFillAfter(true);

		mediaPlayer = new MyMediaPlayer();
		listFlag = new ArrayList<String>();
		// Locale.US keeps the decimal separator a dot, so that Float.valueOf can parse the
		// formatted progress in proccess.
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		dialogUtils = new DialogUtils(instance);
		initTips();
		if (Tools.stringEquals("2", at)) {
			addgroupLL.setVisibility(View.VISIBLE);
		}
		try {
			// Reads any group data that is already loaded, so that groupZo can be passed to
			// StartACT; when none exists the exception is logged and groupZo stays null.
			mainData = dataCreator.getGroupMainData();
			groupZo = mainData.group_zo;
			log.d("create mainData:" + mainData.group_zo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		phones = new ArrayList<String>();
		if (showDialog) {
			// Shows the create popup at startup when the caller asked for it with "showdialog".
			runPopupWindow();
		}
		action_back.setText(gname);
		// Marks the feed for reload, so the following doResume calls onRefresh; refhd clears the
		// flag after a successful load.
		dataCreator.getFlagPOJO().groupMainRef = true;

		discussUrl = loginData.getUrl_thread();

	}

	@Override
	protected void doResume() throws Exception {
		itemclicked = false;

		if (dataCreator.getFlagPOJO().groupMainRef) {
			refreshGroupMain();
			onRefresh();
		}
		open();
		try {
			if (groupId != null
					&& groupId.equals(dataCreator.getGroupDetData().w)) {
				gname = dataCreator.getGroupDetData().to;
				groupZo = dataCreator.getGroupDetData().zo;
				action_back.setText(gname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mainData = dataCreator.getGroupMainData();
			groupZo = mainData.group_zo;
			log.d("onResume mainData:" + mainData);
		} catch (Exception e) {
			e.printStackTrace();
			log.e(e.getMessage());
		}

		getProperty();
		setEmpty();
		
	}

	@Override
	protected void onPause() {

		// Dismisses the popup so that it does not stay attached to a paused window, and stops any
		// voice playback.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		stopVoice();
		super.onPause();

	}

	/**
	 * Decides whether the pull view offers more. For example, group_l1 "25" with 10 adapter rows
	 * gives true; an empty or missing l1 gives total 0 and so false. The adapter count includes
	 * the cover row, and a non-numeric l1 throws NumberFormatException out of this method.
	 */
	void refListView() {
		String l1 = null;
		try {
			l1 = dataCreator.getGroupMainData().group_l1;
		} catch (Exception e) {

			log.e("没有获得数据 getGroupMainData");
		}

		int total = 0;
		if (l1 != null && !"".equals(l1)) {
			total = Integer.valueOf(l1);
		}

		mPullDownView.setHasMore(itemAdapter.getCount() < total ? true : false);

		// The member-count toast is shown at most once per refreshGroupMain call, and only when
		// the reload produced no rows.
		if (itemAdapter.getCount() == 0 && tosatFlag) {
			String gzo = null;
			try {
				gzo = dataCreator.getGroupMainData().group_zo;
				if (gzo != null) {
					Toast.makeText(application,
							String.format(getString(R.string.groups_member),
									gzo), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				log.e("dataCreator.getGroupMainData " + e);

			}

			tosatFlag = false;
		}
	}

	/**
	 * Falls back to an empty list when no group data can be read, so callers can still iterate
	 * qmList.
	 */
	private void getGroupMainInfo() {
		try {
			qmList = dataCreator.getGroupMainData().groups_list;
		} catch (Exception ex) {
			qmList = new ArrayList<GroupMainPOJO>();
			ex.printStackTrace();
		}
	}

	/**
	 * Finds the views, wires most clicks to doClick, shows the user's own icon, and fills the list
	 * from cache or from a first network load; the popup is built last.
	 */
	private void initView() {

		user_pic = (ImageView) findViewById(R.id.user_pic);
		del = (ImageView) findViewById(R.id.del);
		topic_start = (ImageView) findViewById(R.id.topic_start);
		build_group = (ImageView) findViewById(R.id.build_group);
		discuss = (EditText) findViewById(R.id.discuss);
		cut_img = (ImageView) findViewById(R.id.cut_img);
		ImageView btn_camera = (ImageView) findViewById(R.id.btn_camera);
		btn_folder = (ImageView) findViewById(R.id.btn_folder);
		ImageView btn_biaoqing = (ImageView) findViewById(R.id.btn_biaoqing);
		btn_map = (ImageView) findViewById(R.id.btn_map);
		speed_start = (ImageView) findViewById(R.id.speed_start);
		btn_send = (LinearLayout) findViewById(R.id.btn_send);
		empty_list = inflater.inflate(R.layout.groupmainempty, null);

		((TextView) empty_list.findViewById(R.id.publish_topic))
				.setText(R.string.publish_topic);
		btn_act = (ImageView) empty_list.findViewById(R.id.img_act);
		btn_vote = (ImageView) empty_list.findViewById(R.id.img_vote);
		btn_discuss = (ImageView) empty_list.findViewById(R.id.img_discuss);
		btn_speech = (ImageView) empty_list.findViewById(R.id.img_speech);
		// On screens exactly 320 pixels tall, the empty-state title and arrow get fixed margins
		// instead of the layout defaults.
		if (320 == dm.heightPixels) {
			View gempt = empty_list.findViewById(R.id.g_empty_t);
			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpp.setMargins(0, 0, 0, 0);
			gempt.setLayoutParams(lpp);

			ImageView arrowView = (ImageView) empty_list
					.findViewById(R.id.tip_arrow);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(33, 135, 0, 0);
			arrowView.setLayoutParams(lp);
		}

		cut_img.setOnClickListener(doClick);
		btn_camera.setOnClickListener(doClick);
		btn_folder.setOnClickListener(doClick);
		btn_biaoqing.setOnClickListener(doClick);
		btn_map.setOnClickListener(doClick);
		btn_send.setOnClickListener(doClick);
		speed_start.setOnClickListener(doClick);
		btn_act.setOnClickListener(doClick);
		btn_vote.setOnClickListener(doClick);
		btn_discuss.setOnClickListener(doClick);
		btn_speech.setOnClickListener(doClick);

		if (isSpeedMode) {

			speed_start.setImageResource(R.drawable.speed_main_btn);
		}
		user_pic.setImageResource(R.drawable.default_my);

		// 自己icon
		user_ns = loginData.ns;
		log.d("loginData:" + loginData);
		if (!Tools.isEmpty(user_ns)) {
			// The user's own icon is stored on external storage under loginData.ns; when no
			// non-empty file is there, userFile records where a download should go.
			File f = new File("/sdcard/DCIM/.Camera/" + user_ns + ".jpg");
			if (f.exists() && f.length() > 0) {
				user_picBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/"
						+ user_ns + ".jpg");
				user_pic.setImageBitmap(user_picBitmap);
			} else {
				user_pic.setImageResource(R.drawable.default_my);

				if (user_ns != null && !user_ns.equals("")) {
					userFile = new File("/sdcard/DCIM/.Camera", user_ns
							+ ".jpg");
				}
			}
		}

		discussEdit = discuss;

		del = (ImageView) findViewById(R.id.del);

		bottom = (ViewGroup) findViewById(R.id.bottom);
		animV = (View) findViewById(R.id.animV);

		outAnimation.setAnimationListener(animationListener);
		inAnimation.setAnimationListener(animationListener);

		del.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});

		// The inline edit box is not focusable; tapping it opens DiscussACT2 for the current group
		// instead, and does nothing if no group data is loaded.
		discussEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GroupMainData gmData;
				try {
					gmData = dataCreator.getGroupMainData();
				} catch (Exception e) {
					return;
				}
				Intent in = new Intent();
				in.putExtra("speed", true);
				in.putExtra("lalo", true);
				in.putExtra("cur_gid", groupId);
				in.putExtra("cur_gname", gmData.group_name);
				in.setClass(GroupMainACT.this, DiscussACT2.class);
				startActivity(in);
			}
		});

		discussEdit.setSelected(false);
		discussEdit.clearFocus();
		discussEdit.setFocusable(false);
		del.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setEmptyHeaderView(empty_list);
		list = (ListView) findViewById(R.id.list);
		list.setCacheColorHint(Color.WHITE);

		new_action = (Button) findViewById(R.id.btn_right_2);
		new_action.setBackgroundResource(R.drawable.top_mem_list);
		action_back = (TextView) findViewById(R.id.title);

		new_action.setOnClickListener(doClick);
		build_group.setOnClickListener(doClick);
		topic_start.setOnClickListener(doClick);

		build_group.setVisibility(View.GONE);
		topic_start.setVisibility(View.GONE);
		findViewById(R.id.btn_left).setOnClickListener(doClick);

		list.setOnItemClickListener(new MOnItemClickListener2());

		list.setOnItemLongClickListener(getOnItemLongClickListener());
		// While the list flings, the icon loading in each visible row is paused; any other scroll
		// state resumes it.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int state) {
				if (list == absListView) {
					searchAsyncImageViews(absListView,
							state == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		log.d("init read_cache:" + read_cache);
		// Builds the list from the shared group data without a request; if that data cannot be
		// read, it falls back to an empty adapter and a normal first network load.
		if (read_cache) {
			int total = 0;

			try {
				total = Integer.valueOf(dataCreator.getGroupMainData().group_l1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {

				qmList = dataCreator.getGroupMainData().groups_list;
				// Same has-more rule as refListView, here comparing the number of posts with
				// group_l1.
				mPullDownView.setHasMore(qmList.size() < total ? true : false);
				list.setAdapter(getItemAdapter(qmList));
				mPullDownView.onLoadMoreComplete();
				isFirst = false;
			} catch (Exception ex) {
				qmList = new ArrayList<GroupMainPOJO>();
				list.setAdapter(getItemAdapter(qmList));
				mPullDownView.onFirstLoad();
				isFirst = true;
				refreshData();
				ex.printStackTrace();
			}

			try {
				gvipid = dataCreator.getGroupMainData().group_gn;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			log.d("init refreshData");

			qmList = new ArrayList<GroupMainPOJO>();
			list.setAdapter(getItemAdapter(qmList));
			mPullDownView.onFirstLoad();

			isFirst = true;
			refreshData(); // 初始化数据
		}
		initPopWindow();

	}

	/**
	 * Builds a new adapter from pojos. A cover row goes first when t is 2 and covers is non-empty,
	 * then one item per post chosen by pojo.i from 0 to 5; other values add no row.
	 */
	private ItemAdapter getItemAdapter(List<GroupMainPOJO> pojos) {
		ItemChildClickHandler clickHandler = new ItemChildClickHandler();
		List<Item> items = new ArrayList<Item>();
		try {
			GroupMainData mainData = dataCreator.getGroupMainData();
			log.d("" + mainData);
			if (mainData != null && Tools.stringEquals(mainData.t, 2)) {
				if (mainData.covers.size() > 0) {
					items.add(new GroupMainCoverItem(mainData));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < pojos.size(); i++) {
			GroupMainPOJO pojo = pojos.get(i);
			switch (pojo.i) {
			case 0:
				items.add(new GroupLaunchInfoItem(pojo, 3));
				break;
			case 1:
				items.add(new GroupLaunchActivityItem(pojo, clickHandler, 3));

				break;
			case 2:
				items.add(new GroupLaunchVoteItem(pojo, clickHandler, 3));

				break;
			case 3:

				items.add(new GroupLaunchDiscussItem(pojo, clickHandler, 3));

				break;
			case 4:
				// Voice rows grow with length: for width 480, setBaseProp gives baseW 151 and
				// waveWidth 191, so vl "13" gives 191*13/65+151 = 189 pixels, while an empty vl
				// gives 302. Multiplying before dividing keeps short clips from truncating to
				// zero.
				if (!Tools.isEmpty(pojo.vl)) {
					speechItemWidth = waveWidth
							* Integer.valueOf(pojo.vl)
							/ 65
							+ baseW;
				} else {
					speechItemWidth = baseW * 2;
				}
				items.add(new GroupLaunchSpeechItem(pojo, speechItemWidth, i,
						rotateAnim, this, clickHandler, 3));

				break;
			case 5:
				items.add(new GroupLaunchMsgItem(pojo, clickHandler, 3));

				break;
			}

		}
		itemAdapter = new ItemAdapter(application, items);
		return itemAdapter;
	}

	/**
	 * With isRefresh, the adapter is cleared, a cover item goes first when t is 2 and covers is
	 * non-empty, and the adapter is set on the list again. Otherwise pojos is read as the whole
	 * accumulated list, and only entries from index pos (the posts already in the adapter, cover row
	 * not counted) onwards are appended. pojo.i values outside 0 to 5 add nothing.
	 */
	private void addDataToAdapter(List<GroupMainPOJO> pojos, boolean isRefresh) {
		// A fresh click handler per call; all items added in this pass share it.
		ItemChildClickHandler clickHandler = new ItemChildClickHandler();
		int pos = 0;
		if (isRefresh){
			itemAdapter.clear();
		}else{
			pos = itemAdapter.getCount();
			// the cover row holds no post
			if (pos > 0 && itemAdapter.getItem(0) instanceof GroupMainCoverItem)
				pos--;
		}
		if (isRefresh) {
			try {
				GroupMainData mainData = dataCreator.getGroupMainData();
				log.d("" + mainData);
				if (mainData != null && Tools.stringEquals(mainData.t, 2)) {
					if (mainData.covers.size() > 0) {
						itemAdapter.add(new GroupMainCoverItem(mainData));
						pos++;
					}
				}
			} catch (Exception e) {
			}
		}

		for (int i = isRefresh?0:pos; i < pojos.size(); i++) {
			GroupMainPOJO pojo = pojos.get(i);
			switch (pojo.i) {
			case 0:
				itemAdapter.add(new GroupLaunchInfoItem(pojo, 3));
				break;
			case 1:
				itemAdapter.add(new GroupLaunchActivityItem(pojo, clickHandler, 3));

				break;
			case 2:
				itemAdapter.add(new GroupLaunchVoteItem(pojo, clickHandler, 3));

				break;
			case 3:

				itemAdapter.add(new GroupLaunchDiscussItem(pojo, clickHandler, 3));

				break;
			case 4:
				if (!Tools.isEmpty(pojo.vl)) {
					speechItemWidth = waveWidth
							* Integer.valueOf(pojo.vl)
							/ 65
							+ baseW;
				} else {
					speechItemWidth = baseW * 2;
				}
				itemAdapter.add(new GroupLaunchSpeechItem(pojo, speechItemWidth,
						pos+ i, rotateAnim, this, clickHandler, 3));

				break;
			case 5:
				itemAdapter.add(new GroupLaunchMsgItem(pojo, clickHandler, 3));

				break;
			}

		}
		if (isRefresh){
			list.setAdapter(itemAdapter);
		}else{
			itemAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Walks only the list's direct children, that is the visible rows, and pauses or resumes the
	 * quan_icon image in each row that has one.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean isFristMode) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = viewGroup.getChildAt(i);
			AsyncImageView asyncImageView = (AsyncImageView) v.findViewById(R.id.quan_icon);
			if (asyncImageView != null) {
				asyncImageView.setPaused(isFristMode);
			}

		}
	}

	/**
	 * Clears isInStart before the out animation, so animationListener hides bottom when the
	 * animation ends.
	 */
	private void setOutAnim() {
		isInStart = false;
		animV.setAnimation(outAnimation);
		animV.startAnimation(outAnimation);
		outAnimation.setFillAfter(true);
	}

	/**
	 * id is an adapter position. With isCp the delete request is queued directly; otherwise it
	 * goes through ReadySkip. Both report to delItemDialog, which reloads the first page.
	 */
	private void delGroupMainItem(int id) {
		AbsItem item = (AbsItem) (itemAdapter.getItem(id));
		if (isCp) {
			XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML = new XMLRequestBodyers.GroupMainDelItem(
					application, item.pojo.id, groupId, "3");
			groupMainDelItemXML.i = String.valueOf(item.pojo.i);

			delItem = new XmlProtocol(HandlerFactory.creator(66, instance),
					loginData.getUrl_group(), groupMainDelItemXML.toDelEventXml()
							.getBytes(), delItemDialog, instance);
			((GroupsAppliction) application).addTask(delItem.asTask(), 1);
		} else {
			XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML = new XMLRequestBodyers.GroupMainDelItem(
					application, item.pojo.id, groupId, "3");
			groupMainDelItemXML.i = String.valueOf(item.pojo.i);
			ReadySkip readySkip = new ReadySkip(delItemDialog,
					groupMainDelItemXML, delItem, (GroupsAppliction) getApplication());
			delItem = readySkip.delGroupMainItem();
		}
	}

	/**
	 * Sends a set-top request for the item, reusing topItem through reset; it is queued only when
	 * the previous run has stopped, so repeated taps while a request is running add nothing.
	 */
	private void topGroupMainItem(int id) {
		AbsItem item = (AbsItem) (itemAdapter.getItem(id));
		XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML = new XMLRequestBodyers.GroupMainDelItem(
				application, item.w, groupId);
		groupMainDelItemXML.i = String.valueOf(item.pojo.i);

		if (topItem == null) {
			topItem = new XmlProtocol(HandlerFactory.creator(66, instance),
					loginData.getUrl_group(), groupMainDelItemXML.toTopXml()
							.getBytes(), new SetTopDailog(), instance);
		} else {
			topItem.reset(HandlerFactory.creator(66, instance),
					loginData.getUrl_group(), groupMainDelItemXML.toTopXml()
							.getBytes());
		}
		if (topItem.isStoped()) {
			((GroupsAppliction) application).addTask(topItem.asTask(), 1);
		}
	}

	/**
	 * Same reuse and queuing rule as topGroupMainItem, for the cancel-top request that
	 * CancelTopDialog handles.
	 */
	private void topCancelGroupMainItem(int id) {
		AbsItem item = (AbsItem) (itemAdapter.getItem(id));
		XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML = new XMLRequestBodyers.GroupMainDelItem(
				application, item.w, groupId);
		groupMainDelItemXML.i = String.valueOf(item.pojo.i);
		if (cancelTopItem == null) {
			cancelTopItem = new XmlProtocol(HandlerFactory.creator(66, instance),
					loginData.getUrl_group(), groupMainDelItemXML.toTopCancelDiscXml()
							.getBytes(), new CancelTopDialog(), instance);
		} else {

			cancelTopItem.reset(HandlerFactory.creator(66, instance),
					loginData.getUrl_group(), groupMainDelItemXML.toTopCancelDiscXml()
							.getBytes());
		}
		if (cancelTopItem.isStoped()) {
			((GroupsAppliction) application).addTask(cancelTopItem.asTask(), 1);
		}
	}

	/**
	 * 长按某个item，弹出删除列表
	 */
	private AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return new MOnItemLongClickListener();
	}

	/**
	 * The page request is deferred through addAfterLoginTask. It starts at group_k1 of the current
	 * data and asks for 10 rows; morehd then appends the new posts.
	 */
	public void getMoreData() {

		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {
				try {
					XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(
							application, groupId, dataCreator
									.getGroupMainData().group_k1, "10",
							loginData.telephonyNumber, null);
					ReadySkip readySkip = new ReadySkip(morehd,
							groupMainXML, moreCol, (GroupsAppliction) getApplication());
					moreCol = readySkip.moreGroupMainInfo(groupId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				onLoadingOver();
			}

			@Override
			public void onError() {
				itemclicked = false;
				onLoadingOver();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);
	}

	private void clearTrendMsg() {
		SettingHelper.clearPushDiscussMsg(instance);
	}

	/**
	 * showDialog(1) creates the recorder dialog on first use, and that creation sets recordBtn,
	 * count_time and soundV, so it must come before setVisible and initCountTimer.
	 */
	private void startSpeed() {
		mPopupWindow.dismiss();
		showDialog(1);
		setVisible(R.id.recordBtn); // 还原
		initCountTimer();
		recordBtn.setText(R.string.record_start);
	}

	/**
	 * Called by AsyncLocationTask; null means no fix, and the coordinates are otherwise kept for
	 * the next newDiscuss.
	 */
	public void setLocation(double[] latitu) {
		// 经纬度
		this.latitu = latitu;
		if (this.latitu == null) {
			Toast.makeText(application, R.string.get_map_failure,
					Toast.LENGTH_SHORT).show();
		} else {
			btn_map.setImageResource(R.drawable.map_x);
		}
	}

	/**
	 * Exactly one of the record, sending and re-upload controls is visible afterwards, chosen by
	 * id.
	 */
	public void setVisible(int id) {
		recordBtn.setVisibility(id == R.id.recordBtn ? View.VISIBLE : View.GONE);
		sendingBtn.setVisibility(id == R.id.sendingBtn ? View.VISIBLE
				: View.GONE);
		reUploadBtn.setVisibility(id == R.id.reUploadBtn ? View.VISIBLE
				: View.GONE);
	}

	// 群组删除对话框

	private void LongClickDialog(final int id, final String isqunzu) {

		isqunzu.equals("1");
		final CharSequence[] items = {
				getString(R.string.delete),
				getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.group_operate);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (!isqunzu.equals("1")) {
					log.d("isCp" + isCp + ", gzd:" + gzd + ", del.ts:"
							+ delGp.ts);
					if (isCp) {
						switch (item) {
						case 0:
							showDialog(0);
							delmqListItem = id;
							delGroupMainItem(id);
							return;
						case 1:
							return;
						}
					}
				}
				
				if (item == 0) {
					AbsItem absItem = (AbsItem)itemAdapter.getItem(id);
					// 指定到删除动作
					if (absItem.isCd) {
						delmqListItem = id;
						String[] items = {
								getString(R.string.confirm),
								getString(R.string.cancel) };
						Context dialogContext = new ContextThemeWrapper(
								instance, android.R.style.Theme_Light);
						if (delGp.isCd()) {
						dialogUtils
								.showChoiceAlertDialog(
										R.string.delete_cofirm,
										dialogContext, items,back,200);
						}
					}
			}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	boolean isCp = false;

	/**
	 * Dialog result codes pick the action: 0 sets top, 1 cancels top, and 200 deletes
	 * delmqListItem unless the second choice (cancel) was pressed.
	 */
	DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {
		
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,int resultCode) {
			switch (resultCode) {
			case 0:
				topGroupMainItem(delmqListItem);
				break;
			case 1:
				topCancelGroupMainItem(delmqListItem);
				break;
			case 200:
				if (which == 1) {
					return;
				}
				showDialog(0);
				delGroupMainItem(delmqListItem);
				break;
			}

		}
		
		@Override
		public void doNegativeClick(DialogInterface dialog, int which,int resultCode) {
			switch (resultCode) {
			case 0:
				myDismissDialog(0);
				break;
			case 1:
				myDismissDialog(0);
				break;
			}
		}
	};

	/**
	 * The create popup is focusable and closes on outside touches; its three entries are routed
	 * through doClick, which falls through to the matching empty-list actions.
	 */
	private void initPopWindow() {

		common = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.build_group_dlg, null);

		mPopupWindow = new PopupWindow(common, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_bg));

		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setAnimationStyle(R.style.popupRightAnimation);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		newActivityView = common.findViewById(R.id.newActivity);
		newVoteView = common.findViewById(R.id.newVote);
		newSpeechView = common.findViewById(R.id.newSpeech);

		newActivityView.setOnClickListener(doClick);
		newVoteView.setOnClickListener(doClick);
		newSpeechView.setOnClickListener(doClick);

	}

	private void showPopupWindow() {
		if (!mPopupWindow.isShowing()) {
			// Drops the popup 10 pixels below speed_start, and only if it is not already showing.
			mPopupWindow.showAsDropDown(speed_start, 0, 10);
		}
	}

	private void runPopupWindow() {
		// Posting to new_action defers showing until after the activity's views have been
		// attached, which the anchored popup needs.
		new_action.post(new Runnable() {

			@Override
			public void run() {
				showPopupWindow();
			}
		});
	}

	private MyMediaRecorder mRecorder;

	long pressInterval;
	LongPressButton recordBtn;
	TextView sendingBtn;
	TextView reUploadBtn;
	SoundView soundV;

	TelephonyManager telManager;
	int second;
	boolean isCountTimer;
	boolean isOverTime;
	String maxSecond;
	boolean isTel;
	boolean isLocked;
	double[] latitu = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		boolean cancle = true;
		Dialog result = null;
		switch (id) {
		case 0:{
			ProgressDialog dialog = null;
			if (cancle) {
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.loading));

				dialog.setIndeterminate(true);
				dialog.setCancelable(cancle);
				// Cancelling the loading dialog, or releasing back on it, cancels tempCol and
				// re-enables list taps; the key listener returns false so back still closes the
				// dialog.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						itemclicked = false;
						if (tempCol != null)
							tempCol.cancle();
					}
				});
				result = dialog;
			}

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							itemclicked = false;
							if (tempCol != null) {
								tempCol.cancle();
							}
						}
					}

					return false;
				}
			});
		}
			break;
		case 1: {
			buildGLD = null;

			buildGLD = new Dialog(this, R.style.speechDialog);
			common = inflater.inflate(R.layout.speech_dlg, null);
			count_time = (TextView) common.findViewById(R.id.count_time);
			soundV = (SoundView) common.findViewById(R.id.soundV);
			recordBtn = (LongPressButton) common.findViewById(R.id.recordBtn);
			sendingBtn = (TextView) common.findViewById(R.id.sendingBtn);
			reUploadBtn = (TextView) common.findViewById(R.id.reUploadBtn);

			recordBtn.setOnClickListener(doClick);
			recordBtn.setRepeatListener(new MyRepeatListener(), 300L);
			reUploadBtn.setOnClickListener(doClick);
			buildGLD.setContentView(common);

			buildGLD.setCancelable(true);
			buildGLD.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					buildGLD.dismiss();
				}
			});

			Window mWindow = buildGLD.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			// The recorder dialog takes 85% of the screen width and 60% of its height.
			lp.width = (int) (dm.widthPixels * 0.85);
			lp.height = (int) (dm.heightPixels * 0.6);
			buildGLD.onWindowAttributesChanged(lp);
			/**
			 * 上传时，屏蔽返回按钮
			 */
			buildGLD.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean consumed = false;
					if (isUploading) {
						// 如果正在上传
						Toast.makeText(application, R.string.uploading, 0)
								.show();
						consumed = true;
					}
					return consumed;
				}
			});
			result = buildGLD;
			break;
		}
		case 6: {
			addGroupDialog = new Dialog(this, R.style.creategroupdialog1);
			View common = inflater.inflate(R.layout.dlg_addgroup,
					null);
			Button yes_btn = (Button) common.findViewById(R.id.yes_btn);
			Button cancel_btn = (Button) common.findViewById(R.id.cancel_btn);
			ly_edit = (EditText) common.findViewById(R.id.ly_edit);
			yes_btn.setOnClickListener(new View.OnClickListener() {
				// Copies the reason text into applyReason before addOneGroup reads it, and clears
				// the box so the reused dialog opens empty.
				String s;

				@Override
				public void onClick(View v) {
					s = ly_edit.getText().toString();
					if (s == null)
						s = "";
					applyReason = s;
					if ((addGroupDialog != null) && addGroupDialog.isShowing())
						addGroupDialog.dismiss();
					ly_edit.setText("");
					addOneGroup();
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((addGroupDialog != null) && addGroupDialog.isShowing())
						addGroupDialog.dismiss();
					ly_edit.setText("");
				}
			});
			addGroupDialog.setContentView(common);
			result = addGroupDialog;
			break;
		}
		}
		return result;
	}

	private void addOneGroup() {
		// Sends a join request ("reqgroup") for this group with the user's uid and the reason from
		// dialog 6; the result goes to AddOneGroupDLG.
		log.d("addOneGroup");
		showDialog(0);
		XMLRequestBodyers.AddOtherGroupXml xml = new XMLRequestBodyers.AddOtherGroupXml(
				this, applyReason);
		xml.key = "reqgroup";
		xml.id = groupId;
		xml.uid = loginData.uid;
		ReadySkip apiAccessor = new ReadySkip(new AddOneGroupDLG(), xml,
				col_addOneGroup, (GroupsAppliction) getApplication());
		col_addOneGroup = apiAccessor.addOneGroup();
	}

	class AddOneGroupDLG extends HDefaultDialog {
		/**
		 * Shows success or the server message, unless col_addOneGroup was cancelled; a failure to
		 * read the response shows the network error.
		 */
		@Override
		public void hit() {
			log.d("addOneGroup hit");
			myDismissDialog(0);
			if (!col_addOneGroup.isCancle()) {
				try {
					BaseData data = dataCreator.getAddOneGroupData();
					if (data.isOk())
						Toast.makeText(GroupMainACT.this,
								R.string.appfor_succ, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(GroupMainACT.this, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(GroupMainACT.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
			if (!col_addOneGroup.isCancle())
				Toast.makeText(GroupMainACT.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传录好的语音
	 */
	protected void sendComment() {
		// isUploading blocks the back key in onKeyDown and in the recorder dialog until groupHD
		// reports back. The clip duration comes from a new MyMediaPlayer reading recordFPath.
		isUploading = true;

		setVisible(R.id.sendingBtn);

		XMLRequestBodyers.NewYuXin groupXML = new XMLRequestBodyers.NewYuXin(
				application, recordFPath, groupId, new MyMediaPlayer()
						.getDuration(recordFPath));
		ReadySkip rsSkip = new ReadySkip(groupHD, groupXML, sendSpeech,
				(GroupsAppliction) application);
		sendSpeech = rsSkip.newYuXin();
	}

	HDialog groupHD = new HDDialog() {

		// After a successful upload, removeDialog(1) makes the next showDialog(1) build a fresh
		// recorder, and the file is renamed into the audio cache under the returned ns so that
		// playback finds it locally.
		public void hit() {
			isUploading = false;
			if (!sendSpeech.isCancle()) {
				try {
					// If the dialog cannot be removed, the rest of the success handling is
					// skipped.
					removeDialog(1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				initCountTimer();
				try {
					SpeechData data = dataCreator.getSpeechData();
					if (data.isOk()) {
						Toast.makeText(application, getText(R.string.speech_succ),
								Toast.LENGTH_SHORT).show();

						groupUtil.rename(recordFPath, "/sdcard/DCIM/Camera/.audio"
								+ File.separator + data.ns + ".amr");

						setVisible(R.id.recordBtn);// 还原
						recordBtn.setText(R.string.record_start);

						phones.clear();
						type = 1;
						if (Util.needNotify(data.users, phones, application)) {
							showCommonDialog(R.string.sms_notify,
									R.string.speech);
						}
					} else {
						// On a server failure or an unreadable response, the recording is deleted
						// instead of being kept for re-upload.
						groupUtil.delete(recordFPath);
						Toast.makeText(application, getText(R.string.operation_failed),Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					groupUtil.delete(recordFPath);
					Toast.makeText(application, getText(R.string.operation_failed),Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// A network failure keeps the file and shows the re-upload control, which sends
		// recordFPath again.
		public void error() {
			isUploading = false;
			setVisible(R.id.reUploadBtn);
			Toast.makeText(application, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Disables the header controls while the first page loads; onLoadingOver re-enables them and
	 * is called from every load callback.
	 */
	public void onLoading() {
		log.d("onLoading---------------->");
		onRefresh = true;
		action_back.setEnabled(false);
		new_action.setEnabled(false);
		speed_start.setEnabled(false);
		topic_start.setEnabled(false);
		build_group.setEnabled(false);
	}

	public void onLoadingOver() {
		log.d("onLoadingOver---------------->");
		onRefresh = false;
		action_back.setEnabled(true);
		new_action.setEnabled(true);
		speed_start.setEnabled(true);
		topic_start.setEnabled(true);
		build_group.setEnabled(true);
	}

	/**
	 * Requests the first 10 rows again; refhd replaces the whole adapter when the result arrives.
	 */
	public void refreshData() {
		onLoading();
		XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(
				application, groupId, "0", "10", loginData.telephonyNumber, "");
		ReadySkip readySkip = new ReadySkip(refhd, groupMainXML,
				refCol, (GroupsAppliction) getApplication());
		refCol = readySkip.refGroupMainInfo(groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (user_picBitmap != null) {
			user_picBitmap.recycle();
			user_picBitmap = null;
		}
		groupUtil = null;
		dataCreator.clearGroupMain();
		telManager.listen(listener, PhoneStateListener.LISTEN_NONE);// 停止监听
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a voice upload runs; otherwise it goes through myFinish, which
		// may ask first, and deletes the recording.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isUploading) {

				return true;
			} else {
				myFinish();
				groupUtil.delete(recordFPath);
			}
		}

		return false;
	}

	/**
	 * Resets the countdown to 60 seconds, so the label reads "60/60S", and empties the sound level
	 * display.
	 */
	private void initCountTimer() {
		isCountTimer = false;
		isOverTime = false;

		second = 60;
		maxSecond = "/" + second + "S";
		count_time.setText(second + maxSecond);
		soundV.setIndex(0);
	}

	private MyMediaPlayer mediaPlayer;

	/**
	 * 录音按钮长按监听
	 */
	private class MyRepeatListener implements LongPressListener {

		@Override
		public void onPress() {
			if (!Hutils.isHasMounted()) {
				Toast.makeText(application, R.string.sdcard_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				recordBtn.setText(R.string.record_end);
				// Repeat index 1 keeps the pattern looping until mVibrator.cancel() is called in
				// recordDeal or onCancel.
				mVibrator.vibrate(new long[] { 100L, 80L }, 1);
				try {
					isTel = false;
					isCountTimer = true;
					isSended = false;
					mCountTimerHandler.sendEmptyMessage(0);
					// If starting fails, the recorder is stopped and started once more; a second
					// failure is only logged.
					recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
				} catch (Exception e) {
					try {
						mRecorder.recorderOver();

						recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
					} catch (Exception e1) {
						log.e("recorderStart Failure:" + e1.getMessage());
					}
				}
			}
		}

		@Override
		public void onUp() {
			if (!isSended) {
				recordDeal();
			}
		}

		@Override
		public void onCancel() {
			mVibrator.cancel();
			setVisible(R.id.recordBtn);// 还原
			recordBtn.setText(R.string.record_start);
			initCountTimer();
			// 删除该文件
			mRecorder.delRecorder(recordFPath);
		}

		@Override
		public boolean isLocked() {
			return isLocked;
		}

		@Override
		public boolean isOverTime() {
			return isOverTime;
		}
	}

	/**
	 * 
	 * 语音处理
	 */

	private void recordDeal() {
		// isSended is set first, so that the timeout and the finger lift cannot both send. A
		// recording interrupted by a call (isTel) is not sent.
		isSended = true;
		isCountTimer = false;
		mVibrator.cancel();
		if (!Hutils.isHasMounted()) {
			Toast.makeText(application, R.string.sdcard_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			setVisible(R.id.recordBtn);// 还原
			recordBtn.setText(R.string.record_start);
			if (!isTel) {
				mRecorder.recorderOver();
				sendComment();
			}
		}
	}

	boolean isSended;
	long mOverInterval = 10000L;// 毫秒
	private boolean isUploading = false;

	/**
	 * Confirming sends SMS notifications through dlg_left; type tells it which response holds the
	 * message text.
	 */
	protected void showCommonDialog(int title, int mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(
						String.format(
								getText(R.string.sms_notiry_cont).toString(),
								getText(mess).toString()))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dlg_left();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		commonDlg = builder.create();
		commonDlg.show();

	}

	/**
	 * Reads mc and mc2 from the discussion response when type is 0, or from the speech response
	 * when type is 1, then resets type to -1.
	 */
	private void dlg_left() {

		String phone_number = loginData.telephonyNumber;
		try {
			if (type == 0) {
				DiscussData data = dataCreator.getDiscussDataInstance();
				Util.notifyMember(phones, phone_number, application,
						data.mc, data.mc2);
			} else if (type == 1) {
				SpeechData data = dataCreator.getSpeechData();
				Util.notifyMember(phones, phone_number, application,
						data.mc, data.mc2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		type = -1;// 重置态
	}

	/**
	 * 监听Phone消息
	 * 
	 */
	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// On ringing, the recording is abandoned: the controls reset, the countdown restarts
			// and the file is deleted. The case then falls through to the default branch.
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING:
				isTel = true;
				try {
					setVisible(R.id.recordBtn);// 还原
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				recordBtn.setText(R.string.record_start);
				initCountTimer();
				mRecorder.delRecorder(recordFPath);
			default:
				super.onCallStateChanged(state, incomingNumber);
				break;
			}
		}
	};

	/**
	 * Requests the card for mo and stores the request in tempCol, so that cancelling the loading
	 * dialog cancels it.
	 */
	public void getCard(String mo) {
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(application);
		xml.tel = loginData.telephonyNumber;
		xml.mo = mo;
		ReadySkip readySkip = new ReadySkip(new CardDLG(), xml,
				cardcol, appliction);
		cardcol = readySkip.getCard(false);
		tempCol = cardcol;
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On success opens the user info screen single-top; on a server failure shows srsh_s4. Results
	 * of a cancelled cardcol are ignored.
	 */
	class CardDLG extends HDefaultDialog {
		@Override
		public void error() {
			if (!cardcol.isCancle()) {
				myDismissDialog(0);
				Toast.makeText(application, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void hit() {
			if (!cardcol.isCancle()) {
				myDismissDialog(0);
				try {
					CardData data = dataCreator.getcardData();
					if (data.isOk()) {
						Intent intent = new Intent(application,
								UserRegistInfoACT.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(application, data.srsh_s4,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class DirectAddOneGroupDLG extends HDefaultDialog {
		/**
		 * A successful direct join reloads the feed with the empty-list toast armed, and removes
		 * this group from the stored exit list.
		 */
		@Override
		public void hit() {
			if (!col_directAddOneGroup.isCancle()) {
				removeDialog(0);
				try {
					BaseData data = dataCreator.getDirectAddOneGroupData();
					if (data.isOk()) {
						refreshGroupMain();
						refreshData();
						SettingHelper.remove_Exit_group(instance, mainData.group_id);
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
			if (!col_directAddOneGroup.isCancle()) {
				removeDialog(0);
				showToast(R.string.net_error);
			}
		}
	}

	private String discussImg;

	private XmlProtocol sendSpeech;

	private ImageView iv_arrow1;

	private GroupMainPOJO delGp;

	private Dialog buildGLD;

	TextView count_time;

	boolean isEmpty;

	private String picName = "default.jpg";

	/**
	 * Runs on the XmlTask worker thread: it puts qmList back into the group data and saves that
	 * data to the cache; any failure is ignored.
	 */
	private void refreshCache() {
		try {
			GroupMainData gmd = dataCreator.getGroupMainData();
			log.d(qmList + "gmd:" + gmd);
			if (gmd != null) {
				gmd.groups_list = qmList;
				new GroupMainHandler(instance).saveGroupMainDataObjCache(gmd);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the picture delete screen only when a picture has been chosen; result code 14 then
	 * deletes test.jpg.
	 */
	private void delImgACT() {
		Intent intent = new Intent(application, DelDiscussImgACT.class);
		intent.putExtra("img", sIconPath);
		if (sIconPath != null) {
			startActivityForResult(intent, 14);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		/**
		 * 相机返回
		 */
		case 10:
			try {
				// The camera result is passed on to cropping, whose result arrives as request 11;
				// if no image was captured, nothing else runs.
				if (groupUtil.isCatureImg()) {
					groupUtil.doCropPhoto();
				} else {
					return;
				}
			} catch (Exception e) {
				Toast.makeText(application, R.string.operation_failed,
						Toast.LENGTH_LONG).show();
			}
			break;
		case 11:
			// 裁切后返回
			File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						GroupUtil.writeBitmap(photo,tempIcon);
						photo.recycle();
						mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
						if (mBitmap != null) {
							cut_img.setVisibility(View.VISIBLE);
							cut_img.setImageBitmap(getScaleBitmap(mBitmap));
						}
						sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
					} else {
						return;
					}
				}else{
					return;
				}
			}	else{
				return;
			}

			break;
		/**
		 * 从相册获取
		 */
		case 12:
			// The album picker leaves its choice in test0.jpg, which is renamed to test.jpg before
			// being decoded.
			File tempIcon0 = new File("/sdcard/DCIM/.Camera/test0.jpg");
			if (tempIcon0.exists()) {
				copyTempFile(1);
				File tempIcon01 = new File("/sdcard/DCIM/.Camera/test.jpg");
				if (tempIcon01.exists()) {
					sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
					mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
					if (mBitmap != null) {
						cut_img.setVisibility(View.VISIBLE);
						cut_img.setImageBitmap(getScaleBitmap(mBitmap));
					}
				} else {
					return;
				}
			} else {
				return;
			}
			break;
		case 102:
			// When the member screen returns, a non-empty BorJat finishes with 104; result 21 is
			// forwarded before finishing; 103 just finishes.
			if (!Tools.isEmpty(BorJat)) {
				setResult(104);
				finish();
			}
			if (resultCode == 21) {
				setResult(21);
				finish();
			}
			if (resultCode == 103) {
				finish();
			}
			break;
		default:
			break;
		}
		switch (resultCode) {
		case 0:
			if (mBitmap != null) {
				cut_img.setVisibility(View.VISIBLE);
				cut_img.setImageBitmap(getScaleBitmap(mBitmap));
			}
			break;
		case 13:
			if (mBitmap != null) {
				cut_img.setVisibility(View.VISIBLE);
				cut_img.setImageBitmap(getScaleBitmap(mBitmap));
			}
			break;
		case 14:
			// 删除图片
			File tempIcon0 = new File("/sdcard/DCIM/.Camera/test.jpg");
			tempIcon0.delete();
			cut_img.setVisibility(View.GONE);
			mBitmap = null;
			break;

		default:
			break;
		}
	}

	/**
	 * 将test0.jpg移为test.jpg，type为2时移为Camera目录下的test2.jpg
	 * 
	 * @param type
	 */
	private void copyTempFile(int type) {
		String dest;
		if (type == 2) {
			dest = "test2.jpg";
			File temp0 = new File("/sdcard/DCIM/Camera/test0.jpg");
			File d = new File("/sdcard/DCIM/Camera/" + dest);
			if (d.exists()) {
				d.delete();
			}
			temp0.renameTo(new File("/sdcard/DCIM/Camera/" + dest));
		} else {
			dest = "test.jpg";
			File temp0 = new File("/sdcard/DCIM/.Camera/test0.jpg");
			File d = new File("/sdcard/DCIM/.Camera/" + dest);
			if (d.exists()) {
				d.delete();
			}
			temp0.renameTo(new File("/sdcard/DCIM/.Camera/" + dest));
		}
	}

	/**
	 * Scales the picture to the size of the camera_w drawable, which is read with
	 * inJustDecodeBounds so that no pixels are decoded.
	 */
	private Bitmap getScaleBitmap(Bitmap map) {
		if (util == null) {
			util = new Hutils(application);
		}

		cut_img.setVisibility(View.VISIBLE);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.camera_w, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		return util.resizeImage(map, w, h);
	}

	/**
	 * Queues a download of the user's icon into local; DownMyIcon shows it on success and calls
	 * this again on error.
	 */
	private void getMyIcon(String local, String fileName) {

		XMLRequestBodyers.DownMyIconXML iconXML = new XMLRequestBodyers.DownMyIconXML(
				application, loginData.telephonyNumber);
		Download download = new Download(loginData.getUrl_pic(),
				local, new DownMyIcon(), iconXML.toXml().getBytes(), application);
		((GroupsAppliction) application).addTask(download.asTask(), 2);
	}

	private class DownMyIcon extends HDefaultDialog {

		@Override
		public void hit() {
			super.hit();
			user_picBitmap = BitmapFactory.decodeFile(userFile.toString());
			user_pic.setImageBitmap(user_picBitmap);
		}

		@Override
		public void error() {
			super.error();
			getMyIcon(userFile.toString(), user_ns);
		}

	}

	private void sendDiscuss() {

		HDefaultDialog svd = new HDefaultDialog() {

			@Override
			public void error() {
				if (!discusscol.isCancle()) {
					myDismissDialog(0);
					Toast.makeText(application, getText(R.string.net_error),
							Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void hit() {
				if (discusscol.isCancle()) {
					Toast.makeText(application, R.string.task_has_cancel,
							Toast.LENGTH_LONG).show();
				} else {
					myDismissDialog(0);
					try {
						DiscussData data = dataCreator.getDiscussDataInstance();
						if (data.isOk()) {
							Toast.makeText(application, R.string.send_suc,
									Toast.LENGTH_SHORT).show();
							String ns = data.ns;
							File tempIcon0 = new File(
									"/sdcard/DCIM/.Camera/test.jpg.jpg");

							if (tempIcon0.exists()) {

								tempIcon0.renameTo(new File(
										"/sdcard/DCIM/Camera/.big/" + ns));
							}

							clearBitmap();// 及时回收内存
							discussEdit.setText("");
							cut_img.setVisibility(View.GONE);
							type = 0;
							phones.clear();
							if (Util.needNotify(data.users, phones, instance)) {
								showCommonDialog(R.string.sms_notify,
										R.string.discuss);
							}
						} else {
							Toast.makeText(application,
									R.string.operation_failed,
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// The check strips CR, LF and spaces so that whitespace-only drafts count as empty; the
		// unstripped text is what is sent.
		String text = discussEdit.getText().toString().trim().replace("\r", "")
				.replace("\n", "").replace(" ", "").trim();
		if (text.length() == 0) {
			Toast.makeText(application, R.string.content_null,
					Toast.LENGTH_SHORT).show();
		} else {
			if (Util.checkContentNum(text, 1, 280)) {

				if (discussEdit.getText().toString() != null) {
					discussEdit.getText().toString().equals("");
				}
				newDiscuss(discussEdit.getText().toString(), svd, 0);
				showDialog(0);
			} else {
				Toast.makeText(application, R.string.content_null,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	XmlProtocol discusscol;

	/**
	 * 新发讨论
	 */

	private void newDiscuss(String discuss, HDialog hd, int type) {
		HFormFile[] files = new HFormFile[1];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (mBitmap == null) {

			files = new HFormFile[0];
		} else {

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			files[0] = new HFormFile(picName, baos.toByteArray(), "pic",
					"image/jpg");
		}

		try {
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();

		}
		XMLRequestBodyers.DiscussPicXml vx = new XMLRequestBodyers.DiscussPicXml(
				application, files);
		vx.tel = loginData.telephonyNumber;
		vx.id = groupId;
		vx.content = discuss;
		vx.gq = type;
		if (!(latitu == null))
			vx.la_lo = new String[] { String.valueOf(latitu[0]),
					String.valueOf(latitu[1]) };
		int hType = 301;
		if (type == 1)
			hType = 12;

		if (discusscol == null) {
			discusscol = new XmlProtocol(HandlerFactory.creator(hType, application),
					discussUrl, vx.toXMLByte(), hd, application);
		} else {
			discusscol.reset(HandlerFactory.creator(hType, application),
					discussUrl, vx.toXMLByte());
		}
		discusscol.upload(true);
		try {
			((GroupsAppliction) getApplication()).addTask(discusscol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles and drops the picture after a successful send; a bitmap that is already recycled is
	 * left in place.
	 */
	private void clearBitmap() {
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	/**
	 * 计数器
	 */
	Handler mCountTimerHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (isCountTimer) {
				if (second >= 0) {
					count_time.setText(second + maxSecond);
					if (second == 0) {
						isOverTime = true;
						recordDeal();
					}
					second--;

					sendEmptyMessageDelayed(0, 1000);
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 语音监听
	 */

	private MyMediaRecorder.LisMaxAmp lisMaxAmp = new MyMediaRecorder.LisMaxAmp() {

		@Override
		public void setMaxAmp(int i) {

			// Maps the recorder's peak amplitude to a meter step; for example 18000/4500 gives
			// index 4.
			soundV.setIndex(i / 4500);
		}
	};

	class GroupoperateDialog extends HDDialog {

		@Override
		public void error() {
			if (!col_groupDet.isCancle()) {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.net_error, 0).show();
			}
		}

		@Override
		public void hit() {
			if (!col_groupDet.isCancle()) {
				try {
					if (dataCreator.getGroupDetData().isOk()) {
						goMemberOprate();
					} else {
						Toast.makeText(instance,
								getString(R.string.group_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDismissDialog(0);
			}
		}

	}

	class GroupMemberDialog extends HDDialog {
		/**
		 * Always ends gmact's pull refresh; on an "OK" reply it updates the member count and
		 * names, opens member management, and passes the data to adt when it is set.
		 */
		HFRefreshListView listView;

		public GroupMemberDialog(HFRefreshListView listView) {
			this.listView = listView;
		}

		@Override
		public void error() {
			if (gmact != null) {
				gmact.completeHR();
			}

			if (!col_groupMember.isCancle()) {
				myDismissDialog(0);
				Toast.makeText(application, getString(R.string.net_error), 0)
						.show();
			}
		}

		@Override
		public void hit() {
			if (gmact != null) {
				gmact.completeHR();
			}
			if (!col_groupMember.isCancle()) {
				try {
					if ("OK".equals(dataCreator.getGroupMemberData().srsh_s3)) {

						if (gmact != null) {

							gmact.updateMermberNum(dataCreator.getGroupMemberData().list.size());
						}
						Hutils.changeMemberNameNew(application);

						goMemberOprate();

						if (adt != null) {
							adt.setData(dataCreator.getGroupMemberData(), false);
						}
					} else {
						Toast.makeText(application,
								getString(R.string.group_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDismissDialog(0);
			}
		}

	}

	/**
	 * 进入群成员管理
	 * 
	 * @param memberAdt
	 * @param flagHttp 为true时不使用缓存
	 * @param listView
	 */
	public void goGroupMemberACT(GroupMemberADT memberAdt, final boolean flagHttp,
			final HFRefreshListView listView) {
		this.adt = memberAdt;
		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {
				try {
					final String group_id = dataCreator.getGroupMainData().group_id;
					if (getGroupMenberCacheData(group_id) && !flagHttp) {
						// 从cache中获取缓存信息
						if (gmact != null) {
							gmact.updateMermberNum(dataCreator.getGroupMemberData().list.size());
						}
						AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

							@Override
							protected String doInBackground(String... params) {
								Hutils.changeMemberNameNew(application);
								return "ok";
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								if (groupMenberCacheFlag) {
									goMemberOprate();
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
						XMLRequestBodyers.GroupMemberXML groupXML = new XMLRequestBodyers.GroupMemberXML(
								application, group_id);
						groupXML.k1 = 0;
						groupXML.g1 = 10;
						ReadySkip readySkip = new ReadySkip(
								new GroupMemberDialog(listView), groupXML,
								col_groupMember, appliction);
						col_groupMember = readySkip.getGroupMember(group_id);
						if (listView == null) {
							showDialog(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFall() {
				if (gmact != null) {
					gmact.completeHR();
				}
				myDismissDialog(0);
			}

			@Override
			public void onError() {
				if (gmact != null) {
					gmact.completeHR();
				}
				myDismissDialog(0);
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);

	}

	/**
	 * 跳转群操作
	 */
	private void goGroupOprateACT() {

		GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {

				GroupsAppliction appliction = (GroupsAppliction) getApplication();

				XMLRequestBodyers.GroupDet groupXML = new XMLRequestBodyers.GroupDet(
						appliction);
				groupXML.w = groupId;
				ReadySkip readySkip = new ReadySkip(new GroupoperateDialog(),
						groupXML, col_groupDet, appliction);
				col_groupDet = readySkip.getGroupDet();

				try {
					showDialog(0);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
			}

			@Override
			public void onError() {
				myDismissDialog(0);
			}

		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);
	}

	/**
	 * 跳转群管理界面
	 */
	private void goMemberOprate() {
		Intent intent = new Intent(application, GroupMemberOprateACT.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("gvipid", gvipid);
		intent.putExtra("gName",
				Tools.isEmpty(gname) ? action_back.getText().toString() : gname);
		intent.putExtra("mj", ISMYORJOIN);
		intent.putExtra("t", isSpeedMode);
		intent.putExtra("isRecommendgo",
				getIntent().getBooleanExtra("isRecommendgo", false));
		startActivityForResult(intent, 102);
	}

	/**
	 * Asks CacheHelper whether the member cache file for this group can be used, with handler kind
	 * 61.
	 */
	private boolean getGroupMenberCacheData(String groupMemberId) {
		return CacheHelper.useCache(HandlerFactory.creator(61, this),
				"/data/data/miriren.groups/cache/groupmain/member/" + groupMemberId);
	}

	/**
	 * Asks before closing when the draft has visible text or a picture; otherwise closes at once.
	 */
	private void myFinish() {
		String text = discussEdit.getText().toString().trim().replace("\r", "")
				.replace("\n", "").replace(" ", "").trim();
		if (text.length() > 0 || mBitmap !=null) {
			showCommonDialog(getText(R.string.quit).toString(),
					getText(R.string.exit_tip).toString());
		} else {
			finish();
		}
	}

	/**
	 * Confirming closes the activity, and any draft is lost.
	 */
	protected void showCommonDialog(String title, String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(mess).setPositiveButton(
				R.string.confirm, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		commonDlg2 = builder.create();
		commonDlg2.show();

	}

	@Override
	public void onRefresh() {
		if (isPlaying && mediaPlayer != null) {
			mediaPlayer.stop();
		}
		refreshData();
	}

	@Override
	public void onLoadMore() {
		getMoreData();
	}

	/*
	 * 显示新功能引导
	 */
	private void isNotShowTip() {
		if (!SettingHelper.TipGroupMainIsOn(application)) {
			View view = LayoutInflater.from(application).inflate(
					R.layout.tip_image, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDG.dismiss();
				}
			});

			tipDG = new Dialog(this, R.style.speechDialog);
			tipDG.setContentView(view);
			tipDG.setOnKeyListener(onKeyListener);
			setDialogParams(tipDG);
			// 修改为已显示
			SettingHelper.setTipGroupMainState(application, true);
		}
	}

	/**
	 * Sizes the dialog to the full screen width and the screen height minus 36 pixels, then shows
	 * it.
	 */
	private void setDialogParams(Dialog dialog) {
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.width = dm.widthPixels;
		wl.height = dm.heightPixels - 36;
		dialog.getWindow().setAttributes(wl);
		dialog.show();
	}

	private Dialog tipDG;

	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		// Back closes the guide; returning false lets the dialog also handle the key itself.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				tipDG.dismiss();
			}

			return false;
		}
	};

	/**
	 * 列表项内子控件的点击事件
	 * 
	 */
	class ItemChildClickHandler implements ItemChildViewOnclickListen{
		@Override
		public void onClick(View view, Item item, ItemView itemView) {
			
			click_position = list.getPositionForView(view)
					- list.getHeaderViewsCount();

			switch (view.getId()) {

			case R.id.photo:
				Util.updateFuncStatistics(instance, "hmain_photo",
						loginData.uid);
				log.d("click -- >photo:" + ((AbsItem) item).pojo);
				initMyInfo("he", ((AbsItem) item).pojo.uid + "");
				break;
			case R.id.user_icon:
				AbsItem one = (AbsItem) item;
				String tel = loginData.telephonyNumber;
				// Tapping your own avatar does nothing; another user's avatar loads their card.
				if (!Tools.stringEquals(tel, one.getTel())) {
					try {
						getCard(one.getTel());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.group_discuss_img:
				Util.updateFuncStatistics(GroupMainACT.this, "_image",
						loginData.uid);

				createMTDLG(((AbsItem)item).pojo.img);
				break;

			case R.id.playRL1:
				GroupLaunchSpeechItem speechItem = (GroupLaunchSpeechItem) item;
				speechView = (GroupLaunchSpeechView)itemView;
				log.i("click_position = " + click_position + " , ns = " + speechItem.pojo.img);

				// A second tap on the item that is playing stops it. Otherwise the clip plays from
				// the local audio cache, or is first downloaded into it.
				if (Tools.stringEquals(playId, speechItem.w) && isPlaying) {
					playComplete();
				} else {
					if (!groupUtil.isExist(speechItem.pojo.img)) {
						File dir = new File("/sdcard/DCIM/Camera/.audio");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						getSerAudio(speechItem);
					} else {
						player(speechItem,click_position);
					}
				}
				break;
			}

		}
	}

	/**
	 * ListView监听事件
	 */
	class MOnItemClickListener2 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (groupId == null || "".equals(groupId)) {
				try {
					groupId = dataCreator.getGroupMainData().group_id;
				} catch (Exception e1) {}

			}
			// Position 0 and taps made while a detail request is running are ignored; itemclicked
			// is set until the callback or cancel clears it.
			if (itemclicked || position == 0)// 加载数据时不允许跳转
				return;
			int item_id = position - list.getHeaderViewsCount();
			itemclicked = true;
			String type = view.getClass().getSimpleName();
			pojo = (((AbsItem) itemAdapter.getItem(item_id))).pojo;
			log.i("item_id = " + item_id + " type = " + type + " flag"
					+ "GroupMainDiscuss".equals(type)
					+ ", " + pojo);
			// Info rows have no detail screen.
			if (GroupLaunchInfoItemView.class.getSimpleName().equals(type)) {
				itemclicked = false;
				return;// 群信息
			} else if (GroupLaunchActivityItemView.class.getSimpleName().equals(type)) {
				HDefaultDialog hd = new HDefaultDialog() {

					public void hit() {
						log.e("hit---------------------------------");
						itemclicked = false;
						if (!actCol.isCancle()) {
							myDismissDialog(0);
							try {
								if (dataCreator.getActivityDataInstance().isOk()) {
									log.d("print cf:"
											+ dataCreator.getActivityDataInstance().cf);
									Intent in = new Intent();
									in.putExtra("refresh", false);
									in.putExtra("gName", pojo.gn);
									in.setClass(application,
											ActivityDetailACT.class);
									hutils.putCommonHeadIntent(in, gname,
											pojo.sponsor, pojo.ns2, pojo.est);
									boolean f = false;
									try {
										if ("0".equals(dataCreator
												.getGroupMainData().groups_list
												.get(list_id).rf)) {
											f = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									startActivity(in);

									if (f) {
										try {
											new XmlTask().execute("/data/data/miriren.groups/cache/groupmain/"
													+ groupId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(application,
											R.string.oprate_failure,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					public void error() {
						log.e("error---------------------------------");
						itemclicked = false;
						try {
							myDismissDialog(0);
							Toast.makeText(application,
									R.string.net_error, Toast.LENGTH_SHORT)
									.show();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}

				};
				XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
						application, groupId);
				actXml.tel = loginData.telephonyNumber;
				actXml.actID = pojo.id;
				actXml.groupId = groupId;
				actXml.key = "ddet";
				actXml.k1 = 0;
				actXml.g1 = 20;
				String actUrl = loginData.getUrl_activity();
				if (actCol == null) {
					actCol = new XmlProtocol(HandlerFactory.creator(5, application),
							actUrl, actXml.toDetailXml().getBytes(), hd,
							application);
				} else {
					actCol.reset(HandlerFactory.creator(5, application),
							actUrl, actXml.toDetailXml().getBytes());
				}

				tempCol = actCol;
				try {

					((GroupsAppliction) getApplication()).addTask(
							actCol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(0);
				return;
			} else if (GroupLaunchVoteItemView.class.getSimpleName().equals(type)) {// 投票
				// Vote rows load vote detail with handler 8 before VoteACT opens.
				Util.updateFuncStatistics(instance, "vote", loginData.uid);
				XMLRequestBodyers.VoteXml vx = new XMLRequestBodyers.VoteXml(
						application, groupId);
				vx.tel = loginData.telephonyNumber;
				vx.voteID = pojo.id;
				vx.trendsID = "";
				vx.groupId = groupId;
				HDefaultDialog svd = new HDefaultDialog() {

					@Override
					public void hit() {
						itemclicked = false;
						if (!voteCol.isCancle()) {
							myDismissDialog(0);
							try {
								if (dataCreator.getVoteDataInstance().isOk()) {
									Intent intent = new Intent();
									intent.setClass(application,
											VoteACT.class);
									boolean f = false;
									try {
										if ("0".equals(dataCreator
												.getGroupMainData().groups_list
												.get(list_id).rf)) {
											f = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									hutils.putCommonHeadIntent(intent, gname,
											pojo.sponsor, pojo.ns2, pojo.est);
									startActivity(intent);
									if (f) {
										try {
											new XmlTask().execute("/data/data/miriren.groups/cache/groupmain/"
													+ groupId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(application,
											R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void error() {
						itemclicked = false;
						myDismissDialog(0);
						Toast.makeText(application, R.string.net_error,
								Toast.LENGTH_SHORT).show();

					}
				};
				String voteUrl = loginData.getUrl_vote();
				if (voteCol == null) {
					voteCol = new XmlProtocol(HandlerFactory.creator(8, application),
							voteUrl, vx.toVoteDetXml().getBytes(), svd,
							application);
				} else {
					voteCol.reset(HandlerFactory.creator(8, application),
							voteUrl, vx.toVoteDetXml().getBytes());
				}
				tempCol = voteCol;
				try {

					((GroupsAppliction) getApplication()).addTask(
							voteCol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(0);

			} else if (GroupLaunchDiscussView.class.getSimpleName().equals(type)) {// 讨论

				// Discussion rows load the first pageSize replies with handler 301; the picture
				// path is built from pojo.img for the detail screen.
				final XMLRequestBodyers.DiscussXml disXml = new XMLRequestBodyers.DiscussXml(
						application, groupId);
				disXml.tel = loginData.telephonyNumber;
				discussImg = "/sdcard/DCIM/.Camera/" + pojo.img + ".jpg";
				disXml.id = pojo.id;
				disXml.k1 = 0;
				disXml.g1 = pageSize;
				disXml.groupId = groupId;
				disXml.x1 = 0;
				disXml.tp = 3;
				HDefaultDialog svd = new HDefaultDialog() {

					public void hit() {
						itemclicked = false;
						if (!discussCol.isCancle()) {
							myDismissDialog(0);
							try {
								DiscussData data = dataCreator
										.getDiscussDataInstance();
								if (data.isOk()) {
									Intent intent = new Intent();

									intent.putExtra("img", discussImg);
									intent.putExtra("local", pojo.local);
									intent.putExtra("_id", disXml.id);
									intent.putExtra("url",
											loginData.getUrl_real());
									intent.putExtra("groupId", groupId);
									intent.putExtra("gItem", 4);
									intent.putExtra("group_tp", 3);
									intent.setClass(application,
											DiscussDetACT.class);
									hutils.putCommonHeadIntent(intent, gname,
											pojo.sponsor, pojo.ns2, pojo.est);
									boolean f = false;
									try {
										if ("0".equals(dataCreator
												.getGroupMainData().groups_list
												.get(list_id).rf)) {
											f = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									startActivity(intent);
									if (f) {
										try {
											new XmlTask().execute("/data/data/miriren.groups/cache/groupmain/"
													+ groupId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(application,
											R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					public void error() {
						itemclicked = false;
						myDismissDialog(0);
						if (!discussCol.isCancle())
							Toast.makeText(application, R.string.net_error,
									Toast.LENGTH_SHORT).show();

					}
				};
				String discussUrl = loginData.getUrl_real();
				if (discussCol == null) {
					discussCol = new XmlProtocol(HandlerFactory.creator(
							301, application),
							discussUrl, disXml.toViewDiscussXml().getBytes(),
							svd, application);
				} else {
					discussCol.reset(HandlerFactory.creator(
							301, application),
							discussUrl, disXml.toViewDiscussXml().getBytes());
				}
				tempCol = discussCol;
				try {
					((GroupsAppliction) getApplication()).addTask(
							discussCol.asTask(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(0);

			} else if (Tools.stringEquals(GroupLaunchSpeechView.class.getSimpleName(), type)) {// 语音
				// Speech rows load the first pageSize speech replies through ReadySkip before
				// SpeechDetACT opens.
				HDialog speechDialog = new HDDialog() {

					public void hit() {
						itemclicked = false;
						if (!col.isCancle()) {
							myDismissDialog(0);
							try {
								if (dataCreator.getSpeechData().isOk()) {
									boolean f = false;
									Intent intent = new Intent(application,
											SpeechDetACT.class);
									try {
										if ("0".equals(dataCreator
												.getGroupMainData().groups_list
												.get(list_id).rf)) {
											f = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									intent.putExtra("gItem", 3);
									hutils.putCommonHeadIntent(intent, gname,
											pojo.sponsor, pojo.ns2, pojo.est);
									startActivity(intent);

									if (f) {
										try {
											new XmlTask().execute("/data/data/miriren.groups/cache/groupmain/"
													+ groupId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(application,
											R.string.operation_failed,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					public void error() {
						itemclicked = false;
						myDismissDialog(0);
						if (!col.isCancle()) {
							Toast.makeText(application, R.string.net_error,
									Toast.LENGTH_SHORT).show();
						}

					}
				};

				XMLRequestBodyers.YUXINDeta groupXML = new XMLRequestBodyers.YUXINDeta(
						application, pojo.id, groupId);
				groupXML.start = "0";
				groupXML.num = String.valueOf(pageSize);
				ReadySkip rsSkip = new ReadySkip(speechDialog, groupXML, col,
						(GroupsAppliction) application);
				col = rsSkip.yuXinMore(false);
				tempCol = col;
				showDialog(0);
			} else {
				itemclicked = false;
			}

		}

	}

	class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Ignores header rows and the first position after the adapter's rows; only items marked
		 * isCd get the operation dialog.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean handled = false;
			int hc = ((ListView) parent).getHeaderViewsCount();
			if (position >= hc && position != itemAdapter.getCount() + hc) {
				AbsItem absItem = (AbsItem) itemAdapter.getItem(position - hc);
				if (absItem.isCd) {
					delGp = absItem.pojo;
					log.d("" + String.valueOf(delGp));
					try {
						LongClickDialog(position - hc,
								dataCreator.getGroupMainData().group_at);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handled = true;
				}
			}
			return handled;
		}
	}

	class SetTopDailog extends HDDialog {
		/**
		 * After a successful set-top, delGp moves to the head of qmList, and its row moves to
		 * position 0, or 1 after a cover row. The old first row's ts is cleared, and the cache is
		 * saved in the background.
		 */
		@Override
		public void hit() {
			try {
				if (dataCreator.getDelGroupMainItem().isOk()) {
					myDismissDialog(0);
					Toast.makeText(application,
							getString(R.string.group_action_top_ok),
							Toast.LENGTH_SHORT).show();
					try {
						delGp.ts = "1";
						qmList.get(0).ts = "0";
						qmList.remove(delGp);
						qmList.add(0, delGp);
						Item item = (Item) itemAdapter.getItem(delmqListItem);
						itemAdapter.remove(item);
						GroupMainData mainData = dataCreator.getGroupMainData();
						mainData.gzd = "1";
						gzd = "1";
						if (mainData != null && Tools.stringEquals(mainData.t, 2)
								&& mainData.covers.size() > 0) {
							AbsItem absItem = (AbsItem) itemAdapter.getItem(1);
							absItem.pojo.ts = "0";
							itemAdapter.insert(item, 1);
						} else {
							AbsItem absItem = (AbsItem) itemAdapter.getItem(0);
							absItem.pojo.ts = "0";
							itemAdapter.insert(item, 0);
						}
						itemAdapter.notifyDataSetChanged();
						new XmlTask().execute("/data/data/miriren.groups/cache/groupmain/"
								+ groupId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(application,
							dataCreator.getDelGroupMainItem().srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
			Toast.makeText(application, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	class CancelTopDialog extends HDDialog {
		/**
		 * After a successful cancel-top, the first page is reloaded through refhd so that the
		 * server order is shown.
		 */
		@Override
		public void hit() {
			try {
				if (dataCreator.getDelGroupMainItem().isOk()) {
					myDismissDialog(0);
					Toast.makeText(application,
							getString(R.string.group_action_cancel_top_ok),
							Toast.LENGTH_SHORT).show();
					showDialog(0);
					XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(
							application, groupId, "0", "10",
							loginData.telephonyNumber, "");
					ReadySkip readySkip = new ReadySkip(refhd, groupMainXML,
							refCol, (GroupsAppliction) getApplication());
					refCol = readySkip.refGroupMainInfo(groupId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
			Toast.makeText(application, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 后台保存群主页缓存
	 */
	class XmlTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			refreshCache();
			return null;
		}
	}

	/**
	 * 语音
	 * 
	 * @param speechItem
	 */
	private void getSerAudio(GroupLaunchSpeechItem speechItem) {
		// Records the download key, starts the row's download animation and fetches the clip for
		// the row at click_position, passing speechView to the task.
		try {

			if (!listFlag.contains(speechItem.pojo.img)) {
				listFlag.add(speechItem.pojo.img);
			}
			speechView.startDownAnimation();
			new AsyncVoiceTask(
					application,
					((GroupLaunchSpeechItem)itemAdapter.getItem(click_position)).pojo,
					click_position).execute(new ViewHolderInterface[] { speechView });
			Toast.makeText(application, R.string.downing_audio,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			log.e("downAudio Error:" + e.getMessage());
		}

	}

	/**
	 * Marks the item as current and forgets its pending download, but starts playback only while
	 * open_stop is set.
	 */
	public void play(int callPosition, GroupLaunchSpeechItem speechItem) {
		playId = speechItem.w;
		listFlag.remove(speechItem.pojo.img);
		if (open_stop) {// 没有停止

			player(speechItem, callPosition);

		}

	}

	/**
	 * Plays the cached .amr named by pojo.img; if playback cannot start, the row view gets message
	 * 1.
	 */
	private void player(GroupLaunchSpeechItem speechItem, int callPosition) {
		try {
			mediaPlayer.play(
					"/sdcard/DCIM/Camera/.audio" + File.separator
							+ speechItem.pojo.img + ".amr", speechItem.pojo.w,
					new MyPlayerCompletionListener(
							speechItem.w, callPosition));
		} catch (Exception e) {
			e.printStackTrace();
			speechView.sendMsg(1);
			log.e("play Error:" + e.getMessage());
		}

	}

	private class MyPlayerCompletionListener implements
			MyMediaPlayer.PlayerCompletionListener {

		String playIds;
		int callPos;
		public MyPlayerCompletionListener(String playId, int callPos) {
			super();
			this.playIds = playId;
			this.callPos = callPos;
		}

		@Override
		public void onCompletion() {
			isPlaying = false;
			pt = 0;
			playId = "";
			click_position = -1;
			itemAdapter.notifyDataSetChanged();

		}

		@Override
		public void onStart() {
			isPlaying = true;
			isVisibleItem = false;
			playId = playIds;
			pt = 0;
			click_position = callPos;
			speechView.change(0);

		}

		@Override
		public void onError() {
			isPlaying = false;
			pt = 0;
			playId = "";
			click_position = -1;
			itemAdapter.notifyDataSetChanged();
			mediaPlayer.stop();
		}

		@Override
		public void proccess(float posPlay) {
			isPlaying = true;
			// Progress is formatted with one decimal and parsed back, so pt holds values like 0.3.
			pt = Float.valueOf(decimalFormat.format(posPlay));

			// 判断当前播放item是否可见，不可见不需要重绘动画
			if (playingIsVisable() && isPlaying && !isVisibleItem) {
				isVisibleItem = true;
				itemAdapter.notifyDataSetChanged();
			} else {
				isVisibleItem = false;
			}
		}

	}

	/**
	 * 
	 * @return true可见否
	 */
	private boolean playingIsVisable() {

		int first = list.getFirstVisiblePosition() - 2;
		int last = list.getLastVisiblePosition() - 2;
		if (first <= click_position && click_position <= last) {
			return true;
		}
		return false;
	}

	/**
	 * For width 480: sw is 455, baseW 151, slid 113, and waveWidth 455-151-113 = 191.
	 */
	private void setBaseProp() {
		dm = getMetrics();
		width = (int) dm.widthPixels;
		int sw = width - 25;
		baseW = sw / 3;
		slid = sw / 4;
		waveWidth = sw - baseW - slid;

	}

	/**
	 * Blocks later play() calls until open() runs again, then stops the current clip.
	 */
	public void stopVoice() {
		open_stop = false;
		playComplete();

	}

	/**
	 * Clears playId and redraws, so that no row shows as playing.
	 */
	public void playComplete() {
		playId = "";
		mediaPlayer.stop();
		mediaPlayer.stopProcess();
		itemAdapter.notifyDataSetChanged();

	}

	public void open() {
		open_stop = true;

	}

	@Override
	protected int getLayoutID() {
		return R.layout.groupmain;
	}

	/**
	 * Hides the tip strip and routes taps on its rows and background to doClick.
	 */
	private void initTips() {
		tipsView = findViewById(R.id.tips);
		praiseLL = findViewById(R.id.praiseLL);
		noticeLL = findViewById(R.id.noticeLL);
		addgroupLL = findViewById(R.id.addgroupLL);
		smsnumLL = findViewById(R.id.smsnumLL);

		praiseTV = (TextView) findViewById(R.id.praise);
		noticeTV = (TextView) findViewById(R.id.notice);
		addgroupTV = (TextView) findViewById(R.id.addgroup);
		smsnumTV = (TextView) findViewById(R.id.smsnum);

		praiseLL.setOnClickListener(doClick);
		noticeLL.setOnClickListener(doClick);
		addgroupLL.setOnClickListener(doClick);
		smsnumLL.setOnClickListener(doClick);
		tipsView.setVisibility(View.GONE);

		tipsView.setOnClickListener(doClick);
	}

	/**
	 * Shows a row for each count above zero. Each count goes through Integer.valueOf, so a
	 * non-numeric value throws; isShow stays set until a tip tap clears it.
	 */
	private void setTips(HeartbeatNumData heartbeatNumData) {
		praiseLL.setVisibility(View.GONE);
		noticeLL.setVisibility(View.GONE);
		addgroupLL.setVisibility(View.GONE);
		smsnumLL.setVisibility(View.GONE);
		if (Integer.valueOf(heartbeatNumData.azn) > 0) {
			praiseTV.setText(heartbeatNumData.azn);
			praiseLL.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (Integer.valueOf(heartbeatNumData.pln) > 0) {
			noticeTV.setText(heartbeatNumData.pln);
			noticeLL.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (Integer.valueOf(heartbeatNumData.agn) > 0) {
			addgroupTV.setText(heartbeatNumData.agn);
			addgroupLL.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (Integer.valueOf(heartbeatNumData.lmn) > 0) {
			smsnumTV.setText(heartbeatNumData.lmn);
			smsnumLL.setVisibility(View.VISIBLE);
			isShow = true;
		}
		if (isShow) {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.startAnimation(AnimationUtils.loadAnimation(instance,
					R.anim.tab_show));
		}
	}

	/**
	 * 跳转到话题广场
	 * @param isHide
	 * 			是否隐藏当前的菜单
	 */
	private void jumpTopic(boolean isHide){
		String groupZo = "0";
		if (mainData != null) {
			groupZo = mainData.group_zo;
		}
		Intent intent = new Intent(instance,
				TopicACT.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("gName", gname);
		intent.putExtra("gZo", groupZo);
		intent.putExtra("t", isHide);
		startActivity(intent);
	}
	/**
	 * Makes the empty-state header the screen height minus 75 pixels, and chooses between the join
	 * and topic buttons from at, as getProperty does.
	 */
	private void setEmpty() {
		if (empty_list != null) {
			ViewGroup.LayoutParams lp = empty_list.getLayoutParams();
			if (lp != null) {
				lp.height = (int) (dm.heightPixels - 75);
				empty_list.setLayoutParams(lp);
			}

			build_group.setVisibility(View.GONE);
			topic_start.setVisibility(View.VISIBLE);
			if (Tools.stringEquals(at, 2)) {
				build_group.setVisibility(View.VISIBLE);
				topic_start.setVisibility(View.GONE);
			} else {
				build_group.setVisibility(View.GONE);
				topic_start.setVisibility(View.VISIBLE);
			}
		}

	}

	private GroupMainPOJO pojo;
	GroupLaunchSpeechView speechView;

}
