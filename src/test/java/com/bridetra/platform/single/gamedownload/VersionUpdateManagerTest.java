package com.bridetra.platform.single.gamedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.download.DownloadUtils;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.util.KeyUtil;

import java.io.File;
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

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {
	private Application app;
	private VersionUpdateManager vum;
	private int changes;
	private int done;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Harness.downloads(app);
		SdkEnvironment.getInstance().whiteListJson = new JSONArray(
				"[{pkgname:'com.example.starrunner',version:'1.0',versionint:10},'com.example.tilequest']");
		ReflectionHelpers.setStaticField(VersionUpdateManager.class, "instance", null);
		VersionUpdateManager.mState = VersionUpdateManager.STATE_NONE;
		vum = VersionUpdateManager.getInstance();
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_COMPLETE);
		vum.addListener(() -> changes++);
		vum.setCallback(() -> done++);
	}

	@Test
	public void startSyncsTheWhiteListThenTheVersions() throws Exception {
		vum.start(app);
		assertEquals(VersionUpdateManager.STATE_REQUESTING_WHITELIST, VersionUpdateManager.mState);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_COMPLETE);
		assertEquals(1, vum.serverPackages.packages.size());
		assertEquals("12", vum.serverPackages.packages.get(0).versionCode);
		assertEquals(SdkServer.FILES + "com.example.starrunner.apk", vum.serverPackages.packages.get(0).downloadUrl);
		assertTrue(vum.isInWhiteList("com.example.starrunner"));
		assertFalse(vum.isInWhiteList("com.example.tilequest"));
		assertEquals(1, vum.getPackageCount());
		assertEquals(1, done);
		Harness.until(() -> changes >= 3);
	}

	@Test
	public void unusableAnswersGiveTheErrorStates() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			Harness.proxyTo(s.getLocalPort());
		}
		vum.start(app);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_WHITELIST_ERROR);
		assertEquals(-1, vum.getPackageCount());
		vum.handleMessage(300);
		Harness.until(() -> VersionUpdateManager.mState == VersionUpdateManager.STATE_UPDATE_ERROR);
		assertEquals(2, done);
	}

	@Test
	public void installedAndRemovedPackagesChangeTheLists() throws Exception {
		install("com.example.starrunner", 12);
		install("com.example.tilequest", 21);
		// a package already listed is replaced quietly; a new one is added and reported
		vum.addNewlyInstalledPackage(app, "com.example.starrunner");
		assertEquals(0, vum.serverPackages.packages.size());
		assertEquals("12", vum.localPackages.packages.get(0).versionCode);
		assertEquals(0, done);
		vum.addNewlyInstalledPackage(app, "com.example.tilequest");
		assertEquals(2, vum.localPackages.packages.size());
		assertEquals(1, done);
		vum.removePackage("com.example.starrunner");
		assertEquals("com.example.tilequest", vum.localPackages.packages.get(0).packageName);
		assertEquals(1, vum.localPackages.packages.size());
		assertEquals(0, vum.getPackageCount());
	}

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
		DownloadManager.startDownload(app, "g77", "Tile Quest", "g77", "249", SdkServer.FILES + "com.example.tilequest.apk", "");
		Harness.until(() -> DownloadManager.getDownloadEntity(SdkServer.FILES + "com.example.tilequest.apk").isComplete());
		Files.write(DownloadUtils.getDownloadFile(app, "junk.apk").toPath(), new byte[3]);
		Bundle state = new Bundle();
		assertTrue(vum.queryDownloadState(KeyUtil.DOWNLOAD_DIR, "g77", state));
		assertEquals(1, state.getInt("state"));
		assertEquals(100, state.getInt("percent"));
		assertFalse(vum.queryDownloadState(KeyUtil.DOWNLOAD_DIR, "junk", new Bundle()));
		vum.context = app;
		assertEquals(Arrays.asList("g77"), vum.getDownloadedApks());
	}
}
