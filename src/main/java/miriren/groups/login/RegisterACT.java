/*
 * Registers a new account from a phone number, a password and a nickname (plus an optional photo)
 * taken from the launching intent, then logs in with the same credentials and loads a group list
 * before returning. The chain of network calls is: the header confirm button builds `registCol`,
 * then `RegDialog.hit` calls `login()`, then `LoginDialog.hit` calls `guidGroupList()`, then
 * `GroupDialog.hit` calls `foward()`, which sets result code 2 and finishes. Each step's handler
 * first checks its protocol's `isCancle()`, so results that arrive after the user cancels are
 * ignored. `login_phone` and `login_pswd` are captured once at submit and shared by every later
 * step. An optional contacts-upload path (`uploadAddressBookDLG`, `MySyn`, `upl`, `uplDialog`)
 * also ends in `guidGroupList()`, on success and on failure alike.
 */
package miriren.groups.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.core.task.TaskPool;
import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.util.DBUtil;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.IOException;

public class RegisterACT extends BaseACT{
	private TextView name;
	private EditText phone;
	private EditText pwd;
	private EditText cfm_pwd;
	private TextView hello_start_group_tip;
	
	private DialogUtils dialogUtils;
	private Context instance;
	private Dialog rd;
	private Dialog loginProgressDialog;
	
	/**
	 * `ni`, `uri`, `intro` and `isMan` come from the starting intent; a non-empty `uri` switches
	 * registration to a multipart upload with the photo held in `files`.
	 */
	private String ni;
	private String uri;
	private String intro;
	private boolean isMan;
	private boolean cancel = false;

	private static final int DLG_Register = 0;
	private static final int DLG_RegisterFAILD = 1;
	private static final int DLG_LOGIN = 2;

	private XmlProtocol registCol;
	private XmlProtocol loginCol;
	private XmlProtocol	 guidCol;//找群
	public  XmlProtocol	 findfrdcol;//找好友
	public  XmlProtocol  uplCtrCol;//上传通讯录
	private XmlProtocol	 uplCol;//上传通讯录	
	private TaskPool taskPool ;
	
	private LoginDialog loginHd;
	
	/**
	 * Prefilled from the intent, then overwritten with the typed phone and password when the
	 * confirm button passes validation.
	 */
	private String login_phone;
	private String login_pswd;
	
	
	
	private DataCreator dataCreator;
	private HFormFile[] files;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		dataCreator = Hutils.getDataCreator(this);
		taskPool = new TaskPool();
		dialogUtils = new DialogUtils(instance);
		Intent tIntent = getIntent();
		ni = tIntent.getStringExtra("ni");
		intro = tIntent.getStringExtra("intro");
		uri = tIntent.getStringExtra("uri");
		login_phone= tIntent.getStringExtra("login_phone");
		isMan = tIntent.getBooleanExtra("isman", false);
		
		// Must run before the confirm button can be pressed, because the registration request
		// reads `files` when `uri` is set.
		setHForms();
		
