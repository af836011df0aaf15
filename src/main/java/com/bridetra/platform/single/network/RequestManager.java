package com.bridetra.platform.single.network;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.gameplus.net.download.DownloadRequest;
import com.bridetra.platform.single.gameplus.response.DownloadItemResponse;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.PackageListResponse;
import com.bridetra.platform.single.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts request bodies to the SDK server, one thread a request, and hands the parsed answer to
 * the callback on the main thread.
 */
public class RequestManager {
	private static RequestManager instance;
	private Logger logger = Logger.getLogger(RequestManager.class.getSimpleName());
	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread sends.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/** Readies the manager on the main thread, before the first request. */
	public static void initialize() {
		getInstance();
	}

	public void sendRequest(final String url, final int tag, final String body, final PayCallback callback) {
		// A new thread for each request; nothing limits how many run at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(url, tag, body, callback);
			}
		}).start();
	}

	private void send(final String url, final int tag, String body, final PayCallback callback) {
		// Stays -1 when the connection fails before any status arrives.
		int what = -1;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read; a failure after the status keeps it, e.g. 200
			// when the body is cut off or not JSON.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For any status but 200 this status goes to onError.
			what = conn.getResponseCode();
			if (what == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(read(conn));
				// From here on what is the server's code; a missing code gives -1, and any
				// non-zero code goes to onError.
				what = json.optInt("code", -1);
				if (what == 0) {
					final BaseResponse response = newResponse(tag);
					// Parsed off the main thread; a parse error reaches onError with what still 0.
					response.parse(json);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(tag, response, 0);
						}
					});
					// Returning skips the onError post, so each request gets exactly one callback.
					return;
				}
			}
			logger.debug("tag " + tag + " answered " + what);
		} catch (Exception e) {
			logger.error("tag " + tag + " failed: " + e);
		}
		// A final copy for the inner class; arg1 is 0 on every error from here.
		final int error = what;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(tag, error, 0, url);
			}
		});
	}

	private String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads to the end of the stream and holds the whole answer in memory.
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the server names.
		return answer.toString("UTF-8");
	}

	/**
	 * Tags 299 and 300 get the package list; every other tag without a case gets a BaseResponse
	 * holding only json.
	 */
	private static BaseResponse newResponse(int tag) {
		switch (tag) {
		case 299:
		case 300:
			return new PackageListResponse();
		case DownloadRequest.TAG_START_DOWNLOAD:
			return new DownloadItemResponse();
		default:
			return new BaseResponse();
		}
	}
}
