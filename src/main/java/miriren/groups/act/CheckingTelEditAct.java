/*
 * Lets the user enter a phone number and sends a checking request for it, but only when the text
 * passes Tools.isNumber. request builds the request body and hands it to ReadySkip together with
 * the inner GroupListDialog callback. It keeps the returned protocol in col and then shows the
 * non-cancelable progress dialog 0. When the reply arrives, GroupListDialog.hit reads the checking
 * response from dataCreator. On success it opens CheckingTelACT with the number and closes this
 * screen; otherwise it shows the server's message, and in both cases it dismisses dialog 0.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.CheckingResponseData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;

public class CheckingTelEditAct extends BaseACT{
	private EditText etcontent;
	private Button nextBtn ;
	/**
	 * Callback for the checking request, created in onCreate so it exists before any click can
	 * reach request.
	 */
	private GroupListDialog groupHD;
	
	/**
	 * Protocol returned by ReadySkip.getCheckingNum; GroupListDialog.hit checks its cancel flag
	 * and dialog 1's cancel listener cancels it.
	 */
	private XmlProtocol col;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupHD = new GroupListDialog();
		this.initTopView();
		this.initView();
		
	}	
	
	private void initView() {
		TextView tvcontent =(TextView) findViewById(R.id.showC);
		etcontent = (EditText) findViewById(R.id.editTel);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-numeric input sends nothing, and an exception while building or sending is
				// printed and swallowed, so the progress dialog is never shown in that case.
				if(etcontent.getText().toString()!=null && Tools.isNumber(etcontent.getText().toString() )){
					try {
						request();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		tvcontent.setText(R.string.checkTelcontent);
	}

	private void initTopView() {
		Button right2 = (Button) findViewById(R.id.btn_right_2);
		right2.setVisibility(View.GONE);
		Button left_btn = (Button) findViewById(R.id.btn_left);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.moblie_pibei);
	}
	private void request() throws Exception{
		GroupsAppliction appliction = (GroupsAppliction)this.getApplication();
		XMLRequestBodyers.CheckingRequestXML body = new XMLRequestBodyers.CheckingRequestXML(this.getApplication(),etcontent.getText().toString() );
		ReadySkip readySkip = new ReadySkip(this.groupHD, body,this.col,appliction);
		col = readySkip.getCheckingNum();        
		// Dialog 0 is shown only after the request has been started; both hit and error dismiss id
		// 0.
		showDialog(0);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog mProgressDialog = new ProgressDialog(CheckingTelEditAct.this);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		switch (id) {
		case 0:
			mProgressDialog.setCancelable(false);

			break;
		case 1:
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					col.cancle();
				}
			});
			break;
		default:
			mProgressDialog = null;
		}
		return mProgressDialog;
	}
	class GroupListDialog extends HDDialog {
		public void hit() {
			// A cancelled request returns here without reading the reply or dismissing dialog 0.
			if (col.isCancle())
				return;
			try {
				CheckingResponseData data = dataCreator.getCheckingResponseData();
					if (data.isOk()) {
						Toast.makeText(CheckingTelEditAct.this, R.string.mms_send_suc, Toast.LENGTH_LONG).show();
						goCheckingTelACT();
					}else{
						// On failure the toast text is the response's srsh_s4 field.
						Toast.makeText(CheckingTelEditAct.this, data.srsh_s4, Toast.LENGTH_LONG).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so dialog 0 is dismissed even when reading the response
			// threw.
			CheckingTelEditAct.this.myDismissDialog(0);
		}
		public void error() {
			CheckingTelEditAct.this.myDismissDialog(0);
			Toast.makeText(CheckingTelEditAct.this, R.string.net_error, Toast.LENGTH_LONG).show();
		}
	}
	private void goCheckingTelACT() {
		Intent intent =new Intent(CheckingTelEditAct.this,CheckingTelACT.class);
		// The typed number travels under the "tel" extra; finish removes this screen from the back
		// stack.
		intent.putExtra("tel", etcontent.getText().toString());
		startActivity(intent);
		finish();
	}
	@Override
	protected int getLayoutID() {
		return R.layout.checkingteledit;
	}
	@Override
	protected void doResume() throws Exception {
	}

}
