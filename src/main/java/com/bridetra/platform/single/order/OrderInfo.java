package com.bridetra.platform.single.order;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

/**
 * One order_info row: a props order with its pay channel and status.
 */
public class OrderInfo {
	private String orderId;
	private String channel;
	private String price;
	private String itemId;
	private String itemName;
	private String status;
	private String desc;
	private String orderTime;

	/** A new order, timed now in the same text form as OrderDatabase.insertOrderRecord. */
	public OrderInfo(String orderId, String channel, String price, String itemId, String itemName,
			String status, String desc) {
		this.orderId = orderId;
		this.channel = channel;
		this.price = price;
		this.itemId = itemId;
		this.itemName = itemName;
		this.status = status;
		this.desc = desc;
		// Date.toString text in the device's time zone; it does not sort in time order.
		this.orderTime = Calendar.getInstance().getTime().toString();
	}

	/**
	 * Column names must match toContentValues; a column missing from the cursor gives index -1.
	 */
	public OrderInfo(Cursor c) {
		orderId = c.getString(c.getColumnIndex("orderid"));
		channel = c.getString(c.getColumnIndex("channel"));
		price = c.getString(c.getColumnIndex("price"));
		itemId = c.getString(c.getColumnIndex("itemid"));
		itemName = c.getString(c.getColumnIndex("itemname"));
		status = c.getString(c.getColumnIndex("status"));
		desc = c.getString(c.getColumnIndex("desc"));
		orderTime = c.getString(c.getColumnIndex("order_time"));
	}

	/**
	 * Keys are the columns the cursor constructor reads, so a row reads back into the same fields.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("orderid", orderId);
		values.put("channel", channel);
		values.put("price", price);
		values.put("itemid", itemId);
		values.put("itemname", itemName);
		values.put("status", status);
		values.put("desc", desc);
		values.put("order_time", orderTime);
		return values;
	}

	public String getChannel() {
		return channel;
	}

	public String getPrice() {
		return price;
	}

	public String getItemId() {
		return itemId;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderId() {
		return orderId;
	}
}
