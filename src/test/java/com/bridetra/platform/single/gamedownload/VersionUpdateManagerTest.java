package com.bridetra.platform.single.gamedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.download.DownloadUtils;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.KeyUtil;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.SdkServer;

/**
 * Runs VersionUpdateManager after a real init answer, with Star Runner installed at version 10 and
 * Tile Quest at 21.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {
	private Application app;
	private SdkServer server;
	private VersionUpdateManager vum;
	private int changes;
	private int done;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Harness.downloads(app);
		// the init answer's white list, as installed: Star Runner older than the server's, Tile Quest at it
		install("com.example.starrunner", 10);
		install("com.example.tilequest", 21);
		DKSingleSDKSettings.SDK_APPID = "9001";
		// Cleared so the wait below sees this init's answer, not a list left over from an earlier
		// test.
		SdkEnvironment.getInstance().whiteListJson = null;
		SdkEnvironment.getPlatform().init(null, false, SdkMode.PORTRAIT, answer -> { });
		Harness.until(() -> SdkEnvironment.getInstance().whiteListJson != null);
		// Both the instance and mState are static and survive between tests, so both are reset.
		ReflectionHelpers.setStaticField(VersionUpdateManager.class, "instance", null);
		VersionUpdateManager.mState = VersionUpdateManager.STATE_NONE;
		vum = VersionUpdateManager.getInstance();
		// changes counts listener calls; done counts callback calls.
		vum.addListener(() -> changes++);
		vum.setCallback(() -> done++);
	}

	@Test
	public void startSyncsTheWhiteListThenTheVersionsOnce() throws Exception {
		// The server keeps earlier requests, so the checks compare against these counts.
		int lists = server.received(299).size(), uploads = server.received(300).size();
		vum.start(app);
		// start moves to the white-list request before it returns.
		assertEquals(VersionUpdateManager.STATE_REQUESTING_WHITELIST, VersionUpdateManager.mState);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_COMPLETE);
		Harness.until(() -> changes >= 3);
		assertEquals(lists + 1, server.received(299).size());
		JSONArray uploaded = server.received(300).get(server.received(300).size() - 1).getJSONArray("packages");
		assertEquals(uploads + 1, server.received(300).size());
		// Uploaded versions come from the installed packages: "v10" is Star Runner's versionName,
		// and 21 is Tile Quest's version code.
		assertEquals("v10", uploaded.getJSONObject(0).get("version"));
		assertEquals(21, uploaded.getJSONObject(1).getInt("versionint"));
		// Only Star Runner is behind the server, which has 12 against 10. Tile Quest at 21 is not
		// counted.
		assertEquals(1, vum.serverPackages.packages.size());
		assertEquals("12", vum.serverPackages.packages.get(0).versionCode);
		assertEquals(SdkServer.FILES + "com.example.starrunner.apk", vum.serverPackages.packages.get(0).downloadUrl);
		assertTrue(vum.isInWhiteList("com.example.starrunner"));
		assertFalse(vum.isInWhiteList("com.example.tilequest"));
		assertEquals(1, vum.getPackageCount());
		// The callback ran once for the completed sync.
		assertEquals(1, done);
		// with no callback set, a removed package leaves the rest of the white list
		vum.clearCallback();
		vum.removePackage("com.example.tilequest");
		assertTrue(vum.isInWhiteList("com.example.starrunner"));
	}

	@Test
	public void unusableAnswersGiveTheErrorStates() throws Exception {
		// The port is freed when the socket closes, so the proxy points where nothing listens and
		// every request fails.
		try (ServerSocket s = new ServerSocket(0)) {
			Harness.proxyTo(s.getLocalPort());
		}
		vum.start(app);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_WHITELIST_ERROR);
		// -1 is the count while the white list has failed.
		assertEquals(-1, vum.getPackageCount());
		// Message 300 runs the update step directly; it also fails. The callback runs for each
		// error, so done reaches 2.
		vum.handleMessage(300);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_UPDATE_ERROR);
		assertEquals(2, done);
	}

	@Test
	public void installedAndRemovedPackagesChangeTheLists() throws Exception {
		vum.start(app);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_COMPLETE);
		install("com.example.starrunner", 12);
		// an updated package leaves the updates and is replaced, a new one is added; both are reported
		vum.addNewlyInstalledPackage(app, "com.example.starrunner");
		// At the server's version 12, Star Runner drops out of the updates.
		assertEquals(0, vum.getPackageCount());
		// The updated package is replaced in place and keeps its position at index 1.
		assertEquals("12", vum.localPackages.packages.get(1).versionCode);
		assertEquals(2, done);
		// A package not yet listed is appended, so the list grows to 3.
		vum.addNewlyInstalledPackage(app, app.getPackageName());
		assertEquals(3, vum.localPackages.packages.size());
		assertEquals(3, done);
		vum.removePackage("com.example.starrunner");
		assertEquals(2, vum.localPackages.packages.size());
	}

	/**
	 * versionName is "v" plus the code, so 10 gives the "v10" checked in the upload.
	 */
	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "v" + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void downloadStateAndDownloadedApksComeFromFilesAndRecords() throws Exception {
		DownloadManager.startDownload(app, "com.example.tilequest", "Tile Quest", "1002", "249", SdkServer.FILES + "com.example.tilequest.apk", "");
		Harness.until(() -> DownloadManager.getDownloadEntity(SdkServer.FILES + "com.example.tilequest.apk").isComplete());
		// An apk with no download record beside the recorded one.
		Files.write(DownloadUtils.getDownloadFile(app, "junk.apk").toPath(), new byte[3]);
		Bundle state = new Bundle();
		// A finished download reports state 1 and 100 percent. A file with no record gives false.
		assertTrue(vum.queryDownloadState(KeyUtil.DOWNLOAD_DIR, "1002", state));
		assertEquals(1, state.getInt("state"));
		assertEquals(100, state.getInt("percent"));
		assertFalse(vum.queryDownloadState(KeyUtil.DOWNLOAD_DIR, "junk", new Bundle()));
		// getDownloadedApks reads context, so it is set directly. Only the recorded game 1002 is
		// listed, not junk.
		vum.context = app;
		assertEquals(Arrays.asList("1002"), vum.getDownloadedApks());
	}
}
