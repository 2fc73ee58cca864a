/*
 * Keeps a push connection running in the background. When created, the service settles on a device
 * ID and either starts the XMPP connection through XmppManager directly or first asks the server
 * for the push account bound to the current user. Server requests are XmlProtocol tasks queued on
 * the application. Their callbacks retry by posting START_BIND (bind again) or GET_BIND (fetch
 * again) to mHandler after a delay. Connection work goes through TaskSubmitter onto one
 * single-thread executor, so start, connect and disconnect run one at a time in submission order,
 * and onDestroy removes the receivers, disconnects and then shuts that executor down.
 */
package miriren.groups.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import miriren.groups.GroupsAppliction;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.BaseHandler;
import miriren.groups.parser.GetPushTokHandler;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationService extends Service {

	/**
	 * Set in onCreate; bindPushAccount and getPushAccountServer read the user uid from it and
	 * queue their requests on it, so both need onCreate to have run.
	 */
	private static GroupsAppliction application;
	
	public  static final int START_BIND = 100;
	public  static final int GET_BIND = 200;
	
	private TelephonyManager		telephonyManager;	
	private SharedPreferences		sharedPrefs;
	private String deviceId;
	private XmppManager xmppManager;
	/**
	 * Static, so getIntent can log without an instance; each constructor and onCreate replace it.
	 */
	private static HLog log;
	

	private String ip_real="http://api.first-host.example/api/real/";
	
	/**
	 * Created with the thread that builds the service, so retries posted here run back on that
	 * thread. The same handler is given to XmppManager.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case START_BIND:
				// Credentials come from preferences each time, so a retry uses whatever is stored
				// then; if nothing is stored the values are null and are passed on unchanged.
				SharedPreferences sp=SettingHelper.getSharedPrefs(NotificationService.this);
				String name=sp.getString("XMPP_USERNAME", null);
				String pass=sp.getString("XMPP_PASSWORD", null);
				bindPushAccount(name,pass);
				break;
			case GET_BIND:
				getPushAccountServer();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	private BroadcastReceiver notificationReceiver =
	new NotificationReceiver();
	private BroadcastReceiver connectivityReceiver =
	new ConnectivityReceiver(this);
	private PhoneStateListener phoneStateListener =
	new PhoneStateChangeListener(this);

	private ExecutorService executorService;
	private TaskSubmitter taskSubmitter;
	private NotificationService.TaskTracker taskTracker;
	
	
	public class TaskSubmitter {

		final NotificationService notificationService;

		public TaskSubmitter(NotificationService notificationService) {
			this.notificationService = notificationService;
		}

		/**
		 * Returns null when the executor is shut down or terminated, or when the task is null. No
		 * caller here checks the result, so work submitted after stop() is dropped without notice.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!notificationService.getExecutorService().isTerminated()
			&& !notificationService.getExecutorService().isShutdown()
			&& task != null) {
				result = notificationService.getExecutorService().submit(task);
			}
			return result;
		}

	}
	
	
	/**
	 * Counter whose updates lock on the service's tracker object, which is this instance, so
	 * increase and decrease never overlap.
	 */
	public class TaskTracker {

		final NotificationService notificationService;
		public int count;

		public TaskTracker(NotificationService notificationService) {
			this.notificationService = notificationService;
			this.count = 0;
		}

		public void increase() {
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count++;
				String name =SettingHelper.getUserLastNumber(NotificationService.this);
				
				log.d("Incremented task count to " + count +", name:"+name);
			}
		}

		public void decrease() {
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count--;
				log.d("Decremented task count to " + count);
			}
		}

	
	}
	
	public NotificationService() {
		log = new HLog(this);
		// One worker thread means queued connection tasks never run at the same time.
		this.executorService = Executors.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
		this.taskTracker = new TaskTracker(this);
		// The requests use ip_real, so they go to this address and not the one in the field
		// initialiser; onCreate sets the same value again.
		ip_real="http://api.second-host.example/quan/real";
	}

	@Override
	public void onCreate() {
		log.d("onCreate()...");
		application = (GroupsAppliction)super.getApplication();
		telephonyManager =
		(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		sharedPrefs = SettingHelper.getSharedPrefs(this);
		log = new HLog(this);
		ip_real="http://api.second-host.example/quan/real";
		// Get and save device ID
		deviceId = telephonyManager.getDeviceId();
		SettingHelper.saveDeviceId(this, deviceId);
		// Catches a missing or placeholder ID. For example "000000000000000" matches "0+" and
		// falls back. The raw value was already saved above, before this replacement.
		if (deviceId == null || deviceId.trim().length() == 0 ||deviceId.matches("0+")) {
			if (SettingHelper.getSharedPrefs(this).contains("EMULATOR_DEVICE_ID")) {
				deviceId = sharedPrefs.getString("EMULATOR_DEVICE_ID", "");
			} else {
				// Built once from a time-seeded random long, which may be negative (for example
				// "EMU-4821..."). It is then stored so later runs reuse the same ID.
				deviceId = "EMU" + new Random(System.currentTimeMillis()).nextLong();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("EMULATOR_DEVICE_ID", deviceId);
				editor.commit();
			}
		}
		log.d("deviceId=" + deviceId);
		// Initialize manager
		xmppManager = new XmppManager(this,mHandler);
		// Needs xmppManager, and connectPushService returns early if it is null.
		connectPushService();
	}
	
	/*
	 * 建立连接
	 */
	public void  connectPushService(){
		if(xmppManager==null){
			log.e("管理器未初始化，退出连接……");
			return;
		}
		
		// An already registered manager skips the server lookup and goes straight to start() on
		// the executor.
		if(xmppManager.isRegistered()){
			taskSubmitter.submit(new Runnable() {
				public void run() {
					NotificationService.this.start();
				}
			});

		}else{
			getPushAccountServer();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	log.d("onStart()...");
	
	

	}
	
	/*
	 * 向服务器绑定push账户
	 */
	public void bindPushAccount(String name,String pass){
		String uid=SettingHelper.getUserUid(application);
		log.d("第一次生成账户，绑定push服务 id:"+uid+" : "+name);
		// Without a uid nothing is sent and no retry is scheduled, so binding waits for the next
		// call.
		if(Tools.isEmpty(uid)){
			return;
		}
		HDialog dialog=new HDDialog() {	
			@Override
			public void hit() {
				log.d("------------- hit -----------");
				try{
					BaseData data=application.getDataCreator().getIsOk();
					if(data!=null&&data.isOk()){
						log.d("服务绑定成功");
						//绑定服务成功后xmpp重新登录
						NotificationService.this.xmppManager.submitLoginTask(false);
						NotificationService.this.mHandler.sendEmptyMessageDelayed(GET_BIND, 5000);
					}else{
						log.e("=====绑定失败，重新绑定=========");
						// Keeps rebinding every 500 ms for as long as the server does not answer
						// OK.
						mHandler.sendEmptyMessageDelayed(START_BIND, 500);
					}
				}catch(Exception ex){
					// An exception thrown while reading the result only logs, with no retry.
					ex.printStackTrace();
					log.e("绑定失败:"+ex.getMessage());
				}
			}
			@Override
			public void error() {
				log.e("=====绑定失败，重新绑定=========");
				mHandler.sendEmptyMessageDelayed(START_BIND, 500);
			}

			
		};
		XMLRequestBodyers.PushBindXML xml=new XMLRequestBodyers.PushBindXML(this);
		xml.bindName=name;
		xml.bindPass=pass;
		
		XmlProtocol pushCol=new XmlProtocol(new BaseHandler(this),ip_real,xml.toXml().getBytes(),dialog,application);
		application.addTask(pushCol.asTask(),1);
		
	}
	
	
	
	/**
	 * 从服务器获取绑定信息
	 */
	private void getPushAccountServer(){
		String uid=SettingHelper.getUserUid(application);
		if(Tools.isEmpty(uid)){
			return;
		}
		HDialog dialog=new HDDialog() {	
			@Override
			public void hit() {
				try{
					
					BaseData data=application.getDataCreator().getIsOk();
					String bname=SettingHelper.getSharedPrefs(NotificationService.this).getString("XMPP_USERNAME", null);
					log.d("==请求名稱==="+bname);
					// A stored username shorter than 30 characters, for example a 12-character
					// one, skips the OK check and calls connect() instead of start().
					if(!Tools.isEmpty(bname)&&bname.length()>=30){
						if(data!=null&&data.isOk()){
							log.i("=====绑定账户信息获取成功 =========");
							taskSubmitter.submit(new Runnable() {
								public void run() {
									NotificationService.this.start();
								}
							});
						}else{
							log.d("=====绑定账户信息获取失败，重新获取 =========");
							// A username that looks valid but gets a non-OK reply makes the
							// service fetch again in five seconds.
							mHandler.sendEmptyMessageDelayed(GET_BIND, 5000);
						}
					}else{
						log.d("name:"+bname+" has error, start reconnect");
						connect();
					}
				}catch(Exception ex){
					ex.printStackTrace();
					log.e("=====绑定账户信息获取失败，重新获取 error=========");
					mHandler.sendEmptyMessageDelayed(GET_BIND, 5000);
				}
			}

			
			@Override
			public void error() {
				log.e("=====绑定账户信息获取失败，重新获取=========");
				// When the request fails, the service still starts the connection with whatever
				// account is already stored.
				taskSubmitter.submit(new Runnable() {
					public void run() {
						NotificationService.this.start();
					}
				});
			}
		};
		
		XMLRequestBodyers.GetPushTokXML xml=new XMLRequestBodyers.GetPushTokXML(this);
		
		XmlProtocol placeCol=new XmlProtocol(new GetPushTokHandler(this),ip_real,xml.toXml().getBytes(),dialog,application);
		application.addTask(placeCol.asTask(),1);
		
		
	}
	
	@Override
	public void onDestroy() {
		log.d("onDestroy()...");
		// Runs even if start() never ran, which is why each unregister step catches exceptions.
		stop();
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		log.d("onBind()...");
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		log.d("onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log.d("onUnbind()...");
		// Returning true makes the system call onRebind, not onBind, when a client binds again.
		return true;
	}

	
	public static Intent getIntent() {
		// May be called before any instance exists, so a logger is created here if needed.
		if(log==null){
			log =new HLog(NotificationService.class);
		}
		log.d("get service intent.....");
		return new Intent("lianluoquan.groups.push.NotificationService");
	}
	public ExecutorService getExecutorService() {
		return executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}

	public String getPushDeviceId() {
		return deviceId;
	}
	
	public void connect() {
		log.d("connect()...");
		taskSubmitter.submit(new Runnable() {
			public void run() {
				NotificationService.this.getXmppManager().connect();
			}
		});
	}

	public void disconnect() {
		log.d("disconnect()...");
		taskSubmitter.submit(new Runnable() {
			public void run() {
				NotificationService.this.getXmppManager().disconnect();
			}
		});
	}

	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("lianluoquan.push.SHOW_NOTIFICATION");
		filter.addAction("lianluoquan.push.NOTIFICATION_CLICKED");
		filter.addAction("lianluoquan.push.NOTIFICATION_CLEARED");
		Util.registerOwnReceiver(this, notificationReceiver, filter);
	}

	private void unregisterNotificationReceiver() {
		try{
		// unregisterReceiver throws if the receiver was never registered, for example when start()
		// never ran.
		unregisterReceiver(notificationReceiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void registerConnectivityReceiver() {
		log.d("registerConnectivityReceiver()...");

		// Phone data-connection changes reach phoneStateListener, alongside the connectivity
		// broadcasts below.
		telephonyManager.listen(phoneStateListener,
		PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("lianluoquan.push.ACTION_RECONNECT");
		Util.registerOwnReceiver(this, connectivityReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		log.d("unregisterConnectivityReceiver()...");
		try{
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
			unregisterReceiver(connectivityReceiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reached on the executor thread through submit, so the receiver registration and the
	 * connection happen off the handler's thread.
	 */
	private void start() {
		log.d("start()...");
		registerNotificationReceiver();
		registerConnectivityReceiver();
		xmppManager.connect();
	}

	private void stop() {
		log.d("stop()...");
		unregisterNotificationReceiver();
		unregisterConnectivityReceiver();
		xmppManager.disconnect();
		// Tasks already queued still run, but after this TaskSubmitter returns null and accepts no
		// new work.
		executorService.shutdown();
	}	
	
}