		setUpViews();
		setUpFocusView(name);
		
		
		
		
	}
	@Override
	protected int getLayoutID() {
		return R.layout.register;
	}

	@Override
	protected void doResume() {
		
	}

	
	@Override
	protected void setUpViews() {
		
	
		name = (TextView)findViewById(R.id.name);
		phone = (EditText)findViewById(R.id.phone);
		pwd = (EditText)findViewById(R.id.pwd);
		cfm_pwd = (EditText)findViewById(R.id.cfm_pwd);
		hello_start_group_tip = (TextView)findViewById(R.id.hello_start_group_tip);
		if(!Tools.isEmpty(login_phone)){
			phone.setText(login_phone);
		}
		if(!Tools.isEmpty(login_pswd)){
			pwd.setText(login_pswd);
			cfm_pwd.setText(login_pswd);
		}
		
		if(!Tools.isEmpty(ni)){
			name.setText(ni);
			hello_start_group_tip.setText(getString(R.string.hello_start_group_tip, ni));
		}
		
		
		
		// Each change passes the current length with a limit of 11 to `Util.checkNum`.
		phone.addTextChangedListener(  new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Util.checkNum(instance, s.toString().length(), 11);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		pwd.addTextChangedListener(  new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same length check as the phone field, with a limit of 18.
				Util.checkNum(instance, s.toString().length(), 18);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	
	}
	
	/**
	 * Builds the login body with the phone number as both `tel` and `em`. It reuses one
	 * `XmlProtocol`, creating it on the first call and resetting it with a fresh handler and body
	 * on later calls. The task is only queued on the application when the protocol reports it is
	 * stopped, so a login already in flight is not queued twice.
	 */
	private void login(){
		XMLRequestBodyers.LoginXml lxml = new XMLRequestBodyers.LoginXml(getApplication());
		lxml.tel=login_phone;
		lxml.em=login_phone;
		lxml.pwd=login_pswd;
		loginHd = new LoginDialog();
		showDialogInner(DLG_LOGIN);
		
		if(loginCol==null){
		 loginCol = new XmlProtocol( HandlerFactory.creator(2, instance)
				, "http://api.groups.example/quan/real/user"
				, lxml.toXml().getBytes()
				, loginHd, instance);
		}else{
			loginCol.reset( HandlerFactory.creator(2, this)
					, "http://api.groups.example/quan/real/user"
					, lxml.toXml().getBytes());
		}
		
		if(loginCol.isStoped()){
		try {
			((GroupsAppliction)getApplication()).addTask(loginCol.asTask(),1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
		
	}
	
	/**
	 * Handles the login reply: on success it persists the login data, resets cached state and
	 * preferences for this number, starts the pacemaker, then moves on to the group lookup.
	 */
	class LoginDialog extends HDDialog{

		@Override
		public void hit() {
			// A cancel from the login progress dialog sets this flag, so a late reply does
			// nothing.
			if(loginCol.isCancle())return;
			((GroupsAppliction)getApplication()).isExit_from_myinfo=false;
			myDismissDialog(DLG_LOGIN);
			try {
				loginData = dataCreator.getLoginDataInstance();
			
				if(loginData.isOk()){
					DBUtil.saveLoginData(getContentResolver(), dataCreator.getLoginDataInstance());
					GroupsAppliction.showServerMsg=true;//登录后可以接收服务器通知
					// Set after `saveLoginData`, so the stored row does not carry these values,
					// but the in-memory instance later used by `guidGroupList` does.
					dataCreator.getLoginDataInstance().telephonyNumber = login_phone;
					dataCreator.getLoginDataInstance().fs="1";
					Toast.makeText(instance, getText(R.string.login_success), 0)
					.show();
					((GroupsAppliction)getApplication()).clearS_DB();
					((GroupsAppliction)getApplication()).saveLoginTime();
					CacheHelper.useCache(HandlerFactory.creator(51, instance), "/data/data/miriren.groups/cache/grouplist.cache");
					
					
					//下面处理是否换号登录
						String number_tmp = SettingHelper.getUserNumber(instance);
						// An empty stored number means there was no previous user, so nothing is
						// cleared. A different non-empty number clears all caches and parsed data
						// before the new user's preferences are written.
						if(!number_tmp.equals("")&&!number_tmp.equals(login_phone)){
							CacheHelper.delCache_all();
							dataCreator.clearAll();
						}
					
					SettingHelper.write_username(instance,login_phone);
					SettingHelper.setUserLastNumber(instance,login_phone);
					SettingHelper.setUserUid(instance,loginData.uid);
					SettingHelper.setPswd(instance,login_pswd);
					
					// Pacemaker failures are only logged, so the flow still reaches the group
					// lookup.
					try {
						((GroupsAppliction)getApplication()).startPacemaker();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					guidGroupList();
					
				}else{
					Toast.makeText(instance, dataCreator.getLoginDataInstance().srsh_s4, 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			if(loginCol.isCancle())return;
			myDismissDialog(DLG_LOGIN);
			Toast.makeText(instance, getText(R.string.net_error), 0).show();
		}
		
	}
	/**
	 * On OK, contacts are read in the background by `MySyn`, which then calls `upl`; the progress
	 * dialog is created, or retitled if it is already showing. Cancel skips the upload and goes
	 * straight to the group lookup.
	 */
	private void uploadAddressBookDLG(int titId){
		new AlertDialog.Builder(instance).setTitle(titId)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MySyn().execute("");
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setTitle(R.string.export_contacts);
				} else {
					progressDialog = dialogUtils.showProgress(
							R.string.export_contacts, false);
				}
				
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					guidGroupList();
					dialog.dismiss();
					
				}
			}).show();
	}
	
	/**
	 * Reuses the launching intent to return the nickname and credentials with result code 2 and a
	 * first-registration flag, which is also set on the shared `DataCreator`.
	 */
	private void foward(){
		Intent i = getIntent();
		i.putExtra("nick", ni);
		i.putExtra("phone_number", login_phone);
		i.putExtra("password", login_pswd);
		i.putExtra("isFirstReg",true);
		dataCreator.isFirstReg=true;
		setResult(2, i);
		finish();
	}
	
	/**
	 * Uses the activity's own `TaskPool`, unlike login, which queues on the application.
	 */
	private void register(){
		taskPool.addTask(registCol.asTask());
	}
	
	
	/**
	 * Handles the registration reply; only a successful result continues to login, and a server
	 * refusal shows the message in `srsh_s4`.
	 */
	class RegDialog extends HDDialog{

		@Override
		public void hit() {
			if(registCol.isCancle())return;
			myDismissDialog(DLG_Register);
			try {
				BaseData bd = dataCreator.getRegDataInstance();
				if(bd.isOk()){
					Toast.makeText(instance, getText(R.string.register_success), 0)
					.show();
					// `login()` then calls `showDialogInner` for the same id.
					showDialog(DLG_LOGIN);
					login();
				}else{
					Toast.makeText(instance, bd.srsh_s4, 0).show();
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			if(registCol.isCancle())return;
			Toast.makeText(instance, getText(R.string.net_error), 0).show();
			myDismissDialog(DLG_Register);
		}
		
	}

	

	@Override
	protected Dialog onCreateDialog(int id) {
		// This local variable shadows the `rd` field; the `DLG_Register` branch stores the dialog
		// in the field and returns it through the local.
		Dialog rd = null;
		
		AlertDialog.Builder b;
		switch(id){
		
		case DLG_LOGIN:
			loginProgressDialog = new Dialog(this,R.style.creategroupdialog1);
			View common_progress = getLayoutInflater().inflate(R.layout.dlg_toast, null);
			common_progress.findViewById(R.id.img).setVisibility(View.GONE);
			((ProgressBar)common_progress.findViewById(R.id.bar)).setIndeterminate(false);
			((TextView)common_progress.findViewById(R.id.msg)).setText(R.string.logining);
			loginProgressDialog.setContentView(common_progress);
			// Cancelling the login progress dialog marks `loginCol` cancelled, which makes
			// `LoginDialog` drop any later reply.
			loginProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					loginCol.cancle();
				}
			});
			rd = loginProgressDialog;
			break;
		case DLG_Register:
			// Unlike the login dialog, this one has no cancel listener, so `registCol` is never
			// cancelled here.
			this.rd = new Dialog(this,R.style.creategroupdialog1);
			
			View common = inflater.inflate(R.layout.dlg_toast, null);
			common.findViewById(R.id.img).setVisibility(View.GONE);
			((ProgressBar)common.findViewById(R.id.bar)).setIndeterminate(false);
			((TextView)common.findViewById(R.id.msg)).setText(R.string.registting);
			this.rd.setContentView(common);
			rd = this.rd;
			break;
		
		case DLG_RegisterFAILD:
			b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.icon);
			b.setTitle(R.string.register_faild);
			b.setMessage(R.string.register_faild_message);
			b.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			rd = b.create();
			break;
			default:
				rd = super.onCreateDialog(id);
				break;
		}
		return rd;
	
	}

	@Override
	protected void SetUpHeaderViews() {
		
		center_txt.setText(getText(R.string.register_by_mob_phone));
		
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
	
		
		center_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		btn_right_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Ignores repeated taps while a registration request is still running.
				if(Util.taskIsRuuning(registCol))return;
				
				
				
				if(!checkData())return;
				
				login_phone = phone.getText().toString();
				login_pswd = pwd.getText().toString();
				XMLRequestBodyers.RegXml rxml;
				// With a photo, the body is built from `files` and sent as bytes from
				// `toXMLByte()`; without one, the plain XML string is used.
				if(!Tools.isEmpty(uri)){
				 rxml = new XMLRequestBodyers.RegXml(instance,files);
				}else{
					rxml = new XMLRequestBodyers.RegXml(instance);
				}
				rxml.ni = ni;
				rxml.p1 = login_pswd;
				rxml.em = login_phone;
				// Encodes the gender flag: `isMan == true` sends "0", `false` sends "1".
				rxml.sex = isMan ? "0" : "1";
				
				
				
				RegDialog reghd = new RegDialog();
			     registCol = new XmlProtocol(HandlerFactory.creator(3, instance), 
																			"http://api.groups.example/quan/real/user" , 
																			Tools.isEmpty(uri)?rxml.toXml().getBytes():rxml.toXMLByte(),
																			reghd, instance);
				
				
				// Runs a second check on the untrimmed values; if it fails, the failure dialog is
				// shown and no request is sent, even though `checkData` passed on trimmed input.
				if(Util.checkPhoneAndPassword(login_phone, login_pswd)){
				showDialog(DLG_Register);
				
				if(!Tools.isEmpty(uri)){
				// Must be set before `register()` queues the task, so the photo is sent as an
				// upload.
				registCol.upload(true);
				}
				 register();
				}else{
					showDialog(DLG_RegisterFAILD);
				}
				
			}
		});

	}

	/**
	 * Checks run in a fixed order on trimmed text, and only the first failure is shown as a toast.
	 * The order is: empty phone, phone format, empty password, format of either password, then
	 * mismatch. For example, two passwords that each pass `checkPassword` but differ reach the
	 * last branch and show `input_pswd_no_same`.
	 */
	private boolean checkData(){
		String number = phone.getText().toString().trim();
		String password = pwd.getText().toString().trim();
		String password_cfm = cfm_pwd.getText().toString().trim();
		if (Tools.isEmpty(number)) {
			Toast.makeText(instance, R.string.phone_no_null, 0).show();
		} else if (!Util.checkPhone(number)) {
			Toast.makeText(instance, R.string.input_mobile_error, 0).show();
		} else if (Tools.isEmpty(password)) {
			Toast.makeText(instance, R.string.pwd_no_null, 0).show();
		} else if (!Util.checkPassword(password)||!Util.checkPassword(password_cfm)) {
			Toast.makeText(instance, R.string.input_pswd_error,0).show();
		} else if(!password.equals(password_cfm)){
			Toast.makeText(instance, R.string.input_pswd_no_same,0).show();
		}
		else return true;
		return false;
	}
	
	/**
	 * Reads contact phone numbers off the UI thread; `onPostExecute` runs on the UI thread, so
	 * `upl` can touch dialogs.
	 */
	class  MySyn extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			return Hutils.getContactsTels2(instance);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			upl(result);
		}
		
	}
	/**
	 * The existing progress dialog is retitled if it is showing, otherwise a new one is shown.
	 * `ReadySkip` is passed the previous `uplCol` and the returned protocol is stored, so later
	 * uploads reuse it.
	 */
	private void upl(String tels){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setTitle(R.string.export_contacts);
		} else {
			progressDialog = dialogUtils.showProgress(
					R.string.upload_contacts, false);
		}
		 XMLRequestBodyers.UpL upLXML = new XMLRequestBodyers.UpL(getApplication(),tels);
		 ReadySkip readySkip = new ReadySkip(uplDialog, upLXML, uplCol, (GroupsAppliction)getApplication());
		 uplCol=readySkip.upL();
	}
	/**
	 * Callbacks for the contacts upload; both outcomes dismiss the progress dialog.
	 */
	HDialog uplDialog = new HDialog() {
		
		public void show() {
			
		}
		
		public void setPercent(int p) {
			
		}

		@Override
		public void hit() {
				dismissProgress();
			try {
				// On success, "us" is set to 1 on the in-memory login data and in the stored login
				// row, then the group lookup starts.
				BaseData data = dataCreator.getIsOk();
				if (data.isOk()) {
					try {
						dataCreator.getLoginDataInstance().us=1;
						ContentValues cv = new ContentValues();
						cv.put("us", "1");
						getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
						// The lookup call comes before the success toast. If the update above
						// throws, the lookup is skipped, because both sit in the same try block.
						guidGroupList();
							Toast.makeText(instance,
									R.string.upload_address_book_ok, 0)
									.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(instance, R.string.upload_address_book_failure, 0)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			dismissProgress();
			guidGroupList();
			Toast.makeText(instance, R.string.upload_address_book_failure, 0).show();
		}
	};
	/**
	 * Searches groups for the number held by the in-memory login data, using the fixed key
	 * "ydtjg". It stores the protocol that `ReadySkip` returns so that a repeat call passes it
	 * back in.
	 */
	private void guidGroupList(){
		progressDialog = dialogUtils.showProgress(R.string.loading);
		try{
		XMLRequestBodyers.SearchGroupXML groupXML = new XMLRequestBodyers.SearchGroupXML(
				instance,
				dataCreator.getLoginDataInstance().telephonyNumber);
		groupXML.key="ydtjg";
		guidCol = new  ReadySkip(new GroupDialog(), groupXML, guidCol, (GroupsAppliction)getApplication()).searchGroup(false, -1);
		
		}catch(Exception e){e.printStackTrace();}
	}
	
	class GroupDialog extends HDDialog {
		@Override
		public void hit() {
			// `guidCol` is assigned from `searchGroup`'s return, so this handler relies on that
			// assignment having finished before the reply arrives.
			if(guidCol.isCancle())return;
			
			dismissProgress();
			SearchGroupData data = null;
			try {
				data = dataCreator.getSearchGroupData();
				log.d(" GroupDialog data.list.size = "+ data.list.size());
			} catch (Exception e) {
				// If reading the search result throws, the activity still returns its result and
				// finishes, so a completed registration is not blocked by this lookup.
				foward();
				// data stays null when the lookup itself failed
				if(data!=null){
					Toast.makeText(instance, data.srsh_s4, 0).show();
				}
				return;
			}

			if(data.isOk()){
				foward();
			}else{
	        	// A failed search shows the server message and stays on this screen, without
	        	// calling `foward()`.
	        	Toast.makeText(instance, data.srsh_s4, 0).show();
	        }
		}

		@Override
		public void error() {
			if(guidCol.isCancle())return;
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, 0).show();
		}

	}
	
	
	
	/**
	 * `files` defaults to an empty array. With a `uri`, a one-slot array is made, and it is filled
	 * only when photo bytes are returned. Read errors are only logged, so registration still
	 * proceeds.
	 */
	private void setHForms(){
		Hutils hutils = new Hutils(instance);
		 files = new HFormFile[0];
		if(!Tools.isEmpty(uri)){
		
		 files = new HFormFile[1];
		Uri uris = Uri.parse(uri);
		byte[] mContent;
		try {
			// Reads the photo bytes from the content URI, passing 0.0f as the third argument.
			mContent = hutils.getBytesFromUriForPhoto(instance, uris, 0.0f);
			if(mContent!=null)
			files[0] = new HFormFile("photo_temp.jpg", mContent, "pic", "image/jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	}
}
