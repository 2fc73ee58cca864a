/*
 * Drives one task on a dedicated looper thread by reposting a delayed runnable after each run,
 * until stop() quits that thread.
 */
package miriren.core.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a task every period on its own thread, the first time one period after start().
 */
public class Pacemaker {
	private HandlerThread mThread;

	public void start(final TaskPool.Task beat, final int periodMs) {
		mThread = new HandlerThread("Pacemaker");
		mThread.start();
		final Handler handler = new Handler(mThread.getLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				beat.execute();
				// Reposts only after execute() returns, so a slow beat pushes the next one back
				// instead of overlapping it.
				handler.postDelayed(this, periodMs);
			}
		}, periodMs);
	}

	public void stop() {
		if (mThread != null) {
			// Quitting the looper drops the pending post, so no further beat runs after the
			// current one finishes.
			mThread.quit();
			mThread = null;
		}
	}
}
