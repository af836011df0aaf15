package com.bridetra.platform.single.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's data in the SDK server's init answer.
 */
public class GameData {
	private final int downloadMode;
	/**
	 * Filled only in the constructor; empty when the answer has no banners.
	 */
	private final BannerData bannerData = new BannerData();
	/**
	 * Filled only in the constructor; empty when the answer has no recommend list.
	 */
	private final ArrayList<DownloadGameData> recommendGames = new ArrayList<DownloadGameData>();

	/** The banner ads, oldest first. */
	public static class BannerData {
		private final List<BannerItem> items = new ArrayList<BannerItem>();

		public List<BannerItem> getItems() {
			return items;
		}
	}

	public GameData(JSONObject json) {
		// 0 when the answer lacks downloadMode, which means download at once on Wi-Fi.
		downloadMode = json.optInt("downloadMode");
		JSONArray banners = json.optJSONArray("banners");
		for (int i = 0; banners != null && i < banners.length(); i++) {
			bannerData.items.add(new BannerItem(banners.optJSONObject(i)));
		}
		JSONArray games = json.optJSONArray("recommend");
		for (int i = 0; games != null && i < games.length(); i++) {
			recommendGames.add(new DownloadGameData(games.optJSONObject(i)));
		}
	}

	/** The games the SDK recommends to the player. */
	public ArrayList<DownloadGameData> getRecommendGames() {
		// An ArrayList of Serializable games, so startSdkFlow can put it in an Intent extra; the
		// list itself is returned.
		return recommendGames;
	}

	public BannerData getBannerData() {
		return bannerData;
	}

	/** 0: a game is downloaded at once on Wi-Fi; otherwise the start-download screen asks first. */
	public int getDownloadMode() {
		return downloadMode;
	}
}
