package com.tordevia.tangshan.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevia.tangshan.R;

/**
 * The transit-card service's settings: whether the certificate is read from local storage
 * ("yes"), the folder it is read from, and the server's address.
 */
public class ServerConfig
{
    public static final String PREFS = "tcps_server";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getLocalFlag(Context context)
    {
        return prefs(context).getString("local_flag", "yes");
    }

    public static String getBasePath(Context context)
    {
        return prefs(context).getString("base_path", context.getFilesDir().getPath());
    }

    public static String getServerUrl(Context context)
    {
        return prefs(context).getString("server_url", context.getString(R.string.tcps_server_url));
    }
}
