package com.bridetra.platform.single.gamedownload;

import com.bridetra.platform.single.init.SdkEnvironment;

/**
 * Run once the download manager is ready: tells the version manager and starts its white-list
 * request.
 */
public class DownloadInitCallback implements Runnable {
	private final VersionUpdateManager owner;

	DownloadInitCallback(VersionUpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onContextReady(SdkEnvironment.getInstance().getContext());
		owner.handleMessage(299);
	}
}
