/*
 * Shows a user's home page: a profile header, a pull-to-refresh list of that user's posts, and
 * buttons that open the groups the user built or joined. Profile and posts are read first from
 * dataCreator (initData); when a read throws, a request is sent instead. Each request's HDialog
 * callback reads the parsed result back from dataCreator and then either fills the list or opens a
 * detail activity. Paging state sits in K1, isMore and isRefresh: onRefresh and onLoadMore set the
 * flags, getMyThreadsData sends the request, and setListData merges the rows and moves K1. Voice
 * rows share playId, playPosition, isPlaying, pt and speechView with the MyMediaPlayer callbacks,
 * while open_stop decides whether play() may start audio.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.comment.ActivityDetailACT;
import miriren.groups.comment.DiscussDetACT;
import miriren.groups.comment.SpeechDetACT;
import miriren.groups.comment.VoteACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupListHandler3;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.MoreData;
import miriren.groups.parser.MyHomeGroupMainData;
import miriren.groups.parser.MyInfoData;
import miriren.groups.parser.MyOrJoinGroupData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.task.AsyncVoiceTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.Constants;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;
import miriren.groups.widget.ItemAdapter;
import miriren.groups.widget.item.AbsItem;
import miriren.groups.widget.item.GroupLaunchActivityItem;
import miriren.groups.widget.item.GroupLaunchDiscussItem;
import miriren.groups.widget.item.GroupLaunchMsgItem;
import miriren.groups.widget.item.GroupLaunchSpeechItem;
import miriren.groups.widget.item.GroupLaunchVoteItem;
import miriren.groups.widget.item.Item;
import miriren.groups.widget.itemview.GroupLaunchActivityItemView;
import miriren.groups.widget.itemview.GroupLaunchDiscussView;
import miriren.groups.widget.itemview.GroupLaunchMsgView;
import miriren.groups.widget.itemview.GroupLaunchSpeechView;
import miriren.groups.widget.itemview.GroupLaunchVoteItemView;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyHomeACT extends BaseACT implements SimplePullDownView.OnRefreshListioner {
	private Button my_build;
	private MyInfoData personInfoData;
	private ListView myList;
	private TextView userName, uidTV, intro, zhucedate, isvalid, logindate;
	private AsyncImageView user_icon;
	public TextView title;
	private ImageView more_privateMsg;
	private Hutils hutils;
	private XmlProtocol actcol, discussCol, votecol, refCol, audioCol,
			col_more, persionCol;
	/**
	 * ADD and BUILD are the qd values sent by getMyOrJoinGroup, and BUILD also makes
	 * GetMyOrJoinGroupDialog read the built-groups data; BUILD_ADD is the intent extra key that
	 * carries the chosen value to MyBuildOrJoinGroupACT.
	 */
	public static final String ADD = "1", BUILD = "0", BUILD_ADD = "ba";
	private Button my_add;
	private ImageView addIV, sex;
	private MyHomeGroupMainData tdData;

	/**
	 * DLG_Loading is the dialog id used by showLoading and removeLoading; onCreateDialog gives it
	 * a cancel listener on tempcol and its own back-key handling.
	 */
	public static final int DLG_LINKFAILD = 100, DLG_Loading = 101;

	/**
	 * Set by open() and cleared by stopVoice(); play() only starts audio while it is true, so
	 * play() calls made after onPause or onStop stay silent until reload runs again.
	 */
	private boolean open_stop;

	private GroupUtil groupUtil;
	private Animation rotateAnim; // 旋转动画
	private MyMediaPlayer mediaPlayer;
	/**
	 * Rounds play progress to one decimal with '.' as separator (Locale.US), so Float.valueOf can
	 * parse the text back on any device locale; 0.4567 becomes "0.5".
	 */
	private DecimalFormat fd;
	private boolean isPlaying;
	private String voteUrl;
	private GroupMainPOJO pojo;
	private String uid;
	private File iconFile;
	/**
	 * Holds only the latest response's groups_list, because setListData clears and refills it; the
	 * adapter, by contrast, keeps rows across load-more pages.
	 */
	private List<GroupMainPOJO> trends;
	ItemAdapter itemAdapter;
	private Context context;
	/**
	 * The protocol of the most recent detail, group-list or voice request; onCreateDialog hands
	 * its value at dialog creation to the DLG_Loading cancel listener.
	 */
	private XmlProtocol tempcol;
	/**
	 * Current play position of the voice row, rounded by fd; onStart, onCompletion and onError
	 * reset it to 0.
	 */
	public float pt;
	private int screen_width;
	private int baseW;
	private int slid;
	private int wbs;
	private SimplePullDownView mPullDownView;
	/**
	 * K1 is sent as the start of a load-more request; setListData sets it to G1 after a load from
	 * the start and adds G1 after each load-more.
	 */
	private int K1 = 0;
	/**
	 * Page size sent with every posts request.
	 */
	private final int G1 = 10;
	/**
	 * Folder for the temporary avatar images test.jpg and test2.jpg; init creates it.
	 */
	private final String icon_path = "/sdcard/DCIM/.Camera";
	/**
	 * img keys of voice rows whose download getSerAudio started; play() removes the key again.
	 */
	public ArrayList<String> listFlag;
	/**
	 * Fixed key passed to TrendsXml in every posts request.
	 */
	private static final String tag_key = "evfo";
	/**
	 * Last kind sent by getMyOrJoinGroup; GetMyOrJoinGroupDialog compares it with BUILD to choose
	 * which data to read.
	 */
	String myGroupType;
	/**
	 * onLoading blocks list taps during a posts load; isMore marks the running posts request as a
	 * load-more and is read by setListData and both response handlers; isLoading and taskCanceled
	 * follow showLoading and removeLoading.
	 */
	protected boolean onLoading = false, isMore = false, isRefresh = false,
			taskCanceled = false, isLoading = false;
	private XmlProtocol myThrendsCol;
	/**
	 * Adapter index of the last tapped child view, header views excluded; stays -1 until a child
	 * view is tapped, and playingIsVisable compares it with the visible range.
	 */
	public int click_position = -1;
	/**
	 * playId is the w of the voice row requested or playing, empty when none; playPosition is that
	 * row's position, -1 when none.
	 */
	public String playId = "";
	public int playPosition = -1;

	private XmlProtocol myOrjoinCol;

	/**
	 * Phone number copied into every pojo before its row item is built; filled from loginData and
	 * kept if reading loginData throws.
	 */
	String tel;

	/**
	 * View of the last tapped voice row; the download animation, play error message and progress
	 * reset go to it, so the click handler sets it before getSerAudio or player runs.
	 */
	public GroupLaunchSpeechView speechView;
	private Application application;
	private Activity instance;
	/**
	 * Voice bar width that prepareSpeech computes for the row about to be built.
	 */
	private int lc;
	private XmlProtocol grouplistcol;
	/**
	 * Adapter index of the last tapped list row, header views excluded.
	 */
	private int p;

	/**
	 * 点击事件
	 */
	private View.OnClickListener doClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the header controls, and the view id picks the action; BUILD and
			// ADD open the built or joined group lists, and addIV lists the viewed user's groups.
			switch (v.getId()) {
			case R.id.user_icon:
				createMTDLG(personInfoData.icon_ns);
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				initMyInfo("my", uid);
				break;
			case R.id.name_layout:
				myInfo();
				break;
			case R.id.addIV:
				getPersionGroup();
				break;
			case R.id.my_build:
				getMyOrJoinGroup(BUILD, false, true);
				break;
			case R.id.my_add:
				getMyOrJoinGroup(ADD, false, true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		application = getApplication();
		// Order matters: setBaseProp measures the screen before any voice width is computed, and
		// init binds the views before reload fills them.
		this.K1 = 0;
		isFromMyHome = false;
		setBaseProp();
		rotateAnim = AnimationUtils
				.loadAnimation(application, R.anim.rotate_downloading);
		mediaPlayer = new MyMediaPlayer();
		listFlag = new ArrayList<String>();
		fd = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		hutils = new Hutils(instance);
		uid = this.getIntent().getStringExtra("uid");
		init();
		log.d("uid:" + uid);
		reload();
	}
	
	/**
	 * Fills the header and list from dataCreator, hides isvalid, loads the avatar and sets
	 * open_stop; also runs when MyInfoACT or SelectGroupACT return under request code 100.
	 */
	private void reload(){
		initData();
		isvalid.setVisibility(View.GONE);
		setIcon();
		open();
	}

	@Override
	protected void doResume() throws Exception {
	}

	@Override
	protected void onStop() {
		// Leaving the screen stops any voice playback and clears open_stop, so play() starts
		// nothing until reload calls open(); onPause does the same.
		stopVoice();
		super.onStop();
	}

	@Override
	protected void onPause() {
		stopVoice();
		super.onPause();
	}

	private void init() {
		context = this;
		groupUtil = new GroupUtil(this);
		// The temp avatar folder must exist before the camera or cropper writes test.jpg into it.
		GroupUtil.mkFile(icon_path);
		initTop();
		initParams();
		setListener();
	}

	private void initTop() {
		// btn_right_2 is hidden, so its doClick case is only reached if the view is shown
		// elsewhere.
		findViewById(R.id.btn_right_2).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);

		View btnLeft = findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(doClick);

	}

	private void initParams() {
		findViewById(R.id.name_layout).setOnClickListener(doClick);
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		myList = (ListView) findViewById(R.id.list);
		// A white cache color hint, so rows scroll without a dark background flashing through.
		myList.setCacheColorHint(0xffffffff);
		user_icon = (AsyncImageView) findViewById(R.id.user_icon);
		user_icon.IsDrawCircular(true);
		more_privateMsg = (ImageView) findViewById(R.id.more_privateMsg);
		addIV = (ImageView) findViewById(R.id.addIV);
		sex = (ImageView) findViewById(R.id.sex);
		intro = (TextView) findViewById(R.id.intro);
		logindate = (TextView) findViewById(R.id.logindate);
		userName = (TextView) findViewById(R.id.user_name);
		uidTV = (TextView) findViewById(R.id.uid);
		my_add = (Button) findViewById(R.id.my_add);
		my_build = (Button) findViewById(R.id.my_build);
		isvalid = (TextView) findViewById(R.id.isvalid);
		zhucedate = (TextView) findViewById(R.id.zhucedate);

		trends = new ArrayList<GroupMainPOJO>();
		// The footer is added before the adapter is set, so load-more works from the first page.
		mPullDownView.addFoot();
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Pauses the quan_icon image loads in attached rows while the list flings and
				// resumes them on any other scroll state.
				if (myList == absListView) {
					searchAsyncImageViews(absListView,
							scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The adapter starts empty because trends is still empty here; reload fills it later
		// through setListData.
		itemAdapter = getItemAdapter(trends);
		myList.setAdapter(itemAdapter);

	}

	/**
	 * 查找AsyncImageView
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		// Only the views now attached to the list are touched; rows without a quan_icon view are
		// skipped.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i)
					.findViewById(R.id.quan_icon);
			if (image != null) {
				image.setPaused(pause);
			}
		}
	}

	/**
	 * 创建列表适配器
	 */
	private ItemAdapter getItemAdapter(List<GroupMainPOJO> actionPOJOs) {

		// Builds the rows for the given list, stores the new adapter in itemAdapter and returns
		// that same adapter.
		ItemChildClickHandler listener = new ItemChildClickHandler();
		List<Item> items = new ArrayList<Item>();
		setItem(actionPOJOs, listener, items);
		itemAdapter = new ItemAdapter(application, items);
		return itemAdapter;

	}

	private void setItem(List<GroupMainPOJO> actionPOJOs,
			ItemChildClickHandler listener, List<Item> items) {
		// pojo.i picks the row type: 1 activity, 2 vote, 3 discussion, 4 voice, 5 message; any
		// other value adds no row. The trailing 2 goes to every item constructor.
		Item item = null;
		for (int i = 0; i < actionPOJOs.size(); i++) {
			GroupMainPOJO pojo = actionPOJOs.get(i);
			// If reading loginData throws, tel keeps its earlier value and is still copied into
			// the pojo.
			try {
				tel = loginData.telephonyNumber;
			} catch (Exception e) {
				e.printStackTrace();
			}
			pojo.tel = tel;
			switch (pojo.i) {
			case 1:
				item = new GroupLaunchActivityItem(pojo, listener, 2);
				items.add(item);
				break;
			case 2:
				item = new GroupLaunchVoteItem(pojo, listener, 2);
				items.add(item);
				break;
			case 3:
				item = new GroupLaunchDiscussItem(pojo, listener, 2);
				items.add(item);
				break;
			case 4:
				// prepareSpeech must run first, since it sets lc, the width handed to the voice
				// item; i is the row's index within this list.
				prepareSpeech(pojo, pojo);
				item = new GroupLaunchSpeechItem(pojo, lc, i, rotateAnim, this,
						listener, 2);
				items.add(item);
				break;
			case 5:
				item = new GroupLaunchMsgItem(pojo, listener, 2);
				items.add(item);
				break;
			}

		}
	}

	/**
	 * 添加数据到adapter
	 */
	private void addDataToAdapter(List<GroupMainPOJO> actionPOJOs,
			boolean isMoreData) {
		ItemChildClickHandler listener = new ItemChildClickHandler();
		Item item = null;
		// A fresh load empties the adapter first; a load-more appends after the rows already
		// shown.
		if (!isMoreData) {
			itemAdapter.clear();
		}
		try {
			// loginData is read only while tel is still empty; an exception leaves tel as it was.
			tel = Tools.isEmpty(tel) ? loginData.telephonyNumber : tel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < actionPOJOs.size(); i++) {
			GroupMainPOJO pojo = actionPOJOs.get(i);
			pojo.tel = tel;
			switch (pojo.i) {
			case 1:
				item = new GroupLaunchActivityItem(pojo, listener, 2);
				itemAdapter.add(item);
				break;
			case 2:
				item = new GroupLaunchVoteItem(pojo, listener, 2);
				itemAdapter.add(item);
				break;
			case 3:
				item = new GroupLaunchDiscussItem(pojo, listener, 2);
				itemAdapter.add(item);
				break;
			case 4:
				prepareSpeech(pojo, pojo);
				item = new GroupLaunchSpeechItem(pojo, lc, i, rotateAnim, this,
						listener, 2);
				itemAdapter.add(item);
				break;
			case 5:
				item = new GroupLaunchMsgItem(pojo, listener, 2);
				itemAdapter.add(item);
				break;
			}
		}
		// A fresh load sets the adapter on the list again; a load-more only notifies, which keeps
		// the current scroll position.
		if (!isMoreData) {
			myList.setAdapter(itemAdapter);
		} else {
			itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据语音时长计算语音条长度
	 */
	private void prepareSpeech(GroupMainPOJO tmp, GroupMainPOJO t2) {
		// Width is lc = wbs * vl / 65 + baseW, in integer arithmetic. On a 480 px screen (baseW
		// 151, wbs 191) a vl of 13 gives 191 * 13 / 65 = 38, so lc = 189; an empty vl gives baseW
		// * 2 = 302.
		if (!Tools.isEmpty(tmp.vl)) {
			lc = (int) (wbs * Integer.valueOf(tmp.vl) / 65) + baseW;
		} else {
			lc = baseW * 2;
		}
	}

	/**
	 * 获取可分享群列表
	 */
	private void getShareGroupList(String w) {
		log.d("getShareGroupList");
		// Nothing is sent while grouplistcol's task is still running, so repeated share taps send
		// one request. w is the tapped post's id, and on an OK share list the hit handler opens
		// SelectGroupACT unless the request was cancelled.
		if (!Util.taskIsRuuning(grouplistcol)) {
			HDefaultDialog hd = new HDefaultDialog() {
				public void hit() {
					myDismissDialog(0);
					if (!grouplistcol.isCancle()) {
						GroupListData listData = dataCreator
								.getShareGroupData();
						if (listData != null) {
							if (listData.isOk()) {
								fowardSelectGroup();
							}
						}
					}
				}

				public void error() {
					myDismissDialog(0);
					Toast.makeText(instance, getText(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
			};
			String url = loginData.getUrl_group();
			showDialog(0);
			// Util.getShareGroupList returns the protocol to keep, and it replaces grouplistcol so
			// the running check above sees it.
			grouplistcol = Util.getShareGroupList(hd, grouplistcol, this, url, w);
		}
	}

	/**
	 * 跳转到 群列表
	 */
	private void fowardSelectGroup() {
		// Passes from_where 2; the result comes back under request code 100, which calls reload.
		Intent in = new Intent();
		in.setClass(instance, SelectGroupACT.class);
		in.putExtra("from_where", 2);
		startActivityForResult(in, 100);
	}

	/**
	 * 停止播放
	 */
	public void playComplete() {
		// Clears playId and isPlaying, stops the player and its progress updates, then notifies
		// the adapter so voice rows redraw without the playing state.
		playId = "";
		isPlaying = false;
		mediaPlayer.stop();
		mediaPlayer.stopProcess();
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * 播放条目是否可见
	 */
	private boolean playingIsVisable() {
		// The visible range is shifted before testing click_position: rows 5 to 12 on screen give
		// 3 to 11, so position 3 counts as visible and 12 does not.
		int fisrt = myList.getFirstVisiblePosition() - 2;
		int last = myList.getLastVisiblePosition() - 1;
		return fisrt <= click_position && click_position <= last;
	}

	/**
	 * 定义基础属性
	 */
	private void setBaseProp() {
		// Splits the screen width minus 25 px into voice bar parts: baseW a third, slid a quarter,
		// wbs the rest. For 480 px: sw 455, baseW 151, slid 113, wbs 191.
		dm = getMetrics();
		screen_width = dm.widthPixels;
		int sw = screen_width - 25;
		baseW = sw / 3;
		slid = sw / 4;
		wbs = sw - baseW - slid;
	}

	/**
	 * 获取服务器音频
	 */
	private void getSerAudio(GroupLaunchSpeechItem speechItem) {
		// Records the img key once, starts the row's download animation, then runs AsyncVoiceTask
		// with the row's pojo and click_position, passing speechView; a failure is only logged.
		try {
			if (!listFlag.contains(speechItem.pojo.img)) {
				listFlag.add(speechItem.pojo.img);
			}
			speechView.startDownAnimation();
			new AsyncVoiceTask(application, speechItem.pojo, click_position)
					.execute(speechView);
			Toast.makeText(application, R.string.downing_audio,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			log.e("downAudio Error:" + e.getMessage());
		}
	}

	/**
	 * 播放
	 */
	public void play(int callPosition, GroupLaunchSpeechItem speechItem) {
		// Always records playId and drops the img key from listFlag, but audio starts only while
		// open_stop is true.
		playId = speechItem.w;
		listFlag.remove(speechItem.pojo.img);
		if (open_stop) {
			player(speechItem);
		}
	}

	/**
	 * 播放音乐
	 */
	private void player(GroupLaunchSpeechItem speechItem) {
		// The file path is the audio folder plus pojo.img and ".amr", the same folder the click
		// handler creates before downloading. The listener carries the row's w and position for
		// onStart; on an exception speechView gets message 1.
		try {
			mediaPlayer.play("/sdcard/DCIM/Camera/.audio"
							+ File.separator
							+ speechItem.pojo.img + ".amr",
					speechItem.pojo.w,
					new MyPlayerCompletionListener(speechItem.w,
							speechItem.position));
		} catch (Exception e) {
			e.printStackTrace();
			speechView.sendMsg(1);
			log.e("play Error:" + e.getMessage());
		}
	}

	private void setListener() {
		my_add.setOnClickListener(doClick);
		my_build.setOnClickListener(doClick);
		myList.setOnItemClickListener(itemClickListener);
		more_privateMsg.setOnClickListener(doClick);
		addIV.setOnClickListener(doClick);
		user_icon.setOnClickListener(doClick);
	}

	/**
	 * Reads the profile from dataCreator; any exception, a missing profile included, falls back to
	 * initMyInfo("my", uid). Then reads the posts, and if that throws, requests the first page.
	 */
	private void initData() {
		try {
			personInfoData = dataCreator.getMyInfoData();
			userName.setText(personInfoData.ni);
			uidTV.setText(String.format(getString(R.string.group_id),
					personInfoData.mn));
			if (Tools.isEmpty(personInfoData.idn)) {
				intro.setVisibility(View.GONE);
			} else {
				intro.setText(personInfoData.idn);
			}
			zhucedate.setText(String.format(getString(R.string.zhucedate),
					personInfoData.cdt));
			logindate.setText(String.format(getString(R.string.login_time),
					personInfoData.ldt));
			sex.setImageResource(personInfoData.sex == 0 ? R.drawable.sex_man
					: R.drawable.sex_woman);
			// uid is replaced by the profile's uid, so later posts and group requests use the
			// loaded profile's id.
			uid = personInfoData.uid;
			if (Tools.stringEquals(loginData.uid, uid)) {
				title.setText(R.string.me);
			} else {
				title.setText(R.string.material);
			}

			// Own page: add button, intro and login date are hidden. Another user's page: the add
			// icon is shown and more_privateMsg is hidden.
			if (Tools.stringEquals(uid, loginData.uid)) {
				addIV.setVisibility(View.GONE);
				intro.setVisibility(View.GONE);
				logindate.setVisibility(View.GONE);
			} else {
				addIV.setImageResource(R.drawable.add);
				more_privateMsg.setVisibility(View.GONE);
				more_privateMsg.setImageResource(R.drawable.more);
			}

		} catch (Exception e) {
			e.printStackTrace();
			initMyInfo("my", uid);
		}
		try {
			tdData = dataCreator.getMyHomeGroupMainData();
			setListData(tdData);
		} catch (Exception e) {
			getMyThreadsData(false);
		}
	}

	/**
	 * 跳转群主页
	 */
	HDialog goGroupHd = new HDDialog() {
		// Shared by every go() call: on a hit it cancels refCol and opens the group page only when
		// the parsed group data is OK; the error handler does nothing.
		@Override
		public void hit() {
			removeLoading();
			refCol.cancle();
			GroupMainData tmp = null;

			try {
				tmp = dataCreator.getGroupMainData();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (tmp != null && tmp.isOk()) {
				goNext(tmp.group_id, tmp.group_name);
			}
		}

		@Override
		public void error() {
		}
	};

	/**
	 * Requests group id's main info through ReadySkip with the arguments "0" and "10"; the
	 * returned protocol is kept in refCol, and goGroupHd handles the answer.
	 */
	private void go(String id) {
		showLoading();
		XMLRequestBodyers.GroupMainXML groupXML = new XMLRequestBodyers.GroupMainXML(
				this, id, "0", "10", "", "");
		ReadySkip rsSkip = new ReadySkip(goGroupHd, groupXML, refCol,
				(GroupsAppliction) getApplication());
		refCol = rsSkip.refGroupMainInfo(id);
	}

	private void goNext(String groupId, String gName) {
		Intent intent = new Intent(this, GroupMainACT.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("gName", gName);
		startActivity(intent);
	}

	/**
	 * Requests the viewed user's groups with k1 0, g1 100 and key gqwlst; PersionGroupDialog
	 * handles the answer, and the task is queued on the application.
	 */
	private void getPersionGroup() {
		showLoading();
		GroupListHandler3 h = new GroupListHandler3(this);
		XMLRequestBodyers.GroupListXML2 xml = new XMLRequestBodyers.GroupListXML2(
				getApplication(), "");
		xml.k1 = 0;
		xml.g1 = 100;
		xml.uid = uid;
		xml.key = "gqwlst";
		xml.gd = "0";
		HDefaultDialog hd = new PersionGroupDialog();
		// The first call creates persionCol; later calls reset it with the new handler and body
		// instead of building another.
		if (persionCol == null) {
			persionCol = new XmlProtocol(h, loginData.getUrl_group(), xml
					.toXml().getBytes(), hd, this);
		} else {
			persionCol.reset(h, loginData.getUrl_group(), xml.toXml().getBytes());
		}
		tempcol = persionCol;
		try {
			((GroupsAppliction) getApplication()).addTask(persionCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 活动详情
	 */
	private void activeDetail(String tel) {
		// Builds the detail request for the pojo field set by the tap handler, with handler 5, and
		// reuses actcol by reset after the first call. pojo is read again inside hit, so it must
		// still be the tapped row; a cancelled actcol drops the result.
		XMLRequestBodyers.ActivityXml actXml = new XMLRequestBodyers.ActivityXml(
				instance.getApplication(), pojo.w2);
		actXml.tel = tel;
		actXml.key = "ddet";
		actXml.actID = pojo.id;
		actXml.g1 = 20;
		actXml.k1 = 0;
		String actUrl = loginData.getUrl_activity();
		HDefaultDialog ad = new HDefaultDialog() {
			@Override
			public void error() {
				removeLoading();
				Toast.makeText(instance, getText(R.string.net_error),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void hit() {
				removeLoading();
				if (!actcol.isCancle()) {
					try {
						if (dataCreator.getActivityDataInstance().isOk()) {
							itemAdapter.notifyDataSetChanged();
							Intent intent = new Intent();
							intent.putExtra("refresh", false);
							intent.putExtra("group_id", pojo.w2);
							intent.setClass(instance, ActivityDetailACT.class);
							hutils.putCommonHeadIntent(intent, pojo.gn,
									pojo.sponsor, pojo.ns2, pojo.est);
							startActivity(intent);
						} else {
							Toast.makeText(instance,
									getText(R.string.operation_failed),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		if (actcol == null) {
			actcol = new XmlProtocol(
					HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes(), ad, instance);
		} else {
			actcol.reset(
					HandlerFactory.creator(5, this),
					actUrl, actXml.toDetailXml().getBytes());
		}
		tempcol = actcol;
		try {
			((GroupsAppliction) getApplication()).addTask(actcol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 投票
	 */
	private void toVote(String tel) {
		// Same pattern as activeDetail, with handler 8 and the vote URL; the loading dialog was
		// already shown by the tap handler, and VoteACT opens only on OK vote data.
		voteUrl = loginData.getUrl_vote();

		XMLRequestBodyers.VoteXml voteXml = new XMLRequestBodyers.VoteXml(
				instance.getApplication(), pojo.w2);
		voteXml.tel = tel;
		voteXml.voteID = pojo.id;
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (!votecol.isCancle()) {
					try {
						if (dataCreator.getVoteDataInstance().isOk()) {
							itemAdapter.notifyDataSetChanged();
							Intent intent = new Intent();
							intent.setClass(instance, VoteACT.class);
							hutils.putCommonHeadIntent(intent, pojo.gn,
									pojo.sponsor, pojo.ns2, pojo.est);
							startActivity(intent);
						} else {
							Toast.makeText(instance,
									getText(R.string.operation_failed),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				Toast.makeText(instance, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		};
		if (votecol == null) {
			votecol = new XmlProtocol(HandlerFactory.creator(
					8, this), voteUrl, voteXml
					.toVoteDetXml().getBytes(), svd, instance);
		} else {
			votecol.reset(
					HandlerFactory.creator(8, this),
					voteUrl, voteXml.toVoteDetXml().getBytes());
		}
		tempcol = votecol;
		try {
			((GroupsAppliction) getApplication()).addTask(votecol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 讨论详情
	 */
	private void toDiscussDet() {
		// showLoading here replaces the dialog the tap handler showed, because showDialogInner
		// removes before showing. The request asks for k1 0, g1 10, tp 2 through handler 301 (200
		// + 101).
		showLoading();
		XMLRequestBodyers.DiscussXml disXml = new XMLRequestBodyers.DiscussXml(
				instance.getApplication(), pojo.w2);
		disXml.tel = loginData.telephonyNumber;
		disXml.id = pojo.id;
		disXml.k1 = 0;
		disXml.g1 = 10;
		disXml.tp = 2;
		HDefaultDialog svd = new HDefaultDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (!discussCol.isCancle()) {
					try {
						if (dataCreator.getDiscussDataInstance().isOk()) {
							itemAdapter.notifyDataSetChanged();
							String ns = dataCreator.getDiscussDataInstance().ns;
							Intent intent = new Intent();
							intent.putExtra("ns", ns);
							intent.putExtra("group_tp", 2);
							intent.setClass(instance, DiscussDetACT.class);
							hutils.putCommonHeadIntent(intent, pojo.gn,
									pojo.sponsor, personInfoData.icon_ns,
									pojo.est);
							startActivity(intent);
						} else {
							Toast.makeText(instance,
									getText(R.string.operation_failed),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				removeLoading();
				if (!discussCol.isCancle()) {
					Toast.makeText(instance, getText(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		String discussUrl = loginData.getUrl_thread();
		if (discussCol == null) {
			discussCol = new XmlProtocol(HandlerFactory.creator(200 + 101,
					this), discussUrl, disXml.toDetDiscussXml().getBytes(), svd,
					instance);
		} else {
			discussCol.reset(HandlerFactory.creator(200 + 101, this),
					discussUrl, disXml.toDetDiscussXml().getBytes());
		}
		tempcol = discussCol;
		try {
			((GroupsAppliction) getApplication()).addTask(discussCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 语音详情
	 */
	private void toSpeechDet() {
		// ReadySkip.yuXinDeta sends the request and returns the protocol kept in audioCol. On OK
		// speech data the hit handler also calls refreshUI, which clears onLoading, before it
		// opens SpeechDetACT.
		showLoading();
		HDialog speechDialog = new HDDialog() {
			@Override
			public void hit() {
				removeLoading();
				if (!audioCol.isCancle()) {
					try {
						if (dataCreator.getSpeechData().isOk()) {
							itemAdapter.notifyDataSetChanged();
							refreshUI();
							Intent intent = new Intent(instance,
									SpeechDetACT.class);
							hutils.putCommonHeadIntent(intent, pojo.gn,
									pojo.sponsor, personInfoData.icon_ns,
									pojo.est);
							startActivity(intent);
						} else {
							Toast.makeText(instance,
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
				removeLoading();
				if (!audioCol.isCancle()) {
					Toast.makeText(instance, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		XMLRequestBodyers.YUXINDeta groupXML = new XMLRequestBodyers.YUXINDeta(
				instance.getApplication(), pojo.id, pojo.w2);
		ReadySkip rsSkip = new ReadySkip(speechDialog, groupXML, audioCol,
				(GroupsAppliction) instance.getApplication());
		audioCol = rsSkip.yuXinDeta();
		tempcol = audioCol;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Taps are ignored during a posts load. The tapped pojo goes to the field, the row
			// view's simple class name picks the detail request, and that request runs inside an
			// after-login task whose onSucceed first reloads loginData.
			if (!onLoading) {
				// Header views count in position but not in the adapter index: with one header, a
				// tap at position 3 gives p 2.
				p = position - myList.getHeaderViewsCount();
				pojo = ((AbsItem) itemAdapter.getItem(p)).pojo;
				// The dispatch below matches class names, so renaming a row view class sends its
				// taps to no branch.
				final String type = view.getClass().getSimpleName();
				log.d("t.w = " + pojo.w + ", t.id = " + pojo.id + "type--="
						+ type);

				showLoading();
				GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
					@Override
					public void onSucceed() {
						try {
							loginData = dataCreator.getLoginDataInstance();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						final String tel = loginData.telephonyNumber;
						if (GroupLaunchActivityItemView.class.getSimpleName()
								.equals(type)) {
							activeDetail(tel);
						} else if (GroupLaunchVoteItemView.class
								.getSimpleName().equals(type)) {
							Util
									.updateFuncStatistics(instance,
											"vote", loginData.uid);
							toVote(tel);
						} else if (GroupLaunchDiscussView.class
								.getSimpleName().equals(type)) {
							toDiscussDet();
						} else if (Tools.stringEquals(GroupLaunchSpeechView.class
								.getSimpleName(), type)) {
							toSpeechDet();
						} else if (Tools.stringEquals(GroupLaunchMsgView.class
								.getSimpleName(), type)) {
							go(pojo.w);
						}
					}

					@Override
					public void onFall() {
						// Removes the loading dialog unless discussCol exists and was cancelled.
						if (discussCol == null || !discussCol.isCancle()) {
							removeLoading();
						}
					}

					@Override
					public void onError() {
						// Removes the dialog unless the protocol for the tapped type exists and
						// was cancelled; voice and message taps always remove it.
						if (GroupLaunchActivityItemView.class.getSimpleName()
								.equals(type)) {
							if (actcol == null || !actcol.isCancle()) {
								removeLoading();
							}
						} else if (GroupLaunchVoteItemView.class
								.getSimpleName().equals(type)) {
							if (votecol == null || !votecol.isCancle()) {
								removeLoading();
							}
						} else if (GroupLaunchDiscussView.class
								.getSimpleName().equals(type)) {
							if (discussCol == null || !discussCol.isCancle()) {
								removeLoading();
							}
						} else {
							removeLoading();
						}
					}
				};
				((GroupsAppliction) getApplication()).addAfterLoginTask(il);
			}
		}
	};

	/**
	 * 上拉
	 */
	protected void getMoreData() {
		onLoading = true;
		getMyThreadsData(true);
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// Updates both group count buttons and clears onLoading; the two branches end the same
		// way.
		refreshMyOrJoinGroupNem();
		if (isMore) {
			onGetMoreOver();
		} else {
			onLoadingOver();
		}
	}

	/**
	 * 数量
	 */
	private void refreshMyOrJoinGroupNem() {
		// Each button shows a count above its label, joined by <br/>: cg "3" gives "3<br/>" plus
		// the label. An empty count shows 0, and any exception shows 0 on both.
		try {
			MyHomeGroupMainData obj = dataCreator.getMyHomeGroupMainData();
			my_build.setText(Html.fromHtml((Tools.isEmpty(obj.cg) ? 0
					: obj.cg)
					+ "<br/>" + getString(R.string.my_build)));
			my_add.setText(Html.fromHtml((Tools.isEmpty(obj.jg) ? 0
					: obj.jg)
					+ "<br/>" + getString(R.string.my_add)));
		} catch (Exception e) {
			my_build.setText(Html.fromHtml(0 + "<br/>"
					+ getString(R.string.my_build)));
			my_add.setText(Html.fromHtml(0 + "<br/>"
					+ getString(R.string.my_add)));
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		onLoading();
		getMyThreadsData(false);
	}

	void onLoading() {
		onLoading = true;
	}

	void onLoadingOver() {
		onLoading = false;
	}

	void onGetMoreOver() {
		onLoading = false;
	}

	private void setIcon() {
		// Falls back to default_my when there is no profile or no icon_ns; otherwise the
		// AsyncImageView loads the URL given by Constants.getZeroPic.
		if (personInfoData == null) {
			user_icon.setImageResource(R.drawable.default_my);
			return;
		}
		String ns = personInfoData.icon_ns;
		if (Tools.isEmpty(ns)) {
			user_icon.setImageResource(R.drawable.default_my);
		} else {
			user_icon.setUrl(Constants.getZeroPic(ns));
		}

	}

	/**
	 * Keeps the protocol given when the dialog is built and cancels it when the dialog is
	 * cancelled; an exception, such as a null protocol, is swallowed.
	 */
	private final class MyOnCancelListener implements DialogInterface.OnCancelListener {
		XmlProtocol col;

		public MyOnCancelListener(XmlProtocol col) {
			this.col = col;
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			try {
				col.cancle();
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every handled id gets a cancelable indeterminate progress dialog, and the id picks what
		// cancelling stops: 0 myOrjoinCol, 1 col_more, DLG_Loading tempcol. Other ids return null.
		ProgressDialog dialog = new ProgressDialog(this);
		String msg = getString(R.string.loading);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		switch (id) {
		case 0:
			dialog.setOnCancelListener(new MyOnCancelListener(myOrjoinCol));
			break;
		case 1:
			dialog.setOnCancelListener(new MyOnCancelListener(col_more));
			break;

		case DLG_Loading:
			dialog.setOnCancelListener(new MyOnCancelListener(tempcol));
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					// Back cancels myOrjoinCol when it is set and dismisses the dialog; dismiss
					// does not fire the cancel listener, and returning true stops the default back
					// handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (myOrjoinCol != null)
							myOrjoinCol.cancle();
						dialog.dismiss();
						ret = true;
					}
					return ret;
				}
			});
			break;
		default:
			dialog = null;
		}
		return dialog;

	}

	/**
	 * Offers camera, gallery or cancel. Both image choices need mounted external storage and
	 * delete leftover temp images first; camera uses request 10, gallery 12, and cancel does
	 * nothing.
	 */
	private void initStartDialog() {
		final CharSequence[] items = { getString(R.string.camare),
				getString(R.string.local), getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.edit_photo);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(instance,
							getString(R.string.sdcard_exception),
							Toast.LENGTH_LONG).show();
				} else {
					delTempBitmap();
					if (item == 0) {
						Util.updateFuncStatistics(MyHomeACT.this,
								"take_photo", loginData.uid);
						groupUtil.startImageCapture(10, false);
					} else if (1 == item) {
						Util.updateFuncStatistics(MyHomeACT.this,
								"head_icon", loginData.uid);
						groupUtil
								.openFileImageGridACT2(12);
					}
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Removes both temp images so the next capture or pick is not confused with an old file.
	 */
	private void delTempBitmap() {

		File tempIcon = new File(icon_path + "/test.jpg");

		if (tempIcon.exists()) {
			tempIcon.delete();
		}

		tempIcon = new File(icon_path + "/test2.jpg");

		if (tempIcon.exists()) {
			tempIcon.delete();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 10:
			try {
				// resultCode 0 is Activity.RESULT_CANCELED, so an aborted capture ends here.
				if (resultCode == 0) {
					return;
				}
				// Cropping starts only when groupUtil reports a captured image.
				if (groupUtil.isCatureImg()) {
					groupUtil.doCropPhoto();
				} else {
					return;
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG)
						.show();
			}
			break;

		case 11:
			// Uses test.jpg if it already exists; otherwise the bitmap from the result's "data"
			// extra is written there. A missing intent, extras or bitmap ends without opening the
			// cropper.
			File tempIcon = new File(icon_path + "/test.jpg");
			if (!tempIcon.exists()) {
				if (intent == null)
					return;
				Bundle extras = intent.getExtras();
				if (extras == null)
					return;
				Bitmap p = extras.getParcelable("data");
				if (p == null)
					return;
				GroupUtil.writeBitmap(p, tempIcon);
			}
			Intent in = new Intent(this, HCutPhotoACT.class);
			in.putExtra("PotoName", "test.jpg");
			in.putExtra("icon_path", icon_path);
			in.putExtra("origin", "my");
			startActivity(in);
			break;

		case 12:
			// Opens HCutPhotoACT on test.jpg without checking the result code.
			testFile(icon_path + "/test.jpg");
			Intent in2 = new Intent(this, HCutPhotoACT.class);
			in2.putExtra("PotoName", "test.jpg");
			in2.putExtra("icon_path", icon_path);
			in2.putExtra("origin", "my");
			startActivity(in2);
			break;
		case 23: // 退出
			// resultCode 20 from MoreACT (request 23) logs the logout, cancels all notifications
			// and closes this page.
			if (resultCode == 20) {
				Util.updateStatistics(instance, "logout");
				GroupsAppliction app = (GroupsAppliction) application;
				app.myNotiManager.cancelAll();
				finish();
			}
			break;
		case 100:
			reload();
			break;
		case 102:// 从我参加的和我创建的 跳转群首页
			// Returning from a group list with 202 reloads the first page of posts.
			if (resultCode == 202) {
				getMyThreadsData(false);
			}
			break;
		}
		// Checked for every request code: resultCode 13 reloads the avatar.
		switch (resultCode) {
		case 13:
			setIcon();
			break;
		}

	}

	private void testFile(String path) {
		File file = new File(path);
		if (file.exists()) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity has a parent, back goes to the parent's onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载我的贴子
	 */
	private void getMyThreadsData(boolean action) {
		log.d("getMyThreadsData flag:" + action);
		String tel = loginData.telephonyNumber;
		XMLRequestBodyers.TrendsXml trendsXml = new XMLRequestBodyers.TrendsXml(
				getApplication(), action ? "" + K1 : "0", "" + G1, "", tag_key, tel);
		trendsXml.uid = uid;
		ReadySkip rsSkip = new ReadySkip(new GetMyThrendsDialog(), trendsXml,
				myThrendsCol, (GroupsAppliction) getApplication());
		// A load-more starts at K1, anything else at "0". The returned protocol replaces
		// myThrendsCol so the next call reuses it.
		myThrendsCol = rsSkip.getMyThreadsData2(action);
	}

	/**
	 * Handles the posts responses. OK data goes through setListData; non-OK data ends the pull
	 * view's refresh or load-more state and shows a network error. The finally clears isMore and
	 * isRefresh only after setListData has read them.
	 */
	class GetMyThrendsDialog extends HDDialog {

		@Override
		public void hit() {
			MyHomeGroupMainData tdData;
			try {
				tdData = dataCreator.getMyHomeGroupMainData();
				if (tdData.isOk()) {
					setListData(tdData);
				} else {
					if (isMore) {
						mPullDownView.onLoadMoreComplete();
					} else {
						mPullDownView.onRefreshComplete();
					}
					showToast(R.string.net_error);
					onLoadingOver();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isMore = false;
				isRefresh = false;
			}

		}

		@Override
		public void error() {
			if (isMore) {
				mPullDownView.onLoadMoreComplete();
			} else {
				mPullDownView.onRefreshComplete();
			}
			isMore = false;
			isRefresh = false;
			refreshUI();
			Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * On an OK group list, opens SelectGroupACT with from_where 6, the viewed uid and the
	 * profile's adf under request 102; otherwise shows the server text srsh_s4.
	 */
	class PersionGroupDialog extends HDefaultDialog {
		@Override
		public void hit() {
			removeLoading();
			onLoadingOver();
			GroupListData tmp = null;
			try {
				tmp = dataCreator.getGroupListData4();
				if (tmp.isOk()) {
					Intent intent = new Intent(instance, SelectGroupACT.class);
					intent.putExtra("from_where", 6);
					intent.putExtra("uid", uid);
					intent.putExtra("hePromission", personInfoData.adf);
					startActivityForResult(intent, 102);
				} else {
					showToast(tmp.srsh_s4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			removeLoading();
			showToast(R.string.net_error);
		}
	}

	/**
	 * A fresh load replaces all rows with groups_list, while a load-more appends groups_list from
	 * index K1 onward. Example: K1 10, l1 25 and 20 entries append entries 10 to 19, so
	 * groups_list must hold every post loaded so far.
	 */
	private void setListData(MyHomeGroupMainData tdData2) {
		tdData = tdData2;
		trends.clear();
		trends.addAll(tdData.groups_list);
		if (!isMore) {
			addDataToAdapter(tdData.groups_list, false);
		} else if (isMore && K1 < Integer.valueOf(tdData.l1)) {
			addDataToAdapter(tdData.groups_list.subList(K1,
					tdData.groups_list.size()), isMore);
		}
		// hasMore stays true while the adapter holds fewer rows than l1: 20 rows with l1 25 gives
		// true, 25 gives false.
		mPullDownView.setHasMore(itemAdapter.getCount() < Integer
				.valueOf(tdData2.l1) ? true : false);
		log.d("trends.size = " + trends.size() + " , L1 = "
				+ tdData2.l1);
		if (isMore) {
			mPullDownView.onLoadMoreComplete(Hutils.getTime());
		} else {
			mPullDownView.onRefreshComplete(Hutils.getTime());
		}
		// A load from the start (first load, refresh, reload) sets the offset to one page (G1 =
		// 10); a load-more adds a page: 10 -> 20 -> 30. This must run after the adapter update
		// above, which still reads the old K1.
		if (!isMore) {
			this.K1 = G1;
		} else {
			this.K1 += G1;
		}
		log.d("refresh:" + isRefresh + ", k1:" + K1);
		refreshUI();
	}

	/**
	 * 跳转我参加和我创建的群
	 */
	private void startMyGroupActivity(String g1) {
		// The group kind travels as the BUILD_ADD extra and through the static
		// MyBuildOrJoinGroupACT.ACTION; SINGLE_TOP reuses an instance already on top, and request
		// 102 lets a 202 result reload posts.
		Intent intent = new Intent();
		intent.putExtra(BUILD_ADD, g1);
		MyBuildOrJoinGroupACT.ACTION = g1;
		intent.setClass(instance, MyBuildOrJoinGroupACT.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("uName", userName.getText());
		intent.putExtra("uid", uid);
		startActivityForResult(intent, 102);

	}

	/**
	 * 获取我创建或我加入的群数据
	 */
	private void getMyOrJoinGroup(String ba, boolean useCache, boolean flag) {
		// Clears the cached group data, shows loading and requests kind ba for uid with start "0"
		// and over "100". The last argument tells ReadySkip whether ba is BUILD, and the kind is
		// stored in myGroupType and as the protocol tag for the response handler.
		dataCreator.clearMyOrJoinGroupData();
		showLoading();
		String start = "0";
		String over = "100";
		String qd = ba;
		myGroupType = ba;
		XMLRequestBodyers.GetGroupInfoXML getGroupInfoXML = new XMLRequestBodyers.GetGroupInfoXML(context, start, over, qd);
		getGroupInfoXML.uid = uid;
		ReadySkip readySkip = new ReadySkip(new GetMyOrJoinGroupDialog(), getGroupInfoXML, myOrjoinCol, (GroupsAppliction) getApplication());
		myOrjoinCol = readySkip.getMyOrJoinGroupListData(useCache, qd, Tools.stringEquals(ba, 0 + ""));
		myOrjoinCol.setTag(qd);
	}

	/**
	 * 我创建的群和我参加的群
	 */
	class GetMyOrJoinGroupDialog extends HDDialog {
		@Override
		public void hit() {

			// Once myOrjoinCol was cancelled, responses are dropped. BUILD reads the built-groups
			// data, any other kind the joined-groups data, and the tag becomes the kind passed on.
			if (!myOrjoinCol.isCancle()) {
				removeLoading();
				try {

					MyOrJoinGroupData data;
					if(Tools.stringEquals(myGroupType, BUILD)){
						data = dataCreator.getMyOrBuildGroupData();
					}else{
						data = dataCreator.getMyOrJoinGroupData();
					}

					if (data.isOk()) {
						String flag = (String) myOrjoinCol.getTag();
						startMyGroupActivity(flag);
					} else {
						Toast.makeText(context, R.string.net_error,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			if (!myOrjoinCol.isCancle()) {
				removeLoading();
				Toast
						.makeText(context, R.string.net_error,
								Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 缓存我创建的群和我参加的群
	 */
	private boolean getMyGroupsCacheData(String re) {
		// Returns CacheHelper.useCache's answer for the groups cache file whose name ends with re,
		// using handler 68.
		return CacheHelper.useCache(HandlerFactory.creator(68, this),
				"/data/data/miriren.groups/cache/groupmain/mygroups" + re);
	}

	@Override
	protected void showDialogInner(int id) {
		// Removing before showing makes onCreateDialog run again, so each show reads the current
		// protocol fields.
		removeDialog(id);
		showDialog(id);
	}

	protected void showLoading() {
		showDialogInner(DLG_Loading);
		isLoading = true;
		taskCanceled = false;
	}

	/**
	 * Exceptions from removeDialog are ignored; the flags are set whether or not a dialog was
	 * showing.
	 */
	protected void removeLoading() {
		try {
			removeDialog(DLG_Loading);
		} catch (Exception e) {
		}
		isLoading = false;
		taskCanceled = true;
	}

	private void setUp() {
		Intent intent = new Intent(instance, SetupACT.class);
		startActivity(intent);
	}

	/**
	 * 个人资料
	 */
	private void myInfo() {
		Intent i = new Intent();
		i.setClass(instance, MyInfoACT.class);
		startActivityForResult(i, 100);
	}

	/**
	 * 更多资料
	 */
	private void initMoreInfo() {
		// With cached more-data holding sendInfo_rp, MoreACT opens at once; a null value is turned
		// into an exception so the catch path fetches it after login, using ba "my" or "he", with
		// dialog 1 shown. The message state is saved as true when sendInfo_rp is "0".
		try {
			String sendInfoRp = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp;
			if (sendInfoRp == null) {
				throw new NullPointerException();
			}
			Intent intent = new Intent(instance, MoreACT.class);
			startActivityForResult(intent, 23);
			boolean isNoRp = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp.equals("0") ? true : false;
			SettingHelper.setMsgState(instance, isNoRp);
		} catch (Exception e) {
			showDialog(1);

			GroupsAppliction.IafterLogin il = new GroupsAppliction.IafterLogin() {
				@Override
				public void onSucceed() {

					String ba = "";
					GroupsAppliction appliction = (GroupsAppliction) getApplication();
					if (Tools.stringEquals(uid, loginData.uid)) {
						ba = "my";
					} else {
						ba = "he";
					}

					XMLRequestBodyers.My exaxml = new XMLRequestBodyers.My(
							instance.getApplication(), ba, uid);
					ReadySkip rsSkip = new ReadySkip(new GoMoreDialog(), exaxml,
							col_more, appliction);
					try {
						col_more = rsSkip.getMoreInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFall() {
					myDismissDialog(1);
				}

				@Override
				public void onError() {
					myDismissDialog(1);
				}
			};
			((GroupsAppliction) getApplication()).addAfterLoginTask(il);
		}
	}

	/**
	 * Once col_more was cancelled, nothing happens. Otherwise MoreACT opens under request 23 only
	 * when srsh_s3 is "OK", the message state is saved, and dialog 1 closes.
	 */
	class GoMoreDialog implements HDialog {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			if (!col_more.isCancle()) {
				try {
					MoreData tmp2 = Hutils.getDataCreator(instance).getMoreData();
					String str = tmp2.srsh_s3;
					if ("OK".equals(str)) {
						Intent intent = new Intent(instance, MoreACT.class);
						startActivityForResult(intent, 23);
						boolean isNoRp = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp.equals("0") ? true: false;
						SettingHelper.setMsgState(instance, isNoRp);
					} else {
						Toast.makeText(instance,
								getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDismissDialog(1);
			}
		}

		@Override
		public void error() {
			if (!col_more.isCancle()) {
				myDismissDialog(1);
				Toast.makeText(instance, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.my_home;
	}

	/**
	 * An empty downloaded file counts as no icon: it is deleted and default_my shown; otherwise
	 * the file is decoded into the avatar. iconFile must be set before a request uses this
	 * handler.
	 */
	class DownIconDialog extends HDDialog {

		@Override
		public void hit() {
			if (iconFile.length() == 0) {
				iconFile.delete();
				user_icon.setImageResource(R.drawable.default_my);
			} else {
				Bitmap p = BitmapFactory
						.decodeFile(iconFile.toString());
				user_icon.setImageBitmap(p);
			}
		}

		@Override
		public void error() {
		}
	}

	/**
	 * Clearing isMore first makes setListData replace the rows and reset K1; audio that is playing
	 * is stopped before the reload.
	 */
	@Override
	public void onRefresh() {
		isMore = false;
		isRefresh = true;
		if (isPlaying && mediaPlayer != null) {
			mediaPlayer.stop();
		}
		refresh();
	}

	/**
	 * isMore set first makes setListData append from K1 and add G1 to it.
	 */
	@Override
	public void onLoadMore() {
		isMore = true;
		isRefresh = false;
		getMoreData();
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Menu ids 0, 1 and 2 open the profile, settings and the more page; any other id is left
		// to the superclass.
		switch (item.getItemId()) {
		case 0:
			myInfo();
			break;
		case 1:
			setUp();
			break;
		case 2:
			initMoreInfo();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears open_stop before playComplete, so a later play() call does not restart audio.
	 */
	public void stopVoice() {
		open_stop = false;
		playComplete();

	}

	/**
	 * Lets play() start audio again; reload is the only caller here.
	 */
	public void open() {
		open_stop = true;
	}

	/**
	 * Drives the play state from MyMediaPlayer callbacks: onStart records the speechId and
	 * position it was built with, and completion and error reset them to empty and -1.
	 */
	private class MyPlayerCompletionListener implements
			MyMediaPlayer.PlayerCompletionListener {
		int callPosition;
		String speechId;

		public MyPlayerCompletionListener(String speechId, int callPosition) {
			this.speechId = speechId;
			this.callPosition = callPosition;
		}

		@Override
		public void onCompletion() {
			isPlaying = false;
			pt = 0;
			playId = "";
			playPosition = -1;
			itemAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			isPlaying = true;
			playId = speechId;
			playPosition = callPosition;
			pt = 0;
			speechView.change(0);
		}

		@Override
		public void onError() {
			isPlaying = false;
			pt = 0;
			playId = "";
			playPosition = -1;
			itemAdapter.notifyDataSetChanged();
			mediaPlayer.stop();
		}

		@Override
		public void proccess(float posPlay) {
			isPlaying = true;
			// Progress is rounded through fd, and rows redraw only while the tapped row is inside
			// the shifted visible range.
			pt = Float.valueOf(fd.format(posPlay));
			if (playingIsVisable() && isPlaying) {
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	class ItemChildClickHandler implements
			ItemChildViewOnclickListen {
		@Override
		public void onClick(View v, Item item, ItemView itemView) {
			// click_position is computed for every child click before the switch, so getSerAudio
			// and playingIsVisable see the tapped row.
			click_position = myList.getPositionForView(v)
					- myList.getHeaderViewsCount();
			switch (v.getId()) {
			case R.id.shareLL:
				getShareGroupList(((AbsItem) item).pojo.id);
				break;
			case R.id.group_discuss_img:
				Util.updateFuncStatistics(MyHomeACT.this,
						"_image", loginData.uid);
				createMTDLG(((AbsItem) item).pojo.img);
				break;
			case R.id.playRL1:// 语音item
				GroupLaunchSpeechItem speechItem = (GroupLaunchSpeechItem) item;
				speechView = (GroupLaunchSpeechView) itemView;
				// Tapping the row that is playing stops it. Otherwise a saved audio file for img
				// plays at once, and a missing one is downloaded after the audio folder is
				// created.
				if (Tools.stringEquals(playId, speechItem.w) && isPlaying) {
					playComplete();
				} else {
					if (groupUtil.isExist(speechItem.pojo.img)) {
						player(speechItem);
					} else {
						File dir = new File("/sdcard/DCIM/Camera/.audio");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						getSerAudio(speechItem);
					}
				}
				break;
			}
		}
	}
}
