/*
 * Screen for changing the user's password, with fields for the old password, the new one and the
 * new one repeated, plus OK and back buttons. On OK the values are trimmed and checked for
 * emptiness and for matching. changePassword then validates both passwords with
 * Util.checkPassword, sends the request through ReadySkip and shows progress dialog 0.
 * GroupListDialog receives the reply, closes the dialog and, on success, saves the new password in
 * settings and closes the screen; otherwise it shows the server's message. col holds the running
 * request so that the callbacks can tell whether it was cancelled.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.ChangePasswordData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

public class ChangePasswordACT extends BaseACT {
	/**
	 * Set to this in onCreate and used as the Context for toasts, the settings write and the
	 * dialog text.
	 */
	private Context instance;
	private EditText old_password;
	private EditText new_password;
	private EditText rpNew_password;

	private XmlProtocol col;
	protected InputMethodManager imm;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		old_password.requestFocus();
		// The keyboard is requested after 400 ms on the main-thread Handler, which gives the
		// window time to be attached before the focused field asks for it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(old_password, 0);
			}
		}, 400);
	}

	private void initView() {
		TextView newGroupLogo = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn_right_2).setVisibility(View.GONE);
		old_password = (EditText) findViewById(R.id.phone);
		new_password = (EditText) findViewById(R.id.pwd);
		rpNew_password = (EditText) findViewById(R.id.rppwd);

		old_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On every edit, each of the three fields passes its current length and a limit of
				// 18 to Util.checkNum.
				Util.checkNum(instance, s.toString().length(), 18);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.checkNum(instance, s.toString().length(), 18);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rpNew_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.checkNum(instance, s.toString().length(), 18);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		newGroupLogo.setText(getString(R.string.use_editpassword_tag));
		findViewById(R.id.btn_ok).setOnClickListener(doClick);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
	}

	private View.OnClickListener doClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Values are trimmed, so a field holding only spaces counts as empty and leading
				// or trailing spaces are not sent.
				String old = old_password.getText().toString().trim();
				String newpwd = new_password.getText().toString().trim();
				String rpnewpwd = rpNew_password.getText().toString().trim();
				if (Tools.isEmpty(old) || Tools.isEmpty(newpwd) || Tools.isEmpty(rpnewpwd)) {
					Toast.makeText(instance, R.string.pwd_no_null, Toast.LENGTH_SHORT).show();
					return;
				} else if (!rpnewpwd.equals(newpwd)) {
					Toast.makeText(instance, R.string.pwd_no_same, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// changePassword declares Exception, so any failure while building or sending
					// the request ends the click here with no toast.
					changePassword(old, newpwd);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			}
		}

	};

	/**
	 * Callbacks for progress dialog 0: a cancel does nothing here, and a key press builds a
	 * MyKeyListener over col and returns false, leaving the key event unhandled by this callback.
	 */
	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {
		@Override
		public void doCancelClick(final android.content.DialogInterface dialog, final int resultCode) {
		}

		@Override
		public boolean doKeyClick(final android.content.DialogInterface dialog, final int keyCode, final KeyEvent event, final int resultCode) {

			new MyKeyListener(col);
			return false;
		}
	};

	private void changePassword(String oldPassword, String newPassword) throws Exception {

		// Both passwords must pass Util.checkPassword; the repeated one is not checked again
		// because the click handler already required it to equal the new one.
		if (Util.checkPassword(oldPassword) && Util.checkPassword(newPassword)) {

			GroupsAppliction appliction = (GroupsAppliction) getApplication();
			GroupListDialog groupHD = new GroupListDialog();
			XMLRequestBodyers.ChangePasswordXML groupXML = new XMLRequestBodyers.ChangePasswordXML(getApplication(), oldPassword, newPassword);
			ReadySkip readySkip = new ReadySkip(groupHD, groupXML, col, appliction);
			// col is replaced by the new request before the dialog is shown, so the callbacks test
			// the cancel state of this request.
			col = readySkip.changePassword();
			// Dialog 0 is built in onCreateDialog below.
			showDialog(0);
		} else {
			Toast.makeText(this, R.string.pswd_not_regulate, Toast.LENGTH_SHORT).show();
		}
	}

	class GroupListDialog extends HDDialog {

		@Override
		public void hit() {
			myDismissDialog(0);
			if (!col.isCancle()) {
				try {
					ChangePasswordData data = dataCreator.getChangePasswordData();
					if (data.isOk()) {
						Toast.makeText(instance, R.string.pswd_update_suc, Toast.LENGTH_SHORT).show();
						SettingHelper.setPswd(instance, new_password.getText().toString());
						finish();
					} else {
						// A refused change shows the server's srsh_s4 text as it is.
						Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			// Unlike hit, this path does not check col for cancellation, so the failure toast is
			// shown in every case.
			myDismissDialog(0);
			Toast.makeText(instance, R.string.pswd_update_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void doResume() throws Exception {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.changepassword;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case 0:
			// The progress dialog uses the password-setting text and sends its cancel and key
			// events to processBack.
			dialog = dialogUtils.showProcessDialog(instance.getString(R.string.pswd_setting), processBack, 100, false, true);
			break;
		}
		return dialog;
	}

}
