package com.bridetra.platform.single.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.amount.ChannelAmountStore;
import com.bridetra.platform.single.amount.OrderDatabase;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.controller.ViewType;
import com.bridetra.platform.single.gamedownload.BannerAdManager;
import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoConfig;
import com.bridetra.platform.single.network.PayCallback;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.order.OrderInfo;
import com.bridetra.platform.single.pay.alipay.SmsPayment;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsAgent;
import com.bridetra.platform.single.suspend.SuspendWindowManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the SDK does for SdkInitManager's calls. Its answers go to the game's callback as
 * function_code results: 5002 an unfinished order (one answer each, or one without an order),
 * 5003 extra info sent, 5004 the SDK's screens opened, 5005 exited, 5006 destroyed.
 */
public class SdkPlatform {
	/**
	 * Tag 1 has no case in RequestManager.newResponse, so its answer comes back as a plain
	 * BaseResponse.
	 */
	static final String INIT_URL = "http://gamesdk.example/standalone/init";
	private IDKSDKCallBack callback;
	/**
	 * Set only in the success branch of init and never cleared in this class.
	 */
	private boolean initAnswered;
	/**
	 * Set only by onLogoFinished and never cleared in this class; isSdkReady needs both flags.
	 */
	private boolean logoDone;
	/** The channel types that SmsPayment pays through. */
	private static final List<String> SMS_PAY_TYPES = Arrays.asList("rdo_online", "cm_tcrdo1", "cm_tcrdo2", "cm_xfrdo", "cu_ybk");

	public SdkPlatform() {
	}

	/** The activity can take a dialog: its window is attached. */
	public boolean isActivityReady(Activity activity) {
		// The window token stays null until the decor view is attached, and a dialog cannot show
		// before then.
		return activity.getWindow().getDecorView().getWindowToken() != null;
	}

	/**
	 * Sends the init request (tag 1). Its answer fills SdkEnvironment, caches the logo's
	 * configuration for the next start and stores the pay channels; initCallback hears either way.
	 */
	public void init(Activity activity, boolean debug, DKPlatformSettings.SdkMode mode, final IDKSDKCallBack initCallback) {
		// Portrait is 1, every other mode 0; set before the request is sent.
		DKSingleSDKSettings.SCREEN_ORIENT = mode == DKPlatformSettings.SdkMode.PORTRAIT ? 1 : 0;
		RequestManager.getInstance().sendRequest(INIT_URL, 1, RequestBuilder.getInstance().buildInitRequest(), new PayCallback() {
			@Override
			public void onResult(int type, BaseResponse result, int e) {
				// The environment is filled before initAnswered is set and before initCallback
				// hears, so the callback already finds the game data.
				takeInitAnswer(result.json);
				initAnswered = true;
				// Success answers with code 0; the error branch passes the error code, -1 when no
				// answer came.
				initCallback.onResponse(RequestBuilder.getInstance().buildOauthRequest(0, "", "", ""));
			}

			@Override
			public void onError(int type, int what, int arg1, String url) {
				// initAnswered stays false here, so isSdkReady stays false after a failed init.
				initCallback.onResponse(RequestBuilder.getInstance().buildOauthRequest(what, "", "", ""));
			}

			@Override
			public void onProgress(long readLength, long countLength, int type) {
			}

			@Override
			public void onStateChanged(PayCallback.CallbackItem callbackItem, int type) {
			}
		});
	}

