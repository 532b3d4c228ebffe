/*
 * Restarts TRNotificationService after the device boots or the screen turns on or off, but only
 * when MiscUtils reports that the service is not already running. Any other action, and any intent
 * or action that is null, does nothing.
 */
package com.milavia.joga.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.components.utils.MiscUtils;
import com.milavia.joga.service.TRNotificationService;

public class TRBootBroadCastReceiver extends BroadcastReceiver {

    private String bootAction = "android.intent.action.BOOT_COMPLETED";
    private String screenOnAction = "android.intent.action.SCREEN_ON";
    private String screenOffAction = "android.intent.action.SCREEN_OFF";

    @Override
    public void onReceive(Context context, Intent mIntent) {

        // This check comes first so that the equals calls below never run on a null action.
        if (null == mIntent || null == mIntent.getAction()) {
            return;
        }

        if (mIntent.getAction().equals(bootAction) || mIntent.getAction().equals(screenOnAction) || mIntent.getAction().equals(screenOffAction)) {
            if (!MiscUtils.isNotificationServiceRunning()) {
                // Any exception from startService is dropped, so a refused start leaves the
                // service stopped until the next matching broadcast.
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, TRNotificationService.class);
                    context.startService(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }
}
