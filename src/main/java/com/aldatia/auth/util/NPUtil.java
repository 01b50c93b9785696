/*
 * Hashes text for request signatures and turns the checked algorithm error into an unchecked one,
 * so callers need no try block.
 */
package com.aldatia.auth.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NPUtil {

	/** Lower-case hex MD5 of the string's UTF-8 bytes, as the servers check a Sign. */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff reads the byte as 0-255 and %02x pads it to two digits, so -1 gives ff
				// and 10 gives 0a, and the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
