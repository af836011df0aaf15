package com.bridetra.platform.single.pay.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.amount.OrderDatabase;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.manager.LoadingDialog;
import com.bridetra.platform.single.manager.SdkManager;
import com.bridetra.platform.single.order.OrderInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DigestUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a game prop through the operator's captcha: a dialog takes the phone number, asks the
 * pay channel for a captcha, waits for the captcha SMS and confirms the captcha the channel's own
 * way. The channel's product rule tells where: for cm_tcrdo1 the command is the ordering SMS and
 * the destination its number; for the other types the destination is the captcha (cu_ybk: token)
 * request URL and the command a JSON of the prop's billing code, the confirm URL and, for cu_ybk,
 * the pay request URL: {"code":"...","confirm":"http://...","pay":"http://..."}.
 * The order's status is "0" created, "2" paid, "3" failed; a paid or failed order is finished.
 */
public class SmsPayment {
	/**
	 * The content provider URI of received messages; the observer reads its newest row.
	 */
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The first run of 4 to 8 digits is taken as the captcha, e.g. "1234" out of "code 1234";
	 * "123456789" gives "12345678".
	 */
	private static final Pattern CAPTCHA = Pattern.compile("\\d{4,8}");

	Context context;
	Logger logger = Logger.getLogger(SmsPayment.class.getSimpleName());
	PayChannel payChannel;
	PayAdapter payAdapter;
	BroadcastReceiver smsReceiver;
	ContentResolver resolver;
	ContentObserver smsObserver;
	LoadingDialog loadingDialog;
	EditText phoneEdit;
	EditText captchaEdit;
	PhoneUtil.Operator operator;
	CountDownTimer countdownTimer;
	String captcha;
	String orderNo;
	String orderSecret;
	String rdoOnlineUrl;
	String ybkUrl;
	String xingyiUrl;
	String cpToken;
	String transactionId;
	String userDefined;
	String cpId;
	String timestamp;
	String appId;
	String appKey;

	private final Dialog dialog;
	private final GamePropsInfo props;
	private final DKCMMdoData mdoData;
	private final String orderId;
	private final CaptchaSubmitListener captchaListener;
	private String payCode;
	private String payUrl;

