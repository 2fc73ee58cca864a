/*
 * Shows a profile screen that the signed-in user can edit (nickname, sex, introduction, phone,
 * avatar), or read only when the loaded profile belongs to someone else. init loads MyInfoData
 * from dataCreator, binds views in initParams and fills them in initData. Every edit branch
 * compares loginData.uid with data.uid. Edits are kept in views and fields until commitRegInfo
 * compares them with data, sets the update flags and sends one RegPerfectPicXml request through
 * ReadySkip. Inner callback classes handle each request's hit or error: they dismiss the progress
 * dialog and, on success, copy the new values into dataCreator, loginData and the
 * GroupSContentProvider logon row.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.comment.DiscussACT;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.login.LoginACT;
import miriren.groups.parser.ChangeIDNData;
import miriren.groups.parser.ChangeNameData;
import miriren.groups.parser.ChangeSexData;
import miriren.groups.parser.CheckingResponseData;
import miriren.groups.parser.MyInfoData;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.util.AlertUtil;
import miriren.groups.util.Constants;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * dataCreator, loginData, log and myDismissDialog are not declared here, so they come from BaseACT
 * or its supertypes; getLayoutID supplies this screen's layout.
 */
public class MyInfoACT extends BaseACT {
	public final static int EXIT_APPLICATION = 1;
	private Button btn_right_2;
	public TextView title;
	private TextView nameTV;
	private EditText nice_tv, phonetv;
	private TextView userId;
	private EditText sex_label, introduction;
	private TextView zhuce_tv;// 注册时间
	private TextView denglu_tv;// 登录时间
	private TextView emaltv;
	private TextView user_emailorPhone;
	private AsyncImageView user_photo;
	/**
	 * Directory created in init; the avatar temp files (test.jpg, test2.jpg and the crop output
	 * test0.jpg) use hardcoded paths inside this same directory.
	 */
	private final String icon_path = "/sdcard/DCIM/.Camera";
	private ImageView Imgsex;
	private View sex_layout, introduction_layout,editName;
	private RelativeLayout  user_ziliao_email,user_ziliao_sex,user_zhiliao_phone;
	/**
	 * Dialog id for the sex picker; onCreateDialog also knows id 0 (cancellable progress), id 1
	 * (progress with a key listener) and id 2 (plain progress).
	 */
	public final static int SELECT_SEX = 3;
	private String[] sexs;
	private String name;
	/**
	 * Request handles returned by ReadySkip; the matching callback checks isCancle on them before
	 * acting on a response.
	 */
	private XmlProtocol colName, colIdn, colSex;
	private GroupListDialog groupHD;
	private MyInfoData data;
	private XmlProtocol col;
	private Hutils util;
	/**
	 * Snapshots of the last saved values; commitRegInfo and the callbacks compare against them or
	 * refresh them after a save.
	 */
	private String old_idn = "";
	private String oldname = "";
	private int oldsex = -1;
	/**
	 * Starts at -1 because oldsex is -1 at field initialisation; initData replaces it with the
	 * loaded sex.
	 */
	private int sex = oldsex;
	private Activity activity = MyInfoACT.this;
	private Bitmap mBitmap;
	private GroupUtil groupUtil;
	/**
	 * Set by commitRegInfo for each changed field and cleared by the success callbacks; updatepic
	 * is also set whenever a new avatar bitmap is shown.
	 */
	private boolean updatesex = false;
	private boolean updateintroduction = false;
	private boolean updatepic = false;
	private boolean updatephone = false;
	private boolean updatename = false;
	/**
	 * File name given to the uploaded avatar part in commitRegInfo.
	 */
	private String picName = "default.jpg";
	/**
	 * Handle of the profile submit; btn_right_2 submits again only when this is null, cancelled or
	 * stopped, so taps during a pending submit are ignored.
	 */
	private XmlProtocol regcol;

