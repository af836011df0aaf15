package com.bridetra.platform.single.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gamedownload.VersionUpdateManager;
import com.bridetra.platform.single.network.response.PackageListResponse;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.view.BaseView;

/**
 * The games with a newer version (VersionUpdateManager's server packages), each with an upgrade
 * button; a thin screen that refreshes whenever the version sync changes.
 */
public class ApkUpgradeManagerView extends BaseView implements VersionUpdateManager.Listener {

	public ApkUpgradeManagerView(DKContainerActivity activity) {
		super(activity);
	}

	@Override
	public void initWithData(Object data) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		view = list;
		// Added on every screen creation and removed in onBackwards.
		VersionUpdateManager.getInstance().addListener(this);
		// Draws the current list right away, not only on the next change.
		onChange();
	}

	@Override
	public void updateWithData(EventType eventType, Object data) {
		onChange();
	}

	@Override
	public void onChange() {
		LinearLayout list = (LinearLayout) view;
		// Every row is rebuilt from the current server packages on each change.
		list.removeAllViews();
		for (final PackageListResponse.PackageItem item : VersionUpdateManager.getInstance().serverPackages.packages) {
			list.addView(row(item.appName + " " + item.version, "升级", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The package name goes in twice; a null appName shows as "null".
					DownloadManager.startDownload(activity, item.packageName, String.valueOf(item.appName),
							item.packageName, "0", item.downloadUrl, "");
				}
			}));
		}
	}

	@Override
	public boolean onBackwards() {
		// Unregistered before leaving so the manager stops refreshing a closed screen.
		VersionUpdateManager.getInstance().removeListener(this);
		return false;
	}

	@Override
	public boolean isThinFlag() {
		return true;
	}
}
