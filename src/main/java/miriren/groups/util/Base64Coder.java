/*
 * Converts strings to and from Base64 of their UTF-8 bytes, using the JDK's java.util.Base64.
 */
package miriren.groups.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The protocol's Base64 fields: UTF-8 text in Base64.
 */
public class Base64Coder {

	/** null gives "" */
	public static String encodeString(String s) {
		if (s == null) {
			return "";
		}
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String s) {
		// Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
		return new String(decode(s), StandardCharsets.UTF_8);
	}

	/** line breaks and blanks in the text are skipped */
	public static byte[] decode(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
