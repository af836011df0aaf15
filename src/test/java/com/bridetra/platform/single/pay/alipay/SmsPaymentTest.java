package com.bridetra.platform.single.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bridetra.platform.single.Harness;
import com.bridetra.platform.single.Networks;
import com.bridetra.platform.single.amount.ChannelAmountStore;
import com.bridetra.platform.single.amount.DatabaseHelper;
import com.bridetra.platform.single.amount.OrderDatabase;
import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.init.SdkPlatform;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.network.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.OperatorBilling;
import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentTest {
	private static final String PHONE = "13800000001";
	private Application app;
	private Activity activity;
	private OperatorBilling billing;
	private SdkServer server;
	private final List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the stores keep the first Context of the process: give each test its own, as a new process would
		ReflectionHelpers.setStaticField(ChannelAmountStore.class, "instance", null);
		ReflectionHelpers.setStaticField(OrderDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(NetworkUtil.class, "appContext", app);
		Networks.activate(app, ConnectivityManager.TYPE_WIFI, 0, null);
		server = Harness.server();
		// cp7/key7 must match the DKCMYBKData given in submit, or the YBK token request and both
		// sign checks fail.
		billing = new OperatorBilling(Collections.singletonMap("cp7", "key7"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Frees the server's port; each test starts its own.
		billing.stop();
	}

	/** Stores the channel as the init answer would and submits prop P001 (6 yuan) as a game does. */
	private Dialog submit(String sim, String operator, String type, Object command, String destination) throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(sim);
		SdkPlatform platform = new SdkPlatform();
		platform.prepare(app);
		ChannelAmount channel = new ChannelAmount();
		channel.operator = operator;
		channel.channel = type;
		channel.isValid = "1";
		// Per prop id, a command and a destination. For HTTP channels these are the JSON from
		// command() and the captcha-request URL; for cm_tcrdo1 they are an SMS text and the number
		// to send it to.
		channel.amount = new JSONObject().put("P001", new JSONObject().put("command", command).put("destination", destination)).toString();
		ChannelAmountStore.getInstance(app).saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(channel)));
		platform.submitGameProps(activity, new GamePropsInfo("P001", "60 gems", 600), new DKCMMdoData("cm7", "app7"),
				new DKCMYBKData("cp7", "app7", "key7"), answers::add);
		// Null when submit showed no dialog, as with no channel for the SIM.
		return ShadowDialog.getLatestDialog();
	}

	/** An HTTP channel's command: the billing code and the stand-in's confirm and pay URLs. */
	private JSONObject command(String confirm) throws Exception {
		return new JSONObject().put("code", "G600").put("confirm", billing.url(confirm)).put("pay", billing.url("/ybk/pay"));
	}

	private TextView view(Dialog d, String name) {
		return (TextView) d.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	/** Phone, get captcha, the captcha as its SMS brings it (or typed), submit: the game's answer. */
	private JSONObject pay(Dialog d, boolean bySms) throws Exception {
		// answers accumulates across pay calls, so this payment's answer is the one at index
		// before.
		int before = answers.size();
		view(d, "dk_phone_edit").setText(PHONE);
		view(d, "dk_get_captcha").performClick();
		Harness.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		if (bySms) {
			// The SDK must pick the six digits out of this text into dk_captcha_edit; the next
			// line waits for that.
			receiveSms("验证码" + billing.captcha(PHONE) + "，5分钟内有效");
			Harness.until(() -> view(d, "dk_captcha_edit").length() > 0);
		} else {
			view(d, "dk_captcha_edit").setText(billing.captcha(PHONE));
		}
		view(d, "dk_submit").performClick();
		Harness.until(() -> answers.size() > before);
		return new JSONObject(answers.get(before));
	}

	/** An SMS the phone receives: a 3gpp SMS-DELIVER PDU with the text in UCS-2. */
	private void receiveSms(String text) throws Exception {
		// UTF-16BE is the UCS-2 byte order the "format" 3gpp PDU expects for these characters.
		byte[] body = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is body.length. A text over 127 chars (256+ bytes) would wrap that
		// byte.
		pdu.write(new byte[] {0, 4, 5, (byte) 0x81, 0x01, 0x56, (byte) 0xF8, 0, 8, 0x62, 0x21, 0x31, 0x41, 0x51, 0x61, 0,
				(byte) body.length});
		pdu.write(body);
		// "pdus" and "format" are the extras Telephony.Sms.Intents.getMessagesFromIntent reads.
		app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
	}

	/** A column of every row, in row order. */
	private String column(String sql) {
		// A new helper per query; the cursor closes before the database does.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		List<String> values = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		db.close();
		// The List format, e.g. "[3, 2]", is what the asserts compare against; a null cell prints
		// as null.
		return values.toString();
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// Null when nothing was sent, which the wrong-input test relies on.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void rdoOnlinePaysOnlyOnceTheOperatorSaysPaid() throws Exception {
		// received(101) may already hold earlier events, so only those after this count are
		// checked.
		int events = server.received(101).size();
		// Before setPaid(true) the confirmation answers unpaid, so the game gets -1 and the order
		// ends as status 3.
		JSONObject unpaid = pay(submit("46000", "cm", "rdo_online", command("/rdo/confirm"), billing.url("/order")), false);
		assertEquals(-1, unpaid.getInt("function_code"));
		assertEquals("支付失败", unpaid.get("bd_oauthid"));
		billing.setPaid(true);
		JSONObject paid = pay(submit("46000", "cm", "rdo_online", command("/rdo/confirm"), billing.url("/order")), false);
		assertEquals(0, paid.getInt("function_code"));
		assertEquals("600", paid.get("bd_token"));
		// Order statuses by _id: 3 for the failed first order, 2 for the paid second. A submitted
		// but unpaid order stays 0, as the wrong-input test shows.
		assertEquals("[3, 2]", column("select status from order_info order by _id"));
		// Both 3 and 2 count as finished.
		assertEquals(0, OrderDatabase.getInstance(app).listUnfinishedOrders().size());
		// Only the paid order adds to the money: 600, not 1200.
		assertEquals("[600]", column("select pay_money from pay_money_udid_day where operator = 'cm' and channel = 'rdo_online'"));
		assertEquals("[1]", column("select pay_number from pay_number_day where billing_item = 'P001'"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Harness.until(() -> server.received(101).size() >= events + 2);
		assertEquals("captcha_submit_click", server.received(101).get(events).get("statistics_id"));
	}

	@Test
	public void cuYbkPaysThroughTokenPayAndConfirmWithTheSmsCaptcha() throws Exception {
		Dialog first = submit("46001", "cu", "cu_ybk", command("/ybk/confirm"), billing.url("/ybk/token"));
		// The SMS captcha is filled in even when the payment then fails.
		assertEquals(-1, pay(first, true).getInt("function_code"));
		assertEquals(billing.captcha(PHONE), view(first, "dk_captcha_edit").getText().toString());
		billing.setPaid(true);
		assertEquals(0, pay(submit("46001", "cu", "cu_ybk", command("/ybk/confirm"), billing.url("/ybk/token")), true)
				.getInt("function_code"));
		assertEquals("[3, 2]", column("select status from order_info order by _id"));
		// YBK money goes to pay_money_sim_day by pay_channel, unlike rdo_online's
		// pay_money_udid_day.
		assertEquals("[600]", column("select pay_money from pay_money_sim_day where pay_channel = 'cu_ybk'"));
	}

	@Test
	public void cmTcrdo2AndXfrdoConfirmTheirOwnWay() throws Exception {
		// The confirm path picks the signature checked: /xingyi/confirm wants upper-case MD5 of
		// orderId, vcode and time; /xfrdo/confirm wants md5 of orderNo, captcha and the order
		// secret. A wrong sign answers unpaid.
		billing.setPaid(true);
		assertEquals(0, pay(submit("46000", "cm", "cm_tcrdo2", command("/xingyi/confirm"), billing.url("/order")), false)
				.getInt("function_code"));
		assertEquals(0, pay(submit("46000", "cm", "cm_xfrdo", command("/xfrdo/confirm"), billing.url("/order")), false)
				.getInt("function_code"));
		assertEquals("[2, 2]", column("select status from order_info order by _id"));
		// Two rows of 1, not one of 2: the channels are counted apart.
		assertEquals("[1, 1]", column("select pay_number from pay_number_day"));
	}

	@Test
	public void cmTcrdo1OrdersAndConfirmsBySms() throws Exception {
		// Round 0's sent SMS reports a generic failure, so the game gets -1; round 1 reports
		// RESULT_OK and gets 0.
		int[] results = {SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK};
		for (int i = 0; i < 2; i++) {
			Dialog d = submit("46000", "cm", "cm_tcrdo1", "TC1G600", "10658000");
			view(d, "dk_phone_edit").setText(PHONE);
			// For cm_tcrdo1 getting a captcha sends the command by SMS, with no HTTP.
			view(d, "dk_get_captcha").performClick();
			assertEquals("10658000", lastSms().getDestinationAddress());
			assertEquals("TC1G600", lastSms().getText());
			receiveSms("回复Y4321确认购买");
			Harness.until(() -> view(d, "dk_captcha_edit").length() > 0);
			view(d, "dk_submit").performClick();
			assertEquals("10658000", lastSms().getDestinationAddress());
			assertEquals("Y4321", lastSms().getText());
			// The game hears nothing until the sent intent reports back.
			assertEquals(i, answers.size());
			// Delivers the result code to the sent-SMS receiver; idling the main looper runs it.
			lastSms().getSentIntent().send(app, results[i], null);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(-1, new JSONObject(answers.get(0)).getInt("function_code"));
		assertEquals(0, new JSONObject(answers.get(1)).getInt("function_code"));
		assertEquals("[3, 2]", column("select status from order_info order by _id"));
	}

	@Test
	public void wrongInputGivesItsToastAndSendsNothing() throws Exception {
		Dialog d = submit("46000", "cm", "rdo_online", command("/rdo/confirm"), billing.url("/order"));
		view(d, "dk_get_captcha").performClick();
		assertEquals("请输入移动手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits.
		view(d, "dk_phone_edit").setText("1380000000");
		view(d, "dk_get_captcha").performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		view(d, "dk_phone_edit").setText(PHONE);
		// The network is checked only after the phone number passes.
		Networks.disconnect(app);
		view(d, "dk_get_captcha").performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		view(d, "dk_submit").performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		view(d, "dk_phone_edit").setText("");
		view(d, "dk_captcha_edit").setText("123456");
		view(d, "dk_submit").performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Nothing reached the billing server or SMS, and the order created by submit stays at
		// status 0.
		assertEquals("[]", billing.received.toString());
		assertNull(lastSms());
		assertEquals("[0]", column("select status from order_info"));
	}

	@Test
	public void withoutAChannelForTheSimTheGameHearsAtOnce() throws Exception {
		// With SIM 46001 the cm channel is not offered. No dialog appears, the game gets -1 at
		// once, and no order row is written.
		assertNull(submit("46001", "cm", "rdo_online", command("/rdo/confirm"), billing.url("/order")));
		assertEquals(-1, new JSONObject(answers.get(0)).getInt("function_code"));
		assertEquals("[]", column("select status from order_info"));
	}
}
