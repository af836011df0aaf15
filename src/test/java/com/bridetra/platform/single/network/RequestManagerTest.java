package com.bridetra.platform.single.network;

import static org.junit.Assert.assertEquals;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.network.response.BaseResponse;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	static class Answers implements PayCallback {
		final List<Object> got = new ArrayList<Object>();

		/**
		 * The format "type error what" is what the asserts at the end compare against.
		 */
		@Override public void onError(int type, int what, int arg1, String url) { got.add(type + " error " + what); }
		@Override public void onResult(int type, BaseResponse result, int e) { got.add(result); }
		@Override public void onProgress(long readLength, long countLength, int type) { }
		@Override public void onStateChanged(CallbackItem callbackItem, int type) { }
	}

	@Test
	public void refusalAndNoServerGiveOnError() throws Exception {
		Harness.server();
		Answers answers = new Answers();
		RequestManager.getInstance().sendRequest("http://gamesdk.example/standalone/x", 7, "{tag:7}", answers);
		Harness.until(() -> answers.got.size() == 1);
		int closed;
		// Binding port 0 and closing at once gives a port nothing listens on. The proxied request
		// is then refused and reports what -1.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Harness.proxyTo(closed);
		try {
			RequestManager.getInstance().sendRequest("http://gamesdk.example/standalone/init", 1, "{tag:1}", answers);
			Harness.until(() -> answers.got.size() == 2);
		} finally {
			// Runs even if the wait fails, so later work does not start with the closed port.
			Harness.server();
		}
		assertEquals("7 error 3", answers.got.get(0));
		assertEquals("1 error -1", answers.got.get(1));
	}
}
