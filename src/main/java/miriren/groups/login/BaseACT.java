/*
 * Abstract activity base that looks up the shared title bar and builds the link-failure, loading,
 * uploading and SMS-notice dialogs by id. It tracks request state in isLoading and taskCanceled,
 * which showLoading, removeLoading, removeUploading and the back-key handlers flip together. It
 * also chains network requests through ReadySkip and Util callbacks. initMyInfo queues a profile
 * fetch after login whose success fetches the user's threads and then opens MyHomeACT, while
 * getShareGroupList fetches the shared group list and then opens SelectGroupACT. Dialog 0 is shown
 * before each chain and the completion callbacks dismiss it.
 */
package miriren.groups.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.act.MyHomeACT;
import miriren.groups.act.ParentACT;
import miriren.groups.act.SelectGroupACT;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.MyHomeGroupMainData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

/**
 * Subclasses must implement SetUpHeaderViews, which getHeaderViews calls once the title bar views
 * are found, and setUpViews.
 */
public abstract class BaseACT extends ParentACT {
	/**
	 * String resource placed into the SMS notice text; showDialog(int, int) sets it before the
	 * dialog is created.
	 */
	private int resId;
	protected boolean action_doing = false;
	protected View btn_left;
	protected TextView center_txt;
	protected LinearLayout right_layout;
	protected Button btn_right_1;
	protected Button btn_right_2;

	public final static String TAG = null;
	public String gmt;
	protected String gcs;

	// http请求暂时占用
	protected XmlProtocol grouplistcol;
	/**
	 * The request canceled when back is pressed on the loading or uploading dialog;
	 * getMyThreadsData points it at the threads request.
	 */
	protected XmlProtocol tempcol;
	protected XmlProtocol userInfoCol;
	protected XmlProtocol myThrendsCol;

	/**
	 * showLoading sets isLoading true and taskCanceled false, and removeLoading, removeUploading
	 * and the back-key handlers set the reverse.
	 */
	protected boolean taskCanceled = false;
	protected boolean isLoading = false;
	public static final int DLG_LINKFAILD = 100;
	public static final int DLG_Loading = 101;
	public static final int DLG_SEND_SMS = 102;
	public static final int DLG_uploading = 103;
	protected Dialog commonDlg;
	protected View common;
	Button btn_1, btn_2;
	TextView msg;

	protected boolean preBack = true; // 返回键是否可取消加载

