package com.bridetra.platform.single.gameplus.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game to download, as the download manager and the game-center download service take it.
 */
public class GPDownloadItemInput implements Parcelable {
	private String gameId;
	private String gameName;
	private String packageName;
	private String iconUrl;
	private String savePath;
	private String downloadUrl;
	private String fileName;
	private long totalSize;
	private String totalSizeText;
	private String versionName;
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

	public GPDownloadItemInput() {
	}

	private GPDownloadItemInput(Parcel in) {
		gameId = in.readString();
		gameName = in.readString();
		packageName = in.readString();
		iconUrl = in.readString();
		savePath = in.readString();
		downloadUrl = in.readString();
		fileName = in.readString();
		totalSize = in.readLong();
		totalSizeText = in.readString();
		versionName = in.readString();
		updateTime = in.readInt();
		versionCode = in.readInt();
		gameType = in.readString();
		channelType = in.readString();
		pcode = in.readString();
		category = in.readString();
		description = in.readString();
		extra = in.readString();
		currentSize = in.readLong();
		state = in.readInt();
		md5 = in.readString();
		downloadSource = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(gameId);
		out.writeString(gameName);
		out.writeString(packageName);
		out.writeString(iconUrl);
		out.writeString(savePath);
		out.writeString(downloadUrl);
		out.writeString(fileName);
		out.writeLong(totalSize);
		out.writeString(totalSizeText);
		out.writeString(versionName);
		out.writeInt(updateTime);
		out.writeInt(versionCode);
		out.writeString(gameType);
		out.writeString(channelType);
		out.writeString(pcode);
		out.writeString(category);
		out.writeString(description);
		out.writeString(extra);
		out.writeLong(currentSize);
		out.writeInt(state);
		out.writeString(md5);
		out.writeInt(downloadSource);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GPDownloadItemInput> CREATOR = new Parcelable.Creator<GPDownloadItemInput>() {
		@Override
		public GPDownloadItemInput createFromParcel(Parcel in) {
			return new GPDownloadItemInput(in);
		}

		@Override
		public GPDownloadItemInput[] newArray(int size) {
			return new GPDownloadItemInput[size];
		}
	};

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
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The apk's size in bytes, 0 when unknown. */
	public long getApkSize() {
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
