package com.bridetra.platform.single.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.gameplus.app.GamePlusServiceHolder;
import com.bridetra.platform.single.gameplus.db.DownloadDao;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameCenterDownloadService;
import stubs.SdkServer;

/**
 * Runs DownloadManager against an in-process download service bound under the game center's action
 * and package, and records every state report in `told`.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private Application app;
	private GameCenterDownloadService service = new GameCenterDownloadService();
	private List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric answers a bind to the game center download action with `service`. Without
		// this, GamePlusServiceHolder has nothing to connect to, and the assertSame on getService
		// fails.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(GamePlusServiceHolder.ACTION_DOWNLOAD_SERVICE).setPackage(GamePlusServiceHolder.GAME_CENTER_PACKAGE),
				new ComponentName(GamePlusServiceHolder.GAME_CENTER_PACKAGE, "DownloadService"), service);
		Harness.downloads(app);
		// The service connection is delivered on the main looper, so it must run before a test
		// reads the holder.
		ShadowLooper.idleMainLooper();
	}

	private DownloadManager manager(int[] allowedSources) {
		// getInstance keeps a static instance. Clearing it lets each test build a manager with its
		// own allowed sources and listener instead of reusing the last one.
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		// Each report is kept as "gameId:state", so the first test can compare the whole sequence
		// as one string.
		DownloadManager manager = DownloadManager.getInstance((gameId, state) -> told.add(gameId + ":" + state),
				allowedSources, true);
		manager.register(app);
		ShadowLooper.idleMainLooper();
		return manager;
	}

	@Test
	public void startMessageDownloadsARecordedGameHereAndQueuesOthers() throws Exception {
		DownloadManager manager = manager(null);
		assertSame(service, GamePlusServiceHolder.getInstance().getService());
		GPDownloadItemInput recorded = item("1002", "com.example.tilequest");
		manager.queueDownload(recorded);
		ShadowLooper.idleMainLooper();
		assertNotNull(DownloadDao.getInstance().findByGameId("1002"));
		manager.startDownload(recorded);
		// The download runs off the main thread, so the test polls until the record reaches state
		// 1.
		Harness.until(() -> DownloadDao.getInstance().findByGameId("1002").getState() == 1);
		assertEquals(DownloadDao.getInstance().findByGameId("1002").getApkSize(),
				DownloadDao.getInstance().findByPackageName(app, "com.example.tilequest").getCurrentSize());
		// A game with a record, with all sources allowed, downloads here and never reaches the
		// service queue.
		assertTrue(service.queued.isEmpty());

		// A game with no record is handed to the service. Start and then pause report 3 and then 2
		// for it.
		GPDownloadItemInput unknown = item("4040", "com.example.unknown");
		manager.startDownload(unknown);
		manager.pauseDownload(unknown);
		ShadowLooper.idleMainLooper();
		assertSame(unknown, service.queued.get(0));
		assertSame(unknown, service.paused.get(0));
		assertEquals("[4040:3, 4040:2]", told.toString());
	}

	@Test
	public void sourceNotAllowedGoesToTheServiceAndNoServiceQueuesNothing() throws Exception {
		// With only source 5 allowed, even the recorded game is passed to the service.
		DownloadManager manager = manager(new int[] {5});
		GPDownloadItemInput recorded = item("1002", "com.example.tilequest");
		manager.queueDownload(recorded);
		manager.startDownload(recorded);
		ShadowLooper.idleMainLooper();
		assertSame(recorded, service.queued.get(0));

		// Once the connection drops the holder has no service. The later start and pause reach
		// nothing, so the counts stay at one queued and none paused.
		GamePlusServiceHolder.getInstance().onServiceDisconnected(null);
		assertNull(GamePlusServiceHolder.getInstance().getService());
		manager.startDownload(item("4041", "com.example.other"));
		manager.pauseDownload(recorded);
		ShadowLooper.idleMainLooper();
		assertEquals(1, service.queued.size());
		assertTrue(service.paused.isEmpty());
	}

	/**
	 * Builds an item served by the test server and saved under the download folder, with a total
	 * size of 249.
	 */
	private static GPDownloadItemInput item(String gameId, String pkg) {
		GPDownloadItemInput item = new GPDownloadItemInput();
		item.setGameId(gameId);
		item.setPackageName(pkg);
		item.setDownloadUrl(SdkServer.FILES + pkg + ".apk");
		item.setSavePath(DownloadUtils.getDownloadFile(RuntimeEnvironment.getApplication(), pkg + ".apk").getPath());
		item.setTotalSize(249);
		return item;
	}
}
