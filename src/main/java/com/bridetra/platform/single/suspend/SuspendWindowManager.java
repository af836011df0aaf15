package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.platform.single.controller.ViewType;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.ui.DKContainerActivity;

import java.util.ArrayList;

/**
 * The SDK's views over the game: the floating button, which opens the recommended games, and the
 * banner ads, which offer their game for download.
 */
public class SuspendWindowManager {
	private static SuspendWindowManager instance;
	private View floatingButton;
	private View banner;

	/**
	 * Created once per process; synchronized against a double creation.
	 */
	public static synchronized SuspendWindowManager getInstance() {
		if (instance == null) {
			instance = new SuspendWindowManager();
		}
		return instance;
	}

	/** Puts the floating button on the activity's top left corner. */
	public void show(final Activity activity) {
		// Also takes the banner away, so showAd must run again after show to keep a banner.
		hide();
		Button button = new Button(activity);
		button.setText("游戏");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameData game = SdkEnvironment.getInstance().getGameData();
				// Opens the recommended-games screen; without game data it gets an empty list.
				activity.startActivity(new Intent(activity, DKContainerActivity.class)
						.putExtra("viewId", ViewType.VT_RecommendMainView.getId())
						.putExtra("data", game == null ? new ArrayList<Object>() : game.getRecommendGames()));
			}
		});
		floatingButton = button;
		// android.R.id.content is the activity's content frame; the gravity puts the button in its
		// top-left corner.
		content(activity).addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
	}

	/** Shows the banner at the activity's bottom, across the whole width when full. */
	public void showAd(final Activity activity, final BannerItem item, boolean full) {
		// Only the previous banner is replaced; the floating button stays.
		remove(banner);
		TextView text = new TextView(activity);
		text.setText(item.getTitle());
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
		// Padding is in pixels, not dp.
		text.setPadding(16, 16, 16, 16);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DownloadDialog(activity, item.getGame()).show();
			}
		});
		banner = text;
		content(activity).addView(text, new FrameLayout.LayoutParams(full ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** Takes the floating button and the banner away. */
	public void hide() {
		remove(floatingButton);
		remove(banner);
	}

	private static ViewGroup content(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * A view never added, or already removed, is skipped.
	 */
	private static void remove(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
