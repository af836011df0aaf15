package com.bridetra.platform.single.gamedownload;

import com.bridetra.platform.single.init.SdkEnvironment;

/**
 * Run once the download manager is ready: tells the version manager and starts its white-list
 * request, unless a sync has begun already.
 */
public class DownloadInitCallback implements Runnable {
	private final VersionUpdateManager owner;

	DownloadInitCallback(VersionUpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The context is handed over first, whether or not message 299 follows.
		owner.onContextReady(SdkEnvironment.getInstance().getContext());
		if (VersionUpdateManager.mState == VersionUpdateManager.STATE_NONE) {
			owner.handleMessage(299);
		}
	}
}
