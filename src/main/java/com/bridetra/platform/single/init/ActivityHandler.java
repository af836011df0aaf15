/*
 * Handles the bind-activity message for SdkInitManager: with the Activity in msg.obj it
 * initialises DownloadPathManager, then registers the DownloadManager singleton on the activity's
 * Application using the owner's debug flag. Other message codes are ignored.
 */
package com.bridetra.platform.single.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.download.DownloadPathManager;
import com.bridetra.platform.single.download.DownloadManager;

class ActivityHandler extends Handler {

	final SdkInitManager owner;

	ActivityHandler(SdkInitManager owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		if (msg.what == SdkInitManager.MSG_BIND_ACTIVITY) {
			Activity activity = (Activity) msg.obj;
			DownloadPathManager.getInstance(activity).init();
			DownloadManager.getInstance(null, null, owner.debugMode).register(activity.getApplication());
		}
	}
}
