/*
 * Keeps one process-wide wrapper around a private preferences file and writes the session's
 * test-over flag into it.
 */
package com.tordevia.tangshan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the transit-card session kept between runs.
 */
public class PrefsStore
{
    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(Context context)
    {
        prefs = context.getSharedPreferences("tcps_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, so the singleton never holds on to the Activity
            // that first asked for it.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    public void saveTestOverFlag(String flag)
    {
        prefs.edit().putString("TESTOVERFLAG", flag).apply();
    }
}
