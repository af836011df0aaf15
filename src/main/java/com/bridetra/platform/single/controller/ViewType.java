package com.bridetra.platform.single.controller;

/**
 * The container's screens. Pay screens have ids between 100 and 200; their updates answer the
 * game's pay callback.
 */
public enum ViewType {
	/**
	 * Ids must stay unique, since fromId returns the first match.
	 */
	VT_RecommendMainView(1), VT_ApkUpgradeManagerView(2), VT_SmsPayView(101);

	private final int id;

	private ViewType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The screen with the id, or null. */
	public static ViewType fromId(int id) {
		for (ViewType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		// An unknown id gives null, so callers check before use.
		return null;
	}
}
