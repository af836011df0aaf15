package com.bridetra.platform.single.init;

import android.view.View;

/**
 * A tap on the logo's skip area closes the logo, and init answers at once.
 */
class LogoClickListener implements View.OnClickListener {
	final SdkInitManager owner;

	LogoClickListener(SdkInitManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Any view given this listener closes the logo; v is not checked.
		owner.dismissLogoDialog();
	}
}
