package com.bridetra.platform.single.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.response.DownloadItemResponse;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.request.RequestBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.SdkServer;

/**
 * Checks DownloadUtils against mounted storage of known size on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The request sent by startDownload needs an active network, the SDK context and
		// RequestBuilder set up first.
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		SdkEnvironment.getInstance().setContext(app);
		RequestBuilder.init(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 500 available blocks of Robolectric's 4096-byte block size give 2,048,000 bytes of free
		// space. The free-space case in the precondition test uses exactly that figure.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	@Test
	public void startDownloadSendsTheRequestOnlyWithTokenAndUrl() throws Exception {
		SdkServer server = Harness.server();
		String url = SdkServer.FILES + "com.example.starrunner.apk";
		// The server keeps requests from earlier tests, so only the growth of the count is
		// checked.
		int before = server.received(302).size();
		// An empty token and an empty url each send nothing. Only the third call reaches the
		// server.
		DownloadUtils.startDownload(app, "", url, true);
		DownloadUtils.startDownload(app, "tok-7", "", true);
		DownloadUtils.startDownload(app, "tok-7", url, true);
		Harness.until(() -> server.received(302).size() > before);
		// Allows time for any stray request from the first two calls to arrive before the count is
		// taken.
		Thread.sleep(200);
		List<JSONObject> sent = server.received(302);
		assertEquals(before + 1, sent.size());
		JSONObject request = sent.get(sent.size() - 1);
		assertEquals("tok-7", request.get("token"));
		assertEquals(url, request.get("downloadurl"));
		assertEquals(app.getPackageName(), request.get("gamepackagename"));
	}

	@Test
	public void preconditionAnswersTheFirstFault() {
		// -1 means no fault. Each following case breaks one field: 2000 is the url, 2002 the
		// package, 2001 the game id and 2003 a version of 0.
		assertEquals(-1, DownloadUtils.checkDownloadPrecondition(item("1001", "a.b", "http://x/a.apk", 12, 1000)));
		assertEquals(2000, DownloadUtils.checkDownloadPrecondition(item("1001", "a.b", "", 12, 1000)));
		assertEquals(2002, DownloadUtils.checkDownloadPrecondition(item("1001", "", "http://x/a.apk", 12, 1000)));
		assertEquals(2001, DownloadUtils.checkDownloadPrecondition(item("", "a.b", "http://x/a.apk", 12, 1000)));
		assertEquals(2003, DownloadUtils.checkDownloadPrecondition(item("1001", "a.b", "http://x/a.apk", 0, 1000)));
		// free space equal to the size is too little; size 0 skips the check
		assertEquals(1002, DownloadUtils.checkDownloadPrecondition(item("1001", "a.b", "", 12, 500 * 4096)));
		assertEquals(-1, DownloadUtils.checkDownloadPrecondition(item("1001", "a.b", "http://x/a.apk", 12, 0)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage gives 1003 even when every field is also empty, so it is checked
		// before anything else.
		assertEquals(1003, DownloadUtils.checkDownloadPrecondition(item("", "", "", 0, 1000)));
	}

	@Test
	public void serverItemsBecomeDownloadItems() throws Exception {
		// A null response becomes a null item in the same position; it is not dropped.
		List<GPDownloadItemInput> items = DownloadUtils.toDownloadItems(Arrays.asList(
				response("{gameId:'1001',packageName:'a.b',totalSize:'2048',updateTime:'20261201',versionCode:3}"),
				response("{gameId:'1002',packageName:'',totalSize:''}"), null));
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bridetra/single/download/";
		assertEquals(2048, items.get(0).getApkSize());
		assertEquals("a.b.apk", items.get(0).getFileInfo());
		assertEquals(dir + "a.b.apk", items.get(0).getSavePath());
		assertEquals(3, items.get(0).getFileVersion());
		// An empty package and size give size 0, an empty file name and a save path that is just
		// the folder.
		assertEquals(0, items.get(1).getApkSize());
		assertEquals("", items.get(1).getFileInfo());
		assertEquals(dir, items.get(1).getSavePath());
		assertEquals(null, items.get(2));
		try {
			// updateTime must be numeric. Here the conversion throws instead of falling back to a
			// default.
			DownloadUtils.toDownloadItem(response("{packageName:'a.b',updateTime:'1 Dec'}"));
			fail("a non-numeric update time fails the conversion");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void downloadFileMakesTheFolder() {
		// Asking for a download file also creates its folder.
		File file = DownloadUtils.getDownloadFile(app, "a.b.apk");
		assertTrue(file.getParentFile().isDirectory());
		assertEquals(DownloadPathManager.getInstance(app).getDownloadDir(), file.getParent());
	}

	private static GPDownloadItemInput item(String gameId, String pkg, String url, int version, long size) {
		GPDownloadItemInput item = new GPDownloadItemInput();
		item.setGameId(gameId);
		item.setPackageName(pkg);
		item.setDownloadUrl(url);
		item.setFileName(DownloadUtils.apkFileName(pkg));
		item.setVersionCode(version);
		item.setTotalSize(size);
		return item;
	}

	private static DownloadItemResponse response(String json) throws Exception {
		DownloadItemResponse response = new DownloadItemResponse();
		response.parse(new JSONObject(json));
		return response;
	}
}
