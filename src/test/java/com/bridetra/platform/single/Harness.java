package com.bridetra.platform.single;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.init.SdkEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stubs.SdkServer;

/** The SDK server stand-in that the SDK's requests reach through the JVM proxy setting. */
public final class Harness {
	private static SdkServer server;
	private static int port;

	public static synchronized SdkServer server() throws Exception {
		// Started once per JVM; port 0 lets the system choose a free port, which later calls
		// reuse.
		if (server == null) {
			server = new SdkServer(new File("stubs/catalogue.json"));
			port = server.start(0);
		}
		// Set on every call, since proxyTo may have pointed the JVM at another port since.
		proxyTo(port);
		return server;
	}

	public static void proxyTo(int proxyPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
	}

	/**
	 * Readies the SDK for downloads as a game's start does: the stand-in and Wi-Fi, the platform
	 * prepared, the storage permissions its user granted, free space, and the download manager
	 * registered with the application. Aria keeps the first application and its records, so the
	 * records of earlier tests are removed.
	 */
	public static SdkServer downloads(Application app) throws Exception {
		server();
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		SdkEnvironment.getPlatform().prepare(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// 50000 of 100000 blocks are free, so a free-space check before a download passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		DownloadManager.getInstance(null, null, false).register(app);
		// Leftover tasks are cancelled and the check repeats until Aria returns no task list; an
		// empty list does not end the loop.
		until(() -> {
			List<DownloadEntity> left = Aria.download(app).getTaskList();
			for (int i = 0; left != null && i < left.size(); i++) {
				Aria.download(app).load(left.get(i).getId()).cancel(true);
			}
			return left == null;
		});
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each pass, so one true on entry runs no looper at all.
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// The pause gives download threads time to work between looper runs.
			Thread.sleep(20);
		}
	}
}
