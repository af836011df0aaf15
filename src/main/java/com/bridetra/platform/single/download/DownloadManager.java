package com.bridetra.platform.single.download;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.bridetra.platform.single.gamedownload.DownloadInitCallback;
import com.bridetra.platform.single.gameplus.app.GamePlusServiceHolder;
import com.bridetra.platform.single.gameplus.db.DownloadDao;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;

/**
 * Downloads games with Aria into the download folder. Its instance takes download items from the
 * SDK server and either downloads them itself or hands them to the game-center download service.
 */
public class DownloadManager {
	/**
	 * Made once, by the first getInstance call; later arguments change nothing.
	 */
	private static DownloadManager instance;
	Logger logger = Logger.getLogger(DownloadManager.class.getSimpleName());
	AidlListener listener;
	private final int[] allowedSources;
	/**
	 * The three public item calls reach this handler as messages 1 to 3, in the order they were
	 * sent.
	 */
	private final DownloadHandler handler = new DownloadHandler(this);

	private DownloadManager(AidlListener listener, int[] allowedSources, boolean debug) {
		this.listener = listener;
		this.allowedSources = allowedSources;
		logger.debug("download manager, debug " + debug);
	}

	/**
	 * The first call makes the instance: listener hears from the game-center service, and
	 * allowedSources are the download sources downloaded here (null for all).
	 */
	public static synchronized DownloadManager getInstance(AidlListener listener, int[] allowedSources, boolean debug) {
		// The first caller decides listener and allowed sources for every later user of the
		// instance.
		if (instance == null) {
			instance = new DownloadManager(listener, allowedSources, debug);
		}
		return instance;
	}

	/** Sets Aria up for the application and binds the game-center download service. */
	public void register(Application application) {
		// Aria is set up before any download call; the bind result is not checked here.
		Aria.init(application);
		GamePlusServiceHolder.getInstance().bind(application);
	}

	/** Message 1: download the item here when allowed, else hand it to the service. */
	public void startDownload(GPDownloadItemInput item) {
		handler.sendMessage(Message.obtain(handler, 1, item));
	}

	/** Message 2: add the item to the download list without starting it. */
	public void queueDownload(GPDownloadItemInput item) {
		handler.sendMessage(Message.obtain(handler, 2, item));
	}

	/** Message 3: ask the game-center service to pause the item. */
	public void pauseDownload(GPDownloadItemInput item) {
		handler.sendMessage(Message.obtain(handler, 3, item));
	}

	boolean isDownloadAllowed(int downloadSource) {
		// null allows every source; an empty array allows none.
		if (allowedSources == null) {
			return true;
		}
		for (int source : allowedSources) {
			if (source == downloadSource) {
				return true;
			}
		}
		return false;
	}

	static void startDownloadTask(DownloadManager owner, GPDownloadItemInput item) {
		// An existing entity for the url is resumed by its id instead of being created again.
		DownloadEntity entity = getDownloadEntity(item.getDownloadUrl());
		if (entity != null) {
			Aria.download(owner).load(entity.getId()).resume();
		} else {
			// The item's record goes along as the extend field; DownloadDao reads it back to find
			// the game.
			Aria.download(owner).load(item.getDownloadUrl()).setFilePath(item.getSavePath())
					.setExtendField(DownloadDao.getInstance().toRecord(item)).create();
		}
	}

	static void queueDownloadTask(DownloadManager owner, GPDownloadItemInput item) {
		// Adds only a url with no entity yet, so queuing the same url twice makes one task.
		if (getDownloadEntity(item.getDownloadUrl()) == null) {
			Aria.download(owner).load(item.getDownloadUrl()).setFilePath(item.getSavePath())
					.setExtendField(DownloadDao.getInstance().toRecord(item)).add();
		}
	}

	/** Readies Aria in the SDK's context, then runs the callback on the main thread. */
	public static void init(DownloadInitCallback callback) {
		Aria.init(SdkEnvironment.getInstance().getContext());
		// The callback is posted, so it runs after Aria is set up, even when init is called on the
		// main thread.
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/**
	 * Records the game with its download, saved as its game id's apk, and starts it, or resumes the
	 * download it already has.
	 */
	public static void startDownload(Context context, String packageName, String gameName, String gameId,
			String apkSize, String downloadUrl, String iconUrl) {
		GPDownloadItemInput item = new GPDownloadItemInput();
		item.setPackageName(packageName);
		item.setGameName(gameName);
		item.setGameId(gameId);
		// Long.parseLong throws NumberFormatException on a null, empty or non-numeric size, before
		// anything is recorded.
		item.setTotalSize(Long.parseLong(apkSize));
		item.setDownloadUrl(downloadUrl);
		item.setIconUrl(iconUrl);
		item.setSavePath(DownloadUtils.getDownloadFile(context, DownloadUtils.apkFileName(gameId)).getPath());
		// If this is the first call, the instance gets no listener and allows every source.
		startDownloadTask(getInstance(null, null, false), item);
	}

	/** Aria's entity for the url, or null when it has never been downloaded. */
	public static DownloadEntity getDownloadEntity(String url) {
		// Looked up by url, so two items with the same url share one download.
		return Aria.download(DownloadManager.class).getFirstDownloadEntity(url);
	}

	/**
	 * Puts the download's "state" (Aria's numbers) and "percent" into out; false when the url has
	 * no download. saveDir is not needed: Aria knows where the file is.
	 */
	public static boolean queryState(String saveDir, String url, Bundle out) {
		DownloadEntity entity = getDownloadEntity(url);
		if (entity == null) {
			return false;
		}
		out.putInt("state", entity.getState());
		out.putInt("percent", entity.getPercent());
		return true;
	}

	/** Cancels the download and removes its record and file. */
	public static void removeDownload(String url) {
		DownloadEntity entity = getDownloadEntity(url);
		if (entity != null) {
			// A url with no download does nothing.
			Aria.download(DownloadManager.class).load(entity.getId()).cancel(true);
		}
	}

	/**
	 * A download that is running says so, and a complete one whose file is there is installed;
	 * both answer true. Anything else answers false.
	 */
	public static boolean handleExistingDownload(Context context, DownloadEntity entity) {
		if (entity == null) {
			return false;
		}
		int state = entity.getState();
		// Waiting and preparing states count as running too.
		if (state == IEntity.STATE_RUNNING || state == IEntity.STATE_WAIT || state == IEntity.STATE_PRE
				|| state == IEntity.STATE_POST_PRE) {
			Toast.makeText(context, ResourceUtil.getString(context, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
			return true;
		}
		File file = new File(entity.getFilePath());
		// A complete download whose file is gone answers false, like a stopped or failed one.
		if (state == IEntity.STATE_COMPLETE && file.isFile()) {
			KeyUtil.installApk(context, file);
			return true;
		}
		return false;
	}
}
