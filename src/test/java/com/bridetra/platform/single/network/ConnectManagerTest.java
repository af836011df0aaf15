package com.bridetra.platform.single.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.init.SdkEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {
	private Application app;

	/** The preferred-APN row of the phone; a null row makes reading it a SecurityException. */
	static String[] apnRow;

	/**
	 * Answers the preferred-APN query once a test registers it under "telephony". Each query
	 * builds a fresh cursor from apnRow, so changing apnRow between constructions changes what the
	 * next ConnectManager reads.
	 */
	public static class ApnProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			if (apnRow == null) {
				throw new SecurityException("no permission");
			}
			MatrixCursor c = new MatrixCursor(cols);
			// The row is an id, then apnRow in order (name, proxy, port as the tests use them).
			// The caller's projection must name four columns, because addRow rejects a row of
			// another length.
			c.addRow(new Object[] {1, apnRow[0], apnRow[1], apnRow[2]});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SdkEnvironment.getInstance().setContext(app);
	}

	@Test
	public void cmwapAndWifiGiveProxyAndTypeCode() {
		// No APN provider is registered here, so the extra info "cmwap" alone selects the wap
		// proxy. The type code is "2" for it and "3" for wifi.
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, 0, "cmwap");
		ConnectManager cmwap = new ConnectManager(app);
		assertEquals("2", cmwap.getNetworkTypeCode(app));
		assertTrue(cmwap.isUseWapProxy());
		assertEquals(ConnectManager.CMWAP_PROXY, cmwap.getProxyHost());
		assertEquals("80", cmwap.getProxyPort());
		assertFalse(ConnectManager.isConnectedViaWifi(app));

		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		ConnectManager wifi = new ConnectManager(app);
		assertEquals("3", wifi.getNetworkTypeCode(app));
		assertTrue(ConnectManager.isConnectedViaWifi(app));
		assertFalse(wifi.isUseWapProxy());
		assertNull(wifi.getProxyHost());
	}

	@Test
	public void apnProxyWinsOverApnName() {
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, 0, null);

		// An empty proxy counts as none, so the name cmwap decides.
		apnRow = new String[] {"cmwap", "", null};
		ConnectManager byName = new ConnectManager(app);
		assertTrue(byName.isUseWapProxy());
		assertEquals(ConnectManager.CMWAP_PROXY, byName.getProxyHost());

		// A proxy that is not a wap one beats the cmwap name: no wap proxy, and its host is used
		// as given.
		apnRow = new String[] {"cmwap", "proxy.example", "8080"};
		ConnectManager otherProxy = new ConnectManager(app);
		assertFalse(otherProxy.isUseWapProxy());
		assertEquals("proxy.example", otherProxy.getProxyHost());

		// The CTWAP proxy is still recognised with a leading space. As a wap proxy it gets port
		// "80", not the row's 9000.
		apnRow = new String[] {"3gnet", " " + ConnectManager.CTWAP_PROXY, "9000"};
		ConnectManager wapProxy = new ConnectManager(app);
		assertTrue(wapProxy.isUseWapProxy());
		assertEquals("80", wapProxy.getProxyPort());

		// a provider that refuses falls back to the network's extra info
		apnRow = null;
		// The provider's SecurityException must not escape the constructor; the extra info "ctwap"
		// then decides.
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, 0, "ctwap");
		ConnectManager fallback = new ConnectManager(app);
		assertTrue(fallback.isUseWapProxy());
		assertEquals(ConnectManager.CTWAP_PROXY, fallback.getProxyHost());
	}

	@Test
	public void networkTypeNameAndConnectType() {
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "uniwap");
		assertEquals("4g", NetworkUtil.getNetworkTypeName(app));
		assertTrue(NetworkUtil.isNetworkAvailable());
		assertEquals(NetworkUtil.ConnectType.WAP_ChinaUnicom_Connect, NetworkUtil.getConnectType());
		assertEquals("uniwap", NetworkUtil.getConnectTypeName());

		// An unknown wap-like name is not taken as wap, so the connect type name is "net".
		Networks.activate(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "mywap");
		assertEquals("2g", NetworkUtil.getNetworkTypeName(app));
		assertEquals("net", NetworkUtil.getConnectTypeName());

		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		assertEquals("wifi", NetworkUtil.getNetworkTypeName(app));
		assertEquals(NetworkUtil.ConnectType.WIFI_Connect, NetworkUtil.getConnectType());

		// With no active network the name is "unknow" as spelled, nothing is available, and the
		// connect type name is empty.
		Networks.disconnect(app);
		assertEquals("unknow", NetworkUtil.getNetworkTypeName(app));
		assertFalse(NetworkUtil.isNetworkAvailable());
		assertEquals("", NetworkUtil.getConnectTypeName());
	}
}
