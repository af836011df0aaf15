package com.bridetra.platform.single.statistics;

import android.content.Context;

import com.bridetra.platform.single.network.PayCallback;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.util.Logger;

/**
 * Sends statistics events to the SDK server as tag 101 requests; their answers are not waited for.
 */
public class StatisticsAgent implements PayCallback {
	/**
	 * Every event goes to this one URL with request tag 101.
	 */
	static final String URL = "http://gamesdk.example/standalone/statistics";
	private static StatisticsAgent instance;
	private Logger logger = Logger.getLogger(StatisticsAgent.class.getSimpleName());

	/**
	 * synchronized so two threads cannot create two agents.
	 */
	public static synchronized StatisticsAgent getInstance() {
		if (instance == null) {
			instance = new StatisticsAgent();
		}
		return instance;
	}

	/** An event: its id, value and description, and its type. */
	public void onEvent(String id, String value, String desc, int type) {
		send(RequestBuilder.getInstance().buildStatisticsRequest(id, value, desc, type));
	}

	/** A report of a numbered action on a game, e.g. "10007" for a download from an ad; type 0. */
	public void report(Context context, String code, String gameId) {
		// context is not used; the game id goes in the value slot and the description is empty.
		send(RequestBuilder.getInstance().buildStatisticsRequest(code, gameId, "", 0));
	}

	private void send(String body) {
		RequestManager.getInstance().sendRequest(URL, 101, body, this);
	}

	@Override
	public void onError(int type, int what, int arg1, String url) {
		// A failed send is only logged; the event is not retried.
		logger.debug("statistics not sent: " + what);
	}

	@Override
	public void onResult(int type, BaseResponse result, int e) {
	}

	@Override
	public void onProgress(long readLength, long countLength, int type) {
	}

	@Override
	public void onStateChanged(PayCallback.CallbackItem callbackItem, int type) {
	}
}
