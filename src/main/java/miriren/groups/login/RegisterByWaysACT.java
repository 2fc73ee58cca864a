/*
 * Runs an Android sign-up screen that collects a nickname, email, password and optional avatar,
 * registers the account, logs straight in with the same credentials, then fetches default groups
 * before moving on. A tap on ok leads to checkSubmit, then submitRegist; RegDialog.hit calls
 * login; LoginDialog.hit calls guidGroupList; GroupDialog.hit calls foward. The avatar path goes
 * from initStartDialog through callBack to the camera or gallery, and onActivityResult and
 * setPhoto fill uri and mBitmap, which setHForms later turns into an upload part. The name, pswd
 * and gmail fields captured at submit time are reused by every later step, and each handler checks
 * its own XmlProtocol field for cancellation before acting.
 */
package miriren.groups.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.core.task.TaskPool;
import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.act.GuidGroupListACT;
import miriren.groups.act.ParentACT;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.SearchGroupHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.util.Constants;
import miriren.groups.util.DBUtil;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.StatisticsUtil;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.widget.AsyncImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 邮箱注册
 */
public class RegisterByWaysACT extends Activity {
	/**
	 * Dialog ids passed to showDialog and dismissDialog; onCreateDialog builds the matching dialog
	 * the first time each id is shown.
	 */
	private final static int DLG_Register = 0;
	private final static int DLG_RegisterFAILD = 1;
	private final static int DLG_LOGIN = 2;
	private final static int DLG_LOGIN_FINISH = 3;
	/**
	 * Result codes handed to DialogUtils alerts and echoed back to callBack, so callBack knows
	 * which field to focus when the user confirms.
	 */
	private final int RESULT_EMAIL = 0;
	private final int RESULT_PSWD = 1;
	private final int RESULT_NAME = 2;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so they must
	 * stay distinct from each other.
	 */
	private  final int GET_CAMRON_PICTURE = 10;

	private  final int GET_LOCAL_PICTURE = 11;

	private  final int REGISTER_BY_SMS = 12;

	/**
	 * Set to this activity in onCreate and used wherever a Context or Activity is needed,
	 * including inner handler classes.
	 */
	private Context instance;
	private LayoutInflater factory;
	private EditText email, pwd, ni;
	private ImageView photo_camaro;
	private TaskPool taskPool;
	/**
	 * registCol and loginCol are read by RegDialog and LoginDialog to skip callbacks after
	 * cancellation; loginCol and guidCol are built once and then reused through reset.
	 */
	private XmlProtocol registCol, loginCol, guidCol;
	/**
	 * Captured from the inputs in checkSubmit; login, the settings writes and foward all read
	 * these copies, not the EditTexts.
	 */
	private String name, pswd, gmail;
	private DialogUtils dialogUtils;
	private Dialog registDialog, loginDialog;
	/**
	 * Sent to the server as sex "0" when true and "1" when false, and forwarded to the SMS
	 * registration screen.
	 */
	private boolean isMan = true;
	private LoginData loginData;
	private LoginDialog loginHd;
	private DataCreator dataCreator;
	private Hutils hutils;
	private AsyncImageView photo;
	private Dialog dialog;
	/**
	 * Avatar source; null or empty means no avatar, which switches submitRegist to the plain XML
	 * request without an upload part.
	 */
	private Uri uri;
	private Dialog progressDialog;
	/**
	 * Its value 3 matches the result code that doNegativeClick handles by reopening the avatar
	 * picker.
	 */
	protected final int RESULT_SET_PICTURE = 3;
	
	/**
	 * Result code for the avatar source picker; with it, callBack treats the click index as a
	 * camera or gallery choice.
	 */
	private final int RESULT_PICTURE = 4;
	
