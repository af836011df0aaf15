package com.bridetra.platform.single.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.amount.ChannelAmountStore;
import com.bridetra.platform.single.amount.DatabaseHelper;
import com.bridetra.platform.single.amount.OrderDatabase;
import com.bridetra.platform.single.download.DownloadPathManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoConfig;
import com.bridetra.platform.single.order.OrderInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.SdkServer;

/**
 * Runs SdkInitManager against the test server on Wi-Fi, with a cached logo time of 2.5.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitManagerTest {
	/**
	 * The init answer: function code 5001 with empty uid, token and oauth id.
	 */
	private static final String DONE = "{\"function_code\":5001,\"bd_uid\":\"\",\"bd_token\":\"\",\"bd_oauthid\":\"\"}";
	private Application app;
	private SdkServer server;
	private List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Harness.server();
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		DKSingleSDKSettings.SDK_APPID = "9001";
		SdkEnvironment.getInstance().setContext(app);
		SdkEnvironment.getInstance().whiteListJson = null;
		// A logo time of '2.5' means the init answer comes between 2300 ms and 2600 ms after
		// start.
		KeyUtil.writeCache(KeyUtil.CACHE_FILE, KeyUtil.LOGO_CONFIG_KEY, new LogoConfig(new JSONObject("{time:'2.5',type:2,setting:0}")));
		// These singletons keep state across tests, so each test starts without them.
		for (Class<?> c : Arrays.asList(SdkInitManager.class, ChannelAmountStore.class, OrderDatabase.class)) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	private Dialog start(Activity activity, SdkMode mode) throws Exception {
		SdkInitManager.getInstance().initSdk(activity, false, mode, answers::add);
		// Waits for the init answer's white list. The latest dialog is then the logo.
		Harness.until(() -> SdkEnvironment.getInstance().whiteListJson != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void initAnswersAfterTheLogoTimeAndTakesTheInitAnswer() throws Exception {
		Dialog logo = start(Robolectric.buildActivity(Activity.class).setup().visible().get(), SdkMode.PORTRAIT);
		assertTrue(logo.isShowing());
		assertEquals(View.VISIBLE, logo.findViewById(ResourceUtil.getViewId(app, "logo_layout")).getVisibility());
		// 2300 ms is still before 2500, so nothing has been answered. 300 more, at 2600 ms, brings
		// the single answer.
		idle(2300);
		assertTrue(answers.isEmpty());
		idle(300);
		assertEquals(Arrays.asList(DONE), answers);
		assertTrue(!logo.isShowing() && SdkInitManager.getInstance().isSdkReady());
		// the answer: white list, pay channels, logo cache; message 100 made the download folder
		assertEquals(0, SdkEnvironment.getInstance().whiteListJson.length()); // none installed
		assertEquals(Arrays.asList("cm", "other"), ChannelAmountStore.getInstance(app).queryChannels("P001"));
		assertEquals("2.5", ((LogoConfig) KeyUtil.readCache(KeyUtil.CACHE_FILE, KeyUtil.LOGO_CONFIG_KEY)).getLogoTime());
		// The init request (type 1) carries the app id.
		assertEquals("9001", server.received(1).get(server.received(1).size() - 1).get("appid"));
		// Portrait mode sets SCREEN_ORIENT to 1.
		assertEquals(1, DKSingleSDKSettings.SCREEN_ORIENT);
		assertTrue(new File(DownloadPathManager.getInstance(app).getDownloadDir()).isDirectory());
		// a second start on the SIM leaves one row per pay channel of its operator
		ReflectionHelpers.setStaticField(SdkInitManager.class, "instance", null);
		SdkEnvironment.getInstance().whiteListJson = null;
		start(Robolectric.buildActivity(Activity.class).setup().visible().get(), SdkMode.PORTRAIT);
		assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "channel_amount"));
	}

	@Test
	public void skipAnswersOnceAndInitWaitsForAReadyActivityAndTheNetwork() throws Exception {
		Dialog logo = start(Robolectric.buildActivity(Activity.class).setup().visible().get(), SdkMode.LANDSCAPE);
		// Clicking the logo answers at once. The logo timer then adds no second answer.
		logo.findViewById(ResourceUtil.getViewId(app, "logo_layout")).performClick();
		idle(0);
		assertEquals(Arrays.asList(DONE), answers);
		idle(3000);
		assertEquals(1, answers.size());

		ReflectionHelpers.setStaticField(SdkInitManager.class, "instance", null);
		int sent = server.received(1).size();
		// The activity is only created, not started, so init must wait for it.
		ActivityController<Activity> notReady = Robolectric.buildActivity(Activity.class).create();
		SdkInitManager.getInstance().initSdk(notReady.get(), false, SdkMode.LANDSCAPE, answers::add);
		notReady.start().resume().visible();
		// After 1900 ms nothing has been sent; the request goes out once 2000 ms have passed.
		idle(1900);
		assertEquals(sent, server.received(1).size());
		idle(100);
		Harness.until(() -> server.received(1).size() == sent + 1);

		ReflectionHelpers.setStaticField(SdkInitManager.class, "instance", null);
		// Offline, init sends nothing until a connectivity broadcast arrives with the network
		// back.
		Networks.disconnect(app);
		SdkInitManager.getInstance().initSdk(Robolectric.buildActivity(Activity.class).setup().visible().get(), false,
				SdkMode.LANDSCAPE, answers::add);
		idle(100);
		assertEquals(sent + 1, server.received(1).size());
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Harness.until(() -> server.received(1).size() == sent + 2);
	}

	@Test
	public void platformCallsAnswerTheGame() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().visible().get();
		start(game, SdkMode.LANDSCAPE);
		SdkInitManager sdk = SdkInitManager.getInstance();
		// queryActivity answers with the stored order's id.
		OrderDatabase.getInstance(app).insertOrder(new OrderInfo("o-9", "rdo_online", "600", "P001", "gems", "0", ""));
		sdk.queryActivity(game, answers::add);
		assertEquals("o-9", new JSONObject(answers.get(0)).get("bd_order_id"));
		// setExtraInfo sends its value as a statistics request (type 101).
		sdk.setExtraInfo(game, "level=3", 1, null);
		Harness.until(() -> server.received(101).stream().anyMatch(r -> "level=3".equals(r.optString("statistics_value"))));
		// The floating view is the content's only child. Clicking it opens the container activity.
		sdk.showSuspendView(game);
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		content.getChildAt(0).performClick();
		DKContainerActivity games = Robolectric.buildActivity(DKContainerActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewGroup) games.getCurrentView().getView()).getChildCount());
		// exitSdk removes the floating view again.
		sdk.exitSdk(game, null);
		assertEquals(0, content.getChildCount());
		// startSdkFlow opens view 1 with two data items.
		sdk.startSdkFlow(game, null);
		Intent flow = shadowOf(app).getNextStartedActivity();
		assertEquals(1, flow.getIntExtra("viewId", 0));
		assertEquals(2, ((List<?>) flow.getSerializableExtra("data")).size());
		sdk.destroySdk(game, null);
		// The later calls pass no callback, so their answers come through the listeners given
		// earlier. Their codes arrive in this order.
		assertEquals(Arrays.asList(5003, 5005, 5004, 5006), Arrays.asList(code(1), code(2), code(3), code(4)));
		// Submitting props shows a dialog.
		sdk.submitGameProps(game, new GamePropsInfo("P001", "60 gems", 600), null, null, answers::add);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private int code(int i) throws Exception {
		return new JSONObject(answers.get(i)).getInt("function_code");
	}
}
