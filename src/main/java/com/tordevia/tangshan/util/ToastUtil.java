/*
 * show passes the short length to showWithDuration. showWithDuration posts each toast to the main
 * looper, so it appears only when that looper next runs, never during the call.
 */
package com.tordevia.tangshan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil
{
    public static void show(Context context, String text)
    {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showWithDuration(final Context context, final String text, final int duration)
    {
        // Posting defers the toast even when the caller is already on the main thread, so tests
        // have to idle the main looper before they read it.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
