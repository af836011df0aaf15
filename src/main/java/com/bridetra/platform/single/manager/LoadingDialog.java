package com.bridetra.platform.single.manager;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning wait with a line of text; the back key takes it away.
 */
public class LoadingDialog {
	private final ProgressDialog dialog;

	/**
	 * Package-private: UiManager makes one for each activity it is given.
	 */
	LoadingDialog(Activity activity) {
		dialog = new ProgressDialog(activity);
	}

	/** Shows the text, or changes it while the dialog is up. */
	public void show(String text) {
		dialog.setMessage(text);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		// Checking first makes a second dismiss do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
