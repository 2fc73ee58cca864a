/*
 * Settings screen with a back button, an entry that opens ChangePasswordACT, and a logout entry
 * that shows the account's phone number. Confirming logout clears caches, DataCreator state, login
 * rows in the content provider and the stored username and password, stops the application's
 * pacemaker and push service, and clears the database. It then opens StartACT with CLEAR_TOP and
 * finishes this activity and the activities registered on GroupsAppliction. onCreateDialog builds
 * progress dialogs for ids 0 to 2, where cancelling id 0 cancels the col and regcol requests, and
 * RegHD turns the regcol result into a toast.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.CacheHelper;
import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.StartACT;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.MyInfoData;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Util;

public class SetupACT extends Activity {
	public static final int EXIT_APPLICATION = 1;
	public static final int SELECT_SEX = 3;
	
	     private View editPassword;
	     private View canelUser;
	     
	     private TextView userPwsd;
	     private TextView cancelCount;
	     
	/**
	 * Requests that dialog 0's cancel listener stops; RegHD reads regcol's cancelled state before
	 * showing any result.
	 */
	private XmlProtocol col,regcol;
	private XmlProtocol colName;
	DataCreator dataCreator;
	private MyInfoData data;
	Hutils util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		dataCreator = Hutils.getDataCreator(this);
		init();
	}
	
	private GroupUtil groupUtil; 
	private final String icon_path = "/sdcard/DCIM/.Camera";
	private void init() {
		groupUtil = new GroupUtil(this);
		GroupUtil.mkFile(icon_path);
		// If loading fails the stack trace is printed, data stays null and setup goes on.
		try {
			data = dataCreator.getMyInfoData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// initData writes into cancelCount, so it must run after initParams has looked the view
		// up.
		initTop();
		initParams();
		initData();
	}
	
	private void initTop(){
		findViewById(R.id.right_layout).setVisibility(View.GONE);	
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.operation);
		View back = findViewById(R.id.btn_left);
		back.setOnClickListener(clickListener);
	}
	
	private void showLogoutDLG() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.is_logoff)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								// Local caches, stored data and login rows are cleared before the
								// services stop and the screens close.
								CacheHelper.delCache_all();
								dataCreator.clearAll();
								getContentResolver().delete(
										GroupSContentProvider.URI_LOGON, null,
										null);
								// Empty strings overwrite the saved credentials.
								SettingHelper.write_username(SetupACT.this,
										"");
								SettingHelper.setPswd(SetupACT.this, "");
								((GroupsAppliction) getApplication())
										.stopPacemaker();
								((GroupsAppliction) getApplication())
										.stopPushService();
								((GroupsAppliction) getApplication()).isExit_from_myinfo = true;
								Util.updateStatistics(SetupACT.this, "logout");
								// The application handler gets message 100 only when one is set.
								if (GroupsAppliction.handler != null) {
									GroupsAppliction.handler
											.sendEmptyMessage(100);
								}
								Util.clearDataBase(SetupACT.this);

								// StartACT is started before this activity finishes; CLEAR_TOP
								// removes any activities above an existing StartACT in the task.
								goSplashACT();
								finish();
								// Each activity registered on GroupsAppliction is finished only
								// when its field is non-null.
								if (GroupsAppliction.mSetupACT != null) {
									GroupsAppliction.mSetupACT.finish();
								}
								if (GroupsAppliction.mMoreACT != null) {
									GroupsAppliction.mMoreACT.finish();
								}
								
								if(GroupsAppliction.mHMainACT != null) {
									GroupsAppliction.mHMainACT.finish();
								}
							}
						}).setNegativeButton(R.string.cancel, null);
		b.create().show();
	}
	

	private void goSplashACT() {
		Intent intent = new Intent(SetupACT.this, StartACT.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void initParams(){
		editPassword = findViewById(R.id.edit_password_view);
		canelUser = findViewById(R.id.cancel_view);
        
		userPwsd = (TextView)findViewById(R.id.user_pswd);
		cancelCount = (TextView)findViewById(R.id.cancel_count);
		
		editPassword.setOnClickListener(clickListener);
		canelUser.setOnClickListener(clickListener);
	}
	
	
	/**初始化数据*/
	private void initData(){
		try {
			// If the login data cannot be read, the exception is printed and the view keeps its
			// layout text.
			cancelCount.setText(dataCreator.getLoginDataInstance().telephonyNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// All ids share one indeterminate, cancelable progress dialog; the switch only adds
		// listeners.
		ProgressDialog d = new ProgressDialog(this);
		d.setMessage(getString(R.string.loading));
		d.setIndeterminate(true);
		d.setCancelable(true);

		switch (id) {
		case 0:
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (col != null)
						col.cancle();
					
					if(regcol != null){
						regcol.cancle();
					}
				}
			});
			break;
		case 1:
			// For id 1, keys are handled by a MyKeyListener built around colName.
			d.setOnKeyListener(new MyKeyListener(colName));
			break;
		case 2:
			break;
		default:
			// Unknown ids return null, so no dialog is created for them.
			d = null;
			break;
		}
		return d;
	}
	
	class RegHD extends HDefaultDialog{

		@Override
		public void error() {
			myRemoveDialog();
			// The dialog is always removed, but the network error toast shows only if the user did
			// not cancel.
			if (!regcol.isCancle())
				Toast.makeText(SetupACT.this, R.string.net_error,
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void hit() {
			
			// After a cancel, hit shows nothing and does not call myRemoveDialog.
			if (!regcol.isCancle()) {
				try {
					BaseData data = dataCreator.getRegDataInstance();
					if (data.isOk()){
						Toast.makeText(SetupACT.this,
								R.string.operation_success, Toast.LENGTH_LONG)
								.show();
					}
					else {
						// On failure the message text from the reg data is shown.
						Toast.makeText(SetupACT.this, data.srsh_s4,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myRemoveDialog();
			}
		
		}	
	}
	
	
	/**事件处理*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
			case R.id.edit_password_view:
				goChangePasswordACT();
				break;
			case R.id.cancel_view:
				showLogoutDLG();
				break;
			}
			
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted inside a parent activity, Back is handed to the parent to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void goChangePasswordACT() {
		Intent intent = new Intent(this,ChangePasswordACT.class);
		startActivity(intent);
	}
	
	private void myRemoveDialog() {
		try {
			// Exceptions from removeDialog(0) are printed and ignored.
			removeDialog(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
