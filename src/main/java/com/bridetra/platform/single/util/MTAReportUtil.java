package com.bridetra.platform.single.util;

import android.content.Context;

import com.bridetra.platform.single.statistics.StatisticsAgent;

/**
 * Reports key events of the SDK's own life to the SDK server's statistics.
 */
public class MTAReportUtil {
	private static MTAReportUtil instance;

	/**
	 * The context is neither kept nor used; the first call creates the one instance.
	 */
	public static synchronized MTAReportUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MTAReportUtil();
		}
		return instance;
	}

	public void reportKVEvent(String event) {
		// Only the event name carries data; the other fields stay empty and zero.
		StatisticsAgent.getInstance().onEvent(event, "", "", 0);
	}
}
