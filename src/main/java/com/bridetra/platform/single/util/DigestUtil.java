package com.bridetra.platform.single.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/**
	 * MD5 of the bytes as hex, in upper case when upperCase is true.
	 */
	public static String digest(byte[] data, boolean upperCase) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Two digits per byte, negative bytes included, so the result is always 32
				// characters; 0x0a gives "0a" or "0A".
				sb.append(String.format(upperCase ? "%02X" : "%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
