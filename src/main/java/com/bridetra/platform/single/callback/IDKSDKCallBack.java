package com.bridetra.platform.single.callback;

/**
 * The game's callback: each result of the SDK arrives as one JSON text.
 */
public interface IDKSDKCallBack {

	/**
	 * One method serves every call; the game tells results apart by the JSON itself.
	 */
	public void onResponse(String result);
}
