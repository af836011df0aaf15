package com.bridetra.platform.single.manager;

/**
 * The SDK's managers; so far its UI manager.
 */
public class SdkManager {
	private static SdkManager instance;
	private final UiManager uiManager = new UiManager();

	/**
	 * Synchronized, so threads racing on first use still share one instance.
	 */
	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public UiManager getUiManager() {
		return uiManager;
	}
}
