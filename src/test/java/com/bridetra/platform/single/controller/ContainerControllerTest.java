package com.bridetra.platform.single.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gamedownload.VersionUpdateManager;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.network.response.PackageListResponse;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.ui.view.ApkUpgradeManagerView;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.view.BaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SdkServer;

/**
 * A 400dp screen at mdpi is 400 px wide, so a thin screen's half width is 200 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class ContainerControllerTest {
	private Application app;
	private ContainerController controller = new ContainerController();
	private List<String> answers = new ArrayList<String>();
	private DKContainerActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Harness.downloads(app);
		// Game data left in the shared environment by another test is cleared.
		SdkEnvironment.getInstance().setGameData(null);
		Intent intent = new Intent(app, DKContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("data", games("Star Runner", "Tile Quest"));
		// startContainer only starts the activity; the test builds it from the started intent and
		// hands it back to the controller.
		controller.startContainer(app, intent, answers::add);
		Intent started = shadowOf(app).getNextStartedActivity();
		activity = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
		controller.setContainerActivity(activity);
	}

	@Test
	public void controllerReachesTheActivityItsViewsAndTheCallback() throws Exception {
		BaseView recommend = activity.getCurrentView();
		// One row per game; child 1 of a row is its button, as BaseView.row builds it.
		assertEquals(2, rows(recommend).getChildCount());
		((ViewGroup) rows(recommend).getChildAt(1)).getChildAt(1).performClick();
		assertEquals(DKStartDownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		controller.showView(ViewType.VT_ApkUpgradeManagerView, null);
		BaseView upgrade = activity.getCurrentView();
		assertTrue(upgrade instanceof ApkUpgradeManagerView);
		// updateView finds the recommend screen by its hashCode even though it is not on top.
		controller.updateView(EventType.ET_DataChanged, games("Tile Quest"), recommend.hashCode());
		assertEquals(1, rows(recommend).getChildCount());
		// An id that no screen has is ignored without error.
		controller.updateView(EventType.ET_DataChanged, games(), 12345);
		controller.onError(EventType.ET_DataChanged, 7, 0);
		assertEquals("错误 7", ShadowToast.getTextOfLatestToast());

		// the upgrade view lists the version sync's updates and refreshes when it changes
		PackageListResponse updates = VersionUpdateManager.getInstance().serverPackages;
		// PackageItem is an inner class, so it is created through the response.
		PackageListResponse.PackageItem item = updates.new PackageItem();
		item.packageName = "com.example.starrunner";
		item.appName = "Star Runner";
		item.downloadUrl = SdkServer.FILES + "com.example.starrunner.apk";
		updates.packages.add(item);
		// STATE_UPDATED makes the upgrade screen list the new item once the main looper runs.
		VersionUpdateManager.getInstance().setState(VersionUpdateManager.STATE_UPDATED);
		ShadowLooper.idleMainLooper();
		((ViewGroup) rows(upgrade).getChildAt(0)).getChildAt(1).performClick();
		Harness.until(() -> DownloadManager.getDownloadEntity(item.downloadUrl).isComplete());
		Bundle state = new Bundle(); // no size given: Aria's
		assertTrue(VersionUpdateManager.getInstance().queryDownloadState(KeyUtil.DOWNLOAD_DIR, item.packageName, state));
		assertEquals(100, state.getInt("percent"));

		// A data change sent to the recommend screen gives the game no answer; sent to the SMS pay
		// screen, it answers with JSON.
		controller.dispatchUpdate(ViewType.VT_RecommendMainView, EventType.ET_DataChanged, "o1", 3);
		assertTrue(answers.isEmpty());
		controller.dispatchUpdate(ViewType.VT_SmsPayView, EventType.ET_DataChanged, "o1", 3);
		// The answer carries the event's number as function_code and its data as bd_order_status.
		assertEquals(Arrays.asList("{\"function_code\":3,\"bd_order_status\":\"o1\"}"), answers);
	}

	@Test
	public void stackGoesBackWithItsWidthAndFinishesAtTheBottom() {
		assertTrue(activity.getCurrentView() instanceof RecommendMainView);
		activity.showView(ViewType.VT_ApkUpgradeManagerView, null);
		activity.showView(ViewType.VT_RecommendMainView, null);
		RelativeLayout root = (RelativeLayout) activity.getCurrentView().getView().getParent();
		// Going back restores the screen below with its own width: 200 px for the thin upgrade
		// screen, -1 (MATCH_PARENT) for the recommend screen.
		activity.onBackPressed();
		assertTrue(activity.getCurrentView() instanceof ApkUpgradeManagerView);
		assertEquals(200, root.getLayoutParams().width);
		activity.onBackPressed();
		assertTrue(activity.getCurrentView() instanceof RecommendMainView);
		assertEquals(-1, root.getLayoutParams().width);
		assertFalse(activity.isFinishing());
		// Back on the last screen finishes the activity instead of emptying the stack.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// With no activity set, showView starts a new container whose intent carries the view as
		// "viewId", 2 for the upgrade screen.
		controller.setContainerActivity(null);
		controller.showView(ViewType.VT_ApkUpgradeManagerView, null);
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("viewId", 0));
	}

	private static ViewGroup rows(BaseView view) {
		return (ViewGroup) view.getView();
	}

	private static ArrayList<DownloadGameData> games(String... names) {
		ArrayList<DownloadGameData> games = new ArrayList<DownloadGameData>();
		for (String name : names) {
			// The id, package and file name come from the game's name, e.g. "Star Runner" gives
			// "pkg.StarRunner"; every game points to the one file x.apk.
			games.add(new DownloadGameData("id-" + name, name, "pkg." + name.replace(" ", ""), name + ".apk", "",
					SdkServer.FILES + "x.apk", "100", "1"));
		}
		return games;
	}
}
