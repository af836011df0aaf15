package com.bridetra.platform.single.util;

/**
 * Constants of the operator billing and download reports.
 */
public class OperatorInfo {
	/** Marks a device request as coming from the single-game SDK. */
	public static final String P_FLAG = "1";
	/** The platform's own app id on the SDK server. */
	public static final String APP_ID = "1";

	/** Where a game download was asked for; DownloadLauncher reports each kind apart. */
	public static final int TYPE_ADS_PRIMARY = 1;
	/**
	 * Each kind keeps its own number, since the reports tell kinds apart by it; two kinds sharing
	 * a number would be counted together.
	 */
	public static final int TYPE_ADS_SECONDARY = 2;
	public static final int TYPE_INNER_ADS = 3;
	public static final int TYPE_NOTICE = 4;
	public static final int TYPE_GAME_CENTER = 5;
	public static final int TYPE_SINGLE_GAME = 6;
	public static final int TYPE_PUSH = 7;
	public static final int TYPE_EXIT = 8;
	/** Operator of the SIM as in the billing configuration: "cm", "cu", "ct", or "" when unknown. */
	public static String operatorCode = "";
	/** Statistics event: the submit button of the captcha dialog was tapped. */
	public static final String CAPTCHA_SUBMIT_CLICK = "captcha_submit_click";
}
