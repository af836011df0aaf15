package com.bridetra.platform.single.download;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.response.DownloadItemResponse;
import com.bridetra.platform.single.network.PayCallback;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

/**
 * Takes the SDK server's answer to a start-download request, the game to download, and hands it
 * to the download manager.
 */
public class StartDownloadCallback implements PayCallback {
	private Logger logger = Logger.getLogger(StartDownloadCallback.class.getSimpleName());

	@Override
	public void onResult(int type, BaseResponse result, int e) {
		// The answer must be a DownloadItemResponse; any other type ends in a ClassCastException.
		GPDownloadItemInput item = DownloadUtils.toDownloadItem((DownloadItemResponse) result);
		logger.debug("start download " + item.getPackageName() + " from " + item.getDownloadUrl());
		// Goes to the handler as message 1, so the item's download source decides where it is
		// downloaded.
		DownloadManager.getInstance(null, null, false).startDownload(item);
	}

	@Override
	public void onError(int type, int what, int arg1, String url) {
		// A refused request is only logged; nothing else is told.
		logger.debug("start download refused: " + what);
	}

	@Override
	public void onProgress(long readLength, long countLength, int type) {
	}

	@Override
	public void onStateChanged(PayCallback.CallbackItem callbackItem, int type) {
	}
}
