/*
 * Upload analytics: plain events by id, chosen topics, and success or failure with the type and a
 * long duration bucket.
 */
package com.milavia.joga.stats.event;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.joga.tracking.FirebaseTracker;

public class UploadStats {
    public static void trackUpload(String uploadId) {
        FirebaseTracker.logEvent(uploadId);
    }

    public static void trackUploadTopics(String path) {
        FirebaseTracker.logUploadCategory("upload_add_topic", "topics", path);
    }

    public static void trackUploadSuccess(long time, String type) {
        FirebaseTracker.logUploadCategory("upload_success", "type", type, "time", NetworkUtils.bucketDurationLong(time));
    }

    public static void trackUploadFailed(long time, String type, int errorCode) {
        // The integer error code is sent as a decimal string, so 3 becomes "3".
        FirebaseTracker.logUploadCategory("upload_failed", "type", type, "error_code", String.valueOf(errorCode), "time", NetworkUtils.bucketDurationLong(time));
    }
}
