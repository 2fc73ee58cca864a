/*
 * Shared base screen that, on each resume, reloads the login data if its uid is empty and then
 * runs the subclass's doResume. If either step throws, it sends the user back to log in.
 * initMyInfo queues a two-step fetch that runs after login: first the user's profile, then, from
 * that request's success callback, that user's threads. Loading dialog 0 stays up across both
 * requests and is closed by whichever callback ends the chain. goUid carries the requested uid
 * from the first step to the second, and MyHomeACT is opened only when isFromMyHome is set.
 */
package miriren.groups.act;

import android.content.Intent;
import android.os.Bundle;

import miriren.groups.GroupsAppliction;
import miriren.groups.HMainACT;
import miriren.groups.R;
import miriren.groups.login.LoginACT;
import miriren.groups.parser.MyHomeGroupMainData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;

public abstract class BaseACT extends ParentACT {
	public boolean isFromMyHome;
	private String goUid;
	public XmlProtocol userInfoCol;
	public XmlProtocol myThrendsCol;

	public static final int DLG_Loading = 11;
	public boolean isNeedAnim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true so that a successful initMyInfo ends on the home screen; a subclass can
		// clear it after super.onCreate to load the data without navigating.
		isFromMyHome = true;
	}

	/**
	 * 在 resume(真正做事的方法)之前做统一处理，在如果有必要执行的操作(登录后返回恢复到后台以后的操作) 可以调用
	 */
	@Override
	protected void onResume() {
		try {
			// An empty uid means loginData is unset, so it is read again from dataCreator before
			// doResume uses it.
			if (Tools.isEmpty(loginData.uid)) {
				loginData = dataCreator.getLoginDataInstance();
			}

			doResume();
		} catch (Exception e) {

			e.printStackTrace();
			log.e("onResume Error:" + e.getMessage() + ", toString:" + e.toString());
			// Any failure while reloading or inside doResume is treated as a lost session and
			// leads to a new login.
			reLogin();
		}
		// super.onResume runs last, after doResume or after the relogin request.
		super.onResume();
	}

	public void goLogin() {
		Intent intent = new Intent(BaseACT.this, LoginACT.class);
		startActivity(intent);
		// Finishing removes this screen, so going back from the login screen does not return to
		// it.
		finish();
	}

	/**
	 * 初始化个人资料，在进行去我的首页的时候，判断是否需要提示，如果需要，调用此方法。调用此方法就包含去我的首页的自动跳转(当然要自行判断一下)
	 */
	public void initMyInfo(final String key, final String uid) {
		try {
			// Both cached results are cleared before the new requests, because the callbacks below
			// judge success from these same caches.
			dataCreator.cleanmyinfoData();
			dataCreator.cleanmyhomegroupmaindata();
			// Kept in a field because getMyThreadsData and the uid extra for MyHomeACT use it
			// later, from callbacks.
			goUid = uid;
			log.d("initMyInfo uid:" + uid);
			showDialog(0);
			// The fetch is registered on the application as an after-login task; onFall and
			// onError only close the loading dialog.
			GroupsAppliction.IafterLogin afterLogin = new GroupsAppliction.IafterLogin() {
				@Override
				public void onSucceed() {
					try {
						loginData = dataCreator.getLoginDataInstance();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					GroupsAppliction appliction = ((GroupsAppliction) getApplication());

					String tempKey;
					// The key is my when the requested uid is the logged-in user's own and he
					// otherwise; for example, viewing uid 42 while logged in as 42 sends my.
					if (Tools.stringEquals(loginData.uid, uid))
						tempKey = "my";
					else
						tempKey = "he";

					XMLRequestBodyers.My myXml = new XMLRequestBodyers.My(instance, tempKey, uid);
					ReadySkip readySkip = new ReadySkip(new GoMyDialog(), myXml, userInfoCol, appliction);
					try {
						userInfoCol = readySkip.getUserInfo();
						tempCol = userInfoCol;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFall() {
					myDismissDialog(0);
				}

				@Override
				public void onError() {
					myDismissDialog(0);
				}
			};
			((GroupsAppliction) getApplication()).addAfterLoginTask(afterLogin);
		} catch (Exception e) {
		}
	}

	/**
	 * dialog类 获取个人资料成功的监听器
	 */
	class GoMyDialog extends HDDialog {
		@Override
		public void hit() {
			// A cancelled request is ignored: no toast is shown and no second request is made.
			if (!userInfoCol.isCancle()) {
				try {
					if (dataCreator.getMyInfoData().isOk()) {
						// On success the dialog is left open; the threads request starts here and
						// its callback closes the dialog.
						getMyThreadsData();
					} else {
						myDismissDialog(0);
						showToast(R.string.net_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myDismissDialog(0);
				}
			}

		}

		@Override
		public void error() {
			myDismissDialog(0);
			if (!userInfoCol.isCancle()) {
				showToast(R.string.group_error);
			}
		}
	}

	private void getMyThreadsData() {
		// The request is built with the fixed arguments shown, and then its uid is set to goUid so
		// that the threads belong to the profile just loaded.
		XMLRequestBodyers.TrendsXml xml = new XMLRequestBodyers.TrendsXml(this.getApplication(), "0", "10", "", "evfo", "");
		xml.uid = goUid;
		ReadySkip skip = new ReadySkip(new GetMyThrendsDialog(), xml, myThrendsCol, (GroupsAppliction) getApplication());
		myThrendsCol = skip.getMyThreadsData2(false);
		tempCol = myThrendsCol;
	}

	class GetMyThrendsDialog extends HDDialog {
		@Override
		public void error() {
			myDismissDialog(0);
			if (!myThrendsCol.isCancle()) {
				showToast(R.string.net_error);
			}
		}

		@Override
		public void hit() {
			// The dialog is closed first, so it closes whether the threads reply is a success, a
			// failure or a cancelled request.
			myDismissDialog(0);
			if (!myThrendsCol.isCancle()) {
				try {
					MyHomeGroupMainData data = dataCreator.getMyHomeGroupMainData();
					if (data.isOk()) {
						if (isFromMyHome) {
							Intent intent = new Intent(instance, MyHomeACT.class);
							intent.putExtra("uid", goUid);
							String name = BaseACT.this.getClass().getSimpleName();
							// The flip transition and the isAnim extra are used only when this
							// screen is HMainACT and isNeedAnim is set; overridePendingTransition
							// has to follow startActivity to apply to it.
							if (Tools.stringEquals(name, HMainACT.class.getSimpleName()) && isNeedAnim) {
								intent.putExtra("isAnim", true);
								startActivity(intent);
								overridePendingTransition(R.anim.flip_left_in_noalpha, R.anim.flip_pause);
							} else {
								startActivity(intent);
							}
						}
					} else {
						showToast(R.string.net_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
