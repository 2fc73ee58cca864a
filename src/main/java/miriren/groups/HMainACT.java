/*
 * Runs the app's main screen: a horizontal sliding layout with a left menu list (fixed entries
 * followed by the user's groups) and a content pane holding a pull-to-refresh feed of group
 * summary items (activities, votes, discussions, voice speeches and messages). Each server request
 * is built as an XML body, sent through XmlProtocol or ReadySkip, and often queued behind login
 * with IafterLogin. Results come back on HDialog callbacks, which read the parsed data from
 * dataCreator and then update adapters or open a detail activity. Several fields are shared across
 * these steps: tempCol is the request that progress dialog 0 cancels, itemclicked blocks a second
 * tap until a callback clears it, and menuOut decides which pane reacts to clicks. Voice items are
 * downloaded and then played through MyMediaPlayer, and the playback fields drive redraws of the
 * feed.
 */
package miriren.groups;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.core.listener.SizeCallbackForMenu;
import com.mellario.core.listener.SmoothSizeCallback;
import com.mellario.core.po.SectionListItem;
import com.mellario.core.ui.FloatHeaderListView;
import com.mellario.core.ui.HllHorizontalScrollView;

import miriren.groups.GroupsAppliction.IafterLogin;
import miriren.groups.act.BaseACT;
import miriren.groups.act.GroupMainACT;
import miriren.groups.act.MoreACT;
import miriren.groups.act.MyHomeACT;
import miriren.groups.act.NewGroupACT;
import miriren.groups.act.RecommendACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.act.TrendsLetterMessageACT;
import miriren.groups.adapter.GroupAdapter;
import miriren.groups.comment.ActivityDetailACT;
import miriren.groups.comment.DiscussDetACT;
import miriren.groups.comment.SpeechDetACT;
import miriren.groups.comment.TopicACT;
import miriren.groups.comment.VoteACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.listener.ClickListenerForScrolling;
import miriren.groups.listener.ClickListenerForScrolling.MenuScrollOnClickListener;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.GroupSummaryData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.HeartbeatNumData;
import miriren.groups.parser.MoreData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.task.AsyncVoiceTask;
import miriren.groups.task.UploadAddressBookTask;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.SimplePullDownView.OnRefreshListioner;
import miriren.groups.util.DBUtil;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.DialogUtils.DialogCallBack;
import miriren.groups.util.DialogUtils.ProcessDialogCallBack;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaPlayer.PlayerCompletionListener;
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
import miriren.groups.widget.itemview.GroupLaunchInfoItemView;
import miriren.groups.widget.itemview.GroupLaunchMsgView;
import miriren.groups.widget.itemview.GroupLaunchSpeechView;
import miriren.groups.widget.itemview.GroupLaunchVoteItemView;
import miriren.groups.widget.itemview.ItemChildViewOnclickListen;
import miriren.groups.widget.itemview.ItemView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HMainACT extends BaseACT implements OnRefreshListioner {
	/**
	 * Result code passed with the exit confirmation from onKeyDown; the back callback matches it,
	 * saves the summary and group caches, then finishes.
	 */
	private static final int EXIT = 0;
	private Hutils hutils;
	/**
	 * Callback handed to UploadAddressBookTask by upL; both outcomes close the progress dialog,
	 * and any exception raised while reading the result is only printed.
	 */
	HDialog uplDialog = new HDDialog() {
		@Override
		public void hit() {
			try {
				dismissProgress();
				BaseData data = dataCreator.getIsOk();
				data.isOk();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			dismissProgress();
		}
	};
	private DialogUtils dialogUtils;
	private GroupUtil groupUtil;
	private GroupListData mGlData;
	private GroupAdapter glAdapter;
	private FloatHeaderListView listView;
	/**
	 * Each holder is passed into ReadySkip on every request and replaced by the protocol ReadySkip
	 * returns; groupCol belongs to getGroupList and summaryCol to refreshSummaryData.
	 */
	private XmlProtocol groupCol, summaryCol;
	protected XmlProtocol grouplistcol, summaryMoreCol;
	/**
	 * baseGroupPOJOs holds only the fixed menu entries from initData, and qGroupPOJOs holds those
	 * entries followed by one entry per group; equal sizes mean the user has no groups loaded.
	 */
	private ArrayList<SectionListItem> baseGroupPOJOs;
	private ArrayList<SectionListItem> qGroupPOJOs;
	private ArrayList<GroupMainPOJO> summaryPOJOs;
	private GroupSummaryData summaryData;
	private HeartbeatNumData hNumData;
	/**
	 * Static flags shared by the tips bar logic: isShow is true when margin found at least one
	 * positive counter, and msgNum is their total, shown on the message center menu entry.
	 */
	static boolean isShow = false;
	static int msgNum;
	protected int g1;
	/**
	 * Adapter index of the child view last clicked in the summary list, with header views
	 * subtracted; it stays -1 until the first click.
	 */
	public int click_position = -1;
	public String playId = "";
	public int playPosition = -1;
	/**
	 * Set to true by open() in doResume and to false by stopVoice() in onPause; play() only starts
	 * audio while it is true, so a download that ends after pause stays silent.
	 */
	private boolean open_stop;
	private boolean isPlaying;
	private MyMediaPlayer mediaPlayer;
	/**
	 * Playback progress rounded to one decimal through fd; it resets to 0 on start, completion and
	 * error.
	 */
	public float pt;
	/**
	 * Positive-click handler for the choice and alert dialogs, keyed by result code: EXIT saves
	 * caches and quits, 200 is the delete menu, 201 a confirm list, and any other code opens
	 * loginData.url in a view intent.
	 */
	private DialogCallBack back = new DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case EXIT:
				try {
					// A statistics event is logged before leaving, and any exception in this block
					// only skips the rest of the exit path.
					Util.updateStatistics(instance, "_exit");
					// save the summary cache and the group list off the UI thread
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							CacheHelper.saveGroupSummaryDataObjCache(
									summaryData, loginData.uid);
							DBUtil.saveGroupList(instance, mGlData);
							return null;
						}
					}.execute();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 200:
				// Code 200 comes from longClickDialog with the items delete and cancel, so which 0
				// is the delete entry and leads to confirmation dialog 6.
				if (which == 0) {
					showDialog(6);
				}
				break;
			case 201:
				String[] items = { getString(R.string.confirm),
						getString(R.string.cancel) };
				Context dialogContext = new ContextThemeWrapper(instance,
						android.R.style.Theme_Light);
				// The confirm list only appears when the pending delete item reports isCd.
				if (delGp.isCd()) {
					dialogUtils.showChoiceAlertDialog(R.string.delete_cofirm,
							dialogContext, items, back, 200);
				}
				break;
			default:
				overStartACT(new Intent(Intent.ACTION_VIEW,
						Uri.parse(loginData.url)), false);
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
		}
	};
	/**
	 * Key handler for progress dialog 0 and cancel handler for dialog 1. Releasing back on dialog
	 * 0 cancels whatever request tempCol holds and frees itemclicked; cancelling dialog 1 cancels
	 * the more-info request. Returning false lets default key handling still run.
	 */
	private ProcessDialogCallBack processBack = new ProcessDialogCallBack() {

		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int resultCode) {
			if (resultCode == 0 && event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				itemclicked = false;
				if (tempCol != null) {
					tempCol.cancle();
				}
			}
			return false;
		}

		@Override
		public void doCancelClick(DialogInterface dialog, int resultCode) {
			if (resultCode == 1) {
				try {
					// col_more can still be null if no more-info request was made; the empty catch
					// covers that case.
					col_more.cancle();
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Summary item of the last accepted click; the hit callbacks read gn, sponsor, ns2 and est
	 * from it once the response arrives, so a newer click replaces what they see.
	 */
	private GroupMainPOJO pojo;
	/**
	 * Image ids of voice files being downloaded; getSerAudio adds an id and play removes it.
	 */
	public ArrayList<String> listFlag;
	private SimplePullDownView mPullDownView;

	private String tel;
	private XmlProtocol actCol;
	private XmlProtocol voteCol;
	private XmlProtocol discussCol;
	private XmlProtocol col;
	private XmlProtocol uplCol;
	private Animation rotateAnim;
	/**
	 * Widths in pixels worked out once by setBaseProp from the screen width and used by
	 * prepareSpeech to size speech bars.
	 */
	private int maxBarWidth;
	private int baseW;
	private int slid;
	private int speechBarWidth;
	GroupLaunchSpeechItem speechItem;
	/**
	 * Group chosen from the menu or from a summary item; groupId falls back to the group id in the
	 * current group main data when empty.
	 */
	protected String gname, groupId, t;
	/**
	 * True only during a load-more request; onLoadMore sets it, and GroupSummaryDialog clears it
	 * in finally and in error.
	 */
	private boolean isMore;

	private View contentView;
	private View leftView;
	private HllHorizontalScrollView scrollView;
	private ImageView btnSlide;
	private ImageView topic_start;
	private ListView summaryListView;
	private Application application;
	private XmlProtocol refCol;

	private ItemAdapter itemAdapter;
	public GroupLaunchSpeechView speechView;
	protected String discussImg;
	private ClickListenerForScrolling scrolling;
	private XmlProtocol addPraiseCol;
	private XmlProtocol col_more;
	/**
	 * pageSize is the page length used for speech detail requests; pageOffset is reset to 0 by
	 * refreshSummaryData and moved to 10 or by +10 after each successful summary load.
	 */
	private final int pageSize = 10;
	private int pageOffset = 0;
	private XmlProtocol delItem;
	
	/**
	 * Order matters here: setBaseProp must set the bar widths before any speech item is built,
	 * initData must fill the menu lists before initView hands them to GroupAdapter, and the feed
	 * is filled only after initView has created itemAdapter, summaryListView and mPullDownView.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Publishes this instance through a static field on the application class so other code
		// can reach the main screen.
		GroupsAppliction.mHMainACT = this;

		instance = this;
		application = this.getApplication();
		setBaseProp();
		scrollView = (HllHorizontalScrollView) findViewById(R.id.scrollView);
		dialogUtils = new DialogUtils(instance);
		mGlData = new GroupListData();
		baseGroupPOJOs = new ArrayList<SectionListItem>();
		qGroupPOJOs = new ArrayList<SectionListItem>();
		summaryPOJOs = new ArrayList<GroupMainPOJO>();
		groupUtil = new GroupUtil(this);
		mediaPlayer = new MyMediaPlayer();
		listFlag = new ArrayList<String>();
		hutils = new Hutils(instance);
		// US symbols force '.' as the decimal separator, so the text that proccess gets back can
		// be parsed by Float.valueOf; for example 0.46f formats as "0.5".
		fd = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

		rotateAnim = AnimationUtils.loadAnimation(application,
				R.anim.rotate_downloading);
		// Makes sure the hidden camera directories exist before any image or discussion path under
		// them is used.
		GroupUtil.mkFile("/sdcard/DCIM/.Camera");// 创建发圈圈的目录
		GroupUtil.mkFile("/sdcard/DCIM/Camera/.big");// 创建发圈圈的目录
		receiverPush();
		initData();
		initView();
		initTips();

		summaryData = dataCreator.getGroupSummaryData();

		// Summary data already held by dataCreator is shown at once; otherwise the pull-down view
		// shows its first-load state and a request is queued.
		if (summaryData != null && summaryData.groups_list.size() > 0) {
			summaryPOJOs = summaryData.groups_list;
			addDataToAdapter(summaryPOJOs, false);
		} else {
			mPullDownView.onFirstLoad();
			getGroupSummaryList();
		}
	}

	@Override
	protected void doResume() throws Exception {
        // Clears the tap guard so a click that was interrupted by leaving the screen does not
        // block the next one.
        itemclicked = false;
		open();
		log.d("listRef:" + dataCreator.getFlagPOJO().groupListRef + "mainRef:"
				+ dataCreator.getFlagPOJO().groupMainRef + "selfMeteriaRef:"
				+ dataCreator.getFlagPOJO().selfMeteriaRef + "newGroupFinish:"
				+ dataCreator.getFlagPOJO().newGroupFinish
				+ "removeGroupFinish:"
				+ dataCreator.getFlagPOJO().removeGroupFinish);
		// Each flag in FlagPOJO asks for one part to be reloaded. groupListRef and groupMainRef
		// are cleared by the dialogs once the load succeeds; the three flags below are cleared
		// here right after the local rebuild.
		if (dataCreator.getFlagPOJO().groupListRef) {
			getGroupList();
		}
		if (dataCreator.getFlagPOJO().groupMainRef || summaryData == null) {
			getGroupSummaryList();
		}
		if (dataCreator.getFlagPOJO().selfMeteriaRef || dataCreator.getFlagPOJO().newGroupFinish || 
				dataCreator.getFlagPOJO().removeGroupFinish) {
			reloadGroupList();
			dataCreator.getFlagPOJO().selfMeteriaRef = false;
			dataCreator.getFlagPOJO().newGroupFinish = false;
			dataCreator.getFlagPOJO().removeGroupFinish = false;

		}

		// Start-topic visibility and the tips bar are recomputed on every resume, because other
		// screens may have changed the group list or the push counters.
		setStartTopic();
		margin();
	}

	/**
	 * Rebuilds the fixed entries (picking up the current msgNum) and the group entries, then sets
	 * the adapter again so the menu list redraws from scratch.
	 */
	private void reloadGroupList() {
		initData();
		addGroups();
		glAdapter.setListData(qGroupPOJOs);
		listView.setAdapter(glAdapter);
		listView.invalidate();
	}

	/**
	 * With summary items the start-topic button is shown. With none, a user with no groups (list
	 * sizes equal) gets the "try" section of the empty header and no start button, while a user
	 * who has groups gets the topic controls.
	 */
	private void setStartTopic() {

		if (summaryData != null && summaryData.groups_list.size() > 0) {
			topic_start.setVisibility(View.VISIBLE);
		} else {
			boolean bl = qGroupPOJOs.size() == baseGroupPOJOs.size();
			topic_start.setVisibility(bl ? View.GONE : View.VISIBLE);
			empty_list.findViewById(R.id.topic_control).setVisibility(
					 bl ?View.GONE: View.VISIBLE);
			empty_list.findViewById(R.id.try_control).setVisibility(
					bl ?View.VISIBLE: View.GONE	);
		}
	}

	/**
	 * Registers two receivers: IS_PUSH_STARTED recomputes the tips bar, and
	 * IS_PUSH_STARTED_FRESH_GROUP reloads the group list through mHandler. Both are unregistered
	 * in onDestroy.
	 */
	private void receiverPush() {
		IntentFilter freshFilter = new IntentFilter();
		freshFilter.addAction("IS_PUSH_STARTED");
		Util.registerOwnReceiver(this, trendMsgReceiver, freshFilter);
		IntentFilter freshGroupFilter = new IntentFilter();
		freshGroupFilter.addAction("IS_PUSH_STARTED_FRESH_GROUP");
		Util.registerOwnReceiver(this, freshGroupReceiver, freshGroupFilter);
	}
	
	private void initView() {
		// The menu and content panes are inflated separately and handed to scrollView.initViews
		// below; the menu list itself comes from the activity layout, and the feed list from
		// contentView.
		leftView = inflater.inflate(R.layout.main_left_empty, null);
		contentView = inflater.inflate(R.layout.group_together, null);

		listView = (FloatHeaderListView) findViewById(R.id.list);

		empty_list = inflater.inflate(R.layout.group_summary_empty, null);

		btn_try = empty_list.findViewById(R.id.btn_try);

		btn_try.setOnClickListener(doClick);

		((TextView) empty_list.findViewById(R.id.try_jion_group))
				.setText(R.string.try_jion_group);

		((TextView) empty_list.findViewById(R.id.publish_topic))
				.setText(R.string.publish_topic_for_summary);

		empty_list.findViewById(R.id.img_discuss).setOnClickListener(doClick);

		// Screens exactly 320 pixels tall get a zero top margin on the empty header and an arrow
		// placed at fixed pixel offsets (33 left, 185 top).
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
			lp.setMargins(33, 185, 0, 0);
			arrowView.setLayoutParams(lp);

		}

		mPullDownView = (SimplePullDownView) contentView
				.findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		// The empty-state view is given to the pull-down view as its header, so it scrolls
		// together with the feed.
		mPullDownView.setEmptyHeaderView(empty_list);
		mPullDownView.setMenuScrollOnClickListener(menuScrollOnClickListener);

		summaryListView = (ListView) contentView.findViewById(R.id.list);
		btnSlide = (ImageView) contentView.findViewById(R.id.BtnSlide);
		topic_start = (ImageView) contentView.findViewById(R.id.topic_start);
		scrolling = new ClickListenerForScrolling(scrollView,
				menuScrollOnClickListener);
		btnSlide.setOnClickListener(scrolling);
		topic_start.setOnClickListener(doClick);
		// contentView is passed at index 1 of the view array, the index given as the second
		// argument.
		scrollView.initViews(new View[] { leftView, contentView }, 1,
				new SizeCallbackForMenu(btnSlide));
		// Lets the scroll view ask for the content width and report menu open or close through
		// smoothSizeCallback.
		scrollView.ssc = smoothSizeCallback; // scrollView回调启用

		// The adapter gets qGroupPOJOs itself; reloadGroupList and GroupDialog fill that same list
		// before calling setListData.
		glAdapter = new GroupAdapter(instance, listView, qGroupPOJOs,
				textWatcher, loginData.ni);
		listView.setOnItemClickListener(doMenuItemClick);

		itemAdapter = getItemAdapter(summaryPOJOs);
		summaryListView.setAdapter(itemAdapter);
		summaryListView.setOnItemClickListener(doSummaryItemClick);
		summaryListView.setOnItemLongClickListener(doItemLongClick);
		summaryListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						// When scrolling stops, each visible row is looked up by its Integer tag
						// and its discussion image is unlocked. The end index is clamped to count
						// minus 1; for example, with 12 rows and last visible position 12 the loop
						// stops at 11.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							int start = summaryListView
									.getFirstVisiblePosition();
							int end = summaryListView.getLastVisiblePosition();

							if (end >= summaryListView.getCount()) {
								end = summaryListView.getCount() - 1;
							}

							for (int i = start; i <= end; i++) {
								View sView = summaryListView
										.findViewWithTag(i);
								if (sView != null) {
									AsyncImageView iv = (AsyncImageView) sView
											.findViewById(R.id.group_discuss_img);
									if (iv != null) {
										iv.unLock();
									}
								}
							}

							break;
						}

					}

				});

	}

	/**
	 * Queues a first-page summary refresh behind login. onError closes dialog 0 and shows a toast;
	 * onFall also sends the user to the login screen.
	 */
	private void getGroupSummaryList() {
		IafterLogin l = new IafterLogin() {

			@Override
			public void onSucceed() {
				refreshSummaryData();

			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.refresh_failure,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				goLogin();
				Toast.makeText(instance, R.string.refresh_failure,
						Toast.LENGTH_SHORT).show();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(l);

	}

	private boolean isRefresh;

	/**
	 * Requests the first page with key "gconagg", offset k1 0 and size g1 10; us is 1 when the
	 * address-book upload tip is on. Storing the protocol in tempCol lets dialog 0 cancel it, and
	 * GroupSummaryDialog checks that same tempCol for cancellation.
	 */
	private void refreshSummaryData() {
		XMLRequestBodyers.GroupXML groupXML = new XMLRequestBodyers.GroupXML(
				(Application) getApplication(), loginData.em);
		groupXML.key = "gconagg";
		pageOffset = 0;
		groupXML.k1 = 0;
		groupXML.g1 = 10;
		groupXML.us = SettingHelper.TipUploadAddressBookIsOn(instance,
				loginData.uid) ? 1 : 0;
		ReadySkip groupList = new ReadySkip(new GroupSummaryDialog(),
				groupXML, summaryCol,
				(GroupsAppliction) getApplication());
		summaryCol = groupList.refGroupsSummaryInfo();
		tempCol = summaryCol;
	}

	private void getMoreSummaryData() {
		IafterLogin il = new IafterLogin() {

			@Override
			public void onSucceed() {
				try {
					XMLRequestBodyers.GroupXML groupXML = new XMLRequestBodyers.GroupXML(
							getApplication(), loginData.em);
					groupXML.key = "gconagg";
					// The offset is the number of items already in the adapter; with 20 items
					// loaded the request asks for k1 20 and g1 10, so items 20 to 29.
					groupXML.k1 = itemAdapter.getCount();
					groupXML.g1 = 10;
					groupXML.us = SettingHelper.TipUploadAddressBookIsOn(
							instance, loginData.uid) ? 1 : 0;
					ReadySkip groupList = new ReadySkip(new GroupSummaryDialog(),
							groupXML, summaryMoreCol,
							(GroupsAppliction) getApplication());
					summaryMoreCol = groupList.moreGroupsSummaryInfo();
					tempCol = summaryMoreCol;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFall() {
				itemclicked = false;
			}

			@Override
			public void onError() {
				itemclicked = false;
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(il);

	}

	/**
	 * Feed click handler. It does nothing while menuOut is true, skips position 0 (the header),
	 * and lets only one request run at a time through itemclicked. The item type is found from the
	 * simple class name of the clicked view. Each branch builds a detail request, stores it in
	 * tempCol and shows dialog 0; its hit callback checks for cancellation, closes the dialog and
	 * opens the matching detail screen.
	 */
	private OnItemClickListener doSummaryItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            log.d("menuOut"+menuOut +", itemclicked:"+itemclicked);
			if (!menuOut) {
				if (groupId == null || "".equals(groupId))
					try {
						groupId = dataCreator.getGroupMainData().group_id;
					} catch (Exception e) {
					}
				if (!itemclicked && position != 0) {
					// Turns the list position into an adapter index; with one header view,
					// position 3 maps to item 2.
					int item_id = position
							- summaryListView.getHeaderViewsCount();
					itemclicked = true;
					String type = view.getClass().getSimpleName();
					pojo = (GroupMainPOJO) ((AbsItem) itemAdapter
							.getItem(item_id)).pojo;
                    log.e("pojo---"+pojo);
					// An item with a non-empty group id w replaces groupId, so the request is
					// built for that item's group.
					if (!Tools.isEmpty(pojo.w)) {
						groupId = pojo.w;
					}
					// Items from a group the user has left stay in the feed, but opening them only
					// shows a toast.
					if (Hutils.isExitgroup(instance, pojo.w)) {
						itemclicked = false;
						showToast(R.string.sumg_exit_group);
						return;
					}

					// Info rows have no detail screen, so the click just releases the guard.
					if (GroupLaunchInfoItemView.class.getSimpleName().equals(
							type)) {
						itemclicked = false;
						return;
					}

					if (GroupLaunchActivityItemView.class.getSimpleName()
							.equals(type)) {

						HDefaultDialog hd = new HDefaultDialog() {

							@Override
							public void hit() {
								itemclicked = false;
								if (!actCol.isCancle()) {
									myDismissDialog(0);
									try {
										if (dataCreator
												.getActivityDataInstance()
												.isOk()) {
											Intent in = new Intent();
											in.putExtra("refresh", false);
											in.setClass(application,
													ActivityDetailACT.class);

											hutils.putCommonHeadIntent(in,
													pojo.gn, pojo.sponsor,
													pojo.ns2, pojo.est);
											overStartACT(in, false);
										} else {
											Toast.makeText(application,R.string.oprate_failure, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}

							@Override
							public void error() {
								itemclicked = false;
								try {
									myDismissDialog(0);
									Toast.makeText(application,
											R.string.net_error,
											Toast.LENGTH_SHORT).show();
									itemclicked = false;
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
						actXml.k1 = 0;
						actXml.g1 = 20;
						actXml.key = "ddet";
						String actUrl = loginData.getUrl_activity();
						// The protocol is created on the first click and reset on later clicks;
						// reset takes no callback, so the hd from the first creation keeps
						// handling results, and it reads the pojo field, which holds the latest
						// click.
						if (actCol == null) {
							actCol = new XmlProtocol(
									HandlerFactory
											.creator(
													5,
													application), actUrl,
									actXml.toDetailXml().getBytes(), hd,
									application);
						} else {
							actCol.reset(HandlerFactory.creator(
									5, application),
									actUrl, actXml.toDetailXml().getBytes());
						}
						tempCol = actCol;
						try {
							((GroupsAppliction) getApplication()).addTask(
									actCol.asTask(), 1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						showDialog(0);
					} else if (GroupLaunchVoteItemView.class.getSimpleName()
							.equals(type)) {
						// Vote detail requests carry an empty trendsID and use the vote URL and
						// handler type 8.
						Util.updateFuncStatistics(instance, "vote",
								loginData.uid);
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
										if (dataCreator.getVoteDataInstance()
												.isOk()) {
											Intent in = new Intent();
											in.setClass(application,
													VoteACT.class);
											hutils.putCommonHeadIntent(in,
													pojo.gn, pojo.sponsor,
													pojo.ns2, pojo.est);
											overStartACT(in, false);
										} else {
											showToast(R.string.operation_failed);
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}

							@Override
							public void error() {
								itemclicked = false;
								myDismissDialog(0);
								Toast.makeText(application,
										R.string.net_error, Toast.LENGTH_SHORT)
										.show();
							}

						};

						String voteUrl = loginData.getUrl_vote();
						if (voteCol == null) {
							voteCol = new XmlProtocol(HandlerFactory.creator(
									8, application), voteUrl,
									vx.toVoteDetXml().getBytes(), svd,
									application);
						} else {
							voteCol.reset(HandlerFactory.creator(
									8, application), voteUrl,
									vx.toVoteDetXml().getBytes());
						}
						tempCol = voteCol;

						try {
							((GroupsAppliction) getApplication()).addTask(
									voteCol.asTask(), 1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						showDialog(0);
					} else if (GroupLaunchDiscussView.class.getSimpleName()
							.equals(type)) {

						XMLRequestBodyers.DiscussXml disXml = new XMLRequestBodyers.DiscussXml(
								application, groupId);
						disXml.tel = loginData.telephonyNumber;
						// Local file path for the discussion image, built from pojo.img; it is
						// passed to DiscussDetACT as the "img" extra along with pojo.local.
						discussImg = "/sdcard/DCIM/.Camera/" + pojo.img + ".jpg";
						disXml.id = pojo.id;
						disXml.k1 = 0;
						disXml.g1 = 20;
						disXml.groupId = groupId;
						disXml.tp = 1;
						HDefaultDialog svd = new HDefaultDialog() {

							@Override
							public void hit() {
								itemclicked = false;
								// As in the other branches, the cancel check keeps a response that
								// arrives after the user cancelled dialog 0 from opening a screen.
								if (!discussCol.isCancle()) {
									myDismissDialog(0);
									try {
										if (dataCreator
												.getDiscussDataInstance()
												.isOk()) {
											Intent intent = new Intent();
											intent.putExtra("img", discussImg);
											intent.putExtra("local", pojo.local);
											intent.putExtra("group_tp", 1);
											intent.setClass(application,
													DiscussDetACT.class);
											hutils.putCommonHeadIntent(intent,
													pojo.gn, pojo.sponsor,
													pojo.ns2, pojo.est);
											overStartACT(intent, false);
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
								if (!discussCol.isCancle()) {
									Toast.makeText(application,
											R.string.net_error,
											Toast.LENGTH_SHORT).show();
								}

							}

						};

						String discussUrl = loginData.getUrl_thread();
						if (discussCol == null) {
							discussCol = new XmlProtocol(HandlerFactory.creator(
									301,
									application), discussUrl, disXml
									.toViewDiscussXml().getBytes(), svd,
									application);
						} else {
							discussCol.reset(HandlerFactory.creator(
									301,
									application), discussUrl, disXml
									.toViewDiscussXml().getBytes());
						}
						tempCol = discussCol;
						try {
							((GroupsAppliction) getApplication()).addTask(
									discussCol.asTask(), 1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						showDialog(0);
					} else if (Tools.stringEquals(
							GroupLaunchSpeechView.class.getSimpleName(), type)) {

						HDialog speechDialog = new HDDialog() {

							@Override
							public void hit() {

								itemclicked = false;
								if (!col.isCancle()) {
									myDismissDialog(0);
									try {
										if (dataCreator.getSpeechData().isOk()) {
											Intent intent = new Intent(
													application,
													SpeechDetACT.class);
											hutils.putCommonHeadIntent(intent,
													pojo.gn, pojo.sponsor,
													pojo.ns2, pojo.est);
											overStartACT(intent, false);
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
								if (!col.isCancle()) {
									Toast.makeText(application,
											R.string.net_error,
											Toast.LENGTH_SHORT).show();
								}

							}
						};

						// Speech detail asks for the first page: start "0" and num pageSize, so 10
						// entries.
						XMLRequestBodyers.YUXINDeta groupXML = new XMLRequestBodyers.YUXINDeta(
								application, pojo.id, groupId);
						groupXML.start = "0";
						groupXML.num = String.valueOf(pageSize);

						ReadySkip rsSkip = new ReadySkip(speechDialog,
								groupXML, col,
								(GroupsAppliction) application);
						col = rsSkip.yuXinMore(false);
						tempCol = col;
						showDialog(0);
					} else if (Tools.stringEquals(
							GroupLaunchMsgView.class.getSimpleName(), type)) {

						HDialog goGroupHd = new HDDialog() {

							// Unlike the other branches, this callback closes dialog 0 before the
							// cancel check and opens GroupMainACT only on success, without a
							// failure toast.
							@Override
							public void hit() {
								itemclicked = false;
								myDismissDialog(0);
								if (!refCol.isCancle()) {
									try {
										if (dataCreator.getGroupMainData()
												.isOk()) {
											Intent intent = new Intent(
													HMainACT.this,
													GroupMainACT.class);
											intent.putExtra("groupId", pojo.w);
											intent.putExtra("gName",
													pojo.gn);
											overStartACT(intent, false);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void error() {
								itemclicked = false;
							}
						};
						XMLRequestBodyers.GroupMainXML groupMainXML = new XMLRequestBodyers.GroupMainXML(
								HMainACT.this, pojo.w, "0", "10", "", "");
						ReadySkip readySkip = new ReadySkip(goGroupHd,
								groupMainXML, refCol,
								(GroupsAppliction) getApplication());
						refCol = readySkip.refGroupMainInfo(pojo.w);
						tempCol = refCol;
						showDialog(0);
					}

				}
			}
		}
	};

	/**
	 * Builds a new ItemAdapter from the given items and also stores it in the itemAdapter field,
	 * with one shared child-click listener.
	 */
	private ItemAdapter getItemAdapter(List<GroupMainPOJO> pojos) {
		ItemChildClickListener l = new ItemChildClickListener();
		List<Item> items = new ArrayList<Item>();

		setItem(pojos, l, items);
		itemAdapter = new ItemAdapter(instance, items);
		return itemAdapter;
	}

	/**
	 * Turns each pojo into a feed item by its type i: 1 activity, 2 vote, 3 discussion, 4 speech,
	 * 5 message; any other type is skipped. Each pojo is stamped with the login phone number
	 * first.
	 */
	private void setItem(List<GroupMainPOJO> pojos, ItemChildClickListener l,
			List<Item> items) {
		GroupMainPOJO pojo;
		for (int i = 0; i < pojos.size(); i++) {
			pojo = pojos.get(i);

			try {
				tel = loginData.telephonyNumber;
			} catch (Exception e) {
				e.printStackTrace();
			}
			pojo.tel = tel;
			switch (pojo.i) {

			case 1:
				items.add(new GroupLaunchActivityItem(
						 pojo, l,
						1));

				break;

			case 2:
				items.add(new GroupLaunchVoteItem(pojo,
						l, 1));
				break;
			case 3:
				items.add(new GroupLaunchDiscussItem(
						 pojo, l,
						1));
				break;
			case 4:
				
				// prepareSpeech sets speechBarWidth before the speech item is built, and the item
				// receives that width as a constructor argument.
				prepareSpeech(pojo, pojo);
				
				items.add(new GroupLaunchSpeechItem(
						pojo, speechBarWidth,
						i, rotateAnim, this, l,
						1));
				break;
			case 5:
				items.add(new GroupLaunchMsgItem(pojo,l,1));
			 
				break;
			default:
				break;
			}
		}
	}
	/**
	 * When flag is false the adapter is cleared and filled again, then reattached to the list;
	 * when true the items are appended and only a change notice is sent. It reads
	 * summaryData.group_l1, so summaryData must be set and group_l1 numeric, or the parse
	 * exception reaches the caller.
	 */
	private void addDataToAdapter(List<GroupMainPOJO> pojos, boolean flag) {
		log.d("addDataToAdapter flag:"+flag);
		ItemChildClickListener l = new ItemChildClickListener();
		if (!flag) {
			itemAdapter.clear();
		}

		try {
			// The phone number is read from loginData only while tel is still empty.
			tel = Tools.isEmpty(tel)?loginData.telephonyNumber:tel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		GroupMainPOJO pojo;
		for (int i = 0; i < pojos.size(); i++) {
			pojo = pojos.get(i);
 
            pojo.tel = tel;
            log.d("addDataToAdapter ->"+pojo);
			switch (pojo.i) {

			case 1:
				itemAdapter.add(new GroupLaunchActivityItem(
						pojo, l,
						1));
				break;

			case 2:
				itemAdapter
						.add(new GroupLaunchVoteItem(pojo, l,
								1));
				break;
			case 3:
				itemAdapter.add(new GroupLaunchDiscussItem(
						pojo, l,
						1));
				break;
			case 4:
				
				prepareSpeech(pojo, pojo);
				itemAdapter.add(new GroupLaunchSpeechItem(
						pojo, speechBarWidth,
						i, rotateAnim, this, l,
						1));
				break;

			case 5:
				itemAdapter.add(new GroupLaunchMsgItem(pojo,l,1));

				break;

			default:
				break;
			}
		}
		if(!flag)
		{
			summaryListView.setAdapter(itemAdapter);
		}
		else
		{
			itemAdapter.notifyDataSetChanged();	
		}
		
		// More pages exist while the adapter holds fewer items than the total group_l1; for
		// example, 10 loaded against "25" gives true, and 25 against "25" gives false.
		mPullDownView
				.setHasMore(itemAdapter.getCount() < Integer
						.parseInt(summaryData.group_l1) ? true
						: false);
		mPullDownView.onLoadMoreComplete();
		
	}

	/**
	 * Bar width grows with the voice length vl: maxBarWidth * vl / 65 + baseW, using integer
	 * division. With maxBarWidth 191, baseW 151 and vl 13 this gives 2483 / 65 = 38, so 189. An
	 * empty vl gives baseW * 2; a non-numeric vl throws, is caught, and leaves the width from the
	 * previous item.
	 */
	private void prepareSpeech(GroupMainPOJO pojo, GroupMainPOJO mainPOJO) {
		try {
	if(!Tools.isEmpty(pojo.vl))
	
	speechBarWidth = maxBarWidth
			* Integer.valueOf(pojo.vl) / 65
			+ baseW;
	else
		speechBarWidth = baseW*2;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Only starts when no share request is running. On success with usable share data it opens
	 * SelectGroupACT for result 100; dialog 0 is closed in both outcomes.
	 */
	private void getShareGroupList(final String w) {
		log.d("getShareGroupList");
		if (!Util.taskIsRuuning(grouplistcol)) {

			HDefaultDialog hd = new HDefaultDialog() {
				@Override
				public void hit() {
					myDismissDialog(0);
					if (!grouplistcol.isCancle()) {
						GroupListData data = dataCreator.getShareGroupData();
						if (data != null && data.isOk()) {
							fowardSelectGroup();
						}
					}
				}

				@Override
				public void error() {
					myDismissDialog(0);
					Toast
							.makeText(instance, getText(R.string.net_error),
									Toast.LENGTH_SHORT).show();
				}
			};

			String url = loginData.getUrl_group();
			showDialog(0);
			grouplistcol = Util.getShareGroupList(hd, grouplistcol, this, url, w);
		}
	}

	private void fowardSelectGroup() {
		Intent in = new Intent();
		in.setClass(instance, SelectGroupACT.class);
		in.putExtra("groupId", groupId);

		// from_where 2 and request code 100 tell onActivityResult to reload groups if a new group
		// was finished there.
		in.putExtra("from_where", 2);
		overStartACT(in, 100, false);
	}

	/**
	 * Sends a praise request with two empty arguments and shows dialog 0; addPraiseDLG closes the
	 * dialog and only logs success.
	 */
	public void addPraise() {

		XMLRequestBodyers.AddPraiseXml addPraisexml = new XMLRequestBodyers.AddPraiseXml(
				this, "", "");
		ReadySkip groupList = new ReadySkip(new addPraiseDLG(), addPraisexml,
				addPraiseCol, (GroupsAppliction) getApplication());
		addPraiseCol = groupList.addPraise();
		showDialog(0);
	}

	class addPraiseDLG extends HDDialog {
		@Override
		public void hit() {
			myDismissDialog(0);
			try {
				BaseData ba = dataCreator.getBaseDataInstance();
				if (ba.isOk()) {
					log.d("添加赞成功");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void error() {

		}
	}

	/**
	 * Marks the voice file as downloading, starts the download animation on the clicked speech
	 * view, and runs AsyncVoiceTask for this item and click_position with the view as parameter.
	 * Errors are printed and logged.
	 */
	private void getSerAudio(GroupLaunchSpeechItem speechItem) {
		try {
			if (!listFlag.contains(speechItem.pojo.img))
				listFlag.add(speechItem.pojo.img);
			speechView.startDownAnimation();
			new AsyncVoiceTask(application, speechItem.pojo, click_position)
					.execute(speechView);
			Toast.makeText(application, R.string.downing_audio, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			log.d("downAudio Error:" + e.getMessage());
		}

	}

	/**
	 * Records the playing id and clears the download mark; audio starts only while open_stop is
	 * true.
	 */
	public void play(int callPosition, GroupLaunchSpeechItem speechItem) {
		playId = speechItem.w;
		listFlag.remove(speechItem.pojo.img);
		if (open_stop) {
			player(speechItem, callPosition);
		}

	}

	private void player(GroupLaunchSpeechItem speechItem, int callPosition) {
		try {
			// The file path is the hidden audio directory plus pojo.img and ".amr"; if playback
			// fails, the speech view gets message 1.
			mediaPlayer.play("/sdcard/DCIM/Camera/.audio" + File.separator
					+ speechItem.pojo.img + ".amr", speechItem.pojo.w,
					new MyPlayerCompletionListener(speechItem.w,
							callPosition));
		} catch (Exception e) {
			e.printStackTrace();
			speechView.sendMsg(1);
			log.d("play Error:" + e.getMessage());
		}
	}

	/**
	 * Clears the playing id and state, stops the player and its progress updates, then redraws the
	 * feed so no row keeps showing progress.
	 */
	public void playComplete() {
		playId = "";
		isPlaying = false;
		mediaPlayer.stop();
		mediaPlayer.stopProcess();

		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Carries the speech id and list position of one play request; its callbacks update the shared
	 * fields isPlaying, playId, playPosition and pt.
	 */
	private class MyPlayerCompletionListener implements
			PlayerCompletionListener {
		String speechId;
		int callPosition;

		public MyPlayerCompletionListener(String speechId, int callPosition) {
			this.speechId = speechId;
			this.callPosition = callPosition;
		}

		@Override
		public void onCompletion() {
			isPlaying = false;
			pt = 0.0f;
			playId = "";
			playPosition = -1;
			itemAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			isPlaying = true;
			playId = speechId;
			playPosition = callPosition;
			pt = 0.0f;
			// Resets the clicked speech view's display to 0 as playback starts.
			speechView.change(0);
		}

		@Override
		public void onError() {
			isPlaying = false;
			pt = 0.0f;
			playId = "";
			playPosition = -1;
			itemAdapter.notifyDataSetChanged();
			mediaPlayer.stop();
		}

		/**
		 * Stores the position rounded to one decimal, and redraws the whole feed only while the
		 * clicked row is on screen, which keeps refreshes down for rows out of view.
		 */
		@Override
		public void proccess(float posPlay) {
			isPlaying = true;
			pt = Float.valueOf(fd.format(posPlay));
			if (playingIsVisable() && isPlaying) {
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Compares click_position, an adapter index, with a shifted visible window of first minus 2 to
	 * last minus 1; with visible positions 3 to 8, indexes 1 to 7 count as visible.
	 */
	private boolean playingIsVisable() {
		int first = summaryListView.getFirstVisiblePosition() - 2;
		int last = summaryListView.getLastVisiblePosition() - 1;
		return first <= click_position && click_position <= last;
	}

	/**
	 * Splits the screen width less 25 pixels: baseW is a third, slid a quarter, and maxBarWidth
	 * the rest. For 480 pixels: sw 455, baseW 151, slid 113, maxBarWidth 191.
	 */
	private void setBaseProp() {
		dm = getMetrics();
		screen_width = dm.widthPixels;
		int sw = screen_width - 25;
		baseW = sw / 3;
		slid = sw / 4;
		maxBarWidth = sw - baseW - slid;
	}

	/**
	 * Stopping voice before the activity pauses ends playback and clears open_stop, so a download
	 * that finishes later does not start audio.
	 */
	protected void onPause() {
		stopVoice();
		super.onPause();
	}

	public void stopVoice() {
		open_stop = false;
		playComplete();
	}

	public void open() {
		open_stop = true;
	}

	/**
	 * Uses one-shot flags on the application: a pending update flag is cleared first and takes
	 * priority; otherwise the server message flag is cleared once loginData.gs_s is present.
	 */
	void showServerMsg() {

		if (GroupsAppliction.showUpdateDlg) {

			GroupsAppliction.showUpdateDlg = false;
		} else {
			if (GroupsAppliction.showServerMsg) {
				try {
					if (loginData.gs_s != null) {
						
						GroupsAppliction.showServerMsg = false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows dialog 0 and, once login succeeds, opens the selected group through go(groupId);
	 * failures close the dialog and show a toast, and onFall also returns to login.
	 */
	private void loging() {
		showDialog(0);
		IafterLogin l = new IafterLogin() {

			@Override
			public void onSucceed() {
				myDismissDialog(0);
				go(groupId);
			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.net_exception, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				goLogin();
				Toast.makeText(instance, R.string.net_exception, Toast.LENGTH_SHORT)
						.show();
			}
		};
		((GroupsAppliction) getApplication()).addAfterLoginTask(l);

	}

	/**
	 * Makes sure the group main data carries the target id (creating a fresh object if reading it
	 * fails), checks the per-group cache file, and passes that result on as read_cache.
	 */
	private void go(String id) {
		GroupMainData data = null;
		try {
			data = dataCreator.getGroupMainData();
		} catch (Exception e) {
			e.printStackTrace();
			data = new GroupMainData();
		}
		data.group_id = id;
		boolean falg = CacheHelper
				.useObjCache(
						HandlerFactory.creator(52,
								application), "/data/data/miriren.groups/cache/groupmain/"
								+ id);
		goNext(falg);

	}

	private void goNext(boolean falg) {
		Intent intent = new Intent(instance, GroupMainACT.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("gName", gname);
		intent.putExtra("mj", false);
		intent.putExtra("showdialog", false);
		intent.putExtra("read_cache", falg);
		intent.putExtra("t", t);
		overStartACT(intent, true);
	}

	/**
	 * The address-book upload runs only when loginData.us is 1, with a loading progress dialog
	 * owned by the task.
	 */
	private void upL() {
		try {
			if (loginData.us == 1) {

				progressDialog = dialogUtils
						.showProgress(R.string.loading);

				new UploadAddressBookTask(getApplication(), uplDialog,
						progressDialog, uplCol).execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds isAnim to the intent, so the started screen receives the same flag that decides the
	 * flip transition here.
	 */
	protected void overStartACT(Intent intent, boolean isAnim) {
		intent.putExtra("isAnim", isAnim);
		startActivity(intent);
		pendingTransition(isAnim);
	}

	protected void overStartACT(Intent intent, int requestCode,
			boolean isAnim) {
		intent.putExtra("isAnim", isAnim);
		startActivityForResult(intent, requestCode);
		pendingTransition(isAnim);
	}

	private void pendingTransition(boolean isAnim) {
		if (isAnim)
			overridePendingTransition(R.anim.flip_left_in_noalpha,
					R.anim.flip_pause);

	}

	/**
	 * Request codes: 23 is MoreACT, where result 20 means logout, so notifications are cancelled
	 * and the screen closes; 100 is SelectGroupACT; 101 reloads both lists; 102 is TopicACT, where
	 * result 200 scrolls to the top and triggers a pull refresh.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 23:
			if (resultCode == 20) {
				Util.updateStatistics(instance, "logout");
				((GroupsAppliction) getApplication()).myNotiManager.cancelAll();
				finish();
			}
			break;
		case 100:
			try {
				// The flag read can throw; the empty catch just skips the reload.
				if (dataCreator.getFlagPOJO().newGroupFinish) {
					getGroupList();
				}
			} catch (Exception ex) {
			}
			break;
		case 101:
			getGroupSummaryList();
			getGroupList();
			break;
		case 102:
			if (resultCode == 200) {
				summaryListView.setSelection(0);
				mPullDownView.scrollTo(0, 0);
				mPullDownView.autoRefresh();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Dialog 0 is the cancellable loading dialog whose cancel or back press cancels tempCol and
	 * frees itemclicked; dialog 1 is the more-info loading dialog wired to processBack with code
	 * 1; dialog 6 asks to confirm deleting delGp.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			ProgressDialog progress = dialogUtils.showProcessDialog(
					getString(R.string.loading), processBack, 0, false, true);
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					itemclicked = false;
					if (tempCol != null) {
						tempCol.cancle();
					}
				}
			});
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Unlike processBack, this listener reacts to both the key down and key up of
					// back, so the cancel can run twice per press.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						itemclicked = false;
						if (tempCol != null) {
							tempCol.cancle();
						}
					}
					return false;
				}
			});
			result = progress;
			break;
		case 1:
			result = dialogUtils.showProcessDialog(
					getString(R.string.loading), processBack, 1, true, false);
			break;
		case 6:
			AlertDialog.Builder ab = new AlertDialog.Builder(instance);
			ab.setTitle(R.string.quan_set);
			ab.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDialog(0);
							delGroupMainItem();
						}
					});
			ab.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			result = ab.create();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * If the more-info data is already loaded with a non-null sendInfo_rp, MoreACT opens at once
	 * and the message setting becomes true when that value is "0". Otherwise the thrown exception
	 * leads to dialog 1 and a more-info request queued behind login.
	 */
	private void initMoreInfo() {
		try {
			String str = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp;
			if (str == null)
				throw new NullPointerException();
			overStartACT(new Intent(instance, MoreACT.class), 23, true);
			boolean equals = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp
					.equals("0");
			SettingHelper.setMsgState(instance, equals);
		} catch (Exception e2) {
			showDialog(1);
			IafterLogin il = new IafterLogin() {
				public void onError() {
					myDismissDialog(1);
				}

				public void onSucceed() {
					GroupsAppliction appliction = (GroupsAppliction) getApplication();
					XMLRequestBodyers.My exaxml = new XMLRequestBodyers.My(
							(Application) appliction, "my", "");
					ReadySkip readySkip = new ReadySkip(new HMainACT.GoMoreDialog(),
							exaxml, col_more, appliction);
					try {

						col_more = readySkip.getMoreInfo();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFall() {
					myDismissDialog(1);

				}
			};
			((GroupsAppliction) getApplication()).addAfterLoginTask(il);
		}
	}

	/**
	 * Opens MoreACT for result 23 when the response status srsh_s3 is "OK", otherwise shows a
	 * network error toast; nothing happens if col_more was cancelled.
	 */
	class GoMoreDialog extends HDDialog {
		@Override
		public void hit() {
			boolean rp = false;
			if (!col_more.isCancle()) {
				try {
					MoreData data = Hutils.getDataCreator(instance)
							.getMoreData();
					if (Tools.stringEquals(data.srsh_s3, "OK")) {
						overStartACT(new Intent(instance, MoreACT.class),
								23, true);
						rp = Hutils.getDataCreator(instance).getMoreData().sendInfo_rp.equals("0");
						SettingHelper.setMsgState(instance, rp);
					} else {
						Toast.makeText(instance,getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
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
				Toast.makeText(instance,
						getString(R.string.net_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Writes the feed's current pojo list back into dataCreator's summary data, so later reads of
	 * that data see the list on screen.
	 */
	private void refreshCache() {
		try {
			GroupSummaryData gmd = dataCreator.getGroupSummaryData();
			log.d("refreshCache " +summaryPOJOs+"gmd:"+gmd);
			if(gmd!=null){
				gmd.groups_list = summaryPOJOs;
			}
		} catch (Exception e) {
		}

	}

	class XmlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			refreshCache();
			return null;
		}

	}

	private GroupMainPOJO delGp;

	/**
	 * Offers delete or cancel with result code 200, but only for an item whose isCd is true.
	 */
	private void longClickDialog() {
		String[] items = { getString(R.string.delete),
				getString(R.string.cancel) };
		ContextThemeWrapper dialogContext = new ContextThemeWrapper(instance,
				android.R.style.Theme_Light);
		boolean flag = delGp.isCd();
		if (flag) {
			dialogUtils.showChoiceAlertDialog(R.string.group_operate,
					dialogContext, items, back, 200);
		}
	}

	/**
	 * Sends a delete request for delGp with its type i as a string, using handler type 66 and the
	 * group URL; delItemDialog handles the response.
	 */
	private void delGroupMainItem() {
		XMLRequestBodyers.GroupMainDelItem groupMainDelItemXML =
							new XMLRequestBodyers.GroupMainDelItem(
								(Application) application,
									delGp.id,
								null,
								"1");
		groupMainDelItemXML.i = String.valueOf(delGp.i);
		delItem = new XmlProtocol(
				HandlerFactory.creator(66, instance),
				loginData.getUrl_group(), groupMainDelItemXML.toXml().getBytes(),
							delItemDialog, instance);
		((GroupsAppliction) application).addTask(delItem.asTask(), 1);
	}

	/**
	 * On success, dialog 0 is closed and shown again, and isShowDialg makes GroupSummaryDialog
	 * close it once the refreshed feed arrives. A failed result goes to error(), which closes the
	 * dialog and shows a toast.
	 */
	HDialog delItemDialog = new HDDialog() {
		public void hit() {
			try {
				if (dataCreator.getDelGroupMainItem().isOk()) {
				  	myDismissDialog(0);
					showDialog(0);
				    	showToast(R.string.group_action_del_ok);
						
				    	isShowDialg = true;
				    	getGroupSummaryList();
				} else {
					error();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void error() {
			myDismissDialog(0);
			showToast(R.string.net_error);
		}
	};

	
	/**
	 * Long press only counts on feed items: headers, the footer position (count plus headers) and
	 * clicks while menuOut is set are ignored. It deletes only items flagged isCd that belong to
	 * the logged-in uid, and returns true to consume the press when the dialog is offered.
	 */
	private OnItemLongClickListener doItemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean dialog = false;
			int hc = ((ListView) parent).getHeaderViewsCount();
			if (position >= hc) {
				if (position == itemAdapter.getCount() + hc || menuOut) {
					return false;
				}

				AbsItem absItem = (AbsItem) itemAdapter.getItem(position - hc);
				log.d("del:" + absItem.pojo);
				if (absItem.isCd
						&& Tools.stringEquals(loginData.uid, absItem.pojo.uid)) {
					delGp = (GroupMainPOJO) absItem.pojo;
					try {
						longClickDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog = true;
				}
			}
			return dialog;
		}
	};
	/**
	 * Set after a delete so the next successful summary load closes dialog 0.
	 */
	private boolean isShowDialg = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// While menuOut is false, back closes the scroll view and is consumed; while true, the
		// exit confirmation appears and the key still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!menuOut) {

				scrollView.close();

				return b;
			} else {
				Util.updateFuncStatistics(this, "exit", loginData.uid);
				dialogUtils.showAlertDialog(R.string.is_exit, -1,
						R.string.confirm, R.string.cancel, null, back, EXIT,
						true);
			}
		}
		b = super.onKeyDown(keyCode, event);
		return b;
	}

	/**
	 * Builds the fixed menu from the g_menu array. Index 0 and 1 are not added. Index 2 to 6 get
	 * an icon resource id as a string and a target screen under the loginData.ni section. Index 7
	 * is the new-group entry with lable 2, and it switches the section to the group title for
	 * itself and any later entries. Then the groups are appended.
	 */
	private void initData() {

		baseGroupPOJOs.clear();
		String[] baseNames = getResources().getStringArray(R.array.g_menu);
		int len = baseNames.length;
		String section = loginData.ni;
		for (int i = 0; i < len; i++) {
			boolean isAdd = true;
			GroupPOJO groupPOJO = new GroupPOJO();

			groupPOJO.name = baseNames[i];
			groupPOJO.lable = 1;
			switch (i) {
			case 0:
				isAdd = false;
				groupPOJO.lable = -1;
				break;
			case 1:
				isAdd = false;
				groupPOJO.lable = 0;
				break;
			case 2:
				groupPOJO.ns = String.valueOf(R.drawable.summary);
				groupPOJO.targetClass = HMainACT.class;
				break;
			case 3:
				groupPOJO.ns = String.valueOf(R.drawable.msgcenter);
				groupPOJO.targetClass = TrendsLetterMessageACT.class;
				// The message center entry shows msgNum as it is when the menu is built, which is
				// why margin and hideMsgView rebuild the menu after changing it.
				groupPOJO.num = String.valueOf(msgNum);
				break;
			case 4:
				groupPOJO.ns = String.valueOf(R.drawable.lookfor_man);
				groupPOJO.targetClass = RecommendACT.class;
				break;

			case 5:
				groupPOJO.ns = String.valueOf(R.drawable.personal);
				groupPOJO.targetClass = MyHomeACT.class;
				break;
			case 6:
				groupPOJO.ns = String.valueOf(R.drawable.setting);
				groupPOJO.targetClass = MoreACT.class;
				break;

			case 7:
				groupPOJO.ns = String.valueOf(R.drawable.newgroup);
				groupPOJO.targetClass = NewGroupACT.class;
				groupPOJO.lable = 2;
				section = getString(R.string.group);
				break;

			default:
				break;
			}
			if (isAdd) {
				baseGroupPOJOs.add(new SectionListItem(groupPOJO, section));
			}
		}
		addGroups();
	}

	/**
	 * Copies the fixed entries, then appends one entry per group from dataCreator. The last fixed
	 * entry (the new-group item) gets its section renamed so it sits under the same header as the
	 * groups, for example "<group>  (4)" for four groups. If reading the data throws, the previous
	 * mGlData is kept.
	 */
	private void addGroups() {

		qGroupPOJOs.clear();
		qGroupPOJOs.addAll(baseGroupPOJOs);

		try {
			mGlData = dataCreator.getGroupListData();
			log.d("list.size:" + mGlData.list.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mGlData.list != null && mGlData.list.size() > 0) {
			int len = mGlData.list.size();

			String title = getString(R.string.group) + "  (" + len + ")";
			qGroupPOJOs.get(baseGroupPOJOs.size() - 1).section = title;
			for (int i = 0; i < len; i++) {
				qGroupPOJOs.add(new SectionListItem(mGlData.list.get(i), title));
				// A group that shows up in the list again loses its exit mark, so its feed items
				// can be opened.
				if (Hutils.isExitgroup(
						instance,
						mGlData.list.get(i).group_id))
					SettingHelper.remove_Exit_group(instance,
							mGlData.list.get(i).group_id);
			}

		}
	}

	/**
	 * Loads the whole group list in one request: key "glst" with page size 1000; GroupDialog
	 * handles the result.
	 */
	private void getGroupList() {
		XMLRequestBodyers.GroupXML groupXML = new XMLRequestBodyers.GroupXML(
				(Application) getApplication(), loginData.em);
		groupXML.key = "glst";
		groupXML.g1 = 1000;
		groupXML.us = SettingHelper.TipUploadAddressBookIsOn(instance,
				loginData.uid) ? 1 : 0;
		ReadySkip groupList = new ReadySkip(new GroupDialog(), groupXML,
				groupCol, (GroupsAppliction) getApplication());
		groupCol = groupList.refGroupsInfo();
	}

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
	 * Keeps the heartbeat counters, resets the shared tip state, and recomputes the bar through
	 * margin.
	 */
	private void setTips(HeartbeatNumData heartbeatNumData) {

		hNumData = heartbeatNumData;
		isShow = false;
		msgNum = 0;
		margin();
	}

	/**
	 * Clears the in-memory counters and the push counts saved by SettingHelper, so margin will not
	 * count them again.
	 */
	private void clearTrendMsg() {
		msgNum = 0;
		hNumData = null;
		SettingHelper.clearPushDiscussMsg(instance);
	}

	/**
	 * Tip clicks choose a tab target (0 for notices, 1 for the others), zero the notice or
	 * add-group counter in the summary heartbeat data, and open the message screen only while
	 * isShow is true. Start-topic and try buttons open their own screens and return first; every
	 * click is ignored while menuOut is true.
	 */
	private OnClickListener doClick = new OnClickListener() {
		// Tab index passed to TrendsLetterMessageACT as the "target" extra; it keeps its last
		// value between clicks.
		int target;

		public void onClick(View v) {
			if (menuOut) {
				return;
			}
			switch (v.getId()) {
			case R.id.praise_img:
			case R.id.praiseLL:
				Util.updateFuncStatistics(HMainACT.this, "message",
						loginData.uid);
				target = 1;
				break;

			case R.id.tips:
				return;

			case R.id.notice_img:
			case R.id.noticeLL:
				Util.updateFuncStatistics(HMainACT.this, "message",
						loginData.uid);
					target = 0;
					if (summaryData != null
							&& summaryData.heartbeatNumData != null)
						summaryData.heartbeatNumData.pln = "0";
	 
				break;
			case R.id.addgroup_img:
			case R.id.addgroupLL:
				Util.updateFuncStatistics(HMainACT.this, "message",
						loginData.uid);
				target = 1;
				if (summaryData != null && summaryData.heartbeatNumData != null)
					summaryData.heartbeatNumData.agn = "0";
				break;
			case R.id.smsnum_img:
			case R.id.smsnumLL:
				Util.updateFuncStatistics(HMainACT.this, "message",
						loginData.uid);
				target = 1;
				break;
			case R.id.img_discuss:
			case R.id.topic_start:
				Util.updateFuncStatistics(HMainACT.this, "start_discuss",
						loginData.uid);
				Intent intent = new Intent(instance, TopicACT.class);
				intent.putExtra("topFrom", 1);
				overStartACT(intent, 102, false);
				return;
			case R.id.btn_try:
				overStartACT(new Intent(instance, RecommendACT.class), false);
				return;
			default:
				break;
			}

			if (isShow) {

				hideMsgView();
				Intent in = new Intent(instance, TrendsLetterMessageACT.class);
				in.putExtra("target", target);
				in.putExtra("isTipGo", true);
				in.putExtra("from_where", 5);
				overStartACT(in, false);
			}

		}
	};
	private View praiseLL;
	private View noticeLL;
	private View addgroupLL;
	private View smsnumLL;
	private TextView praiseTV;
	private TextView noticeTV;
	private TextView addgroupTV;
	private TextView smsnumTV;
	private View tipsView;
	private View btn_try;
	/**
	 * getViewSize ignores its argument and returns the screen width less the slide button width.
	 * setMenuOut loads the groups when the menu opens with none loaded, and reloads the feed when
	 * it closes with no summary items.
	 */
	public SmoothSizeCallback smoothSizeCallback = new SmoothSizeCallback() {
		@Override
		public int getViewSize(int w) {
			return ((GroupsAppliction) getApplication()).screen_width
					- btnSlide.getMeasuredWidth();
		}

		@Override
		public void setMenuOut(boolean isMenuOut) {
			if (qGroupPOJOs.size() == baseGroupPOJOs.size()
					&& isMenuOut) {
				getGroupList();
			}
			if (!isMenuOut
					&& (summaryData == null || (summaryData != null && summaryData.groups_list.size() == 0))) {
				getGroupSummaryList();
			}

			menuOut = isMenuOut;
		}
	};
	private BroadcastReceiver trendMsgReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Tools.stringEquals(intent.getAction(),
					"IS_PUSH_STARTED")) {
				margin();
			}
		}

	};
	private BroadcastReceiver freshGroupReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Tools.stringEquals(intent.getAction(),
					"IS_PUSH_STARTED_FRESH_GROUP")) {
				log.d("========== freshGroupReceiver =========");
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	
	/**
	 * Every message, after normal dispatch, reloads the group list; freshGroupReceiver posts
	 * message 0 here.
	 */
	Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			getGroupList();
		}

	};

	/**
	 * Empty watcher that is passed to GroupAdapter.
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
		}

	};
	private int screen_width;

	/**
	 * On close, the group list is fetched when only the fixed entries are present.
	 */
	private MenuScrollOnClickListener menuScrollOnClickListener = new MenuScrollOnClickListener() {

		@Override
		public void onClose() {

			if (qGroupPOJOs.size() == baseGroupPOJOs.size()) {
				getGroupList();
			}
		}

		@Override
		public boolean isMenuOut() {
			return menuOut;
		}

		public void setMenuOut(boolean isMenuOut) {
			menuOut = isMenuOut;
		}

		@Override
		public int getWidth() {
			return ((GroupsAppliction) getApplication()).screen_width;
		}

	};
	private boolean menuOut = false;

	/**
	 * Menu clicks count only while menuOut is true. lable 0 toggles the menu, 3 stores the group
	 * and opens it after login, 1 and 2 go on to their target, and any other value does nothing.
	 * The summary target closes the menu and loads the feed if it is empty; MyHome and More have
	 * their own loading paths. Any other target starts its screen with animation.
	 */
	private OnItemClickListener doMenuItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		 
			if (menuOut) {
				Intent intent;
				GroupPOJO pojo = (GroupPOJO) qGroupPOJOs.get(position).item;
				
				switch (pojo.lable) {
				case 0:
					scrolling.inOrOut();
					return;
				case 1:
				case 2:
					break;

				case 3:
					groupId = pojo.group_id;
					gname = pojo.name;
					t = pojo.t;
					loging();
					return;
				default:
					return;
				}

				if (pojo.targetClass == HMainACT.class) {
					summaryData = dataCreator.getGroupSummaryData();
					if (summaryData != null && summaryData.groups_list.size()>0) {
 						scrolling.inOrOut();
 						return;
					} else {
						scrolling.inOrOut();
						getGroupSummaryList();
						return;
					}
				 
				} else if (pojo.targetClass == TrendsLetterMessageACT.class) {
				    	if(isShow||msgNum>0){
				    		hideMsgView();
				    	}
				} else if (pojo.targetClass == RecommendACT.class) {
				} else if (pojo.targetClass == MyHomeACT.class) {
					// An empty uid means loginData is stale, so it is read again before the
					// profile request.
					if (Tools.isEmpty(loginData.uid)) {
						try {
							loginData = dataCreator.getLoginDataInstance();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					isNeedAnim = true;
					initMyInfo("my", loginData.uid);
					return;
				} else if (pojo.targetClass == MoreACT.class) {
					initMoreInfo();
					return;
				}
				// Every target that gets here is logged with the same "build_group" event.
				Util.updateFuncStatistics(HMainACT.this.instance, "build_group",
						loginData.uid);
				intent = new Intent(instance, pojo.targetClass);

				if (pojo.targetClass == TrendsLetterMessageACT.class) {
					intent.putExtra("from_where", 5);
				}

				overStartACT(intent, true);

			}
		}

	};

	/**
	 * Stretches the empty header to the screen height minus 75 pixels once it has layout params.
	 */
	private void setEmpty() {
		
		if(empty_list!=null)
		{
			ViewGroup.LayoutParams lp = empty_list.getLayoutParams();
			if(lp!=null)
			{
				lp.height = dm.heightPixels-75;

				empty_list.setLayoutParams(lp);
			}
		}
		
	}

	/**
	 * Handles summary responses for both refresh and load-more. A cancelled tempCol returns early,
	 * but the finally block still runs, so the cache fallback, empty layout, flag reset and dialog
	 * dismissal happen anyway.
	 */
	class GroupSummaryDialog extends HDDialog {
		@Override
		public void hit() {
			try {
				if (tempCol.isCancle()) {
					return;
				}
				GroupSummaryData glData = dataCreator.getGroupSummaryData();
				if (glData.isOk()) {
					if (isShowDialg) {
						myDismissDialog(0);
						isShowDialg = false;
					}

				    summaryData = glData;
					summaryPOJOs = summaryData.groups_list;
					log.d("mGlData:"
							+ summaryData.groups_list.size()+", oldSize:"+itemAdapter.getCount());
  
					if (!isMore) {
						addDataToAdapter(summaryData.groups_list, false);
					} else if (isMore&&itemAdapter.getCount()<summaryData.groups_list.size()) {
						
					       addDataToAdapter( 
					    		   summaryData.groups_list.subList(itemAdapter.getCount(), summaryData.groups_list.size()),
						    		   isMore);
					}
					
					dataCreator.getFlagPOJO().groupMainRef = false;
					if (loginData.us == 1) {
						upL();
					}
					if (isMore) {
						mPullDownView.onLoadMoreComplete(Hutils.getTime());
					} else {
						mPullDownView.onRefreshComplete(Hutils.getTime());
					}
					setTips(summaryData.heartbeatNumData);
					// After a refresh the next offset is 10; each successful load-more adds 10.
					if(isRefresh){
						pageOffset =10;
					}else{
						pageOffset = pageOffset + 10;
					}
					log.d("refresh:"+isRefresh+", k1:"+pageOffset);
				} else {
					if (isMore) {
						mPullDownView.onLoadMoreComplete();
					} else {
						mPullDownView.onRefreshComplete();
					}
					showToast(R.string.net_error);
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			
			}finally{
				// When the adapter is still empty after the response, cached summary data is shown
				// instead.
				getCache();
				setEmpty();
				setStartTopic();
				isMore = false;
				isRefresh = false;
				myDismissDialog(0);
			}

		}

		/**
		 * On a network error the pull-down view is told that loading ended (refresh or more,
		 * depending on isMore) so its spinner stops.
		 */
		@Override
		public void error() {
			myDismissDialog(0);
			Toast.makeText(instance, R.string.refresh_failure, Toast.LENGTH_SHORT)
					.show();
			if (!isMore) {
				mPullDownView.onRefreshComplete();
			} else {
				mPullDownView.onLoadMoreComplete();
			}
			isMore = false;

			setEmpty();
			setStartTopic();

		}
	}

	/**
	 * Handles the group list response: on success it rebuilds the menu entries, clears
	 * groupListRef, may upload the address book and updates the tips. On failure it shows the
	 * server text srsh_s4. Both cases refresh the empty header and start-topic state.
	 */
	class GroupDialog extends HDDialog {
		@Override
		public void hit() {
			showServerMsg();
			GroupListData glData;
			try {
				glData = dataCreator.getGroupListData();

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (glData.isOk()) {

				mGlData = glData;
				log.d("mGlData:"
						+ mGlData.list.size());
				addGroups();

				glAdapter.setListData(qGroupPOJOs);

				listView.setAdapter(glAdapter);
				dataCreator.getFlagPOJO().groupListRef = false;
				if (loginData.us == 1) {
					upL();
				}
				setTips(glData.heartbeatNumData);
			} else {
				Toast.makeText(instance, glData.srsh_s4, Toast.LENGTH_SHORT)
						.show();
			}

			setEmpty();
			setStartTopic();
		}

		@Override
		public void error() {
			setEmpty();
			setStartTopic();
			Toast.makeText(instance, R.string.refresh_failure, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 隐藏消息提示
	 */
	private void hideMsgView() {

		// Animates the tips bar closed and hides it when the animation ends, clears all counters
		// and the saved push counts, then rebuilds the menu so the message center count drops to
		// 0.
		Animation closeAnimation = AnimationUtils.loadAnimation(instance,
				R.anim.tab_close);
		closeAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				try {
					tipsView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tipsView.startAnimation(closeAnimation);
		isShow = false;
		msgNum = 0;
		clearTrendMsg();
		reloadGroupList();// 刷新MSG_NUM

	}

	/**
	 * Recomputes the tips bar from the heartbeat counters plus the saved push counts: azn feeds
	 * praise, pln plus xmpp_discuss feeds notices, agn plus xmpp_msg feeds add-group, and lmn
	 * feeds messages. Without heartbeat data only the two push counts are used. When any counter
	 * is positive the bar animates in and the menu is rebuilt with the new msgNum.
	 */
	private void margin() {
		isShow = false;
		tipsView.setVisibility(View.GONE);
		int temp = 0;
		HashMap<String, Integer> pdmHashMap = SettingHelper
				.getPushDiscussMsg(instance);
		log.d("margin pdmHashMap:" + pdmHashMap + ", msgNum:" + msgNum
				+ ", isShow:" + isShow + ", hNumData:" + hNumData);
		praiseLL.setVisibility(View.GONE);
		noticeLL.setVisibility(View.GONE);
		addgroupLL.setVisibility(View.GONE);
		smsnumLL.setVisibility(View.GONE);

		msgNum = 0;
		if (hNumData != null) {
			if (Tools.isNumeric(hNumData.azn)
					&& Integer.valueOf(hNumData.azn) > 0) {
				temp = Integer.valueOf(hNumData.azn);
				msgNum += temp;
				praiseTV.setText(hNumData.azn);
				praiseLL.setVisibility(View.VISIBLE);
				isShow = true;
			}
			temp = 0;
			if (Tools.isNumeric(hNumData.pln)
					&& Integer.valueOf(hNumData.pln) > 0) {

				temp = Integer.valueOf(hNumData.pln);
				msgNum += temp;
				noticeTV.setText(hNumData.pln);
				noticeLL.setVisibility(View.VISIBLE);
				isShow = true;
			}

			// temp still holds the pln count, so the notice label shows the sum; pln "2" with 3
			// pushed discussions shows 5 and adds 5 to msgNum.
			int value = pdmHashMap.get("xmpp_discuss");
			if (value > 0) {
				temp += value;
				msgNum += value;
				noticeTV.setText("" + temp);
				noticeLL.setVisibility(View.VISIBLE);
				isShow = true;
			}

			// A counter of "0", as set by the tip click handlers, fails the greater-than-zero
			// test, so that tip stays hidden.
			temp = 0;
			if (Tools.isNumeric(hNumData.agn)
					&& Integer.valueOf(hNumData.agn) > 0) {
				temp = Integer.valueOf(hNumData.agn);
				msgNum += temp;
				addgroupTV.setText(hNumData.agn);
				addgroupLL.setVisibility(View.VISIBLE);
				isShow = true;
			}
			value = pdmHashMap.get("xmpp_msg");
			if (value > 0) {
				temp += value;
				msgNum += value;
				addgroupTV.setText("" + temp);
				addgroupLL.setVisibility(View.VISIBLE);
				isShow = true;
			}

			if (Tools.isNumeric(hNumData.lmn)
					&& Integer.valueOf(hNumData.lmn) > 0) {
				msgNum += Integer.valueOf(hNumData.lmn);
				smsnumTV.setText(hNumData.lmn);
				smsnumLL.setVisibility(View.VISIBLE);
				isShow = true;
			}
		} else {
			temp = pdmHashMap.get("xmpp_discuss");
			if (temp > 0) {
				noticeTV.setText("" + temp);
				noticeLL.setVisibility(View.VISIBLE);
				isShow = true;
				msgNum += temp;
			}
			temp = pdmHashMap.get("xmpp_msg");
			if (temp > 0) {
				addgroupTV.setText("" + temp);
				addgroupLL.setVisibility(View.VISIBLE);
				isShow = true;
				msgNum += temp;
			}
		}

		log.d("margin pdmHashMap:" + pdmHashMap + ", msgNum:" + msgNum
				+ ", isShow:" + isShow + ", hNumData:" + hNumData);
		if (isShow) {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.startAnimation(AnimationUtils.loadAnimation(instance,
					R.anim.tab_show));
			reloadGroupList();
		}

	}

	private DecimalFormat fd;

	/**
	 * Runs only when the feed is empty: it loads the cached summary for this uid into dataCreator
	 * and shows its list, in full or as a tail depending on isMore.
	 */
	private void getCache() {
		if (itemAdapter.getCount()<=0)
 
		{
		 CacheHelper.getGroupSummaryFromCache(dataCreator,loginData.uid);
		 GroupSummaryData glData = dataCreator.getGroupSummaryData();
				if (glData != null&& glData.groups_list.size()>0) {
				    summaryData = glData;
					summaryPOJOs = summaryData.groups_list;
					log.d("mGlData:"
							+ summaryData.groups_list.size()+", oldSize:"+itemAdapter.getCount());
					if(!isMore){
						 
						addDataToAdapter(summaryData.groups_list, false);
					}else if (isMore&&itemAdapter.getCount()<summaryData.groups_list.size()) {
						
					       addDataToAdapter( 
					    		   summaryData.groups_list.subList(itemAdapter.getCount(), summaryData.groups_list.size()),
						    		   isMore);
					}
				}
  		}
	
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	/**
	 * Releases the menu adapter and the two receivers registered in receiverPush before the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		glAdapter.destroy();
		unregisterReceiver(trendMsgReceiver);
		unregisterReceiver(freshGroupReceiver);
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh stops any playing voice, marks the next summary result as a refresh, and
	 * reloads both the feed's first page and the group list.
	 */
	@Override
	public void onRefresh() {
		if (isPlaying && mediaPlayer != null) {
			mediaPlayer.stop();
		}
		isMore = false;
		isRefresh = true;
		refreshSummaryData();
		getGroupList();
	}

	@Override
	public void onLoadMore() {
		isMore = true;
		getMoreSummaryData();
	}

	private View empty_list;

	/**
	 * Handles taps on child views inside feed rows, ignored while menuOut is true. It records
	 * click_position first, then opens the profile, share, praise or image dialog, or toggles
	 * voice playback.
	 */
	class ItemChildClickListener implements
			ItemChildViewOnclickListen {

		 
		@Override
		public void onClick(View view, Item item, ItemView itemView) {
			if (menuOut) {
				return;
			}

			  click_position = summaryListView.getPositionForView(view)
					- summaryListView.getHeaderViewsCount();

			switch (view.getId()) {
			case R.id.photo:
				Util.updateFuncStatistics(HMainACT.this, "hmain_photo", loginData.uid);
				isNeedAnim = false;
				initMyInfo("he", ((AbsItem) item).pojo.uid + "");
				break;
			case R.id.shareLL:
				getShareGroupList(((AbsItem) item).pojo.id);
				break;
			case R.id.praiceLL:
			case R.id.praise_img:
			case R.id.praise:
				// The toast shows the literal text "praise_img" before the praise request is sent.
				Toast.makeText(instance, "praise_img", Toast.LENGTH_SHORT)
						.show();

				addPraise();
				break;
			case R.id.group_discuss_img:
				Util.updateFuncStatistics(HMainACT.this, "_image", loginData.uid);
				log.d(""+((AbsItem) item).pojo);
				createMTDLG(((AbsItem) item).pojo.img);
				break;
			case R.id.playRL1:
				speechItem = (GroupLaunchSpeechItem) item;
				speechView = (GroupLaunchSpeechView) itemView;

				log.d("click_position = " + click_position
						+ " , ns = " + speechItem.pojo.img);
				// Tapping the row that is already playing stops it; any other row is downloaded
				// first if its file is missing (creating the audio directory) or played straight
				// away.
				if (Tools.stringEquals(playId, speechItem.w) && isPlaying) {
					playComplete();

				} else {
						if (!groupUtil.isExist(speechItem.pojo.img)) {
							File dir = new File("/sdcard/DCIM/Camera/.audio");
							if (!dir.exists()) {
								dir.mkdirs();
							}
							log.d("进入下载--speechItem--" + speechItem
									+ "--speechView--" + speechView);
							getSerAudio(speechItem);
							return;
						}
						log.d("开始播放");
						player(speechItem, click_position);
					 
					
				}

				break;
			default:
				break;
			}

		}

	}

}
