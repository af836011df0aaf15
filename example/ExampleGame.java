/*
 * The example game: an Activity that starts the SDK and then makes the SDK's public calls,
 * printing each answer its callback gets. Robolectric is its host; the run starts the SDK server
 * and operator billing stand-ins from stubs/ on 127.0.0.1. Run it with:
 *
 *   mvn -B test -Dtest=ExampleGame
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.init.SdkInitManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.OperatorBilling;
import stubs.SdkServer;

/**
 * Six answers end the run below, or twenty seconds, whichever comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** The game's one screen. */
	public static class GameActivity extends Activity implements IDKSDKCallBack {
		/**
		 * Counts every answer the callback gets; play() waits on this count.
		 */
		int answers;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			DKSingleSDKSettings.SDK_APPID = "9001";
			DKSingleSDKSettings.SDK_APPKEY = "example-key";
			DKSingleSDKSettings.SDK_CHANNELID = "12";
		}

		void start() {
			SdkInitManager.getInstance().initSdk(this, true, DKPlatformSettings.SdkMode.LANDSCAPE, this);
		}

		@Override
		public void onResponse(String result) {
			System.out.println("game got: " + result);
			// Only the first answer, which follows start(), runs the calls below, so they run
			// once; later answers only print.
			if (answers++ == 0) {
				SdkInitManager sdk = SdkInitManager.getInstance();
				System.out.println("sdk ready: " + sdk.isSdkReady());
				sdk.showSuspendView(this);
				System.out.println("SDK views on the game screen: " + ((ViewGroup) findViewById(android.R.id.content)).getChildCount());
				sdk.setExtraInfo(this, "level=3", 1, this);
				sdk.queryActivity(this, this);
				sdk.submitGameProps(this, new GamePropsInfo("P001", "60 gems", 600), null, null, this);
				// submitGameProps is expected to have opened the payment dialog; it is closed
				// before the next call.
				Dialog pay = ShadowDialog.getLatestDialog();
				System.out.println("payment dialog showing: " + (pay != null && pay.isShowing()));
				pay.dismiss();
				sdk.startSdkFlow(this, this);
				System.out.println("opened: " + shadowOf(getApplication()).getNextStartedActivity());
				sdk.exitSdk(this, this);
				sdk.destroySdk(this, this);
			}
		}
	}

	@Test
	public void play() throws Exception {
		SdkServer server = new SdkServer(new File("stubs/catalogue.json"));
		OperatorBilling billing = new OperatorBilling(Collections.singletonMap("cp7", "key7"));
		// The SDK server gets the billing stub's address before it starts.
		server.billingUrl = billing.url("");
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		// the device: Wi-Fi, a China Mobile SIM, free storage, and what the player allowed
		android.app.Application app = RuntimeEnvironment.getApplication();
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
		// Counts are blocks: 100000 in all, 50000 free and 50000 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

		// setup() runs onCreate, so the SDK settings are in place before start() calls initSdk.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().visible().get();
		game.start();
		// Each pass runs main-looper work due in the next 100 ms, then sleeps 20 ms so the server
		// threads can answer.
		for (long end = System.currentTimeMillis() + 20000; game.answers < 6 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("the SDK server received " + server.received.size() + " requests");
		server.stop();
		billing.stop();
	}
}
