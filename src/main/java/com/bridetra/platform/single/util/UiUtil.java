package com.bridetra.platform.single.util;

import android.content.Context;
import android.widget.Toast;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.request.RequestBuilder;

public class UiUtil {
	/** The callback of the game's payment in progress. */
	private static IDKSDKCallBack payCallback;

	/**
	 * Only one callback is kept; each payment's call replaces the last.
	 */
	public static void setPayCallback(IDKSDKCallBack callback) {
		payCallback = callback;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends a payment for the user and the game: a message with content is shown as a toast, and
	 * the game's pay callback gets the SDK's function_code result (RequestBuilder.buildOauthRequest,
	 * as init's 5001): the code, the order status, the price in fen and the message. The codes
	 * are 0 paid, -1 not paid, 41000 no answer from the billing; -1 stands for an unknown status
	 * or price.
	 */
	public static void notifyPayResult(Context context, int status, int price, int functionCode, String message) {
		// A null or blank message shows no toast but is still passed to the callback.
		if (StringUtils.haveContent(message)) {
			showToast(context, message);
		}
		// With no callback set, the game gets no result at all.
		if (payCallback != null) {
			payCallback.onResponse(RequestBuilder.getInstance().buildOauthRequest(functionCode,
					String.valueOf(status), String.valueOf(price), message));
		}
	}
}
