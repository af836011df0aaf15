package com.bridetra.platform.single.manager;

import android.app.Activity;

/**
 * The SDK's windows over the game's activity in front.
 */
public class UiManager {
	private LoadingDialog loadingDialog;

	/** The SDK's windows show over this activity from now on. */
	public void setActivity(Activity activity) {
		// The old activity's dialog is closed before a new one replaces it, so it cannot stay up
		// unreachable.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog(activity);
	}

	/** Null until an activity is set. */
	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}
}
