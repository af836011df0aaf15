package com.bridetra.platform.single.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bridetra.platform.single.init.InitInterceptCallback;
import com.bridetra.platform.single.network.NetworkUtil;

/**
 * Holds init back while there is no network, and resumes it when the network comes.
 */
public class InitInterceptor {

	/** True when init is held back. */
	public static boolean intercept(final Activity activity, final InitInterceptCallback callback) {
		if (NetworkUtil.isNetworkAvailable()) {
			return false;
		}
		// The receiver is registered on the application context, which also unregisters it; the
		// two contexts must be the same.
		final Context app = activity.getApplicationContext();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (NetworkUtil.isNetworkAvailable()) {
					// Unregistering before resuming means a later connectivity broadcast can never
					// resume init a second time.
					app.unregisterReceiver(this);
					callback.resume(activity);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		return true;
	}
}
