/*
 * Lets the user compose and post a new group topic: text with an optional picture and place, plus
 * the chosen share sites, or a voice message recorded in a dialog. A text post runs doConfirm,
 * which queues DisscussAfterLogin with the application. Its onSucceed builds the request in
 * newDiscuss, and DisscussHDefaultDialog then finishes the screen unless the request was
 * cancelled. A voice post runs from MyRepeatListener through the 60-second mCountTimerHandler
 * countdown to recordDeal and sendRecord. Pictures, drawings, places, group choice, activities and
 * votes come back from child activities through onActivityResult by request code. Site
 * authorisation goes out to the browser and comes back through onRestart.
 */
package miriren.groups.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.lomofilter.LomoFilterActivity;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.DelDiscussImgACT;
import miriren.groups.act.ScrawlACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.adapter.CommentAdapter;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.DiscussData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.SpeechData;
import miriren.groups.parser.WeiboData;
import miriren.groups.parser.WeiboListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.Comment;
import miriren.groups.po.FoursquarePlace;
import miriren.groups.po.HFormFile;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.ui.LinedEditText;
import miriren.groups.ui.LongPressButton;
import miriren.groups.ui.LongPressListener;
import miriren.groups.ui.ScrollLayout;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Constants;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.MyMediaPlayer;
import miriren.groups.util.MyMediaRecorder;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that ties the flows together: uri and mBitmap for the attached picture, groupId
 * for the target groups, place for the location, and recordType with the timer flags for voice
 * recording. Dialog id 0 is the shared loading dialog, 1 is the recorder and 2 asks before
 * clearing text.
 */
