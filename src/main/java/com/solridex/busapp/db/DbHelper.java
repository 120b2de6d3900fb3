/*
 * Opens the local ad database and creates its single table when the database file is first made.
 * Callers share one helper through getInstance, which builds it lazily on first use.
 */
package com.solridex.busapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_ADVER = "adverdb";
    private static final int VERSION = 1;
    /**
     * A surrogate integer key plus text columns; times are kept as strings exactly as they come
     * from the server.
     */
    private static final String SQLITE_CREATE_ADVER = "create table " + TABLE_NAME_ADVER + " (" + "id integer primary key autoincrement, " + "ad_id varchar(16), " + "ad_name varchar(32), " + "position_id varchar(16), " + "pic_url varchar(128), " + "pic_goto varchar(128), " + "start_time varchar(32), " + "end_time varchar(32))";
    private static final String SQLITE_DROP_ADVER = "drop table if exists " + TABLE_NAME_ADVER;
    private static DbHelper mDBHelper = null;

    public DbHelper(Context context) {
        // The table name is also used as the database file name, at schema version 1.
        super(context, TABLE_NAME_ADVER, null, VERSION);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored once the
     * helper exists.
     */
    public static DbHelper getInstance(Context context) {
        if (mDBHelper == null) {
            mDBHelper = new DbHelper(context);
        }
        return mDBHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        initAllTables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void initAllTables(SQLiteDatabase db) {
        try {
            db.execSQL(SQLITE_CREATE_ADVER);
        } catch (Exception e) {
        }
    }
}
