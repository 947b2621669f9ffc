/*
 * Owns the SQLite database FTPSDKDB at schema version 4 together with the column names and CREATE
 * statement for the purchase_order table that FTPDBUtil reads and writes. One shared instance is
 * built lazily with double-checked locking from WELVIMEX.appContext. A new database gets the base
 * table and then the later migration steps, while an existing one runs, in onUpgrade, each step
 * from its stored version up to 4.
 */
package com.welvimex.www.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvimex.www.WELVIMEX;
import com.jalmenex.www.utils.LogUtil;

public class FTPDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 4;

    private static final String DBNAME = "FTPSDKDB";

    private static FTPDatabaseHelper mHelper = null;

    protected static String ORDER_FIELD_P_ORDER_ID = "p_order_id";

    protected static String ORDER_FIELD_USER_ID = "user_id";

    protected static String ORDER_FIELD_CHANNEL = "channel";

    protected static String ORDER_FIELD_TYPE = "type";

    protected static String ORDER_FIELD_STATUS = "status";

    protected static String ORDER_FIELD_C_ORDER_ID = "c_order_id";

    protected static String ORDER_FIELD_C_TOKEN = "c_token";

    protected static String ORDER_FIELD_C_ORIGINAL_JSON = "c_original_json";

    protected static String ORDER_FIELD_PRICE = "price";

    protected static String ORDER_FIELD_PRODUCT_ID = "product_id";

    protected static String ORDER_FIELD_CURRENCY_CODE = "currency_code";

    protected static String ORDER_FIELD_PAYLOAD = "payload";

    protected static String ORDER_FIELD_BASE_PRICE = "base_price";

    protected static String ORDER_FIELD_AMAZON_USER_ID = "Amazon_user_id";

    protected static String ORDER_TABALENAME = "purchase_order";

    /**
     * id autoincrements, and p_order_id and c_order_id are UNIQUE, which is what FTPDBUtil's
     * replace-on-conflict insert keys on. The Amazon user id column is not in this statement;
     * upgrade3Version4 adds it.
     */
    protected static final String CREATETABLE = "CREATE TABLE if not exists " + ORDER_TABALENAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + ORDER_FIELD_P_ORDER_ID + " TEXT UNIQUE, " + ORDER_FIELD_CHANNEL + " TEXT , " + ORDER_FIELD_TYPE + " TEXT , " + ORDER_FIELD_STATUS + " TEXT , " + ORDER_FIELD_C_ORDER_ID + " TEXT UNIQUE, " + ORDER_FIELD_PRODUCT_ID + " TEXT , " + ORDER_FIELD_PAYLOAD + " TEXT , " + ORDER_FIELD_CURRENCY_CODE + " TEXT , " + ORDER_FIELD_BASE_PRICE + " INT , " + ORDER_FIELD_PRICE + " INT , " + ORDER_FIELD_USER_ID + " TEXT , " + ORDER_FIELD_C_TOKEN + " TEXT , " + ORDER_FIELD_C_ORIGINAL_JSON + " TEXT)";


    /**
     * The class lock plus a second null check keeps concurrent first callers from building two
     * helpers.
     */
    public static FTPDatabaseHelper getInstance() {
        if (mHelper == null) {
            synchronized (FTPDatabaseHelper.class) {
                if (mHelper == null) {
                    mHelper = new FTPDatabaseHelper();
                }
            }
        }
        return mHelper;
    }

    private FTPDatabaseHelper() {
        super(WELVIMEX.appContext, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With 2 and 4, upgrade2Version3 drops a table that is not there and repeats a CREATE that
        // does nothing, then upgrade3Version4 adds the column.
        db.execSQL(CREATETABLE);
        // run the later migrations so a fresh table also gets the Amazon user id column
        onUpgrade(db, 2, 4);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i("FTPDatabaseHelper", "oldVersion=" + oldVersion + " | newVersion=" + newVersion);
        // Step i migrates version i to i+1. For example, oldVersion 2 and newVersion 4 run
        // upgrade2Version3 and then upgrade3Version4. Raising VERSION needs a matching branch
        // here.
        for (int i = oldVersion; i < newVersion; i++) {
            // Step 1 has nothing to run, so a database at version 1 goes straight on to step 2.
            if (i == 1) {
                upgrade1Version2(db);
            } else if (i == 2) {
                upgrade2Version3(db);
            } else if (i == 3) {
                upgrade3Version4(db);
            }
        }
    }


    private void upgrade1Version2(SQLiteDatabase db) {
    }


    private void upgrade2Version3(SQLiteDatabase db) {
        // Removes the older ftp_miss_order table, then creates purchase_order if it is absent.
        db.execSQL("DROP TABLE if exists ftp_miss_order ");
        db.execSQL(CREATETABLE);
    }


    private void upgrade3Version4(SQLiteDatabase db) {
        // ADD COLUMN fails if the column already exists, so this must run once per table; a
        // failure here is not caught and stops the upgrade.
        db.execSQL("alter table " + ORDER_TABALENAME + " add column " + ORDER_FIELD_AMAZON_USER_ID + " TEXT");

    }

    /**
     * Counts sqlite_master entries of type table with the given name. Returns true when the count
     * is above 0, false when it is 0 or the query throws; the count query yields one row, so the
     * loop reads it once.
     */
    public static boolean tableIsExists(SQLiteDatabase db, String tabalename) {
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{tabalename});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
