/*
 * Stores payment orders and per-day payment totals in a local SQLite database. Each synchronized
 * public method calls openDatabase to build a fresh DatabaseHelper, gets a database from it, runs
 * its query or its write (writes run inside a transaction), and then closes the cursor, the
 * database and the helper in finally. Exceptions are printed and swallowed, so callers only see
 * default results such as 0, null or an empty list. The daily totals live in three tables:
 * pay_money_udid_day is keyed by date, udid, operator and channel; pay_money_sim_day by date,
 * phone, operator and pay_channel; and pay_number_day by date, operator, pay_channel and
 * billing_item.
 */
package com.bridetra.platform.single.amount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.order.OrderInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DbUtils;
import com.bridetra.platform.single.util.HashUtil;
import com.bridetra.platform.single.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderDatabase {
	private String tableName = "order_info";
	/**
	 * Set by the constructor, so it holds the Context from the first getInstance call, and every
	 * later helper is built from it.
	 */
	private static Context context;
	private static OrderDatabase instance = null;
	/**
	 * Null until openDatabase first runs and replaced on every call to it, so closeDatabase only
	 * closes the most recently built helper.
	 */
	DatabaseHelper dbHelper;
	
	private OrderDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton: once the instance exists, the ctx passed on later calls is ignored.
	 */
	public static synchronized OrderDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new OrderDatabase(ctx);
		}
		return instance;
	}
	
	/**
	 * Returns the first matching pay_money, or 0 when no row matches or the query fails.
	 * recordPayMoneyUdid stores the HashUtil-encoded udid, so the udid passed here must already be
	 * in that encoded form to match.
	 */
	public synchronized double queryPayMoney(String date,String operator,String channel,String udid) {
		openDatabase();
		
		double payMoney = 0;
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				cursor = db.rawQuery("select pay_money from pay_money_udid_day where date = ? and operator = ? and udid = ? and channel = ?", new String [] {date,operator,udid,channel});					
				if (cursor != null && cursor.moveToNext()) {
					payMoney = cursor.getDouble(cursor.getColumnIndex("pay_money"));
				}
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {				
				cursor.close();
			}
			if (db != null) {			
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeDatabase();
		}

		return payMoney;
	}
	
	/**
	 * Returns the orderid of the first order_info row with channel "alipay", the given itemid and
	 * status "6", or null when there is none or on error.
	 */
	public synchronized String queryOrderIdByItem(String itemid) {
		openDatabase();
		
		String result = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			
			if (db == null)	return result;				
			cursor = db.rawQuery("select orderid from order_info where channel = ? and itemid = ? and status = ?", new String [] {"alipay",itemid,"6"});					
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("orderid"));
			}				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {				
				cursor.close();
			}
			if (db != null) {			
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeDatabase();
		}
	
		return result;
	}
	
	/**
	 * Returns -1 when insert reports failure or throws, and 0 otherwise, including when the
	 * database cannot be opened.
	 */
	public synchronized int insertOrder(OrderInfo info) {
		openDatabase();
		int success = 0;

		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			if (db == null) {
				return success;
			}
			db.beginTransaction();
			// Column names and values come entirely from OrderInfo.toContentValues; db.insert
			// reports a failed row as -1 rather than throwing.
			ContentValues values = info.toContentValues();
			long rowId = db.insert(tableName, null, values);
			if (rowId == -1)
				success = -1;
			else
				success = 0;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = -1;
			closeDatabase();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeDatabase();
		}
		return success;
	}
	
	/**
	 * Binds seven placeholders; create_time is the epoch time in milliseconds as text, as in
	 * channel_amount.
	 */
	private static final String insertOrderSql = "INSERT INTO order_info ('orderid','desc','channel','itemid','price','order_time','create_time') VALUES(?,?,?,?,?,?,?)";

	public synchronized int insertOrderRecord(ChannelAmount amount) {
		openDatabase();
		int success = 0;

		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;

		try {
			db = dbHelper.getWritableDatabase();
			if (db == null) {
				return success;
			}
			db.beginTransaction();
			stmt = db.compileStatement(insertOrderSql);
			DbUtils.bind(stmt, 1, amount.orderId);
			DbUtils.bind(stmt, 2, amount.desc);
			DbUtils.bind(stmt, 3, amount.channel);
			DbUtils.bind(stmt, 4, amount.itemId);
			DbUtils.bind(stmt, 5, amount.price);				
			// order_time is Date.toString() text, so its format follows the device's default time
			// zone; create_time is set on the next line.
			DbUtils.bind(stmt, 6, Calendar.getInstance().getTime().toString());
			DbUtils.bind(stmt, 7, System.currentTimeMillis() + "");
			long rowId = stmt.executeInsert();				
			if (rowId == -1) {
				success = -1;
			} else {
				success = 0;
			}				
			// If an exception is thrown earlier, the transaction is rolled back and -1 returned.
			db.setTransactionSuccessful();
				
		} catch (Exception e) {
			e.printStackTrace();
			success = -1;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
		return success;
	}

	/**
	 * Must run before any getWritableDatabase or closeDatabase call, because dbHelper is null
	 * until this first sets it.
	 */
	public void openDatabase() {
		dbHelper = new DatabaseHelper(context);

	}

	/**
	 * If no row has this orderId, nothing changes and no error is raised. A null status is passed
	 * through String.valueOf(Object), so it is stored as the text "null".
	 */
	public synchronized void updateStatus(String orderId, String status) {
		openDatabase();

		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = new StringBuffer().append("update ").append(tableName).append(" set status = ? where orderid = ?").toString();
				db.execSQL(sql, new Object[] {String.valueOf(status), String.valueOf(orderId)});
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * Adds payMoney to, or with overwrite replaces, today's total for this device. The existence
	 * check and the write share one transaction. If the stored value or payMoney is not numeric,
	 * Double.valueOf throws, the transaction is never marked successful, and nothing is written.
	 */
	public synchronized void recordPayMoneyUdid(String date,String operator,String channel,String payMoney,boolean overwrite) {
		openDatabase();
		// The raw udid is never stored; only its HashUtil encoding is used as the key.
		String udid = HashUtil.encode(SdkEnvironment.getInstance().getUdid());
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				db.beginTransaction();
				
				String command = "insert into pay_money_udid_day (date, udid, operator, channel, pay_money) values (?, ?, ?, ?, ?)";
				Object[] args = new Object[] {date, udid, operator, channel, String.valueOf(payMoney)};
				
				// Column order here (date, udid, operator, channel) differs from the update's
				// WHERE order below, and each args array is built to match its own statement.
				cursor = db.rawQuery("select * from pay_money_udid_day where date = ? and udid = ? and operator = ? and channel = ?", new String [] {date,udid,operator,channel});
				if (cursor != null) {
					cursor.moveToFirst();
									
					if (cursor.getCount() > 0) {
						double amount = 0;
						if (!overwrite) {
							String origin = cursor.getString(cursor.getColumnIndex("pay_money"));
							// For example, a stored "5.0" plus a payMoney of "3" gives 8.0,
							// written back as "8.0"; with overwrite true the result would be
							// "3.0". A new row keeps payMoney exactly as passed.
							amount = Double.valueOf(origin) + Double.valueOf(payMoney);
						} else {
							amount = Double.valueOf(payMoney);
						}
						command = "update pay_money_udid_day set pay_money = ? where date = ? and operator = ? and udid = ? and channel = ?";
						args = new Object[] {String.valueOf(amount), date, operator, udid, channel};
					} 
					db.execSQL(command, args);
				}
				
				db.setTransactionSuccessful();
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {				
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
		
	}
	
	/**
	 * Same add-or-overwrite logic as recordPayMoneyUdid, but keyed by the phone number from
	 * PhoneUtil and the operator taken from DKSingleSDKSettings.PHONE_MNC rather than from a
	 * parameter.
	 */
	public synchronized void recordPayMoneySim(String date,String channel,String payMoney,boolean overwrite) {
		openDatabase();
		String phone = PhoneUtil.getPhoneNumber(context);
		String operator = DKSingleSDKSettings.PHONE_MNC;
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				db.beginTransaction();
				
				String command = "insert into pay_money_sim_day (date, phone, operator, pay_channel, pay_money) values (?, ?, ?, ?, ?)";
				Object[] args = new Object[] {date, phone, operator, channel, String.valueOf(payMoney)};
				
				cursor = db.rawQuery("select * from pay_money_sim_day where date = ? and phone = ? and operator = ? and pay_channel = ?", new String [] {date,phone,operator,channel});
				if (cursor != null) {
					cursor.moveToFirst();
									
					if (cursor.getCount() > 0) {
						double amount = 0;
						if (!overwrite) {
							String origin = cursor.getString(cursor.getColumnIndex("pay_money"));
							amount = Double.valueOf(origin) + Double.valueOf(payMoney);
						} else {
							amount = Double.valueOf(payMoney);
						}
						command = "update pay_money_sim_day set pay_money = ? where date = ? and operator = ? and pay_channel = ? and phone = ?";
						// The args follow the update's WHERE order (date, operator, pay_channel,
						// phone), not the insert's column order.
						args = new Object[] {String.valueOf(amount), date, operator, channel, phone};
					} 
					db.execSQL(command, args);
				}
				
				db.setTransactionSuccessful();
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {				
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
		
	}
	
	/**
	 * Closes the helper, and with it any database that helper opened.
	 */
	public void closeDatabase() {
		dbHelper.close();
	}

	/**
	 * Runs the same update as updateStatus, taking the status and order id from the OrderInfo.
	 */
	public synchronized void updateOrderStatus(OrderInfo orderInfo) {
		openDatabase();

		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = new StringBuffer().append("update ").append(tableName).append(" set status = ? where orderid = ?").toString();
				db.execSQL(sql, new Object[] {String.valueOf(orderInfo.getStatus()), String.valueOf(orderInfo.getOrderId())});
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * Counts payments per day, operator, channel and billing item: a new key is inserted with the
	 * count '1', and an existing one is incremented.
	 */
	public synchronized void recordPayNumber(String date,String operator,String payChannel,String billingItem) {
		openDatabase();
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				db.beginTransaction();
				
				String command = "insert into pay_number_day (date, operator, pay_channel, pay_number, billing_item) values (?, ?, ?, '1', ?)";
				Object[] args = new Object[] {date, operator, payChannel, billingItem};
				
				cursor = db.rawQuery("select * from pay_number_day where date = ? and operator = ? and pay_channel = ? and billing_item = ?", new String [] {date,operator,payChannel,billingItem});
				if (cursor != null) {
					cursor.moveToFirst();
									
					if (cursor.getCount() > 0) {
						long amount = 0;
						String origin = cursor.getString(cursor.getColumnIndex("pay_number"));
						// For example, a stored "4" becomes 5 and is written as "5". Text that
						// Long.parseLong cannot read throws, and the transaction is then rolled
						// back.
						amount = Long.parseLong(origin) + 1;
						
						command = "update pay_number_day set pay_number = ? where date = ? and operator = ? and pay_channel = ? and billing_item = ?";
						args = new Object[] {String.valueOf(amount), date, operator, payChannel, billingItem};
					} 
					db.execSQL(command, args);
				}
				
				db.setTransactionSuccessful();
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {				
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
		
	}

	/**
	 * 列出状态不为2或3的订单
	 */
	public synchronized ArrayList<OrderInfo> listUnfinishedOrders() {
		ArrayList<OrderInfo> result = new ArrayList<OrderInfo>();
		openDatabase();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (dbHelper == null) {
				return result;
			}
			// Only reads, so a readable database is used, and no transaction is opened.
			db = dbHelper.getReadableDatabase();
			if (db == null) {
				return result;
			}
			String sql = "select orderid, channel, price, itemid, itemname, " + "status, desc, order_time from order_info "
					+ "where status not in('2','3');";
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return result;
			}
			while (cursor.moveToNext()) {
				// Each row is turned into an object by the OrderInfo(Cursor) constructor, which
				// reads the eight selected columns.
				result.add(new OrderInfo(cursor));
			}

		} catch (Exception e) {
			// On failure partway through, the rows already added are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return result;

	}
}
