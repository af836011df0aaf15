package com.bridetra.platform.single.amount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database: the billing configuration (channel_amount), the orders and the daily
 * payment records. Every value is stored as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dk_single_sdk.db";
	/**
	 * A higher version calls onUpgrade, which leaves the tables as they are, so new tables or
	 * columns need a step there too.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Money, price and date columns are TEXT too, so SQL ordering on them compares text, e.g. '10'
	 * sorts before '9'.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE channel_amount (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel TEXT, amount TEXT,"
				+ " operator TEXT, isvalid TEXT, valid_start TEXT, valid_end TEXT, create_time TEXT, head_dest TEXT)",
		// desc is a keyword, so it is quoted here
		"CREATE TABLE order_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT, \"desc\" TEXT, channel TEXT,"
				+ " itemid TEXT, itemname TEXT, price TEXT, status TEXT, order_time TEXT, create_time TEXT)",
		"CREATE TABLE pay_money_udid_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, udid TEXT,"
				+ " operator TEXT, channel TEXT, pay_money TEXT)",
		"CREATE TABLE pay_money_sim_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, phone TEXT,"
				+ " operator TEXT, pay_channel TEXT, pay_money TEXT)",
		"CREATE TABLE pay_number_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, operator TEXT,"
				+ " pay_channel TEXT, pay_number TEXT, billing_item TEXT)"
	};

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is new, so an existing install gets a changed
		// table only through a version bump.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema so far
	}
}
