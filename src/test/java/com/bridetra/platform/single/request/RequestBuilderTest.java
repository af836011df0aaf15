package com.bridetra.platform.single.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RequestBuilderTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Without this permission the device id, sent as imei, would not be readable.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
		// SDK_CHANNELID gives the channel prefix "12,"; the package list uses "single," instead.
		DKSingleSDKSettings.SDK_CHANNELID = "12";
		DKSingleSDKSettings.SDK_APPID = "9001";
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, 0, null);
		SdkEnvironment.getInstance().setContext(app);
		RequestBuilder.init(app);
	}

	@Test
	public void itemOrderBodyCarriesTagOwnFieldsAndCommonParameters() throws Exception {
		JSONObject body = new JSONObject(
				RequestBuilder.getInstance().buildItemOrderRequest("sword", 600, "Sword", "alice"));
		// The tag's JSON type varies by builder: 173 and 145 are numbers, "1", "299" and "100"
		// strings. assertEquals fails on a type mismatch.
		assertEquals(173, body.get("tag"));
		assertEquals("sword", body.get("itemid"));
		assertEquals(600, body.get("orderPrice"));
		assertEquals("Sword", body.get("itemName"));
		assertEquals("3.1.2", body.get("gameversion"));
		assertEquals("312", body.get("gameversioncode"));
		assertEquals("com.bridetra.platform.single", body.get("gamepackagename"));
		assertEquals("320_480", body.get("screenwh"));
		assertEquals("861234567890123", body.get("imei"));
		assertTrue(body.getString("udid").matches("[0-9a-f]{32}"));
		// udid is lower-case hex and bdcuid upper-case.
		assertTrue(body.getString("bdcuid").matches("[0-9A-F]{32}"));
		assertEquals("", body.get("location"));
		// SIM operator 46001 from setUp gives "cu".
		assertEquals("cu", body.get("mnc"));
		assertEquals("9001", body.get("appid"));
		// The same mobile network gives "net" here but "1" in the package list.
		assertEquals("net", body.get("connecttype"));
	}

	@Test
	public void tagKeepsEachBuildersType() throws Exception {
		RequestBuilder rb = RequestBuilder.getInstance();
		assertEquals("1", new JSONObject(rb.buildInitRequest()).get("tag"));
		assertEquals("299", new JSONObject(rb.buildPackageSyncRequest(null)).get("tag"));
		assertEquals(145, new JSONObject(rb.buildCheckIdRequest("cm", 3)).get("tag"));
	}

	@Test
	public void channelTakesTheUserNameOnlyWhenGiven() throws Exception {
		RequestBuilder rb = RequestBuilder.getInstance();
		// An empty and a null user name both leave just "12,".
		assertEquals("12,", new JSONObject(rb.buildItemOrderRequest("a", 1, "b", "")).get("channel"));
		assertEquals("12,", new JSONObject(rb.buildItemOrderRequest("a", 1, "b", null)).get("channel"));
		assertEquals("12,bob", new JSONObject(rb.buildOrderCancelRequest("p", "o", "m", "i", "t", "e", "bob")).get("channel"));
	}

	@Test
	public void deviceParametersPutHeightFirst() throws Exception {
		JSONObject body = new JSONObject(RequestBuilder.getInstance().buildPackageListRequest(Arrays.asList("a.b")));
		assertEquals("100", body.get("tag"));
		assertEquals("480_320", body.get("screenwh"));
		assertEquals("single,", body.get("channel"));
		assertEquals("1", body.get("connecttype"));
		assertEquals("a.b", body.getJSONArray("packages").getJSONObject(0).get("pkgname"));
	}
}
