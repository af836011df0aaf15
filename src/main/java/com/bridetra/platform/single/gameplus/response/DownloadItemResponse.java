package com.bridetra.platform.single.gameplus.response;

import com.bridetra.platform.single.network.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game to download, as the SDK server describes it in its start-download answer.
 */
public class DownloadItemResponse extends BaseResponse {
	private String gameId;
	private String gameName;
	private String packageName;
	private String iconUrl;
	private String downloadUrl;
	private String totalSize;
	private String versionName;
	private String updateTime;
	private int versionCode;
	private String gameType;
	private String channelType;
	private String pcode;
	private String category;
	private String description;
	private String extra;

	@Override
	public void parse(JSONObject json) throws JSONException {
		// The base fields are parsed first. Nothing below fails on a missing key: texts become
		// empty strings and versionCode becomes 0.
		super.parse(json);
		gameId = json.optString("gameId");
		gameName = json.optString("gameName");
		packageName = json.optString("packageName");
		iconUrl = json.optString("iconUrl");
		downloadUrl = json.optString("downloadUrl");
		// Kept as text and empty when missing, which Long.parseLong rejects.
		totalSize = json.optString("totalSize");
		versionName = json.optString("versionName");
		updateTime = json.optString("updateTime");
		// optInt also reads numeric text, so "7" gives 7; any other value gives 0.
		versionCode = json.optInt("versionCode");
		gameType = json.optString("gameType");
		channelType = json.optString("channelType");
		pcode = json.optString("pcode");
		category = json.optString("category");
		description = json.optString("description");
		extra = json.optString("extra");
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getGameType() {
		return gameType;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getPcode() {
		return pcode;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getExtra() {
		return extra;
	}
}
