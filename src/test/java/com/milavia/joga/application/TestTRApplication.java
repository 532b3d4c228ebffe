package com.milavia.joga.application;

import com.facebook.soloader.SoLoader;

/** The manifest's application under Robolectric: Fresco's native loader in test mode first. */
public class TestTRApplication extends TRApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
