/*
 * Hook that receives a decoded bitmap and returns a transformed one.
 */
package miriren.groups.image;

import android.graphics.Bitmap;

public interface ImageProcessor {
	Bitmap processImage(Bitmap bitmap);
}
