package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class KeyUtil {
	/** The SDK's folder on the external storage. */
	public static final String ROOT_DIR = "bridetra/single";
	/** Where downloaded games go, under the external storage. */
	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";

	/** The current epoch time in milliseconds as decimal text, e.g. "1700000000000". */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** The PrefStore key of one channel: prefix + "_" + channel. */
	public static String buildKey(String prefix, String channel) {
		return prefix + "_" + channel;
	}

	/** True when the package is installed at versionCode or newer. */
	public static boolean isInstalled(Context context, String packageName, int versionCode) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the system installer for the apk. */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
