package com.bridetra.platform.single.gameplus.net.download;

import com.bridetra.platform.single.download.StartDownloadCallback;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the SDK server that a download starts; its answer describes the game to download.
 */
public class DownloadRequest {
	/**
	 * Sent as the body's tag and as the request type to RequestManager.
	 */
	public static final int TAG_START_DOWNLOAD = 302;
	static final String URL = "http://gamesdk.example/standalone/startDownload";

	private String body;
	private StartDownloadCallback callback;

	/**
	 * Builds the request: the common parameters, the user's token, the download url, and whether
	 * the download starts at once. Returns the request for execute().
	 */
	public DownloadRequest prepare(String token, String url, boolean start, StartDownloadCallback callback) {
		try {
			// The common parameters go in first, so the keys put after them replace any of the
			// same name.
			JSONObject json = RequestBuilder.getInstance().getCommonParams();
			json.put("tag", TAG_START_DOWNLOAD);
			json.put("token", token);
			json.put("downloadurl", url);
			json.put("start", start);
			this.body = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		// Returns this so execute() can follow in one chain; prepare must come before execute.
		return this;
	}

	public void execute() {
		RequestManager.getInstance().sendRequest(URL, TAG_START_DOWNLOAD, body, callback);
	}
}
