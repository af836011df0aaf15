package com.bridetra.platform.single;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import stubs.SdkServer;

/** The SDK server stand-in that the SDK's requests reach through the JVM proxy setting. */
public final class Harness {
	private static SdkServer server;
	private static int port;

	public static synchronized SdkServer server() throws Exception {
		if (server == null) {
			server = new SdkServer(new File("stubs/catalogue.json"));
			port = server.start(0);
		}
		proxyTo(port);
		return server;
	}

	public static void proxyTo(int proxyPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
