package com.xiaobu.framework.log;

import android.util.Log;

/**
 * Stand-in for the logging library, which is not served: writes to the Android log.
 */
public class PalLog
{
    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }
}
