package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.gamedownload.DownloadLauncher;
import com.bridetra.platform.single.item.DownloadGameData;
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
		final DownloadGameData game = (DownloadGameData) getIntent().getSerializableExtra("intent_data_dk_down_load_game_data");
		final int flag = getIntent().getIntExtra("intent_data_dk_down_load_game_flag", 1);
		log.debug("download type " + getIntent().getIntExtra("intent_data_dk_down_load_game_type", 0) + " flag " + flag);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(game.getGameName() + "  " + Long.parseLong(game.getApkSize()) / 1024 + " KB");
		layout.addView(name);
		Button download = new Button(this);
		download.setText("下载");
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadLauncher launcher = DownloadLauncher.getInstance();
				launcher.setGameDataWithFlag(null, game, false, flag);
				launcher.downloadGame(DKStartDownloadActivity.this);
				finish();
			}
		});
		layout.addView(download);
		setContentView(layout);
	}
}
