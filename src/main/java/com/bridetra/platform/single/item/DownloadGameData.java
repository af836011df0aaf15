package com.bridetra.platform.single.item;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A game offered for download, as the download screens pass it on.
 */
public class DownloadGameData implements Serializable {
	/**
	 * A fixed id lets serialized copies read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private final String gameId;
	private final String gameName;
	private final String packageName;
	private final String apkName;
	private final String iconUrl;
	private final String downloadUrl;
	private final String apkSize;
	private final String version;

	public DownloadGameData(String gameId, String gameName, String packageName, String apkName, String iconUrl,
			String downloadUrl, String apkSize, String version) {
		this.gameId = gameId;
		this.gameName = gameName;
		this.packageName = packageName;
		this.apkName = apkName;
		this.iconUrl = iconUrl;
		this.downloadUrl = downloadUrl;
		this.apkSize = apkSize;
		this.version = version;
	}

	/** A game as the init answer describes it. */
	public DownloadGameData(JSONObject json) {
		// Missing apkSize and version become "0" and the other fields empty text, so a game built
		// from JSON has no null field.
		this(json.optString("gameId"), json.optString("gameName"), json.optString("packageName"),
				json.optString("apkName"), json.optString("iconUrl"), json.optString("downloadUrl"),
				json.optString("apkSize", "0"), json.optString("version", "0"));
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

	public String getApkName() {
		return apkName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/** Size in bytes, as decimal text. */
	public String getApkSize() {
		return apkSize;
	}

	public String getVersion() {
		return version;
	}
}