	private void takeInitAnswer(JSONObject answer) {
		SdkEnvironment env = SdkEnvironment.getInstance();
		// A missing gameData still yields an empty GameData, so getGameData is non-null after any
		// successful answer.
		env.setGameData(new GameData(answer.optJSONObject("gameData") == null ? new JSONObject() : answer.optJSONObject("gameData")));
		// Keeps only the listed packages installed on the device; with no whiteList the array is
		// empty.
		env.whiteListJson = installed(answer.optJSONArray("whiteList"));
		env.packageNameList = answer.optJSONArray("packageNames");
		if (answer.optJSONObject("logo") != null) {
			// Written only when the answer has a logo, so otherwise the configuration cached
			// earlier stays.
			KeyUtil.writeCache(KeyUtil.CACHE_FILE, KeyUtil.LOGO_CONFIG_KEY, new LogoConfig(answer.optJSONObject("logo")));
		}
		JSONArray channels = answer.optJSONArray("payChannels");
		if (channels != null) {
			ArrayList<ChannelAmount> amounts = new ArrayList<ChannelAmount>();
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = channels.optJSONObject(i);
				ChannelAmount amount = new ChannelAmount();
				amount.channel = c.optString("channel");
				amount.operator = c.optString("operator");
				// A channel without isvalid counts as valid, "1".
				amount.isValid = c.optString("isvalid", "1");
				amount.priority = c.optString("priority");
				// The rules object is kept as JSON text; a missing one becomes the text "null".
				amount.amount = String.valueOf(c.optJSONObject("rules"));
				amounts.add(amount);
			}
			// payVersion is 0 when the answer lacks it; without payChannels the stored channels
			// are left as they were.
			ChannelAmountStore.getInstance(SdkEnvironment.getInstance().getContext()).saveAmountsWithVersion(amounts, answer.optInt("payVersion"));
		}
	}

	/** The white-listed packages installed on the device, each with its versionName and versionCode. */
	private static JSONArray installed(JSONArray whiteList) {
		JSONArray packages = new JSONArray();
		// Needs a context in SdkEnvironment by now, from prepare or setContext.
		PackageManager pm = SdkEnvironment.getInstance().getContext().getPackageManager();
		for (int i = 0; whiteList != null && i < whiteList.length(); i++) {
			try {
				// Throws NameNotFoundException for a package that is not installed.
				PackageInfo info = pm.getPackageInfo(whiteList.optString(i), 0);
				// Each entry looks like
				// {"pkgname":"com.example.game","version":"1.2","versionint":12}.
				packages.put(new JSONObject().put("pkgname", info.packageName).put("version", info.versionName)
						.put("versionint", info.versionCode));
			} catch (Exception e) {
				// not installed: left out
			}
		}
		return packages;
	}

	public void onLogoFinished() {
		logoDone = true;
	}

	/** Ready once init has its answer and the logo is done. */
	public boolean isSdkReady() {
		return initAnswered && logoDone;
	}

	/**
	 * These entry points all come down to setContext and keep; which one the game calls makes no
	 * difference.
	 */
	public void setApplication(Application application) {
		setContext(application);
	}

	public void attachContext(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		SdkEnvironment.getInstance().setContext(context);
	}

	public void registerCallback(IDKSDKCallBack callback) {
		keep(callback);
	}

	public void bindActivityCallback(Activity activity, IDKSDKCallBack callback) {
		setContextCallback(activity, callback);
	}

	public void setActivityCallback(Activity activity, IDKSDKCallBack callback) {
		setContextCallback(activity, callback);
	}

	public void bindContextCallback(Context context, IDKSDKCallBack callback) {
		setContextCallback(context, callback);
	}

	public void setContextCallback(Context context, IDKSDKCallBack callback) {
		setContext(context);
		keep(callback);
	}

	/** The callback given, kept for the later answers; null keeps the one before. */
	private IDKSDKCallBack keep(IDKSDKCallBack callback) {
		if (callback != null) {
			this.callback = callback;
		}
		return this.callback;
	}

	/**
	 * Nothing is sent when neither this callback nor an earlier one is known.
	 */
	private void answer(IDKSDKCallBack callback, int code) {
		if (keep(callback) != null) {
			this.callback.onResponse(RequestBuilder.getInstance().buildOauthRequest(code, "", "", ""));
		}
	}

	public void queryActivity(Activity activity, IDKSDKCallBack callback) {
		queryContext(activity, callback);
	}

	/** Answers with each unfinished order, or once without an order when there is none. */
	public void queryContext(Context context, IDKSDKCallBack callback) {
		// With no callback ever given there is no one to tell, so the database is not read.
		if (keep(callback) == null) {
			return;
		}
		// Read through the application context, so any context will do.
		List<OrderInfo> orders = OrderDatabase.getInstance(context.getApplicationContext()).listUnfinishedOrders();
		if (orders.isEmpty()) {
			// The empty answer and each order answer share code 5002; only the missing order sets
			// this one apart.
			this.callback.onResponse(RequestBuilder.getInstance().buildOrderDetailRequest(5002, null));
		}
		for (OrderInfo o : orders) {
			// The order's price is passed as both price and original price.
			this.callback.onResponse(RequestBuilder.getInstance().buildOrderDetailRequest(5002, new DKOrderInfoData(
					o.getOrderId(), o.getItemId(), o.getPrice(), o.getStatus(), o.getChannel(), o.getPrice())));
		}
	}

	/** Sends the extra info and its status to the SDK server's statistics. */
	public void setExtraInfo(Context context, String extraInfo, int status, IDKSDKCallBack callback) {
		StatisticsAgent.getInstance().onEvent("extra_info", extraInfo, "", status);
		answer(callback, 5003);
	}

	/** Opens the SDK's screens with the recommended games. */
	public void startSdkFlow(Context context, IDKSDKCallBack callback) {
		GameData game = SdkEnvironment.getInstance().getGameData();
		// Without an init answer the screen gets an empty list; NEW_TASK lets a non-activity
		// context start it.
		Intent intent = new Intent(context, DKContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("viewId", ViewType.VT_RecommendMainView.getId())
				.putExtra("data", game == null ? new ArrayList<Object>() : game.getRecommendGames());
		// keep runs before answer, so a null callback here falls back to the kept one for both
		// calls.
		SdkInitManager.getInstance().getStatsManager().startContainer(context, intent, keep(callback));
		answer(callback, 5004);
	}

	public void exitSdk(Context context, IDKSDKCallBack callback) {
		// Exit and destroy do the same work and differ only in the code they answer with.
		stop();
		answer(callback, 5005);
	}

	public void destroySdk(Context context, IDKSDKCallBack callback) {
		stop();
		answer(callback, 5006);
	}

	/** Stops the banner timer and takes the SDK's views off the game. */
	private void stop() {
		BannerAdManager.getInstance().cancelTimer();
		SuspendWindowManager.getInstance().hide();
	}

	/** Keeps the context for the SDK and reads the SIM's operator. */
	public void prepare(Context ctx) {
		// Same as setContext: only the application context is kept.
		SdkEnvironment.getInstance().setContext(ctx);
		RequestBuilder.init(ctx);
		DKSingleSDKSettings.PHONE_MNC = PhoneUtil.getMnc(ctx);
		// Copied from the value just read, so both agree until prepare runs again.
		OperatorInfo.operatorCode = DKSingleSDKSettings.PHONE_MNC;
	}

	public void submitGameProps(Activity activity, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData,
			IDKSDKCallBack callback) {
		submitGamePropsWithExtra(activity, props, mdoData, ybkData, callback, null);
	}

	/**
	 * Opens the payment of the prop through the first channel the configuration offers the SIM's
	 * operator for it; with none, the game's callback gets the failure at once.
	 */
	public void submitGamePropsWithExtra(Activity activity, GamePropsInfo props, DKCMMdoData mdoData,
			DKCMYBKData ybkData, IDKSDKCallBack callback, String extraInfo) {
		// Channels come in the store's order; the first one in SMS_PAY_TYPES wins and the rest are
		// passed over.
		for (ChannelAmount channel : ChannelAmountStore.getInstance(activity.getApplicationContext())
				.queryValidAmounts(props.getPropsId())) {
			if (SMS_PAY_TYPES.contains(channel.channel)) {
				new SmsPayment(activity, props, mdoData, ybkData, callback, extraInfo, channel).show();
				// Only one payment opens per call.
				return;
			}
		}
		// The callback is set before notifyPayResult, so the failure reaches this call's callback.
		UiUtil.setPayCallback(callback);
		UiUtil.notifyPayResult(activity, -1, -1, -1, "暂无可用的支付方式");
	}
}
