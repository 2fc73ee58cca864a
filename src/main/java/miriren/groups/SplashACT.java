/*
 * Starts the app from a splash screen and decides where to go next. If the launching intent lacks
 * the launcher category, it finishes and restarts itself through a main/launcher intent. Otherwise
 * it shows the splash layout and routes by stored state. With no saved number or password it goes
 * to the guide or start screen. With saved credentials and cached groups it loads the cache and
 * posts message 1 to open HMainACT. Otherwise it posts message 0 after 2000 ms, which registers
 * `ia` with the application so the login outcome picks the next screen.
 */
package miriren.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.DBUtil;
import miriren.groups.util.Hutils;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;

import java.util.Iterator;
import java.util.Set;

public class SplashACT extends Activity {
	private String phone;
	private String password;

	public static final int REQUEST_LOGIN = 0;
	public static final int REQUEST_LOGIN_RESULT_OK = 1;
	public static final int REQUEST_LOGIN_RESULT_CLEAR = 0;

	private DataCreator dataCreator;
	public static final int DIALOG_RETRY_CONNECT = 1;

	private XmlProtocol col;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getCategories() can return null when the intent has no categories, so the loop is
		// guarded and `b` stays false in that case.
		Set<String> s=this.getIntent().getCategories();
		boolean b=false;
		super.onCreate(savedInstanceState);
		dataCreator=Hutils.getDataCreator(this);
		if(s!=null){
			Iterator<String> i=s.iterator();
			while(i.hasNext()){
				// `b` becomes true if any category matches, so a launcher intent that also carries
				// other categories still counts.
				if(i.next().equals("android.intent.category.LAUNCHER")){
					b=true;
				}
			}
		}
		if(!b){
			// Not started with the launcher category: close and restart
			// this activity through a launcher intent.
			finish();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("miriren.groups",
					"miriren.groups.SplashACT");
			startActivityIfNeeded(intent, 0);
		}else{
		setContentView(R.layout.splash);
		// 没有号码 和密码的时候 转到启动页
		if (Tools.isEmpty(SettingHelper.getUserLastNumber(this))
				|| Tools.isEmpty(SettingHelper.getPwd(this))) {
			foward();
			return;
		}else{
			if (DBUtil.getGroupListCount(this) > 0) {
				String userid = null;
				
				// The uid comes from the current login data. Any exception there falls back to the
				// uid kept in settings.
				try {
					LoginData loginData = dataCreator.getLoginDataInstance();
					userid = loginData.uid;
					
				} catch (Exception e) {
					e.printStackTrace();
					userid = SettingHelper.getUserUid(this);
				}
				// Both caches are loaded synchronously on the UI thread before message 1 is
				// queued, so they are filled before the handler opens HMainACT.
				CacheHelper.getGroupListFromCache(dataCreator, userid);		
				CacheHelper.getGroupSummaryFromCache(dataCreator, userid);				
				handler.sendEmptyMessage(1);
				return;
			}
			else handler.sendEmptyMessageDelayed(0, 2000);
		}
		}
	}

	/**
	 * Login callbacks for the delayed path. Success opens the main screen through foward2();
	 * failure and error both return to the guide or start screen through foward().
	 */
	GroupsAppliction.IafterLogin ia = new GroupsAppliction.IafterLogin() {

		@Override
		public void onSucceed() {
			foward2();

		}

		@Override
		public void onFall() {
			foward();
		}

		@Override
		public void onError() {
			foward();
		}
	};

	/**
	 * Message 0 comes from the delayed path and hands `ia` to the application. Message 1 comes
	 * from the cached-groups path and goes straight to the main screen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GroupsAppliction app = (GroupsAppliction) getApplication();
				app.addAfterLoginTask(ia);
				break;

			case 1:
				// Both flags are set before HMainACT starts, so they are in place when it is
				// created.
				dataCreator.getFlagPOJO().groupListRef=true;
				dataCreator.getFlagPOJO().groupMainRef=true;
				Intent ten = new Intent();
				ten.setClass(SplashACT.this, HMainACT.class);
				startActivity(ten);
				finish();
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
				// Only REQUEST_LOGIN is handled. RESULT_OK loads the group list cache file, opens
				// HMainACT and finishes. Any other result, including REQUEST_LOGIN_RESULT_CLEAR,
				// only finishes. Other request codes go straight to super.
				switch (requestCode) {
				case REQUEST_LOGIN:
					if (resultCode == REQUEST_LOGIN_RESULT_OK) {
						CacheHelper.useCache(HandlerFactory.creator(
		                        51, this),"/data/data/miriren.groups/cache/grouplist.cache");
						Intent intent = new Intent(this, HMainACT.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
				}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		// The framework builds this dialog once for each id through showDialog. The cancel button
		// finishes the activity.
		case DIALOG_RETRY_CONNECT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.net_error)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
							
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/*
	 * 转到引导页或启动页
	 */
	private void foward() {
		Intent in = new Intent();
		// When the guide flag is off the guide screen opens; when it is on, the start screen
		// opens. Either way the splash screen then finishes.
		if(!SettingHelper.GuidIsOn(this))
		in.setClass(this, GuidACT.class);
		else in.setClass(this, StartACT.class);
		startActivity(in);
		finish();
	}

	/*
	 * 转到imain主页面
	 */
	private void foward2() {

		Intent in = new Intent();
		in.setClass(this, HMainACT.class);
		boolean firstReg = Hutils.getDataCreator(this).isFirstReg;

		startActivity(in);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Dropping a pending message 0 keeps the after-login task from being registered once the
		// user has backed out during the 2000 ms wait.
		handler.removeMessages(0);
		super.onBackPressed();
	}

}
