/*
 * The settings screen wires each row to a click handler and flips three server-side switches: us
 * (contacts, on when "1"), rp (SMS push, on when "0") and swh (search, on when "0"). A click sets
 * one of the flags isUsValues, isChangepush or isUserOnOffSet, then calls SetUsValues, which sends
 * the opposite value through ReadySkip.regInfoPerfect. RegHD reads the reply, repaints the icon,
 * stores the new value in setUs, setRp or setSwh and in loginData, and clears the flags.
 * Separately, checkUpd queues a version check on the application whose result UpdDialog shows.
 * While setUs, setRp and setSwh are still null, the current state is read from loginData.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.CheckingResponseData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.MoreData;
import miriren.groups.parser.RegInfoData;
import miriren.groups.parser.UpdData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.util.AlertUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

/**
 * 设置
 * 
 *
 */
public class MoreACT extends BaseACT {

	private TextView group_auth;
	private TextView userphone;
	private ImageView smsSetButton;
	private View exitView;
	private Activity activity;
	private ImageView uptl;
	private TextView account_manage;
	private Button mainTopRight;
	private View mainTop;
	private GroupListDialog groupHD;
	private XmlProtocol col;
	/**
	 * Serves two purposes: the id of the non-cancelable progress dialog that request and
	 * SetUsValues show, and the message code that mHandler reacts to.
	 */
	protected static final int VF = 0;
	/**
	 * Join-permission value ("0" or "1") set in doResume and passed to InviteWayACT as the "vm"
	 * extra.
	 */
	private String vm = null;
	/**
	 * On a VF message, closes the progress dialog and reloads the vm message data; failures are
	 * swallowed so the handler keeps running.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VF:
				try {
					myDismissDialog(VF);
					dataCreator.getVmmsgData();
				} catch (Exception e1) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Only read in the cancel listener of dialog id 1 in onCreateDialog.
	 */
	private XmlProtocol col_more;
	private MoreData data;
	/**
	 * These hold the last confirmed state of us, rp and swh as "0" or "1". Each stays null until
	 * RegHD confirms a change for that switch (setUs is also set in onRestart), and until then the
	 * matching loginData field is used.
	 */
	private String setUs = null;
	private String setRp = null;
	private String setSwh = null;
	/**
	 * These flags pick which field SetUsValues fills with the new value. RegHD clears them once
	 * the reply or an error arrives.
	 */
	private boolean isChangepush = false;
	private boolean isUserOnOffSet = false;
	private boolean isUsValues = false;
	/**
	 * Protocol for the settings request. It is passed to ReadySkip and replaced by what
	 * regInfoPerfect returns, and RegHD checks it for cancellation.
	 */
	private XmlProtocol regcol;
	private RegInfoData regData=null;
	private ImageView set_user_on_off_btn;
	private Dialog updDlg;
	private View askView;
	private View upd_view;
	private XmlProtocol updCol;
	private XmlProtocol col_set;
	/**
	 * SetUsValues replaces this with an empty array, so the settings request carries no file.
	 */
	HFormFile[] files = new HFormFile[1];

