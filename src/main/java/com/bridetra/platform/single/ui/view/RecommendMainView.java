package com.bridetra.platform.single.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.gamedownload.DownloadLauncher;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.view.BaseView;

import java.util.Collections;
import java.util.List;

/**
 * The recommended games handed over as data (a list of DownloadGameData), each with a download
 * button.
 */
public class RecommendMainView extends BaseView {

	public RecommendMainView(DKContainerActivity activity) {
		super(activity);
	}

	@Override
	public void initWithData(Object data) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		view = list;
		// The first draw goes through the same path as later updates.
		updateWithData(EventType.ET_DataChanged, data);
	}

	@Override
	public void updateWithData(EventType eventType, Object data) {
		LinearLayout list = (LinearLayout) view;
		list.removeAllViews();
		// Null data shows an empty list; other data must be a List of DownloadGameData or the
		// casts throw ClassCastException.
		for (Object o : data == null ? Collections.emptyList() : (List<?>) data) {
			final DownloadGameData game = (DownloadGameData) o;
			list.addView(row(game.getGameName(), "下载", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(game);
				}
			}));
		}
	}

	private void download(DownloadGameData game) {
		DownloadLauncher launcher = DownloadLauncher.getInstance();
		launcher.setGameData(null, game, false);
		// The version must be a decimal integer string; parseInt throws NumberFormatException
		// otherwise.
		if (!launcher.checkDownLoad(activity, game.getGameId(), game.getApkName(), game.getApkSize(),
				game.getPackageName(), Integer.parseInt(game.getVersion()), OperatorInfo.TYPE_SINGLE_GAME)) {
			launcher.startDownload(activity);
		}
	}
}
