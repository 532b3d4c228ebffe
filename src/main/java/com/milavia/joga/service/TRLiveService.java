/*
 * Bound service with no behavior of its own: each bind returns a new empty Binder, so clients only
 * hold a connection that keeps the service running.
 */
package com.milavia.joga.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class TRLiveService extends Service {

    public TRLiveService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TRLiveBinder();
    }

    public class TRLiveBinder extends Binder {

    }
}
