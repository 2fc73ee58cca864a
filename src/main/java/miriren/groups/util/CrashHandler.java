/*
 * Routes every uncaught exception in the process through one shared CrashHandler. getInstance
 * gives the single instance, and init makes it the JVM default handler while remembering the
 * previous default. uncaughtException asks the face first and falls back to that previous handler,
 * so init must run before a crash for any of this to apply.
 */
package miriren.groups.util;

import android.content.Context;

/**
 * The app's default handler for uncaught exceptions: gives the throwable to the face first, and to
 * the handler that was the default before init() when the face returns false.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public interface UncaughtExceptionHandlerFace {
		/** true: handled */
		boolean handlerException(Throwable ex);
	}

	private static CrashHandler sInstance;
	private UncaughtExceptionHandlerFace mFace;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context, UncaughtExceptionHandlerFace face) {
		mFace = face;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a second init must not make this its own fallback
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A face that returns true ends the handling here, and the previous handler never runs.
		if ((mFace == null || !mFace.handlerException(ex)) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
