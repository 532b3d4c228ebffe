/*
 * Listens for connectivity broadcasts, turns each into a connected or disconnected flag through
 * NetworkUtils, and passes it to onNetWorkChange. That static method logs the flag and posts a
 * SimpleData event on the shared client, but only while the app is in the foreground. On connect
 * it also asks PushReachManager to check push reach.
 */
package com.milavia.joga.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.PushReachManager;

public class TRNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkUtils.isConnected(context)) {
                onNetWorkChange(true);
            } else {
                onNetWorkChange(false);
            }
        }
    }

    /**
     * Static, so other code can call it directly without a broadcast.
     */
    public static void onNetWorkChange(boolean hasNet) {
        AppState.logBase("onNetWorkChange hasNet = " + hasNet);
        // 108: network connected, 109: network lost
        if (DeviceInfo.isAppForeground(TRApplication.getInstance()))
            SharedClient.getClient().post(new SimpleData(hasNet ? 108 : 109));

        if (hasNet) {
            // An Exception from the check is logged by its message and swallowed, so it does not
            // escape onReceive.
            try {
                PushReachManager.getInstance().checkPushReach(TRApplication.getInstance());
            } catch (Exception e) {
                PushReachManager.log("onNetWorkChange exception " + e.getMessage());
            }
        }
    }
}
