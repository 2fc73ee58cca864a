/*
 * Turns text into a Base64 string after XORing its UTF-8 bytes with a repeating key.
 */
package miriren.groups.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the feedback text for the feedback service.
 */
public class HChanger {

	/**
	 * The UTF-8 bytes of content, each XORed with the UTF-8 bytes of key in turn (an empty key
	 * leaves them as they are), then Base64. Reversed by Base64-decoding, XORing again with the
	 * same key bytes and reading the result as UTF-8.
	 */
	public String ConvertJiaMi(String content, String key) {
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		if (k.length > 0) {
			for (int i = 0; i < data.length; i++) {
				// The key repeats: with a 3-byte key, byte 5 is XORed with k[2], because 5 % 3 =
				// 2.
				data[i] ^= k[i % k.length];
			}
		}
		return Base64.getEncoder().encodeToString(data);
	}
}
