/*
 * Stores, finds, updates and deletes FtOrder records in the purchase_order table through one
 * lazily created instance whose database handle is opened in its constructor from the shared
 * FTPDatabaseHelper. Every method but getInstance is synchronized, and each order method first
 * runs CREATE TABLE IF NOT EXISTS so the table is there before its statement. Lookups funnel
 * through selectOrderBy, which joins field equality tests with AND and binds the values, and
 * dealMissOrderCursor turns each row into an FtOrder and closes the cursor.
 */
package com.welvimex.www.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvimex.www.models.FtOrder;

import java.util.ArrayList;

public class FTPDBUtil {
    private FTPDatabaseHelper myOpenHlper;
    private SQLiteDatabase db;
    private static FTPDBUtil mFTPDBUtil = null;


    /**
     * Creates the instance on the first call, without locking; the database is opened at that
     * moment.
     */
    public static FTPDBUtil getInstance() {
        if (mFTPDBUtil == null) {
            mFTPDBUtil = new FTPDBUtil();
        }
        return mFTPDBUtil;
    }

    private FTPDBUtil() {
        myOpenHlper = FTPDatabaseHelper.getInstance();
        // Kept for the object's lifetime and used for writes as well; getReadableDatabase normally
        // returns a writable database unless the file can only be opened read-only.
        db = myOpenHlper.getReadableDatabase();
    }