public class TopicACT extends BaseACT implements View.OnClickListener {
	/**
	 * File name given to the single image part of the multipart post in newDiscuss.
	 */
	private static final String picName = "default.jpg";
	/**
	 * Source of the attached picture; newDiscuss reads the upload bytes from here, not from the
	 * mBitmap thumbnail.
	 */
	private Uri uri;
	protected CharSequence lastContent;
	protected String content;
	protected LinedEditText replyView;
	private XmlProtocol col;
	private Intent intent;
	private View center_layout, over_num;
	private RelativeLayout face_layout, face_quanquan;
	private ScrollLayout scrollLayout;
	private TextView center_up, center_down, txt_number;
	private EmoticonsUtil emotion;
	private XmlProtocol tempCol;
	/**
	 * isSended stops recordDeal from running twice when the countdown expiry and the button
	 * release both reach it. isCountTimer keeps the countdown chain alive, and isOverTime is
	 * reported to the long-press button.
	 */
	private boolean isEmotionsDispaly, isOverTime, isCountTimer, isSended;
	/**
	 * Image handed to the filter activity in openLomo, used again when the filter returns no file
	 * of its own.
	 */
	private Uri preUri;
	private GroupUtil groupUtil;
	private Vibrator mVibrator;
	/**
	 * Seconds left in the recording countdown; initCountTimer resets it to 60.
	 */
	private int second;
	private MyMediaRecorder mRecorder;
	private String recordFPath;
	private XmlProtocol sentcol;
	/**
	 * Null when idle. SENDING_FAILURE makes the next press of the record button retry the upload
	 * instead of starting a new recording.
	 */
	private RecordType recordType;
	private LongPressButton recordBtn;
	private ImageView speech_close, mic, back_to;
	private boolean isWeiboDisplay;
	protected boolean isUploading;
	private Dialog dialog;
	private DialogUtils dialogUtils;
	private Hutils hutils;
	/**
	 * Rotation read from the camera capture; above zero means a rotated copy was written to a
	 * temporary file that must be deleted after filtering.
	 */
	private int degrees;
	private Animation to_weibo_OutTA, to_weibo_InTA, topic_InTA,
			topic_OutTA;
	private boolean isHide;
	private View weibo_list, topic_bottom,topLL;
	private ImageView topic_create, topic_voice, topic_activity, topic_vote,
			topic_take_photo, topic_smile, topic_draw, topic_share, topic_map,
			share_photo;
	/**
	 * to_weibo_click is set only when the share button opens the site list, so a refetch after
	 * authorisation does not re-animate the panel. openweb marks that the browser was opened to
	 * authorise a site.
	 */
	public boolean to_weibo_click, openweb;
	public String url;
	private ArrayList<String> syn_weiboList;
	/**
	 * Request code for group selection and also the dialog code for "leave without sending"; the
	 * two uses go to different callbacks.
	 */
	private static final int CONFIRM_SEND = 100;
	private final int TOPIC_CREATE = 0;
	private final int TOPIC_VOICE = 1;
	private final int TOPIC_ACTIVITY = 2;
	private final int TOPIC_VOTE = 4;
	protected CommentAdapter commentAdapter;
	protected List<Comment> list_data;
	private static final int RESULT_PICTURE = 0;
	private Boolean syn_sina, syn_kaixin, syn_wangyi, syn_renren, syn_douban,
			syn_tencent, syn_sohu;
	private XmlProtocol getweibolistcol, grouplistcol, weibocol;
	private List<WeiboPOJO> weibolist = new ArrayList<WeiboPOJO>();
	private Button sina, tencent, sohu, kaixin, renren, wangyi, douban;
	private String sina_id, tencent_id, sohu_id, kaixin_id, renren_id,
			wangyi_id, douban_id;
	private int auth_sina, auth_tencent, auth_sohu, auth_kaixin, auth_wangyi,
			auth_renren, auth_douban;
	/**
	 * Id of the view tapped last; WeiboListDialog turns sync on only for the button whose site has
	 * just become authorised.
	 */
	private int clickId;
	private String discussUrl, groupId, gname, zo, phone_number;
	private File tempIcon;
	private List<String> phones;
	private int send = 99;
	private double[] latitu;
	private Bitmap mBitmap;
	/**
	 * Highlights one of the four tab icons while the finger is down and clears all highlights on
	 * ACTION_UP.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.iv_topic_create:
				setSelectBG(TOPIC_CREATE);
				break;
			case R.id.iv_topic_voice:
				setSelectBG(TOPIC_VOICE);
				break;
			case R.id.iv_topic_activity:
				setSelectBG(TOPIC_ACTIVITY);
				break;
			case R.id.iv_topic_vote:
				setSelectBG(TOPIC_VOTE);
				break;
			default:
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setSelectBG(-1);
			}

			// Returning false leaves the event unconsumed, so the same tap still reaches onClick.
			return false;
		}
	};
	/**
	 * Back key on the loading dialog cancels the request in tempcol, the request newDiscuss or
	 * sendRecord started last.
	 */
	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {
		public void doCancelClick(DialogInterface dialog, int resultCode) {
		}

		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int resultCode) {
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_BACK && tempcol != null) {
				tempcol.cancle();
			}
			return false;
		}
	};
	private int topFrom;
	private MyMediaRecorder.LisMaxAmp lisMaxAmp = new MyMediaRecorder.LisMaxAmp() {
		public void setMaxAmp(int volume) {
		}
	};

	/** 录音时间计时器 */
	Handler mCountTimerHandler = new Handler() {
		// Counts down one tick per second while isCountTimer holds. The first message is sent at
		// once from onPress, so ticks see second = 60, 59, … 0, and the 61st tick, about 60 s
		// after the press, forces recordDeal. recordDeal clears isCountTimer, so the delayed
		// message queued after it ends the chain.
		public void handleMessage(Message msg) {
			if (isCountTimer && second >= 0) {

				if (second == 0) {
					isOverTime = true;
					recordDeal();
				}
				second--;
				sendEmptyMessageDelayed(0, 1000);

			}
			super.handleMessage(msg);
		}
	};
	private FoursquarePlace place;

	/**
	 * Without a discussion URL from the login data the screen cannot post, so it shows an error
	 * and closes before any view is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			discussUrl = loginData.getUrl_thread();
		} catch (Exception e) {
			log.d("discussUrl = " + discussUrl + " e = " + e);
			Toast.makeText(instance, R.string.dis_login_error,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		// Listens for an incoming call so a recording in progress can be dropped; onDestroy
		// removes this listener.
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		mRecorder = new MyMediaRecorder();
		emotion = new EmoticonsUtil(this);
		intent = getIntent();
		// Extras read: target group ids, group name and zo, "t" to hide the top strip, and
		// topFrom, which picks the header layout and whether result 200 is returned after posting.
		groupId = intent.getStringExtra("groupId");
		gname = intent.getStringExtra("gName");
		zo = intent.getStringExtra("gZo");
		isHide = intent.getBooleanExtra("t", false);
		topFrom = intent.getIntExtra("topFrom", 0);

		phones = new ArrayList<String>();
		phone_number = loginData.telephonyNumber;

		groupUtil = new GroupUtil();
		dialogUtils = new DialogUtils(instance);
		hutils = new Hutils(instance);
		syn_weiboList = new ArrayList<String>();
		setUpViews();
	}

	/**
	 * Clears any tab highlight left from the touch listener or goAct/goVote when the screen comes
	 * back.
	 */
	protected void doResume() throws Exception {
		setSelectBG(-1);
	}

	/** Back from authorising a site in the browser: the list is fetched again for its new state. */
	protected void onRestart() {
		super.onRestart();
		if (openweb) {
			getWeiboList();
			openweb = false;
		}
	}

	/**
	 * Recycles the thumbnail bitmap so its pixel memory is freed with the screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (telManager != null) {
			telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		System.gc();
	}

	protected void SetUpHeaderViews() {
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		btn_right_2.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	protected int getLayoutID() {
		return R.layout.create_topic;
	}

	/**
	 * Binds every control, sets the header by topFrom, watches the text length, loads the
	 * share-site buttons and builds the emoticon pages.
	 */
	protected void setUpViews() {
		center_layout = findViewById(R.id.center_layout);
		topLL = findViewById(R.id.topLL);
		center_up = (TextView) findViewById(R.id.center_up);
		center_down = (TextView) findViewById(R.id.center_down);
		topic_create = (ImageView) findViewById(R.id.iv_topic_create);
		topic_voice = (ImageView) findViewById(R.id.iv_topic_voice);
		share_photo = (ImageView) findViewById(R.id.share_photo);
		topic_activity = (ImageView) findViewById(R.id.iv_topic_activity);
		topic_vote = (ImageView) findViewById(R.id.iv_topic_vote);
		topic_take_photo = (ImageView) findViewById(R.id.iv_topic_take_photo);
		topic_smile = (ImageView) findViewById(R.id.iv_topic_smile);
		topic_draw = (ImageView) findViewById(R.id.iv_topic_draw);
		topic_share = (ImageView) findViewById(R.id.iv_topic_share);
		replyView = (LinedEditText) findViewById(R.id.et_topic);
		topic_map = (ImageView) findViewById(R.id.iv_topic_map);
		txt_number = (TextView) findViewById(R.id.tv_text_number);
		face_layout = (RelativeLayout) findViewById(R.id.face_layout);
		face_quanquan = (RelativeLayout) findViewById(R.id.face_quanquan);
		scrollLayout = (ScrollLayout) findViewById(R.id.emoticon_vertical);
		over_num = findViewById(R.id.over_num);
		topic_create.setOnTouchListener(touchListener);
		topic_voice.setOnTouchListener(touchListener);
		topic_activity.setOnTouchListener(touchListener);
		topic_vote.setOnTouchListener(touchListener);
		center_layout.setOnClickListener(this);
		topic_create.setOnClickListener(this);
		topic_voice.setOnClickListener(this);
		topic_activity.setOnClickListener(this);
		topic_vote.setOnClickListener(this);
		topic_share.setOnClickListener(this);
		replyView.setOnClickListener(this);
		topic_smile.setOnClickListener(this);
		topic_draw.setOnClickListener(this);
		topic_map.setOnClickListener(this);
		topic_take_photo.setOnClickListener(this);
		share_photo.setOnClickListener(this);
		// The picture thumbnail stays hidden until setPhoto attaches an image.
		share_photo.setVisibility(View.GONE);
		// topFrom 0 shows a plain title. Any other value shows a tappable header that opens group
		// selection, starting at a count of 0 groups.
		if (topFrom == 0) {
			center_txt.setText(R.string.new_topic);
			topLL.setVisibility(isHide ? View.GONE : View.VISIBLE);
		} else {
			center_txt.setVisibility(View.GONE);
			center_layout.setVisibility(View.VISIBLE);
			center_up.setText(R.string.new_topic);
			center_down.setText(this.getString(R.string.to_num_group, 0));
			topLL.setVisibility(View.GONE);
		}
		replyView.addTextChangedListener(new TextWatcher() {


			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps content trimmed and updates the counter. Util.computeNum2 gives a count where
			// 280 is the limit and the display shows half of it. Example: num 100 shows 140 - 50 =
			// 90 left.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				content = replyView.getText().toString().trim();
				int num = Util.computeNum2(s.toString());
				// Over the limit the counter turns red and becomes tappable, offering to clear the
				// text through dialog 2.
				if (num > 280) {
					over_num.setVisibility(View.VISIBLE);
					over_num.setOnClickListener(TopicACT.this);
					getOverCharNumber(num);
				} else {
					over_num.setVisibility(View.GONE);
					txt_number.setText(String.valueOf(140 - num / 2));
				}
			}
		});

		synweibo();

		EmoticonsUtil emotionsUtil = new EmoticonsUtil(this, replyView);
		emotionsUtil.initEmotionsViews(scrollLayout, face_quanquan);

	}

	/**
	 * Shows the overflow as a red negative number. num 283 gives 283/2 - 140 = 1, so "-1". num 281
	 * also rounds down to 140 - 140 = 0, which is shown as "-1" so an over-limit text never reads
	 * "-0".
	 */
	private void getOverCharNumber(int num) {
		String remain_count = String.valueOf(num / 2 - 140);
		if ("0".equals(remain_count)) {
			remain_count = "1";
		}
		SpannableString ss = new SpannableString("-" + remain_count);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_number.setText(ss);

	}

	/**
	 * Loads the share-site buttons and the slide animations, and marks each button pressed when
	 * its sync setting is stored as on.
	 */
	private void synweibo() {
		topic_bottom = findViewById(R.id.topic_bottom);
		weibo_list = findViewById(R.id.weibo_list);
		sina = (Button) findViewById(R.id.sina);
		tencent = (Button) findViewById(R.id.tencent);
		sohu = (Button) findViewById(R.id.sohu);
		kaixin = (Button) findViewById(R.id.kaixin);
		renren = (Button) findViewById(R.id.renren);
		wangyi = (Button) findViewById(R.id.wangyi);
		douban = (Button) findViewById(R.id.douban);
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		sohu.setOnClickListener(this);
		kaixin.setOnClickListener(this);
		renren.setOnClickListener(this);
		wangyi.setOnClickListener(this);
		douban.setOnClickListener(this);
		back_to = (ImageView) findViewById(R.id.back_to);
		back_to.setOnClickListener(this);

		to_weibo_OutTA = AnimationUtils.loadAnimation(this, R.anim.to_weibo_out);
		to_weibo_InTA = AnimationUtils.loadAnimation(this, R.anim.to_weibo_in);
		// The "in" animation slides the site list away, so the list is hidden only once the
		// animation ends.
		to_weibo_InTA.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				weibo_list.setVisibility(View.GONE);
			}
		});
		topic_InTA = AnimationUtils.loadAnimation(this, R.anim.topic_in);

		topic_OutTA = AnimationUtils.loadAnimation(this, R.anim.topic_out);

		syn_sina = SettingHelper.getSyn_sina(instance);
		syn_tencent = SettingHelper.getSyn_tencent(instance);
		syn_sohu = SettingHelper.get_syn_sohu(instance);
		syn_kaixin = SettingHelper.getSyn_kaixin(instance);
		syn_wangyi = SettingHelper.get_syn_wangyi(instance);
		syn_renren = SettingHelper.get_syn_renren(instance);
		syn_douban = SettingHelper.get_syn_douban(instance);

		if (syn_sina) {
			sina.setBackgroundResource(R.drawable.syn_sina_pressed);
		}
		if (syn_tencent) {
			tencent.setBackgroundResource(R.drawable.syn_tencent_pressed);
		}
		if (syn_sohu) {
			sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
		}
		if (syn_kaixin) {
			kaixin.setBackgroundResource(R.drawable.syn_kaixin_pressed);
		}
		if (syn_wangyi) {
			wangyi.setBackgroundResource(R.drawable.syn_wangyi_pressed);
		}
		if (syn_renren) {
			renren.setBackgroundResource(R.drawable.syn_renren_pressed);
		}
		if (syn_douban) {
			douban.setBackgroundResource(R.drawable.syn_douban_pressed);
		}

	}

	/**
	 * Opens the image deletion screen for the current picture; a result code of 14 means the
	 * picture was removed.
	 */
	private void delImgACT() {
		log.d("sIconPath:" + uri.toString());
		if (uri != null && !Tools.isEmpty(uri.toString())) {
			Intent intent = new Intent(this, DelDiscussImgACT.class);
			intent.putExtra("img", uri.toString());
			startActivityForResult(intent, 14);
		}
	}

	public void onClick(View v) {
		// the sync button tapped last is switched on once its site is authorised
		clickId = v.getId();
		// clickId is recorded before the switch so that every branch, including the share-site
		// buttons, leaves its id for WeiboListDialog.
		switch (v.getId()) {
		// Clearing recordType first means a new recorder dialog never starts in retry mode.
		case R.id.iv_topic_voice:
			Util.updateFuncStatistics(this, "voice", loginData.uid);
			recordType = null;
			startSpeed();
			break;
		case R.id.iv_topic_activity:
			// Switching to an activity or vote discards the draft, so a draft with text or a
			// picture asks first; dialog codes 102 and 101 lead to goAct and goVote.
			if (!Tools.isEmpty(replyView.getText().toString()) || mBitmap != null) {
				dialogUtils.showAlertDialog(R.string.tip,
						R.string.giveup_edit, R.string.edit_go,
						R.string.edit_exit, null, callBack, 102, true);
			} else {
				goAct();
			}
			break;
		case R.id.iv_topic_vote:
			if (!Tools.isEmpty(replyView.getText().toString()) || mBitmap != null) {
				dialogUtils.showAlertDialog(R.string.tip,
						R.string.giveup_edit, R.string.edit_go,
						R.string.edit_exit, null, callBack, 101, true);
			} else {
				goVote();
			}
			break;
		// Tapping the text box while the keyboard is active closes the emoticon panel so the two
		// do not overlap.
		case R.id.et_topic:
			if (imm.isActive()) {
				face_layout.setVisibility(View.GONE);
				isEmotionsDispaly = false;
			}
			break;
		case R.id.share_photo:

			delImgACT();

			break;
		case R.id.iv_topic_take_photo:
			initStartDialog();
			break;
		case R.id.iv_topic_smile:

			// Toggles between keyboard and emoticon panel: opening the panel hides the keyboard,
			// closing it shows the keyboard again.
			if (isEmotionsDispaly) {
				if (!imm.isActive()) {
					imm.showSoftInput(replyView, InputMethodManager.SHOW_FORCED);
				}
				face_layout.setVisibility(View.GONE);
				isEmotionsDispaly = false;
			} else {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_layout.setVisibility(View.VISIBLE);
				isEmotionsDispaly = true;
			}
			break;
		case R.id.iv_topic_draw:
			Util.updateFuncStatistics(this, "draw", loginData.uid);
			Intent scawlIntent = new Intent(instance, ScrawlACT.class);
			startActivityForResult(scawlIntent, 101);
			break;
		// The list is fetched fresh each time; WeiboListDialog shows the panel only after the
		// response arrives.
		case R.id.iv_topic_share:
			to_weibo_click = true;
			getWeiboList();
			break;
		case R.id.back_to:
			weibo_list.startAnimation(to_weibo_InTA);
			to_weibo_click = false;
			isWeiboDisplay = false;
			break;
		// Shows the clear-text dialog when the over-limit counter is tapped.
		case R.id.over_num:
			showDialog(2);
			break;
		case R.id.iv_topic_map:
			Intent intent = new Intent(instance, ComposePlaceACT.class);
			intent.putExtra("place",this.place);
			startActivityForResult(intent, 102);
			
			break;
		// Each site button follows the same steps. It re-reads the stored sync flag, auth state
		// and id. If sync is off and auth is 0, it asks the server for an authorisation URL
		// through reqToWeibo. If sync is off and the site is authorised, it turns sync on. If sync
		// is on, it turns it off.
		case R.id.sina:
			syn_sina = SettingHelper.getSyn_sina(instance);
			auth_sina = SettingHelper.get_auth_sina(instance);
			sina_id = SettingHelper.get_sina_id(instance);
			if (!syn_sina) {
				if (auth_sina == 0) {
					showDialog(0);
					reqToWeibo(sina_id);
				} else {
					sina.setBackgroundResource(R.drawable.syn_sina_pressed);
					SettingHelper.setSyn_sina(instance, true);
				}
			} else {
				sina.setBackgroundResource(R.drawable.syn_sina_normal);
				SettingHelper.setSyn_sina(instance, false);
			}
			break;
		case R.id.tencent:
			syn_tencent = SettingHelper.getSyn_tencent(instance);
			auth_tencent = SettingHelper.get_auth_tencent(instance);
			tencent_id = SettingHelper.get_tencent_id(instance);
			if (!syn_tencent) {
				if (auth_tencent == 0) {
					showDialog(0);
					reqToWeibo(tencent_id);

				} else {
					tencent.setBackgroundResource(R.drawable.syn_tencent_pressed);
					SettingHelper.setSyn_tencent(instance, true);
				}
			} else {
				tencent.setBackgroundResource(R.drawable.syn_tencent_normal);
				SettingHelper.setSyn_tencent(instance, false);
			}
			break;
		case R.id.sohu:
			syn_sohu = SettingHelper.get_syn_sohu(instance);
			auth_sohu = SettingHelper.get_auth_sohu(instance);
			sohu_id = SettingHelper.get_sohu_id(instance);
			if (!syn_sohu) {
				if (auth_sohu == 0) {
					showDialog(0);
					reqToWeibo(sohu_id);
				} else {
					sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
					SettingHelper.save_syn_sohu(instance, true);
				}
			} else {
				sohu.setBackgroundResource(R.drawable.syn_sohu_normal);
				SettingHelper.save_syn_sohu(instance, false);
			}
			break;
		case R.id.kaixin:
			syn_kaixin = SettingHelper.getSyn_kaixin(instance);
			auth_kaixin = SettingHelper.get_auth_kaixin(instance);
			kaixin_id = SettingHelper.get_kaixin_id(instance);
			if (!syn_kaixin) {
				if (auth_kaixin == 0) {
					showDialog(0);
					reqToWeibo(kaixin_id);
				} else {
					kaixin.setBackgroundResource(R.drawable.syn_kaixin_pressed);
					SettingHelper.setSyn_kaixin(instance, true);
				}
			} else {
				kaixin.setBackgroundResource(R.drawable.syn_kaixin_normal);
				SettingHelper.setSyn_kaixin(instance, false);
			}
			break;
		case R.id.renren:
			syn_renren = SettingHelper.get_syn_renren(instance);
			auth_renren = SettingHelper.get_auth_renren(instance);
			renren_id = SettingHelper.get_renren_id(instance);
			if (!syn_renren) {
				if (auth_renren == 0) {
					showDialog(0);
					reqToWeibo(renren_id);
				} else {
					renren.setBackgroundResource(R.drawable.syn_renren_pressed);
					SettingHelper.setSyn_renren(instance, true);
				}
			} else {
				renren.setBackgroundResource(R.drawable.syn_renren_normal);
				SettingHelper.setSyn_renren(instance, false);
			}
			break;
		case R.id.wangyi:
			syn_wangyi = SettingHelper.get_syn_wangyi(instance);
			auth_wangyi = SettingHelper.get_auth_wangyi(instance);
			wangyi_id = SettingHelper.get_wangyi_id(instance);
			if (!syn_wangyi) {
				if (auth_wangyi == 0) {
					showDialog(0);
					reqToWeibo(wangyi_id);
				} else {
					wangyi.setBackgroundResource(R.drawable.syn_wangyi_pressed);
					SettingHelper.save_syn_wangyi(instance, true);
				}
			} else {
				wangyi.setBackgroundResource(R.drawable.syn_wangyi_normal);
				SettingHelper.save_syn_wangyi(instance, false);
			}
			break;
		case R.id.douban:
			syn_douban = SettingHelper.get_syn_douban(instance);
			auth_douban = SettingHelper.get_auth_douban(instance);
			douban_id = SettingHelper.get_douban_id(instance);
			if (!syn_douban) {
				if (auth_douban == 0) {
					showDialog(0);
					reqToWeibo(douban_id);
				} else {
					douban.setBackgroundResource(R.drawable.syn_douban_pressed);
					SettingHelper.save_syn_douban(instance, true);
				}
			} else {
				douban.setBackgroundResource(R.drawable.syn_douban_normal);
				SettingHelper.save_syn_douban(instance, false);
			}
			break;
		// Back from the header closes at once if there is nothing to lose; otherwise it asks with
		// code CONFIRM_SEND.
		case R.id.btn_left:
			if (Tools.isEmpty(replyView.getText().toString()) && mBitmap == null) {
				finish();
			} else {
				dialogUtils.showAlertDialog(R.string.tip, R.string.topic_nosend,
						R.string.edit_go, R.string.edit_exit, null, callBack,
						CONFIRM_SEND, true);
			}
			break;
		case R.id.center_layout:
			getGroupList();
			break;
		// A post needs at least one target group, then either a count above 1 and at most 280 or
		// an attached picture. isLoading blocks a second submit while one is pending.
		case R.id.btn_right_2:
			String content = replyView.getText().toString().trim();
			int num = Util.computeNum2(content);
			if (Tools.isEmpty(groupId)) {
				Toast.makeText(instance, R.string.select_groups,
						Toast.LENGTH_SHORT).show();
			} else if ((num > 1 && num <= 280) || mBitmap != null) {
				if (!isLoading) {
					doConfirm();
				}
			} else if (num > 280) {
				Toast.makeText(instance, R.string.content_beyond_length,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(instance, R.string.content_null,
						Toast.LENGTH_SHORT).show();
				replyView.setText("");
			}
			break;
		// A tap on the record button only retries a failed upload; recording itself is driven by
		// the long-press listener.
		case R.id.btn_speech_record:
			if (recordType == RecordType.SENDING_FAILURE) {
				sendRecord();
			}
			break;
		case R.id.speech_close:
			recordType = null;
			myDismissDialog(1);
			break;
		}
	}

	/**
	 * Starts the activity screen for the current group. Result 200 under request 103 closes this
	 * screen too.
	 */
	private void goAct() {
		setSelectBG(TOPIC_ACTIVITY);
		Intent activityIntent = new Intent();
		activityIntent.setClass(this, StartACT.class);
		activityIntent.putExtra("c_id", groupId);
		activityIntent.putExtra("gZo", zo);
		startActivityForResult(activityIntent, 103);
	}

	private void goVote() {
		setSelectBG(TOPIC_VOTE);
		Intent voteIntent = new Intent();
		voteIntent.setClass(this, StartVoteACT.class);
		voteIntent.putExtra("c_id", groupId);
		startActivityForResult(voteIntent, 103);
	}

	/**
	 * Shows the loading dialog and asks for the share-site list; WeiboListDialog handles the reply
	 * and reads getweibolistcol to see whether the request was cancelled.
	 */
	public void getWeiboList() {

		showDialog(0);
		XMLRequestBodyers.WeiboListXml xml = new XMLRequestBodyers.WeiboListXml(
				this);
		ReadySkip weibolistreq = new ReadySkip(new WeiboListDialog(), xml,
				getweibolistcol, (GroupsAppliction) getApplication());
		getweibolistcol = weibolistreq.getWeiboList();

	}

	/**
	 * Requests the authorisation URL for one site id; WeiboDialog opens it in the browser.
	 */
	private void reqToWeibo(String id) {

		showDialog(0);

		XMLRequestBodyers.WeiboXml weiboXml = new XMLRequestBodyers.WeiboXml(
				this, id);
		ReadySkip weibo = new ReadySkip(new WeiboDialog(), weiboXml, weibocol,
				(GroupsAppliction) getApplication());
		weibocol = weibo.reqToWeibo();
	}

	/**
	 * Does nothing while a group-list request is still running. If the group list is already
	 * loaded and OK, it opens selection at once. Otherwise, or if reading it throws, it fetches
	 * the list and hd opens selection on success.
	 */
	private void getGroupList() {
		if (!Util.taskIsRuuning(grouplistcol)) {
			// Both outcomes dismiss the loading dialog and clear action_doing; a cancelled request
			// does not open selection.
			HDefaultDialog hd = new HDefaultDialog() {
				public void hit() {
					myDismissDialog(0);
					action_doing = false;
					if (grouplistcol.isCancle()) {
						return;
					} else {
						try {
							GroupListData data = dataCreator
									.getGroupListData2();
							if (data.isOk()) {
								fowardSelectGroup();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				public void error() {
					myDismissDialog(0);
					Toast.makeText(instance, getText(R.string.net_error),
							Toast.LENGTH_SHORT).show();
					action_doing = false;
				}

			};
			try {
				GroupListData data = dataCreator.getGroupListData2();
				if (data.isOk()) {
					fowardSelectGroup();
				} else {
					String url = loginData.getUrl_group();
					showDialog(0);
					grouplistcol = Util.getGroupList(hd, grouplistcol, this,
							phone_number, url, 0);
				}
			} catch (Exception e) {
				String url = loginData.getUrl_group();
				showDialog(0);
				grouplistcol = Util.getGroupList(hd, grouplistcol, this,
						phone_number, url, 0);
			}
		}
	}

	/**
	 * Passes the current ids so selection can preselect them; the chosen ids come back as "ids"
	 * under CONFIRM_SEND.
	 */
	private void fowardSelectGroup() {
		Util.updateFuncStatistics(this, "selected_group", loginData.uid);
		Intent in = new Intent();
		in.setClass(instance, SelectGroupACT.class);
		in.putExtra("groupId", groupId);
		in.putExtra("from_where", 1);
		startActivityForResult(in, CONFIRM_SEND);
	}

	/**
	 * The post is not sent here. It is queued as an after-login task, and the application then
	 * calls onSucceed, onFall or onError.
	 */
	private void doConfirm() {
		showLoading();
		GroupsAppliction.IafterLogin ia = new DisscussAfterLogin();
		GroupsAppliction app = (GroupsAppliction) getApplication();
		app.addAfterLoginTask(ia);
	}

	/**
	 * Recycling only frees the pixels; mBitmap keeps its non-null value.
	 */
	private void clearBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	private class DisscussAfterLogin implements GroupsAppliction.IafterLogin {

		public void onError() {
		}

		public void onFall() {
		}

		/**
		 * gq is 1 when groupId holds a comma after the first character, meaning several groups
		 * ("3,7" gives 1), and 0 for a single id ("3").
		 */
		public void onSucceed() {
			HDefaultDialog svd = new DisscussHDefaultDialog();
			int groupNum = (groupId.indexOf(",") > 0 ? 1 : 0);
			newDiscuss(replyView.getText().toString(), svd, groupNum);
		}

	}

	/**
	 * Response handler for the text post sent by newDiscuss.
	 */
	private class DisscussHDefaultDialog extends HDefaultDialog {
		public void error() {
			isLoading = false;
			myDismissDialog(0);
			Toast.makeText(instance, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			if (tempcol.isCancle()) {
				return;
			}
		}

		public void hit() {
			isLoading = false;
			myDismissDialog(0);
			// A cancelled request returns before the try, so the screen stays open with the draft.
			// Every other outcome, including failure and exceptions, ends in the finally block and
			// closes the screen.
			if (tempcol.isCancle()) {
				Toast.makeText(instance, R.string.task_has_cancel,
						Toast.LENGTH_LONG).show();
				return;
			}
			try {
				DiscussData data = dataCreator.getDiscussDataInstance();
				if (data.isOk()) {
					String ns = data.ns;
					// Renames the local image after the server's returned ns and sets both refresh
					// flags in the shared FlagPOJO.
					hutils.renameFileByUri(instance, uri, ns);
					dataCreator.getFlagPOJO().groupMainRef = true;
					dataCreator.getFlagPOJO().groupListRef = true;
					clearBitmap();
					// Util.needNotify compares the returned users with phones; when it returns
					// true, a dialog offers SMS notification.
					if (Util.needNotify(data.users, phones, TopicACT.this)) {
						TopicACT.this.showCommonDialog(R.string.sms_notify,
								R.string.discuss);
					}
				} else {
					Toast.makeText(instance, getText(R.string.operation_failed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// When opened with topFrom 1, result 200 tells the caller that a topic was posted.
				if (topFrom == 1) {
					setResult(200);
				}
				finish();
			}
		}
	}

	/**
	 * Builds the post as XML with at most one image part. files is empty when there is no picture
	 * or when reading the bytes from uri fails, so the text is still posted.
	 */
	private void newDiscuss(String discuss, HDialog hd, int type) {
		showDialog(0);
		HFormFile[] files = new HFormFile[1];
		if (mBitmap == null) {
			files = new HFormFile[0];
		} else {
			try {
				files[0] = new HFormFile(picName, new Hutils(instance)
						.getBytesFromUri(instance, uri), "pic", "image/jpg");
			} catch (IOException e) {
				files = new HFormFile[0];
				e.printStackTrace();
			}
		}
		XMLRequestBodyers.DiscussPicXml vx = new XMLRequestBodyers.DiscussPicXml(
				getApplication(), files);
		vx.tel = phone_number;
		vx.id = groupId;
		vx.content = discuss;
		vx.gq = type;
		// The place is sent only when its j field is non-empty; la_lo carries w then j.
		if (this.place != null && !Tools.isEmpty(place.j)) {
			vx.la_lo = new String[] { place.w, place.j };
			vx.placeName = place.name;
		}
		// Sync choices are read from settings again at send time, so toggles made since the screen
		// opened are included.
		syn_sina = SettingHelper.getSyn_sina(instance);
		syn_tencent = SettingHelper.getSyn_tencent(instance);
		syn_sohu = SettingHelper.get_syn_sohu(instance);
		syn_kaixin = SettingHelper.getSyn_kaixin(instance);
		syn_wangyi = SettingHelper.get_syn_wangyi(instance);
		syn_renren = SettingHelper.get_syn_renren(instance);
		syn_douban = SettingHelper.get_syn_douban(instance);

		sina_id = SettingHelper.get_sina_id(instance);
		tencent_id = SettingHelper.get_tencent_id(instance);
		sohu_id = SettingHelper.get_sohu_id(instance);
		kaixin_id = SettingHelper.get_kaixin_id(instance);
		wangyi_id = SettingHelper.get_wangyi_id(instance);
		renren_id = SettingHelper.get_renren_id(instance);
		douban_id = SettingHelper.get_douban_id(instance);

		if (syn_sina == true) {
			syn_weiboList.add(sina_id);
		}
		if (syn_tencent == true) {
			syn_weiboList.add(tencent_id);
		}
		if (syn_sohu == true) {
			syn_weiboList.add(sohu_id);
		}
		if (syn_kaixin == true) {
			syn_weiboList.add(kaixin_id);
		}
		if (syn_wangyi == true) {
			syn_weiboList.add(wangyi_id);
		}
		if (syn_renren == true) {
			syn_weiboList.add(renren_id);
		}
		if (syn_douban == true) {
			syn_weiboList.add(douban_id);
		}
		log.d("syn_weiboList.size=" + syn_weiboList.size());
		vx.weiboList = syn_weiboList;
		// 301 selects the response handler from HandlerFactory; upload(true) sends the body built
		// above.
		int hType = 301;
		col = null;
		if (col == null) {
			col = new XmlProtocol(HandlerFactory.creator(hType, this),
					discussUrl, vx.toXMLByte(), hd, this);
		} else {
			col.reset(HandlerFactory.creator(hType, this), discussUrl, vx
					.toXMLByte());
		}
		col.upload(true);
		// tempcol points at this request so the back key on the loading dialog (processBack) and
		// the handler's cancel checks refer to it.
		tempcol = col;
		try {

			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exactly one tab is shown selected when topicId matches its constant; any other value, such
	 * as -1, shows all four unselected.
	 */
	private void setSelectBG(int topicId) {
		findViewById(R.id.topic_left).setBackgroundResource(
				topicId == TOPIC_CREATE ? R.drawable.topic_left_s
						: R.drawable.topic_left_d);
		topic_create.setImageResource(topicId == TOPIC_CREATE ? R.drawable.topic_create_s
				: R.drawable.topic_create_d);
		findViewById(R.id.topic_center1).setBackgroundResource(
				topicId == TOPIC_VOICE ? R.drawable.topic_center_s
						: R.drawable.topic_center_d);
		topic_voice.setImageResource(topicId == TOPIC_VOICE ? R.drawable.topic_voice_s
				: R.drawable.topic_voice_d);
		findViewById(R.id.topic_center2).setBackgroundResource(
				topicId == TOPIC_ACTIVITY ? R.drawable.topic_center_s
						: R.drawable.topic_center_d);
		topic_activity.setImageResource(topicId == TOPIC_ACTIVITY ? R.drawable.topic_activity_s
				: R.drawable.topic_activity_d);
		findViewById(R.id.topic_right).setBackgroundResource(
				topicId == TOPIC_VOTE ? R.drawable.topic_right_s
						: R.drawable.topic_right_d);
		topic_vote.setImageResource(topicId == TOPIC_VOTE ? R.drawable.topic_vote_s
				: R.drawable.topic_vote_d);

	}

	/**
	 * RECORED_FAILURE is set when the recorder fails to start; SENDING_FAILURE turns the next
	 * press into an upload retry.
	 */
	private enum RecordType {
		RECORDING, UPLOADING, RECORED_FAILURE, SENDING_FAILURE
	}

	/**
	 * resultCode tells the dialogs apart. Code 0 is the photo source chooser, CONFIRM_SEND is
	 * leaving with an unsent draft, and 101 and 102 are discarding the draft for a vote or an
	 * activity.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			switch (resultCode) {
			case 0:
				Util.updateFuncStatistics(instance, "_image", loginData.uid);
				if (hutils.isHasSDCard(instance)) {
					// which is the chosen list item: 0 opens the camera with request 10, 1 opens
					// the image grid with request 11. Nothing happens without an SD card.
					switch (which) {
					case 0:
						Util.updateFuncStatistics(TopicACT.this, "take_photo",
								loginData.uid);
						hutils.startImageCapture((Activity) instance, 10);
						break;
					case 1:
						Util.updateFuncStatistics(TopicACT.this, "head_icon",
								loginData.uid);
						startActivityForResult(hutils.openFileImageGridACT(),
								11);
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			// Cancelling the photo chooser shows it again.
			case 0:
				initStartDialog();
				break;
			// Leaving without sending also deletes any voice file recorded on this screen.
			case CONFIRM_SEND:
				finish();
				groupUtil.delete(recordFPath);
				break;
			// The draft text and picture are dropped, and the thumbnail hidden, before moving to
			// the vote or activity screen.
			case 101:
				replyView.setText("");
				mBitmap = null;
				share_photo.setVisibility(View.GONE);
				goVote();
				break;
			case 102:
				replyView.setText("");
				mBitmap = null;
				share_photo.setVisibility(View.GONE);
				goAct();
				break;
			}
		}
	};

	TelephonyManager telManager;
	/**
	 * An incoming call ends a recording. isTel makes recordDeal skip stopping and uploading,
	 * initCountTimer stops the countdown chain, and the partial file is deleted.
	 */
	PhoneStateListener listener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 来电时
				isTel = true;
				if (recordBtn != null) {
					recordBtn.setText(R.string.record_start);
				}
				initCountTimer();
				mRecorder.delRecorder(recordFPath);
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}

	};
	private boolean isTel;
	private boolean isLocked;

	/**
	 * Drives recording from the long-press record button: onPress starts, onUp sends, onCancel
	 * discards.
	 */
	private class MyRepeatListener implements LongPressListener {
		/**
		 * Stops vibration, resets the dialog and the timer, and deletes the file. Recordings
		 * shorter than 1 by MyMediaPlayer's duration also show a minimum-length warning.
		 */
		public void onCancel() {
			int duration = new MyMediaPlayer().getDuration(recordFPath);
			if (duration < 1) {
				Toast.makeText(TopicACT.this, R.string.record_time_min,
						Toast.LENGTH_LONG).show();
			}
			mVibrator.cancel();
			mic.setImageResource(R.drawable.mic_idle);
			recordBtn.setText(R.string.record_start);
			initCountTimer();
			mRecorder.delRecorder(recordFPath);
		}

		public boolean isLocked() {
			return isLocked;
		}

		public boolean isOverTime() {
			return isOverTime;
		}

		public void onPress() {
			// After a failed upload, a press retries the same file instead of recording a new one.
			if (recordType == RecordType.SENDING_FAILURE) {
				sendRecord();
			} else if (!Hutils.isHasMounted()) {
				Toast.makeText(instance, R.string.sdcard_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				mic.setImageResource(R.drawable.mic_doing);
				recordBtn.setText(R.string.record_end);
				// The pattern repeats from index 1 until mVibrator.cancel() in onCancel or
				// recordDeal.
				mVibrator.vibrate(new long[] { 100, 80 }, 1);
				try {
					// Flags are reset before the countdown message is sent, so the first tick sees
					// isCountTimer true and second at 60.
					recordType = RecordType.RECORDING;
					isTel = false;
					isCountTimer = true;
					isSended = false;
					mCountTimerHandler.sendEmptyMessage(0);
					recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
				} catch (Exception e) {
					// If starting fails, the recorder is stopped and started once more; a second
					// failure is only logged.
					try {
						recordType = RecordType.RECORED_FAILURE;
						mRecorder.recorderOver();
						mic.setImageResource(R.drawable.mic_idle);
						recordFPath = mRecorder.recorderStart(null, lisMaxAmp);
					} catch (Exception e2) {
						log.e("recorderStart Failure:" + e2.getMessage());
					}
				}
			}
		}

		/**
		 * If the countdown already sent the recording, releasing the button does nothing more.
		 */
		public void onUp() {
			if (!isSended) {
				recordDeal();
			}
		}
	}

	protected static final int RESULT_SET_PICTURE = 0;

	/**
	 * Uploads recordFPath to the current group with gq 0. While uploading, isUploading blocks the
	 * back key here and in the recorder dialog.
	 */
	private void sendRecord() {
		new MyMediaPlayer().getDuration(recordFPath);
		recordType = RecordType.UPLOADING;
		isUploading = true;
		recordBtn.setText(R.string.uploading);
		showDialog(0);
		// Both outcomes set recordType and isUploading, so the button reflects whether the next
		// press records or retries.
		HDefaultDialog dlg = new HDefaultDialog() {
			public void hit() {
				isUploading = false;
				recordType = RecordType.RECORDING;
				myDismissDialog(0);
				myDismissDialog(1);
				initCountTimer();

				// The countdown is reset before this check, so a cancelled upload leaves the
				// recorder ready without touching the file.
				if (sentcol.isCancle()) {
					return;
				}
				try {
					SpeechData data = dataCreator.getSpeechData();
					if (data.isOk()) {

						Toast.makeText(instance, getText(R.string.speech_succ),
								Toast.LENGTH_SHORT).show();
						// On success the local file is renamed after the returned ns; on failure
						// or an exception it is deleted.
						groupUtil.rename(recordFPath,
								"/sdcard/DCIM/Camera/.audio" + File.separator
										+ data.ns + ".amr");
						recordBtn.setText(R.string.record_start);
						phones.clear();
						Toast.makeText(instance, getText(R.string.speech_succ),
								Toast.LENGTH_SHORT).show();

						if (Util.needNotify(data.users, phones, instance)) {
							showCommonDialog(R.string.sms_notify,
									R.string.discuss);
						}

						dataCreator.getFlagPOJO().groupListRef = true;
						dataCreator.getFlagPOJO().groupMainRef = true;
						finish(); // 留声结束后返回主题界面
					} else {
						groupUtil.delete(recordFPath);
						Toast.makeText(instance,
								getText(R.string.operation_failed),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					groupUtil.delete(recordFPath);
					Toast.makeText(instance, getText(R.string.operation_failed),
							Toast.LENGTH_SHORT).show();
				}

			}

			// The file is kept so a later press can upload it again.
			public void error() {
				myDismissDialog(0);
				recordType = RecordType.SENDING_FAILURE;
				isUploading = false;
				recordBtn.setText(R.string.reupload);
				Toast.makeText(instance, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		};
		XMLRequestBodyers.NewYuXin groupXML = new XMLRequestBodyers.NewYuXin(
				this, recordFPath, groupId,
				new MyMediaPlayer().getDuration(recordFPath));
		groupXML.gq = 0;
		ReadySkip rsSkip = new ReadySkip(dlg, groupXML, sentcol,
				(GroupsAppliction) getApplication());
		sentcol = rsSkip.newYuXin();
		tempcol = sentcol;
	}

	/**
	 * Puts the countdown at 60 seconds and stops any running chain; it must run before each new
	 * recording.
	 */
	private void initCountTimer() {
		isCountTimer = false;
		isOverTime = false;
		second = 60;
	}

	/**
	 * Runs once per recording, from the countdown at zero or from button release. It stops the
	 * recorder and uploads unless a call came in, and reports a missing SD card instead.
	 */
	private void recordDeal() {
		isSended = true;
		isCountTimer = false;
		mVibrator.cancel();
		if (!Hutils.isHasMounted()) {
			Toast.makeText(instance, R.string.sdcard_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			mic.setImageResource(R.drawable.mic_idle);
			recordBtn.setText(R.string.record_start);
			if (!isTel) {
				mRecorder.recorderOver();
				sendRecord();
			}
		}
	}

	/**
	 * Activity-managed dialogs are created once per id and reused, so recordBtn, mic and
	 * speech_close exist only after dialog 1 has been shown once.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return dialogUtils.showProcessDialog(getString(R.string.loading),
					processBack, 100, true, true);
		// Recorder dialog sized to 85% of screen width and 60% of height. The long-press listener
		// fires after 300 ms.
		case 1:
			Dialog temp = new Dialog(this, R.style.speechDialog);
			common = inflater.inflate(R.layout.speech_record, null);
			speech_close = (ImageView) common.findViewById(R.id.speech_close);
			mic = (ImageView) common.findViewById(R.id.mic);
			recordBtn = (LongPressButton) common
					.findViewById(R.id.btn_speech_record);
			speech_close.setOnClickListener(this);
			recordBtn.setOnClickListener(this);
			recordBtn.setRepeatListener(new MyRepeatListener(), 300);
			temp.setContentView(common);
			temp.setCancelable(true);
			temp.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			Window mWindow = temp.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.width = (int) (dm.widthPixels * 0.85);
			lp.height = (int) (dm.heightPixels * 0.6);
			temp.onWindowAttributesChanged(lp);
			// Consumes every key while uploading so the dialog cannot be dismissed mid-upload.
			temp.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent e) {
					if (isUploading) {
						Toast.makeText(instance, R.string.uploading,
								Toast.LENGTH_SHORT).show();
						return true;
					}
					return false;
				}
			});
			return temp;
		// Confirms clearing the whole text; offered from the over-limit counter.
		case 2:
			AlertDialog.Builder clear_dialog = new AlertDialog.Builder(this);
			clear_dialog.setTitle(R.string.clear_title);
			clear_dialog.setMessage(R.string.clear_content);
			clear_dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							replyView.setText("");
						}
					});
			clear_dialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			return clear_dialog.create();
		}
		return null;
	}

	private void startSpeed() {
		// showDialog(1) must come first, because it creates recordBtn on the first use.
		showDialog(1);
		initCountTimer();
		recordBtn.setText(R.string.record_start);
	}

	/**
	 * Does not open a second chooser while one is already showing.
	 */
	private void initStartDialog() {
		if (dialog == null || !dialog.isShowing()) {
			String items[] = { getString(R.string.camare),
					getString(R.string.local), getString(R.string.cancel), };
			Context dialogContext = new ContextThemeWrapper(instance,
					android.R.style.Theme_Light);
			dialog = dialogUtils.showChoiceAlertDialog(R.string.add_photo,
					dialogContext, items, callBack, 0);
		}
	}

	/**
	 * A null location shows a failure toast; otherwise the map icon changes.
	 */
	public void setLocation(double[] ds) {
		this.latitu = ds;
		if (ds == null) {
			Toast.makeText(this, R.string.get_map_failure, Toast.LENGTH_LONG)
					.show();
		}else{
			topic_map.setImageResource(R.drawable.map_x);
		}
	}

	/**
	 * Reads the camera capture from the fixed capture path and opens the filter. The progress
	 * dialog is dismissed in finally, including the early return when the capture failed.
	 */
	private void getPhotoForTakePicture() {
		try {
			progressDialog = dialogUtils.showProgress(R.string.pic_processing,
					false);

			uri = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
			if (!hutils.isTakeCaptureSuccess(instance, uri)) {
				return;
			}

			degrees = hutils.getDegreeFromPath(uri.toString());
			// A rotated photo is rewritten upright to a temporary file, and that file goes to the
			// filter; it is deleted when the filter result arrives.
			if (degrees > 0) {
				String path = "/sdcard/DCIM/Camera/lomo.jpg";
				Bitmap setDegree = hutils.setDegree(uri, degrees);
				hutils.saveBitmapToFile(setDegree, path);
				uri = Uri.parse(path);
			}

			openLomo(uri);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissProgress();
		}
	}

	/**
	 * Sends the picked image to the filter and deletes the grid's temporary copy.
	 */
	private void getPhotoFroGrid(Uri uri) {
		try {
			openLomo(uri);
			hutils.delFile("/sdcard/DCIM/Camera/.lianluo" + File.separator
					+ "photo_temp.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the thumbnail shown on screen and stored in mBitmap; the upload still reads uri.
	 */
	private void setPhoto(Uri uri) {
		try {
			Bitmap bitmap;
			// Media-store content URIs are scaled by screen height; file paths are scaled by
			// screen width.
			if (uri.toString().contains("content://media/")) {
				bitmap = ImgProccess.scaleImg(uri, dm.heightPixels, instance);
			} else {
				bitmap = ImgProccess.bitmapScale(uri.toString(), dm.widthPixels);
			}
			share_photo.setVisibility(View.VISIBLE);
			// The thumbnail has just been made visible and may not be measured yet, so 80×90 is
			// used. The bitmap is resized 4 px smaller each way, for example 76×86.
			int mw = share_photo.getMeasuredWidth();
			int mh = share_photo.getMeasuredHeight();
			if (mw == 0) {
				mw = 80;
			}
			if (mh == 0) {
				mh = 90;
			}

			bitmap = new ImgProccess().resizeImage(bitmap, mw - 4, mh - 4);
			share_photo.setImageBitmap(bitmap);
			mBitmap = bitmap;
			// An empty text box gets the default share text, so a picture-only post still has
			// text; removing the picture clears that text only if it is unchanged.
			if (Tools.isEmpty(replyView.getText().toString())
					&& mBitmap != null && !Tools.isEmpty(uri.toString())) {
				replyView.setText(R.string.share_pic2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes are 10 camera, 11 image grid, 14 image deletion, CONFIRM_SEND group selection,
	 * 101 drawing, 102 place, 103 activity or vote, and 1 filter. The filter result is detected by
	 * result code 2002, whatever the request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			getPhotoForTakePicture();
			break;
		// A cancelled pick returns with no data; the early return also skips the filter check and
		// the super call.
		case 11:
			if (data != null) {
				uri = data.getData();
				getPhotoFroGrid(uri);
			} else {
				return;
			}
			break;
		case 14:
			// Only result code 14 means the picture was deleted; other results keep it.
			if (resultCode == 14) {
				tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
				tempIcon.delete();
				share_photo.setVisibility(View.GONE);
				mBitmap = null;
				if (Tools.stringEquals(getString(R.string.share_pic2),
						replyView.getText().toString())) {
					replyView.setText("");
				}
			}
			break;
		case CONFIRM_SEND:
			if (data != null) {
				groupId = data.getStringExtra("ids");
				if (!Tools.isEmpty(groupId)) {
					// The header shows the number of comma-separated ids; "3,7" shows 2 groups.
					center_down.setText(this.getString(R.string.to_num_group,
							groupId.split(",").length));
				}
			}
			break;

		// The drawing screen returns its image path as "extra_photo", which is attached directly
		// without the filter.
		case 101:
			if (data != null && !Tools.isEmpty(data.getStringExtra("extra_photo"))) {
				uri = Uri.parse(data.getStringExtra("extra_photo"));
				setPhoto(uri);
			}else{
				return;
			}
			break;
		// Without data the previous place is kept, and the icon is refreshed either way.
		case 102:
			if(data!=null){
				this.place = (FoursquarePlace) data.getSerializableExtra("place");
			}
			updatePlace();
			break;
		case 103:
			if (200 == resultCode) {
				finish();
			}
			break;
		}
		// The filter activity leaves its output in a static result. With no filtered file, the
		// unfiltered image from openLomo is used.
		if (resultCode == 2002) {
			String filter = LomoFilterActivity.result.filterImg;
			int type = LomoFilterActivity.result.filterType;
			String filter_name = LomoFilterActivity.result.filterName;
			log.d("lomo type = " + type + "lomo name = " + filter_name);
			Util.updateFuncStatistics(instance, "lomo", loginData.uid);
			if (filter != null) {
				uri = Uri.parse(filter);
			} else {
				uri = preUri;
			}
			log.d("uri:" + uri);
			setPhoto(uri);
			log.d("degrees:" + degrees + ", del:/sdcard/DCIM/Camera/lomo.jpg");
			// Deletes the upright copy made in getPhotoForTakePicture.
			if (degrees > 0) {
				hutils.delFile("/sdcard/DCIM/Camera/lomo.jpg");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Records the image as preUri so the 2002 handler can fall back to it, then starts the filter
	 * with request code 1.
	 */
	private void openLomo(Uri uri) {
		preUri = uri;
		Intent myIntent = new Intent(getIntent());
		myIntent.setClassName(getBaseContext(),
				"com.quabemex.lomofilter.LomoFilterActivity");
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		log.d("openLomo uri:" + uri);
		if (uri != null) {
			myIntent.putExtra("photo", uri.toString());
		}
		startActivityForResult(myIntent, 1);
	}

	/**
	 * Marks the page dot at index mCurScreen yellow and every other dot white.
	 */
	public void drawScroll(int width, int currX, int mCurScreen) {
		int childCount = face_quanquan.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView childView = (ImageView) face_quanquan.getChildAt(i);
			if (mCurScreen == i) {
				childView.setImageResource(R.drawable.bg_yellow_point);
			} else {
				childView.setImageResource(R.drawable.bg_white_point);
			}
		}
	}

	/**
	 * Back goes through these steps in order. It is swallowed while uploading. It then closes the
	 * emoticon panel, then the share-site list. Next it asks before dropping a draft with text or
	 * a picture. Only then does it finish and delete any voice file.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isUploading) {
				return true;
			}
			if (isEmotionsDispaly) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				face_layout.setVisibility(View.GONE);
				isEmotionsDispaly = false;
				return true;
			}

			if (isWeiboDisplay) {
				weibo_list.startAnimation(to_weibo_InTA);
				isWeiboDisplay = false;
				return true;
			}
			if (!Tools.isEmpty(replyView.getText().toString()) || mBitmap != null) {
				dialogUtils.showAlertDialog(R.string.tip, R.string.topic_nosend,
						R.string.edit_go, R.string.edit_exit, null, callBack,
						CONFIRM_SEND, true);
				return true;
			} else {
				finish();
				groupUtil.delete(recordFPath);
			}

			return false;
		}
		return false;
	}

	/**
	 * Handles the share-site list. For each returned id it stores the auth state and id, and shows
	 * the matching button if the user opened the list. It then updates the sync flags.
	 */
	class WeiboListDialog extends HDDialog {

		@Override
		public void hit() {

			myDismissDialog(0);
			// A cancelled request leaves everything unchanged, including to_weibo_click.
			if (!getweibolistcol.isCancle()) {
				if (to_weibo_click) {
					weibo_list.setVisibility(View.VISIBLE);
					weibo_list.startAnimation(to_weibo_OutTA);
				}
				WeiboListData data;
				try {
					data = dataCreator.getWeiboListData();
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				if (data.isOk()) {
					weibolist = data.listdata;
					log.d("dialog_weibolist.size =" + weibolist.size());

					// Ids "1" to "6" and "8" each map to one of the seven buttons; any other id is
					// ignored. oa must parse as an integer.
					for (int i = 0; i < weibolist.size(); i++) {
						WeiboPOJO pojo = weibolist.get(i);
						log.d("id = " + pojo.id + " name = " + pojo.na
								+ "auth = " + pojo.oa);
						if ("1".equals(pojo.id)) {
							SettingHelper.save_auth_sina(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_sina_id(instance, pojo.id);
							auth_sina = SettingHelper.get_auth_sina(instance);
							if (to_weibo_click) {
								sina.setVisibility(View.VISIBLE);
							}
						} else if ("2".equals(pojo.id)) {
							SettingHelper.save_auth_tencent(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_tencent_id(instance, pojo.id);
							auth_tencent = SettingHelper.get_auth_tencent(instance);
							if (to_weibo_click) {
								tencent.setVisibility(View.VISIBLE);
							}
						} else if ("3".equals(pojo.id)) {
							SettingHelper.save_auth_sohu(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_sohu_id(instance, pojo.id);
							auth_sohu = SettingHelper.get_auth_sohu(instance);
							if (to_weibo_click) {
								sohu.setVisibility(View.VISIBLE);
							}
						} else if ("4".equals(pojo.id)) {
							SettingHelper.save_auth_kaixin(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_kaixin_id(instance, pojo.id);
							auth_kaixin = SettingHelper.get_auth_kaixin(instance);
							if (to_weibo_click) {
								kaixin.setVisibility(View.VISIBLE);
							}
						} else if ("5".equals(pojo.id)) {
							SettingHelper.save_auth_renren(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_renren_id(instance, pojo.id);
							auth_renren = SettingHelper.get_auth_renren(instance);
							if (to_weibo_click) {
								renren.setVisibility(View.VISIBLE);
							}
						} else if ("6".equals(pojo.id)) {
							SettingHelper.save_auth_wangyi(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_wangyi_id(instance, pojo.id);
							auth_wangyi = SettingHelper.get_auth_wangyi(instance);
							if (to_weibo_click) {
								wangyi.setVisibility(View.VISIBLE);
							}
						} else if ("8".equals(pojo.id)) {
							SettingHelper.save_auth_douban(instance,
									Integer.parseInt(pojo.oa));
							SettingHelper.save_douban_id(instance, pojo.id);
							auth_douban = SettingHelper.get_auth_douban(instance);
							if (to_weibo_click) {
								douban.setVisibility(View.VISIBLE);
							}
						}
					}
					// For each site: authorised (1) and tapped last turns sync on, unauthorised
					// (0) turns it off, and any other state keeps the stored flag. This finishes
					// the tap → browser → onRestart flow.
					if (auth_sina == 1 && clickId == R.id.sina) {
						sina.setBackgroundResource(R.drawable.syn_sina_pressed);
						SettingHelper.setSyn_sina(instance, true);
					} else if (auth_sina == 0) {
						sina.setBackgroundResource(R.drawable.syn_sina_normal);
						SettingHelper.setSyn_sina(instance, false);
					}
					if (auth_tencent == 1 && clickId == R.id.tencent) {
						tencent
								.setBackgroundResource(R.drawable.syn_tencent_pressed);
						SettingHelper.setSyn_tencent(instance, true);
					} else if (auth_tencent == 0) {
						tencent.setBackgroundResource(R.drawable.syn_tencent_normal);
						SettingHelper.setSyn_tencent(instance, false);
					}
					if (auth_sohu == 1 && clickId == R.id.sohu) {
						sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
						SettingHelper.save_syn_sohu(instance, true);
					} else if (auth_sohu == 0) {
						sohu.setBackgroundResource(R.drawable.syn_sohu_normal);
						SettingHelper.save_syn_sohu(instance, false);
					}
					if (auth_kaixin == 1 && clickId == R.id.kaixin) {
						kaixin
								.setBackgroundResource(R.drawable.syn_kaixin_pressed);
						SettingHelper.setSyn_kaixin(instance, true);
					} else if (auth_kaixin == 0) {
						kaixin.setBackgroundResource(R.drawable.syn_kaixin_normal);
						SettingHelper.setSyn_kaixin(instance, false);
					}
					if (auth_wangyi == 1 && clickId == R.id.wangyi) {
						wangyi
								.setBackgroundResource(R.drawable.syn_wangyi_pressed);
						SettingHelper.save_syn_wangyi(instance, true);
					} else if (auth_wangyi == 0) {
						wangyi.setBackgroundResource(R.drawable.syn_wangyi_normal);
						SettingHelper.save_syn_wangyi(instance, false);
					}
					if (auth_renren == 1 && clickId == R.id.renren) {
						renren.setBackgroundResource(R.drawable.syn_renren_pressed);
						SettingHelper.setSyn_renren(instance, true);
					} else if (auth_renren == 0) {
						renren
								.setBackgroundResource(R.drawable.syn_renren_normal);
						SettingHelper.setSyn_renren(instance, false);
					}
					if (auth_douban == 1 && clickId == R.id.douban) {
						douban
								.setBackgroundResource(R.drawable.syn_douban_pressed);
						SettingHelper.save_syn_douban(instance, true);
					} else if (auth_douban == 0) {
						douban.setBackgroundResource(R.drawable.syn_douban_normal);
						SettingHelper.save_syn_douban(instance, false);
					}
					// isWeiboDisplay is set after any successful fetch, so back slides the list
					// away even after a refetch from onRestart.
					isWeiboDisplay = true;
				} else {
					showToast(data.srsh_s4);
				}

				to_weibo_click = false;
			}
		}

		/**
		 * Hides the list on failure only if this fetch was meant to open it.
		 */
		@Override
		public void error() {
			myDismissDialog(0);
			showToast(R.string.getweibolist_failure);
			if (to_weibo_click) {
				weibo_list.setVisibility(View.GONE);
				weibo_list.startAnimation(to_weibo_InTA);
			}
			to_weibo_click = false;
		}

	}

	/**
	 * Handles the authorisation URL request. On success it Base64-decodes the returned URL, opens
	 * it, and sets openweb so onRestart refetches the site list.
	 */
	class WeiboDialog extends HDDialog {

		@Override
		public void hit() {
			myDismissDialog(0);
			if (!weibocol.isCancle()) {
				WeiboData data;
				try {
					data = dataCreator.getWeiboData();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (data.isOk()) {
					url = data.url;
					byte[] weibourl = Base64Coder.decode(url);
					GroupUtil.openUrl(new String(weibourl), instance);
					openweb = true;
				} else {
					showToast(data.srsh_s4);
				}
			}
		}

		@Override
		public void error() {
			myDismissDialog(0);
		}

	}

	/**
	 * Highlights the map icon once a place with a non-empty j is attached.
	 */
	private void updatePlace() {
		if(place != null && !Tools.isEmpty(place.j)) {
			topic_map.setImageResource(R.drawable.topic_map_s);
		}
	}
	
	/**
	 * Shows the map image saved at a fixed path in the thumbnail view, and reports a failure when
	 * the file is missing or empty.
	 */
	private HDialog placeDialog = new HDDialog(){

		public void error() {
			showToast(R.string.place_failure);
		}

		public void hit() {
			File f = new File("/sdcard/DCIM/Camera/.lianluo/map");
			if (f.exists() && f.length() > 0) {
				new ImgProccess().showPhoto(f, share_photo);
			} else {
				showToast(R.string.place_failure);
			}
		}
	};
}
