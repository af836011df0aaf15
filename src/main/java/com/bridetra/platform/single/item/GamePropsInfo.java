package com.bridetra.platform.single.item;

/**
 * A prop the game sells. Its id is the product code that the pay channel configuration's rules
 * are keyed by; the price is in fen.
 */
public class GamePropsInfo {
	private final String propsId;
	private final String title;
	private final int price;

	/**
	 * Price in fen: 600 stands for 6 yuan. Neither id nor price is checked.
	 */
	public GamePropsInfo(String propsId, String title, int price) {
		this.propsId = propsId;
		this.title = title;
		this.price = price;
	}

	public String getPropsId() {
		return propsId;
	}

	public String getTitle() {
		return title;
	}

	public int getPrice() {
		return price;
	}
}
