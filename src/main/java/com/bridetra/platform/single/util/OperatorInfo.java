package com.bridetra.platform.single.util;

/**
 * Constants of the operator billing and download reports.
 */
public class OperatorInfo {
	/** Marks a device request as coming from the single-game SDK. */
	public static final String P_FLAG = "1";
	/** The platform's own app id on the SDK server. */
	public static final String APP_ID = "1";
	/** Operator of the SIM as in the billing configuration: "cm", "cu", "ct", or "" when unknown. */
	public static String operatorCode = "";
	/** Statistics event: the submit button of the captcha dialog was tapped. */
	public static final String CAPTCHA_SUBMIT_CLICK = "captcha_submit_click";
}
