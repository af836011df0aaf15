package com.bridetra.platform.single.gameplus.db;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download records. Each game's record goes with its Aria download as the task's extend
 * field, so state, progress and md5 come from Aria's own entity.
 */
public class DownloadDao {
	private static DownloadDao instance;

	public static synchronized DownloadDao getInstance() {
		if (instance == null) {
			instance = new DownloadDao();
		}
		return instance;
	}

	/** The text that goes with the item's download. */
	public String toRecord(GPDownloadItemInput item) {
		try {
			// These keys must match the ones find() reads; totalSize is 0 when the size is
			// unknown.
			return new JSONObject().put("gameId", item.getGameId()).put("gameName", item.getGameName())
					.put("packageName", item.getPackageName()).put("iconUrl", item.getIconUrl())
					.put("version", item.getVersion()).put("totalSize", item.getApkSize()).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public GPDownloadItemInput findByGameId(String gameId) {
		return find("gameId", gameId);
	}

	public GPDownloadItemInput findByPackageName(Context context, String packageName) {
		return find("packageName", packageName);
	}

	private GPDownloadItemInput find(String key, String value) {
		// Scans every Aria task, so the cost grows with the download list; the first match wins.
		List<DownloadEntity> entities = Aria.download(this).getTaskList();
		for (int i = 0; entities != null && i < entities.size(); i++) {
			DownloadEntity entity = entities.get(i);
			JSONObject record = record(entity);
			// Tasks without a readable record are skipped, and a null value never matches.
			if (record != null && value != null && value.equals(record.optString(key))) {
				GPDownloadItemInput item = new GPDownloadItemInput();
				item.setGameId(record.optString("gameId"));
				item.setGameName(record.optString("gameName"));
				item.setPackageName(record.optString("packageName"));
				item.setIconUrl(record.optString("iconUrl"));
				item.setVersionName(record.optString("version"));
				// no size given: the size Aria learnt from the server
				item.setTotalSize(record.optLong("totalSize") > 0 ? record.optLong("totalSize") : entity.getFileSize());
				item.setDownloadUrl(entity.getUrl());
				item.setSavePath(entity.getFilePath());
				item.setCurrentSize(entity.getCurrentProgress());
				item.setState(entity.getState());
				item.setMd5(entity.getMd5Code());
				return item;
			}
		}
		return null;
	}

	private static JSONObject record(DownloadEntity entity) {
		try {
			// A task with no extend text, or text that is not JSON, has no record.
			return entity.getStr() == null ? null : new JSONObject(entity.getStr());
		} catch (JSONException e) {
			return null;
		}
	}
}
