package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * The game's data in the SDK server's init answer.
 */
public class GameData {
	private final int downloadMode;

	public GameData(JSONObject json) {
		downloadMode = json.optInt("downloadMode");
	}

	/** 0: a game is downloaded at once on Wi-Fi; otherwise the start-download screen asks first. */
	public int getDownloadMode() {
		return downloadMode;
	}
}
