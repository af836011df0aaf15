package com.bridetra.platform.single.item;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * How the logo shows at the next start, from the init answer: its time in seconds, its type (1 no
 * dialog) and its setting (0 shows the dialog).
 */
public class LogoConfig implements Serializable {
	/**
	 * A fixed id so a configuration cached at one start reads back at the next.
	 */
	private static final long serialVersionUID = 1L;
	private final String logoTime;
	private final int logoType;
	private final int logoSetting;

	public LogoConfig(JSONObject json) {
		// Kept as the text the answer sends; missing, it is empty text.
		logoTime = json.optString("time");
		// Missing type and setting both default to 1, so by default no dialog shows.
		logoType = json.optInt("type", 1);
		logoSetting = json.optInt("setting", 1);
	}

	public String getLogoTime() {
		return logoTime;
	}

	public int getLogoType() {
		return logoType;
	}

	public int getLogoSetting() {
		return logoSetting;
	}
}
