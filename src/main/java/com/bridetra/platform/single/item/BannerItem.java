package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * A banner ad of the game's data: its text, the game it offers, and the seconds between banners.
 */
public class BannerItem {
	private final String title;
	private final int intervalSeconds;
	private final DownloadGameData game;
	private int displayFlag;

	public BannerItem(JSONObject json) {
		title = json.optString("title");
		// 0 when the banner has no interval.
		intervalSeconds = json.optInt("interval");
		// The game's fields sit in the banner's own object, not under a nested key.
		game = new DownloadGameData(json);
	}

	public String getTitle() {
		return title;
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	public DownloadGameData getGame() {
		return game;
	}

	/** 1 once the banner has been put up for showing. */
	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}
}
