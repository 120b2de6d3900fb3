/*
 * Keeps one lazily created instance over a SQLite database holding a single city table.
 * clearCities empties the table and insertCity adds one row, so replacing the list means calling
 * clearCities and then insertCity for each city. Both methods are synchronized on the instance, so
 * one thread's writes do not interleave with another's.
 */
package com.tordevia.tangshan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordevia.tangshan.bean.GetSupportRechargeCityBean;

/**
 * The cities that support recharge, as the server last listed them.
 */
public class CityDao
{
    public static final String DB_NAME = "tcps_city.db";
    public static final String TABLE_CITY = "city";
    private static CityDao instance;
    private final SQLiteOpenHelper helper;

    private CityDao(Context context)
    {
        // Version 1: onCreate builds the table the first time the database file is opened, and the
        // upgrade step is empty.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("create table " + TABLE_CITY + " (cityno varchar(16), scitycode varchar(16), cname varchar(32))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
    }

    public static synchronized CityDao getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new CityDao(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void clearCities()
    {
        helper.getWritableDatabase().delete(TABLE_CITY, null, null);
    }

    public synchronized void insertCity(GetSupportRechargeCityBean.CITYS city)
    {
        // Values are bound as arguments, so names with quotes are stored as they are and null
        // fields become NULL.
        helper.getWritableDatabase().execSQL("insert into " + TABLE_CITY + "(cityno,scitycode,cname) values(?,?,?)",
                new Object[]{city.getCITYNO(), city.getSCITYCODE(), city.getCNAME()});
    }
}
