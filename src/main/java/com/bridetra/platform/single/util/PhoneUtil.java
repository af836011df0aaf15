package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneUtil {

	public enum Operator {
		ChinaMobile, ChinaUnicom, ChinaTelcom
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = packageInfo(ctx);
		// "" when the app's own package info cannot be read.
		return info == null ? "" : info.versionName;
	}

	public static String getVersionCode(Context ctx) {
		PackageInfo info = packageInfo(ctx);
		// The versionCode as decimal text, e.g. "12"; "" without package info.
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo packageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Width first, e.g. "1080_1920" for a portrait screen. */
	public static String getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels + "_" + dm.heightPixels;
	}

	/** "" when the phone state may not be read. */
	public static String getImei(Context ctx) {
		try {
			// Reading the device id needs the phone state permission; without it a
			// SecurityException is thrown.
			String imei = telephony(ctx).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The SIM's own number; "" when it is unknown or may not be read. */
	public static String getPhoneNumber(Context ctx) {
		try {
			String number = telephony(ctx).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** "latitude,longitude" of the last known network or GPS fix, "" when there is none. */
	public static String getLocation(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// The network fix is preferred; GPS is asked only when the network provider has none.
		Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc == null) {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// E.g. "39.9,116.4"; both values are the doubles' own text.
		return loc == null ? "" : loc.getLatitude() + "," + loc.getLongitude();
	}

	/** The SIM's operator as "cm", "cu" or "ct" from its MCC and MNC; "" for any other. */
	public static String getMnc(Context ctx) {
		// The SIM operator is MCC and MNC together, e.g. "46000"; matches needs the whole text, so
		// "46001" gives "cu", "46011" gives "ct" and "310260" gives "".
		String sim = telephony(ctx).getSimOperator();
		if (sim == null) {
			return "";
		}
		if (sim.matches("4600[02478]")) {
			return "cm";
		}
		if (sim.matches("4600[169]")) {
			return "cu";
		}
		if (sim.matches("460(03|05|11)")) {
			return "ct";
		}
		return "";
	}

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
