package miriren.groups.push;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import miriren.groups.util.HLog;

/**
 * 手机数据连接接通时连接推送
 */
public class PhoneStateChangeListener extends PhoneStateListener {

	private NotificationService notificationService;
	private HLog log;

	public PhoneStateChangeListener(NotificationService notificationService) {
		this.notificationService = notificationService;
		log = new HLog(this);
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		log.d("onDataConnectionStateChanged() state=" + state);
		if (state == TelephonyManager.DATA_CONNECTED) {
			notificationService.connect();
		}
	}
}
