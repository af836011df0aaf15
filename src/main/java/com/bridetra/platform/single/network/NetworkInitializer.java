package com.bridetra.platform.single.network;

import com.bridetra.platform.single.util.Logger;

/**
 * Readies NetworkUtil once the SDK holds its context: NetworkUtil takes the context when it loads.
 */
public class NetworkInitializer {
	private static Logger logger = Logger.getLogger(NetworkInitializer.class.getSimpleName());

	public static void initialize() {
		// Must run after the SDK holds its context, since this first touch of NetworkUtil loads
		// it.
		logger.debug("network " + NetworkUtil.getConnectTypeName() + ", available " + NetworkUtil.isNetworkAvailable());
	}
}
