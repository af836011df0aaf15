package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.BaseResponse;

/**
 * Told what became of a request sent through RequestManager. The type argument is the request's
 * tag; the methods run on the main thread.
 */
public interface PayCallback {

	/** A change of state that the sender of a request is told about. */
	public static class CallbackItem {
	}

	/**
	 * The request failed: what is the HTTP status or the server's error code, -1 when there is
	 * no answer at all.
	 */
	public void onError(int type, int what, int arg1, String url);

	/**
	 * Called only when the server's code is 0; RequestManager passes 0 as e.
	 */
	public void onResult(int type, BaseResponse result, int e);

	/** Bytes of the answer read so far, and its length (-1 when unknown). */
	public void onProgress(long readLength, long countLength, int type);

	/**
	 * RequestManager's sends call neither this nor onProgress.
	 */
	public void onStateChanged(CallbackItem callbackItem, int type);
}
