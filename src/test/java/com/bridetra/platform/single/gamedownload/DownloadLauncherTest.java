package com.bridetra.platform.single.gamedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.arialyy.aria.core.download.DownloadEntity;
import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.download.DownloadUtils;
import com.bridetra.platform.single.gameplus.util.ApkChecker;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.OperatorInfo;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SdkServer;

/**
 * Runs DownloadLauncher against the test download server, with Wi-Fi unless a test switches
 * networks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest {
	private Application app;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Harness.downloads(app);
		SdkEnvironment.getInstance().setGameData(new GameData(new JSONObject("{downloadMode:0}")));
	}

	@Test
	public void startDownloadOnWifiBringsTheGameIntoTheDownloadFolder() throws Exception {
		String url = SdkServer.FILES + "com.example.starrunner.apk";
		// a game without a size is refused with a toast
		DownloadLauncher.getInstance().setGameData(null, new DownloadGameData("1001", "Star Runner",
				"com.example.starrunner", "starrunner.apk", "", url, "", "12"), false);
		// The size argument is empty here, so startDownload refuses with a toast and does not
		// download.
		DownloadLauncher.getInstance().startDownload(app);
		assertEquals("下载参数不正确", ShadowToast.getTextOfLatestToast());
		DownloadGameData game = new DownloadGameData("1001", "Star Runner", "com.example.starrunner",
				"starrunner.apk", "", url, "252", "12");
		DownloadLauncher.getInstance().setGameData(null, game, false);
		DownloadLauncher.getInstance().startDownload(app);
		// The download runs asynchronously, so the test waits until its entity reports complete.
		Harness.until(() -> DownloadManager.getDownloadEntity(url) != null
				&& DownloadManager.getDownloadEntity(url).isComplete());
		DownloadEntity entity = DownloadManager.getDownloadEntity(url);
		File apk = new File(entity.getFilePath());
		// The file is named after the game id, 1001.apk, not after "starrunner.apk" or the package
		// name.
		assertEquals(Environment.getExternalStorageDirectory() + "/bridetra/single/download/1001.apk",
				apk.getPath());
		assertEquals(entity.getFileSize(), apk.length());
		assertTrue(ApkChecker.isValidApk(apk.getPath(), app));
	}

	@Test
	public void offWifiTheStartScreenDownloadsAndReportsTheStatistics() throws Exception {
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, 0, null);
		String url = SdkServer.FILES + "com.example.tilequest.apk";
		DownloadGameData game = new DownloadGameData("1002", "Tile Quest", "com.example.tilequest",
				"tilequest.apk", "", url, "249", "21");
		DownloadLauncher launcher = DownloadLauncher.getInstance();
		// false means nothing stopped the download: no missing data, no installed copy, no apk on
		// disk.
		assertFalse(launcher.checkDownLoad(app, "1002", "tilequest.apk", "249", "com.example.tilequest", 21,
				OperatorInfo.TYPE_SINGLE_GAME));
		launcher.setGameDataWithFlag(null, game, false, 2);
		// Off Wi-Fi, startDownload opens the start screen instead of downloading, carrying flag 2
		// and the game type.
		launcher.startDownload(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DKStartDownloadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("intent_data_dk_down_load_game_flag", 0));
		assertEquals(OperatorInfo.TYPE_SINGLE_GAME, intent.getIntExtra("intent_data_dk_down_load_game_type", 0));

		Activity screen = Robolectric.buildActivity(DKStartDownloadActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) screen.findViewById(android.R.id.content);
		((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(screen.isFinishing());
		Harness.until(() -> DownloadManager.getDownloadEntity(url) != null
				&& DownloadManager.getDownloadEntity(url).isComplete());
		// Each of the three statistics is sent with the game id as its value.
		Harness.until(() -> sent("statistics_single_game_download", "1002") && sent("10004", "1002")
				&& sent("agame_pv", "1002"));
	}

	@Test
	public void checkDownLoadAnswersEachCase() throws Exception {
		DownloadLauncher launcher = DownloadLauncher.getInstance();
		// true means the case was handled here. An empty game id is answered with a toast.
		assertTrue(launcher.checkDownLoad(app, "", "a.apk", "1", "a.b", 1, OperatorInfo.TYPE_PUSH));
		assertEquals("获取游戏数据失败", ShadowToast.getTextOfLatestToast());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		installed.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(installed);
		// An installed package at the same version code counts as installed.
		assertTrue(launcher.checkDownLoad(app, "2001", "a.apk", "1", "com.example.installed", 5, OperatorInfo.TYPE_PUSH));
		assertEquals("游戏已安装", ShadowToast.getTextOfLatestToast());

		// an apk already on disk is installed when it is whole and valid, else deleted
		String url = SdkServer.FILES + "com.example.starrunner.apk";
		// This download produces 1001.apk, which is used below as a complete apk on disk.
		DownloadManager.startDownload(app, "com.example.starrunner", "Star Runner", "1001", "252", url, "");
		Harness.until(() -> DownloadManager.getDownloadEntity(url).isComplete());
		File apk = DownloadUtils.getDownloadFile(app, "3001.apk");
		// The 22 bytes match the size "22", so only the apk validity check rejects the file.
		// Installed version 5 is below the asked 6, so the installed check does not stop it first.
		Files.write(apk.toPath(), new byte[22]);
		assertFalse(launcher.checkDownLoad(app, "3001", "a.apk", "22", "com.example.installed", 6, OperatorInfo.TYPE_PUSH));
		assertFalse(apk.exists());
		// Clears earlier activity starts so the next one read is the one this call starts.
		shadowOf(app).clearNextStartedActivities();
		// A complete, valid 1001.apk is opened with ACTION_VIEW.
		assertTrue(launcher.checkDownLoad(app, "1001", "a.apk", "252", "x.y", 1, OperatorInfo.TYPE_PUSH));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// a stopped download (state 2) is taken up again at once
		DownloadEntity entity = DownloadManager.getDownloadEntity(url);
		entity.setState(2);
		entity.update();
		assertTrue(launcher.checkDownLoad(app, "1001", "a.apk", "1", "com.example.starrunner", 12, OperatorInfo.TYPE_PUSH));
		Harness.until(() -> DownloadManager.getDownloadEntity(url).getState() == 1);

		// Without a network, an unknown game is answered with a toast.
		Networks.disconnect(app);
		assertTrue(launcher.checkDownLoad(app, "4001", "a.apk", "1", "com.example.none", 1, OperatorInfo.TYPE_PUSH));
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * True when any statistics request (type 101) carries this id and value.
	 */
	private boolean sent(String id, String value) {
		for (JSONObject r : server.received(101)) {
			if (id.equals(r.optString("statistics_id")) && value.equals(r.optString("statistics_value"))) {
				return true;
			}
		}
		return false;
	}
}
