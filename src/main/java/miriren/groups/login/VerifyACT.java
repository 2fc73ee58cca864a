/*
 * Drives the screen for resetting a forgotten password: the user enters an auth code and the new
 * password twice. onCreate reads the account from the "number" extra, and an "@" in it switches
 * every later request to the email variant. The confirm button validates the input in a fixed
 * order and only then calls verify. verify builds the XML body, wraps it in one reused XmlProtocol
 * and queues it as an application task. LoginDialog then receives the outcome, reads the parsed
 * result from dataCreator, and either opens LoginACT or shows the server's message.
 */
package miriren.groups.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

/**
 * 忘记密码验证界面
 */

public class VerifyACT extends BaseACT {

	private EditText new_password;
	private EditText auth_code;
	

	private EditText rp_new_password;
	private TextView tipView;
	
	
	 String phone_number;
	 /**
	  * Created on the first verify call and reset on later ones; LoginDialog checks its isCancle
	  * flag before touching the UI.
	  */
	 XmlProtocol col;
	/**
	 * Set in onCreate when the account contains "@"; verify uses it to choose toEmailVerifyXml
	 * over toVerifyXml.
	 */
	public boolean isemailgo = false;
	private final static int DLG_VERIFYFAILED = 3;
	private final static int DLG_VERIFYSUCCESS = 4;
	/**
	 * Shared by every dialog from buildDialog; a tap on the positive button only dismisses.
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	DataCreator dataCreator;

	@Override
	protected void showDialogInner(int id) {
		// removeDialog drops the cached managed dialog, so showDialog calls onCreateDialog again
		// and builds a new one on every call.
		removeDialog(id);
		showDialog(id);
	}

	/**
	 * 头部按钮点击
	 */
	private View.OnClickListener vClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
		
				
			case R.id.btn_right_2:
				// The values are trimmed, so a field holding only spaces counts as empty.
				String pwd = new_password.getText().toString().trim();
				String code = auth_code.getText().toString().trim();
				String rppwd = rp_new_password.getText().toString().trim();

				if (pwd==null ||"".equals(pwd) || code==null ||"".equals(code)) {
					Toast.makeText(VerifyACT.this, R.string.content_no_null,
							Toast.LENGTH_SHORT).show();
				} else {
					// The checks run in this order: empty password or code, code format, format of
					// both passwords, then equality. The first failure shows a toast and stops, so
					// no request is sent.
					if (!checkAuthCode(code)) {
						Toast.makeText(VerifyACT.this, R.string.code_err,
								Toast.LENGTH_SHORT).show();
						return;
					} 
					if (!Util.checkPassword(pwd)||!Util.checkPassword(rppwd)) {
						Toast.makeText(
								VerifyACT.this,
								getString(R.string.input_pswd_error),
								Toast.LENGTH_LONG).show();
						return;
						
					} 
					if(Tools.stringEquals(pwd,rppwd)){
						// The loading indicator shown here is removed only by LoginDialog.hit or
						// LoginDialog.error.
						showLoading();
						verify();
					}
					else
					{
						Toast.makeText(VerifyACT.this, getString(R.string.input_pswd_no_same),
								Toast.LENGTH_LONG).show();

					}
				}
				
				
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any request completes, because LoginDialog reads the registration
		// result through this field.
		dataCreator = Hutils.getDataCreator(this);
		tipView = (TextView)findViewById(R.id.tfco);
		setUpViews();
		
