/*
 * Holds what is needed to post one notification: an id, an optional icon bitmap, and an intent
 * together with the kind of component it targets. setNotifyData must run before getPendingIntent,
 * which throws if no intent is set. getPendingIntent wraps the intent as an activity, broadcast or
 * service PendingIntent keyed by the notification id.
 */
package com.milavia.components.entry;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class TRNotifyEntry {

    /**
     * The notification ids are offsets from this base, so NID_NOTICE_MESSAGE is 1 + 6 = 7 and
     * NID_NOTICE_COINS_INVITE is 10.
     */
    public static final int NOTIFY_NID = 1;

    public static final int NID_PUSH_VIDEO = NOTIFY_NID + 1;
    public static final int NID_PUSH_SOUND = NOTIFY_NID + 2;

    public static final int NID_NOTICE_MESSAGE = NOTIFY_NID + 6;
    public static final int NID_NOTICE_FOLLOWED = NOTIFY_NID + 7;
    public static final int NID_NOTICE_FOLLOWER_POST_VIDEO = NOTIFY_NID + 8;
    public static final int NID_NOTICE_COINS_INVITE = NOTIFY_NID + 9;

    /**
     * Any value other than BROADCAST or SERVICE falls through to an activity PendingIntent,
     * including the default 0.
     */
    public static final int OPT_TYPE_ACTIVITY = 0;
    public static final int OPT_TYPE_BROADCAST = 1;
    public static final int OPT_TYPE_SERVICE = 2;

    private int mNotifyId;
    private Bitmap mIconBitmap;
    private int mOptType;
    private Intent mOptIntent;

    public void setIconBitmap(Bitmap mIconBitmap) {
        this.mIconBitmap = mIconBitmap;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public void setNotifyData(int notifyId, int optType, Intent optIntent) {
        mNotifyId = notifyId;
        mOptType = optType;
        mOptIntent = optIntent;
    }

    public Intent getOptIntent() {
        return mOptIntent;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public PendingIntent getPendingIntent(Context context) {
        if (mOptIntent == null) {
            throw new RuntimeException("show notification should set intent");
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. setFlags
        // replaces any flags already on the intent, and this runs for broadcast and service types
        // too.
        if (!(context instanceof Activity)) {
            mOptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pendingIntent;
        if (OPT_TYPE_BROADCAST == mOptType) {
            // Each entry uses its notification id as request code. Intents that are equal under
            // filterEquals with the same id map to one PendingIntent, and FLAG_UPDATE_CURRENT
            // replaces its extras with the latest ones.
            pendingIntent = PendingIntent.getBroadcast(context, mNotifyId, mOptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (OPT_TYPE_SERVICE == mOptType) {
            // Services use the same request-code scheme, so equal intents with different
            // notification ids get separate PendingIntents.
            pendingIntent = PendingIntent.getService(context, mNotifyId, mOptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, mNotifyId, mOptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public String toString() {
        return "TRNotifyEntry{" +
                "mNotifyId=" + mNotifyId +
                ", mIconBitmap=" + mIconBitmap +
                ", mOptType=" + mOptType +
                ", mOptIntent=" + mOptIntent +
                '}';
    }
}
