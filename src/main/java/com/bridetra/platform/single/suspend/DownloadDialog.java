package com.bridetra.platform.single.suspend;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.gamedownload.DownloadLauncher;
import com.bridetra.platform.single.item.DownloadGameData;

/**
 * Offers a game for download; its button hands the game to DownloadLauncher, which closes the
 * dialog when it opens the start-download screen.
 */
public class DownloadDialog extends Dialog {

	/**
	 * The title and the text both show the game name.
	 */
	public DownloadDialog(final Context context, final DownloadGameData game) {
		super(context);
		setTitle(game.getGameName());
		setContentView(layout(context, game.getGameName(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands this dialog over so DownloadLauncher can close it; the start-download
				// screen and the recommend list pass null and false instead.
				DownloadLauncher.getInstance().setGameData(DownloadDialog.this, game, true);
				DownloadLauncher.getInstance().startDownload(context);
			}
		}));
	}

	/** The game's text over a 下载 button with its action; the start-download screen shows it too. */
	public static LinearLayout layout(Context context, CharSequence text, View.OnClickListener click) {
		// Built in code, so it needs no layout resource from the game's package.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setText(text);
		layout.addView(name);
		Button download = new Button(context);
		download.setText("下载");
		download.setOnClickListener(click);
		layout.addView(download);
		return layout;
	}
}
