/*
 * Handles a "go home" route URI. It returns the app to its home fragment, passes the URI's
 * non-reserved query parameters to the top fragment as a JavaScript "onBack" event, and can switch
 * the home tab through a "select" parameter. A single instance is kept, bound to the context of
 * the first call.
 */
package com.solridex.busapp.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.easysw.app.EasySWApp;
import cn.easysw.app.fragment.FragmentManager;
import cn.easysw.app.fragment.JavaScriptHandler;
import cn.easysw.app.fragment.TabFragment;
import cn.easysw.app.fragment.layout.URLParmeter;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppRouterUtil {
    private static AppRouterUtil mInstance;
    private FragmentManager fragmentManager;
    private Context context;

    private AppRouterUtil(Context context) {
        this.context = context;
        // Casts the application object, so the app's Application class must be an EasySWApp or
        // construction throws.
        fragmentManager = ((EasySWApp) context.getApplicationContext()).getFragmentManager();
    }
    public static AppRouterUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppRouterUtil(context);
        }
        return mInstance;
    }

    public void goHome(Uri url) {
        Map<String, String> args = getCallBackArgument(url);
        fragmentManager.goHome();
        // The map is null when every query key is reserved or there are none, so no event is fired
        // and the tab is left as it is.
        if (args != null && args.size() > 0) {
            fireOnBackEvent(args);
            if (args.containsKey("select")) {
                String val = args.get("select");
                int ival = 0;
                try {
                    // "select" is 1-based: select=2 calls goHome(1); a value of 0, a negative
                    // number or non-numeric text falls back to tab 0.
                    ival = Integer.parseInt(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Assumes the top fragment after goHome is a TabFragment; any other fragment type
                // makes this cast throw.
                TabFragment tabFragment = (TabFragment) fragmentManager.getTopFragment();
                if (ival > 0) {
                    if (tabFragment != null) {
                        tabFragment.goHome(ival - 1);
                    }
                } else {
                    if (tabFragment != null) {
                        tabFragment.goHome(0);
                    }
                }
            }
        }
    }

    public void fireOnBackEvent(Map<String, String> args) {
        Fragment fragment = fragmentManager.getTopFragment();
        if (fragment instanceof JavaScriptHandler) {
            // The arguments are sent as pretty-printed JSON, e.g. {"a":"1"}, and only when the top
            // fragment handles JavaScript.
            String json = JSON.toJSONString(args, true);
            ((JavaScriptHandler) fragment).handleJavaScript("onBack", json);
        }
    }

    public Map<String, String> getCallBackArgument(Uri uri) {
        Map<String, String> result = null;
        Set<String> param = uri.getQueryParameterNames();
        if (param.size() > 0) {
            for (String key : param) {
                // Keys listed in URLParmeter.array are reserved and dropped; for each remaining
                // key, only its first value is kept.
                if (URLParmeter.array.indexOf(key) == -1) {
                    if (result == null) {
                        result = new HashMap<>();
                    }
                    result.put(key, uri.getQueryParameter(key));
                }
            }
        }
        return result;
    }
}
