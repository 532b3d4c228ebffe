/*
 * Logs the given id directly as a FirebaseTracker event name.
 */
package com.milavia.joga.stats.event;

import com.milavia.joga.tracking.FirebaseTracker;

public class SimpleStats {
    public static void trackSimple(String simpleId) {
        FirebaseTracker.logEvent(simpleId);
    }
}
