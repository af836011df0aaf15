package com.bridetra.platform.single.controller;

/**
 * Passed to ViewController's onError and updateView.
 */
public enum EventType {
	/** Leave the current screen for the one below it. */
	ET_BackToLastView,
	/** A screen's data changed. */
	ET_DataChanged
}
