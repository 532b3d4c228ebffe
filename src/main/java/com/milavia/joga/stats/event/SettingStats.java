/*
 * Logs setting events by id, and logs the chosen language as a setting_lang event with a language
 * parameter.
 */
package com.milavia.joga.stats.event;

import com.milavia.joga.tracking.FirebaseTracker;

public class SettingStats {
    public static void trackSetting(String settingId) {
        FirebaseTracker.logEvent(settingId);
    }

    public static void trackLanguage(String language) {
        FirebaseTracker.logOthersCategory("setting_lang",
                "language", language);
    }
}
