package com.bridetra.platform.single.util;

public class DKStringUtil {

	/**
	 * True for null and "", false for whitespace such as " ".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
