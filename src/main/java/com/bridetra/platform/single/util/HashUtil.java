package com.bridetra.platform.single.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

public class HashUtil {

	/**
	 * The udid: MD5 of the imei and the Android id. Null until the SDK has a context.
	 */
	public static String getDeviceId(Context ctx) {
		if (ctx == null) {
			return null;
		}
		// The two ids are joined with no separator before hashing.
		return DigestUtil.digest((PhoneUtil.getImei(ctx) + androidId(ctx)).getBytes(), false);
	}

	/**
	 * The client id: MD5 of the Android id alone, upper case.
	 */
	public static String getCuid(Context ctx) {
		// String.valueOf makes a missing Android id hash as "null" instead of throwing.
		return DigestUtil.digest(String.valueOf(androidId(ctx)).getBytes(), true);
	}

	/** The prefix of the per-channel PrefStore keys: the app's package name. */
	public static String getKeyPrefix(Context ctx) {
		return ctx.getPackageName();
	}

	/** The udid as it is stored in the payment records: Base64 text, null for null. */
	public static String encode(String udid) {
		// NO_WRAP keeps the text on one line: "abc" becomes "YWJj".
		return udid == null ? null : Base64.encodeToString(udid.getBytes(), Base64.NO_WRAP);
	}

	private static String androidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
