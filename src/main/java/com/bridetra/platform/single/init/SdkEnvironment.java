package com.bridetra.platform.single.init;

import android.content.Context;

import com.bridetra.platform.single.util.HashUtil;

import org.json.JSONArray;

/**
 * Holds the application context and what the init answer of the SDK server brings.
 */
public class SdkEnvironment {
	private static SdkEnvironment instance = new SdkEnvironment();

	private Context context;
	public JSONArray packageNameList;

	public static SdkEnvironment getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** The device's udid, null until the SDK has a context. */
	public String getUdid() {
		return HashUtil.getDeviceId(context);
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
}
