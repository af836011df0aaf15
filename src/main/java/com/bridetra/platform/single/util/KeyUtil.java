package com.bridetra.platform.single.util;

public class KeyUtil {
	/** The SDK's folder on the external storage. */
	public static final String ROOT_DIR = "bridetra/single";
	/** Where downloaded games go, under the external storage. */
	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";
}