	private void goCheckingTelACT() {
		Intent intent=new Intent(this,CheckingTelACT.class);
		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Nothing is refreshed on resume; the screen only reflects what init loaded.
	 */
	protected void doResume() throws Exception {
	}

	//初始化
	private void init() {
		// GroupUtil is bound to this activity, which receives the camera result as request code
		// 10.
		groupUtil = new GroupUtil(this);
		GroupUtil.mkFile(icon_path);
		try {
			// setIcon, called from initParams, reads data, so this load must happen before
			// initParams.
			data = dataCreator.getMyInfoData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// groupHD must exist before request() passes it to ReadySkip.
		groupHD = new GroupListDialog();
		initTop();
		initParams();
		initData();
	}
	//初始化头标题
	private void initTop() {
		btn_right_2 = (Button) findViewById(R.id.btn_right_2);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.u_material);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		btn_right_2.setOnClickListener(doClick);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginACT instance instead of
	 * stacking a new one.
	 */
	private void goSplashACT() {
		Intent intent = new Intent(this, LoginACT.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	//请求手机验证码
	private void request() throws Exception {
		// Sends the verification-code request for loginData.telephonyNumber; the reply goes to
		// groupHD, and the handle is kept in col so progress dialog 0 can cancel it.
		GroupsAppliction applction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CheckingRequestXML xml = new XMLRequestBodyers.CheckingRequestXML(
				getApplication(), loginData.telephonyNumber);
		ReadySkip skip = new ReadySkip(groupHD, xml, col, applction);
		col = skip.getCheckingNum();
		showDialog(0);
	}
	
	//初始化选择头像对话框
	private void initStartDialog() {
		// Item index 0 is camera, 1 is gallery; index 2 (cancel) has no branch and simply closes
		// the list.
		final CharSequence[] items = { getString(R.string.camare),
				getString(R.string.local), getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.edit_photo);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Both capture paths write temp files on external storage, so nothing starts
				// unless it is mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MyInfoACT.this,
							getString(R.string.sdcard_exception),
							Toast.LENGTH_LONG).show();
				} else {
					// Clears old temp files first, because request 11 reuses an existing test.jpg
					// in place of the returned bitmap and would otherwise show the previous photo.
					delTempBitmap();
					if (item == 0) {
						Util.updateFuncStatistics(MyInfoACT.this,
								"take_photo", loginData.uid);
						// The camera result comes back to onActivityResult as request code 10.
						groupUtil.startImageCapture(10, true);
					} else if (1 == item) {
						Util.updateFuncStatistics(MyInfoACT.this,
								"head_icon", loginData.uid);
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// The picked image URI comes back as request code 12 and is then cropped.
						startActivityForResult(intent, 12);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//删除临时图片
	private void delTempBitmap() {
		// Deletes each temp file only if present; the crop output test0.jpg is not touched here.
		File ifile = new File("/sdcard/DCIM/.Camera/test.jpg");
		if (ifile.exists()) {
			ifile.delete();
		}
		File ifile2 = new File("/sdcard/DCIM/.Camera/test2.jpg");
		if (ifile2.exists()) {
			ifile2.delete();
		}
		File ifile3=new File("/sdcard/DCIM/Camera/test2.jpg");
		if(ifile3.exists()){
			ifile3.delete();
		}
	}

	//给图片设置网络
	private void setIcon() {
		String ns = data.icon_ns;
		// A null or empty icon_ns falls back to the bundled default_my drawable; otherwise the
		// image loads from the URL built by Constants.getZeroPic.
		if (ns != null && !"".equals(ns)) {
			user_photo.setUrl(Constants.getZeroPic(ns));
		} else {
			user_photo.setImageResource(R.drawable.default_my);
		}
	}
	
	/**
	 * Runs three independent checks in order: request 100 (introduction text), the request-code
	 * switch for the avatar flow, and finally result code 13, which reloads the avatar; any early
	 * return in the switch skips that last check.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the DiscussACT editor started by introduction(); a null or empty
		// "content" clears the field and shows the default hint.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				String str = data.getStringExtra("content");
				if (str != null && !str.equals("")) {
					introduction.setText(str);
				} else {
					str = getText(R.string.introduction_default).toString();
					introduction.setHint(str);
					introduction.setText("");
				}
			}
		}
		switch (requestCode) {
		case 10:
			try {
				// If GroupUtil reports no captured image, the method returns at once, so the
				// result-code check below is also skipped.
				if (groupUtil.isCatureImg()) {
					groupUtil.doCropPhoto();
				}else{
					return;
				}
			} catch (Exception e) {
				// Any failure while starting the crop only shows a toast; the avatar is unchanged.
				Toast.makeText(this, R.string.operation_failed,
						Toast.LENGTH_LONG).show();
			}
			break;
		case 11: {
			// Either path ends with test.jpg on disk: if the file is missing, the "data" bitmap
			// from the extras is written to it, then it is decoded back into mBitmap.
			File ifile = new File("/sdcard/DCIM/.Camera/test.jpg");
			if (!ifile.exists()) {
				if (data == null)
					return;
				Bundle extras = data.getExtras();
				if (extras == null)
					return;
				Bitmap photo = extras.getParcelable("data");
				if (photo == null)
					return;
				GroupUtil.writeBitmap(photo, ifile);
			}
			mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
			if (mBitmap != null) {
				user_photo.setVisibility(View.VISIBLE);
				user_photo.setImageBitmap(getScaleBitmap(mBitmap));
				// Makes commitRegInfo count the avatar as a change and attach mBitmap as a JPEG.
				updatepic = true;
			}
		}
			break;
		case 12:
			if (data != null) {
				Uri uri = data.getData();
				// Gallery pick goes through startPhotoZoom, whose result returns as request code
				// 15.
				startPhotoZoom(uri);
			}
			break;
		case 15:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop was started with return-data true, so the cropped bitmap arrives in
					// the "data" extra; it stays in mBitmap until commit.
					mBitmap = extras.getParcelable("data");
					if (mBitmap != null) {
						user_photo.setVisibility(View.VISIBLE);
						user_photo.setImageBitmap(getScaleBitmap(mBitmap));
						updatepic = true;
					}
				}
			} else {
				return;
			}
			break;
		}

		switch (resultCode) {
		// Result code 13 from any request makes the avatar reload from data.icon_ns.
		case 13:
			setIcon();
			break;
		default:
			break;
		}
	}
	
	//截图
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 square at 64x64, writing test0.jpg and also
		// returning the bitmap in the result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("output", Uri.fromFile(new File(
				"/sdcard/DCIM/.Camera/test0.jpg")));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 15);
	}

	/**
	 * Hutils is created lazily on first use and reused. The bitmap is scaled to the avatar view's
	 * current width and height; the view is made visible first.
	 */
	private Bitmap getScaleBitmap(Bitmap bitmap) {
		if (util == null) {
			util = new Hutils(this);
		}
		user_photo.setVisibility(View.VISIBLE);
		int w = user_photo.getWidth();
		int h = user_photo.getHeight();
		return util.resizeImage(bitmap, w, h);
	}

	//自我介绍初始化事件
	private void introduction(){
		// The "intro" flag and the current text go to DiscussACT; its "content" extra is read back
		// in onActivityResult under request 100.
		Intent intent = new Intent();
		intent.setClass(this, DiscussACT.class);
		intent.putExtra("intro", true);
		intent.putExtra("content", introduction.getText().toString());
		startActivityForResult(intent,100);
	}
	
	//初始化数据
	private void initData() {
		try {
			// Reloads data and takes fresh snapshots in old_idn and oldsex, which commitRegInfo
			// later compares against.
			data = dataCreator.getMyInfoData();
			log.d(data + "");
			old_idn = dataCreator.getMyInfoData().idn;
			oldsex = dataCreator.getMyInfoData().sex;
			Imgsex = (ImageView) findViewById(R.id.sex);
			oldname = data.ni;
			nice_tv.setText(data.ni);
			// Places the cursor after the last character of the nickname.
			nice_tv.setSelection(data.ni.length());
			nameTV.setText(data.ni);
			userId.setText(getString(R.string.group_id, data.mn));
			zhuce_tv.setText(String.format(getString(R.string.regist_time),
					loginData.cdt));
			denglu_tv.setText(String.format(getString(R.string.login_time),
					loginData.ldt));
			// The submit button shows only when the loaded profile's uid equals the signed-in uid.
			if (!Tools.stringEquals(data.uid, loginData.uid)) {
				btn_right_2.setVisibility(View.GONE);
			} else {
				btn_right_2.setVisibility(View.VISIBLE);
			}
			// An empty introduction is stored as "" so the later Tools.stringEquals comparison
			// with the trimmed field text matches when nothing was typed.
			if (Tools.isEmpty(old_idn)) {
				old_idn = "";
				introduction.setHint(R.string.introduction_default);
			} else {
				introduction.setText(old_idn);
			}
			sex = oldsex;
			// Sex 0 gives the man icon and the nan label, 1 gives the woman icon and the nv label,
			// and any other value (for example -1) gives the woman icon with the nan label.
			Imgsex.setImageResource(sex == 0 ? R.drawable.sex_man
					: R.drawable.sex_woman);
			if (sex == 1) {
				sex_label.setText(getText(R.string.nv));
			} else {
				sex_label.setText(getText(R.string.nan));
			}

			// The email and phone rows appear only when Tools.isNotNull accepts the value.
			if (Tools.isNotNull(data.em))
			{
				user_ziliao_email.setVisibility(View.VISIBLE);
				emaltv.setText(data.em);
			}
			if (Tools.isNotNull(data.mo)){
				user_zhiliao_phone.setVisibility(View.VISIBLE);
				phonetv.setText(data.mo);
			}
			// The divider uses a plain null check on both values, not Tools.isNotNull.
			if (null!=data.em&&null!=data.mo){
				findViewById(R.id.fenxianid).setVisibility(View.VISIBLE);
			}
			// For another user's profile the editable fields stop taking focus, so they cannot be
			// typed into.
			if (!Tools.stringEquals(loginData.uid, data.uid)) {
				nice_tv.setFocusable(false);
				sex_label.setFocusable(false);
				phonetv.setFocusable(false);
				introduction.setFocusable(false);
			}
		} catch (Exception e) {
			// An exception here leaves every view after the failing step unfilled.
			e.printStackTrace();
		}
	}

	//初始化控件
	private void initParams() {
		// Binds the views and routes their taps to doClick; setIcon runs last and needs data
		// already loaded.
		user_photo = (AsyncImageView) findViewById(R.id.user_icon);
		user_ziliao_sex = (RelativeLayout) findViewById(R.id.user_ziliao_sex);
		findViewById(R.id.user_zhiliao_nc).setOnClickListener(doClick);
		findViewById(R.id.user_zhiliao_phone).setOnClickListener(doClick);
		findViewById(R.id.user_zhiliao_intro).setOnClickListener(doClick);
		user_zhiliao_phone = (RelativeLayout) findViewById(R.id.user_zhiliao_phone);
		user_ziliao_email = (RelativeLayout) findViewById(R.id.user_ziliao_email);
		user_ziliao_sex.setOnClickListener(doClick);
		nameTV = (TextView) findViewById(R.id.name);
		nice_tv = (EditText) findViewById(R.id.user_name);
		userId = (TextView) findViewById(R.id.groupid);
		sex_label = (EditText) findViewById(R.id.user_sex);// 性别
		introduction = (EditText) findViewById(R.id.intro);
		emaltv = (TextView) findViewById(R.id.user_email);
		phonetv = (EditText) findViewById(R.id.user_phone);
		// The phone field starts disabled; doClick enables it only for the owner when data.au is
		// not "0".
		phonetv.setEnabled(false);
		zhuce_tv = (TextView) findViewById(R.id.zhuce_Time);
		denglu_tv = (TextView) findViewById(R.id.denglu_Time);
		user_emailorPhone = (TextView) findViewById(R.id.user_emailorPhone);
		user_photo.IsDrawCircular(true);
		sex_label.setOnClickListener(doClick);
		phonetv.setOnClickListener(doClick);
		findViewById(R.id.phoneFL).setOnClickListener(doClick);
		setIcon();
	}
	
	//展示名称的弹出的窗口
	private void showNameDialog() {
		// Dialog text starts as the current nickname, and each change passes its length to
		// Util.checkNum with the value 7.
		View vie = AlertUtil.getAlertView(activity,
				getResources().getString(R.string.name_top), false, true, null);
		final EditText edit = (EditText) vie.findViewById(R.id.alert_edit_text);
		edit.setText(nice_tv.getText());
		edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				Util.checkNum(MyInfoACT.this, content.length(), 7);

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// The accepted text is kept in the name field, which ChangeNameDialog later stores
				// and writes to the logon row.
				name = null;
				name = edit.getText().toString();
				if (name == null || "".equals(name)) {
					Toast.makeText(MyInfoACT.this, R.string.name_no_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a name that passes both Hutils.isMatch and Util.checkName is copied into
				// the views and closes the dialog; otherwise a toast explains the rule.
				if (Hutils.isMatch(name) && Util.checkName(name)) {
					nice_tv.setText(name);
					nameTV.setText(name);
					dialog.cancel();
					return;
				} else {
					Toast.makeText(MyInfoACT.this, R.string.tip_user_name,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		AlertUtil.showDialog(activity, getResources().getString(
				R.string.name_title), vie, getResources().getString(R.string.ok),
				listener, getResources().getString(R.string.cancle));
	}

	
	/**
	 * Treats any string without "@" as a phone number, e.g. "138" gives true and "a@b" gives
	 * false; p must be non-null.
	 */
	private boolean isPhoneNumGo(String p) {
		if (!p.contains("@")) {
			return true;
		}
		return false;
	}

	// 设置监听事件
	View.OnClickListener doClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_phone:
			case R.id.user_zhiliao_phone:
				if (Tools.stringEquals(loginData.uid, data.uid)) {
					// If data.au is "0" the user is sent to CheckingTelEditAct; otherwise the
					// phone field becomes editable in place.
					if(data.au.equals("0"))
					{
						Intent intent=new Intent(MyInfoACT.this,CheckingTelEditAct.class);
						startActivity(intent);
					}
					else
					{
						phonetv.setEnabled(true);
					}
				} else {
					phonetv.setEnabled(false);
				}
				break;
			case R.id.intro:
			case R.id.user_zhiliao_intro:
				if (Tools.stringEquals(loginData.uid, data.uid)) {
					introduction.setEnabled(true);
					// Enables the introduction field and moves focus to it so the owner can edit
					// it in place.
					introduction.requestFocus(KeyEvent.KEYCODE_ENTER);
				}else{
					introduction.setEnabled(false);
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				// Only submits when no submission is running, as described on regcol.
				if (regcol == null || regcol.isCancle() || regcol.isStoped()) {
					commitRegInfo();
					return;
				}
				break;
			case R.id.edit_phone_view:
				// The code request is sent only when data.au is "0"; otherwise the user is told
				// the number is already verified.
				if("0".equals(data.au))
				{
					try {
						request();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(MyInfoACT.this, R.string.has_verifyed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.phoneFL:
				if(Tools.stringEquals(loginData.uid, data.uid))
				{
					// Only the owner gets the avatar source chooser.
					initStartDialog();
				}
				break;
			case R.id.user_zhiliao_nc:
				if(Tools.stringEquals(loginData.uid, data.uid)){
					nice_tv.setEnabled(true);
				}else{
					nice_tv.setEnabled(false);
				}
				break;
			case R.id.user_ziliao_sex:
			case R.id.user_sex:
				if(Tools.stringEquals(loginData.uid, data.uid)){
					// Opens the managed sex picker, which only updates sex and the label; nothing
					// is sent until submit.
					showDialog(SELECT_SEX);		
				}else{
					sex_label.setEnabled(false);
				}
				

				break;
			default:
				break;
			}

		}
	};

	//请求修改名字的Xml
	private void requestChangeNameXml(String name) throws Exception {
		// Sends a nickname-only change; the reply goes to ChangeNameDialog, the handle is kept in
		// colName, and progress dialog 1 is shown.
		GroupsAppliction applction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.ChangeNameXML body = new XMLRequestBodyers.ChangeNameXML(
				getApplication(), loginData.telephonyNumber, name);
		ReadySkip skip = new ReadySkip(new ChangeNameDialog(), body, colName,
				applction);
		colName = skip.changeName();
		showDialog(1);
	}

	//请求修改个人印象的Xml
	private void requestChangeIdnXml(String idn) throws Exception {
		// Same pattern for the introduction alone, with the reply going to ChangeIdnDialog through
		// colIdn.
		GroupsAppliction applction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.ChangeIntroductionXML body = new XMLRequestBodyers.ChangeIntroductionXML(
				getApplication(), loginData.telephonyNumber, idn);
		ReadySkip skip = new ReadySkip(new ChangeIdnDialog(), body, colIdn,
				applction);
		colIdn = skip.changeIDN();
		showDialog(1);
	}
	//请求修改性别的Xml
	private void requestChangeSexXml() throws Exception {
		GroupsAppliction applction = (GroupsAppliction) getApplication();
		XMLRequestBodyers.ChangeSexXML body = new XMLRequestBodyers.ChangeSexXML(
				getApplication(), loginData.telephonyNumber, String.valueOf(sex));
		ReadySkip skip = new ReadySkip(new ChangeSexDialog(), body, colSex,applction);
		colSex = skip.changeSex();
		showDialog(1);
	}

	//创建对话框
	protected Dialog onCreateDialog(int id) {
		// Builds a cancellable indeterminate progress dialog by default. Android's managed dialogs
		// call this once per id and reuse the result, so values passed into listeners here are
		// fixed at first creation.
		Dialog dialog = null;
		ProgressDialog progress = new ProgressDialog(this);
		dialog = progress;
		progress.setMessage(getString(R.string.loading));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		switch (id) {
		case 0:
			// Cancelling dialog 0 cancels both the code request and the profile submit if they
			// exist, which makes their callbacks return early.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface cancelledDialog) {
					if (col != null) {
						col.cancle();
					}
					if (regcol != null) {
						regcol.cancle();
					}
				}
			});
			break;
		case 1:
			progress.setOnKeyListener(new MyKeyListener(colName));
			break;
		case SELECT_SEX:
			// Built once; index 0 is nan and index 1 is nv, so the chosen index is stored directly
			// as sex.
			if (sexs == null) {
				sexs = new String[] { getText(R.string.nan).toString(),
						getText(R.string.nv).toString() };
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_sex);
			builder.setItems(sexs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sex = which;
					if (sex == 0) {
						sex_label.setText(getText(R.string.nan));
					} else {
						sex_label.setText(getText(R.string.nv));
					}
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case 2:
			break;
		default:
			// Unknown ids return null.
			dialog = null;
			break;
		}
		return dialog;
	}

	//按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen is hosted inside a parent activity, Back is handed to that parent.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 更新个人信息
	private void commitRegInfo() {

		// Validates nickname and introduction, works out which fields differ from the loaded data,
		// and sends only those in one multipart request.
		String line3 = introduction.getText().toString().trim();
		Util.computeNum2(line3);
		// 判断昵称
		String user = nice_tv.getText().toString();
		int roleCound = Util.computeNum2(user);
		// A nickname is rejected if it is empty, contains a space, or its Util.computeNum2 count
		// is outside 1 to 14.
		if ("".equals(user) || user == null || roleCound > 14 || roleCound < 1||user.contains(" ")) {
			Toast.makeText(this, R.string.input_name_error, Toast.LENGTH_LONG)
					.show();
			return;
		} else if (!Hutils.isZNString(user) && user.length() <= 1) {
			Toast.makeText(this, R.string.input_name_error, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// 判断个人描述
		if (Hutils.isZNString(line3) && line3.length() > 70) {
			Toast.makeText(this, R.string.input_introduction_err,
					Toast.LENGTH_LONG).show();
			return;
		} else if (!Hutils.isZNString(line3) && line3.length() > 140) {
			Toast.makeText(this, R.string.input_introduction_err,
					Toast.LENGTH_LONG).show();
			return;
		}
		// 判断性别
		String xingbie = sex_label.getText().toString().trim();
		int changed = 0;// 对信息修改的次数
		if (updatepic == true) {
			changed++;
		}
		// Each differing field sets its flag and adds one to changed; e.g. a new introduction plus
		// a new avatar gives changed 2.
		if (!Tools.stringEquals(old_idn, line3)) {
			updateintroduction = true;
			changed++;
		}
		if (!Tools.stringEquals(data.ni, user)) {
			updatename = true;
			changed++;
		}
		int sex2;
		// Sex is read back from the label text: exactly "男" gives 0, any other text gives 1.
		if (xingbie.equals("男")) {
			sex2 = 0;
		} else {
			sex2 = 1;
		}
		if (data.sex != sex2) {
			updatesex = true;
			changed++;
		}

		if (Tools.isEmpty(user)) {
			Toast.makeText(this, R.string.nicheng_isnull, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The phone counts as changed only when data.au is "1" and the trimmed field text
			// differs from data.mo.
			if (data.au.equals("1") && !Tools.stringEquals(data.mo, phonetv
					.getText().toString().trim())) {
				updatephone = true;
				changed++;
			}
			log.d("idn = " + line3+" , sex = " + xingbie + " , name = "
					+ user);
			log.d("更新介绍  = " + updateintroduction + " , 更新性别 = "
					+ updatesex + " , 更新姓名 = " + updatename + " , 更新图片 = "
					+ updatepic);
			// With no differences the user is told nothing was updated and no request is sent.
			if (changed == 0) {
				Toast.makeText(MyInfoACT.this, R.string.reginfo_no_update,
						Toast.LENGTH_SHORT).show();
			} else if (changed >= 1 || updatepic) {

				// With an avatar, the request carries one part named picName under field "pho":
				// mBitmap compressed to JPEG at quality 100. Without one, the file array is empty.
				HFormFile[] files = new HFormFile[1];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (mBitmap != null) {
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					files[0] = new HFormFile(picName, baos.toByteArray(),
							"pho", "image/jpg");
				} else {
					files = new HFormFile[0];
				}
				XMLRequestBodyers.RegPerfectPicXml body = new XMLRequestBodyers.RegPerfectPicXml(
						getApplication(), files);
				// Only changed fields are set on the body; unchanged ones keep whatever
				// RegPerfectPicXml sets by default.
				if (updatename) {
					body.ni = nice_tv.getText().toString().trim();
				}//修改名字;
				if (updatesex) {
					body.sex = String.valueOf(sex2);
				}//修改性别
				if (updateintroduction) {
					body.idn = line3;
				}//修改个人印象
				if (updatephone) {
					body.mo = phonetv.getText().toString().trim();
				}

				GroupsAppliction applction = (GroupsAppliction) getApplication();
				ReadySkip skip = new ReadySkip(new RegHD(), body, regcol,
						applction);
				// The reply goes to RegHD, and progress dialog 0 lets the user cancel through
				// regcol.
				regcol = skip.regInfoPerfect();// 发送xml
				showDialog(0);//显示对话框
			}
		}
	}

	@Override
	protected int getLayoutID() {

		// Layout resource inflated for this screen.
		return R.layout.my_info;
	}

	
	//请求验证码的回调
	class GroupListDialog extends HDDialog {
		public void error() {
			if (col.isCancle()) {
				return;
			}
			myDismissDialog(0);
			Toast.makeText(MyInfoACT.this, R.string.net_error,
					Toast.LENGTH_LONG).show();
		}

		public void hit() {
			if (col.isCancle()) {
				return;
			}
			myDismissDialog(0);
			try {
				CheckingResponseData data = dataCreator
						.getCheckingResponseData();
				// On success the user moves on to CheckingTelACT to enter the code; otherwise the
				// server text in srsh_s4 is shown.
				if (data.isOk()) {
					Toast.makeText(MyInfoACT.this, R.string.mms_send_suc,
							Toast.LENGTH_LONG).show();
					goCheckingTelACT();
				} else {
					Toast.makeText(MyInfoACT.this, data.srsh_s4,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	//注册信息
	class RegHD extends HDefaultDialog {
		public void error() {
			if (regcol.isCancle()) {
				return;
			}
			myDismissDialog(0);
			Toast.makeText(MyInfoACT.this, R.string.net_error,
					Toast.LENGTH_LONG).show();
		}

		public void hit() {
			if (regcol.isCancle()) {
				return;
			}
			myDismissDialog(0);
			try {
				RegInfoData regInfoData = dataCreator.getRegInfoData();
				if (regInfoData.isOk()) {
					Toast.makeText(MyInfoACT.this, R.string.operation_success,
							Toast.LENGTH_SHORT).show();
					// Copies the submitted values into the shared MyInfoData and loginData so
					// other screens see them without a reload.
					dataCreator.getMyInfoData().idn = introduction
							.getText().toString();
					dataCreator.getMyInfoData().sex = sex;
					Imgsex.setImageResource(sex == 0 ? R.drawable.sex_man
							: R.drawable.sex_woman);
					nameTV.setText(nice_tv.getText().toString());
					dataCreator.getMyInfoData().ni = nice_tv.getText()
							.toString();
					loginData.ni = nice_tv.getText().toString();
					// -- -- 修改数据
					loginData.ns = regInfoData.ns;
					// Marks the self profile as changed through the shared flag object.
					dataCreator.getFlagPOJO().selfMeteriaRef = true;
					ContentValues cv = new ContentValues();
					cv.put("ni", nice_tv.getText().toString());
					cv.put("ns", regInfoData.ns);
					// Updates the stored logon row whose mn matches loginData.mn with the new ni
					// and the returned ns.
					getContentResolver().update(GroupSContentProvider.URI_LOGON,
							cv, " mn = ? ",
							new String[] { loginData.mn });
					// Refreshes the snapshots and clears the change flags so a later commit
					// compares against the saved state.
					old_idn = introduction.getText().toString();
					oldsex = sex;
					oldname = nice_tv.getText().toString();
					updateintroduction = false;
					updatename = false;
					updatepic = false;
					updatesex = false;
					if (mBitmap != null) {
						// The bitmap was already compressed into the request, so its memory is
						// released here.
						mBitmap.recycle();
						mBitmap = null;
					}
					String ns = regInfoData.ns;
					if (ns != null && !"".equals(ns)) {
						dataCreator.getMyInfoData().icon_ns = ns;
						File ifile = new File("/sdcard/DCIM/.Camera/test.jpg");
						// A non-empty test.jpg is renamed to ns plus ".jpg" in the same folder,
						// e.g. ns "abc" becomes /sdcard/DCIM/.Camera/abc.jpg.
						if (ifile.exists() && ifile.length() > 0) {
							ifile.renameTo(new File("/sdcard/DCIM/.Camera/"
									+ ns + ".jpg"));
						}
					}
					// After a successful save the screen closes.
					finish();
				} else {
					Toast.makeText(MyInfoACT.this, regInfoData.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Reply handler for the nickname-only request; error does nothing, and hit dismisses dialog 1
	 * whatever the outcome unless the request was cancelled.
	 */
	class ChangeNameDialog extends HDDialog {
		public void error() {
		}

		public void hit() {
			if (colName.isCancle()) {
				return;
			}
			try {
				ChangeNameData data = dataCreator.getChangeNameData();
				if (data.isOk()) {
					Toast.makeText(MyInfoACT.this, R.string.operation_success,
							Toast.LENGTH_SHORT).show();
					dataCreator.getMyInfoData().ni = nice_tv.getText()
							.toString();
					oldname = nice_tv.getText().toString();
					updateintroduction = false;
					updatename = false;
					updatepic = false;
					updatesex = false;
					// The stored name comes from the name field set by showNameDialog, not from
					// the nickname view.
					dataCreator.getMyInfoData().ni = name;
					loginData.ni = name;
					ContentValues cv = new ContentValues();
					cv.put("ni", name);
					getContentResolver().update(GroupSContentProvider.URI_LOGON,
							cv, " mn = ? ",
							new String[] { loginData.mn });
					Toast.makeText(MyInfoACT.this, R.string.update_suc,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyInfoACT.this, R.string.update_failure,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialog(1);
		}
	}

	/**
	 * Reply handler for the introduction-only request tracked by colIdn; both paths dismiss dialog
	 * 1 unless cancelled.
	 */
	class ChangeIdnDialog extends HDDialog {
		public void error() {
			if (colIdn.isCancle()) {
				return;
			}
			myDismissDialog(1);
		}

		public void hit() {
			if (colIdn.isCancle()) {
				return;
			}
			try {
				ChangeIDNData data = dataCreator.getChangeIDNData();
				if (data.isOk()) {
					Toast.makeText(MyInfoACT.this, R.string.operation_success,
							Toast.LENGTH_SHORT).show();
					dataCreator.getMyInfoData().idn = introduction
							.getText().toString();
					old_idn = introduction.getText().toString();
					updateintroduction = false;
					updatename = false;
					updatepic = false;
					updatesex = false;
				} else {
					Toast.makeText(MyInfoACT.this, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialog(1);
		}
	}

	/**
	 * Reply handler for the sex-only request tracked by colSex.
	 */
	class ChangeSexDialog extends HDDialog {
		public void error() {
			// On error the picker choice is reverted from oldsex before the cancel check, so a
			// cancelled request also restores the label: 0 gives nan, anything else gives 1 and
			// nv.
			if (oldsex == 0) {
				sex = 0;
				sex_label.setText(getText(R.string.nan));
			} else {
				sex = 1;
				oldsex = 1;
				sex_label.setText(getText(R.string.nv));
			}
			if (colSex.isCancle()) {
				return;
			}
			myDismissDialog(1);
		}

		public void hit() {
			if (colSex.isCancle()) {
				return;
			}
			try {
				ChangeSexData data = dataCreator.getChangeSexData();
				// Success here is decided by srsh_s3 equal to "OK" rather than by an isOk call.
				if ("OK".equals(data.srsh_s3)) {
					Toast.makeText(MyInfoACT.this, R.string.operation_success,
							Toast.LENGTH_SHORT).show();
					dataCreator.getMyInfoData().sex = sex;
					oldsex = sex;
					updateintroduction = false;
					updatename = false;
					updatepic = false;
					updatesex = false;
				} else {
					Toast.makeText(MyInfoACT.this, data.srsh_s4,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myDismissDialog(1);
		}
	}
}
