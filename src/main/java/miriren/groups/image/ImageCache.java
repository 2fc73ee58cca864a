/*
 * Shares decoded bitmaps across callers. get, put and the low-memory callback share one lock, so a
 * clear never runs in the middle of a lookup or store.
 */
package miriren.groups.image;

import android.content.Context;
import android.graphics.Bitmap;

import miriren.groups.GroupsAppliction;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps in memory by key (a url or a file path). The entries are soft references, and the whole
 * cache is dropped when the application reports low memory.
 */
public class ImageCache implements GroupsAppliction.OnLowMemoryListener {
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImageCache(Context context) {
		// Registers only when the application object is a GroupsAppliction. Otherwise nothing ever
		// empties the map.
		Context app = context.getApplicationContext();
		if (app instanceof GroupsAppliction) {
			((GroupsAppliction) app).registerOnLowMemoryListener(this);
		}
	}

	/** null when absent or collected */
	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = mCache.get(key);
		return ref == null ? null : ref.get();
	}

	public synchronized void put(String key, Bitmap bitmap) {
		// Replaces any earlier entry under the same key. Entries are never removed one by one,
		// only all at once by onLowMemoryReceived.
		mCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	@Override
	public synchronized void onLowMemoryReceived() {
		mCache.clear();
	}
}
