package com.bridetra.platform.single.amount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.order.OrderInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrderDatabaseTest {
	private Application app;
	private OrderDatabase orders;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the database keeps the first Context of the process: give each test its own, as a new process would
		ReflectionHelpers.setStaticField(OrderDatabase.class, "instance", null);
		orders = OrderDatabase.getInstance(app);
		SdkEnvironment.getInstance().setContext(app);
	}

	private List<String> unfinished() {
		List<String> ids = new ArrayList<String>();
		for (OrderInfo info : orders.listUnfinishedOrders()) {
			ids.add(info.getOrderId() + ":" + info.getStatus());
		}
		return ids;
	}

	/** One column of the only row a query finds. */
	private String read(String sql, String... args) {
		// Reads the database file directly, to check columns the store has no query for.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		try {
			// No row or several rows give "rows=" and the count, so a failing assertion shows how
			// many were found.
			return c.moveToFirst() && c.getCount() == 1 ? c.getString(0) : "rows=" + c.getCount();
		} finally {
			c.close();
			db.close();
		}
	}

	@Test
	public void ordersStayUnfinishedUntilTheirStatusEndsThem() {
		orders.insertOrder(new OrderInfo("o1", "alipay", "600", "gem", "Gem", "1", "six gems"));
		orders.insertOrder(new OrderInfo("o2", "sms", "200", "sword", "Sword", "0", "a sword"));
		// Statuses "1" and "0" count as unfinished; each entry reads orderid:status.
		assertEquals("[o1:1, o2:0]", unfinished().toString());
		// Status "2" set by id and "3" set through a whole order both finish an order.
		orders.updateStatus("o1", "2");
		orders.updateOrderStatus(new OrderInfo("o2", "sms", "200", "sword", "Sword", "3", "a sword"));
		assertEquals("[]", unfinished().toString());
		// desc is an SQL keyword, so the column must be quoted.
		assertEquals("six gems", read("select \"desc\" from order_info where orderid = ?", "o1"));
	}

	@Test
	public void orderRecordIsFoundByItemOnceAlipayMarksItSix() {
		ChannelAmount record = new ChannelAmount();
		record.orderId = "r1";
		record.channel = "alipay";
		record.itemId = "gem";
		record.price = "600";
		record.desc = "six gems";
		orders.insertOrderRecord(record);
		orders.insertOrder(new OrderInfo("s1", "sms", "600", "gem", "Gem", "6", null));
		// Only the alipay record with status "6" is found by item; the sms order s1 has that
		// status too and is never returned.
		assertNull(orders.queryOrderIdByItem("gem"));
		orders.updateStatus("r1", "6");
		assertEquals("r1", orders.queryOrderIdByItem("gem"));
		assertNull(orders.queryOrderIdByItem("sword"));
		// Status "6" still counts as unfinished.
		assertEquals("[r1:6, s1:6]", unfinished().toString());
		assertEquals("600", read("select price from order_info where orderid = ?", "r1"));
	}

	@Test
	public void payMoneyPerUdidAddsUpOrIsOverwritten() {
		// The udid is stored hashed; a query with the raw udid finds nothing.
		String udid = HashUtil.encode(SdkEnvironment.getInstance().getUdid());
		orders.recordPayMoneyUdid("2026-01-05", "cm", "sms", "3.5", false);
		// Amounts of one day, operator and channel add up: 3.5 + 2 = 5.5.
		orders.recordPayMoneyUdid("2026-01-05", "cm", "sms", "2", false);
		assertEquals(5.5, orders.queryPayMoney("2026-01-05", "cm", "sms", udid), 0);
		// true overwrites the sum with the new amount, 1.
		orders.recordPayMoneyUdid("2026-01-05", "cm", "sms", "1", true);
		assertEquals(1.0, orders.queryPayMoney("2026-01-05", "cm", "sms", udid), 0);
		// A day with no record gives 0.
		assertEquals(0.0, orders.queryPayMoney("2026-01-06", "cm", "sms", udid), 0);
		assertEquals(0.0, orders.queryPayMoney("2026-01-05", "cm", "sms", SdkEnvironment.getInstance().getUdid()), 0);
	}

	@Test
	public void paymentsPerSimAndCountsPerDayAreKept() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The per-SIM row is keyed by the SIM's number and PHONE_MNC, so both are set first.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000001");
		DKSingleSDKSettings.PHONE_MNC = "cm";
		orders.recordPayMoneySim("2026-01-05", "sms", "2", false);
		orders.recordPayMoneySim("2026-01-05", "sms", "3", false);
		// 2 + 3 is stored as the real 5.0.
		assertEquals("5.0", read("select pay_money from pay_money_sim_day where phone = ? and operator = ?",
				"13800000001", "cm"));
		orders.recordPayMoneySim("2026-01-05", "sms", "8", true);
		// The overwrite leaves one row for the day, holding 8.0.
		assertEquals("8.0", read("select pay_money from pay_money_sim_day"));

		// Counts are kept per billing item: three for "gem", one for "sword".
		for (int i = 0; i < 3; i++) {
			orders.recordPayNumber("2026-01-05", "cm", "sms", "gem");
		}
		orders.recordPayNumber("2026-01-05", "cm", "sms", "sword");
		assertEquals("3", read("select pay_number from pay_number_day where billing_item = ?", "gem"));
		assertEquals("1", read("select pay_number from pay_number_day where billing_item = ?", "sword"));
	}
}
