package com.bridetra.platform.single.init;

import android.app.Activity;

/**
 * Tries the init again, with what the game asked for, once the activity may be ready.
 */
class RetryInitRunnable implements Runnable {
	final SdkInitManager owner;
	final Activity activity;

	RetryInitRunnable(SdkInitManager owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		// Reads debugMode, sdkMode and callback when it runs, so changes on the owner since then
		// take effect.
		owner.initSdkInternal(activity, owner.debugMode, owner.sdkMode, owner.callback);
	}
}
