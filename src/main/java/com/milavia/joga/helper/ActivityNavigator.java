/*
 * Builds explicit intents for the app's screens, or view intents for addresses, and launches every
 * one except the for-result detail launch through start. Each screen's extras use fixed string
 * keys that its activity reads, so a key renamed here must be renamed there too. The methods that
 * take a ready intent (post detail, web action) keep whatever flags and extras the caller already
 * put on it and only set the target class and add their own entries.
 */
package com.milavia.joga.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.activity.TRCategoryActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.activity.TRPersonalPageActivity;
import com.milavia.joga.activity.TRPhotoActivity;
import com.milavia.joga.activity.TRPostDetailActivity;
import com.milavia.joga.activity.TRReportActivity;
import com.milavia.joga.activity.TRSettingContentActivity;
import com.milavia.joga.activity.TRTopicActivity;
import com.milavia.joga.activity.TRWebActionActivity;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class ActivityNavigator {

    /**
     * Starting an activity from a non-Activity context such as a service or the application
     * context needs FLAG_ACTIVITY_NEW_TASK or Android throws, so the flag is added only then; from
     * an Activity the new screen joins the caller's task.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        start(context, new Intent(context, TRMainActivity.class));
    }

    /** A user's page (TRPersonalPageFragment reads "baseUserEntry"). */
    public static void startPersonalPageActivity(Context context, TRBaseUserEntry user) {
        // A missing context or user ends the call without opening anything, rather than opening a
        // page with no user.
        if (context == null || user == null) {
            return;
        }
        start(context, new Intent(context, TRPersonalPageActivity.class).putExtra("baseUserEntry", user));
    }

    /**
     * Same launch and same null checks as startPersonalPageActivity.
     */
    public static void openUserPage(Context context, TRBaseUserEntry user) {
        startPersonalPageActivity(context, user);
    }

    /** detail carries the launch flags; the post goes in as "postContentEntry". */
    public static void startPostDetailActivity(Context context, Intent detail, TRPostContentEntry entry) {
        // setClass replaces any component already set on detail, so a reused intent always lands
        // on the detail screen.
        detail.setClass(context, TRPostDetailActivity.class);
        detail.putExtra("postContentEntry", entry);
        start(context, detail);
    }

    /**
     * Goes straight to startActivityForResult instead of start, so no NEW_TASK flag is added; the
     * result reaches activity's onActivityResult with requestCode.
     */
    public static void startPostDetailActivityForResult(Activity activity, Intent detail, TRPostContentEntry entry, int requestCode) {
        detail.setClass(activity, TRPostDetailActivity.class);
        detail.putExtra("postContentEntry", entry);
        activity.startActivityForResult(detail, requestCode);
    }

    public static void startPhotoActivity(Context context, TRPostContentEntry entry, int position, boolean fromDetail) {
        // position and fromDetail travel unchanged as extras of the same names.
        start(context, new Intent(context, TRPhotoActivity.class)
                .putExtra("postContentEntry", entry)
                .putExtra("position", position)
                .putExtra("fromDetail", fromDetail));
    }

    /** The posts of the entry's category. */
    public static void startCategoryActivity(Context context, TRPostContentEntry entry) {
        start(context, new Intent(context, TRCategoryActivity.class).putExtra("postContentEntry", entry));
    }

    /** A settings content list (history, likes, collects, saved, my posts) by its page type. */
    public static void startPage(Context context, int contentType) {
        start(context, new Intent(context, TRSettingContentActivity.class).putExtra("setting_content_type", contentType));
    }

    /**
     * Loads a post by id and type (1 video, 2 image-text, 3 text) in TRWebActionActivity, which
     * opens it; intent carries the launch flags.
     */
    public static void startWebActionActivity(Context context, Intent intent, String contentId, int type) {
        intent.setClass(context, TRWebActionActivity.class);
        intent.putExtra("extra_content_id", contentId);
        // Turns the number into the string TRWebActionActivity reads: 1 gives "video", 2 gives
        // "image-text", and any other value, not only 3, gives "text", e.g. type 5 is sent as
        // "text".
        intent.putExtra("extra_content_type", type == 1 ? "video" : type == 2 ? "image-text" : "text");
        start(context, intent);
    }

    public static void startReportPostActivity(Context context, long postId, int dataType) {
        start(context, new Intent(context, TRReportActivity.class)
                .putExtra("reportPost", true).putExtra("postId", postId).putExtra("dataType", dataType));
    }

    public static void startReportUserActivity(Context context, String userId) {
        start(context, new Intent(context, TRReportActivity.class)
                .putExtra("reportUser", true).putExtra("userId", userId));
    }

    public static void startWebPage(Context context, String url) {
        // An ActivityNotFoundException from a URL no app can view reaches the caller, since
        // nothing here catches it.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPlayStoreListing(Context context) {
        String pkg = context.getPackageName();
        try {
            // Tries the store app's market scheme first; when no app handles it, the same
            // package's listing opens as the store's web page instead.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * An official notice opens what it names: a post by id (video, image, text), a topic, or a web
     * address; msgExtra holds the id or address and msgData the text.
     */
    public static void handleMessageClick(TRMsgEntry msg, Context context) {
        String type = msg.getMsgType();
        String extra = msg.getMsgExtra();
        // A topic notice needs msgExtra to be a whole number; a null or non-numeric extra makes
        // parseInt throw, and the click then opens nothing.
        if ("topic".equals(type)) {
            int topicId;
            try {
                topicId = Integer.parseInt(extra);
            } catch (NumberFormatException e) {
                return;
            }
            start(context, new Intent(context, TRTopicActivity.class)
                    .putExtra("topic_id", topicId)
                    .putExtra("topic_name", msg.getMsgData())
                    .putExtra("official_notification_flag", true));
        } else if ("url".equals(type)) {
            // An address no app can view is only logged, so such a notice does not crash the
            // click.
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(extra)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("video".equals(type) || "image".equals(type) || "text".equals(type)) {
            // The notice type "image" becomes the "image-text" value TRWebActionActivity expects,
            // while "video" and "text" pass as they are; any type matching no branch opens
            // nothing.
            start(context, new Intent(context, TRWebActionActivity.class)
                    .putExtra("extra_content_id", extra)
                    .putExtra("extra_content_type", "image".equals(type) ? "image-text" : type)
                    .putExtra("official_notification_flag", true)
                    .putExtra("fromInner", true));
        }
    }
}
