/*
 * On each broadcast, starts the application's periodic job once more than the stored interval has
 * passed since the stored last check time, then stores the current time.
 */
package com.milavia.joga.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.application.TRApplication;

public class TRTimeTickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int dur = PreferenceStore.getLiveInterval();
        // A zero or negative interval turns the check off.
        if (dur > 0) {
            long oldTime = PreferenceStore.getLiveLastCheckTime();
            long curTime = System.currentTimeMillis();
            if (curTime - oldTime > dur) {
                TRApplication.getInstance().startPeriodicJob();
                PreferenceStore.setLiveLastCheckTime(curTime);
            }
        }
    }
}
