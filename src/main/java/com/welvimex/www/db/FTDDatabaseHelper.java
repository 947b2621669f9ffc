/*
 * Opens the SQLite database FTDSDKDB at version 1 through one shared helper and reads a single
 * stored value from its key-value table ftd_sp_data. onCreate and onUpgrade do nothing, so this
 * helper never creates or alters tables and getGaid only reads rows already present.
 */
package com.welvimex.www.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvimex.www.WELVIMEX;
import com.jalmenex.www.utils.LogUtil;

public class FTDDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static final String DBNAME = "FTDSDKDB";

    private static FTDDatabaseHelper mHelper = null;

    /**
     * Looked up in the sp_key column; getGaid returns the sp_value of the matching row.
     */
    private static String KEY_GAID = "FIRST_GAID";

    protected static String TABALENAME_SP_DATA = "ftd_sp_data";

    protected static String SP_DATA_FIELD_KEY = "sp_key";

    protected static String SP_DATA_FIELD_VALUE = "sp_value";

    /**
     * Built once, on the first call, from WELVIMEX.appContext. A context set after that is never
     * seen by this instance.
     */
    public static FTDDatabaseHelper getInstance() {
        if (mHelper == null) {
            synchronized (FTDDatabaseHelper.class) {
                if (mHelper == null) {
                    mHelper = new FTDDatabaseHelper();
                }
            }
        }
        return mHelper;
    }

    private FTDDatabaseHelper() {
        super(WELVIMEX.appContext, DBNAME, null, VERSION);
    }

    /**
     * Creates no tables, so on a fresh database the query in getGaid throws, is caught, and null
     * is returned.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the sp_value of the first row whose sp_key is FIRST_GAID, or null when no row
     * matches or the query throws; the cursor is closed in every case and the result, null
     * included, is logged.
     */
    public String getGaid() {
        String gaid = null;
        String sql = "select * from " + TABALENAME_SP_DATA + " where " + SP_DATA_FIELD_KEY + " = ?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{KEY_GAID});
            if (cursor != null && cursor.moveToNext()) {
                  gaid = cursor.getString(cursor.getColumnIndex(SP_DATA_FIELD_VALUE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogUtil.i("WELVIMEX", "from FTD SDK database getGaid: " + gaid);
        return gaid;
    }
}
