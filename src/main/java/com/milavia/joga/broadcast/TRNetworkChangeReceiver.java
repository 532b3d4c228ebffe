/*
 * On each connectivity-change broadcast, posts SimpleData(108) through SharedClient when
 * NetworkUtils reports a network, and SimpleData(109) plus a toast when it does not. Nothing is
 * posted while TRApplication is in the background.
 */
package com.milavia.joga.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

public class TRNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

            //check the connect
            if (NetworkUtils.isNetworkAvailable(context)) {

                // This foreground check means connectivity changes that happen while the app is in
                // the background produce no events.
                if (DeviceInfo.isAppForeground(TRApplication.getInstance())) {
                    SharedClient.getClient().post(new SimpleData(108));
                }

            } else {

                // The toast reads its string from the receiving context's resources, and it
                // appears only together with the 109 event.
                if (DeviceInfo.isAppForeground(TRApplication.getInstance())) {
                    SharedClient.getClient().post(new SimpleData(109));

                    //show toast
                    ToastUtils.showToast(context, context.getResources().getString(R.string.ha));
                }
            }
        }
    }
}
