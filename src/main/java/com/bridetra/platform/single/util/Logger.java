package com.bridetra.platform.single.util;

import android.util.Log;

public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * Each call makes a new logger; nothing is kept per tag.
	 */
	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void verbose(String msg) {
		Log.v(tag, msg);
	}

	public void warn(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.w(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}
