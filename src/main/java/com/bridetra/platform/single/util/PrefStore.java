package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class PrefStore {
	private final SharedPreferences prefs;

	private PrefStore(Context ctx) {
		prefs = ctx.getSharedPreferences("dk_single_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * Each call makes a new wrapper, but all of them read and write the one "dk_single_sdk" file.
	 */
	public static PrefStore getInstance(Context ctx) {
		return new PrefStore(ctx);
	}

	/** The stored value of any type, or null. */
	public Object getValue(String key) {
		return prefs.getAll().get(key);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/** Null when nothing is stored under the key. */
	public Integer getInteger(String key) {
		// Null tells a missing key apart from a stored 0, which getInt's default could not.
		return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : null;
	}

	public void putString(String key, String value) {
		// apply writes to disk later; reads in this process see the value at once.
		prefs.edit().putString(key, value).apply();
	}

	public void putInteger(String key, Integer value) {
		// A null value fails on unboxing.
		putInt(key, value.intValue());
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}
}
