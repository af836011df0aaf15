package com.bridetra.platform.single.gamedownload;

import android.content.Context;

/**
 * Told when the download manager is ready to work in the SDK's context.
 */
interface DownloadObserver {

	/**
	 * Gets SdkEnvironment's context, as DownloadInitCallback passes it.
	 */
	public void onContextReady(Context context);
}
