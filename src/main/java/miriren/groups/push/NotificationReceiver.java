package miriren.groups.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miriren.groups.po.PushData;
import miriren.groups.util.Constants;
import miriren.groups.util.HLog;

/**
 * 收到XmppManager转来的推送通知，交给Notifier显示
 */
public class NotificationReceiver extends BroadcastReceiver {

	private HLog log = new HLog(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		log.d("onReceive() action=" + intent.getAction());
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
			PushData data = (PushData) intent.getExtras().get(Constants.NOTIFICATION_DATA);
			new Notifier(context).notify(data);
		}
	}
}
