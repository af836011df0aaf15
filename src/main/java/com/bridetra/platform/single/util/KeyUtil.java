package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bridetra.platform.single.init.SdkEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class KeyUtil {
	/** The SDK's folder on the external storage. */
	public static final String ROOT_DIR = "bridetra/single";
	/** Where downloaded games go, under the external storage. */
	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";
	/** The SDK's cache folder in the app's files, and the key of the logo's configuration. */
	public static final String CACHE_FILE = "dk_single_cache";
	public static final String LOGO_CONFIG_KEY = "logo_config";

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
			// An older installed version counts as not installed, e.g. installed 3 against
			// versionCode 5 gives false.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the system installer for the apk. */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A non-activity context, such as the application, needs a new task to start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The object cached under the key, or null when there is none that reads back. */
	public static Object readCache(String file, String key) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile(file, key)))) {
			return in.readObject();
		} catch (Exception e) {
			// A missing file, unreadable data or an unknown class all give null, the same as a
			// cached null.
			return null;
		}
	}

	/**
	 * Failures are only printed, so a caller never learns that nothing was stored.
	 */
	public static void writeCache(String file, String key, Serializable value) {
		File cache = cacheFile(file, key);
		// The cache folder is created on the first write.
		cache.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache))) {
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static File cacheFile(String file, String key) {
		// The path is filesDir/file/key, e.g. files/dk_single_cache/logo_config; SdkEnvironment
		// must hold a context before any cache call.
		return new File(new File(SdkEnvironment.getInstance().getContext().getFilesDir(), file), key);
	}
}
