package com.bridetra.platform.single.init;

import android.view.View;

import com.bridetra.platform.single.callback.IDKSDKCallBack;

/**
 * Told when the platform's init has its answer: the logo's skip area shows from then on.
 */
class PlatformInitCallback implements IDKSDKCallBack {
	final SdkInitManager owner;

	PlatformInitCallback(SdkInitManager owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(String result) {
		SdkInitManager.log.debug("platform init answered " + result);
		// The logo may be gone, or never made, when the answer comes; then there is nothing to
		// show.
		if (owner.logoLayout != null) {
			owner.logoLayout.setVisibility(View.VISIBLE);
		}
	}
}
