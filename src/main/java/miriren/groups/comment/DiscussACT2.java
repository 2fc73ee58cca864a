/*
 * Lets the user write and send a discussion post made of emoticon text, an optional cropped photo,
 * an optional location and a set of target groups, and switch syncing of the post to linked
 * microblog accounts on or off. Typing updates content and a remaining-character counter.
 * start_topic then validates the draft, and newDiscuss packs the text, JPEG bytes, merged group
 * ids, sync ids and coordinates into one XML upload through the reused col protocol. Photos pass
 * between the camera, gallery, crop and delete screens through fixed files under
 * /sdcard/DCIM/.Camera and come back through onActivityResult. Sync flags and authorization states
 * live in SettingHelper and are refreshed from the server's account list, while network steps
 * share the progress dialog with id 0.
 */
package miriren.groups.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.DelDiscussImgACT;
import miriren.groups.act.ScrollACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.WeiboData;
import miriren.groups.parser.WeiboListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.task.AsyncLocationTask;
import miriren.groups.ui.EmotionEditText;
import miriren.groups.ui.RoundCornerImageView;
import miriren.groups.ui.ScrollLayout;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * drawScroll overrides a ScrollACT hook; here it paints the page dots under the emoticon panel.
 */
public class DiscussACT2 extends ScrollACT {

	private TextView groupnames, txt_num;
	private EmotionEditText discuss;
	private InputMethodManager imm;
	private ScrollLayout scrollLayout;
	private RelativeLayout face_layout, face_quanquan;
	EmoticonsUtil emotion;
	private RoundCornerImageView user_icon;
	private ImageView btn_camera, btn_map, cut_img, emotion_btn;
	private View txt_start_topic, start_topic;
	/**
	 * Picture to attach, decoded from /sdcard/DCIM/.Camera/test.jpg after a crop or gallery pick,
	 * and null when there is none; newDiscuss compresses it to JPEG and clearBitmap recycles it on
	 * destroy.
	 */
	private Bitmap mBitmap;
	/**
	 * Path of the attached picture file, handed to DelDiscussImgACT; while it is null, clicking
	 * the thumbnail does nothing.
	 */
	private String sIconPath;
	/**
	 * True while the emoticon panel is shown; the emoticon button, a click on the text field and
	 * the Back key change it together with face_layout's visibility.
	 */
	private boolean isEmotionsDispaly;
	private GroupUtil groupUtil;
	private LoginData loginData;
	DataCreator dataCreator;
	XmlProtocol col, sendcol, grouplistcol, weibocol, getweibolistcol;
	protected Dialog commonDlg;
	/**
	 * Last accepted text, its Chinese flag and its count, kept by the TextWatcher so that an edit
	 * pushing the count over 280 can be rolled back and the counter redrawn from these values.
	 */
	CharSequence lastContent = "";
	boolean lastHasChinese = false;
	int lastNum = 0;
	/**
	 * Location as two doubles, sent as la_lo in index order 0 then 1; null means no location is
	 * attached.
	 */
	double[] latitu;
	/**
	 * Comma-separated ids of the chosen groups, first taken from the "id" extra and later from
	 * SelectGroupACT; newDiscuss merges it with cur_gid when posting.
	 */
	String circle_id = "";
	int selection, page_num = 10;
	private Matrix m;
	ArrayList<String> syn_weiboList;//需要同步的微博的id
	List<String> phones, phones2, sms;
	private HLog log;
	Hutils util;
	boolean openweb;// 打开微博开关
	String content, groupId, Url;
	String _id;
	String phone_number = "";
	/**
	 * Guards that stop a second camera or gallery launch from the picker dialog until onResume
	 * clears them.
	 */
	private boolean click_camera = false, click_galleray = false;
	/**
	 * File name given to the uploaded picture part.
	 */
	private String picName = "default.jpg";// 上传图片
	private Context instance;
	LinearLayout topic_bottom;
	//微博同步
	Boolean syn_sina,syn_tencent, syn_sohu, syn_kaixin, syn_wangyi, syn_renren, syn_douban;
	//微博是否已经绑定
	LinearLayout weibo_list;
	/**
	 * Authorization state per service as saved by SettingHelper: 0 makes a sync button click
	 * request an authorization URL instead of toggling, and 1 lets the refreshed account list
	 * switch sync on for the last clicked button.
	 */
	int auth_tencent,auth_sina, auth_renren, auth_douban, auth_wangyi, auth_sohu, auth_kaixin;
	String sina_id,tencent_id,douban_id,renren_id,wangyi_id,sohu_id,kaixin_id,url,discuss_id;
	Button sina, douban, sohu, wangyi, renren, kaixin, tencent;
	List<WeiboPOJO> weibolist = new ArrayList<WeiboPOJO>();
	/**
	 * speed_start starts from the "speed" extra, is forced true by a shared stream, and is
	 * recomputed in newDiscuss as whether more than one group id is posted; lalo decides whether
	 * the map button is visible.
	 */
	boolean speed_start = false, lalo;
	ImageView back_to, to_weibo;
	private Animation to_weibo_OutTA, topic_InTA, topic_OutTA;
	/**
	 * Id of the last sync button clicked; WeiboListDialog switches sync on only for this button.
	 */
	private int clickId;
	/**
	 * cur_gid and cur_gname describe a fixed group from the intent that newDiscuss adds to each
	 * post when it is non-empty; discussUrl is the thread URL that posts are sent to.
	 */
	String cur_gid, cur_gname, discussUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		log = new HLog(getClass().getSimpleName());
		setContentView(R.layout.dlg_topic);
		// Stretch the window to full size with a 50% dim behind it, and let the soft keyboard
		// resize the layout instead of covering the input bar.
		android.view.Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.FILL_PARENT;
		p.width = WindowManager.LayoutParams.FILL_PARENT;
		p.alpha = 1.0f;
		p.dimAmount = 0.50f;
		p.gravity = Gravity.CENTER;
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(p);


		emotion = new EmoticonsUtil(this);
		dataCreator = Hutils.getDataCreator(this);
		// Without login data there is no thread URL or phone number to post with, so the screen
		// closes at once.
		try {
			loginData = dataCreator.getLoginDataInstance();
			discussUrl = loginData.getUrl_thread();
		} catch (Exception e) {
			Toast.makeText(this, R.string.dis_login_error, Toast.LENGTH_LONG)
			.show();
			finish();
			return;
		}

