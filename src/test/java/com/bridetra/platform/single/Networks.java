package com.bridetra.platform.single;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Makes the active network what a phone reports: a typed, named, connected network. */
public final class Networks {

	public static NetworkInfo activate(Context ctx, int type, int subtype, String extraInfo) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type names unset, so they are filled as a phone reports them:
		// "WIFI" or "MOBILE", with an empty subtype name.
		ReflectionHelpers.setField(info, "mTypeName",
				type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		ReflectionHelpers.setField(info, "mSubtypeName", "");
		shadowOf(info).setExtraInfo(extraInfo);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		// Stored both as active and under its type, so a lookup by type finds the same network.
		shadowOf(cm).setNetworkInfo(type, info);
		return info;
	}

	public static void disconnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is cleared; the one stored under its type stays.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
