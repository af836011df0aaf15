package com.bridetra.platform.single.init;

import android.content.Context;

import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.util.HashUtil;

import org.json.JSONArray;

/**
 * Holds the application context and what the init answer of the SDK server brings.
 */
public class SdkEnvironment {
	private static SdkEnvironment instance = new SdkEnvironment();
	/**
	 * Made when the class loads, one per process, so getPlatform never returns null.
	 */
	private static SdkPlatform platform = new SdkPlatform();

	private Context context;
	/**
	 * The init answer's packageNames, null when the answer has none.
	 */
	public JSONArray packageNameList;
	/** The packages to ask the white list for (tag 299): the init answer's, as installed, with their versions. */
	public JSONArray whiteListJson;
	private GameData gameData;

	public static SdkEnvironment getInstance() {
		return instance;
	}

	/** The one platform that does the SDK's calls. */
	public static SdkPlatform getPlatform() {
		return platform;
	}

	public Context getContext() {
		return context;
	}

	/** The device's udid, null until the SDK has a context. */
	public String getUdid() {
		return HashUtil.getDeviceId(context);
	}

	public void setContext(Context context) {
		// Only the application context is kept, so a passed activity is not held; context must not
		// be null.
		this.context = context.getApplicationContext();
	}

	/** The game's data from the init answer, null before it. */
	public GameData getGameData() {
		return gameData;
	}

	public void setGameData(GameData gameData) {
		this.gameData = gameData;
	}
}
