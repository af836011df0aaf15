package com.bridetra.platform.single.item;

/**
 * The game's merchant data at China Mobile, sent with the order requests of its channels.
 */
public class DKCMMdoData {
	private final String cpId;
	private final String appId;

	/**
	 * Both values are kept as given; nothing here checks for null.
	 */
	public DKCMMdoData(String cpId, String appId) {
		this.cpId = cpId;
		this.appId = appId;
	}

	public String getCpId() {
		return cpId;
	}

	public String getAppId() {
		return appId;
	}
}
