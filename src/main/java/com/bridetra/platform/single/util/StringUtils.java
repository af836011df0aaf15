package com.bridetra.platform.single.util;

public class StringUtils {

	/** True for a text of at least one character that is not blank. */
	public static boolean haveContent(String s) {
		// Null, "" and "  " give false; " a " gives true.
		return s != null && s.trim().length() > 0;
	}
}
