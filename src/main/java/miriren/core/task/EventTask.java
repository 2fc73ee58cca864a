/*
 * Wraps doTask() in start, success and error callbacks on one ProgressListener, which is also
 * passed to doTask() to receive percent updates; every callback runs on the thread that calls
 * execute().
 */
package miriren.core.task;

/**
 * A task that tells its listener when it starts and whether doTask() succeeded.
 */
public abstract class EventTask extends TaskPool.Task {

	public interface PercentListener {
		void onPercentChannged(int percent);
	}

	public interface ProgressListener extends PercentListener {
		void onTaskStart(EventTask task);

		void onTaskSuccess(EventTask task);

		void onTaskError(EventTask task);
	}

	private ProgressListener mListener;

	public EventTask(ProgressListener listener) {
		mListener = listener;
	}

	protected abstract void doTask(PercentListener l) throws Exception;

	/** onTaskStart, then doTask; anything it throws gives onTaskError, else onTaskSuccess. */
	@Override
	public void execute() {
		mListener.onTaskStart(this);
		try {
			doTask(mListener);
		} catch (Throwable t) {
			t.printStackTrace();
			mListener.onTaskError(this);
			return;
		}
		// Placed outside the try, so an exception thrown by onTaskSuccess itself propagates
		// instead of also firing onTaskError.
		mListener.onTaskSuccess(this);
	}
}
