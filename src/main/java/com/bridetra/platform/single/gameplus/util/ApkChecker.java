package com.bridetra.platform.single.gameplus.util;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkChecker {

	/** An apk is valid when it is a whole zip file holding a manifest. */
	public static boolean isValidApk(String path, Context context) {
		// A missing, partial or non-zip file throws here and counts as invalid.
		try (ZipFile zip = new ZipFile(path)) {
			return zip.getEntry("AndroidManifest.xml") != null;
		} catch (IOException e) {
			return false;
		}
	}
}
