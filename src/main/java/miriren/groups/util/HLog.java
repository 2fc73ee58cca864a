/*
 * Wraps android.util.Log with one tag, fixed at construction from a String, a Class or any other
 * object.
 */
package miriren.groups.util;

import android.util.Log;

/**
 * Log with a tag: the text given, a class's simple name or the owner's class name.
 */
public class HLog {
	private final String tag;

	public HLog(Object owner) {
		if (owner instanceof String) {
			tag = (String) owner;
		} else if (owner instanceof Class) {
			tag = ((Class<?>) owner).getSimpleName();
		} else {
			// A null owner gets the tag "HLog".
			tag = owner == null ? "HLog" : owner.getClass().getSimpleName();
		}
	}

	public void d(String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
