/*
 * Runs the sign-in screen. It checks the typed account and password, posts a login request through
 * an XmlProtocol task queued on the application, and handles the reply in LoginDialog. On success
 * it saves the login data to the database and settings, records bound social accounts, clears
 * caches when a different account signs in, and starts the push service. It then registers an
 * after-login task that fetches a group summary and opens the main screen whether that fetch works
 * or not. Login can also start from doResume, using intent extras or stored credentials, and from
 * onActivityResult.
 */
package miriren.groups.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.SearchGroupHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.util.DBUtil;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.StatisticsUtil;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Members such as loginData, dataCreator, instance, log, syn_weibos, progressDialog, inflater,
 * common, msg and btn_1 are not declared here, so they are inherited from BaseACT.
 */
public class LoginACT extends BaseACT {

	
	private Button btn_login;
	private TextView forget_pwd;
	private EditText em, pwd;
	
	/**
	 * Login protocol, built on the first login and reset on later ones so one object is reused;
	 * LoginDialog checks its cancel flag so that it ignores replies after the user cancels.
	 */
	private XmlProtocol col;
	/**
	 * Same create-once, reset-later pattern, used for the guided group search.
	 */
	private XmlProtocol groupCol;
	/**
	 * Holds whichever progress dialog (id 0 or DLG_LOGIN) was built last, while d2 holds the
	 * failure dialog that its own button dismisses.
	 */
	private Dialog d1;
	private Dialog d2;

	/**
	 * Keeps the first-register value read just before SettingHelper resets it to false, so later
	 * logins read false unless something sets it again.
	 */
	private boolean isFirst;
	/**
	 * Dialog ids passed to showDialog, showDialogInner and myDismissDialog; the summary loading
	 * dialog uses the plain id 0.
	 */
	private static final int DLG_LOGIN = 1;
	private static final int DLG_LOGINFAILD = 2;
	private static final int DLG_LOGOFF = 3;
	private LoginDialog loginHd;
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpViews();
		setUpFocusView(em);
		
