package com.bridetra.platform.single.init;

import android.app.Activity;

/**
 * Binds the activity off the starting code: message 100 to the logo handler.
 */
class InitBackgroundTask implements Runnable {
	final SdkInitManager owner;
	final Activity activity;

	InitBackgroundTask(SdkInitManager owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		// The activity rides as the message's obj; the logo handler's thread handles it, not this
		// one.
		owner.logoHandler.sendMessage(owner.logoHandler.obtainMessage(SdkInitManager.MSG_BIND_ACTIVITY, activity));
	}
}
