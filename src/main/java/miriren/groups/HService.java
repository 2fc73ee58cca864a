/*
 * An empty service whose only state is the static RUNING flag, set in onCreate and cleared in
 * onDestroy; onBind returns null, so the service can only be started, never bound.
 */
package miriren.groups;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用后台服务（action为Intents.ACTION_SERVICE），RUNING表示服务正在运行
 */
public class HService extends Service {

	public static boolean RUNING = false;

	@Override
	public void onCreate() {
		super.onCreate();
		RUNING = true;
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before super.onDestroy(), so it is already false while the service
		// is being torn down.
		RUNING = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