	@Override
	protected int getLayoutID() {
		return R.layout.more;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.sms_set:
				try {
					// The flag must be set before SetUsValues, which reads it to choose the field.
					// The value sent is the opposite of the current one: with rp "0" (on), "1" is
					// sent.
					isChangepush = true;
					if (setRp != null) {
						if (Tools.stringEquals(setRp, "0")) {
							SetUsValues("1");
						} else {
							SetUsValues("0");
						}
					} else {
						if (Tools.stringEquals("0", loginData.rp)) {
							SetUsValues("1");
						} else {
							SetUsValues("0");
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			case R.id.authonoff:
				Intent intent=new Intent(activity, InviteWayACT.class);
				intent.putExtra("vm", vm);
				startActivity(intent);
				break;
			case R.id.user_on_off_set:
				// Same pattern as rp: swh "0" means on, so "1" is sent to turn it off.
				isUserOnOffSet = true;
				if (setSwh != null) {
					if (Tools.stringEquals(setSwh, "0")) {
						SetUsValues("1");
					} else {
						SetUsValues("0");
					}
				} else {
					if (searchOn()) {
						SetUsValues("1");
					} else {
						SetUsValues("0");
					}
				}
				break;
			case R.id.account_view:
			    Intent Sintent = new Intent(MoreACT.this, SetupACT.class);
			    startActivity(Sintent);
				
				break;
			case R.id.edit_phone_view:
				try {
					// The phone can only be edited while au is "0"; otherwise a short toast
					// (duration 0) says it is already verified.
					if (Tools.stringEquals("0", loginData.au)) {
						try {
							Intent Cintent = new Intent(MoreACT.this,
									CheckingTelEditAct.class);
							startActivity(Cintent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(MoreACT.this, R.string.has_verifyed, 0)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.syn_setting:
				//同步设置
				Intent intent_syn = new Intent(instance, SynSettingACT.class);
				startActivity(intent_syn);
				
				break;
			case R.id.uptl:
				// Turning contacts off (current "1") first asks for confirmation, and isUsValues
				// is set only in the OK handler, so Cancel sends nothing. Turning on sends "1" at
				// once.
				if (setUs != null) {
					if (Tools.stringEquals(setUs, "1")) {
						AlertDialog.Builder ab = new AlertDialog.Builder(instance);
						ab.setTitle(R.string.pibeitonglu);
						ab.setMessage(R.string.pbcontent);
						ab.setNegativeButton(R.string.cancel, null);
						ab.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isUsValues = true;
										SetUsValues("0");
									}
								});
						ab.show();
					} else {
						isUsValues = true;
						SetUsValues("1");
					}
				} else {
					// No confirmed state yet, so loginData.us decides; the branches mirror those
					// above.
					if (PContactOn()) {
						AlertDialog.Builder ab = new AlertDialog.Builder(instance);
						ab.setTitle(R.string.pibeitonglu);
						ab.setMessage(R.string.pbcontent);
						ab.setNegativeButton(R.string.cancel, null);
						ab.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isUsValues = true;
										SetUsValues("0");
									}
								});
						ab.show();
					} else {
						isUsValues = true;
						SetUsValues("1");
					}
				}
				break;
			case R.id.find_friends:
				startActivity(new Intent(instance,FindFriendsACT.class));
				break;
			case R.id.yq_friends://邀请好友
				Intent intentI = new Intent(instance, HCheckContactsACT.class);
				intentI.putExtra("flag", "goBatchSendSms");
				startActivity(intentI);
				break;
			case R.id.products_commend:
				Util.updateFuncStatistics(instance, "rmd_app", loginData.uid);
				Intent intent_pc = new Intent(instance, Products_Commend_Activity.class);
				startActivity(intent_pc);
				break;

			case R.id.invite_view:
				Util.updateStatistics(MoreACT.this, "_invite");
				// Reuses the intent variable declared in the authonoff case, since all cases share
				// one switch scope.
				intent = new Intent();
				intent.setClass(MoreACT.this, HCheckContactsACT.class);
				intent.putExtra("flag", "goBatchSendSms");
				startActivity(intent);
				break;
			case R.id.ask_view:
				intent=new Intent();
				intent.setClass(activity, AskACT.class);
				startActivity(intent);
				break;
			case R.id.upd_view:
				checkUpd();
				break;

			case R.id.about_view:
				intent=new Intent();
				intent.setClass(activity, AboutACT.class);
				startActivity(intent);
				break;
			case R.id.exit_view:
				showExitDialog();
				break;

			case R.id.edit_password_view:
				goChangePasswordACT();
				break;
			}

		}
	};

	private void goCheckingTelACT() {
		Intent intent = new Intent(this, CheckingTelACT.class);
		startActivity(intent);
	}

	/**
	 * Queues a version check unless the previous one is still running, so repeated taps add no
	 * duplicate task. The protocol is built once and then reset with a fresh request body; the
	 * reply goes to UpdDialog.hit.
	 */
	protected void checkUpd() {
		if(Util.taskIsRuuning(updCol))
			return;
		XMLRequestBodyers.UpdXml xml = new XMLRequestBodyers.UpdXml(getApplication());
		xml.tel=loginData.telephonyNumber;
		UpdDialog hd = new UpdDialog();
		String updurl=loginData.getUrl_user();
		if(updCol==null)
			updCol=new XmlProtocol(HandlerFactory.creator(10, this),updurl,xml.toXml().getBytes(), hd,this);
		else
			updCol.reset(HandlerFactory.creator(10, this),updurl,xml.toXml().getBytes());
		try {
			((GroupsAppliction) getApplication())
					.addTask(updCol.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Publishes this instance through a static field that onDestroy clears.
		GroupsAppliction.mMoreACT=this;
		// dataCreator must be set before init, which reads the More data from it.
		dataCreator=Hutils.getDataCreator(this);
		init();

	}

	@Override
	protected void doResume() throws Exception {
		// Takes adf from the stored registration info and falls back to loginData.adf. If both
		// fail, the label reads direct_add and vm keeps its earlier value.
		try {
			vm=dataCreator.getRegInfoData().adf;
		} catch (Exception e) {
			try {
				vm=String.valueOf(loginData.adf);
			} catch (Exception e1) {
				group_auth.setText(R.string.direct_add);
			}
		}
		// Only "0" and "1" change the label; any other value leaves it as it was.
		if (vm!=null) {
			if (vm.equals("0")) {
				group_auth.setText(R.string.direct_add);
			} else if (vm.equals("1")) {
				group_auth.setText(R.string.need_permission);
			}
		}
		if (loginData.au == 0) {
			userphone.setText(R.string.use_phone_msg_n);
		} else {
			userphone.setText(R.string.use_phone_msg_y);
		}
	}

	/**
	 * True when SMS push is on, which rp encodes as "0".
	 */
	private boolean SetRpon() {
		return Tools.stringEquals("0", loginData.rp);
	}

	/**
	 * True when contacts sharing is on, which us encodes as "1".
	 */
	private boolean PContactOn() {
		return Tools.stringEquals("1", loginData.us);

	}

	/**
	 * True when search is on (swh "0"); any exception counts as off.
	 */
	private boolean searchOn() {
		boolean result=false;
		try {
			if(Tools.stringEquals("0", loginData.swh))
				result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void init() {
		try {
			data=dataCreator.getMoreData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// groupHD must exist before request hands it to ReadySkip.
		groupHD = new GroupListDialog();
		initTop();
		initParams();
		initData();
	}

	private void initTop() {
		mainTop = findViewById(R.id.top);
		TextView title = (TextView) mainTop.findViewById(R.id.title);
		title.setTextSize(21);
		title.setText(R.string.setup);
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
		mainTopRight = (Button) mainTop.findViewById(R.id.btn_right_2);
		mainTopRight.setVisibility(View.GONE);
	}

	/**
	 * Sends a verification request for the user's number through ReadySkip with groupHD as the
	 * callback, keeps the returned protocol in col for the cancel check in GroupListDialog, and
	 * shows the blocking progress dialog.
	 */
	private void request() throws Exception {
		GroupsAppliction app = (GroupsAppliction) getApplication();
		XMLRequestBodyers.CheckingRequestXML requestXML = new XMLRequestBodyers.CheckingRequestXML(
				getApplication(), loginData.telephonyNumber);
		ReadySkip skip = new ReadySkip(groupHD, requestXML, col, app);
		col = skip.getCheckingNum();
		showDialog(VF);
	}

	private void initParams() {
		group_auth = (TextView) findViewById(R.id.group_auth);
		userphone = (TextView) findViewById(R.id.user_phone);
		smsSetButton = (ImageView) findViewById(R.id.sms_set);
		exitView = findViewById(R.id.exit_view);
		exitView.setOnClickListener(clickListener);
		uptl = (ImageView) findViewById(R.id.uptl);
		uptl.setOnClickListener(clickListener);
		account_manage = (TextView) findViewById(R.id.account_manage);
		account_manage.setText(loginData.telephonyNumber);
		set_user_on_off_btn = (ImageView) findViewById(R.id.user_on_off_set);

		// The icons start from loginData; later changes come from RegHD.
		if (PContactOn()) {
			uptl.setBackgroundResource(R.drawable.icon_on);
		} else {
			uptl.setBackgroundResource(R.drawable.icon_off);
		}
		if (SetRpon()) {
			smsSetButton.setBackgroundResource(R.drawable.icon_on);
		} else {
			smsSetButton.setBackgroundResource(R.drawable.icon_off);
		}
		if (searchOn()) {
			set_user_on_off_btn.setBackgroundResource(R.drawable.icon_on);
		} else {
			set_user_on_off_btn.setBackgroundResource(R.drawable.icon_off);
		}
		findViewById(R.id.about_view).setOnClickListener(clickListener);
		findViewById(R.id.authonoff).setOnClickListener(clickListener);
		smsSetButton.setOnClickListener(clickListener);
		findViewById(R.id.ask_view).setOnClickListener(clickListener);
		findViewById(R.id.invite_view).setOnClickListener(clickListener);
		findViewById(R.id.edit_phone_view).setOnClickListener(clickListener);
		findViewById(R.id.upd_view).setOnClickListener(clickListener);
		findViewById(R.id.account_view).setOnClickListener(clickListener);
		
		findViewById(R.id.syn_setting).setOnClickListener(clickListener);

		findViewById(R.id.find_friends).setOnClickListener(clickListener);
		findViewById(R.id.products_commend).setOnClickListener(clickListener);
		findViewById(R.id.yq_friends).setOnClickListener(clickListener);//邀请好友
		
		
		
		set_user_on_off_btn.setOnClickListener(clickListener);
	}

	/**
	 * Callback for the version check. It shows the description when an update exists and a "latest
	 * version" note when none does. If the data is missing or not OK, nothing is shown.
	 */
	class UpdDialog extends HDefaultDialog{
		@Override
		public void hit() {
			try {
				UpdData data=dataCreator.getUpdDataInstance();
				if(data==null)
					return;
				if(data.isOk()){
					if(data.has_upd)
						showUpdDialog(data.des);
					else
						showNoUpdDialog(MoreACT.this.getString(R.string.islatestversion));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void error() {
			super.error();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		// Syncs the contacts icon and setUs with loginData when the screen comes back, so the next
		// toggle works from that value.
		if (Tools.stringEquals("1", loginData.us)) {
			uptl.setBackgroundResource(R.drawable.icon_on);
			setUs="1";
		} else {
			uptl.setBackgroundResource(R.drawable.icon_off);
			setUs="0";
		}
		if (Tools.stringEquals("0", loginData.au)) {
			userphone.setText(R.string.use_phone_msg_n);
		} else {
			userphone.setText(R.string.use_phone_msg_y);
		}
	}

	/**
	 * Builds a settings request that sets only the fields whose flag is on to t. For example, with
	 * isChangepush true and t "1", only vx.rp is "1". The progress dialog (VF) cannot be cancelled
	 * and stays until RegHD dismisses it.
	 */
	public void SetUsValues(String t) {
		files = new HFormFile[0];
		XMLRequestBodyers.RegPerfectPicXml vx = new XMLRequestBodyers.RegPerfectPicXml(getApplication(), files);
		if (isUsValues) {
			vx.us = t;
		}
		if (isChangepush) {
			vx.rp = t;
		}
		if (isUserOnOffSet) {
			vx.swh = t;
		}
		GroupsAppliction app = (GroupsAppliction) getApplication();
		ReadySkip skip = new ReadySkip(new RegHD(), vx, regcol, app);
		// The protocol is passed in and replaced by the one returned, so RegHD.hit checks the
		// current request.
		regcol = skip.regInfoPerfect();
		showDialog(VF);
		
	}

	private void initData() {
		try {
			// Registers the edit-phone listener only while the number is unverified (au "0").
			if (Tools.stringEquals("0", loginData.au))
				findViewById(R.id.edit_phone_view).setOnClickListener(
						clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showExitDialog() {
		View view = AlertUtil.getAlertView(activity, "", false, false, null);
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// Result code 20 goes to the caller before finishing; the exit itself is left to
				// that caller.
				setResult(20);
				finish();
			}
		};
		AlertUtil.showDialog2(activity, getResources()
				.getString(R.string.tip), view, getResources().getString(
				R.string.ok), okListener,
				getResources().getString(R.string.cancle), getText(
						R.string.exit_mess).toString());
	}

	/**
	 * update now
	 */
	private void showUpdDialog(String mess) {
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
				this);
		b.setTitle(R.string.is_update)
				.setMessage(mess)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The URL is read when the button is pressed, from the stored
								// update data; on failure no browser opens and the trace is
								// printed.
								try {
									String url = dataCreator
											.getUpdDataInstance().url;
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).setNegativeButton(R.string.cancel, null);
		updDlg = b.create();
		updDlg.show();
	}

	/**
	 * no update available
	 */
	private void showNoUpdDialog(String mess) {
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
				this);
		b.setTitle(R.string.update).setMessage(mess)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		b.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this screen is embedded in a parent activity, the Back key goes to the parent;
		// otherwise default handling applies.
		return (keyCode == KeyEvent.KEYCODE_BACK) && (getParent() != null) ? getParent()
				.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	/**
	 * VF gives a non-cancelable indeterminate dialog; id 1 gives a cancelable one that cancels
	 * col_more. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		switch (id) {
		case VF:
			dialog = pd;
			pd.setCancelable(false);
			break;
		case 1:
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					col_more.cancle();
				}
			});
			dialog = pd;
			break;
		}
		return dialog;
	}

	private void goChangePasswordACT() {
		Intent intent = new Intent(this, ChangePasswordACT.class);
		startActivity(intent);
	}

	/**
	 * Handles the reply to request. When the protocol was cancelled the reply is ignored and the
	 * dialog is not dismissed here. On OK it shows a toast and opens CheckingTelACT; otherwise it
	 * shows a failure toast.
	 */
	class GroupListDialog extends HDDialog {
		@Override
		public void hit() {
			if (!col.isCancle()) {
				try {
					CheckingResponseData rd = dataCreator
							.getCheckingResponseData();
					if (rd.isOk()) {
						Toast.makeText(MoreACT.this,
								R.string.mms_send_suc, Toast.LENGTH_LONG)
								.show();
						goCheckingTelACT();
					}else{
						Toast.makeText(MoreACT.this,
								R.string.mms_send_failure, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDismissDialog(VF);
			}
		}

		@Override
		public void error() {
			myDismissDialog(VF);
			Toast.makeText(MoreACT.this, R.string.net_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Handles the settings reply and flips the state only for the switches whose flags are set.
	 * Example: setUs null and loginData.us 1 give PContactOn true, so the icon turns off, setUs
	 * becomes "0", and us and dus become 0.
	 */
	class RegHD extends HDDialog {
		@Override
		public void hit() {
			if(!regcol.isCancle()){
				myDismissDialog(VF);
				try {
					regData = dataCreator.getRegInfoData();
					if (regData.isOk()) {
						if (isUsValues) {
							if (setUs != null) {
								if (Tools.stringEquals(setUs, "1")) {
									uptl.setBackgroundResource(R.drawable.icon_off);
									loginData.us = 0;
									loginData.dus="0";
									setUs = "0";
								} else {
									uptl.setBackgroundResource(R.drawable.icon_on);
									loginData.us = 1;
									setUs = "1";
								}
								log.d(loginData.dus);
							} else {
								if (PContactOn()) {
									uptl.setBackgroundResource(R.drawable.icon_off);
									setUs = "0";
									loginData.us = 0;
									loginData.dus="0";
								} else {
									uptl.setBackgroundResource(R.drawable.icon_on);
									setUs = "1";
									loginData.us = 1;
								}
								log.d(loginData.dus);
							}
							
							// Re-stores us from setUs so that both branches above end in the same
							// state.
							loginData.us=Integer.parseInt(setUs);
							Toast.makeText(MoreACT.this,
									R.string.operation_success, Toast.LENGTH_SHORT)
									.show();
							isUsValues = false;
						}

						if (isChangepush) {
							// The new rp is the opposite of the current one: "0" (on) becomes "1"
							// with an off icon, and vice versa.
							if (setRp != null) {
								if (Tools.stringEquals(setRp, "0")) {
									smsSetButton.setBackgroundResource(R.drawable.icon_off);
									setRp = "1";
								} else {
									smsSetButton.setBackgroundResource(R.drawable.icon_on);
									setRp = "0";
								}
							} else {
								if (SetRpon()) {
									smsSetButton.setBackgroundResource(R.drawable.icon_off);
									setRp = "1";
								} else {
									smsSetButton.setBackgroundResource(R.drawable.icon_on);
									setRp = "0";
								}
							}
							loginData.rp=Integer.parseInt(setRp);
							Toast.makeText(MoreACT.this,
									R.string.update_suc, Toast.LENGTH_SHORT)
									.show();
							// The local message setting follows the rp in the reply, not setRp:
							// true only when the reply says "0".
							SettingHelper.setMsgState(MoreACT.this, regData.rp.equals("0")?true:false);
							isChangepush = false;
						}
						if (isUserOnOffSet) {
							Toast.makeText(MoreACT.this,
									R.string.update_suc, Toast.LENGTH_SHORT)
									.show();
							if (setSwh != null) {
								if (Tools.stringEquals(setSwh, "0")) {
									setSwh = "1";
									set_user_on_off_btn.setBackgroundResource(R.drawable.icon_off);
								} else {
									setSwh = "0";
									set_user_on_off_btn.setBackgroundResource(R.drawable.icon_on);
								}
							} else {
								// When no swh has been confirmed, the current value comes from
								// loginData, and the reply object's swh is updated to match.
								if (searchOn()) {
									regData.swh = "1";
									setSwh = "1";
									set_user_on_off_btn.setBackgroundResource(R.drawable.icon_off);
								} else {
									regData.swh = "0";
									setSwh = "0";
									set_user_on_off_btn.setBackgroundResource(R.drawable.icon_on);
								}
							}
							loginData.swh = Integer.parseInt(setSwh);
							isUserOnOffSet = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// All flags are cleared even when the reply is not OK or parsing throws, so the
				// next click starts clean.
				isUsValues = false;
				isChangepush = false;
				isUserOnOffSet = false;
			}

		}

		@Override
		public void error() {
			// Flags are cleared before the cancel check, so a cancelled request also leaves no
			// pending switch; the dialog and toast are handled only for requests that were not
			// cancelled.
			isUsValues = false;
			isChangepush = false;
			isUserOnOffSet = false;
			if(!regcol.isCancle()){
				myDismissDialog(VF);
				Toast.makeText(MoreACT.this, R.string.net_error,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference set in onCreate.
		GroupsAppliction.mMoreACT=null;
		super.onDestroy();

	}
}
