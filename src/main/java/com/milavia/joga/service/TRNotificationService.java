package com.milavia.joga.service;

import android.content.Intent;
import android.content.IntentFilter;

import com.milavia.joga.broadcast.TRBootBroadCastReceiver;

/**
 * The long-running service the application, the boot receiver and the periodic job keep started
 * (MiscUtils.isNotificationServiceRunning looks for it by name). Besides the minute tick it
 * listens for the screen going on and off, which only a registered receiver hears.
 */
public class TRNotificationService extends TRTimeTickService {
    private TRBootBroadCastReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenReceiver = new TRBootBroadCastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
