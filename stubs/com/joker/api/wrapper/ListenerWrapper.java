package com.joker.api.wrapper;

/**
 * Stand-in for the permission library's listener types, which are not served.
 */
public class ListenerWrapper
{
    public interface PermissionRequestListener
    {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionRationale(int requestCode);
    }
}
