/*
 * Logs the given id directly as a FirebaseTracker event name.
 */
package com.milavia.joga.stats.event;

import com.milavia.joga.tracking.FirebaseTracker;

public class ExtraStats {
    public static void trackExtra(String extraId) {
        FirebaseTracker.logEvent(extraId);
    }
}
