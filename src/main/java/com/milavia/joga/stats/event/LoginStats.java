/*
 * Login analytics: start events, success and failure with their details, and the time spent before
 * leaving login.
 */
package com.milavia.joga.stats.event;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.joga.tracking.FirebaseTracker;

public class LoginStats {
    /**
     * Each argument is logged as its own event name, so every call produces two events.
     */
    public static void trackLoginStart(String facebook, String gClient) {
        FirebaseTracker.logEvent(facebook);
        FirebaseTracker.logEvent(gClient);
    }

    public static void trackLoginSuccess(String type, String time) {
        FirebaseTracker.logOthersCategory("log_in_success",
                "time", time, "login_type", type);
    }

    public static void trackLoginFailed(String type, String errorCode, String netSpeed, String hasNet, String loginTime, String serverTime) {
        FirebaseTracker.logOthersCategory("log_in_failed",
                "login_type", type, "error_code", errorCode, "net_speed", netSpeed,
                "has_net", hasNet, "login_time", loginTime, "server_time", serverTime);
    }

    /**
     * The elapsed time is reduced to a short bucket, and the integer login type is sent as a
     * string.
     */
    public static void trackLoggingExit(long time, int type) {
        FirebaseTracker.logOthersCategory("logging_exit",
                "time", NetworkUtils.bucketDurationShort(time), "login_type", String.valueOf(type));
    }

}
