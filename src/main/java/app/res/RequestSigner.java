/*
 * Stateless: the same text always gives the same 64-character lowercase string.
 */
package app.res;

import java.security.MessageDigest;

/**
 * Signs coin requests: the SHA-256 hex digest of the given text (the server checks it the same way).
 */
public class RequestSigner {
	public static String sign(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			// Writes two lowercase hex digits per byte, negative bytes included, so -1 gives ff.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
