package com.solridex.busapp;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric hosts it: Fresco's SoLoader is put in test mode, since the host has no
 * native library folder, then the app starts as on a device.
 */
public class HostApp extends CZXApp
{
    @Override
    public void onCreate()
    {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
