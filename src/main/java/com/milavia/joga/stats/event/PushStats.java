/*
 * Push analytics, plus conversions between push type names, short labels and integer codes.
 */
package com.milavia.joga.stats.event;

import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.service.TRFirebaseMessagingService;

public class PushStats {
    public static void trackPush(String pushId) {
        FirebaseTracker.logEvent(pushId);
    }

    public static void trackPushClick(String type, String push_id) {
        FirebaseTracker.logOthersCategory("fcm_click",
                "ID", push_id, "type", pushTypeName(type));
    }

    public static void trackPushShow(TRFirebaseMessagingService.PushPayload payload) {
        String type = pushTypeOf(payload);

        FirebaseTracker.logOthersCategory("fcm_show",
                "ID", payload.getId(), "type", type);
    }

    /**
     * The payload flags are checked in the order video, image-text, text. A payload that matches
     * none of them falls back to its raw type string.
     */
    public static String pushTypeOf(TRFirebaseMessagingService.PushPayload payload) {
        if (payload.isVideo()) {
            return "vd";
        } else if (payload.isImageText()) {
            return "pic";
        } else if (payload.isText()) {
            return "tx";
        } else {
            return payload.getType();
        }
    }

    public static String pushTypeName(String pushType) {
        // This comparison is case-sensitive, unlike pushTypeCode: "Video" yields "" here but 1
        // there.
        if ("video".equals(pushType)) {
            return "vd";
        } else if ("image-text".equals(pushType)) {
            return "pic";
        } else if ("text".equals(pushType)) {
            return "tx";
        } else
            return "";
    }

    /**
     * Unknown or null types map to 4, which pushTypeFromCode turns into "". So only the three
     * known types survive a round trip, for example "VIDEO" becomes 1, which becomes "video".
     */
    public static int pushTypeCode(String pushType) {
        if ("video".equalsIgnoreCase(pushType)) {
            return 1;
        } else if ("image-text".equalsIgnoreCase(pushType)) {
            return 2;
        } else if ("text".equalsIgnoreCase(pushType)) {
            return 3;
        }

        return 4;
    }

    public static String pushTypeFromCode(int pushTypeCode) {
        if (pushTypeCode == 1) {
            return "video";
        } else if (pushTypeCode == 2) {
            return "image-text";
        } else if (pushTypeCode == 3) {
            return "text";
        }
        return "";
    }
}
