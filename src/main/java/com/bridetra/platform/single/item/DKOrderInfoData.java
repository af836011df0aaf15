package com.bridetra.platform.single.item;

/**
 * An order as the game's callbacks and the order reports describe it.
 */
public class DKOrderInfoData {
	private final String dkOrderId;
	private final String dkOrderProductId;
	private final String dkOrderPrice;
	private final String dkOrderStatus;
	private final String dkOrderPayChannel;
	private final String dkOrderPriceOriginal;

	/**
	 * All six are kept as given, as text; queryContext passes the order's price for both price and
	 * priceOriginal.
	 */
	public DKOrderInfoData(String orderId, String productId, String price, String status,
			String payChannel, String priceOriginal) {
		this.dkOrderId = orderId;
		this.dkOrderProductId = productId;
		this.dkOrderPrice = price;
		this.dkOrderStatus = status;
		this.dkOrderPayChannel = payChannel;
		this.dkOrderPriceOriginal = priceOriginal;
	}

	public String getDkOrderId() {
		return dkOrderId;
	}

	public String getDkOrderProductId() {
		return dkOrderProductId;
	}

	public String getDkOrderPrice() {
		return dkOrderPrice;
	}

	public String getDkOrderStatus() {
		return dkOrderStatus;
	}

	public String getDkOrderPayChannel() {
		return dkOrderPayChannel;
	}

	public String getDkOrderPrice_Original() {
		return dkOrderPriceOriginal;
	}
}
