package miriren.groups.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import miriren.groups.util.Constants;
import miriren.groups.util.HLog;
import miriren.groups.util.SettingHelper;

/**
 * 推送服务管理：保存推送设置，启动、停止NotificationService
 */
public class ServiceManager {

	private Context context;
	private SharedPreferences sharedPrefs;
	private HLog log;

	public ServiceManager(Context context) {
		this.context = context;
		log = new HLog(this);
		sharedPrefs = SettingHelper.getSharedPrefs(context);
		// XmppManager从这里读取推送服务器
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(Constants.XMPP_HOST, Constants.PUSH_XMLPPHOST);
		editor.putInt(Constants.XMPP_PORT, Constants.PUSH_XMLPPPORT);
		editor.commit();
	}

	/**
	 * 通知栏图标，Notifier读取
	 */
	public void setNotificationIcon(int iconId) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(Constants.NOTIFICATION_ICON, iconId);
		editor.commit();
	}

	public void startService() {
		log.d("startService()...");
		context.startService(serviceIntent());
	}

	public void stopService() {
		log.d("stopService()...");
		context.stopService(serviceIntent());
	}

	// 服务的action加上本应用包名，Android 5.0以后服务intent须是显式的
	private Intent serviceIntent() {
		return NotificationService.getIntent().setPackage(context.getPackageName());
	}
}
