/*
 * Turns incoming PushData into either a status-bar notification or, when notifications are off or
 * the app is already in front, app broadcasts that let the running screens update. Every posted
 * notification id goes into a static list shared by all instances, so clearAllNotification can
 * later cancel them all. The context is static too, so each new instance replaces it for every
 * instance.
 */
package miriren.groups.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.act.TrendsLetterMessageACT;
import miriren.groups.po.PushData;
import miriren.groups.util.HLog;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Notifier {
	/**
	 * Supplies both the PendingIntent request code and the notification id; distinct request codes
	 * keep one pending intent from reusing an earlier one's extras.
	 */
	private static final Random		random	=	new Random(System.currentTimeMillis());
	private static Context				context;
	private SharedPreferences		sharedPrefs;
	private NotificationManager		notificationManager;
	private HLog log;
	
	public Notifier(Context context) {
		Notifier.context =	context;
		this.sharedPrefs = SettingHelper.getSharedPrefs(context);
		this.notificationManager =
		(NotificationManager)context.getSystemService(Context.
		NOTIFICATION_SERVICE);
		// Created only once, so ids from all instances build up in the same list until cleared.
		if (notificationId == null)
			notificationId = new ArrayList<Integer>();
		log =new HLog(this);
	}
	
	public void notify(PushData data) {
		try{
			log.d("notify()===============>" + data);
			boolean isShowNotifi = true;
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager
					.getRunningTasks(10);

			// Only the first task is checked: if its base activity belongs to this package, the
			// app counts as in front and no notification is shown.
			if (rti != null && rti.size() > 0) {
				if (rti.get(0).baseActivity.getPackageName().equals(
						context.getPackageName())) {
					isShowNotifi = false;
				}
			}
			if (isNotificationEnabled() && isShowNotifi) {
				if (isNotificationToastEnabled()) {
					Toast.makeText(context, data.getMessage(),Toast.LENGTH_LONG).show();
				}
				Notification notification = new Notification();
				notification.icon = getNotificationIcon();

				notification.defaults = Notification.DEFAULT_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.when = System.currentTimeMillis();
				notification.tickerText = data.getMessage();

				
				Intent intent;
				intent = new Intent(context,TrendsLetterMessageACT.class);// 来自push通知
				// For client 2 with a non-empty type, the target extra is 0 when type matches 1
				// and 1 otherwise, for example type "1" gives 0 and "3" gives 1.
				if(Tools.stringEquals(data.getClient(), 2)&&!Tools.isEmpty(data.type)){
					intent.putExtra("target", Tools.stringEquals(data.type, 1)?0:1);
				}
				intent.putExtra("NOTIFICATION_DATA", data);
				intent.putExtra("IS_PUSH_STARTED", "IS_PUSH_STARTED");

				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent pi =
				PendingIntent.getActivity(context, random.nextInt(), intent,0);
				
				notification.setLatestEventInfo(context, data.getTitle(),data.getMessage(), pi);

				int id = random.nextInt();
				notificationId.add(new Integer(id));
				notificationManager.notify(id, notification);
			} else {
				log.e("Notificaitons disabled.");
				Intent intent = new Intent("IS_PUSH_STARTED");
				if(Tools.isNumeric(data.num)){
					int num=Integer.parseInt(data.num);
					SettingHelper.savePushDiscussMsg(context,data.type,num==0?1:num);
				}
				if(Tools.stringEquals(data.agntype, 1)){
					Intent fresh_group = new Intent("IS_PUSH_STARTED_FRESH_GROUP");
					context.sendBroadcast(fresh_group);
				}
				
				
				context.sendBroadcast(intent);
			}	
		}catch(Exception ex){
			ex.printStackTrace();
			log.d("sendBroadcast Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Cancels every recorded id and then empties the list; an empty or missing list only logs.
	 */
	public void clearAllNotification(){
		
		if(notificationId!=null&&notificationId.size()>0){
			log.d("notification count:"+notificationId.size());
			NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			for(int i=0;i<notificationId.size();i++){
				mNM.cancel(notificationId.get(i));
			}
			notificationId.clear();
		}else{
			log.e("notification is null");
		}
		
	}
	
	private int getNotificationIcon() {
		// Falls back to the app icon; notifications default to on and toasts default to off.
		return sharedPrefs.getInt("NOTIFICATION_ICON",R.drawable.icon);
	}

	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED",true);
	}

	private boolean isNotificationToastEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED",false);
	}
	
	public static	List<Integer> notificationId;
	
	
}
