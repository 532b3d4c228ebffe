/*
 * Logs topic events by id, and logs topic clicks with their type and id.
 */
package com.milavia.joga.stats.event;

import com.milavia.joga.tracking.FirebaseTracker;

public class TopicStats {
    public static void trackTopic(String topicEventId) {
        FirebaseTracker.logEvent(topicEventId);
    }

    public static void trackTopicClick(String topicType, long topicId) {
        // The numeric topic id is sent as a decimal string.
        FirebaseTracker.logOthersCategory("explore_topic_click",
                "ID", String.valueOf(topicId), "type", topicType);
    }
}
