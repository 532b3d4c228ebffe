/*
 * Offers a trackEvent call that ignores all of its arguments.
 */
package com.milavia.components.analytics;

public class NoopTracker {
    // Does nothing.
    public static void trackEvent(String event, long time, int value) {
    }
}
