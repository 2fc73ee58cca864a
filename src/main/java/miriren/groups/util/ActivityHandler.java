/*
 * Forwards an EventTask's start, progress, success and error events to an HDialog. Each one is
 * posted through a Handler, so the dialog is only touched on the thread that built this object, in
 * the order the events arrived.
 */
package miriren.groups.util;

import android.os.Handler;

import miriren.core.task.EventTask;
import miriren.groups.interfaces.HDialog;

public class ActivityHandler implements EventTask.ProgressListener {

	private HDialog mDialog;
	private Handler mHandler;

	public ActivityHandler(HDialog dialog) {
		mDialog = dialog;
		// new Handler() binds to the calling thread's Looper, so build this on a thread that has
		// one, normally the UI thread.
		mHandler = new Handler();
	}

	@Override
	public void onTaskError(EventTask task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.error();
			}
		});
	}

	@Override
	public void onTaskStart(EventTask task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.show();
			}
		});
	}

	@Override
	public void onTaskSuccess(EventTask task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.hit();
			}
		});
	}

	@Override
	public final void onPercentChannged(final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.setPercent(percent);
			}
		});
	}
}
