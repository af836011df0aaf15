package com.bridetra.platform.single.pay.alipay;

import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.controller.ViewType;

/**
 * Takes the updates of the pay screens.
 */
public interface PayEventListener {

	/**
	 * data may be of any type; the listener decides how to read it.
	 */
	public void dispatchUpdate(ViewType viewType, EventType eventType, Object data, int statusCode);
}
