/*
 * Sends save-failure analytics. One event carries an error code and message, and separate image
 * and video events carry a bucketed elapsed time, the last measured network speed bucket and
 * whether a network is available. logEvent passes a bare event name straight through.
 */
package com.milavia.components.download;

import com.milavia.components.analytics.Analytics;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.NetSpeedMonitor;

public class SaveFailureReporter {

    public static void reportSaveFailure(String errorCode, String errorMsg) {
        Analytics.logErrorEvent("save_failed",
                "error_code", errorCode,
                "error_msg", errorMsg);
    }

    /**
     * The time argument and the last speed are bucketed by NetworkUtils before logging, and
     * has_net is the boolean turned into the text true or false.
     */
    public static void reportImageSaveFailure(long time) {
        Analytics.logHomeCategory("save_failed_img",
                "time", NetworkUtils.bucketDurationShort(time),
                "net_speed", NetworkUtils.bucketSize(NetSpeedMonitor.getInstance().getLastSpeed()),
                "has_net", NetworkUtils.isNetworkAvailable(AppState.getApplication()) + "");
    }

    /**
     * Logs the same fields as the image report under the save_failed_vd event.
     */
    public static void reportVideoSaveFailure(long time) {
        Analytics.logHomeCategory("save_failed_vd",
                "time", NetworkUtils.bucketDurationShort(time),
                "net_speed", NetworkUtils.bucketSize(NetSpeedMonitor.getInstance().getLastSpeed()),
                "has_net", NetworkUtils.isNetworkAvailable(AppState.getApplication()) + "");
    }

    public static void logEvent(String event) {
        Analytics.logEvent(event);
    }
}
