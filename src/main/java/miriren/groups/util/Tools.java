/*
 * Stateless checks for the empty, null-like and numeric strings the server sends, plus stream,
 * path and download-file helpers; only jumpImageZoomACT needs an instance.
 */
package miriren.groups.util;

import android.app.Activity;
import android.content.Intent;

import miriren.groups.act.PhotoACT;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String, number and stream helpers shared by the screens and parsers.
 */
public class Tools {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null, blank or the text "null" that the server sends for no value */
	public static boolean isNull(String str) {
		// The string is trimmed first, so "  NULL  " and "   " both count as null.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** digits only, as a phone number */
	public static boolean isNumber(String str) {
		// "-5" fails here but passes isNumeric; "" and null fail both checks.
		return !isEmpty(str) && str.matches("\\d+");
	}

	/** a whole number, maybe negative */
	public static boolean isNumeric(String str) {
		return !isEmpty(str) && str.matches("-?\\d+");
	}

	/** compares the text forms; null equals nothing */
	public static boolean stringEquals(Object a, Object b) {
		// Example: the Integer 5 equals the String "5".
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** the number's plain form ("007" gives "7"); "" when it is no number */
	public static String formatIntStr(String str) {
		try {
			// Leading zeros and surrounding spaces go, so " 007 " gives "7"; null, "7.5" and
			// values beyond the int range all fall into the catch.
			return String.valueOf(Integer.parseInt(str.trim()));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCurrentTimeStr(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	public static void closeStream(Closeable stream) throws IOException {
		if (stream != null) {
			// Null is skipped so that callers can close a stream that never opened.
			stream.close();
		}
	}

	/** "file:///mnt/sdcard/a.jpg" gives "/mnt/sdcard/a.jpg" */
	public static String subMNTString(String uri) {
		return uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
	}

	/** a downloaded apk in Constants.downpath, named with or without ".apk" */
	public static boolean isExistApk(String name) {
		return !isEmpty(name) && (new File(Constants.downpath, name).isFile()
				|| new File(Constants.downpath, name + ".apk").isFile());
	}

	/** opens the picture viewer on /sdcard/DCIM/Camera/.big/<imageName>.jpg */
	public void jumpImageZoomACT(Activity activity, String imageName) {
		activity.startActivity(new Intent(activity, PhotoACT.class).putExtra("image", imageName));
	}
}
