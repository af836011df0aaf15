package com.bridetra.platform.single.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.download.DownloadPathManager;
import com.bridetra.platform.single.download.DownloadManager;

/**
 * Handles message 100, which must carry an Activity, by setting up download paths and registering
 * the download manager with its Application.
 */
class ActivityHandler extends Handler {

	final SdkInitManager owner;

	ActivityHandler(SdkInitManager paramDKPlatformProImpl) {
		this.owner = paramDKPlatformProImpl;
	}

	public void handleMessage(Message paramMessage) {
		// 100: bind activity message
		if (paramMessage.what == 100) {
			Activity localActivity = (Activity) paramMessage.obj;
			DownloadPathManager.getInstance(localActivity).init();
			DownloadManager.getInstance(null, null, owner.debugMode).register(localActivity.getApplication());
		}
	}
}
