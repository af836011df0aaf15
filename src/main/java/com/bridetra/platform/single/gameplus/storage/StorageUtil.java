package com.bridetra.platform.single.gameplus.storage;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

	/** Free bytes on the external storage that downloads go to. */
	public static long getAvailableSpace() {
		// Counts only the bytes this app may use now, not the volume's total size.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}
}
