/*
 * Home-screen analytics wrappers. Durations pass through NetworkUtils bucketing (short or long)
 * before logging, so only the bucket label reaches FirebaseTracker, and counts are sent as decimal
 * strings.
 */
package com.milavia.joga.stats.event;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.tracking.FirebaseTracker;

public class HomeStats {
    public static void trackHomeShow() {
        // The network type is read from the application instance at call time.
        FirebaseTracker.logHomeCategory("hp_show", "network", NetworkUtils.networkType(TRApplication.getInstance()));
    }

    public static void trackHomeRefresh(long time) {
        FirebaseTracker.logHomeCategory("hp_refresh" , "time", NetworkUtils.bucketDurationShort(time));
    }

    public static void trackVideoLoading(long time) {
        FirebaseTracker.logHomeCategory("vd_loading", "time", NetworkUtils.bucketDurationShort(time));
    }

    public static void trackImageLoading(long time) {
        FirebaseTracker.logHomeCategory("img_loading", "time", NetworkUtils.bucketDurationShort(time));
    }

    public static void trackVideoPlay(long time) {
        // This is the only method here that uses logHomeCategoryOnly instead of logHomeCategory.
        FirebaseTracker.logHomeCategoryOnly("vd_play", "time", NetworkUtils.bucketDurationLong(time));
    }

    public static void trackAppExit(long time) {
        FirebaseTracker.logHomeCategory("app_exit", "time", NetworkUtils.bucketDurationLong(time));
    }

    public static void trackLocalFile(boolean isLocal) {
        FirebaseTracker.logHomeCategory("hp_local_file", "islocal", String.valueOf(isLocal));
    }

    public static void trackVideoLoadingCount(int count , long time) {
        // Two separate events are logged: one with the count and one with the short time bucket.
        FirebaseTracker.logHomeCategory("vd_loading_count", "count", String.valueOf(count));
        FirebaseTracker.logHomeCategory("vd_count_time", "time", NetworkUtils.bucketDurationShort(time));
    }

    public static void trackImageClickNum(int num) {
        FirebaseTracker.logHomeCategory("img_click_num", "count", String.valueOf(num));
    }

    public static void trackImageClickTotal(int num) {
        FirebaseTracker.logHomeCategory("img_click_total_num", "count", String.valueOf(num));

    }
    public static void trackRecommendPlayTotal(int num) {
        FirebaseTracker.logHomeCategory("vd_recommend_play_total_num", "count", String.valueOf(num));

    }
    /**
     * This takes a long, unlike trackRecommendPlayTotal's int, but both become decimal strings;
     * for example, 42 becomes "42".
     */
    public static void trackRecommendPlay(long num) {
        FirebaseTracker.logHomeCategory("vd_recommend_play_num", "count", String.valueOf(num));
    }
}
