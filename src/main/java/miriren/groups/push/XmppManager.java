package miriren.groups.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import miriren.groups.po.PushData;
import miriren.groups.util.Constants;
import miriren.groups.util.HLog;
import miriren.groups.util.SettingHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 推送的XMPP连接：连接、注册账户、登录，收到的通知转给NotificationReceiver。
 * 各步骤作为任务依次交给NotificationService的线程执行，一步失败则丢掉后面的步骤并启动重连线程。
 */
public class XmppManager {

	private static final String NOTIFICATION = "notification";
	private static final String NAMESPACE = Constants.PUSH_ANDROID_PN + ":iq:notification";

	private NotificationService notificationService;
	private Handler handler;
	private SharedPreferences sharedPrefs;
	private String xmppHost;
	private int xmppPort;
	private XMPPTCPConnection connection;
	private PersistentConnectionListener connectionListener = new PersistentConnectionListener();
	private List<Runnable> taskList = new ArrayList<Runnable>();
	private boolean running = false;
	private Thread reconnection;
	private HLog log;

	public XmppManager(NotificationService notificationService, Handler handler) {
		this.notificationService = notificationService;
		this.handler = handler;
		sharedPrefs = notificationService.getSharedPreferences();
		xmppHost = sharedPrefs.getString(Constants.XMPP_HOST, Constants.PUSH_XMLPPHOST);
		xmppPort = sharedPrefs.getInt(Constants.XMPP_PORT, Constants.PUSH_XMLPPPORT);
		log = new HLog(this);
		ProviderManager.addIQProvider(NOTIFICATION, NAMESPACE, new NotificationIQProvider());
	}

	public Handler getHandler() {
		return handler;
	}

	PersistentConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * 本地已保存推送账户
	 */
	public boolean isRegistered() {
		return sharedPrefs.contains(Constants.XMPP_USERNAME) && sharedPrefs.contains(Constants.XMPP_PASSWORD);
	}

	public void connect() {
		log.d("connect()...");
		submitLoginTask(true);
	}

	public void disconnect() {
		log.d("disconnect()...");
		synchronized (this) {
			if (reconnection != null) {
				reconnection.interrupt();
			}
		}
		addTask(new Runnable() {
			public void run() {
				if (connection != null) {
					connection.disconnect();
				}
				runTask();
			}
		});
	}

	/**
	 * 连接并登录
	 * @param register 登录前是否先检查注册（新注册的账户要先绑定，绑定后再登录）
	 */
	public void submitLoginTask(boolean register) {
		addTask(new ConnectTask());
		if (register) {
			addTask(new RegisterTask());
		}
		addTask(new LoginTask());
	}

	private boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	private boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	private synchronized void startReconnectionThread() {
		if (reconnection == null || !reconnection.isAlive()) {
			reconnection = new ReconnectionThread(this);
			reconnection.setName("Xmpp Reconnection Thread");
			reconnection.start();
		}
	}

	private void addTask(Runnable task) {
		notificationService.getTaskTracker().increase();
		synchronized (taskList) {
			if (taskList.isEmpty() && !running) {
				submit(task);
			} else {
				taskList.add(task);
			}
		}
	}

	// 当前任务结束，执行下一个
	private void runTask() {
		synchronized (taskList) {
			running = false;
			if (!taskList.isEmpty()) {
				submit(taskList.remove(0));
			}
		}
		notificationService.getTaskTracker().decrease();
	}

	// 当前任务结束，丢掉后面的任务
	private void dropTasks() {
		synchronized (taskList) {
			for (int i = 0; i < taskList.size(); i++) {
				notificationService.getTaskTracker().decrease();
			}
			taskList.clear();
		}
		runTask();
	}

	private void submit(Runnable task) {
		running = notificationService.getTaskSubmitter().submit(task) != null;
		if (!running) {
			notificationService.getTaskTracker().decrease();
		}
	}

	private class ConnectTask implements Runnable {
		public void run() {
			log.d("ConnectTask.run()...");
			if (isConnected()) {
				runTask();
				return;
			}
			try {
				if (connection == null) {
					XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
							.setXmppDomain(xmppHost)
							.setHost(xmppHost)
							.setPort(xmppPort)
							.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
							.build();
					connection = new XMPPTCPConnection(config);
					connection.addConnectionListener(connectionListener);
					connection.registerIQRequestHandler(new NotificationHandler());
				}
				connection.connect();
				log.d("XMPP connected " + xmppHost + ":" + xmppPort);
				runTask();
			} catch (Exception e) {
				log.e("XMPP connection failed: " + e.getMessage());
				dropTasks();
				startReconnectionThread();
			}
		}
	}