	/**
	 * del and the back key both return to StartACT and finish; sms hands the current nickname,
	 * avatar uri and sex to the phone-based sign-up; both photo views open the same picker.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del:
				startActivity(new Intent(instance, StartACT.class));
				RegisterByWaysACT.this.finish();
				break;
			case R.id.sms:
				Intent intent = new Intent();
				intent.setClass(instance, RegisterBySMessageACT.class);
				// what is filled in here goes on to the phone registration
				intent.putExtra("ni", ni.getText().toString());
				// A missing avatar is passed as a null extra instead of the text "null".
				intent.putExtra("uri", uri == null ? null : uri.toString());
				intent.putExtra("isman", isMan);
				startActivityForResult(intent, REGISTER_BY_SMS);
				break;
			case R.id.ok:
				checkSubmit();
				break;
			case R.id.photo:
			case R.id.photo_camaro:
				initStartDialog();
				break;
			default:
				break;
			}
		}
	};
	private HLog log;
	/**
	 * The positive click on a validation alert focuses the rejected field and opens the keyboard.
	 * For the picker, which is the item index: 0 starts the camera, 1 opens the gallery, and 2,
	 * cancel, matches no case, so it does nothing.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			switch (resultCode) {
			case RESULT_EMAIL:
				if (email.requestFocus())
					Hutils.showKeyboard(RegisterByWaysACT.this, email);
				break;
			case RESULT_PSWD:
				if (pwd.requestFocus())
					Hutils.showKeyboard(RegisterByWaysACT.this, pwd);
				break;
			case RESULT_NAME:
				if (ni.requestFocus())
					Hutils.showKeyboard(RegisterByWaysACT.this, ni);
				break;
			case RESULT_PICTURE:
				// With no SD card neither source is started, and the picker simply closes.
				if(!hutils.isHasSDCard(instance))
					break;
				switch(which)
				{
				case 0:
					hutils.startImageCapture((Activity)instance,GET_CAMRON_PICTURE);
					break;
				case 1:
					startActivityForResult(hutils.openFileImageGridACT(),GET_LOCAL_PICTURE);
					break;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			// The dialog is always dismissed first; only result code 3 then reopens the avatar
			// picker.
			dialog.dismiss();
			switch (resultCode) {
			case 3:
				initStartDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helpers are created before initView because initView calls hutils.deletePhotoFile.
		super.onCreate(savedInstanceState);
		instance = this;
		log = new HLog(this);
		setContentView(R.layout.register_guid_by_ways);
		factory = LayoutInflater.from(instance);
		dialogUtils = new DialogUtils(instance);
		hutils = new Hutils(instance);
		dataCreator = Hutils.getDataCreator(this);
		taskPool = new TaskPool();
		initView();
	}

	public void initView() {
		ni = (EditText) findViewById(R.id.ni);
		email = (EditText) findViewById(R.id.email);
		photo = (AsyncImageView) findViewById(R.id.photo);
		 photo.IsDrawCircular(true);
		photo_camaro = (ImageView) findViewById(R.id.photo_camaro);
		pwd = (EditText) findViewById(R.id.pwd);
		// On every edit the current length and the limit of 18 go to Util.checkNum; the minimum of
		// 6 is enforced separately in checkSubmit.
		pwd.addTextChangedListener(new TextWatcher() {
			int max = 18;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Util.checkNum(instance, s.toString().length(), max);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		photo.setOnClickListener(onclickListener);
		photo_camaro.setOnClickListener(onclickListener);
		findViewById(R.id.del).setOnClickListener(onclickListener);
		findViewById(R.id.sms).setOnClickListener(onclickListener);
		findViewById(R.id.ok).setOnClickListener(onclickListener);
		hutils.deletePhotoFile();
	}

	/** 检查提交信息 */
	private void checkSubmit() {
		// While Util.taskIsRuuning reports registCol as running, further ok taps are ignored, so
		// only one registration request is in flight.
		if (Util.taskIsRuuning(registCol)) {
		} else {
			name = ni.getText().toString();
			pswd = pwd.getText().toString();
			gmail = email.getText().toString();

			// The fields are checked in a fixed order (nickname, then email, then password), and
			// only the first failure is reported. A nickname containing a space, such as "ab cd",
			// gets the input_name_error toast, not an alert.
			if (Tools.isEmpty(name)) {
				dialogUtils.showAlertDialog(R.string.input_name_lable,
						R.string.nicheng_isnull, null, callBack, RESULT_NAME,
						false);
			} else if (!name.contains(" ") && Util.checkName(name)) {
				if (Tools.isEmpty(gmail)) {
					dialogUtils.showAlertDialog(
							R.string.input_email_info_lable,
							R.string.input_email_info, null, callBack,
							RESULT_EMAIL, false);
				} else {
					// The address must contain "@" and also pass Util.checkEmail; failing either
					// shows the same alert.
					if (!gmail.contains("@") || !Util.checkEmail(gmail)) {
						dialogUtils.showAlertDialog(
								R.string.input_email_info_lable,
								R.string.input_email_info_false, null,
								callBack, RESULT_EMAIL, false);
					} else {
						if (Tools.isEmpty(pswd)) {
							dialogUtils.showAlertDialog(
									R.string.input_regist_lable,
									R.string.input_regist_psd_notnull, null,
									callBack, RESULT_PSWD, false);
						} else if (pswd.length() < 6) {
							dialogUtils.showAlertDialog(
									R.string.input_regist_lable,
									R.string.input_regist_psd_true, null,
									callBack, RESULT_PSWD, false);
						} else if (Hutils.isZNString(pswd)) {
							dialogUtils.showAlertDialog(
									R.string.input_regist_lable,
									R.string.input_regist_psd_ch, null,
									callBack, RESULT_PSWD, false);
						} else {
							submitRegist();
						}

					}
				}

			} else {
				Toast.makeText(instance, R.string.input_name_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** 通知服务器注册 */
	private void submitRegist() {
		// setHForms must run first so that files reflects the current uri and mBitmap. With an
		// avatar, the body is the multipart form from toXMLByte and upload mode is switched on;
		// without one, it is the plain XML text as bytes.
		setHForms();
		XMLRequestBodyers.RegXml rxml = null;
		if(uri==null||Tools.isEmpty(uri.toString()))
			rxml=new XMLRequestBodyers.RegXml(instance);
		else
			rxml = new XMLRequestBodyers.RegXml(instance, files);

		rxml.ni = name;
		rxml.p1 = pswd;
		rxml.em=gmail;
		rxml.sex=isMan?"0":"1";
		RegDialog reghd = new RegDialog();
		this.registCol = new XmlProtocol(HandlerFactory.creator(3, instance),
				"http://api.service.example/quan/real",
				uri==null||Tools.isEmpty(uri.toString())?rxml.toXml().getBytes() :rxml.toXMLByte(), reghd, instance);
		if(uri!=null&&!Tools.isEmpty(uri.toString()))
		registCol.upload(true);
		// The registration task runs on this activity's own TaskPool, while the login and group
		// tasks go to the application pool with priority argument 1.
		taskPool.addTask(registCol.asTask());

		// The registering dialog is shown after queuing; RegDialog dismisses it on both success
		// and error.
		showDialog(DLG_Register);
	}

	/** 帐户登录 */
	private void login() {
		// When the stored last user differs from this email, all caches and parsed data are
		// cleared so the previous account's data is not shown for the new one.
		if (!Tools.stringEquals(SettingHelper
				.getUserLastNumber(instance), gmail)) {
			CacheHelper.delCache_all();
			dataCreator.clearAll();
		}
		XMLRequestBodyers.LoginXml lxml = new XMLRequestBodyers.LoginXml(
				getApplication());
		lxml.em = gmail;
		lxml.pwd = pswd;
		lxml.ui = "";
		loginHd = new LoginDialog();
		// showDialogInner removes any cached DLG_LOGIN dialog so a fresh one, with its cancel
		// listener, is built.
		showDialogInner(DLG_LOGIN);
		// The first call builds loginCol; later calls reset it with a new request body, keeping
		// the same callback object.
		if (loginCol == null) {
			this.loginCol = new XmlProtocol(HandlerFactory.creator(2, instance),
					"http://api.service.example/quan/real", lxml.toXml().getBytes(), loginHd,
					instance);
		} else {
			loginCol.reset(HandlerFactory.creator(2, this),
					"http://api.service.example/quan/real", lxml.toXml().getBytes());
		}
		// The task is queued only when loginCol reports it has stopped, so a running login is
		// never queued twice.
		if(loginCol.isStoped())
		try {

			((GroupsAppliction) getApplication()).addTask(loginCol.asTask(),
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 选择头像来源对话框
	private void initStartDialog() {
		// Returns early while the picker is already on screen, so repeated taps on either photo
		// view don't stack dialogs.
		if (dialog != null && dialog.isShowing()) {
			return;
		} else {
			  // The item order must match the indices that callBack handles: 0 camera, 1 gallery,
			  // 2 cancel.
			  String[] items = new String[]{
			  getString(R.string.camare),
			  getString(R.string.local),
			  getString(R.string.cancel) };
			Context dialogContext = new ContextThemeWrapper(instance,
					android.R.style.Theme_Light);
			dialog = dialogUtils.showChoiceAlertDialog(R.string.setup_photo,dialogContext, items,callBack, RESULT_PICTURE);
		}
	}

	 @Override 
	 protected Dialog onCreateDialog(int id) { 
		 // DLG_LOGIN and DLG_LOGIN_FINISH build identical login progress dialogs, and both are
		 // stored in loginDialog; unknown ids fall back to the superclass.
		 Dialog d = null; 
		 switch(id){ 
		 case DLG_Register:
			 registDialog = new Dialog(this,R.style.creategroupdialog1); 
			 View v = factory.inflate(R.layout.dlg_toast, null); 
			 v.findViewById(R.id.img).setVisibility(View. GONE); 
			 ((ProgressBar)v.findViewById(R.id.bar)).setIndeterminate( false); 
			 ((TextView)v.findViewById(R.id.msg)).setText(R.string.registting);
			 registDialog.setContentView(v); 
			 d = registDialog;
			 break; 
		 case DLG_RegisterFAILD: 
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setIcon( R.drawable.icon);
			 builder.setTitle(R.string.register_faild); 
			 builder.setMessage(R.string.register_faild_message); 
			 builder.setPositiveButton(R.string.confirm, 
					 new DialogInterface. OnClickListener() { 
				 public void onClick(DialogInterface dialog , int which) { 
					 dialog.dismiss(); 
				 } 
			 }); 
			 d = builder.create(); 
			 break; 
		 case DLG_LOGIN: 
			 loginDialog = new Dialog(this,R.style.creategroupdialog1); 
			 v = getLayoutInflater().inflate(R.layout.dlg_toast, null); 
			 v.findViewById(R.id.img).setVisibility(View. GONE); 
			 ((ProgressBar)v.findViewById(R.id.bar)).setIndeterminate( false); 
			 ((TextView)v.findViewById(R.id.msg)).setText(R.string.logining);
			 loginDialog.setContentView(v); 
			 // Cancelling the login dialog cancels loginCol; LoginDialog then sees isCancle and
			 // ignores any late result.
			 loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						loginCol.cancle();
					} 
			 }); 
			 d = loginDialog; 
			 break; 
		 case DLG_LOGIN_FINISH:
			 loginDialog = new Dialog(this,R.style.creategroupdialog1); 
			 v = getLayoutInflater().inflate(R.layout.dlg_toast, null); 
			 v.findViewById(R.id.img).setVisibility(View. GONE); 
			 ((ProgressBar)v.findViewById(R.id.bar)).setIndeterminate( false); 
			 ((TextView)v.findViewById(R.id.msg)).setText(R.string.logining);
			 loginDialog.setContentView(v); 
			 loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						loginCol.cancle();
					} 
			 }); 
			 d = loginDialog; 
			 break; 
		 default: 
			 d = super.onCreateDialog(id); 
			 break; 
		 } 
		 return d;
		 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The camera result ignores the returned Intent and reads the image from the fixed capture
		// path instead.
		case GET_CAMRON_PICTURE:
			log.d(""+data+", "+(data!=null?data.getData():null));
			getPhotoForTakePicture();
			break;
		case GET_LOCAL_PICTURE:
			// A gallery result without data returns before super.onActivityResult is called.
			if(data != null)
			{
				uri = data.getData();
			    getPhotoFroGrid(uri);
			}else
				return;
			break;
		case REGISTER_BY_SMS:
			// 2: registered by phone, the recommended groups are open
			if (resultCode == 2)
				finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private int degrees=0;
	private Bitmap mBitmap;
	private void getPhotoForTakePicture() {
		try {
			  // uri is pointed at the capture path so that the later upload and the avatar copy
			  // after registration use this image.
			  uri = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
			Bitmap cameraBitmap = hutils
					.getBitmapFromUri(instance,uri);
			 // degrees is kept in a field because RegDialog passes it to copyRename after
			 // registration succeeds. A value of 90 rotates the bitmap a quarter turn, swapping
			 // its width and height.
			 degrees = hutils
					.getDegree(uri.toString());
			if (degrees > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(degrees);
				cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(),
						cameraBitmap.getHeight(), matrix, true);
			}
			setPhoto(cameraBitmap,uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the chosen gallery image into the avatar view and then deletes the temporary camera
	 * file at its fixed path.
	 */
	private void getPhotoFroGrid(Uri uri) {
		try {
			Bitmap cameraBitmap = hutils
					.getBitmapFromUri(instance,uri);
			setPhoto(cameraBitmap,uri);
			hutils.delFile("/sdcard/DCIM/Camera/.lianluo" + File.separator + "photo_temp.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void setPhoto(Bitmap bitmap,Uri uri)
	{
		try {
			// mBitmap keeps the full bitmap for the upload in setHForms, while the view only shows
			// the cropped copy from ImgProccess.imageCrop.
			mBitmap = bitmap;
			photo.setImageBitmap(new ImgProccess().imageCrop(bitmap));
			photo.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void showDialogInner(int id) {
		// removeDialog drops the cached instance, so showDialog calls onCreateDialog again instead
		// of reusing an old dialog.
		removeDialog(id);
		showDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to StartACT and finishes this screen; the method returns true for every
		// key, so all key-down events are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, StartACT.class);
			startActivity(intent);
			finish();
		}
		return true;
	}

	/**
	 * A first registration opens GuidGroupListACT with the nickname as "nick"; otherwise it opens
	 * HMainACT. Either way dataCreator.isFirstReg is cleared and this activity finishes.
	 */
	private void foward(boolean isFirstReg) {
		Class<?> cls = HMainACT.class;
		if (isFirstReg) {
			cls = GuidGroupListACT.class;
		}
		Intent intent = new Intent(instance, cls);
		if (isFirstReg)
			intent.putExtra("nick", name);
		dataCreator.isFirstReg = false;
		startActivity(intent);
		finish();
	}

	/** 取得默认群组 */
	private void guidGroupList() {
		// Depends on loginData, which LoginDialog.hit sets, for the server URL, so it must only
		// run after a successful login.
		progressDialog = dialogUtils.showProgress(R.string.loading);
		try {
			String num = dataCreator.getLoginDataInstance().telephonyNumber;
			XMLRequestBodyers.SearchGroupXML searchGroupXML = new XMLRequestBodyers.SearchGroupXML(
					instance, num);
			SearchGroupHandler handler = new SearchGroupHandler(instance);
			if (guidCol == null) {
				guidCol = new XmlProtocol(handler, loginData.getUrl_real(),
						searchGroupXML.toGuidXml().getBytes(), new GroupDialog(),
						(GroupsAppliction) getApplication());
			} else {
				guidCol.reset(handler, loginData.getUrl_real(),
						searchGroupXML.toGuidXml().getBytes());
			}
			guidCol.gzip(true);
			// As with login, the task is queued only when guidCol has stopped, so a request
			// already in flight is not added again.
			if(guidCol.isStoped())
				((GroupsAppliction) getApplication()).addTask(guidCol.asTask(),
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 搜索群组返回 */
	class GroupDialog extends HDDialog {

		/**
		 * After a cancel the callback does nothing; otherwise it closes the loading progress and
		 * shows a network error.
		 */
		public void error() {
			if(guidCol.isCancle())
				return;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error,Toast.LENGTH_SHORT).show();
		}

		public void hit() {
			if(guidCol.isCancle())
				return;
			dismissProgress();
			SearchGroupData searchGroupData = null;
			// If reading the group data throws, the user is still forwarded to the group list. A
			// message is shown only when the data object was obtained before the failure, such as
			// when list is null.
			try {
				searchGroupData = dataCreator.getSearchGroupData();
				log.d(" GroupDialog data.list.size = " + searchGroupData.list.size());
			} catch (Exception e) {
				foward(true);
				if (searchGroupData != null)
					Toast.makeText(instance, searchGroupData.srsh_s4,
							Toast.LENGTH_SHORT).show();
				return;
			}

			if (searchGroupData.isOk()) {
				dataCreator.isFirstReg = true;
				foward(true);
			} else {
				Toast.makeText(instance, searchGroupData.srsh_s4,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoginDialog extends HDDialog {

		/**
		 * Ignored after a cancel; otherwise it closes the login dialog and reports a network
		 * error.
		 */
		public void error() {
			if(loginCol.isCancle())
            	return;
			myDismissDialog(DLG_LOGIN);
			Toast.makeText(instance, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}

		public void hit() {
			if(loginCol.isCancle())
            	return;
			((GroupsAppliction) getApplication()).isExit_from_myinfo = false;
			myDismissDialog(DLG_LOGIN);
			boolean pass = false;
			try {
				loginData = dataCreator.getLoginDataInstance();
				log.d(""+ loginData);
				// On success the email is stored as lastnum, and the login data is saved to the
				// database before em and fs are set in memory.
				if (loginData.isOk()) {
					loginData.lastnum = gmail;
					DBUtil.saveLoginData(getContentResolver(), dataCreator
							.getLoginDataInstance());
					GroupsAppliction.showServerMsg = true;
					dataCreator.getLoginDataInstance().em = gmail;
					dataCreator.getLoginDataInstance().fs = "1";
					pass = true;
				} else {
					Toast.makeText(instance,
							dataCreator.getLoginDataInstance().srsh_s4,
							Toast.LENGTH_SHORT).show();
				}

				// Persists the session (last user, email, password, uid, first-register flag) and
				// starts push. A push failure is caught so the default-group fetch still runs.
				if (pass) {
					Toast.makeText(instance, getText(R.string.login_success),
							Toast.LENGTH_SHORT).show();
					((GroupsAppliction) getApplication()).clearS_DB();
					((GroupsAppliction) getApplication()).saveLoginTime();

					StatisticsUtil.saveBasicData(getContentResolver(),
							loginData, RegisterByWaysACT.this);
					ParentACT.requestActviateStatistics(RegisterByWaysACT.this, dataCreator, loginData);
					ParentACT.requestStatistics(RegisterByWaysACT.this, dataCreator, loginData);
					CacheHelper.useCache(HandlerFactory.creator(51, instance),
							"/data/data/miriren.groups/cache/grouplist.cache");
					SettingHelper.setUserLastNumber(instance, gmail);
					SettingHelper.setEmail(instance, gmail);
					SettingHelper.setPswd(instance, pswd);
					SettingHelper.setFirstRegister(instance, false);
					SettingHelper.setUserUid(instance, loginData.uid);

					// 启动推送
					try {
						((GroupsAppliction) getApplication()).startPushService();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 取得默认群
					guidGroupList();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	class RegDialog extends HDDialog {

		/**
		 * Ignored after a cancel; otherwise shows a network error and closes the registering
		 * dialog.
		 */
		public void error() {
			if(registCol.isCancle())
            	return;
			Toast.makeText(instance, getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			myDismissDialog(DLG_Register);
		}

		public void hit() {
			if(registCol.isCancle())
            	return;
			myDismissDialog(DLG_Register);

			try {
				BaseData bd = dataCreator.getRegDataInstance();

				// On success the avatar is copied under the server-returned name bd.ns with the
				// recorded rotation, then login runs with the same credentials. On failure the
				// server's message is shown and the user can edit and resubmit.
				if (bd.isOk()) {
					
					new ImgProccess().copyRename(instance, uri, bd.ns,degrees);
					Toast.makeText(instance, getText(R.string.register_success),
							Toast.LENGTH_SHORT).show();
					showDialog(DLG_LOGIN);
					login();
				} else {
					Toast.makeText(instance, bd.srsh_s4, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HFormFile[] files;
	
	/**
	 * Always leaves files non-null: an empty array when there is no avatar, otherwise one part
	 * named "pho" holding the bitmap as JPEG at quality 100. If mBitmap is null, that part has
	 * zero bytes.
	 */
	private void setHForms() {
		files = new HFormFile[0];
		if(uri==null||Tools.isEmpty(uri.toString()))
			return;
		files = new HFormFile[1];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if(mBitmap!=null)
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		files[0] = new HFormFile(picName, os.toByteArray(), "pho",
				"image/jpg");
	}
	private String picName="default.jpg";

	private void myDismissDialog(int dialogID) {
		// dismissDialog throws when the id was never shown, so failures are swallowed; handlers
		// can call this without tracking which dialog is open.
		try {
			dismissDialog(dialogID);
		} catch (Exception e) {
		}
	}

	private void dismissProgress() {
		// progressDialog stays null until guidGroupList runs, so the check keeps GroupDialog safe
		// to call before then.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
