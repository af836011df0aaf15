package com.bridetra.platform.single;

/**
 * How the game starts the SDK.
 */
public class DKPlatformSettings {

	/** The orientation the game runs in; requests report it as screen_orientation. */
	public enum SdkMode {
		/**
		 * initSdk takes one of these; the example game passes LANDSCAPE.
		 */
		LANDSCAPE, PORTRAIT
	}
}
