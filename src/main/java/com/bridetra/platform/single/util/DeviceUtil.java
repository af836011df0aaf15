package com.bridetra.platform.single.util;

public class DeviceUtil {

	/**
	 * A channel name in the form the server takes: the name and a comma, with no user name after
	 * it, e.g. "single,".
	 */
	public static String formatChannel(String channelName) {
		// Surrounding spaces go: " single " gives "single,"; a null name throws
		// NullPointerException.
		return channelName.trim() + ",";
	}
}
