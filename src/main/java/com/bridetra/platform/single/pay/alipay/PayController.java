package com.bridetra.platform.single.pay.alipay;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.controller.ViewType;
import com.bridetra.platform.single.request.RequestBuilder;

/**
 * Keeps the game's callback for the container and answers it with the pay screens' results.
 */
public class PayController {
	/**
	 * Null until setCallback runs; dispatchEvent drops every result while it is null.
	 */
	private IDKSDKCallBack callback;

	public void setCallback(IDKSDKCallBack callback) {
		this.callback = callback;
	}

	/** Answers the callback with the status code and the order the data names. */
	public void dispatchEvent(ViewType viewType, EventType eventType, Object data, int statusCode) {
		if (callback != null) {
			// String.valueOf turns a null data into the text "null", which is then passed on as
			// the order.
			callback.onResponse(RequestBuilder.getInstance().buildOrderStatusRequest(statusCode, String.valueOf(data)));
		}
	}
}
