/*
 * Page analytics: visits, data types and view durations, sent as detail-category events.
 */
package com.milavia.joga.stats.event;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.joga.tracking.FirebaseTracker;

public class PageStats {
    public static void trackPage(String pageType) {
        FirebaseTracker.logEvent(pageType);
    }

    public static void trackPageDataType(String pageType, String dataType) {
        FirebaseTracker.logDetailCategory(pageType, "data_type", dataType);
    }

    public static void trackPageView(String pageType, long pageTime) {
        // A duration of zero or less is dropped without logging anything.
        if (pageTime > 0)
            FirebaseTracker.logDetailCategory("post_view_event",
                    "page_type", pageType, "time", NetworkUtils.bucketDurationLong(pageTime));
    }
}
