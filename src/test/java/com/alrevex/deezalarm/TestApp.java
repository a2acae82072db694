package com.alrevex.deezalarm;

import com.facebook.soloader.SoLoader;

/** The host's part (DESIGN 1): Robolectric leaves the native library folder unset, so SoLoader runs in test mode. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Set before super.onCreate so the app's start already runs SoLoader in test mode.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
