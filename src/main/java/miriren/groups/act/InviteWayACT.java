/*
 * Lets the user choose how others join a group: directly (option "0") or after approval (option
 * "1"). The current option comes from the "vm" intent extra or, failing that, from the login data.
 * It is shown by making one check image visible and its row unclickable. Tapping a row stores the
 * choice in btn, sends it as the adf field of an update request through ReadySkip, and shows a
 * progress dialog. ChangeVmmsgDialog then updates the rows from the reply, while cancelling the
 * dialog aborts the request through col; the clicked flag blocks further taps until one of these
 * ends.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.ReadySkip;

/**
 * 审核方式
 * @see BaseACT
 * @see DialogUtils.ProcessDialogCallBack
 */
public class InviteWayACT extends BaseACT {

	private TextView direct,need_auth;
	private ImageView  true1, true2;
	private Context instance;
	/**
	 * Set by the first accepted tap and cleared only by the request callbacks or by cancelling the
	 * progress dialog, so only one request runs at a time.
	 */
	private boolean clicked = false;
	/**
	 * Option last sent: 0 for direct, 1 for approval, -1 before any tap; hit compares it with the
	 * server's reply.
	 */
	private int btn=-1;
	/**
	 * Join option as text, "0" or "1"; null means it is not known.
	 */
	private String vm = null;

	/**请求侦听器*/
	private XmlProtocol col;

	/**按钮侦听器*/
	private View.OnClickListener doClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (!clicked) {
				clicked = true;
				switch (v.getId()) {
					case R.id.direct:
						showDialog(0);
						btn=0;
						requestVmmsgXml(String.valueOf(btn));
						break;
					case R.id.need_auth:
						showDialog(0);
						btn=1;
						requestVmmsgXml(String.valueOf(btn));
						break;
					case R.id.btn_left:
						InviteWayACT.this.finish();
						break;
					default:
						break;
				}
			}
		};
	};

	/**
	 * Empty attachment list, so the update request carries only the adf value and no files.
	 */
	HFormFile[] files = new HFormFile[0];

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent it = getIntent();
		vm = it.getStringExtra("vm");
	    initTop();
	}
	private void initTop(){
		findViewById(R.id.right_layout).setVisibility(View.GONE);
		TextView title=((TextView)findViewById(R.id.title));
		title.setText(R.string.invate_in_group);
		findViewById(R.id.btn_left).setOnClickListener(doClick);
		direct=(TextView)findViewById(R.id.direct);
		need_auth=(TextView)findViewById(R.id.need_auth);
		true1=(ImageView)findViewById(R.id.true1);
		true2=(ImageView)findViewById(R.id.true2);
		direct.setOnClickListener(doClick);
		need_auth.setOnClickListener(doClick);
	}
	protected void doResume() throws Exception {
		initState();
	}
	private void initState() throws Exception{
		try {
			// The intent extra takes priority; login data is read only when the extra is absent,
			// and a failure there leaves vm null.
			if(vm==null){
				vm=dataCreator.getLoginDataInstance().vm;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The selected row is made unclickable so the same option cannot be sent again; a value
		// other than "0" or "1" leaves the views unchanged.
		if(vm!=null){
			if("0".equals(vm)){
				direct.setClickable(false);
				need_auth.setClickable(true);
				true1.setVisibility(View.VISIBLE);
				true2.setVisibility(View.INVISIBLE);
			}else if("1".equals(vm)){
				direct.setClickable(true);
				need_auth.setClickable(false);
				true1.setVisibility(View.INVISIBLE);
				true2.setVisibility(View.VISIBLE);
			}
		}else{
			direct.setClickable(true);
			need_auth.setClickable(true);
			true1.setVisibility(View.INVISIBLE);
			true2.setVisibility(View.INVISIBLE);
		}
	}
	private void requestVmmsgXml(String value){
		// Builds the request with the chosen value in adf; regInfoPerfect starts it and returns
		// the protocol object kept in col, which lets doCancelClick abort it.
		XMLRequestBodyers.RegPerfectPicXml request = new XMLRequestBodyers.RegPerfectPicXml(getApplication(), files);
		request.adf = value;
		GroupsAppliction application = (GroupsAppliction) getApplication();
	    ReadySkip readySkip = new ReadySkip(new ChangeVmmsgDialog(), request, col, application);
	    col = readySkip.regInfoPerfect();
		showDialog(0);
	}
	/**改变加群验证方式*/
	class ChangeVmmsgDialog extends HDDialog {

		@Override
		public void error() {
			// Cleared first so the user can try again after a failure.
			clicked = false;
			myDismissDialog(0);
			Toast.makeText(instance, R.string.update_failure, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void hit() {
			clicked = false;
			myDismissDialog(0);
			try {
				RegInfoData loginData = dataCreator.getRegInfoData();
				if(loginData.isOk()){
					// The rows change only when the reply echoes the requested option, e.g. btn 1
					// with adf "1" checks the approval row; a mismatched but OK reply still shows
					// the success toast.
					if(btn==0&&"0".equals(loginData.adf)){
						direct.setClickable(false);
						need_auth.setClickable(true);
						true1.setVisibility(View.VISIBLE);
						true2.setVisibility(View.INVISIBLE);
					}else if(btn==1&&"1".equals(loginData.adf)){
						direct.setClickable(true);
						need_auth.setClickable(false);
						true1.setVisibility(View.INVISIBLE);
						true2.setVisibility(View.VISIBLE);
					}
					Toast.makeText(instance, R.string.update_suc, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {}
		}
	}

	/**处理对话框属性*/
	DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {

		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int id) {
			// Returning false leaves key events to the dialog's default handling.
			return false;
		}

		@Override
		public void doCancelClick(DialogInterface dialog, int id) {
			// Cancelling aborts the running request and re-enables taps without waiting for a
			// callback.
			if (col != null) {
				col.cancle();
			}
			clicked = false;
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = dialogUtils.showProcessDialog(getString(R.string.loading), processBack, 100, true, false);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	protected int getLayoutID() { return R.layout.group_invite_way; }
}
