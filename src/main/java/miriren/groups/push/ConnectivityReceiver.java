package miriren.groups.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import miriren.groups.util.HLog;

/**
 * 网络变化（或要求重连）时连接或断开推送
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private NotificationService notificationService;
	private HLog log;

	public ConnectivityReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
		log = new HLog(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log.d("onReceive() action=" + intent.getAction());
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			log.d("Network connected");
			notificationService.connect();
		} else {
			log.e("Network unavailable");
			notificationService.disconnect();
		}
	}
}
