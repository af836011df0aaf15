package com.bridetra.platform.single.item;

/**
 * The game's merchant data at China Unicom's YBK billing; the app key signs its requests.
 */
public class DKCMYBKData {
	private final String cpId;
	private final String appId;
	private final String appKey;

	/**
	 * All three values are kept as given; none is checked for null or empty.
	 */
	public DKCMYBKData(String cpId, String appId, String appKey) {
		this.cpId = cpId;
		this.appId = appId;
		this.appKey = appKey;
	}

	public String getCpId() {
		return cpId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
