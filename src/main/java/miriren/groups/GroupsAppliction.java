/*
 * Holds process-wide state for the app: the parsed-data holder, two lazily built task pools, the
 * heartbeat timer, the push service, a shared executor and an image cache. Login runs through
 * login(). If the stored login data already reports ok, the heartbeat is started and the callback
 * runs at once. Otherwise a login XML request is queued on the GET pool, and HLoginDialg handles
 * the reply: it resets the status rows, stamps the login time, starts the heartbeat and then calls
 * back. Each heartbeat reply goes through pDialog, which may post a notification and always
 * broadcasts ACTION_HEARREQUEST. DOWN tasks are queued only once login data reports ok.
 */
package miriren.groups;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import miriren.core.task.Pacemaker;
import miriren.core.task.TaskPool;
import miriren.groups.act.MoreACT;
import miriren.groups.act.SetupACT;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.image.ImageCache;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.HeartRequestData;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.push.ServiceManager;
import miriren.groups.util.CrashHandler;
import miriren.groups.util.DBUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.ProdectsCommendDownAsy;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupsAppliction extends Application {
	//请求方法
	/**群网址*/
	public final static String request_group="/quan/real/group";
	/**活动*/
	public final static String request_activity="/quan/real/doing";
	/**图片*/
	public final static String request_pic="/quan/real/pic";
	/**语音*/
	public final static String request_voice="/quan/real/voice";
	/**微博*/
	public final static String request_weibo="/quan/real/weibo";
	/**动态*/
	public final static String request_dynamic="/quan/real/dynamic";
	/**投票*/
	public final static String request_vote="/quan/real/vote";
	/**现场*/
	public final static String request_vio="/quan/real/vio";
	/**用户信息*/
	public final static String request_user="/quan/real/user";
	/**现场*/
	public final static String request_doing="/quan/real/doing";
	/**讨论*/
	public final static String request_thread="/quan/real/thread";
	/**心跳首地址*/
	public final static String request_heartbeat="/quan/real/heartbeat";
	/**
	 * Type codes accepted by addTask; any other value makes addTask throw a RuntimeException.
	 */
	public static final int TASKTYPE_GET=1;//GET task
	public static final int TASKTYPE_DOWN=2;//HTTP DOWN task
	
	/**
	 * Base address; the request paths above are appended to it, so login posts to login_ip +
	 * request_user and the heartbeat to login_ip + request_heartbeat.
	 */
	public final static String login_ip = "http://api.groups.example";
	
	public final static String tuijian = "http://web.groups.example/rdmapp.action";
	/**请求的内容比例*/
	public final static double IMGSCALE=0.9;
	/**文字大小*/
	public static final int TEXT_SIZE=21;
	
	public static final String request_real="/quan/real";
	
	/**
	 * Created in onCreate; login and heartbeat state are read through it, so every method that
	 * uses it needs onCreate to have run first.
	 */
	private DataCreator dataCreator;
	private HLog log;
	public int screen_width,screen_height;
	//true表示 是从我的信息页面退出程序的
	public boolean isExit_from_myinfo=false;
	public static Handler handler=null;
	public boolean isUploadAddBook=false;

	/**
	 * Both pools stay null until the first addTask of their type creates them.
	 */
	TaskPool taskPool=null;
	TaskPool down=null;
	public List<String> notifiIdList=null;
	
	public ServiceManager pushManager = null;
	
	public NotificationManager myNotiManager;
	private CrashHandler crashHandler;
	
	public static boolean showServerMsg = false;
	public static boolean showUpdateDlg = false;
	/**
	 * Crash hook handed to CrashHandler in onCreate: it logs the throwable, relaunches StartACT
	 * and returns false.
	 */
	private CrashHandler.UncaughtExceptionHandlerFace catchExceptionHandlerFace=new CrashHandler.UncaughtExceptionHandlerFace() {
		
		@Override
		public boolean handlerException(Throwable ex) {
			log.d(ex.getMessage()+", "+ex.toString());
			log.d("==================handlerException==================");
			reLoginACT();
			log.d("==================jump LoginACT==================");
			return false;
		}
	};
	/**
	 * NEW_TASK is required because the activity is started from the Application context rather
	 * than from an Activity.
	 */
	private void reLoginACT(){
		Intent intent = new Intent(this, StartACT.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
	/**
	 * Reply callback for the heartbeat request; hit reads the heartbeat data held by dataCreator,
	 * and error only logs.
	 */
	HDialog pDialog = new HDDialog() {

		public void hit() {// 提示框

			try {
				log.d("心跳 ："
						+ dataCreator.getHeartRequestDataInstance().isOk() + " 内容:"
						+ dataCreator.getHeartRequestDataInstance().ty);
				
				if (dataCreator.getHeartRequestDataInstance().isOk()) {
					
					log.d(dataCreator.getLoginDataInstance().hea_gap+" pacemaker : "
							+ dataCreator.getHeartRequestDataInstance().z);
					
					try {
						// Stores the server's interval in heaGap, and a non-numeric value falls
						// back to 15; the running pacemaker keeps the period it was started with.
						heaGap = Integer.parseInt(dataCreator.getHeartRequestDataInstance().hea_gap);
					} catch (Exception e) {
						e.printStackTrace();
						
						heaGap = 15;
					}
					if (SettingHelper.MsgIsOn(GroupsAppliction.this)) {//显示推送消息
						showNotify();
					}
				}

				log
						.d("心跳动态数 :"+dataCreator.getHeartRequestDataInstance().dc);
				// Sent whether or not the heartbeat reports ok, so receivers hear of every reply;
				// an exception earlier in hit skips it.
				sendBroadcast(new Intent(Intents.ACTION_HEARREQUEST));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void error() {// 错误信息
			log.e("心跳失败");
		}

	};
	
	public DataCreator getDataCreator() {
		return dataCreator;
	}
	private Pacemaker pacemaker = null;
	/**
	 * Heartbeat period in minutes; startPacemaker multiplies it by 60 * 1000, so the default 15
	 * gives 900000 ms.
	 */
	int heaGap = 15;
	
	public void onCreate() {
		// The notification manager, dataCreator and log are set up before the crash handler, whose
		// hook writes to log.
		myNotiManager =(NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		this.dataCreator = new DataCreator(this);
		this.log = new HLog(this);
		// Creates hidden camera folders on external storage when they are absent; existing folders
		// are left as they are.
		File file = new File("/sdcard/DCIM/.Camera0");
		if(!file.exists())
			file.mkdirs();
		File file1 = new File("/sdcard/DCIM/.Camera1");
		if(!file1.exists())
			file1.mkdirs();
		File file2 = new File("/sdcard/DCIM/.Camera2");
		if(!file2.exists())
			file2.mkdirs();
		File file3 = new File("/sdcard/DCIM/Camera/.big");
		if(!file3.exists())
			file3.mkdirs();
		File file4=new File("/sdcard/DCIM/.Camera");
		if(!file4.exists())
			file4.mkdirs();
		// The screen size is read once at startup and not refreshed afterwards.
		screen_width = getResources().getDisplayMetrics().widthPixels;
		screen_height = getResources().getDisplayMetrics().heightPixels;
		crashHandler=CrashHandler.getInstance();
		crashHandler.init(this, catchExceptionHandlerFace);
		
		// Push starts here only when a user uid is already saved.
		startPushService();
		super.onCreate();
	}
	
	public void onTerminate() {
		
		super.onTerminate();
	}
	/**
	 * @param t
	 * @param type
	 *            task 類型
	 */
	public void addTask(TaskPool.Task t, int type) {
		// Each pool is created on first use with the constructor arguments shown, then reused for
		// every later task of that type.
		switch (type) {
		case TASKTYPE_GET:
			if (taskPool == null)
				
				taskPool = new TaskPool(1, 10, 10000);

			taskPool.addTask(t);
			break;
		case TASKTYPE_DOWN:
			if (down == null) {
				down = new TaskPool(1, 15, 10000);
			}
			// A DOWN task is dropped silently unless login data reports ok; an exception while
			// reading it also leaves b false, so t never runs.
			boolean b=false;
			try{
				b=dataCreator.getLoginDataInstance().isOk();
				
			}catch(Exception e){}
			
			if (b)
				down.addTask(t);
			break;
		default:
			throw new RuntimeException("task type error");

		}

	}

	/**
	 * 登陆之后才能执行的任务，如果当前已经保持连接，IafterLogin.onSucceed()会立即执行
	 * 否则，先加入登陆任务，在登陆完成后回调
	 * @param i	需要在登陆之后执行的任务
	 */
	public void addAfterLoginTask(IafterLogin i){
		// login decides between running the callback immediately and queuing a login request
		// first.
		login(i);
		
	}
	/**
	 * Only the GET pool is invalidated; the DOWN pool is left untouched.
	 */
	public void closeTask() {
		if (taskPool != null)
			taskPool.invalid();
	}

	/**
	 * Static refresh flag shared across the process; writes go through the synchronized onRefResh.
	 */
	private static Boolean onRefresh=false;
	public static boolean isOnRefresh(){return GroupsAppliction.onRefresh;}
	
	private static synchronized void onRefResh(boolean b){
		GroupsAppliction.onRefresh=b;
	} 
	
	public static void startRefResh(){
		GroupsAppliction.onRefResh(true);
	}
	public static void stopRefResh(){
		GroupsAppliction.onRefResh(false);
	}
	
	/***
	 * 
	 * @param i
	 *            登陆后的回调
	 */
	void login(IafterLogin i) {
		// Any exception while reading login data counts as not logged in, so a fresh login request
		// is sent.
		boolean loginIsOk=false;
		try{
			loginIsOk=dataCreator.getLoginDataInstance().isOk();
		}catch(Exception e){
			e.printStackTrace();
		}
		if (loginIsOk) {
			// If the heartbeat fails to start, the error is swallowed so that onSucceed still
			// runs.
			try {
				startPacemaker();//登录状态下保持心跳
			} catch (Exception e) {
				e.printStackTrace();
			}
			i.onSucceed();
		}else{
		// Credentials come from saved settings; the reply goes to an HLoginDialg that relays the
		// outcome to i.
		XMLRequestBodyers.LoginXml lx = new XMLRequestBodyers.LoginXml(this);
		lx.tel = SettingHelper.getUserNumber(this);
		lx.em = SettingHelper.getUserLastNumber(this);
		lx.pwd = SettingHelper.getPwd(this);
		// creator, String url, byte[] body,HDialog dialog,Context c
		XmlProtocol lxp = new XmlProtocol(HandlerFactory.creator(
				2, this), login_ip
				+ request_user, lx.toXml().getBytes(),
				new HLoginDialg(i), this);
		addTask(lxp.asTask(), TASKTYPE_GET);
		}
	}
	
	//心跳xml生成
	XMLRequestBodyers.HeartRequestXml heartRequestXml;
	/**
	 * Kept as a field so the timer task can reset it with a fresh body after each run.
	 */
	XmlProtocol heartbeatProtocol;
	/**
	 * 启动心跳
	 * @throws Exception 
	 */
	public void startPacemaker() throws Exception {
		
		try{
		// While a pacemaker exists, repeat calls do nothing; stopPacemaker clears it so a later
		// call can start again.
		if (pacemaker == null) {
			pacemaker = new Pacemaker();
			heartRequestXml = new XMLRequestBodyers.HeartRequestXml(this);
			LoginData loginData = null;
			
			try {
				loginData = dataCreator.getLoginDataInstance();
				// Missing login data aborts the start; the outer catch sets pacemaker back to null
				// so a later call retries instead of being blocked by the guard.
				if (loginData == null) {
					throw new NullPointerException("login data is null");
				}
			} catch (Exception e) {
				throw e;
			}
			
			heartRequestXml.w = loginData.mn;
			heartbeatProtocol = new XmlProtocol(HandlerFactory.creator(
				302, this), login_ip
				+ request_heartbeat, heartRequestXml.toXml().getBytes(),
				pDialog, this);
			TaskPool.Task t = new TaskPool.Task() {

				@Override
				public void execute() {
					try {
						// After each send the protocol is reset with a new handler and newly built
						// XML, so the next tick sends a fresh request body.
						heartbeatProtocol.asTask().execute();
						heartbeatProtocol
								.reset(HandlerFactory.creator(
										302,
										GroupsAppliction.this), login_ip
										+ request_heartbeat, heartRequestXml
										.toXml().getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			try {
				// An empty hea_gap gives 15 minutes; a value of "5" gives 5 * 60 * 1000 = 300000
				// ms between ticks.
				heaGap = Tools.isEmpty(loginData.hea_gap)?15:Integer.parseInt(loginData.hea_gap);
			} catch (Exception e) {
				e.printStackTrace();
				heaGap = 15;
			}
			
			pacemaker.start(t, heaGap *60 * 1000);// 执行心跳程序
			// HService runs alongside the heartbeat, and stopPacemaker stops it.
			startService(new Intent(this, HService.class));
		}
		}catch(Exception e){
			pacemaker=null;
			throw e;
		}	
	}

	/**
	 * With no pacemaker this still stops HService and leaves pacemaker null.
	 */
	public void stopPacemaker() {
		if(pacemaker!=null)
			pacemaker.stop();
		pacemaker=null;
		stopService(new Intent(this, HService.class));
	}

	/** 心跳获取数据后提示 */
	private void showNotify() {
		try {
			HeartRequestData hrd = dataCreator
					.getHeartRequestDataInstance();
			String content = hrd.z;
			// The notification opens HnotifyShowACT with the heartbeat text z and id w; that
			// activity uses the id to end the heartbeat.
			Intent notifyIntent = new Intent(this,HnotifyShowACT.class);
			notifyIntent.putExtra("content", content).putExtra("hid", hrd.w);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with request
			// code 0, so tapping shows the latest message.
			PendingIntent appIntent = PendingIntent.getActivity(this, 0,
					notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			Notification myNoti = new Notification();

			myNoti.icon = R.drawable.icon;
			String str=getString(R.string.havenewmsg);
			myNoti.tickerText =str;

			myNoti.setLatestEventInfo(this, getString(R.string.app_name), str,
					appIntent);
			// notificationId stays 0 in this code, so a new message replaces the previous
			// notification, and HnotifyShowACT cancels that same id.
			myNotiManager.notify(notificationId, myNoti);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int notificationId = 0;

	/**
	 * 推荐APK的下载任务
	 */
	public ArrayList<ProdectsCommendDownAsy>apkDownTasks=new ArrayList<ProdectsCommendDownAsy>();
	
	/**
	 * Push is started only for a non-blank uid; an existing ServiceManager is reused, but
	 * startService is still called every time.
	 */
	public void startPushService() {
		String uid = SettingHelper.getUserUid(this);
		if (uid != null && !uid.trim().equals("")) {
			Log.e("push", "开启push监听……");
			if(pushManager == null) {
				Log.e("push", "初始化push监听……");
				pushManager = new ServiceManager(this);
				pushManager.setNotificationIcon(R.drawable.icon);
			} else {
				Log.e("push", "push监听已存在，不需要重新初始化……");
			}
			pushManager.startService();//启动推送service
		} else {
			Log.e("push", "未登录状态，不需要开启push监听……");
		}
	}

	/**
	 * Clearing pushManager makes the next startPushService build a new ServiceManager.
	 */
	public void stopPushService() {
		if(pushManager != null) {
			Log.e("push", "停止push监听……");
			pushManager.stopService();
			pushManager=null;
		}
	}
	/**
	 * Deletes every row at URI_G_S and inserts one row of fixed values; saveLoginTime later
	 * updates that row's _date column, so HLoginDialg calls this first.
	 */
	public void clearS_DB(){
		ContentResolver r=getContentResolver();
		r.delete(GroupSContentProvider.URI_G_S, null, null);
		ContentValues values=new ContentValues();
		values.put("_date", "0.0000000000000");
		values.put("_exit", "1.0");
		values.put("logout", "2.0");
		values.put("recommend_groupname", "3.0");
		values.put("self_groupname", "4.0");
		values.put("guide_newgroup", "5.0");
		values.put("self_newgroup", "6.0");
		values.put("new_contact", "7.0");
		values.put("other", "8.0");
		values.put("send_sms", "9.0");
		values.put("camera", "10.0");
		values.put("send_all_sms", "11.0");
		values.put("_call", "12.0");
		values.put("_invite", "13.0");
		values.put("_updata", "14.0");
		values.put("_more", "15.0");
		r.insert(GroupSContentProvider.URI_G_S, values);
	}
	public void saveLoginTime(){
		String time=System.currentTimeMillis()+"";
		ContentResolver r=getContentResolver();
		ContentValues cv=new ContentValues();

		// _date keeps a "0." prefix followed by the current millis, so a clock reading of 12345 is
		// stored as "0.12345".
		cv.put("_date", "0."+time);
		r.update(GroupSContentProvider.URI_G_S, cv, null, null);
	}
	/**
	 * Threads are named with a counter that starts at 1 and rises by one per thread.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "GreenDroid thread #" + mCount.getAndIncrement());
        }
    };
    private static final int CORE_POOL_SIZE = 5;
    
    private ExecutorService mExecutorService;

    /**
     * Return an ExecutorService (global to the application), with a fixed number of threads.
     *
     * @return an ExecutorService
     */
	public ExecutorService getExecutor() {
        // Built with five fixed threads on the first call and reused afterwards.
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
        }
        return mExecutorService;
    }
    
    private ImageCache mImageCache;
    public ImageCache getImageCache() {
        // Built on the first call and reused afterwards.
        if (mImageCache == null) {
            mImageCache = new ImageCache(this);
        }
        return mImageCache;
    }
    
    /**
     * @return a class which extends Activity that will be launched from this application. Return null if not applicable.
     */
    public Class<?> getHomeActivityClass() {
        // By default return null
        return null;
    }
    
    /**
     * @return an intent to start the main application activity. Returns null by default.
     */
    public Intent getMainApplicationIntent() {
        return null;
    }

    public interface OnLowMemoryListener {
        void onLowMemoryReceived();
    }
    
    /**
     * Weak references keep registration from holding listeners alive; cleared entries are pruned
     * by unregister and onLowMemory.
     */
    private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();
    
    public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null) {
            mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
        }
    }
    
    public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null) {
            int i = 0;
            // The index advances only when nothing is removed, so the element that shifts into
            // slot i is not skipped.
            while (i < mLowMemoryListeners.size()) {
                final OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
                if (l == null || l == listener) {
                    mLowMemoryListeners.remove(i);
                } else {
                    i++;
                }
            }
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        int i = 0;
        // Same pruning loop; live listeners are notified in registration order.
        while (i < mLowMemoryListeners.size()) {
            final OnLowMemoryListener listener = mLowMemoryListeners.get(i).get();
            if (listener == null) {
                mLowMemoryListeners.remove(i);
            } else {
                listener.onLowMemoryReceived();
                i++;
            }
        }
    }

	/**
	 * Login reply callback that maps the outcome onto the IafterLogin passed to login.
	 */
	class HLoginDialg extends HDDialog {
		IafterLogin callback;

		public HLoginDialg(IafterLogin i) {
			super();
			callback = i;
		}

		public void error() {
			Toast.makeText(GroupsAppliction.this, R.string.login_faild,
					Toast.LENGTH_LONG).show();
			// onError is reached from this error path; a rejected login goes to onFall instead.
			callback.onError();
		}

		public void hit() {
			try {
				if (dataCreator.getLoginDataInstance().isOk()) {//登陆成功后，保存登陆时间
					// Order matters: the status row is reset, then the new row gets the login
					// time, then the heartbeat starts.
					clearS_DB();//重置状态位
					saveLoginTime();//保存登录时间
					startPacemaker();//登录后启动心跳
					dataCreator.getLoginDataInstance().telephonyNumber=SettingHelper.getUserNumber(GroupsAppliction.this);
					//登录后，需要显示后台的推送消息
					showServerMsg = true;
					// A non-empty url in the login data raises showUpdateDlg.
					if (!Tools.isEmpty(dataCreator.getLoginDataInstance().url)){
						showUpdateDlg = true;
					}
					// The callback runs before the login data is saved to the database, so a throw
					// in onSucceed skips the save and ends in the catch.
					callback.onSucceed();
					DBUtil.saveLoginData(getContentResolver(),dataCreator.getLoginDataInstance()); 
				} else {
					// For a rejected login, srsh_s4 from the login data is shown as the toast
					// message.
					callback.onFall();
					Toast.makeText(GroupsAppliction.this,
							dataCreator.getLoginDataInstance().srsh_s4,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception here, including one from startPacemaker, is reported as onFall
				// with a generic failure toast.
				e.printStackTrace();
				Toast.makeText(GroupsAppliction.this, R.string.login_faild,
						Toast.LENGTH_LONG).show();
				callback.onFall();
			}

		}
	}
	/**
	 * Callback for login-gated work: onSucceed after a good login, onFall when login is rejected
	 * or handling throws, onError from HLoginDialg.error.
	 */
	public interface IafterLogin{
		/**
		 * 在登陆成功执行的操作
		 */
		void onSucceed();
		/**
		 * 在登陆失败后执行的操作
		 */
		void onFall();
		
		void onError();
	}
	/**
	 * Static activity references; nothing in this code assigns them.
	 */
	public static HMainACT mHMainACT;
	
	public static MoreACT mMoreACT;
	
	public static SetupACT mSetupACT;
}
