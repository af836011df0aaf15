package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridetra.platform.single.gamedownload.DownloadLauncher;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.suspend.DownloadDialog;
import com.bridetra.platform.single.util.Logger;

/**
 * Asks before a game is downloaded (off Wi-Fi, or when the game's data says so): shows the game
 * and a button that downloads it through DownloadLauncher.
 */
public class DKStartDownloadActivity extends Activity {
	private Logger log = Logger.getLogger(DKStartDownloadActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry the game; its name is read below.
		final DownloadGameData game = (DownloadGameData) getIntent().getSerializableExtra("intent_data_dk_down_load_game_data");
		// The flag defaults to 1; the type extra is only logged.
		final int flag = getIntent().getIntExtra("intent_data_dk_down_load_game_flag", 1);
		log.debug("download type " + getIntent().getIntExtra("intent_data_dk_down_load_game_type", 0) + " flag " + flag);

		View.OnClickListener download = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadLauncher launcher = DownloadLauncher.getInstance();
				// There is no dialog to close here; the flag from the intent is handed on.
				launcher.setGameDataWithFlag(null, game, false, flag);
				launcher.downloadGame(DKStartDownloadActivity.this);
				// Finished once the download starts, so back does not return here.
				finish();
			}
		};
		// The size shows as apkSize / 1024: 2048000 gives "2000 KB".
		setContentView(DownloadDialog.layout(this, game.getGameName() + "  " + DownloadLauncher.apkSize(game) / 1024 + " KB", download));
	}
}
