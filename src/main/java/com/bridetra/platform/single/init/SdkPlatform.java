package com.bridetra.platform.single.init;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.amount.ChannelAmountStore;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.pay.alipay.SmsPayment;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.UiUtil;

import java.util.Arrays;
import java.util.List;

/**
 * What the SDK does for SdkInitManager's calls.
 */
public class SdkPlatform {
	/** The channel types that SmsPayment pays through. */
	private static final List<String> SMS_PAY_TYPES = Arrays.asList("rdo_online", "cm_tcrdo1", "cm_tcrdo2", "cm_xfrdo", "cu_ybk");

	public SdkPlatform() {
	}

	/** Keeps the context for the SDK and reads the SIM's operator. */
	public void prepare(Context ctx) {
		SdkEnvironment.getInstance().setContext(ctx);
		RequestBuilder.init(ctx);
		DKSingleSDKSettings.PHONE_MNC = PhoneUtil.getMnc(ctx);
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
		for (ChannelAmount channel : ChannelAmountStore.getInstance(activity.getApplicationContext())
				.queryValidAmounts(props.getPropsId())) {
			if (SMS_PAY_TYPES.contains(channel.channel)) {
				new SmsPayment(activity, props, mdoData, ybkData, callback, extraInfo, channel).show();
				return;
			}
		}
		UiUtil.setPayCallback(callback);
		UiUtil.notifyPayResult(activity, -1, -1, -1, "暂无可用的支付方式");
	}
}
