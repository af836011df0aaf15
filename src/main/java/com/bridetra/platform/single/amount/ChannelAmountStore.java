package com.bridetra.platform.single.amount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bridetra.platform.single.gamedownload.ChannelAmount;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DbUtils;
import com.bridetra.platform.single.util.HashUtil;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps channel amount rows in the "channel_amount" table and the per-channel priority values in
 * PrefStore. Each operation opens its own DatabaseHelper and closes it before returning.
 */
public class ChannelAmountStore {
    private static ChannelAmountStore instance = null;
    private Context context = null;
    DatabaseHelper dbHelper;
    private Logger logger = Logger.getLogger(ChannelAmountStore.class.getName());

    /**
     * Seven placeholders in column order: channel, amount, operator, isvalid, valid_start,
     * valid_end, create_time. head_dest is not written by this statement.
     */
    private static final String insertSql = "insert into channel_amount "
            + "('channel','amount','operator','isvalid','valid_start',"
            + "'valid_end','create_time') values (?,?,?,?,?,?,?);";
    private String tableName = "channel_amount";

    private ChannelAmountStore(Context ctx) {
        this.context = ctx;
    }

    /**
     * The first caller's Context is kept for the life of the process. Later calls return that same
     * instance and ignore their argument.
     */
    public synchronized static ChannelAmountStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new ChannelAmountStore(ctx);
        }
        return instance;
    }

    /**
     * When PHONE_MNC is "cm", "cu" or "ct", only that operator's rows and the "cmt" rows are
     * removed, so other operators' rows survive. For any other value, every row is deleted. It
     * runs on the caller's database inside the caller's transaction, so the rows come back if the
     * new batch fails.
     */
    private void clearAmounts(SQLiteDatabase db) {
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)
                || "cu".equals(DKSingleSDKSettings.PHONE_MNC)
                || "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
            db.delete(tableName, "operator=?",
                    new String[] {
                        DKSingleSDKSettings.PHONE_MNC
                    });
            db.delete(tableName, "operator=?",
                    new String[] {
                        "cmt"
                    });
        } else {
            db.delete(tableName, "", null);
        }
    }

    /**
     * Always returns 0, whether the insert succeeds, fails or no database is available. The single
     * insert runs in its own transaction.
     */
    public synchronized int saveAmount(ChannelAmount amount) {

        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null == db) {
                return 0;
            }
            db.beginTransaction();
            insertAmount(db, amount);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // endTransaction is reached only after beginTransaction, because a null database
            // returns before the transaction starts. Without setTransactionSuccessful the insert
            // is rolled back.
            if (null != db) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
            closeHelper();
        }
        return 0;
    }

    /**
     * The caller owns the database and any open transaction. A null database inserts nothing and
     * returns 0. Otherwise this returns the row id from executeInsert.
     */
    public synchronized long insertAmount(SQLiteDatabase db,
            final ChannelAmount amount) {
        long ret = 0;
        if (null != db) {
            final SQLiteStatement st = db.compileStatement(insertSql);
            try {
                DbUtils.bind(st, 1, amount.channel);
                DbUtils.bind(st, 2, amount.amount);
                DbUtils.bind(st, 3, amount.operator);
                DbUtils.bind(st, 4, amount.isValid);
                DbUtils.bind(st, 5, amount.validStart);
                DbUtils.bind(st, 6, amount.validEnd);
                // create_time is the current epoch time in milliseconds, stored as its decimal
                // text, for example "1700000000000".
                final long c = System.currentTimeMillis();
                DbUtils.bind(st, 7, c + "");
                ret = st.executeInsert();
            } finally {
                st.close();
            }
        }
        return ret;
    }

    /**
     * Returns only valid rows for the current PHONE_MNC whose rule for productCode exists and has
     * both a non-empty command and a non-empty destination. On any error it returns the rows
     * collected so far, possibly an empty list.
     */
    public synchronized List<ChannelAmount> queryValidAmounts(
            String productCode) {
        initHelper();
        List<ChannelAmount> amounts = new ArrayList<ChannelAmount>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                c = db.query(
                        tableName,
                        new String[] {
                                "operator", "channel", "amount", "isvalid",
                                "valid_start", "valid_end", "head_dest"
                        },
                        "isvalid ='1" + "'" + " and " + "operator='"
                                + DKSingleSDKSettings.PHONE_MNC + "'", null,
                        "", "", "");
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ChannelAmount amount = new ChannelAmount(c);
                        logger.debug("camapsize=" + amount.rules.size());
                        if ((amount.rules.get(productCode) != null)
                                && (!TextUtils.isEmpty(amount.rules
                                        .get(productCode).getCommand()))
                                && (!TextUtils.isEmpty(amount.rules
                                        .get(productCode).getDestination()))) {
                            amounts.add(amount);
                        }

                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return amounts;
    }

    /**
     * Replaces dbHelper on every call, so each initHelper must be paired with closeHelper before
     * the next operation.
     */
    public void initHelper() {
        dbHelper = new DatabaseHelper(context);
    }

    public void closeHelper() {
        dbHelper.close();
    }

    /**
     * Clears the table in the same transaction as the inserts, so a failure later keeps the old
     * rows. A null list changes nothing.
     */
    public synchronized void saveAmounts(ArrayList<ChannelAmount> amounts) {
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null != amounts && null != db) {
                PrefStore pref = PrefStore.getInstance(context);
                String pf = HashUtil.getKeyPrefix(this.context);
                db.beginTransaction();
                clearAmounts(db);
                for (ChannelAmount amount : amounts) {
                    StringBuffer pkey = new StringBuffer();
                    pkey.append(pf).append("_").append(amount.channel);
                    // A missing or empty priority is stored as the text "50". Otherwise the
                    // priority text is stored unchanged.
                    if (amount.priority == null || "".equals(amount.priority)) {
                        pref.putString(pkey.toString(), String.valueOf(50));
                    } else {
                        pref.putString(pkey.toString(), amount.priority);
                    }
                    // This key is built but never stored.
                    StringBuffer prefix = new StringBuffer();
                    prefix.append(pf).append("_").append("prefix");
                    insertAmount(db, amount);
                }
                // setTransactionSuccessful is reached only if every insert succeeded. Otherwise
                // endTransaction rolls back the clear and all inserts, and the refresh time is not
                // updated.
                db.setTransactionSuccessful();
                pref.putString("refresh_paychannel_amount",
                        KeyUtil.getCurrentTime());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != db) {
                // beginTransaction ran only when amounts was non-null, so endTransaction must be
                // guarded the same way.
                if (null != amounts) {
                    db.endTransaction();
                }
                db.close();
            }
            closeHelper();
        }
    }

    /**
     * Same as saveAmounts, except priorities are stored as integers and skipped when empty. The
     * version is recorded only when the whole batch commits.
     */
    public synchronized void saveAmountsWithVersion(
            ArrayList<ChannelAmount> amounts, int version) {
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null != amounts && null != db) {
                PrefStore pref = PrefStore.getInstance(context);
                String pf = HashUtil.getKeyPrefix(this.context);
                db.beginTransaction();
                clearAmounts(db);
                for (ChannelAmount amount : amounts) {
                    String pkey = KeyUtil.buildKey(pf,
                            amount.channel);
                    // Integer.valueOf throws on non-numeric text such as "high". That aborts the
                    // loop, rolls back the clear and every insert and leaves the version unchanged.
                    // Priorities already written to PrefStore stay written.
                    if (amount.priority != null &&
                            !"".equals(amount.priority)) {
                        pref.putInteger(pkey,
                                Integer.valueOf(amount.priority));
                    }
                    insertAmount(db, amount);
                }
                db.setTransactionSuccessful();
                pref.putString("refresh_paychannel_amount",
                        KeyUtil.getCurrentTime());
                
                pref.putInt("paychannel_configuration_version", version);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != db) {
                if (null != amounts) {
                    db.endTransaction();
                }
                db.close();
            }
            closeHelper();
        }
    }

    /**
     * Not synchronized and not transactional. Each row is inserted independently, and rows
     * inserted before a failure remain. The delete happens only for "cm", "cu" or "ct". Other
     * operators' rows are kept, and for other PHONE_MNC values nothing is deleted.
     */
    public void rewriteAmounts(List<ChannelAmount> amounts, int version) {
        initHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        PrefStore pref = PrefStore.getInstance(context);
        String pf = HashUtil.getKeyPrefix(this.context);
        try {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)
                    || "cu".equals(DKSingleSDKSettings.PHONE_MNC)
                    || "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
                // 删除旧的计费策略
                logger.debug("delete the old JFDM");
                db.delete(tableName, "operator=?",
                        new String[] {
                            DKSingleSDKSettings.PHONE_MNC
                        });
            }
            logger.debug("添加新的计费指令," + amounts.size());
            // 添加新的计费指令
            for (ChannelAmount amount : amounts) {
                String pkey = KeyUtil.buildKey(pf,
                        amount.channel);
                if (amount.priority != null && !"".equals(amount.priority)) {
                    pref.putInteger(pkey,
                            Integer.valueOf(amount.priority));
                }
                // valid_start, valid_end and create_time are left unset here, unlike insertAmount,
                // while head_dest is set.
                ContentValues values = new ContentValues();
                values.put("amount", amount.amount);
                values.put("channel", amount.channel);
                values.put("head_dest", amount.headDest);
                values.put("isvalid", amount.isValid);
                values.put("operator", amount.operator);
                db.insert(tableName, null, values);
                // Refresh time and version are written inside the loop. An empty list therefore
                // updates neither.
                pref.putString("refresh_paychannel_amount",
                        KeyUtil.getCurrentTime());
               
                pref.putInt("paychannel_configuration_version", version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the database is closed here, and closeHelper is not called.
            db.close();
        }
    }
    
    /**
     * Returns each operator among "cm", "cu" and "ct" once, in newest-first order by _id, when any
     * of its valid rows has a rule for product_code. "other" is always appended last when the
     * query returns a cursor. Example: valid rows cu, cm, cu for the product give [cu, cm, other].
     */
    public synchronized ArrayList<String> queryChannels(String product_code) {
        ArrayList<String> mChannels = new ArrayList<String>();
        
        initHelper();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                c = db.query(
                        tableName,
                        new String[] {
                                "operator", "channel", "amount", "isvalid",
                                "valid_start", "valid_end"
                        },
                        "isvalid ='1" + "'" + " and " + "operator" + " in " +
                                "('cm' ," +
                                "'cu'," +
                                "'ct')", null,
                        "", "", "_id desc");
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ChannelAmount amount = new ChannelAmount(c);
                        if (amount.rules.containsKey(product_code)) {
                            if (!mChannels.contains(amount.operator)) {
                                mChannels.add(amount.operator);
                            }
                        }
                        c.moveToNext();
                    }
                    mChannels.add("other");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return mChannels;
    }

    /**
     * Keeps overwriting the result while iterating, so it returns the last row read, or null when
     * there are none.
     */
    public synchronized ChannelAmount queryFirstAmount() {
        ChannelAmount amount = null;
        initHelper();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                c = db.query(
                        tableName,
                        new String[] {
                                "channel", "amount", "isvalid",
                                "valid_start", "valid_end"
                        },
                        "isvalid ='1' and operator=?",
                        new String[] {
                                OperatorInfo.operatorCode
                        }, "", "", "");
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        amount = new ChannelAmount(c);
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return amount;
    }

    /**
     * Matches on channel only, with no isvalid or operator filter. It returns the last matching
     * row read, or null.
     */
    public synchronized ChannelAmount queryYeepayAmount() {
        ChannelAmount amount = null;
        initHelper();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                c = db.query(
                        tableName,
                        new String[] {
                                "operator", "channel", "amount",
                                "isvalid", "valid_start", "valid_end"
                        },
                        "channel='yeepay" + "'", null,
                        "", "", "");
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        amount = new ChannelAmount(c);
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return amount;
    }

    /**
     * Stops at the first row with operator "cm" and channel "hfb". If none is found, it returns
     * the last row read for the current PHONE_MNC, not null. It returns null only when there are
     * no rows.
     */
    public synchronized ChannelAmount queryHfbAmount() {
        ChannelAmount amount = null;
        initHelper();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                c = db.query(
                        tableName,
                        new String[] {
                                "operator", "channel", "amount",
                                "isvalid", "valid_start", "valid_end"
                        },
                        "isvalid ='1" + "'"
                                + " and " + "operator='"
                                + DKSingleSDKSettings.PHONE_MNC
                                + "'", null, "", "", "");
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        amount = new ChannelAmount(c);
                        if (amount.operator.equals("cm")
                                && amount.channel.equals("hfb")) {
                            break;
                        }
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return amount;
    }
}