		phone_number = getIntent().getStringExtra("number");
		// An "@" marks an email account. For example, "a@b" sets the email tip and isemailgo,
		// while "13800000000" keeps the phone flow.
		if(phone_number.contains("@"))
		{tipView.setText(R.string.Emailforgetpaswrodcontent);
		isemailgo=true;
		}
		// Focus starts on the code field, since the code is the first thing the user enters.
		setUpFocusView(auth_code);
	}


	@Override
	protected int getLayoutID() {
		return R.layout.set_code;
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(getText(R.string.forget_pwd2));
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		findViewById(R.id.btn_left).setOnClickListener(vClickListener);
		
		center_txt.setOnClickListener(vClickListener);
		
		btn_right_2.setOnClickListener(vClickListener);
	}

	@Override
	protected void setUpViews() {
		
		new_password = (EditText) findViewById(R.id.new_password);
		auth_code = (EditText) findViewById(R.id.code);
		rp_new_password = (EditText) findViewById(R.id.rp_new_password);

		new_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passes the current length and a limit of 18 to Util.checkNum on every edit of
				// the new-password field.
				Util.checkNum(VerifyACT.this, s.toString().length(), 18);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		auth_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passes the current length and a limit of 4 to Util.checkNum on every edit of the
				// auth-code field.
				Util.checkNum(VerifyACT.this, s.toString().length(), 4);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void doResume() throws Exception {
		
	}
	
	LoginDialog loginHd;
	
	
	void verify(){
	// The password and code are taken from the fields as typed, without the trim used by the click
	// handler's checks.
	XMLRequestBodyers.LoginXml lxml = new XMLRequestBodyers.LoginXml(this);
	lxml.tel = phone_number;
	lxml.pwd = new_password.getText().toString();
	lxml.setAuth_code(auth_code.getText().toString());
	loginHd= new LoginDialog();
	// Both branches use the same endpoint and handler type 3; only the XML body differs, phone or
	// email.
	if(isemailgo==false)
	{
		if(col==null){
			col = new XmlProtocol(HandlerFactory.creator(3,this),"http://api.groups.example/quan/real/user", lxml.toVerifyXml().getBytes(),loginHd,this);
		}else{
			// reset gets a new handler and body but no callback argument, so later runs go through
			// the XmlProtocol built on the first call.
			col.reset(HandlerFactory.creator(3,this), "http://api.groups.example/quan/real/user", lxml.toVerifyXml().getBytes());
		}
	}
	else{
		if(col==null){
			col = new XmlProtocol(HandlerFactory.creator(3,this),"http://api.groups.example/quan/real/user", lxml.toEmailVerifyXml().getBytes(),loginHd,this);
		}else{
			col.reset(HandlerFactory.creator(3,this), "http://api.groups.example/quan/real/user", lxml.toEmailVerifyXml().getBytes());
		}
	}
	// If queuing fails, the stack trace is printed and nothing is shown to the user.
	try {
		((GroupsAppliction)getApplication()).addTask(col.asTask(),1);
	} catch (Exception e) {
		e.printStackTrace();
		
	}
	}
	
	
	/**
	 * 检测验证码
	 */
	private boolean checkAuthCode(String code) {
		// The null check comes first, so Util.checkAuthCode never gets null.
		return code != null && Util.checkAuthCode(code);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Both ids, verify failed and verify success, produce the same login-failed alert from
		// buildDialog.
		switch (id) {
		case DLG_VERIFYFAILED:
			dialog = buildDialog();
			break;
		case DLG_VERIFYSUCCESS:
			dialog = buildDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private Dialog buildDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.login_faild);
		builder.setMessage(R.string.login_faild_message);
		builder.setPositiveButton(R.string.confirm, clickListener);
		return builder.create();
	}

	/**
	 * Result callback for the request sent by verify. Both methods do nothing if the request was
	 * cancelled.
	 */
	class LoginDialog extends HDDialog{
		@Override
		public void hit() {
			if(!col.isCancle()){
				removeLoading();
				try {
					// isOk compares s3 with "ok", ignoring case. On any other value the toast
					// shows the server's s4 text instead.
					if (dataCreator.getRegDataInstance().isOk()) {
						Toast.makeText(VerifyACT.this, R.string.new_pswd_reset_suc, Toast.LENGTH_LONG).show();
						Intent it = new Intent(VerifyACT.this,
						LoginACT.class);
						// LoginACT receives the account, the new password and the forgot-password
						// flag under these exact keys.
						it.putExtra("phoe_number",phone_number);
						it.putExtra("pws",new_password.getText().toString());
						it.putExtra("isForgetPwTo", true);
						startActivity(it);
						// The verify screen is finished so that going back from LoginACT does not
						// return here.
						finish();
					} else {
						Toast.makeText(VerifyACT.this,
								dataCreator.getRegDataInstance().srsh_s4, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		@Override
		public void error() {
			if(!col.isCancle()){
				removeLoading();
				Toast.makeText(VerifyACT.this,
						getText(R.string.net_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	
	
}
