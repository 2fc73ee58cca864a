package miriren.core.task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task every period on its own timer thread, the first time one period after start().
 */
public class Pacemaker {
	private Timer mTimer;

	public void start(final TaskPool.Task beat, int periodMs) {
		mTimer = new Timer("Pacemaker", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				beat.execute();
			}
		}, periodMs, periodMs);
	}

	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
