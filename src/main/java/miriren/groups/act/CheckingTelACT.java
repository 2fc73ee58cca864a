/*
 * Screen that checks a phone number with a verification code and then uploads the address book.
 * The number comes from the tel intent extra and is shown on screen. OK requires a non-empty code
 * that passes Util.checkAuthCode, and checking sends the code together with that number. On
 * success GroupListDialog marks the login as verified, both in memory and in the logon table of
 * the content provider, and then starts UploadAddressBookTask. That task's uplDialog callback
 * closes the progress and, if the reply is ok, marks contacts as uploaded and closes the screen.
 */
package miriren.groups.act;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CheckingSucceedData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.task.UploadAddressBookTask;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Util;

public class CheckingTelACT extends BaseACT {
	private XmlProtocol col;
	private EditText editText;
	private XmlProtocol uplCol;
	/**
	 * The positive button with result code 10 starts the same address-book upload that a
	 * successful check starts; the negative button only dismisses the dialog.
	 */
	DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			switch (resultCode) {
			case 10:
				progressDialog = dialogUtils.showProgress(R.string.loading);
				// The task is given the progress dialog just created, the uplDialog callback and
				// uplCol as it stands.
				UploadAddressBookTask task = new UploadAddressBookTask(getApplication(), uplDialog, progressDialog, uplCol);
				task.execute();
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			dialog.dismiss();
		}

	};

	class MLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				String checkingNum = editText.getText().toString();

				try {
					// getText().toString() does not return null here, so this is in effect an
					// empty-field test; unlike the password screen, the code is not trimmed.
					if (checkingNum == null || "".equals(checkingNum)) {
						Toast.makeText(CheckingTelACT.this, R.string.input_varify_code, Toast.LENGTH_SHORT).show();
						return;
					}
					// Util.checkAuthCode decides the format; a code that fails gets the four-digit
					// hint toast.
					if (Util.checkAuthCode(checkingNum)) {
						checking(checkingNum);
					} else {
						Toast.makeText(CheckingTelACT.this, R.string.varify_code_4_num, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		MLisener listener = new MLisener();
		TextView newGroupLogo = (TextView) findViewById(R.id.title);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_right = (Button) findViewById(R.id.btn_right_2);
		btn_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(listener);
		Button oko = (Button) findViewById(R.id.ok);

		oko.setOnClickListener(listener);

		TextView tvtel = (TextView) findViewById(R.id.tvTel);
		tvtel.setText(getIntent().getStringExtra("tel"));
		editText = (EditText) findViewById(R.id.checking_num);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On every edit, the code length is passed with a limit of 4 to Util.checkNum.
				Util.checkNum(CheckingTelACT.this, s.toString().length(), 4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The title shares the click listener, but its id matches neither case, so a click on it
		// does nothing.
		newGroupLogo.setOnClickListener(listener);
		newGroupLogo.setText(getString(R.string.check_logo));
	}

	private void checking(String checkingnum) throws Exception {
		GroupListDialog groupHD = new GroupListDialog();
		GroupsAppliction appliction = (GroupsAppliction) getApplication();
		// The number sent is the one entered on CheckingTelEditAct (the "tel" extra shown on screen).
		XMLRequestBodyers.SendCheckingXML groupXML = new XMLRequestBodyers.SendCheckingXML(getApplication(), getIntent().getStringExtra("tel"), checkingnum);
		ReadySkip readySkip = new ReadySkip(groupHD, groupXML, col, appliction);
		// col is replaced by the new request so that the callbacks below check the cancel state of
		// this one.
		col = readySkip.sendCheckingNum();

	}

	class GroupListDialog extends HDDialog {

		@Override
		public void hit() {
			if (!col.isCancle()) {
				try {
					CheckingSucceedData data = Hutils.getDataCreator(CheckingTelACT.this).getCheckingSucceedData();
					if (data.isOk()) {
						Toast.makeText(CheckingTelACT.this, R.string.mms_varify_suc, Toast.LENGTH_SHORT).show();
						// au is set to 1 both in memory and in the logon data of the content
						// provider, so the two agree after verification.
						loginData.au = 1;
						ContentValues cv = new ContentValues();
						cv.put("au", "1");
						getContentResolver().update(GroupSContentProvider.URI_LOGON, cv, null, null);
						// 验证成功后上传通讯录
						progressDialog = dialogUtils.showProgress(R.string.loading);
						UploadAddressBookTask task = new UploadAddressBookTask(getApplication(), uplDialog, progressDialog, uplCol);
						task.execute();

					} else {
						// A reply code in srsh_s3 that contains 04 selects the wrong-code toast;
						// any other failure shows the server's srsh_s4 text.
						if (data.srsh_s3.contains("04"))
							Toast.makeText(CheckingTelACT.this, R.string.varify_code_err, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(CheckingTelACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void error() {
			// Network errors are silent if the request was cancelled.
			if (!col.isCancle())
				Toast.makeText(CheckingTelACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Callback for the address-book upload: it closes the progress first and judges success from
	 * dataCreator.getIsOk. If the reply is not ok, nothing is shown and the screen stays open.
	 */
	HDialog uplDialog = new HDDialog() {

		@Override
		public void hit() {
			dismissProgress();
			try {
				BaseData data = dataCreator.getIsOk();
				if (data.isOk()) {
					Toast.makeText(CheckingTelACT.this, R.string.upl_contacts_suc, Toast.LENGTH_SHORT).show();
					// us is changed only in memory, unlike au, which is also written to the
					// provider.
					loginData.us = 1;
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(CheckingTelACT.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void doResume() throws Exception {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.checkingtel;
	}

}
