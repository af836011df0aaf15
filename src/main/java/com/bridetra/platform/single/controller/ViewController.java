package com.bridetra.platform.single.controller;

/**
 * Drives the container's screens.
 */
public interface ViewController {

	public void onError(EventType eventType, int errorCode, int requestId);

	/**
	 * viewId is a ViewType id, which ViewType.fromId turns back into a screen.
	 */
	public void updateView(EventType eventType, Object data, int viewId);

	public void showView(ViewType viewType, Object data);
}
