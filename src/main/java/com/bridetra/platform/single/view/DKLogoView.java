package com.bridetra.platform.single.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The logo shown while the SDK starts, with its skip area (logo_layout, logo_loading).
 */
public class DKLogoView extends FrameLayout {

	public DKLogoView(Activity activity) {
		super(activity);
		// The layout is found by name; without a "dk_logo" layout the id is 0 and inflating
		// throws.
		LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dk_logo"), this, true);
	}
}
