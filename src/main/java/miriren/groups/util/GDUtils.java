/*
 * Both getters cast the application context to GroupsAppliction and return its ImageCache or
 * ExecutorService, so every Context reaches the same objects; any other Application class makes
 * them throw ClassCastException.
 */
package miriren.groups.util;

import android.content.Context;

import miriren.groups.GroupsAppliction;
import miriren.groups.image.ImageCache;

import java.util.concurrent.ExecutorService;

/**
 * The application-wide image cache and executor, reached from any Context.
 */
public class GDUtils {

	public static ImageCache getImageCache(Context context) {
		return ((GroupsAppliction) context.getApplicationContext()).getImageCache();
	}

	public static ExecutorService getExecutor(Context context) {
		return ((GroupsAppliction) context.getApplicationContext()).getExecutor();
	}
}
