package com.milavia.joga.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.milavia.joga.receiver.TRTimeTickReceiver;

/**
 * Started service that listens for the minute tick (only a registered receiver hears it) and lets
 * TRTimeTickReceiver run the periodic job when its interval has passed.
 */
public class TRTimeTickService extends Service {
    private TRTimeTickReceiver timeTickReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        timeTickReceiver = new TRTimeTickReceiver();
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