		Intent intent = getIntent();
		speed_start = intent.getBooleanExtra("speed", true);
		lalo = intent.getBooleanExtra("lalo",false);
		// setUpViews must run before setCutImg because it creates groupUtil, which builds the crop
		// intent.
		setUpViews();
		setCutImg(intent);

		syn_weiboList = new ArrayList<String>();
		sms = new ArrayList<String>();
		phones2 = new ArrayList<String>();
		phones = new ArrayList<String>();
		Url = intent.getStringExtra("url");
		_id = intent.getStringExtra("_id");
		groupId = intent.getStringExtra("groupId");
		cur_gid = intent.getStringExtra("cur_gid");
		cur_gname = intent.getStringExtra("cur_gname");
		// synweibo reads SettingHelper through instance, so instance has to be set before this
		// call, as it is at the top of onCreate.
		synweibo();
		setIcon();
		circle_id = intent.getStringExtra("id");
		phone_number = loginData.telephonyNumber;
	}

	/**初始化微博同步按钮及其状态**/
	private void synweibo() {
		// Collect the seven sync buttons; all of them share weibolistener, which tells them apart
		// by view id.
		topic_bottom = (LinearLayout) findViewById(R.id.topic_bottom);
		weibo_list = (LinearLayout) findViewById(R.id.weibo_list);
		sina = (Button) findViewById(R.id.sina);
		tencent = (Button) findViewById(R.id.tencent);
		sohu = (Button) findViewById(R.id.sohu);
		kaixin = (Button) findViewById(R.id.kaixin);
		renren = (Button) findViewById(R.id.renren);
		wangyi = (Button) findViewById(R.id.wangyi);
		douban = (Button) findViewById(R.id.douban);

		sina.setOnClickListener(weibolistener);
		tencent.setOnClickListener(weibolistener);
		sohu.setOnClickListener(weibolistener);
		kaixin.setOnClickListener(weibolistener);
		renren.setOnClickListener(weibolistener);
		wangyi.setOnClickListener(weibolistener);
		douban.setOnClickListener(weibolistener);

		back_to = (ImageView) findViewById(R.id.back_to);
		back_to.setOnClickListener(clickListener);
		to_weibo = (ImageView) findViewById(R.id.to_weibo);
		to_weibo.setOnClickListener(clickListener);
		to_weibo_OutTA = AnimationUtils.loadAnimation(this, R.anim.to_weibo_out);
		topic_InTA = AnimationUtils.loadAnimation(this, R.anim.topic_in);
		topic_OutTA = AnimationUtils.loadAnimation(this, R.anim.topic_out);
		// Restore each service's saved sync flag and show the pressed background for those
		// switched on; buttons that are off keep their layout background.
		syn_sina = SettingHelper.getSyn_sina(instance);
		syn_tencent = SettingHelper.getSyn_tencent(instance);
		syn_sohu = SettingHelper.get_syn_sohu(instance);
		syn_kaixin = SettingHelper.getSyn_kaixin(instance);
		syn_wangyi = SettingHelper.get_syn_wangyi(instance);
		syn_renren = SettingHelper.get_syn_renren(instance);
		syn_douban = SettingHelper.get_syn_douban(instance);


		if (syn_sina)
			sina.setBackgroundResource(R.drawable.syn_sina_pressed);
		if (syn_tencent)
			tencent.setBackgroundResource(R.drawable.syn_tencent_pressed);
		if (syn_sohu)
			sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
		if (syn_kaixin)
			kaixin.setBackgroundResource(R.drawable.syn_kaixin_pressed);
		if (syn_wangyi)
			wangyi.setBackgroundResource(R.drawable.syn_wangyi_pressed);
		if (syn_renren)
			renren.setBackgroundResource(R.drawable.syn_renren_pressed);
		if (syn_douban)
			douban.setBackgroundResource(R.drawable.syn_douban_pressed);
	}

	/**
	 * When another app shares an image through EXTRA_STREAM, the image goes straight to the crop
	 * screen with request code 11, and the post is marked with speed_start.
	 */
	private void setCutImg(Intent intent) {
		Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (uri != null && !"".equals(uri)) {
			speed_start = true;

			Intent i = groupUtil.getCropImageIntent(uri);
			startActivityForResult(i, 11);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// openweb is set after WeiboDialog opens an authorization page in the browser. Coming back
		// re-reads the account list so that a newly granted authorization shows, and the flag is
		// cleared so later restarts don't repeat the request.
		if (openweb) {
			getWeiboList();

			openweb = false;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the attached picture's pixels once the screen is gone.
		clearBitmap();
	}

	/**
	 * Binds the compose views, the character counter and the emoticon panel, and creates
	 * groupUtil, which setCutImg and the picture flow depend on.
	 */
	protected void setUpViews() {
		groupUtil = new GroupUtil(this);
		discuss = (EmotionEditText) findViewById(R.id.discuss);
		face_layout = (RelativeLayout) findViewById(R.id.face_layout);
		face_quanquan = (RelativeLayout) findViewById(R.id.face_quanquan);
		scrollLayout = (ScrollLayout) findViewById(R.id.emoticon_vertical);
		user_icon = (RoundCornerImageView) findViewById(R.id.user_icon);
		btn_camera = (ImageView) findViewById(R.id.btn_camera);
		emotion_btn = (ImageView) findViewById(R.id.btn_biaoqing);
		btn_map = (ImageView) findViewById(R.id.btn_map);
		txt_num = (TextView) findViewById(R.id.txt_num);
		cut_img = (ImageView) findViewById(R.id.cut_img);
		cut_img.setOnClickListener(clickListener);
		// Keeps content equal to the trimmed text and redraws the remaining count after each
		// change.
		discuss.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Caret position after each edit, stored in selection.
				selection = discuss.getSelectionStart();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				content=discuss.getText().toString().trim();

				// The limit is 280 counted units. With Chinese text the counter shows 140 minus
				// half the count rounded up, so a num of 9 gives 140 - 5 = 135; otherwise it shows
				// 280 - num, so 9 gives 271.
				int num=Util.computeNum2(s.toString());
				// Over the limit, the text is replaced by the last accepted content, the caret
				// moves to its end, and the counter is redrawn from lastNum and lastHasChinese.
				// The setText call fires this watcher again with the old text.
				if(num>280){
					discuss.setText(lastContent);
					//设置光标到最后
					discuss.setSelection(lastContent.length(),lastContent.length());

					if(lastHasChinese){
						txt_num.setText(String.valueOf(140-((lastNum+1)/2)));
					}else{
						txt_num.setText(String.valueOf(280-lastNum));
					}
				}else if(num==0){
					// Empty text resets the counter to its full 140 and clears the stored state.
					txt_num.setText("140");
					lastHasChinese=false;
					lastNum=num;
					// lastContent stores the result of emotion.replace on s, and this is what a
					// rollback writes back.
					lastContent=emotion.replace(s);
				}else{
					boolean hasChinese=Util.hasChinese(s.toString());
					if(hasChinese){
						txt_num.setText(String.valueOf(140-((num+1)/2)));
					}else{
						txt_num.setText(String.valueOf(280-num));
					}
					lastHasChinese=hasChinese;
					lastNum=num;
					lastContent=emotion.replace(s);
				}
			}
		});

		start_topic = findViewById(R.id.start_topic);
		txt_start_topic = findViewById(R.id.txt_start_topic);
		groupnames = (TextView) findViewById(R.id.groupnames);
		if(cur_gname!=null){
			groupnames.setText(cur_gname);
		}
		groupnames.setOnClickListener(clickListener);
		txt_start_topic.setOnClickListener(clickListener);
		start_topic.setOnClickListener(clickListener);
		btn_camera.setOnClickListener(clickListener);
		btn_map.setOnClickListener(clickListener);
		// The map button stays hidden unless the "lalo" extra was true.
		btn_map.setVisibility(View.GONE);
		if(lalo){
			btn_map.setVisibility(View.VISIBLE);
		}
		discuss.setOnClickListener(clickListener);
		emotion_btn.setOnClickListener(clickListener);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		/* 表情 */
		EmoticonsUtil emotionsUtil = new EmoticonsUtil(this, discuss);
		// A second EmoticonsUtil, bound to discuss, is given the paged scroll layout and the dot
		// container face_quanquan.
		emotionsUtil.initEmotionsViews(scrollLayout, face_quanquan);
	}

	private void setIcon() {
		// The avatar is read from ns plus ".jpg" under /sdcard/DCIM/.Camera. A zero-length file is
		// deleted and replaced by the default picture, a missing file leaves the layout image as
		// it is, and an empty or null ns shows the default.
		String ns = loginData.ns;
		if (ns != null && !"".equals(ns)) {
			ns += ".jpg";
			File iconFile = new File("/sdcard/DCIM/.Camera", ns);
			if (iconFile.exists()) {
				if (iconFile.length() == 0) {
					iconFile.delete();
					user_icon.setImageResource(R.drawable.default_my);
				} else {
					Bitmap bit = BitmapFactory.decodeFile(iconFile.toString());
					user_icon.setImageBitmap(bit);
					if (bit != null && bit.isRecycled()) {
						bit.recycle();
					}
				}
			}
		} else {
			user_icon.setImageResource(R.drawable.default_my);
		}
	}

	private void delImgACT() {

		// Opens the keep-or-delete screen for the attached picture with request code 14; its
		// result code picks the branch in onActivityResult's second switch.
		Intent intent = new Intent(this, DelDiscussImgACT.class);
		intent.putExtra("img", sIconPath);
		if (sIconPath != null) {
			startActivityForResult(intent, 14);
		}
	}

	/* 建立响应机制 */
	/** iconImg的响应 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id. back_to hides the sync list and shows the compose bar again,
			// while to_weibo fetches the account list first and only then shows it.
			switch (v.getId()) {
			case R.id.discuss:
				// Tapping the text field while the keyboard is active closes the emoticon panel so
				// that the two don't overlap.
				if (imm.isActive()) {
					face_layout.setVisibility(View.GONE);
					isEmotionsDispaly = false;
				}
				break;
			case R.id.back_to:
				topic_bottom.startAnimation(topic_OutTA);
				weibo_list.setVisibility(View.GONE);
				topic_bottom.setVisibility(View.VISIBLE);
				break;
			case R.id.cut_img:
				delImgACT();
				break;
			case R.id.btn_camera:
				initStartDialog();
				break;
			case R.id.btn_biaoqing:
				// Switches between keyboard and emoticon panel: showing the panel hides the
				// keyboard first, and hiding the panel forces the keyboard back.
				if (isEmotionsDispaly) {
					if (!imm.isActive()) {
						imm.showSoftInput(discuss, InputMethodManager.SHOW_FORCED);
					}
					face_layout.setVisibility(View.GONE);
					isEmotionsDispaly = false;
				} else {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					face_layout.setVisibility(View.VISIBLE);
					isEmotionsDispaly = true;
				}
				break;
			case R.id.btn_map:// 地图定位
				// A first tap starts a location lookup; a tap while a location is attached drops
				// it and restores the normal icon.
				if(latitu==null){
					Toast.makeText(DiscussACT2.this, R.string.getting_map, Toast.LENGTH_SHORT).show();
					new AsyncLocationTask(DiscussACT2.this).execute(DiscussACT2.this);
				}else{
					latitu=null;
					btn_map.setImageResource(R.drawable.map_normal);
				}
				break;
			case R.id.txt_start_topic:
				finish();
				break;
			case R.id.start_topic:
				start_topic();
				break;
			case R.id.groupnames:
				selectGroup();
				break;
			case R.id.to_weibo:
				// to_weibo_click tells WeiboListDialog to reveal the sync list when the response
				// arrives.
				to_weibo_click = true;
				getWeiboList();
				break;
			}
		}
	};

	private View.OnClickListener weibolistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each of the seven branches follows one pattern, reading fresh values from
			// SettingHelper. If sync is on, it is turned off. If sync is off and auth is 0, the
			// branch shows the loading dialog and asks the server for that service's authorization
			// URL. If sync is off and auth is non-zero, sync is turned on. For example, tapping
			// sina with sync off and auth 1 stores true and shows the pressed image.
			clickId = v.getId();
			switch (v.getId()) {
			case R.id.sina:
				syn_sina = SettingHelper.getSyn_sina(instance);
				auth_sina = SettingHelper.get_auth_sina(instance);
				sina_id = SettingHelper.get_sina_id(instance);
				if (syn_sina) {// 点击同步微博要改变同步状态，并将sinaauth停止同步
					sina.setBackgroundResource(R.drawable.syn_sina_normal);
					SettingHelper.setSyn_sina(instance, false);
				} else {
					if (auth_sina == 0) {
						showDialog(0);
						reqToWeibo(sina_id);
					} else {
						sina.setBackgroundResource(R.drawable.syn_sina_pressed);
						SettingHelper.setSyn_sina(instance, true);
					}
				}

				break;
			case R.id.tencent:
				syn_tencent = SettingHelper.getSyn_tencent(instance);
				auth_tencent = SettingHelper.get_auth_tencent(instance);
				tencent_id = SettingHelper.get_tencent_id(instance);
				if (syn_tencent) {
					tencent.setBackgroundResource(R.drawable.syn_tencent_normal);
					SettingHelper.setSyn_tencent(instance, false);
				} else {
					if (auth_tencent == 0) {
						showDialog(0);
						reqToWeibo(tencent_id);
					} else {
						tencent.setBackgroundResource(R.drawable.syn_tencent_pressed);
						SettingHelper.setSyn_tencent(instance, true);
					}
				}

				break;
			case R.id.sohu:
				syn_sohu = SettingHelper.get_syn_sohu(instance);
				auth_sohu = SettingHelper.get_auth_sohu(instance);
				sohu_id = SettingHelper.get_sohu_id(instance);
				if (syn_sohu) {
					sohu.setBackgroundResource(R.drawable.syn_sohu_normal);
					SettingHelper.save_syn_sohu(instance, false);
				} else {
					if (auth_sohu == 0) {
						showDialog(0);
						reqToWeibo(sohu_id);
					} else {
						sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
						SettingHelper.save_syn_sohu(instance, true);
					}
				}

				break;
			case R.id.kaixin:
				syn_kaixin = SettingHelper.getSyn_kaixin(instance);
				auth_kaixin = SettingHelper.get_auth_kaixin(instance);
				kaixin_id = SettingHelper.get_kaixin_id(instance);

				if (syn_kaixin) {
					kaixin.setBackgroundResource(R.drawable.syn_kaixin_normal);
					SettingHelper.setSyn_kaixin(instance, false);
				} else {
					if (auth_kaixin == 0) {
						showDialog(0);
						reqToWeibo(kaixin_id);
					} else {
						kaixin.setBackgroundResource(R.drawable.syn_kaixin_pressed);
						SettingHelper.setSyn_kaixin(instance, true);
					}
				}

				break;
			case R.id.renren:
				syn_renren = SettingHelper.get_syn_renren(instance);
				auth_renren = SettingHelper.get_auth_renren(instance);
				renren_id = SettingHelper.get_renren_id(instance);
				if (syn_renren) {
					renren.setBackgroundResource(R.drawable.syn_renren_normal);
					SettingHelper.setSyn_renren(instance, false);
				} else {
					if (auth_renren == 0) {
						showDialog(0);
						reqToWeibo(renren_id);
					} else {
						renren.setBackgroundResource(R.drawable.syn_renren_pressed);
						SettingHelper.setSyn_renren(instance, true);
					}
				}

				break;

			case R.id.wangyi:
				syn_wangyi = SettingHelper.get_syn_wangyi(instance);
				auth_wangyi = SettingHelper.get_auth_wangyi(instance);
				wangyi_id = SettingHelper.get_wangyi_id(instance);
				if (syn_wangyi) {
					wangyi.setBackgroundResource(R.drawable.syn_wangyi_normal);
					SettingHelper.save_syn_wangyi(instance, false);
				} else {
					if (auth_wangyi == 0) {
						showDialog(0);
						reqToWeibo(wangyi_id);
					} else {
						wangyi.setBackgroundResource(R.drawable.syn_wangyi_pressed);
						SettingHelper.save_syn_wangyi(instance, true);
					}
				}

				break;
			case R.id.douban:
				syn_douban = SettingHelper.get_syn_douban(instance);
				auth_douban = SettingHelper.get_auth_douban(instance);
				douban_id = SettingHelper.get_douban_id(instance);
				if (syn_douban) {
					douban.setBackgroundResource(R.drawable.syn_douban_normal);
					SettingHelper.save_syn_douban(instance, false);
				} else {
					if (auth_douban == 0) {
						showDialog(0);
						reqToWeibo(douban_id);
					} else {
						douban.setBackgroundResource(R.drawable.syn_douban_pressed);
						SettingHelper.save_syn_douban(instance, true);
					}
				}

				break;

			}
		}
	};

	/** 自定义活动处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 50 is SelectGroupACT's answer. The chosen names are shown after cur_gname when a
		// fixed group exists, so names "B,C" with cur_gname "A" display "A,B,C", and the returned
		// ids replace circle_id.
		if (requestCode == 50 && resultCode == RESULT_OK) {
			if (data != null) {
				if (cur_gid != null && !"".equals(cur_gid)) {
					groupnames.setText(cur_gname+","+(data.getStringExtra("names")));
				} else {
					groupnames.setText(data.getStringExtra("names"));
				}
				circle_id = data.getStringExtra("ids");
			}
		} else {
			/* 上传照片获取方式 */
			File temp0File = new File("/sdcard/DCIM/.Camera/test0.jpg");
			// Each picture source either breaks into the result-code switch below or returns early
			// when nothing usable came back.
			switch (requestCode) {
			case 10:
				try {
					// After the camera returns, the shot goes on to cropping only if groupUtil
					// reports a captured image.
					if (groupUtil.isCatureImg()) {
						groupUtil.doCropPhoto();
					} else {
						return;
					}
				} catch (Exception e) {
					Toast.makeText(DiscussACT2.this, R.string.operation_failed,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 11:// 返回裁剪头像
				File tempFile = new File("/sdcard/DCIM/.Camera/test.jpg");
				log.d("data:"+data);
				if (data != null) {
					
					Bundle extras = data.getExtras();
					log.d("extras:"+extras);
					if (extras != null) {
						// The crop screen returns the image as the "data" extra. It is written to
						// test.jpg and decoded back, so mBitmap matches the file that is sent and
						// offered for deletion.
						Bitmap photo = extras.getParcelable("data");
						
						log.d("photo:"+photo+", im:"+extras.get("data"));
					
						if (photo != null) {
							
							GroupUtil.writeBitmap(photo,tempFile);
							
							mBitmap = BitmapFactory
									.decodeFile("/sdcard/DCIM/.Camera/test.jpg");

							if (mBitmap != null) {
							    cut_img.setVisibility(View.VISIBLE);
								// The thumbnail here uses the returned photo unscaled, whereas the
								// gallery path scales it with getScaleBitmap.
								cut_img.setImageBitmap(photo);
								sharePic();
							}

							// sIconPath is set whenever a photo was returned, even if decoding
							// test.jpg gave null.
							sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
							break;
						}
					}
				}
				return;
			case 12:// 获取本地相册
			{
				// The gallery picker leaves its choice in test0.jpg; copyTempFile(1) renames it to
				// test.jpg, which is then decoded and shown scaled.
				log.d("tempIcon0.exists:" + temp0File.exists());
				if (temp0File.exists()) {
					copyTempFile(1);
					tempFile = new File("/sdcard/DCIM/.Camera/test.jpg");
					if (tempFile.exists()) {
						sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
						mBitmap = BitmapFactory
								.decodeFile("/sdcard/DCIM/.Camera/test.jpg");

						if (mBitmap != null) {
							cut_img.setVisibility(View.VISIBLE);
							cut_img.setImageBitmap(getScaleBitmap(mBitmap));
							sharePic();
						}
						break;
					}
				}
				return;
			}
			default:
				break;
			}

			// The result code decides the thumbnail. 0, the value of RESULT_CANCELED, and 13 keep
			// and redisplay the picture. 14 deletes test.jpg and drops mBitmap so that no picture
			// is posted. Other codes, such as RESULT_OK after a crop, change nothing here.
			switch (resultCode) {
			/* 删除添加的图片 */
			case 0: // 不删除
			{
				if (mBitmap != null) {
					 cut_img.setVisibility(View.VISIBLE);
					cut_img.setImageBitmap(getScaleBitmap(mBitmap));
					sharePic();
				}
			}
				break;
			case 13: // 不删除
			{
				if (mBitmap != null) {
					 cut_img.setVisibility(View.VISIBLE);
					cut_img.setImageBitmap(getScaleBitmap(mBitmap));
					sharePic();
				}
			}
				break;
			case 14:
				File tempFile = new File("/sdcard/DCIM/.Camera/test.jpg");
				tempFile.delete();
				cut_img.setVisibility(View.GONE);
				mBitmap = null;
				break;
			}

		}

	}
	private void sharePic(){
		// Prefills the text with a default share message only when the field is empty, so
		// attaching a picture gives the post some text.
		if(Tools.isEmpty(discuss.getText().toString())){
			discuss.setText(R.string.share_pic2);
		}
	}
	/**
	 * Builds and uploads the post. hd receives the server answer, and type goes into the gq field
	 * (start_topic passes 1). The loading dialog is shown first, and hd's callbacks remove it.
	 */
	private void newDiscuss(String discuss, HDialog hd,int type) {
		showLoading();
		XMLRequestBodyers.DiscussPicXml discussXml;
		HFormFile[] files = new HFormFile[1];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Without a picture an empty file array is sent; otherwise the bitmap is compressed to
		// JPEG at quality 100 and attached under the form name "pic".
		if (mBitmap == null) {
			files = new HFormFile[0];
		} else {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			files[0] = new HFormFile(picName, baos.toByteArray(), "pic",
			"image/jpg");
		}
		discussXml = new XMLRequestBodyers.DiscussPicXml(getApplication(), files);
		discussXml.tel = phone_number;
		String tempIds ;
		// Merges the fixed group cur_gid with the chosen circle_id. For example, cur_gid "7" and
		// circle_id "3,9" give "7,3,9". If circle_id already holds cur_gid as one of its ids, it is sent
		// unchanged; if either one is empty, the other is used alone.
		if(cur_gid==null || cur_gid.equals("")){
			tempIds = circle_id;
		}else{
			if(circle_id == null || "".equals(circle_id))
				tempIds = cur_gid;
			else {
				if(("," + circle_id + ",").contains("," + cur_gid + ","))
					tempIds = circle_id;
				else
					tempIds = cur_gid+","+circle_id;
			}
		}
		// More than one id sets speed_start: "7,3,9" splits into 3 parts and gives true, while "7"
		// gives false. start_topic calls this only when circle_id or cur_gid is non-empty, so
		// tempIds is set by then.
		if(tempIds.split(",").length>1){
			speed_start = true;
		}else{
			speed_start = false;
		}
		discussXml.id = tempIds;//圈id
		discussXml.g_id = tempIds;//圈id/位置点id
		discussXml.content = discuss;//讨论内容
		discussXml.gq = type;
		//微博同步，同步列表
        syn_sina =SettingHelper.getSyn_sina(instance);
        // Flags and ids are re-read from SettingHelper, so toggles made on the sync list or by the
        // account refresh are the ones used for this post.
        syn_tencent =SettingHelper.getSyn_tencent(instance);      
        syn_sohu=SettingHelper.get_syn_sohu(instance);
        syn_kaixin=SettingHelper.getSyn_kaixin(instance);
        syn_wangyi=SettingHelper.get_syn_wangyi(instance);
        syn_renren=SettingHelper.get_syn_renren(instance);
        syn_douban=SettingHelper.get_syn_douban(instance);	
        
        sina_id =SettingHelper.get_sina_id(instance);
	    tencent_id =SettingHelper.get_tencent_id(instance);
	    sohu_id =SettingHelper.get_sohu_id(instance);
	    kaixin_id =SettingHelper.get_kaixin_id(instance);
	    wangyi_id =SettingHelper.get_wangyi_id(instance);
	    renren_id =SettingHelper.get_renren_id(instance);
	    douban_id =SettingHelper.get_douban_id(instance);
		// Each service whose sync flag is on adds its stored id to syn_weiboList, which is sent as
		// weiboList.
		if(syn_sina){
			syn_weiboList.add(sina_id);
		}
		if(syn_tencent){
			syn_weiboList.add(tencent_id);
		}
		if(syn_sohu){
			syn_weiboList.add(sohu_id);
		}
		if(syn_kaixin){
			syn_weiboList.add(kaixin_id);
		}
		if(syn_wangyi){
			syn_weiboList.add(wangyi_id);
		}
		if(syn_renren){
			syn_weiboList.add(renren_id);
		}
		if(syn_douban){
			syn_weiboList.add(douban_id);
		}
		log.d("syn_weiboList.size="+syn_weiboList.size());
		discussXml.weiboList=syn_weiboList;

		// Coordinates are sent only while a location is attached.
		if(latitu!=null){
			discussXml.la_lo=new String[]{String.valueOf(latitu[0]),String.valueOf(latitu[1])};
		}
		
		int hType = 12;

		// One XmlProtocol is created on the first post and reset with the new body on later posts,
		// so start_topic's running check and the dialog cancel listener see the same object.
		if (col == null)
			col = new XmlProtocol(HandlerFactory.creator(hType,this), discussUrl,discussXml.toXMLByte(), hd, this);
		else
			col.reset(HandlerFactory.creator(hType,this), discussUrl, discussXml.toXMLByte());
		col.upload(true);// 启动
		// The upload is also registered in the application's task list; a failure there is only
		// logged, after the upload has already started.
		try {
			((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the gallery branch has already consumed
		// test0.jpg when the leftover is deleted here. Clearing both guards lets the picker be
		// used again after returning from any screen.
		File temp0File = new File("/sdcard/DCIM/.Camera/test0.jpg");
		if (temp0File.exists()) {
			temp0File.delete();
		}
		click_camera = false;
		click_galleray = false;

		// Redraws the thumbnail from mBitmap, scaled, or hides it when no picture is attached.
		if (mBitmap == null) {
			cut_img.setVisibility(View.GONE);
		} else {
			cut_img.setVisibility(View.VISIBLE);
			cut_img.setImageBitmap(getScaleBitmap(mBitmap));
		}

	}

	private void clearBitmap() {
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	private void copyTempFile(int type) {
		// Type 2 works in the visible Camera folder: test0.jpg becomes test2.jpg, and if test0.jpg
		// still exists afterwards it is renamed to a random UUID name instead. Any other type
		// renames .Camera/test0.jpg to test.jpg and deletes test0.jpg if it survived the rename.
		if (type == 2) {
			String dest;
			{
				dest = "test2.jpg";
				File temp0File = new File("/sdcard/DCIM/Camera/test0.jpg");
				temp0File.renameTo(new File("/sdcard/DCIM/Camera/" + dest));
				if (temp0File.exists()) {
					String newName = UUID.randomUUID().toString();
					temp0File
							.renameTo(new File("/sdcard/DCIM/Camera"
									+ File.separator + newName + ".jpg"));
				}
			}
		} else {
			File tempIcon;
			String dest;
			{
				dest = "test.jpg";
				File temp0File = new File("/sdcard/DCIM/.Camera/test0.jpg");
				temp0File.renameTo(new File("/sdcard/DCIM/.Camera/" + dest));
				tempIcon = new File("/sdcard/DCIM/.Camera/test0.jpg");
				if (tempIcon.exists()) {
					tempIcon.delete();
				}
			}
		}
	}

	protected void dlg_left() {
		CommonData data;
		try {
			// Confirming the SMS prompt passes the last common response and the user's number to
			// Util.notifyMember and then closes; if that fails, the error is logged and the screen
			// still closes.
			data = dataCreator.getCommonDataInstance();
			Util.notifyMember(data, this,loginData.telephonyNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finish();
	}

	protected void dlg_right() {

		finish();
	}

	private void selectGroup() {
		// This callback matters only when the list had to be fetched. On success it opens the
		// picker if the refreshed list is valid, and on error it shows a network message.
		HDefaultDialog hd = new HDefaultDialog() {

			@Override
			public void hit() {

				removeLoading();
				if (!grouplistcol.isCancle()) {
					GroupListData data;
					try {
						data = dataCreator.getGroupListData2();
						if (data.isOk()) {
							fowardSelectGroup(circle_id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void error() {
				removeLoading();
				Toast.makeText(DiscussACT2.this, getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				if (grouplistcol.isCancle())
					return;
			}
		};

		GroupListData data;
		try {
			// A valid cached group list opens the picker directly. Otherwise, or if reading the
			// cache throws, the list is fetched from the group URL with the loading dialog shown.
			data = dataCreator.getGroupListData2();
			if (data.isOk()) {
				fowardSelectGroup(circle_id);
			} else {
				// 重新获取一次基本信息
				String url = dataCreator.getLoginDataInstance().getUrl_group();
				// 获取一遍基础数据
				showLoading();
				grouplistcol = Util.getGroupList(hd, grouplistcol, this,
						phone_number, url, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 重新获取一次基本信息
			String url = loginData.getUrl_group();
			// 获取一遍基础数据
			showLoading();
			grouplistcol = Util.getGroupList(hd, grouplistcol, this,
					phone_number, url, 0);
		}

	}

	protected void fowardSelectGroup(String groupId) {
		// Passes the current selection and, when set, the fixed group to SelectGroupACT; the
		// answer comes back with request code 50.
		Intent in = new Intent();
		in.setClass(this, SelectGroupACT.class);
		if(cur_gid!=null && !"".equals(cur_gid))
			in.putExtra("cur_gid", cur_gid);
		in.putExtra("groupId", groupId);
		in.putExtra("from_where", 1);
		startActivityForResult(in, 50);

	}

	/** 发表讨论 */
	private void start_topic() {
		// A post still in flight blocks a second one.
		if(Util.taskIsRuuning(col)){
			return;
		}

		// phones2 and sms are recreated if missing because the success callback passes them to
		// Util.needNotify.
		if (sms == null || phones2 == null) {
			sms = new ArrayList<String>();
			phones2 = new ArrayList<String>();
		}
		// content must pass Util.checkContentNum with bounds 1 and 280, and at least one of
		// circle_id or cur_gid must be set. A failed content check clears the field and shows a
		// message.
		if(Util.checkContentNum(content,1, 280)){

			if (circle_id == null || circle_id.length() == 0) {
				if(cur_gid==null || cur_gid.length()==0){
					Toast.makeText(DiscussACT2.this, R.string.no_select_group,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

				showLoading();
				HDefaultDialog hd = new HDefaultDialog() {
					@Override
					public void hit() {
						removeLoading();
						// On success, if Util.needNotify reports true, an SMS prompt is shown and
						// decides when the screen closes; otherwise the screen closes at once. A
						// server refusal shows its srsh_s4 message and keeps the draft open.
						if (!col.isCancle()) {
							CommonData data;
							try {
								data = dataCreator.getCommonDataInstance();
								if (data.isOk()) {
									if (Util.needNotify(data, DiscussACT2.this,
											phones2, sms,loginData.telephonyNumber)) {
										showCommonDialog(R.string.sms_notify,
												R.string.discuss);
									} else {
										finish();
									}
								} else {
									Toast.makeText(DiscussACT2.this,
											data.srsh_s4, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void error() {
						removeLoading();
						// A cancelled request ends silently; only a live one shows the network
						// error.
						if (col.isCancle())
							return;
						Toast.makeText(DiscussACT2.this,
								getText(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
					}
				};

				newDiscuss(content, hd,1);
		}else{
			Toast.makeText(DiscussACT2.this, R.string.content_null, Toast.LENGTH_SHORT).show();
			discuss.setText("");
		}

	}


	protected void showCommonDialog(int title, int mess) {
		// The message is sms_notiry_cont formatted with the text of mess.
		String titleStr = getText(title).toString();
		String messStr = String.format(
				(getText(R.string.sms_notiry_cont).toString()), getText(mess)
						.toString());
		showCommonDialog(titleStr, messStr);
	}

	protected void showCommonDialog(String title, String mess) {

		// Confirm leads to dlg_left and cancel to dlg_right; both end with finish.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title)
				.setMessage(mess)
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
								dlg_right();
							}
						});
		commonDlg = b.create();
		commonDlg.show();
	}

	/**
	 * Dialog id 0 is the shared progress dialog built in onCreateDialog; removeLoading removes it,
	 * while mydissDialog only dismisses it.
	 */
	private void showLoading() {
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeLoading() {
		try {
			removeDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缩放图片
	 */
	private Bitmap getScaleBitmap(Bitmap map) {
		// Scales to 1.5 times the camera_w drawable size, so a 40 by 60 drawable gives 60 by 90,
		// and makes the thumbnail visible as a side effect.
		if (util == null) {
			util = new Hutils(this);
		}

		cut_img.setVisibility(View.VISIBLE);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.camera_w);
		return util.resizeImage(map, bm.getWidth() * 3 / 2, bm.getHeight() * 3
				/ 2);
	}

	/**
	 * Takes a location result. Null shows a failure message and leaves no location attached;
	 * otherwise the map icon switches to pressed and the coordinates go into the next post.
	 */
	public void setLocation(double[] latitu) {
		this.latitu = latitu;
		if(latitu==null){
			Toast.makeText(DiscussACT2.this, R.string.get_map_failure, Toast.LENGTH_LONG).show();
		}else{
			btn_map.setImageResource(R.drawable.map_pressed);
		}
	}
	
 public void getWeiboList() {
		// Shows the loading dialog and requests the linked-account list. ReadySkip returns the
		// protocol object kept in getweibolistcol, which WeiboListDialog checks for cancellation.
		showDialog(0);
		String telephonyNumber = loginData.telephonyNumber;

		XMLRequestBodyers.WeiboListXml xml = new XMLRequestBodyers.WeiboListXml(this);
		ReadySkip weibolistreq = new ReadySkip(new WeiboListDialog(), xml, getweibolistcol, (GroupsAppliction)getApplication());
		getweibolistcol = weibolistreq.getWeiboList();
	}
	
	/**
	 * Set only by the to_weibo button and cleared after each list answer, whether success or
	 * error.
	 */
	boolean to_weibo_click = false;
	
	/**
	 * Handles the account list answer. Both outcomes dismiss the loading dialog and, when the list
	 * was opened from to_weibo, slide the sync list in over the compose bar.
	 */
	class WeiboListDialog extends HDDialog {
		@Override
		public void error() {
			mydissDialog();
			Toast.makeText(DiscussACT2.this, R.string.getweibolist_failure,
					Toast.LENGTH_SHORT).show();
			if(to_weibo_click){
				weibo_list.setVisibility(View.VISIBLE);
			    weibo_list.startAnimation(to_weibo_OutTA);
			    topic_bottom.startAnimation(topic_InTA);
			    topic_bottom.setVisibility(View.GONE);
			}
			
			to_weibo_click=false;
		}

		@Override
		public void hit() {
			if (!getweibolistcol.isCancle()) {
				mydissDialog();
				if(to_weibo_click){
					weibo_list.setVisibility(View.VISIBLE);
				    weibo_list.startAnimation(to_weibo_OutTA);
				    topic_bottom.startAnimation(topic_InTA);
				    topic_bottom.setVisibility(View.GONE);
				}
				
				// Each entry's id picks one button (ids 1 to 6 and 8). Its oa value is parsed as
				// an int and stored as that service's auth together with the id, and the button is
				// made visible when the list was opened by to_weibo; entries with other ids are
				// skipped.
				WeiboListData data;
				try {
					data = dataCreator.getWeiboListData();
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (data.isOk()) {
					weibolist = data.listdata;
					log.d("dialog_weibolist.size ="
							+ weibolist.size());
					for (int i = 0; i < weibolist.size(); i++) {
						WeiboPOJO pojo = weibolist.get(i);
						log.d("id = " + pojo.id + " name = "
								+ pojo.na + "auth = "
								+ pojo.oa);
						if ("1".equals(pojo.id)) {
							SettingHelper.save_auth_sina(instance, Integer.parseInt(pojo.oa));
							SettingHelper.save_sina_id(instance, pojo.id);
							auth_sina = SettingHelper.get_auth_sina(instance);
							if(to_weibo_click)
								sina.setVisibility(View.VISIBLE);
						} else if ("2".equals(pojo.id)) {
							SettingHelper.save_auth_tencent(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_tencent_id(instance, pojo.id);
							auth_tencent = SettingHelper.get_auth_tencent(instance);
							if(to_weibo_click)
								tencent.setVisibility(View.VISIBLE);
						}else if("3".equals(pojo.id)){
							SettingHelper.save_auth_sohu(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_sohu_id(instance, pojo.id);
							auth_sohu = SettingHelper.get_auth_sohu(instance);
							if(to_weibo_click)
								sohu.setVisibility(View.VISIBLE);
						}else if ("4".equals(pojo.id)) {
							SettingHelper.save_auth_kaixin(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_kaixin_id(instance, pojo.id);
							auth_kaixin = SettingHelper.get_auth_kaixin(instance);
							if(to_weibo_click)
								kaixin.setVisibility(View.VISIBLE);
						} else if ("5".equals(pojo.id)) {
							SettingHelper.save_auth_renren(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_renren_id(instance, pojo.id);
							auth_renren = SettingHelper.get_auth_renren(instance);
							if(to_weibo_click)
								renren.setVisibility(View.VISIBLE);
						} else if ("6".equals(pojo.id)) {
							SettingHelper.save_auth_wangyi(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_wangyi_id(instance, pojo.id);
							auth_wangyi = SettingHelper.get_auth_wangyi(instance);
							if(to_weibo_click)
								wangyi.setVisibility(View.VISIBLE);
						} else if ("8".equals(pojo.id)) {
							SettingHelper.save_auth_douban(instance, Integer.parseInt((String) pojo.oa));
							SettingHelper.save_douban_id(instance, pojo.id);
							auth_douban = SettingHelper.get_auth_douban(instance);
							if(to_weibo_click)
								douban.setVisibility(View.VISIBLE);
						}
					}
					// For each service, auth 1 turns sync on only if that button was the last one
					// clicked, as after authorizing through a tap. Auth 0 forces sync off, and any
					// other value leaves the flag unchanged.
					if (auth_sina == 1&&clickId == R.id.sina) {
						sina.setBackgroundResource(R.drawable.syn_sina_pressed);
						SettingHelper.setSyn_sina(instance, true);
					} else if (auth_sina==0) {
						sina.setBackgroundResource(R.drawable.syn_sina_normal);
						SettingHelper.setSyn_sina(instance, false);
					}

					if (auth_tencent == 1&&clickId == R.id.tencent) {
						tencent.setBackgroundResource(R.drawable.syn_tencent_pressed);
						SettingHelper.setSyn_tencent(instance, true);
					} else if (auth_tencent==0) {
						tencent.setBackgroundResource(R.drawable.syn_tencent_normal);
						SettingHelper.setSyn_tencent(instance, false);
					}
					
					if (auth_sohu == 1&& clickId == R.id.sohu) {
						sohu.setBackgroundResource(R.drawable.syn_sohu_pressed);
						SettingHelper.save_syn_sohu(instance, true);
					} else if (auth_sohu==0) {
						sohu.setBackgroundResource(R.drawable.syn_sohu_normal);
						SettingHelper.save_syn_sohu(instance, false);
					}
					if (auth_kaixin == 1&& clickId == R.id.kaixin) {
						kaixin.setBackgroundResource(R.drawable.syn_kaixin_pressed);
						SettingHelper.setSyn_kaixin(instance, true);
					} else if (auth_kaixin==0) {
						kaixin.setBackgroundResource(R.drawable.syn_kaixin_normal);
						SettingHelper.setSyn_kaixin(instance, false);
					}
					if (auth_wangyi == 1&& clickId == R.id.wangyi) {
						wangyi.setBackgroundResource(R.drawable.syn_wangyi_pressed);
						SettingHelper.save_syn_wangyi(instance, true);
					} else if (auth_wangyi==0) {
						wangyi.setBackgroundResource(R.drawable.syn_wangyi_normal);
						SettingHelper.save_syn_wangyi(instance, false);
					}
					if (auth_renren == 1&& clickId == R.id.renren) {
						renren.setBackgroundResource(R.drawable.syn_renren_pressed);
						SettingHelper.setSyn_renren(instance, true);
					} else if (auth_renren==0) {
						renren.setBackgroundResource(R.drawable.syn_renren_normal);
						SettingHelper.setSyn_renren(instance, false);
					}
					if (auth_douban == 1&& clickId == R.id.douban) {
						douban.setBackgroundResource(R.drawable.syn_douban_pressed);
						SettingHelper.save_syn_douban(instance, true);
					} else if (auth_douban==0) {
						douban.setBackgroundResource(R.drawable.syn_douban_normal);
						SettingHelper.save_syn_douban(instance, false);
					}
				} else {
					Toast.makeText(DiscussACT2.this, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			
				to_weibo_click=false;
			}
		}
	}
	
	/**
	 * Asks the server for the authorization page of the given service id. ReadySkip returns the
	 * protocol object kept in weibocol, which WeiboDialog checks for cancellation.
	 */
	private void reqToWeibo(String id) {

		String telephonyNumber = loginData.telephonyNumber;

		XMLRequestBodyers.WeiboXml weiboXml = new XMLRequestBodyers.WeiboXml(this, id);
		ReadySkip weibo = new ReadySkip(new WeiboDialog(), weiboXml, weibocol, (GroupsAppliction)getApplication());
		weibocol = weibo.reqToWeibo();
	}
	
class WeiboDialog extends HDDialog {
		
		@Override
		public void error() {
			mydissDialog();
		}
		
		@Override
		public void hit() {
			// On success the Base64-encoded url in the answer is decoded and opened, and openweb
			// makes onRestart refresh the account list when the user comes back.
			if (!weibocol.isCancle()) {
				WeiboData data;
				mydissDialog();
				try {
					data = dataCreator.getWeiboData();
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}

				if (data.isOk()) {// 认证正常
					url = data.url;
					byte[] weibourl = Base64Coder.decode(url);
					GroupUtil.openUrl(new String(weibourl), DiscussACT2.this);
					openweb=true;
				} else {
					Toast.makeText(DiscussACT2.this, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 yields a dialog; any other id returns null. Its cancel listener cancels col,
		// sendcol and grouplistcol, but not the sync requests.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		switch (id) {
		case 0:
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					/* 取消进行中的网络请求 **/
					if (col != null)
						col.cancle();
					if (sendcol != null)
						sendcol.cancle();
					if (grouplistcol != null)
						grouplistcol.cancle();
				}
			});
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private void initStartDialog() {
		// The items are camera, local gallery and cancel; the third item just closes the list.
		// Each choice needs mounted external storage because the picture flow writes under
		// /sdcard.
		CharSequence[] items = new CharSequence[] {
				getString(R.string.camare), getString(R.string.local),
				getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(DiscussACT2.this,
							getString(R.string.sdcard_exception),
							Toast.LENGTH_LONG).show();
				} else if (item == 0) {
					// click_camera blocks a second capture until onResume resets it. The camera
					// result comes back as request code 10 and the gallery result as 12.
					if (click_camera == false) {
						click_camera = true;
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(DiscussACT2.this,
									getString(R.string.sdcard_exception),
									Toast.LENGTH_LONG).show();
						} else {
							Util.updateFuncStatistics(DiscussACT2.this, "take_photo", loginData.uid);
							groupUtil.startImageCapture(10, false);
						}
					}
				} else if (1 == item) {

					if (click_galleray == false) {
						click_galleray = true;
						Util.updateFuncStatistics(DiscussACT2.this, "head_icon", loginData.uid);
						groupUtil.openFileImageGridACT3(12);
					}

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/** 去除对话框 */
	private void mydissDialog() {
		// Dismisses without removing, and ignores the exception thrown when dialog 0 was never
		// shown.
		try {
			dismissDialog(0);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void drawScroll(int width, int currX,
			int mCurScreen) {
		// Marks the dot for the current emoticon page yellow and all the others white; each child
		// of face_quanquan is cast to ImageView.
		int childCount = face_quanquan.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView imageView = (ImageView) face_quanquan
					.getChildAt(i);
			if (mCurScreen == i) {
				imageView.setImageResource(R.drawable.bg_yellow_point);
			} else {
				imageView.setImageResource(R.drawable.bg_white_point);
			}
		}
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		// Back first closes an open emoticon panel and returns false without passing the key on;
		// otherwise the key goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && isEmotionsDispaly) {
			face_layout.setVisibility(View.GONE);
			isEmotionsDispaly = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
