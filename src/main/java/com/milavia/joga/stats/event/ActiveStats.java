/*
 * Logs lifecycle analytics through FirebaseTracker. It covers app and service activity, a
 * service-active event throttled by a timestamp kept in PreferenceStore, first-open detection with
 * per-channel events, and video load failures.
 */
package com.milavia.joga.stats.event;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.service.FcmRegistrar;

import java.io.File;

public class ActiveStats {

    public static void trackActive(String activeId) {
        FirebaseTracker.logEvent(activeId);
    }

    public static void trackAppActive() {
        FirebaseTracker.logEvent("joga_active");
        trackServiceActive();
    }

    public static void trackServiceActive() {
        // lastActiveTime is overwritten on every call, even when nothing is reported.
        lastActiveTime = System.currentTimeMillis();

        // The stored report time defaults to 0, so the first call always reports.
        Long currentTime = (Long) PreferenceStore.getPref("user", "current_time", 0L);

        // report at most once every six hours
        if (lastActiveTime - currentTime > 21600000L) {
            FirebaseTracker.logEvent("joga_service_active");
            PreferenceStore.putPref("user", "current_time", lastActiveTime);
        }
    }

    public static void trackFirstOpen() {
        boolean isFirstOpen = false;

        //first check if there is a file named "channel_first_open"

        try {
            // A marker file in the app's files directory; if it exists, an earlier call has
            // already run.
            File firstOpenFile = new File(TRApplication.getInstance().getFilesDir(), "channel_first_open");

            if (firstOpenFile.exists()) {
                isFirstOpen = true;
            } else {
                // Creating the file now makes every later call see it. If an exception occurs,
                // isFirstOpen stays false and the preference check below decides.
                firstOpenFile.createNewFile();
                isFirstOpen = false;
            }

        } catch (Exception e) {
            //ignore
        }

        //other way judge if the first open
        if (!isFirstOpen) {
            isFirstOpen = PreferenceStore.isFirstOpen();
        }

        // FcmRegistrar receives the inverse, which is true only when neither the marker file nor
        // the preference showed an earlier open.
        FcmRegistrar.setFirst(!isFirstOpen);

        if (!isFirstOpen) {
            String channel = TRApplication.getInstance().getChannel();

            // Only four channel names get their own event; every other channel, including null,
            // gets only the generic first_open.
            if ("aha".equals(channel)) {
                FirebaseTracker.logEvent("first_open_aha");
            } else if ("luan1".equals(channel)) {
                FirebaseTracker.logEvent("first_open_luan1");
            } else if ("update".equals(channel)) {
                FirebaseTracker.logEvent("first_open_update");
            } else if ("palmstore".equals(channel)) {
                FirebaseTracker.logEvent("first_open_palmstore");
            }

            FirebaseTracker.logEvent("first_open");
            // Setting this preference makes the fallback check true on later calls, even if the
            // marker file is removed.
            PreferenceStore.setFirstOpen(true);
        }
    }

    public static void trackVideoLoadFailed(String errorCode, String loadTime, String netSpeed, String hasNet) {
        FirebaseTracker.logOthersCategory("vd_load_failed",
                "error_code", errorCode, "net_speed", netSpeed, "has_net", hasNet);
    }

    private static Long lastActiveTime;
}