	/** Creates the order of the prop at the channel and readies the dialog. */
	public SmsPayment(Activity activity, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData,
			IDKSDKCallBack callback, String extraInfo, ChannelAmount channel) {
		this.context = activity;
		this.props = props;
		this.mdoData = mdoData;
		UiUtil.setPayCallback(callback);
		SdkManager.getInstance().getUiManager().setActivity(activity);
		loadingDialog = SdkManager.getInstance().getUiManager().getLoadingDialog();
		// PHONE_MNC is "cm", "cu", "ct" or ""; any other value leaves operator null.
		String mnc = DKSingleSDKSettings.PHONE_MNC;
		operator = "cm".equals(mnc) ? PhoneUtil.Operator.ChinaMobile : "cu".equals(mnc) ? PhoneUtil.Operator.ChinaUnicom
				: "ct".equals(mnc) ? PhoneUtil.Operator.ChinaTelcom : null;
		if (ybkData != null) {
			cpId = ybkData.getCpId();
			appId = ybkData.getAppId();
			appKey = ybkData.getAppKey();
		}
		payChannel = new PayChannel(channel);
		payAdapter = new PayAdapter();
		// cm_tcrdo1 carries a plain SMS command, not JSON, so only the other types parse it.
		if (!"cm_tcrdo1".equals(payChannel.channelType)) {
			try {
				JSONObject command = new JSONObject(payChannel.getPayInfo().getCommand());
				payCode = command.optString("code");
				payUrl = command.optString("pay");
				// All three confirm URLs take the same value; which one is read depends on the
				// channel's confirm path.
				rdoOnlineUrl = xingyiUrl = ybkUrl = command.optString("confirm");
			} catch (JSONException e) {
				// On a parse failure the order is still created; payCode, payUrl and the URLs stay
				// null.
				logger.error("no billing code and URLs for " + payChannel.channelType + ": " + e);
			}
		}
		// A 32-character hex id: the UUID without its four dashes.
		orderId = UUID.randomUUID().toString().replace("-", "");
		// The order is stored with status "0" before the dialog opens, so it exists even if no
		// captcha is ever asked for.
		OrderDatabase.getInstance(activity.getApplicationContext()).insertOrder(new OrderInfo(orderId, channel.channel,
				String.valueOf(props.getPrice()), props.getPropsId(), props.getTitle(), "0", extraInfo));

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_sms_payment"));
		((TextView) view("dk_pay_info")).setText(props.getTitle() + "  " + String.format("%.2f", props.getPrice() / 100.0) + "元");
		phoneEdit = (EditText) view("dk_phone_edit");
		captchaEdit = (EditText) view("dk_captcha_edit");
		final Button getCaptcha = (Button) view("dk_get_captcha");
		// Kept so onFinish can put the button's first text back after the countdown.
		final CharSequence label = getCaptcha.getText();
		getCaptcha.setOnClickListener(new PhoneSubmitListener(this, "请输入移动手机号码", "请输入联通手机号码", "请输入电信手机号码"));
		captchaListener = new CaptchaSubmitListener(this);
		view("dk_submit").setOnClickListener(captchaListener);
		// A 60 s countdown ticking every second; the button stays disabled and shows the seconds
		// left.
		countdownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long left) {
				getCaptcha.setEnabled(false);
				// left is in milliseconds: 59400 shows as "59秒".
				getCaptcha.setText(left / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				getCaptcha.setEnabled(true);
				getCaptcha.setText(label);
			}
		};
	}

	/**
	 * Looks a view up by its resource name in the dialog's content.
	 */
	private View view(String name) {
		return dialog.findViewById(ResourceUtil.getViewId(context, name));
	}

	public void show() {
		dialog.show();
	}

	/** Asks the channel for the captcha; the get-captcha button calls it with the prop's rule. */
	static void requestCaptcha(SmsPayment owner, ChannelAmount.Rule payInfo) {
		String phone = owner.phoneEdit.getText().toString();
		String type = owner.payChannel.channelType;
		if ("cm_tcrdo1".equals(type)) {
			// the operator answers the ordering SMS with the captcha SMS
			SmsManager.getDefault().sendTextMessage(payInfo.getDestination(), null, payInfo.getCommand(), null, null);
			owner.onCaptchaRequested();
		} else if ("cu_ybk".equals(type)) {
			// Local time to the second, 14 digits from year to second.
			owner.timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			new ChannelTokenTask(owner, payInfo.getDestination() + "?cpid=" + owner.cpId + "&timestamp=" + owner.timestamp,
					phone, owner.orderId, owner.payCode, owner.payUrl).execute();
		} else {
			// Without mdo data the cpid and appid parameters are left out.
			String merchant = owner.mdoData == null ? "" : "&cpid=" + owner.mdoData.getCpId() + "&appid=" + owner.mdoData.getAppId();
			new OrderTask(owner, payInfo.getDestination() + "?mobile=" + phone + "&code=" + owner.payCode
					+ "&cporderid=" + owner.orderId + merchant).execute();
		}
	}

	/** Confirms cm_tcrdo1 by SMS: the text goes to the channel's number, and its sent result pays (RESULT_OK) or fails. */
	static void confirmBySms(SmsPayment owner, GamePropsInfo payData, String text, PayChannel channel) {
		owner.logger.debug("cm_tcrdo1 confirms " + payData.getPropsId());
		// The sent-result action; the filter and the PendingIntent must use the same string.
		String sent = "com.bridetra.platform.single.CONFIRM_SMS_SENT";
		BroadcastReceiver result = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Unregisters on the first result, so each confirmation's receiver handles one
				// broadcast.
				owner.context.unregisterReceiver(this);
				// getResultCode carries the SMS send result; anything but RESULT_OK fails the
				// order.
				channel.onPayResult(getResultCode() == Activity.RESULT_OK);
			}
		};
		if (Build.VERSION.SDK_INT >= 33) { // Android 14 needs the flag (from API 33) on a receiver of the app's own broadcast
			owner.context.registerReceiver(result, new IntentFilter(sent), Context.RECEIVER_NOT_EXPORTED);
		} else {
			owner.context.registerReceiver(result, new IntentFilter(sent));
		}
		// The same action and request code 0 make a second confirmation reuse this PendingIntent.
		SmsManager.getDefault().sendTextMessage(channel.getPayInfo().getDestination(), null, text,
				PendingIntent.getBroadcast(owner.context, 0, new Intent(sent), PendingIntent.FLAG_IMMUTABLE), null);
	}

	/** Closes a failed payment: the order fails. */
	static void failPayment(SmsPayment owner) {
		// Status "3" finishes the order as failed.
		OrderDatabase.getInstance(owner.context.getApplicationContext()).updateStatus(owner.orderId, "3");
		owner.close();
	}

	/** Confirms the captcha at cm_xfrdo; the order secret signs it. */
	void submitCaptcha(String captcha) {
		// Lower-case hex MD5 of orderNo, captcha and orderSecret joined with no separator; orderNo
		// and orderSecret come from OrderTask.
		String sign = DigestUtil.digest((orderNo + captcha + orderSecret).getBytes(), false);
		new RdoConfirmTask(captchaListener, rdoOnlineUrl + "?orderNo=" + orderNo + "&captcha=" + captcha + "&sign=" + sign)
				.execute();
	}

	/** The captcha is on its way: its SMS fills the field when it arrives. */
	void onCaptchaRequested() {
		loadingDialog.show(context.getString(ResourceUtil.getStringId(context, "dk_waiting_captcha")));
		// One receiver and one observer serve however many captcha requests; close releases both.
		if (smsReceiver != null) {
			return; // listening since the first captcha
		}
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// A multipart SMS arrives as several messages; each is scanned.
				for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					fillCaptcha(sms.getMessageBody());
				}
			}
		};
		context.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		// The Handler binds to the calling thread's looper, so this must run on a thread with one,
		// as the main thread here.
		smsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// Only the newest message's body is read; a change to an older message rescans the
				// newest one.
				Cursor newest = context.getContentResolver().query(SMS_INBOX, new String[] {"body"}, null, null, "date desc");
				if (newest != null) {
					if (newest.moveToFirst()) {
						fillCaptcha(newest.getString(0));
					}
					newest.close();
				}
			}
		};
		resolver = context.getContentResolver();
		// true also reports changes below the inbox URI. Receiver and observer may both fill the
		// same captcha; the second fill writes the same text.
		resolver.registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	/**
	 * A message without a 4 to 8 digit run leaves the field and the loading dialog as they are.
	 */
	private void fillCaptcha(String sms) {
		// String.valueOf keeps a null body from failing the matcher; "null" holds no digits.
		Matcher m = CAPTCHA.matcher(String.valueOf(sms));
		if (m.find()) {
			captchaEdit.setText(m.group());
			loadingDialog.dismiss();
		}
	}

	/** Stops listening for the captcha and closes the dialogs. */
	private void close() {
		// Cancelling stops the ticks; onFinish is not called.
		countdownTimer.cancel();
		if (smsReceiver != null) {
			try {
				context.unregisterReceiver(smsReceiver);
			} catch (IllegalArgumentException e) {
				// the cu_ybk confirmation released it already
			}
			// Cleared so a later onCaptchaRequested registers afresh.
			smsReceiver = null;
		}
		if (smsObserver != null) {
			resolver.unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		loadingDialog.dismiss();
		dialog.dismiss();
	}

	/** The pay channel that the configuration gives the SIM's operator. */
	class PayChannel {
		final String channelType;
		private final ChannelAmount amount;

		PayChannel(ChannelAmount amount) {
			this.amount = amount;
			this.channelType = amount.channel;
		}

		/** The prop's rule at this channel. */
		ChannelAmount.Rule getPayInfo() {
			// Null when the channel has no rule for the prop.
			return amount.rules.get(props.getPropsId());
		}

		/** A paid order is marked and counted for today, the game is told, and the payment closes. */
		void onPayResult(boolean paid) {
			// A failure tells the game first, then marks the order "3" and closes.
			if (!paid) {
				UiUtil.notifyPayResult(context, -1, -1, -1, "支付失败");
				failPayment(SmsPayment.this);
				return;
			}
			OrderDatabase orders = OrderDatabase.getInstance(context.getApplicationContext());
			// The day's records are keyed by the local date in yyyy-MM-dd form.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String money = String.valueOf(props.getPrice());
			// The order turns paid ("2") before the day's money and count are added.
			orders.updateStatus(orderId, "2");
			orders.recordPayMoneyUdid(today, DKSingleSDKSettings.PHONE_MNC, channelType, money, false);
			orders.recordPayMoneySim(today, channelType, money, false);
			orders.recordPayNumber(today, DKSingleSDKSettings.PHONE_MNC, channelType, props.getPropsId());
			// 1 and the price in fen report success; the failure path passes -1 for the first
			// three values.
			UiUtil.notifyPayResult(context, 1, props.getPrice(), 0, "支付成功");
			close();
		}
	}

	/** The game's side of the payment. */
	class PayAdapter {

		GamePropsInfo getPayData() {
			return props;
		}
	}

	/** The captcha (order) request of rdo_online, cm_tcrdo2 and cm_xfrdo; it sets orderNo and orderSecret. */
	static class OrderTask extends AsyncTask<Void, Void, Integer> {
		final SmsPayment owner;
		final String url;

		OrderTask(SmsPayment owner, String url) {
			this.owner = owner;
			this.url = url;
		}

		/**
		 * Runs off the main thread; it only sets the order fields and returns a code for
		 * onPostExecute.
		 */
		protected Integer doInBackground(Void[] params) {
			try {
				HttpResponse res = new DefaultHttpClient().execute(new HttpGet(url));
				String answer = EntityUtils.toString(res.getEntity(), "utf-8");
				owner.logger.debug(owner.payChannel.channelType + "-获取验证码response-" + answer);
				JSONObject object = new JSONObject(answer);
				// Needs both HTTP 200 and resultCode 1, else -2; the body is parsed first, so a
				// non-JSON body gives -1 whatever the status.
				if (res.getStatusLine().getStatusCode() != 200 || object.optInt("resultCode") != 1) {
					return -2;
				}
				owner.orderNo = object.optString("orderNo");
				owner.orderSecret = object.optString("orderSecret");
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		/**
		 * Runs on the main thread: 0 waits for the captcha SMS, -1 (network or parse error)
		 * reports 41000, -2 a refused request.
		 */
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				owner.onCaptchaRequested();
			} else if (result == -1) {
				UiUtil.notifyPayResult(owner.context, -1, -1, 41000, "");
			} else {
				UiUtil.notifyPayResult(owner.context, -1, -1, -1, "获取验证码失败");
			}
		}
	}
}
