/*
 * Sets up AppsFlyer attribution and forwards named events to it, logging instead of sending in
 * debug mode.
 */
package com.milavia.joga.tracking;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.milavia.components.utils.AppState;
import com.milavia.joga.application.TRApplication;

import java.util.Map;

public class AppsFlyerTracker {

    /**
     * Registers a listener whose four callbacks only log the attribution results, then starts
     * tracking for the application.
     */
    public static void init(Application application) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                logDebug("onInstallConversionDataLoaded map = " + map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                logDebug("onInstallConversionFailure s = " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                logDebug("onAppOpenAttribution map = " + map);
            }

            @Override
            public void onAttributionFailure(String s) {
                logDebug("onAttributionFailure s = " + s);
            }
        };
        final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, application);
        AppsFlyerLib.getInstance().startTracking(application);

    }

    /**
     * Needs TRApplication.getInstance to be set; in debug mode the event is only logged and never
     * reaches AppsFlyer.
     */
    public static void trackEvent(String event) {
        if (TRApplication.getInstance().isDebugMode()) {
            logDebug("debug, only log trackEvent " + event);
        } else {
            AppsFlyerLib.getInstance().trackEvent(TRApplication.getInstance(), event, null);
            logDebug("trackEvent " + event);
        }
    }

    public static void logDebug(String debug) {
        AppState.logError("joga_appsflyer", debug);
    }
}
