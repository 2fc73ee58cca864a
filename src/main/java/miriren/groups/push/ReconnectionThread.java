/*
 * Tries to connect again and again with longer pauses between tries until the thread is
 * interrupted; the interruption is then reported to the connection listener on the manager's
 * handler.
 */
package miriren.groups.push;

import miriren.groups.util.HLog;

public class ReconnectionThread extends Thread {

	private final XmppManager	xmppManager;
	private int	waiting;
	private HLog log;
	
	ReconnectionThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.waiting = 0;
		log=new HLog(this);
	}

	public void run() {
		try {
			while (!isInterrupted()) {
				log.d("Trying to reconnect in " + waiting() + " seconds");
				Thread.sleep(waiting() * 1000L);
				xmppManager.connect();
				this.waiting++;
			}
		} catch (final InterruptedException e) {
			xmppManager.getHandler().post(new Runnable() {
				public void run() {
					xmppManager.getConnectionListener().reconnectionFailed(e);
				}
			});
		}
	}

	/**
	 * The pause grows with the attempt count: attempts 0 to 7 wait 10 s, 8 to 13 wait 60 s, 14 to
	 * 20 wait 300 s, and later ones wait 600 s.
	 */
	private int waiting() {
		if (waiting > 20) { // 10 min
			return 600;
		}
		if (waiting > 13) { // 5 min
			return 5 * 60;
		}
		if (waiting > 7) { // 1 min
			return 60;
		}
		return 10; // 10 sec
	}
}
