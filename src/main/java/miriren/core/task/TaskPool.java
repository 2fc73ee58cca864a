/*
 * Wraps a ThreadPoolExecutor: addTask() adapts a Task to a Runnable and queues it, and invalid()
 * shuts the executor down for good.
 */
package miriren.core.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background worker threads that run queued tasks. The three numbers are those of a
 * ThreadPoolExecutor: threads, most threads, idle keep-alive in ms. The queue is unbounded, so
 * tasks run on the first number of threads in the order they were added.
 */
public class TaskPool {

	/** One unit of work; execute() runs on a worker thread. */
	public static abstract class Task {
		public abstract void execute();
	}

	private ThreadPoolExecutor mExecutor;

	public TaskPool() {
		// One worker thread by default, so tasks run strictly one after another.
		this(1, 1, 10000);
	}

	public TaskPool(int threads, int maxThreads, int keepAliveMs) {
		mExecutor = new ThreadPoolExecutor(threads, maxThreads, keepAliveMs,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "TaskPool");
						// Daemon workers do not keep the JVM alive when only they remain.
						t.setDaemon(true);
						return t;
					}
				});
	}

	public void addTask(final Task task) {
		// Task has no tie to Runnable, so each task is wrapped; an exception from execute() ends
		// that run on the worker.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
	}

	/** Stops the workers and drops the tasks still queued; the pool takes no more tasks. */
	public void invalid() {
		// shutdownNow() also interrupts the running task; any addTask() call after this is
		// rejected by the executor, which by default throws RejectedExecutionException.
		mExecutor.shutdownNow();
	}
}
