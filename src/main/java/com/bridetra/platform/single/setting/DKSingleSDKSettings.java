package com.bridetra.platform.single.setting;

import android.os.Build;

/**
 * Values the game sets before it starts the SDK, plus the SIM operator that the SDK detects. They
 * are read by every request and by the billing store.
 */
public class DKSingleSDKSettings {
	/**
	 * Empty until the game sets them.
	 */
	public static String SDK_APPID = "";
	public static String SDK_APPKEY = "";
	public static String SDK_CHANNELID = "";
	/**
	 * Read once when the class loads; the device model does not change.
	 */
	public static String PHONE_UA = Build.MODEL;
	/** 1 for a portrait game, 0 for landscape. */
	public static int SCREEN_ORIENT = 0;
	/** Operator of the SIM: "cm", "cu", "ct", or "" when unknown. */
	public static String PHONE_MNC = "";
}