		// The install report runs on its own thread, so the file check and network call do not
		// hold up onCreate.
		sendInsDataReq();
		sp = getSharedPreferences("config", MODE_PRIVATE);
	}

	/**
	 * A return from the forgot-password flow fills both fields and logs in with the intent values,
	 * skipping checkData; auto_login logs in with the stored number and password instead.
	 */
	@Override
	protected void doResume() {
		Intent it =  getIntent();
		if (it != null) {
			if (it.getBooleanExtra("isForgetPwTo", false)) {
				String mo = it.getStringExtra("phoe_number");
				String pws = it.getStringExtra("pws");
				em.setText(mo);
				pwd.setText(pws);
				login(mo, pws);
			} else if (it.getBooleanExtra("auto_login", false)) {
				login(SettingHelper.getUserLastNumber(instance), SettingHelper.getPwd(instance));
			}
			
		}
	}

	
	@Override
	protected boolean IsAddHeader() {
		return false;
	}
	
	public void sendInsDataReq() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// the marker directory records that the install data was already reported
				final File f = new File("/data/data/miriren.groups/installDataInfo");
				// flag starts true so an existing marker is never deleted; if a fresh report
				// fails, flag becomes false and the directory just made is removed, so a later
				// launch reports again.
				boolean flag=true;
				if (!f.exists()) {
					f.mkdirs();
					flag = Hutils.sendInstallDataReq(getApplicationContext());
				}
				if (f.exists() && !flag) {
					f.delete();
				}
			}
		});
		t.start();
	}

	@Override
	protected void SetUpHeaderViews() {
	}


	@Override
	protected void setUpViews() {

		em = (EditText) findViewById(R.id.eml);
		pwd = (EditText) findViewById(R.id.pwd);
		// On every change the watcher passes the current length and 18, the longest password
		// checkData accepts, to Util.checkNum.
		pwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				Util.checkNum(LoginACT.this, s.toString().length(), 18);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		
		btn_login = (Button) findViewById(R.id.btn_login);
		forget_pwd=(TextView) findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(LoginACT.this, ForgetPasswordWaysACT.class);
				startActivity(it);
			}
			
		});
		// login runs only when checkData passes, and it gets trimmed copies of both fields.
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				boolean bl = checkData();
				if (bl) {
					login(em.getText().toString().trim(), pwd.getText().toString().trim());
				}
			}
		});
	
	}

	/**
	 * Sends an empty ui with the account and password, shows the DLG_LOGIN progress dialog, and
	 * creates or resets col with handler type 2. The task goes to the application queue only when
	 * col.isStoped() returns true.
	 */
	private void login(String uname,String pws) {
		// set post parame
		XMLRequestBodyers.LoginXml lxml = new XMLRequestBodyers.LoginXml(getApplication());
		String email = uname;
		String password = pws;
		lxml.em = email;
		lxml.pwd = password;
		lxml.ui = "";

		loginHd = new LoginDialog();
		showDialogInner(DLG_LOGIN);
		if (col == null)
			col = new XmlProtocol(HandlerFactory.creator(2, LoginACT.this), "http://api.groups.example/quan/real", lxml.toXml().getBytes(), loginHd, LoginACT.this);
		else
			col.reset(HandlerFactory.creator(2, LoginACT.this), "http://api.groups.example/quan/real", lxml.toXml().getBytes());

		if (col.isStoped())
			try {
				((GroupsAppliction) getApplication()).addTask(col.asTask(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

			

	/**
	 * Checks run in order and only the first failure shows a toast. An empty account is reported
	 * before an empty password. A 5-character password such as "abc12" fails the length check, as
	 * does any password of 19 or more characters or one that Hutils.isZNString accepts.
	 */
	private boolean checkData() {
		String email = em.getText().toString().trim();
		String password = pwd.getText().toString().trim();
		boolean flag = true;
		if (Tools.isEmpty(email)) {

			flag = false;

			Toast.makeText(this, getString(R.string.input_email_or_tel_info_lable), Toast.LENGTH_LONG).show();

		} else if (Tools.isEmpty(password)) {
			flag = false;
			Toast.makeText(this, getString(R.string.pwd_no_null), Toast.LENGTH_LONG).show();
		} else if (Hutils.isZNString(password) || password.length() < 6 || password.length() > 18) {
			flag = false;
			Toast.makeText(this, getString(R.string.input_pswd_error), Toast.LENGTH_LONG).show();
		}

		return flag;
	}



	@Override
	protected int getLayoutID() {
		return R.layout.login3;
	}
	
	/**
	 * resultCode 0 is the value of Activity.RESULT_CANCELED. When it comes with data, the returned
	 * phone number and password fill the fields and login runs without checkData.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (resultCode == 0 && data!=null) {
			String phone_number = data.getStringExtra("phone_number");
			String password = data.getStringExtra("password");
			em.setText(phone_number);
			pwd.setText(password);
			showDialog(DLG_LOGIN);
			login(em.getText().toString().trim(), pwd.getText().toString().trim());
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void redo() {

	}

	

	
	/**
	 * Callbacks for col. Both do nothing when col was cancelled through the progress dialog's
	 * cancel listener.
	 */
	class LoginDialog extends HDDialog {
		public void hit() {
			if (!col.isCancle()) {
				((GroupsAppliction) getApplication()).isExit_from_myinfo = false;
				myDismissDialog(DLG_LOGIN);
				try {
					
					// This sets the inherited loginData field that getGroupSummaryList and
					// guidGroupList read later, so those must only run after a successful reply.
					loginData = dataCreator.getLoginDataInstance();
					String uid = loginData.uid;
					if (loginData.isOk()) {
						
						// lastnum takes the field text as typed, without the trim that login used.
						loginData.lastnum = em.getText().toString();
						// the user's phone, sent as srqh/e1; GroupsAppliction's later logins read it from "number"
						loginData.telephonyNumber = loginData.mo == null ? "" : loginData.mo;
						
 						((GroupsAppliction)getApplication()).clearS_DB();
 						// This runs after clearS_DB, so the new login data is written once the old
 						// data has been cleared.
 						DBUtil.saveLoginData(getContentResolver(), dataCreator.getLoginDataInstance());
 						StatisticsUtil.saveBasicData(getContentResolver(),loginData,LoginACT.this);
 						requestActviateStatistics(LoginACT.this, dataCreator, loginData);
 						requestStatistics(LoginACT.this, dataCreator, loginData);
						GroupsAppliction.showServerMsg = true;

						dataCreator.getLoginDataInstance().em = em.getText().toString();
						showToast(R.string.login_success);

						((GroupsAppliction)getApplication()).saveLoginTime();
						// Loads the group list cache file through handler type 51.
						CacheHelper.useCache(HandlerFactory.creator(51, LoginACT.this), "/data/data/miriren.groups/cache/grouplist.cache");

						List<WeiboPOJO> weibolist = new ArrayList<WeiboPOJO>();
						weibolist = dataCreator.getLoginDataInstance().listdata;
						if (weibolist != null && weibolist.size() > 0) {
							log.d("dialog_weibolist.size =" + weibolist.size());
							WeiboPOJO pojo;

							// Only ids "1", "2", "3", "4" and "6" are recorded; others are
							// skipped. Example: id "2" with oa "1" stores auth_tencent=1,
							// tencent_id="2" and syn_tencent=false. A non-numeric oa makes
							// Integer.parseInt throw, which jumps to the outer catch and skips the
							// rest of the success path, including foward.
							SharedPreferences.Editor editor = syn_weibos.edit();
							for (int i = 0; i < weibolist.size(); i++) {
								pojo = weibolist.get(i);
								if ("1".equals(pojo.id)) {
									editor.putInt("auth_sina", Integer.parseInt(pojo.oa));
									editor.putString("sina_id", pojo.id);
									editor.putBoolean("syn_sina", false);
									editor.commit();
									log.d("auth_sina =" + syn_weibos.getInt("auth_sina", -1));
								} else if ("2".equals(pojo.id)) {
									editor.putInt("auth_tencent", Integer.parseInt(pojo.oa));
									editor.putString("tencent_id", pojo.id);
									editor.putBoolean("syn_tencent", false);
									editor.commit();
								} else if ("3".equals(pojo.id)) {
									editor.putInt("auth_sohu", Integer.parseInt(pojo.oa));
									editor.putString("sohu_id", pojo.id);
									editor.putBoolean("syn_sohu", false);
									editor.commit();
								} else if ("4".equals(pojo.id)) {
									editor.putInt("auth_kaixin", Integer.parseInt(pojo.oa));
									editor.putString("kaixin_id", pojo.id);
									editor.putBoolean("syn_kaixin", false);
									editor.commit();

								} else if ("6".equals(pojo.id)) {
									editor.putInt("auth_wangyi", Integer.parseInt(pojo.oa));
									editor.putString("wangyi_id", pojo.id);
									editor.putBoolean("syn_wangyi", false);
									editor.commit();
								}
							}

						}

						// This comparison must run before setUserLastNumber overwrites the stored
						// number. If account "A" was stored and "B" now logs in, all caches and
						// dataCreator are cleared; an empty stored value counts as no previous
						// account.
						String em_tmp = SettingHelper.getUserLastNumber(instance);

						if (!em_tmp.equals("") && !em_tmp.equals(em.getText().toString())) {
							CacheHelper.delCache_all();

							dataCreator.clearAll();
						}

						SettingHelper.setUserLastNumber(instance, em.getText().toString());
						SettingHelper.write_username(instance, loginData.telephonyNumber);
						
						
						SettingHelper.setPswd(instance, pwd.getText().toString());
						SettingHelper.setUserUid(instance, uid);
						
						// A failure to start the push service is caught, so the login still
						// continues.
						try {
							((GroupsAppliction) getApplication()).startPushService();
						} catch (Exception e) {
							e.printStackTrace();
						}
						isFirst = dataCreator.isFirstReg = SettingHelper.IsFirstRegister(instance);
						SettingHelper.setFirstRegister(instance, false);

						foward();

					} else {
						// The server's rejection text, srsh_s4, is shown as a toast and the screen
						// stays open.
						showToast(dataCreator.getLoginDataInstance().srsh_s4);
					}
				} catch (Exception e) {
					// Any exception closes the progress dialog and ends the success path, so
					// navigation never happens.
					dismissProgress();
					e.printStackTrace();
				}
			}
		}

		public void error() {

			// A network failure shows a toast unless the user already cancelled.
			if (!col.isCancle()) {
				myDismissDialog(DLG_LOGIN);
				Toast.makeText(LoginACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Goes straight to the summary step; GuidGroupDialog also ends here on success, on exceptions
	 * and on network errors.
	 */
	private void foward() {

		 getGroupSummaryList();
	}

	/**
	 * Posts a gzip-enabled guided search for the account to loginData.getUrl_real(), and the reply
	 * goes to GuidGroupDialog.
	 */
	private void guidGroupList() {
		
		progressDialog = new DialogUtils(instance).showProgress(R.string.loading);
		
		try {
			XMLRequestBodyers.SearchGroupXML groupXML = new XMLRequestBodyers.SearchGroupXML(instance, dataCreator.getLoginDataInstance().em);
			SearchGroupHandler h=new SearchGroupHandler(instance);
			if(groupCol==null){
				groupCol	=new XmlProtocol(h, loginData.getUrl_real(), groupXML.toGuidXml().getBytes(), new GuidGroupDialog(),(GroupsAppliction) getApplication());
			}else{
				groupCol.reset(h, loginData.getUrl_real(), groupXML.toGuidXml().getBytes());
			}
			groupCol.gzip(true);
			if (groupCol.isStoped()) {
				((GroupsAppliction) getApplication()).addTask(groupCol.asTask(), 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected XmlProtocol summaryCol;

	/**
	 * The request is registered with the application as an after-login task instead of being sent
	 * here. On success it asks for "gconagg" with k1 0 and g1 10, and sets us to 1 only when the
	 * address book tip is on for this uid. summaryCol is passed in and replaced by the returned
	 * protocol so it is reused. onError and onFall close dialog 0 and leave the user on this
	 * screen.
	 */
	private void getGroupSummaryList() {

		GroupsAppliction.IafterLogin l = new GroupsAppliction.IafterLogin() {

			@Override
			public void onSucceed() {

				showDialog(0);
				XMLRequestBodyers.GroupXML groupXML = new XMLRequestBodyers.GroupXML(getApplication(), loginData.em);
				groupXML.key = "gconagg";
				groupXML.us= SettingHelper.TipUploadAddressBookIsOn(instance, loginData.uid)?1:0;
				groupXML.k1 = 0;
				groupXML.g1 = 10;
				ReadySkip groupList = new ReadySkip(new GroupSummaryDialog(), groupXML, summaryCol, (GroupsAppliction) getApplication());
				summaryCol = groupList.refGroupsSummaryInfo();

			}

			@Override
			public void onError() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFall() {
				myDismissDialog(0);
				Toast.makeText(instance, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
			}

		};

		((GroupsAppliction) getApplication()).addAfterLoginTask(l);
	}

	/** After the summary request, on to HMainACT either way. */
	class GroupSummaryDialog extends HDDialog {
		@Override
		public void hit() {
			// If the summary cannot be read, groupMainRef is set, the same as in error(), and
			// navigation goes ahead either way.
			myDismissDialog(0);
			try {
				dataCreator.getGroupSummaryData();
			} catch (Exception e) {
				dataCreator.getFlagPOJO().groupMainRef = true;
				e.printStackTrace();
			}
			toHMainACT();
		}

		@Override
		public void error() {
			myDismissDialog(0);
			dataCreator.getFlagPOJO().groupMainRef = true;
			toHMainACT();
		}
	}

	class GuidGroupDialog extends HDDialog {

		@Override
		public void hit() {
			// A cancelled search is ignored entirely, with no dismissal and no navigation.
			if (!groupCol.isCancle()) {
				dismissProgress();
				SearchGroupData data = null;
				try {
					data = dataCreator.getSearchGroupData();
					if (data.isOk()) {
						log.d("size:" + data.list.size());
						foward();
					} else {
						Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					foward();
					Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void error() {
			dismissProgress();
			if (!groupCol.isCancle()) {
				foward();
				Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each dialog builds a fresh view from the inherited inflater into common.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {

		// The login progress dialog can be cancelled, and cancelling it cancels col, which makes
		// LoginDialog ignore the reply.
		case DLG_LOGIN:
			d1 = new Dialog(this, R.style.creategroupdialog1);
			common = inflater.inflate(R.layout.dlg_toast, null);
			(common.findViewById(R.id.img)).setVisibility(View.GONE);
			((ProgressBar) common.findViewById(R.id.bar)).setIndeterminate(false);
			msg = (TextView) common.findViewById(R.id.msg);
			msg.setText(R.string.logining);
			d1.setContentView(common);
			d1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (col != null) {
						col.cancle();
					}
				}
			});
			d = d1;
			break;
		// The summary loading dialog cannot be dismissed by back or by touching outside it; only
		// myDismissDialog(0) closes it.
		case 0:
			d1 = new Dialog(this, R.style.creategroupdialog1);
			common = inflater.inflate(R.layout.dlg_loading, null);
			((ProgressBar) common.findViewById(R.id.bar)).setIndeterminate(false);
			d1.setContentView(common);
			d1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (col != null) {
						col.cancle();
					}
				}
			});
			d1.setCanceledOnTouchOutside(false);
			d1.setCancelable(false);
			d = d1;
			break;
		// A single-button failure dialog; btn_2 is hidden and btn_1 dismisses d2.
		case DLG_LOGINFAILD:
			common = inflater.inflate(R.layout.dlg_link, null);
			common.findViewById(R.id.btn_2).setVisibility(View.GONE);
			btn_1 = (Button) common.findViewById(R.id.btn_1);
			TextView dlg_title = (TextView) common.findViewById(R.id.title);
			TextView dlg_msg = (TextView) common.findViewById(R.id.msg);
			dlg_title.setText(R.string.login_faild);
			dlg_msg.setText((getText(R.string.lg_tip2)));
			btn_1.setText(R.string.good);
			btn_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d2.dismiss();
				}
			});
			d2 = new Dialog(this, R.style.creategroupdialog1);
			d2.setContentView(common);
			d = d2;
			break;
		// Confirming the logoff dialog finishes this activity, while cancelling only closes the
		// dialog.
		case DLG_LOGOFF:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setIcon(R.drawable.icon);
			builder3.setTitle(R.string.logoff);
			builder3.setMessage(R.string.logoff_message);
			builder3.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder3.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			d = builder3.create();
			break;

		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	
	/**
	 * Back opens StartACT and finishes this screen. The method returns true for every key, so the
	 * superclass never handles any key event here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,StartACT.class);
			startActivity(intent);
			this.finish();
		}
		return true;
	}
}
