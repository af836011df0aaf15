package com.bridetra.platform.single.amount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelAmountStoreTest {
	/**
	 * A channel's priority is stored under this prefix plus the channel name, e.g. KEY + "sms".
	 */
	private static final String KEY = "com.bridetra.platform.single_";
	private Application app;
	private ChannelAmountStore store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the store keeps the first Context of the process: give each test its own, as a new process would
		ReflectionHelpers.setStaticField(ChannelAmountStore.class, "instance", null);
		store = ChannelAmountStore.getInstance(app);
		// Both settings start as "cm"; tests change one of them to show which query follows which.
		DKSingleSDKSettings.PHONE_MNC = "cm";
		OperatorInfo.operatorCode = "cm";
	}

	/**
	 * A null priority leaves the store to use its default.
	 */
	static ChannelAmount amount(String operator, String channel, String valid, String priority, String rules) {
		ChannelAmount a = new ChannelAmount();
		a.operator = operator;
		a.channel = channel;
		a.isValid = valid;
		a.priority = priority;
		a.amount = rules;
		return a;
	}

	static String rule(String product, String command, String destination) {
		// E.g. rule("P001", "BUY1", "10658") gives
		// {"P001":{"command":"BUY1","destination":"10658"}}.
		return "{\"" + product + "\":{\"command\":\"" + command + "\",\"destination\":\"" + destination + "\"}}";
	}

	private static List<String> channels(List<ChannelAmount> amounts) {
		List<String> names = new ArrayList<String>();
		for (ChannelAmount a : amounts) {
			names.add(a.channel);
		}
		return names;
	}

	@Test
	public void savedAmountsAnswerProductQueries() {
		store.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "sms", "1", null, rule("P001", "BUY1", "10658")),
				amount("cu", "wo", "1", "7", rule("P001", "W1", "10655")))));
		List<ChannelAmount> valid = store.queryValidAmounts("P001");
		// Only rows of the SIM operator are offered: the "cu" row is left out while PHONE_MNC is
		// "cm".
		assertEquals(Arrays.asList("sms"), channels(valid));
		assertEquals("BUY1", valid.get(0).rules.get("P001").getCommand());
		assertEquals("10658", valid.get(0).rules.get("P001").getDestination());
		// Each operator with a rule for the product is listed, and "other" always ends the list.
		assertEquals(Arrays.asList("cu", "cm", "other"), store.queryChannels("P001"));
		PrefStore pref = PrefStore.getInstance(app);
		// A row without priority is stored as the text "50"; a given one, "7", is also stored as
		// text.
		assertEquals("50", pref.getString(KEY + "sms", null));
		assertEquals("7", pref.getString(KEY + "wo", null));
	}

	@Test
	public void onlyValidRulesWithCommandAndDestinationAreOffered() {
		store.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "nodest", "1", null, rule("P001", "BUY1", "")),
				amount("cm", "off", "0", null, rule("P001", "BUY1", "10658")),
				amount("cm", "text", "1", null, "not json"),
				amount("cm", "other", "1", null, rule("P002", "BUY2", "10658")))));
		// Each row misses one condition: an empty destination, isValid "0", rules that are not
		// JSON, or another product.
		assertTrue(store.queryValidAmounts("P001").isEmpty());
		assertEquals(Arrays.asList("other"), channels(store.queryValidAmounts("P002")));
		// a rule without destination still names the operator as a channel
		assertEquals(Arrays.asList("cm", "other"), store.queryChannels("P001"));
		// With no rule for the product, "other" is still listed alone.
		assertEquals(Arrays.asList("other"), store.queryChannels("P003"));
	}

	@Test
	public void rewriteReplacesOnlyTheSimOperatorsRows() {
		store.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "old", "1", null, rule("P001", "A", "1")),
				amount("cu", "wo", "1", null, rule("P001", "B", "2")))));
		// The rewrite stores version 4 and the priority 9 as an integer, where saveAmounts stores
		// text.
		store.rewriteAmounts(Arrays.asList(amount("cm", "new", "1", "9", rule("P001", "C", "3"))), 4);
		assertEquals(Arrays.asList("new"), channels(store.queryValidAmounts("P001")));
		// Switching the SIM to "cu" shows its row outlived the rewrite of the "cm" rows.
		DKSingleSDKSettings.PHONE_MNC = "cu";
		assertEquals(Arrays.asList("wo"), channels(store.queryValidAmounts("P001")));
		PrefStore pref = PrefStore.getInstance(app);
		assertEquals(Integer.valueOf(9), pref.getInteger(KEY + "new"));
		assertEquals(Integer.valueOf(4), pref.getInteger("paychannel_configuration_version"));
	}

	@Test
	public void nonNumericPriorityRollsTheBatchBackAndKeepsTheRowsAndVersion() {
		store.saveAmountsWithVersion(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "sms", "1", "3", rule("P001", "A", "1")))), 2);
		PrefStore pref = PrefStore.getInstance(app);
		// saveAmountsWithVersion stores the priority as an integer.
		assertEquals(Integer.valueOf(3), pref.getInteger(KEY + "sms"));
		assertEquals(Arrays.asList("sms"), channels(store.queryValidAmounts("P001")));

		store.saveAmountsWithVersion(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "good", "1", "5", rule("P001", "B", "2")),
				amount("cm", "bad", "1", "high", rule("P001", "C", "3")))), 6);
		assertEquals(Integer.valueOf(2), pref.getInteger("paychannel_configuration_version"));
		// the clear rolls back with the batch, so the old rows stay
		assertEquals(Arrays.asList("sms"), channels(store.queryValidAmounts("P001")));
		// The priority written for the row before the failure stays, since the preferences are
		// outside the rollback.
		assertEquals(Integer.valueOf(5), pref.getInteger(KEY + "good"));
	}

	@Test
	public void firstAndHfbAmountFollowTheOperator() {
		store.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
				amount("cm", "hfb", "1", null, rule("P001", "A", "1")),
				amount("cm", "sms", "1", null, rule("P001", "B", "2")),
				amount("cm", "off", "0", null, rule("P001", "C", "3")))));
		// The first amount passes over the "hfb" row even though it comes first; only
		// queryHfbAmount returns it.
		assertEquals("sms", store.queryFirstAmount().channel);
		assertEquals("hfb", store.queryHfbAmount().channel);
		// queryFirstAmount follows operatorCode and queryHfbAmount follows PHONE_MNC; each gives
		// null only once its own setting leaves "cm".
		OperatorInfo.operatorCode = "ct";
		assertNull(store.queryFirstAmount());
		DKSingleSDKSettings.PHONE_MNC = "ct";
		assertNull(store.queryHfbAmount());
	}
}
