package com.bridetra.platform.single.gameplus.download;

/**
 * A game to download, as the download manager and the game-center download service take it.
 */
public class GPDownloadItemInput {
	private String gameId;
	private String gameName;
	private String packageName;
	private String iconUrl;
	private String savePath;
	private String downloadUrl;
	private String fileName;
	private long totalSize;
	/**
	 * Kept apart from totalSize; setting one leaves the other as it is.
	 */
	private String totalSizeText;
	private String versionName;
	/**
	 * An int here, while DownloadItemResponse holds the update time as text.
	 */
	private int updateTime;
	private int versionCode;
	private String gameType;
	private String channelType;
	private String pcode;
	private String category;
	private String description;
	private String extra;
	private long currentSize;
	private int state;
	private String md5;
	private int downloadSource;

	/**
	 * Every field starts empty: null for texts, 0 for numbers.
	 */
	public GPDownloadItemInput() {
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/** What is known of the file: its name. */
	public String getFileInfo() {
		// Only the name set by setFileName, null until it is set.
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The apk's size in bytes, 0 when unknown. */
	public long getApkSize() {
		// Same field as getTotalSize; setTotalSize changes both.
		return totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setTotalSizeText(String totalSizeText) {
		this.totalSizeText = totalSizeText;
	}

	/** The apk's version name. */
	public String getVersion() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	/** The file's version: the apk's version code. */
	public int getFileVersion() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/** Bytes downloaded so far. */
	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	/** The download's state, as Aria's IEntity.STATE_* numbers it (1 complete, 2 stopped, 4 running). */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Where the download was asked for; DownloadManager decides by it whether it downloads locally. */
	public int getDownloadSource() {
		return downloadSource;
	}

	/** MD5 of the downloaded file, when the server sent one. */
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
