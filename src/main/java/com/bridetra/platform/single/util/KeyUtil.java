package com.bridetra.platform.single.util;

public class KeyUtil {
	/** The SDK's folder on the external storage. */
	public static final String ROOT_DIR = "bridetra/single";
	/** Where downloaded games go, under the external storage. */
	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";

	/** The current epoch time in milliseconds as decimal text, e.g. "1700000000000". */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** The PrefStore key of one channel: prefix + "_" + channel. */
	public static String buildKey(String prefix, String channel) {
		return prefix + "_" + channel;
	}
}
