package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.controller.ViewStackManager;
import com.bridetra.platform.single.controller.ViewType;
import com.bridetra.platform.single.init.SdkInitManager;
import com.bridetra.platform.single.view.BaseView;

/**
 * The SDK's screens: shows the screen its "viewId" extra names, with the "data" extra, and keeps
 * the screens opened since in a ViewStackManager.
 */
public class DKContainerActivity extends Activity {
	private final ViewStackManager stack = new ViewStackManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout frame = new RelativeLayout(this);
		RelativeLayout root = new RelativeLayout(this);
		frame.addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(frame);
		// The stack needs the activity and root before the first screen is created.
		stack.init(this, root);
		// Lets the stats manager reach the open container; onDestroy clears it.
		SdkInitManager.getInstance().getStatsManager().setContainerActivity(this);
		// Without a "viewId" extra the recommended-games screen opens; "data" may be null.
		showView(ViewType.fromId(getIntent().getIntExtra("viewId", ViewType.VT_RecommendMainView.getId())),
				getIntent().getSerializableExtra("data"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the stats manager keeps no destroyed activity.
		SdkInitManager.getInstance().getStatsManager().setContainerActivity(null);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not finish the activity here; the stack
		// handles it.
		stack.onBack();
	}

	public BaseView getCurrentView() {
		return stack.getCurrentView();
	}

	public void updateView(EventType eventType, Object data, int viewId) {
		stack.updateView(eventType, data, viewId);
	}

	public void showView(ViewType viewType, Object data) {
		stack.createView(viewType, data);
	}
}