	public void setTempcol(XmlProtocol tempcol) {
		this.tempcol = tempcol;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IsAddHeader()) {
			getHeaderViews();
		}
	}

	/**
	 * Any exception from doResume is logged and leads to reLogin, and super.onResume runs
	 * afterwards in both cases.
	 */
	@Override
	protected void onResume() {
		try {
			doResume();
		} catch (Exception e) {
			e.printStackTrace();
			log.e("onResume Error:" + e.getMessage() + ", toString:"
					+ e.toString());
			reLogin();
		}
		super.onResume();
	}

	/**
	 * Override to return false to skip the title bar lookup in onCreate.
	 */
	protected boolean IsAddHeader() {
		return true;
	}

	protected void getHeaderViews() {
		center_txt = (TextView) findViewById(R.id.title);
		btn_left = (View) findViewById(R.id.btn_left);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		btn_right_1 = (Button) findViewById(R.id.btn_right_1);
		btn_right_2 = (Button) findViewById(R.id.btn_right_2);
		SetUpHeaderViews();
	}

	/**
	 * Shared by the link-failure and SMS dialogs; their buttons dismiss through this field at
	 * click time, so it points at whichever of the two was created last.
	 */
	Dialog d = null;

	/**
	 * Dialogs are built here per id; any id not handled below, such as 0, goes to ParentACT.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_LINKFAILD:
			d = new Dialog(this,
					R.style.creategroupdialog1);
			common = inflater.inflate(R.layout.dlg_link, null);
			btn_1 = (Button) common.findViewById(R.id.btn_1);
			btn_2 = (Button) common.findViewById(R.id.btn_2);
			TextView title = (TextView) common.findViewById(R.id.title);
			msg = (TextView) common.findViewById(R.id.msg);
			title.setText(R.string.login_faild); // 标题
			msg.setText(R.string.net_error); // 会话内容
			btn_1.setText(R.string.cancel); // 取消按钮
			btn_2.setText(R.string.redo); // 重试按钮
			btn_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					d.dismiss();
				}
			});
			// Retry closes the dialog and then calls redo, which does nothing unless a subclass
			// overrides it.
			btn_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
					redo();
				}
			});
			d.setContentView(common);
			dlg = d;
			break;
		case DLG_Loading: {
			final ProgressDialog pd = new ProgressDialog(this);
			dlg = pd;
			pd.setMessage(getText(R.string.loading));
			pd.setIndeterminate(false);
			// Not cancelable, so back does not close it by default; the key listener below decides
			// instead.
			pd.setCancelable(false);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back cancels only on key release, when preBackPressed allows it and a load
					// is marked active. Returning true consumes every key, so other keys never
					// reach the dialog.
					if (event.getAction() == KeyEvent.ACTION_UP
							&& keyCode == KeyEvent.KEYCODE_BACK
							&& preBackPressed() && isLoading) {
						pd.setCancelable(true);
						removeLoading();
						if (tempcol != null)
							tempcol.cancle();
						isLoading = false;
						taskCanceled = true;
					}
					return true;
				}

			});
			break;
		}
		// Same cancel rules as DLG_Loading, but with the uploading message. It calls
		// removeUploading.
		case DLG_uploading: {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getText(R.string.uploading));
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP
							&& keyCode == KeyEvent.KEYCODE_BACK
							&& preBackPressed() && isLoading) {
						pd.setCancelable(true);
						removeUploading();
						if (tempcol != null)
							tempcol.cancle();
						isLoading = false;
						taskCanceled = true;
					}
					return true;
				}

			});
			dlg = pd;
			break;
		}
		case DLG_SEND_SMS:
			// The message is built only when this dialog is created, by formatting sms_notiry_cont
			// with the string for resId at that moment.
			d = new AlertDialog.Builder(this).setTitle(
					R.string.sms_notify).setMessage(
					String.format(getString(R.string.sms_notiry_cont),
							getString(resId)))
					.setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									d.dismiss();
									AllSendSms();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									d.dismiss();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							d.dismiss();
						}
					}).create();
			dlg = d;
			break;

		default:
			// Ids not handled above, including 0 used by the request chains, are delegated to
			// ParentACT.
			dlg = super.onCreateDialog(id);
			break;

		}
		return dlg;
	}

	protected void redo() {

	}

	/**
	 * Focus is requested at once, but the soft keyboard is shown 400 ms later through h; a null
	 * view does nothing.
	 */
	protected void setUpFocusView(final View v) {
		if (v != null) {
			v.requestFocus();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					imm.showSoftInput(v, 0);
				}
			}, 400);

		}
	}

	/**
	 * Message 1 marks the group list and group main data for refresh, brings HMainACT forward with
	 * FLAG_ACTIVITY_SINGLE_TOP and finishes this activity.
	 */
	protected Handler h = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dataCreator.getFlagPOJO().groupListRef = true;
				dataCreator.getFlagPOJO().groupMainRef = true;
				Intent ten = new Intent();
				ten.setClass(instance, HMainACT.class);
				ten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(ten); // 返回
				finish();
				break;

			default:
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	protected abstract void SetUpHeaderViews();

	protected abstract void setUpViews();

	protected boolean preBackPressed() {
		return preBack;
	}

	// 加载提示

	public void showLoading() {
		// The flags below are set even when showing the dialog throws.
		try {
			showDialogInner(DLG_Loading);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoading = true;
		taskCanceled = false;
	}

	public void removeLoading() {
		try {
			removeDialog(DLG_Loading);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoading = false;
		taskCanceled = true;
	}

	protected void removeUploading() {
		try {
			removeDialog(DLG_uploading);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoading = false;
		taskCanceled = true;
	}

	protected void setPreBack(boolean f) {
		this.preBack = f;
	}

	/**
	 * resId is stored before showDialog so that creating DLG_SEND_SMS can read it.
	 */
	public void showDialog(int dlgId, int resId) {
		this.resId = resId;
		showDialog(dlgId);

	}

	private void AllSendSms() {
	}

	/**
	 * The title resource is used as is, while the message is sms_notiry_cont formatted with the
	 * text of mess.
	 */
	protected void showCommonDialog(int title, int mess) {
		String t = getText(title).toString();
		String m = String.format(getText(R.string.sms_notiry_cont).toString(),
				getText(mess).toString());
		showCommonDialog(t, m);
	}

	/**
	 * The positive button calls dlg_left and the negative button calls dlg_right, both empty hooks
	 * for subclasses; commonDlg keeps the last dialog shown.
	 */
	protected void showCommonDialog(String title, String mess) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title)
				.setMessage(mess)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dlg_left();
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dlg_right();

							}
						});
		commonDlg = b.create();
		commonDlg.show();

	}

	protected void dlg_left() {

	}

	protected void dlg_right() {

	}

	// 选择转发的组
	protected void fowardSelectGroup(String groupId) {
		Intent in = new Intent();
		in.setClass(this, SelectGroupACT.class);
		in.putExtra("groupId", groupId);
		in.putExtra("from_where", 1);
		startActivityForResult(in, 50);
	}

	public void myshowDialog(int dialogId) {
		try {
			showDialog(dialogId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the cached profile and home data, stores uid in goUid, shows dialog 0 and queues a
	 * callback that the application runs after login. Exceptions raised while setting this up are
	 * swallowed.
	 */
	public void initMyInfo(final String key, final String uid) {

		try {
			dataCreator.cleanmyinfoData();
			dataCreator.cleanmyhomegroupmaindata();
			goUid = uid;
			showDialog(0);

			GroupsAppliction.IafterLogin afterLogin = new GroupsAppliction.IafterLogin() {

				@Override
				public void onSucceed() {
					GroupsAppliction appliction = (GroupsAppliction) getApplication();
					String tempKey;
					// Requests the "my" view when uid is the logged-in user's and "he" otherwise.
					if (Tools.stringEquals(loginData.uid,uid)) {
						tempKey = "my";
					} else {
						tempKey = "he";
					}
					XMLRequestBodyers.My my = new XMLRequestBodyers.My(instance,
							tempKey, uid);
					ReadySkip readySkip = new ReadySkip(new GoMyDialog(uid),
							my, userInfoCol, appliction);
					try {
						// userInfoCol is replaced with the returned request, which GoMyDialog
						// checks for cancellation.
						userInfoCol = readySkip.getUserInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFall() {
					BaseACT.this.myDismissDialog(0);
				}

				@Override
				public void onError() {
					BaseACT.this.myDismissDialog(0);
				}
			};
			((GroupsAppliction) getApplication()).addAfterLoginTask(afterLogin);
		} catch (Exception e) {

		}
	}

	class GoMyDialog extends HDDialog {
		private String uid;

		public GoMyDialog(String uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void hit() {
			// A canceled request only closes dialog 0. On success this chains into getMyThreadsData, whose
			// callbacks dismiss dialog 0.
			if (!userInfoCol.isCancle()) {
				try {
					log.d(dataCreator.getMyInfoData() + "");
					if (dataCreator.getMyInfoData().isOk()) {
						getMyThreadsData();
					} else {
						myDismissDialog(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myDismissDialog(0);
				}

			} else {
				myDismissDialog(0);
			}
		}

		/**
		 * Dialog 0 is dismissed on every error, but the toast appears only if the request was not
		 * canceled.
		 */
		@Override
		public void error() {
			BaseACT.this.myDismissDialog(0);

			if (!userInfoCol.isCancle()) {
				Toast.makeText(instance, getString(R.string.group_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shared by initMyInfo, the threads request and the MyHomeACT intent, so a second initMyInfo
	 * call before the chain ends replaces the uid used downstream.
	 */
	private String goUid;

	private void getMyThreadsData() { // 获得我的个人空间动态
		String types = "evfo";
		XMLRequestBodyers.TrendsXml myTrendsXml = new XMLRequestBodyers.TrendsXml(
				getApplication(), "0", "10", "", types, "");
		myTrendsXml.uid = goUid;
		myThrendsCol = new ReadySkip(new GetMyThrendsDialog(), myTrendsXml,
				myThrendsCol, (GroupsAppliction) getApplication())
				.getMyThreadsData2(false);
		// Storing the request in tempcol lets the back-key handler of the loading or uploading
		// dialog cancel it.
		tempcol = myThrendsCol;
	}

	class GetMyThrendsDialog extends HDDialog {

		@Override
		public void error() {
			BaseACT.this.myDismissDialog(0);
			if (!myThrendsCol.isCancle()) {
				showToast(R.string.net_error);
			}
		}

		@Override
		public void hit() {
			BaseACT.this.myDismissDialog(0);
			if (!myThrendsCol.isCancle()) {
				try {
					MyHomeGroupMainData data = dataCreator.getMyHomeGroupMainData();
					if (data.isOk()) {
						Intent intent = new Intent(instance, MyHomeACT.class);
						intent.putExtra("uid", goUid);
						startActivity(intent);
					} else {
						BaseACT.this.showToast(R.string.net_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	protected void getShareGroupList(final String w) { // 获所有我的群详情
		log.d("getShareGroupList");
		// Does nothing while the previous group list request is still running according to
		// Util.taskIsRuuning.
		if (!Util.taskIsRuuning(grouplistcol)) {
			HDefaultDialog hd = new HDefaultDialog() {

				// On success, SelectGroupACT opens only if the request was not canceled and the
				// shared group data is non-null and ok. Unlike the other handlers, error shows the
				// toast even for a canceled request.
				@Override
				public void hit() {
					myDismissDialog(0);
					if (!grouplistcol.isCancle()) {
						GroupListData data = dataCreator.getShareGroupData();
						if (data != null && data.isOk()) {
							fowardSelectGroup();
						}
					}
				}

				@Override
				public void error() {
					BaseACT.this.myDismissDialog(0);
					Toast.makeText(instance, getText(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
			};
			String url = loginData.getUrl_group();
			showDialog(0);
			// The request is made with the logged-in user's group URL and w, and the returned
			// handle is kept in grouplistcol for the running and canceled checks.
			grouplistcol = Util.getShareGroupList(hd, grouplistcol, this, url,
					w);

		}
	}

	/**
	 * Starts SelectGroupACT with from_where 2 and no group id, expecting no result.
	 */
	private void fowardSelectGroup() {
		Intent in = new Intent();
		in.setClass(instance, SelectGroupACT.class);
		in.putExtra("from_where", 2);
		startActivity(in);
	}
}
