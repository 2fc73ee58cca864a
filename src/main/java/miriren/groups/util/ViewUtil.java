/*
 * Reads display size and density, and shows or hides text views depending on whether they have
 * text.
 */
package miriren.groups.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {
	
	/**
	 * Set on the first call and cached for the process, so later Contexts are not consulted. It is
	 * true when density is above the 160 dpi medium bucket.
	 */
	private static Boolean IS_HIGH_RES=null;
	
	public static boolean supportsHighRes(Context c) {
		if (IS_HIGH_RES == null) {
			DisplayMetrics display = c.getResources().getDisplayMetrics();
			IS_HIGH_RES = display.densityDpi > DisplayMetrics.DENSITY_MEDIUM;
		}
		return IS_HIGH_RES;
	}
	public static int getDisplayHeight(Context c) {
		DisplayMetrics display = c.getResources().getDisplayMetrics();
		return (int) (display.heightPixels);
	}
	public static int getDisplayWidth(Context c) {
		DisplayMetrics display = c.getResources().getDisplayMetrics();
		return (int) (display.widthPixels);
	}
	public static void setTextOrMakeGone(View parent, int id, CharSequence text) {
        // The view found by id under parent must be a TextView, or the cast fails.
        setTextOrMakeGone((TextView) parent.findViewById(id), text);
    }
	public static void setTextOrMakeGone(TextView v, CharSequence text) {
        // Null or empty text sets GONE, removing the view from layout. Otherwise the text is set
        // and the view shown.
        if (text == null || TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
        } else {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }
}