    /**
     * Writes every FtOrder field into one row. With CONFLICT_REPLACE, an existing row sharing the
     * UNIQUE p_order_id or c_order_id is deleted and the new row gets a fresh autoincrement id.
     * Exceptions are printed and swallowed, so the caller gets no signal that the write failed.
     */
    public synchronized void insertOrder(FtOrder order) {
        try {
            db.execSQL(FTPDatabaseHelper.CREATETABLE);
            ContentValues cv = new ContentValues();
            cv.put(FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID, order.getP_order_id());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_USER_ID, order.getUser_id());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_C_ORDER_ID, order.getC_order_id());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_C_ORIGINAL_JSON, order.getC_original_json());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID, order.getProduct_id());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_C_TOKEN, order.getC_token());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_TYPE, order.getType());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_STATUS, order.getStatus());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_CHANNEL, order.getChannel());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_BASE_PRICE, order.getBase_price());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_PRICE, order.getPrice());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_CURRENCY_CODE, order.getCurrency_code());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_PAYLOAD, order.getPayload());
            cv.put(FTPDatabaseHelper.ORDER_FIELD_AMAZON_USER_ID, order.getAmazonUserId());
            db.insertWithOnConflict(FTPDatabaseHelper.ORDER_TABALENAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes null for both arrays, which selectOrderBy treats as no filter.
     */
    public synchronized ArrayList<FtOrder> selectOrder() {
        return selectOrderBy(null, null);
    }

    public synchronized ArrayList<FtOrder> selectOrderByUserId(String userId) {
        // Appending "" turns a null id into the text "null", so a null argument matches rows
        // holding that text, not rows whose column is SQL NULL.
        return selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_USER_ID}, new String[]{userId + ""});
    }

    public synchronized ArrayList<FtOrder> selectOrderByProductId(String productId) {
        return selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID}, new String[]{productId + ""});
    }

    public synchronized ArrayList<FtOrder> selectOrderByUserIdAndProductId(String userId, String productId) {
        return selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_USER_ID, FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID}, new String[]{userId + "", productId + ""});
    }

    public synchronized ArrayList<FtOrder> selectOrderByAmazonUserIdAndProductId(String amazonUserId, String productId) {
        return selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_AMAZON_USER_ID, FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID}, new String[]{amazonUserId + "", productId + ""});
    }

    /**
     * p_order_id is UNIQUE, so at most one row matches; returns it or null.
     */
    public synchronized FtOrder selectOrderByPOrderId(String pOrderId) {
        ArrayList<FtOrder> list = selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID}, new String[]{pOrderId + ""});
        if (list.size() > 0)
            return list.get(0);
        else return null;
    }

    /**
     * Returns the number of rows changed, 0 when no row has that p_order_id. Unlike insertOrder,
     * exceptions reach the caller.
     */
    public synchronized int updateOrderByPOrderId(String pOrderId, String status) {
        db.execSQL(FTPDatabaseHelper.CREATETABLE);
        ContentValues cv = new ContentValues();
        cv.put(FTPDatabaseHelper.ORDER_FIELD_STATUS, status);
        return db.update(FTPDatabaseHelper.ORDER_TABALENAME, cv,
                FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID + " = ?",
                new String[]{pOrderId + ""});
    }

    /**
     * c_token is not UNIQUE, so when several rows share it the first row the query returns is
     * chosen.
     */
    public synchronized FtOrder selectOrderByCToken(String cToken) {
        ArrayList<FtOrder> list = selectOrderBy(new String[]{FTPDatabaseHelper.ORDER_FIELD_C_TOKEN}, new String[]{cToken + ""});
        if (list.size() > 0)
            return list.get(0);
        else return null;
    }

    /**
     * Both arrays null selects all rows with an empty argument array. Non-null arrays of equal
     * length build the clause, e.g. {user_id, product_id} gives "select * from purchase_order
     * where user_id = ? and product_id = ?" with values bound in order. Any other pairing, one
     * null or lengths differing, returns null instead of a list. Field names go into the SQL text,
     * so they must be column names, while values are bound. Two empty arrays append " where " with
     * no condition, which SQLite rejects.
     */
    public synchronized ArrayList<FtOrder> selectOrderBy(String[] fields, String[] values) {
        String sql = null;
        db.execSQL(FTPDatabaseHelper.CREATETABLE);
        sql = "select * from " + FTPDatabaseHelper.ORDER_TABALENAME;
        if (fields == null && values == null) {
            values = new String[0];
        } else if (fields != null && values != null && fields.length == values.length) {
            sql += " where ";
            int len = fields.length;
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    sql += fields[i] + " = ?";
                } else {
                    sql += " and " + fields[i] + " = ?";
                }
            }
        } else {
            return null;
        }

        // Query exceptions propagate to the caller; the cursor is closed by dealMissOrderCursor.
        Cursor cursor = db.rawQuery(sql, values);
        return dealMissOrderCursor(cursor);
    }

    /**
     * Newest rows first by id; "0," + limit is offset 0, so limit 5 yields the five highest ids. A
     * row rewritten by insertOrder's replace has a new id and counts as newest.
     */
    public synchronized ArrayList<FtOrder> selectOrderLimit(int limit) {
        db.execSQL(FTPDatabaseHelper.CREATETABLE);
        Cursor cursor = db.query(FTPDatabaseHelper.ORDER_TABALENAME, null, null, null, null, null, "id DESC", "0," + limit);
        return dealMissOrderCursor(cursor);
    }

    /**
     * Removes the row with that p_order_id; no match leaves the table unchanged.
     */
    public synchronized void deletePOrderById(String pOrderId){
        db.execSQL(FTPDatabaseHelper.CREATETABLE);
        db.delete(FTPDatabaseHelper.ORDER_TABALENAME,FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID + " = ?",new String[]{pOrderId + ""});
    }


    /**
     * Reads each column by name and copies it onto a new FtOrder. price and base_price are read
     * with getInt, so a NULL value becomes 0. An exception mid-loop, for example a column absent
     * from the result, stops reading and returns the orders built so far; a null cursor gives an
     * empty list.
     */
    protected synchronized static ArrayList<FtOrder> dealMissOrderCursor(Cursor cursor) {
        ArrayList<FtOrder> list = new ArrayList<FtOrder>();
        try {
            while (cursor.moveToNext()) {
                String user_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_USER_ID));
                String channel = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_CHANNEL));
                String p_order_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID));
                String product_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID));
                String type = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_TYPE));
                String status = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_STATUS));
                String c_order_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_ORDER_ID));
                String c_token = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_TOKEN));
                String orginal_json = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_ORIGINAL_JSON));
                int price = cursor.getInt(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PRICE));
                int base_price = cursor.getInt(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_BASE_PRICE));
                String currency_code = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_CURRENCY_CODE));
                String payload = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PAYLOAD));
                String amazonUserId = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_AMAZON_USER_ID));

                FtOrder order = new FtOrder();
                order.setC_order_id(c_order_id);
                order.setC_original_json(orginal_json);
                order.setC_token(c_token);
                order.setChannel(channel);
                order.setProduct_id(product_id);
                order.setP_order_id(p_order_id);
                order.setStatus(status);
                order.setType(type);
                order.setUser_id(user_id);
                order.setBase_price(base_price);
                order.setPrice(price);
                order.setCurrency_code(currency_code);
                order.setPayload(payload);
                order.setAmazonUserId(amazonUserId);
                list.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
