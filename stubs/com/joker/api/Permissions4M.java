package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.joker.api.wrapper.ListenerWrapper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the permission request library, which is not served. It checks each permission
 * through the activity, in order: a granted one is reported at once, the first missing one is
 * asked for, and its answer (handed on from the activity's onRequestPermissionsResult) is
 * reported before the next one is checked.
 */
public class Permissions4M
{
    private static final Map<Activity, Permissions4M> pending = new WeakHashMap<>();
    private final Activity activity;
    private String[] permissions = new String[0];
    private int[] codes = new int[0];
    private ListenerWrapper.PermissionRequestListener listener;
    private int next;

    private Permissions4M(Activity activity)
    {
        this.activity = activity;
    }

    public static Permissions4M get(Activity activity)
    {
        return new Permissions4M(activity);
    }

    public Permissions4M requestPermissions(String... permissions)
    {
        this.permissions = permissions;
        return this;
    }

    public Permissions4M requestCodes(int... codes)
    {
        this.codes = codes;
        return this;
    }

    /**
     * Which settings page a denied request would lead to; this stand-in opens none.
     */
    public Permissions4M requestPageType(int pageType)
    {
        return this;
    }

    public Permissions4M requestListener(ListenerWrapper.PermissionRequestListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void request()
    {
        next = 0;
        askNext();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults)
    {
        Permissions4M request = pending.remove(activity);
        if (request == null || request.codes[request.next] != requestCode)
        {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            request.listener.permissionGranted(requestCode);
        }
        else
        {
            request.listener.permissionDenied(requestCode);
        }
        request.next++;
        request.askNext();
    }

    private void askNext()
    {
        for (; next < permissions.length; next++)
        {
            String permission = permissions[next];
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            {
                listener.permissionGranted(codes[next]);
                continue;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                listener.permissionRationale(codes[next]);
            }
            pending.put(activity, this);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, codes[next]);
            return;
        }
    }
}
