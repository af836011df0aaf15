package com.bridetra.platform.single.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.KeyUtil;

import java.io.File;

/**
 * Knows the download folder: KeyUtil.DOWNLOAD_DIR on the external storage.
 */
public class DownloadPathManager {
	private static DownloadPathManager instance;

	public static synchronized DownloadPathManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadPathManager();
		}
		return instance;
	}

	public String getDownloadDir() {
		// Built on every call from the current external storage directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + KeyUtil.DOWNLOAD_DIR;
	}

	/** Makes the download folder if it is not there yet. */
	public boolean init() {
		File dir = new File(getDownloadDir());
		// True when the folder already exists or was made with its parents; false means it is
		// still missing.
		return dir.isDirectory() || dir.mkdirs();
	}
}
