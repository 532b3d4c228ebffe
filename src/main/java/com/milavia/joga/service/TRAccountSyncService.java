/*
 * Bound service that exposes the binder of one SyncAdapter, shared by every instance of the
 * service and created on the first onCreate.
 */
package com.milavia.joga.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.milavia.joga.adapter.SyncAdapter;

/**
 * Exposes the binder of a shared sync adapter.
 */
public class TRAccountSyncService extends Service {

    private static final Object syncLock = new Object();

    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static lock stops two concurrent first creations from building two adapters.
        synchronized (syncLock) {
            if (syncAdapter == null) syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
