/*
 * Splash screen that records start times and the splash count, stores the screen size through
 * DeviceInfo, then opens the main screen. It does so at once if MiscUtils.isEnabled() is true,
 * otherwise after 500 ms. Opening the main screen clears that flag and finishes the splash, and
 * finish() cancels any pending delayed navigation.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.helper.AccountSyncHelper;

public class TRSplashActivity extends TRBaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This value is overwritten on every launch, whereas the last-start time below is set only
        // while it is still 0.
        PreferenceStore.setFirstStart(System.currentTimeMillis());

        if (PreferenceStore.getLastStartApp() == 0) {
            PreferenceStore.setLastStartApp(System.currentTimeMillis());
        }

        setPortraitMode();
        // 闪屏页显示次数加一
        PreferenceStore.setSplashCount(PreferenceStore.getSplashCount() + 1);

        if (MiscUtils.isEnabled()) {
            setLandscapeMode();
        } else {
            handler.postDelayed(navigateToMain, 500);
        }

        // Account sync failures are swallowed so startup continues to the main screen.
        try {
            AccountSyncHelper.setupAccountSync(this);
        } catch (Exception e) {
        }
    }

    Runnable navigateToMain = new Runnable() {
        @Override
        public void run() {
            setLandscapeMode();
        }
    };

    @Override
    public void onResume() {
        ActiveStats.trackActive("splash_show");
        super.onResume();
    }

    private void setPortraitMode() {

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width and height are joined by "*", for example "1080*1920" on a 1080 by 1920 display.
        String uuid = String.format("%s*%s", displayMetrics.widthPixels, displayMetrics.heightPixels);
        DeviceInfo.setUuid(uuid);
    }


    private void setLandscapeMode() {
        Intent intent = new Intent();
        intent.setClass(TRSplashActivity.this, TRMainActivity.class);
        startActivity(intent);
        // Clearing the flag means a later launch takes the 500 ms delayed path.
        MiscUtils.setEnabled(false);
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        if (handler != null) {
            // Removing all callbacks stops navigateToMain from opening the main screen after the
            // splash has already finished, for example after back during the delay.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