	private class RegisterTask implements Runnable {
		public void run() {
			log.d("RegisterTask.run()...");
			if (isRegistered()) {
				runTask();
				return;
			}
			// 随机账户，用户名32位（服务器要求不少于30位）
			String username = UUID.randomUUID().toString().replace("-", "");
			String password = UUID.randomUUID().toString().replace("-", "");
			try {
				AccountManager accountManager = AccountManager.getInstance(connection);
				accountManager.sensitiveOperationOverInsecureConnection(true);
				accountManager.createAccount(Localpart.from(username), password);
				SettingHelper.savePushAuthName(notificationService, username, password,
						SettingHelper.getUserUid(notificationService));
				log.d("Account registered: " + username);
				// 先向服务器绑定账户，绑定成功后NotificationService再提交登录
				handler.sendEmptyMessage(NotificationService.START_BIND);
				dropTasks();
			} catch (Exception e) {
				log.e("XMPP account registration failed: " + e.getMessage());
				dropTasks();
				startReconnectionThread();
			}
		}
	}

	private class LoginTask implements Runnable {
		public void run() {
			log.d("LoginTask.run()...");
			if (isAuthenticated()) {
				runTask();
				return;
			}
			// 账户可能由获取绑定信息(ctok)更新，每次重新读取
			String username = sharedPrefs.getString(Constants.XMPP_USERNAME, "");
			String password = sharedPrefs.getString(Constants.XMPP_PASSWORD, "");
			try {
				connection.login(username, password);
				log.d("Logged in: " + username);
				runTask();
			} catch (Exception e) {
				log.e("XMPP login failed: " + e.getMessage());
				dropTasks();
				startReconnectionThread();
			}
		}
	}

	/**
	 * 连接异常断开时启动重连线程
	 */
	class PersistentConnectionListener implements ConnectionListener {

		@Override
		public void connectionClosed() {
			log.d("connectionClosed()...");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			log.e("connectionClosedOnError(): " + e.getMessage());
			startReconnectionThread();
		}

		public void reconnectionFailed(Exception e) {
			log.e("reconnectionFailed(): " + e);
		}
	}

	/**
	 * 收到的通知：转成PushData广播给NotificationReceiver，并回复服务器
	 */
	private class NotificationHandler extends AbstractIqRequestHandler {

		NotificationHandler() {
			super(NOTIFICATION, NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async);
		}

		@Override
		public IQ handleIQRequest(IQ iq) {
			PushData data = ((NotificationIQ) iq).data;
			log.d("notification: " + data.getTitle());
			Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
			intent.putExtra(Constants.NOTIFICATION_DATA, data);
			notificationService.sendBroadcast(intent);
			return IQ.createResultIQ(iq);
		}
	}

	/**
	 * &lt;notification xmlns="androidpn:iq:notification"&gt;，子元素title、message、client、type、num、agntype
	 */
	private static class NotificationIQ extends IQ {

		PushData data = new PushData();

		NotificationIQ() {
			super(NOTIFICATION, NAMESPACE);
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
			xml.setEmptyElement();
			return xml;
		}
	}

	private static class NotificationIQProvider extends IQProvider<NotificationIQ> {

		@Override
		public NotificationIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
				throws XmlPullParserException, IOException {
			NotificationIQ iq = new NotificationIQ();
			PushData data = iq.data;
			while (true) {
				XmlPullParser.Event event = parser.next();
				if (event == XmlPullParser.Event.START_ELEMENT) {
					String name = parser.getName();
					String text = parser.nextText();
					if ("title".equals(name)) {
						data.setTitle(text);
					} else if ("message".equals(name)) {
						data.setMessage(text);
					} else if ("client".equals(name)) {
						data.setClient(text);
					} else if ("type".equals(name)) {
						data.type = text;
					} else if ("num".equals(name)) {
						data.num = text;
					} else if ("agntype".equals(name)) {
						data.agntype = text;
					}
				} else if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
					break;
				}
			}
			return iq;
		}
	}
}
