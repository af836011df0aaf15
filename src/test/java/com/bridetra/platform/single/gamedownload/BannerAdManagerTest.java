package com.bridetra.platform.single.gamedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.item.GameData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives BannerAdManager on a plain activity and finds banners as direct children of its content
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

	@Test
	public void bannerShowsTheNewestItemAtOnceOrAfterTheInterval() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Of two banners, only the last one, "Second", is shown.
		GameData two = new GameData(new JSONObject("{banners:[{title:'First',interval:1},{title:'Second'}]}"));
		BannerAdManager.getInstance().startBanner(activity, two, false, true);
		TextView banner = (TextView) find(activity, "Second");
		// Called with these flags, the banner appears at once and fills the width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.getLayoutParams().width);

		GameData one = new GameData(new JSONObject("{banners:[{title:'Only',interval:1,gameName:'Star Runner'}]}"));
		// Called with the other flags, the new banner appears only after its interval and then
		// replaces the old one.
		BannerAdManager.getInstance().startBanner(activity, one, true, false);
		assertEquals(null, find(activity, "Only"));
		Harness.until(() -> find(activity, "Only") != null);
		assertEquals(null, find(activity, "Second"));
		find(activity, "Only").performClick();
		// A click opens a dialog whose title carries the banner's gameName.
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().contains("Star Runner"));
	}

	/**
	 * Searches only the direct children of the content view and returns null when no text matches.
	 */
	private static View find(Activity activity, String text) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}
}
