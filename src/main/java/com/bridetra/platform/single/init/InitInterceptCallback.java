package com.bridetra.platform.single.init;

import android.app.Activity;

import com.bridetra.platform.single.DKPlatformSettings;

/**
 * Resumes an init that InitInterceptor held back.
 */
public class InitInterceptCallback {
	final SdkInitManager owner;
	final DKPlatformSettings.SdkMode mode;

	InitInterceptCallback(SdkInitManager owner, DKPlatformSettings.SdkMode mode) {
		this.owner = owner;
		this.mode = mode;
	}

	public void resume(Activity activity) {
		// The bind message goes out from its own thread while init runs on the caller's thread.
		new Thread(new InitBackgroundTask(owner, activity)).start();
		// Uses the mode kept when init was held back, not owner.sdkMode.
		owner.initSdkInternal(activity, owner.debugMode, mode, owner.callback);
	}
}
