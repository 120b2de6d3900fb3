/*
 * Keeps a local SQLite table of splash-ad records, shared through the single DbHelper, so the ads
 * can be read back later without the network. Every method is static and synchronized on the
 * class, so calls from different threads run one at a time. insertAd may call isExists and
 * deleteAd while holding that lock, which Java permits because the lock is reentrant. Each method
 * swallows its exceptions, so a failure shows up only as false, an empty list or an unchanged
 * table.
 */
package com.solridex.busapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solridex.busapp.CZXApp;
import com.solridex.busapp.bean.SplashAdBean;

import java.util.ArrayList;

public class AdverDao {
    private static final String TAG = "AdverDao";
    /**
     * Fetched once, when the class first loads, using the application context, and reused by every
     * method.
     */
    private static DbHelper myDBHelper = DbHelper.getInstance(CZXApp.getContext());

    public static synchronized void insertAd(SplashAdBean adBean) {
        try {
            // Makes insertAd replace rather than duplicate: inserting ad_id "7" twice leaves one
            // row, holding the second bean's values under a new autoincrement id.
            if (isExists(adBean)) {
                deleteAd(adBean);
            }
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            db.execSQL("insert into adverdb(ad_id,ad_name,position_id,pic_url,pic_goto,start_time,end_time) values(?,?,?,?,?,?,?)", new Object[]{adBean.getAD_ID(), adBean.getNAME(), adBean.getPOSITION_ID(), adBean.getPIC_URL(), adBean.getPIC_GOTO(), adBean.getSTART_TIME(), adBean.getEND_TIME()});
            Log.d(TAG, "数据库中添加了" + JSON.toJSONString(adBean));
            db.close();
        } catch (Exception e) {
        }
    }

    public static synchronized boolean isExists(SplashAdBean adBean) {
        boolean flag = false;
        try {
            SQLiteDatabase db = myDBHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from adverdb where ad_id=?", new String[]{adBean.getAD_ID()});
            // True when the query returns at least one row, meaning the ad_id is already stored.
            flag = cursor.moveToNext();
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return flag;
    }

    public static synchronized void clearAd() {
        // Removes every row but keeps the table; SQLite AUTOINCREMENT ids keep rising after this
        // rather than restarting.
        String sqlString = "DELETE FROM adverdb;";
        try {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            db.execSQL(sqlString);
        } catch (Exception e) {
        }
    }

    public static synchronized void deleteAd(SplashAdBean adBean) {
        try {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            // Removes every row with this ad_id, not just the first one.
            db.delete(DbHelper.TABLE_NAME_ADVER, "ad_id=?", new String[]{adBean.getAD_ID()});
            Log.d(TAG, "数据库中移除了广告-->" + JSON.toJSONString(adBean));
            db.close();
        } catch (Exception e) {
        }
    }

    public static synchronized ArrayList<SplashAdBean> getAdverList() {
        ArrayList<SplashAdBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = myDBHelper.getReadableDatabase();
            // No time or position filter is applied, so every stored ad is returned whatever its
            // start and end times.
            Cursor cursor = db.rawQuery("select * from adverdb ", null);
            while (cursor.moveToNext()) {
                SplashAdBean adBean = new SplashAdBean();
                // Columns are looked up by name, so the mapping does not depend on column order in
                // the table.
                adBean.setAD_ID(cursor.getString(cursor.getColumnIndex("ad_id")));
                adBean.setNAME(cursor.getString(cursor.getColumnIndex("ad_name")));
                adBean.setPOSITION_ID(cursor.getString(cursor.getColumnIndex("position_id")));
                adBean.setPIC_URL(cursor.getString(cursor.getColumnIndex("pic_url")));
                adBean.setPIC_GOTO(cursor.getString(cursor.getColumnIndex("pic_goto")));
                adBean.setSTART_TIME(cursor.getString(cursor.getColumnIndex("start_time")));
                adBean.setEND_TIME(cursor.getString(cursor.getColumnIndex("end_time")));
                list.add(adBean);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }
}
