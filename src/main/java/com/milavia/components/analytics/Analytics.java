/*
 * Sends analytics events through a FirebaseAnalytics instance that init stores in a static field.
 * Every public logging method ends in logEventWithParams, which in AppState debug mode only writes
 * to the console log. Category helpers read their varargs as an event name followed by key/value
 * pairs. The home and others helpers then send a second event whose "action" is every argument
 * joined with underscores. init must run before any logging outside debug mode, since the stored
 * instance is used directly.
 */
package com.milavia.components.analytics;

import android.content.Context;
import android.os.Bundle;

import com.milavia.components.utils.AppState;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String key) {
        logEventWithParams(key, null);
    }

    /**
     * The debug check comes first, so debug builds never reach Firebase; an OutOfMemoryError while
     * building or sending the event is caught and dropped.
     */
    private static void logEventWithParams(String key, Bundle bundle) {
        try {
            if (AppState.isDebugMode()) {
                logToConsole("debug, only log event " + key + " " + bundle);
                return;
            }
            firebaseAnalytics.logEvent(key, bundle);
            logToConsole("event " + key + " " + bundle);
        } catch (OutOfMemoryError e) {
        }
    }

    private static void logEventAction(String key, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        logEventWithParams(key, bundle);
    }

    private static void logCategoryEvent(String... args) {
        Bundle bundle = new Bundle();
        logEventWithParams(pairParams(bundle, args), bundle);
    }

    public static void logHomeCategory(String... args) {
        logCategoryEvent(args);
        logEventAction("home_category", joinParts(args));
    }

    public static void logErrorEvent(String... args) {
        logCategoryEvent(args);
    }

    public static void logOthersCategory(String... args) {
        logCategoryEvent(args);
        logEventAction("others_category", joinParts(args));
    }

    /**
     * Joins with underscores, e.g. ("feed","tab","2") gives "feed_tab_2"; with no arguments the
     * loop never runs and null is returned.
     */
    private static String joinParts(String... args) {
        String tag = null;
        for (String arg : args) {
            if (tag == null) {
                tag = arg;
            } else {
                tag = tag + "_" + arg;
            }
        }
        return tag;
    }

    // The first argument is the event name; the rest are key/value pairs put into the bundle.
    private static String pairParams(Bundle bundle, String... args) {
        String k = null;
        String v = null;
        for (String arg : args) {
            if (k == null) {
                k = arg;
            } else if (v == null) {
                v = arg;
            } else {
                // Example: ("play","src","home","len") names the event "play", stores src=home,
                // and drops the unpaired trailing "len".
                bundle.putString(v, arg);
                v = null;
            }
        }
        return k;
    }

    private static void logToConsole(String content) {
        AppState.logError("zento_analytics", content);
    }
}
