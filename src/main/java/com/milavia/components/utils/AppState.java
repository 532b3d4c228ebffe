/*
 * Holds process-wide static state: the Application passed to init, the debug and test flags, the
 * screen size, and logging that runs only in debug. isDebug is true when either the init-time flag
 * or the runtime toggle is on, and logError and its tagged wrappers write to Log.e only then.
 * getApplication returns null until init has run.
 */
package com.milavia.components.utils;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppState {

    private static Application application;
    private static boolean debugMode = false;
    private static boolean verbose = false;
    private static boolean internalDebug = false;
    private static boolean testMode = false;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static Application getApplication() {
        return application;
    }

    public static void init(Application instance, boolean isDebugMode) {
        application = instance;
        debugMode = isDebugMode;
    }

    /**
     * Keeps the previous size when metrics are null or either dimension is zero or negative, so
     * screenWidth and screenHeight stay 0 until a valid call arrives.
     */
    public static void setScreenSize(DisplayMetrics metrics) {
        if (metrics != null) {
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
    }

    public static void setTestMode(boolean testMode) {
        AppState.testMode = testMode;
    }


    /**
     * 获取App是否为测试模式
     *
     * @return App是否为测试模式
     */
    public static boolean getTestMode() {
        return testMode;
    }

    /**
     * Flips a runtime flag that is separate from the init-time debugMode; isDebugMode reports only
     * the latter, while isDebug ORs both.
     */
    public static void toggleDebug() {
        internalDebug = !internalDebug;
    }

    public static boolean isDebug() {
        return internalDebug || debugMode;
    }

    public static void logError(String tag, String message) {
        if (AppState.isDebug()) {
            if (message == null) {
                message = "null";
            }
            Log.e(tag, message);
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The three wrappers differ only in tag and share the debug gate of logError.
     */
    public static void logBase(String message) {
        AppState.logError("joga_base", message);
    }

    public static void logPush(String message) {
        AppState.logError("joga_push", message);
    }

    public static void logPhoto(String message) {
        AppState.logError("joga_photo", message);
    }

    public static void setVerbose(boolean verbose) {
        AppState.verbose = verbose;
    }

    public static boolean getVerbose() {
        return verbose;
    }
}
