/*
 * Reads the app server's address and the user's token from the private preferences file "network";
 * AppStart writes the same file and key to point the app at another server.
 */
package cn.easysw.app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.solridex.busapp.R;

/**
 * The app server's settings: its address (default from the resources) and the user's token.
 */
public class NetworkConstant
{
    public static final String PREFS = "network";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getBaseUrl(Context context)
    {
        // A stored address wins; with none stored, the base_url string resource is used.
        return prefs(context).getString(KEY_BASE_URL, context.getString(R.string.base_url));
    }

    public static String getToken(Context context)
    {
        // "" when no token has been stored.
        return prefs(context).getString(KEY_TOKEN, "");
    }
}
