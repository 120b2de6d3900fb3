package com.solridex.busapp.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class MainSetting
{
    private static final String PREFS = "main_setting";
    private static final String KEY_APP_VERSION = "app_version";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The version name stored at the last first open, or "" before any.
     */
    public static String getAppVersion(Context context)
    {
        return prefs(context).getString(KEY_APP_VERSION, "");
    }

    public static void setAppVersion(Context context, String version)
    {
        prefs(context).edit().putString(KEY_APP_VERSION, version).commit();
    }
}
