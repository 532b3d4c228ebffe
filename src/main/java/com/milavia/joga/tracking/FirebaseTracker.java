/*
 * Wraps Firebase Analytics for the app's event reporting. init stores the static analytics
 * instance and sets channel, device model and network type as user properties; it must run before
 * any non-debug logging, since analytics is null until then. All event methods funnel into
 * logEventWithBundle, which only writes a log line in debug mode. The category methods take a
 * variadic list whose first entry names an event and whose rest form key/value params, and each
 * also logs a fixed category event whose action joins all entries with underscores.
 */
package com.milavia.joga.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.joga.application.TRApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);

        analytics.setUserProperty("TRChannel", TRApplication.getInstance().getChannel());
        analytics.setUserProperty("TRModel", Build.MODEL);
        String networkType = getNetworkType(context);
        analytics.setUserProperty("TRNetwork", networkType);
    }

    public static void logEvent(String event) {
        logEventWithBundle(event, null);
    }

    /**
     * In debug mode nothing is sent; an OutOfMemoryError during logging is swallowed so reporting
     * never crashes the caller.
     */
    private static void logEventWithBundle(String event, Bundle bundle) {
        try {
            if (TRApplication.getInstance().isDebugMode()) {
                logDebug("debug, only log event " + event + " " + bundle);
            } else {
                analytics.logEvent(event, bundle);
                logDebug("event " + event + " " + bundle);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    private static String getNetworkType(Context context) {
        return NetworkUtils.getType(context);
    }

    /**
     * 通用事件上报，包括事件名及操作（action）
     *
     * @param event  事件名
     * @param action 操作
     */
    private static void logEventAction(String event, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        logEventWithBundle(event, bundle);
    }

    /**
     * Sends the event named by the first entry, with the remaining entries as string params.
     */
    private static void logCategoryParams(String... categories) {
        Bundle bundle = new Bundle();
        String event = putCategoryPairs(bundle, categories);
        logEventWithBundle(event, bundle);
    }

    /**
     * 详情category
     */
    public static void logDetailCategory(String... categories) {
        // Logs twice: once as the named event with params, once as detail_category with the joined
        // action.
        logCategoryParams(categories);
        logEventAction("detail_category", joinCategory(categories));
    }

    /**
     * 首页category
     */
    public static void logHomeCategory(String... categories) {
        logCategoryParams(categories);
        logEventAction("home_category", joinCategory(categories));
    }

    /**
     * 首页category
     */
    public static void logHomeCategoryOnly(String... categories) {
        // Unlike logHomeCategory, skips the named event and sends only home_category.
        logEventAction("home_category", joinCategory(categories));
    }

    /**
     * 上传category
     */
    public static void logUploadCategory(String... categories) {
        logCategoryParams(categories);
        logEventAction("upload_category", joinCategory(categories));
    }

    /**
     * 其他未匹配上的分类上报
     */
    public static void logOthersCategory(String... categories) {
        logCategoryParams(categories);
        logEventAction("others_category", joinCategory(categories));
    }

    /**
     * Joins entries with underscores: ("a","b","c") gives "a_b_c"; an empty list gives null.
     */
    private static String joinCategory(String... categories) {
        String category = null;
        for (String string : categories) {
            if (category == null) {
                category = string;
            } else {
                category += "_" + string;
            }
        }
        return category;
    }

    // The first value is the event name, the rest are key/value pairs
    private static String putCategoryPairs(Bundle bundle, String... categories) {
        // A trailing key without a value is dropped: ("launch_source","source","push","host")
        // gives event launch_source with only source=push.
        String event = null;
        String key = null;
        for (String string : categories) {
            if (event == null) {
                event = string;
            } else if (key == null) {
                key = string;
            } else {
                bundle.putString(key, string);
                key = null;
            }
        }

        return event;
    }

    /**
     * Sets the current screen name and class label, or only logs them in debug mode.
     */
    public static void trackScreen(Activity activity, String screenName, String EventName) {
        if (TRApplication.getInstance().isDebugMode()) {
            logDebug("debug, only log setCurrentScreen " + screenName + ";" + EventName);
        } else {
            analytics.setCurrentScreen(activity, screenName, EventName);
            logDebug("setCurrentScreen " + screenName + ";" + EventName);
        }
    }

    private static void logDebug(String debug) {
        AppState.logError("joga_analytics", debug);
    }
}
