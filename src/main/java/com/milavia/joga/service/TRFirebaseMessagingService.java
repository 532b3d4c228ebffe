/*
 * Receives Firebase messages and tokens and turns push data into custom notifications. Each
 * incoming data map goes to both ShowMsgUtils handlers. If the map has a "type" key, it then
 * becomes a PushPayload whose kind decides whether a notification is shown and under which id; a
 * null message or data map yields a fixed default notification instead. pushPostContent builds the
 * same kind of map locally from a TRPostContentEntry with notiType 200, 201 or 202.
 * showNotification fills the RemoteViews, builds the click intent, posts on the API 26+ or compat
 * path and records stats, using the static notificationCounts to rotate ids per kind.
 */
package com.milavia.joga.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RemoteViews;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.d.BitmapCache;
import com.milavia.components.d.BitmapUtils;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.activity.TRDownloadActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.activity.TRPostDetailActivity;
import com.milavia.joga.activity.TRTopicActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.data.PostCache;
import com.milavia.joga.helper.DeviceUtil;
import com.milavia.joga.manager.PushReachManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.push.ShowMsgUtils;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.view.TRRemoteViews;
import com.funny.joga.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * 自定义远程通知消息接受类
 */

public class TRFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Last id slot used per payload kind, from 0 to 10. A kind not yet seen reads as 0, so its
     * first notification takes slot 1. Being static, the rotation lasts for the life of the
     * process.
     */
    public static SparseIntArray notificationCounts = new SparseIntArray();

    /**
     * Fallback content for notiType 201 when the post has no description. pushPostContent picks an
     * entry with random.nextInt(4), so the array must keep at least four entries.
     */
    public static String[] funnyTexts = new String[]{
            "I bet you didn’t see this before...",
            "This can definitely make you laugh ass off!",
            "Lol this is so funny!",
            "Nice dude."
    };

    private static Random random = new Random();

    /**
     * Stats and logging run for every call, even a null message, before the null check. The
     * boolean from handleDataMessage is not used.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        ActiveStats.trackServiceActive();

        AppState.logPush("onMessageReceived " + remoteMessage);

        if (remoteMessage == null || remoteMessage.getData() == null) {
            showDefaultNotification();
            return;
        }

        Map<String, String> data = remoteMessage.getData();

        // Every non-null data map reaches both ShowMsgUtils handlers, whether or not it later
        // yields a notification.
        ShowMsgUtils.handlePushMessage(data);

        ShowMsgUtils.handleMsgMessage(data);

        handleDataMessage(data);
    }

    @Override
    public void onNewToken(String s) {
        AppState.logPush("onNewToken");
        // The refreshed token is passed straight to FcmRegistrar.
        FcmRegistrar.registerFcm(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    /**
     * Returns true only when a notification was started. Maps without "type" are neither counted
     * nor shown. notiType 0 means kind comes from type alone, so an unknown type such as "poll"
     * leaves kind 0 and shows nothing.
     */
    private boolean handleDataMessage(Map<String, String> data) {
        if (data.containsKey("type")) {
            PushStats.trackPush("fcm_reach");
            PushPayload payload = new PushPayload(data, 0);
            if (payload.getKind() > 0) {
                showPushNotification(payload);
                return true;
            }
        }
        return false;
    }

    /**
     * Remote payloads have no post entry and are saved to PostCache first; payloads from
     * pushPostContent already carry one and skip that step. With a non-blank icon, the
     * notification waits for the download callback. Otherwise it is shown at once, and any
     * exception there is replaced by the default notification.
     */
    public static void showPushNotification(PushPayload payload) {

        if (payload.getPostContentEntry() == null)
            PostCache.getInstance().savePost(payload);

        if (!StringUtils2.isBlankOrNull(payload.getIcon())) {
            loadIconAndNotify(payload);
        }
        else {
            try {
                showNotification(payload, null);
            } catch (Exception e) {
                showDefaultNotification();
            }
        }
    }

    /**
     * Fetches the icon through ServerApi. notifyAndPost returns without notifying on a null
     * result; otherwise it decodes the raw bytes and shows the notification with that bitmap. post
     * shows the notification without an icon.
     */
    public static void loadIconAndNotify(final PushPayload payload) {
        ServerApi.fetchUrl(TRApplication.getInstance(), payload.getIcon(), new ItemNotifier() {

            @Override
            public void notifyAndPost(ApiResponse result) {
                super.notifyAndPost(result);
                if (result == null)
                    return;
                InputStream ins = null;
                try {
                    ins = new ByteArrayInputStream(result.getRawBytes());
                    // BitmapFactory returns null for bytes it cannot decode, so the notification
                    // then takes the no-icon branch of fillRemoteViews.
                    Bitmap iconBitmap = BitmapFactory.decodeStream(ins);
                    showNotification(payload, iconBitmap);
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void post(ApiResponse result) {
                super.post(result);
                showNotification(payload, null);
            }
        });
    }

    /**
     * Builds the custom views, a per-kind rotating id and the click intent, then posts through the
     * API 26+ channel path or the compat path. Afterwards it records a show stat chosen by
     * notiType. The bitmap may be null.
     */
    public static void showNotification(PushPayload payload, Bitmap iconBitmap) {

        NotificationManager manager = (NotificationManager) TRApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        TRRemoteViews contentView = new TRRemoteViews(TRApplication.getInstance().getPackageName(), R.layout.cw);
        fillRemoteViews(contentView, payload, iconBitmap, false);

        TRRemoteViews largeContentView = null;
        // The second view is built only when an icon was loaded and large is true. large defaults
        // to true unless the data map says otherwise, and pushPostContent always sets it to false.
        if (iconBitmap != null && payload.isLarge()) {
            largeContentView = new TRRemoteViews(TRApplication.getInstance().getPackageName(), R.layout.cx);
            fillRemoteViews(largeContentView, payload, iconBitmap, true);
        }

        // groupId cycles 1 to 10, then 0, then 1 again. For kind 2 the ids run 23, 24 ... 32, 22,
        // 23, so up to eleven notifications per kind stay visible before an id is reused and
        // replaced.
        int groupId = notificationCounts.get(payload.getKind());
        if (groupId > 9)
            groupId = -1;
        groupId += 1;
        notificationCounts.put(payload.getKind(), groupId);
        // With groupId kept between 0 and 10, kind k uses ids 11k to 11k + 10, so the ranges of
        // different kinds do not overlap. For example, kind 10 uses 110 to 120.
        int notificationId = payload.getKind() * 11 + groupId;

        Intent intent = buildIntent(TRApplication.getInstance(), payload);

        // groupId is the request code, so with FLAG_UPDATE_CURRENT an existing matching
        // PendingIntent with the same code receives these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(TRApplication.getInstance(), groupId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Download notices go to a "download" channel and all others to "push". On API 26+ the
            // channel must exist before notify.
            String push = payload.isDownloadNotice() ? "download" : "push";

            NotificationChannel channel = new NotificationChannel(
		            push, "Joga",
                    NotificationManager.IMPORTANCE_HIGH);

            AppState.logPush("NotificationChannel " + channel);

            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(TRApplication.getInstance(), push)
                    .setContentTitle("Title")
                    .setSmallIcon(R.drawable.kl)
                    .setContentTitle(payload.getTitle())
                    .setContentText(payload.getContent())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            // Download notices stay outside the "push" group.
            if (!payload.isDownloadNotice()) {
                builder.setGroupSummary(false)
                        .setGroup("push");
            }

            // When DeviceUtil asks for it, contentView becomes only the expanded view and any
            // large view goes unused.
            if (DeviceUtil.useBigContentViewOnly()) {
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setCustomContentView(contentView)
                        .setCustomHeadsUpContentView(contentView);
                if (largeContentView != null)
                    builder.setCustomBigContentView(largeContentView);
            }
            Notification notification = builder.build();
            manager.notify(notificationId, notification);
        } else {
            // The small icon differs below API 24.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(TRApplication.getInstance())
                    .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? R.drawable.kz : R.drawable.kl)
                    .setContentIntent(contentIntent)
                    .setContentTitle((CharSequence) payload.getTitle())
                    .setContentText((CharSequence) payload.getContent())
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setPriority(2)
                    .setVisibility(1);

            // On this compat path, grouping is applied only on API 24 and up.
            if (!payload.isDownloadNotice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setGroupSummary(false)
                        .setGroup("push");
            }

            if (DeviceUtil.useBigContentViewOnly()) {
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setCustomContentView(contentView).setCustomHeadsUpContentView(contentView);
                if (largeContentView != null)
                    builder.setCustomBigContentView(largeContentView);
            }

            Notification notification = builder.build();
            manager.notify(notificationId, notification);
        }

        // The checks run in order. notiType 200 and 201 each log their own event; other
        // non-download payloads log trackPushShow and store the show time; download notices record
        // nothing.
        if (payload.isOfflineNotice()) {
            PushStats.trackPush("download_notice_show");
        } else if (payload.isFcmNotice()) {
            PushStats.trackPush("fcm_notice_show");
        } else if (!payload.isDownloadNotice()) {
            PushStats.trackPushShow(payload);
            long t = System.currentTimeMillis();
            PreferenceStore.setPushNoticeShowTime(t);
            AppState.logPush("notify showTime = " + t);
        }

        AppState.logPush("showNotification nid = " + notificationId);
    }

    /**
     * Sets the shared texts, including the current HH:mm time. The isLarge path sets the bitmap as
     * given, and showNotification requests that path only with a non-null icon. The normal path
     * rounds the icon with roundCorners at 16.0, keeping the unrounded one if that throws; with no
     * icon it pads one view and hides another. Download notices also hide the time view and one
     * more view.
     */
    private static void fillRemoteViews(RemoteViews bannerView,
                                        PushPayload payload,
                                        Bitmap iconBitmap,
                                        boolean isLarge) {
        if (bannerView == null)
            return;
        bannerView.setTextViewText(R.id.sw, TRApplication.getInstance().getString(R.string.a_));
        bannerView.setTextViewText(R.id.ur, currentTimeText());
        bannerView.setTextViewText(R.id.us, payload.getTitle());
        bannerView.setTextViewText(R.id.t2, payload.getContent());
        if (payload.isVideo())
            bannerView.setViewVisibility(R.id.fa, View.VISIBLE);

        if (isLarge) {
            bannerView.setImageViewBitmap(R.id.ic, iconBitmap);
            bannerView.setViewVisibility(R.id.fd, View.VISIBLE);
        } else {
            if (iconBitmap != null) {
                try {
                    iconBitmap = BitmapUtils.roundCorners(iconBitmap, 16.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bannerView.setImageViewBitmap(R.id.ic, iconBitmap);
                bannerView.setViewVisibility(R.id.fd, View.VISIBLE);
            } else {
                int padding = TRApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.h_);
                bannerView.setViewPadding(R.id.fc, padding, 0, padding, 0);
                bannerView.setViewVisibility(R.id.fd, View.GONE);
            }
        }
        if (payload.isDownloadNotice()) {
            bannerView.setViewVisibility(R.id.ur, View.GONE);
            bannerView.setViewVisibility(R.id.fb, View.GONE);
        }
    }

    /**
     * Post-entry payloads carry notiType as an extra. They open TRPostDetailActivity with the
     * entry for 201, or TRDownloadActivity for 200 and 202. Remote payloads carry fromPushNoti and
     * open a URI, a topic, a link or TRMainActivity, and only they get FLAG_ACTIVITY_NEW_TASK.
     */
    private static Intent buildIntent(Context context, PushPayload payload) {
        Intent intent = new Intent();
        if (payload.hasPostContent()) {
            intent.putExtra("fromLocalNotiType", payload.getNotiType());
            if (payload.isFcmNotice()) {
                intent.putExtra("postContentEntry", payload.getPostContentEntry());
                intent.setClass(context, TRPostDetailActivity.class);
            } else if (payload.isOfflineNotice()) {
                intent.setClass(context, TRDownloadActivity.class);
            } else if (payload.isDownloadNotice()) {
                intent.setClass(context, TRDownloadActivity.class);
            }
        } else {
            intent.putExtra("fromPushNoti", true);

            if (payload.isMedia()) {
                String itemId = payload.getId();
                // Video, imageText and text payloads open through this custom-scheme URI with id
                // and type parameters rather than a named activity.
                intent.setData(Uri.parse("jogalauncher://start?id=" + itemId + "&type=" + PushStats.pushTypeFromCode(payload.getKind())));
            } else if (payload.isTopic()) {
                intent.putExtra("topic_name", payload.getTopicName());
                // Integer.parseInt throws on a missing or non-numeric tid. On the direct path,
                // showPushNotification catches that and shows the default notification.
                intent.putExtra("topic_id", Integer.parseInt(payload.getTopicId()));
                intent.setClass(context, TRTopicActivity.class);
            } else if (payload.isLink()) {
                // setAction returns this same Intent, so data and intent are one object, carrying
                // the Play Store package until the check below.
                Intent data = intent.setAction(Intent.ACTION_VIEW);
                data.setData(Uri.parse(payload.getLink()));
                data.setPackage("com.android.vending");
                // Without the Play Store, open the link with any app that handles it
                if (context.getPackageManager() == null || intent.resolveActivity(context.getPackageManager()) == null)
                    intent.setPackage(null).setAction(Intent.ACTION_VIEW).setData(Uri.parse(payload.getLink()));
                else
                    intent = data;
            } else {
                intent.setClass(context, TRMainActivity.class);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Uses fixed id 1 and request code 0, so each call replaces the previous default notification.
     * On API 26+ it uses the "push" channel, created here with default importance.
     */
    public static void showDefaultNotification() {

        Intent intent = new Intent();

        intent.setClass(TRApplication.getInstance(), TRMainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(TRApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) TRApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
		            "push", "Joga",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(TRApplication.getInstance(), "push")
                    .setContentTitle("Title")
                    .setSmallIcon(R.drawable.kl)
                    .setContentTitle(TRApplication.getInstance().getString(R.string.hn))
                    .setContentText(TRApplication.getInstance().getString(R.string.hm))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            manager.notify(1, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(TRApplication.getInstance())
                    .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? R.drawable.kz : R.drawable.kl)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle((CharSequence) TRApplication.getInstance().getString(R.string.hn))
                    .setContentText((CharSequence) TRApplication.getInstance().getString(R.string.hm));
            manager.notify(1, builder.build());
        }
    }

    /**
     * Built from a string map plus notiType. kind is 1 to 5 from type (video, imageText, text,
     * topic, link, case-insensitive) and 0 for any other type. It is then overridden to 10, 11 or
     * 12 for notiType 201, 200 or 202.
     */
    public static class PushPayload {
        String id;
        String content;
        String type;
        String title;
        String icon;
        String topicId;
        String topicName;
        String link;
        boolean large = true;
        int kind;
        int notiType;
        TRPostContentEntry postContentEntry;

        public PushPayload(Map<String, String> data, int notiType) {
            setId(data.get("id"));
            setTitle(replacePlaceholders(data.get("title")));
            setContent(replacePlaceholders(data.get("content")));
            setIcon(data.get("icon"));
            setType(data.get("type"));
            setTopicId(data.get("tid"));
            setTopicName(data.get("tname"));
            setLink(data.get("link"));
            // large changes only when the key is present, and any value other than "true" in any
            // case makes it false.
            if (data.containsKey("large"))
                large = "true".equalsIgnoreCase(data.get("large"));
            if (isVideo())
                setKind(1);
            else if (isImageText())
                setKind(2);
            else if (isText())
                setKind(3);
            else if (isTopic())
                setKind(4);
            else if (isLink())
                setKind(5);
            setNotiType(notiType);
            // For example, type "video" with notiType 201 first gets kind 1, then 10.
            if (isFcmNotice())
                setKind(10);
            else if (isOfflineNotice())
                setKind(11);
            else if (isDownloadNotice())
                setKind(12);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isLarge() {
            return large;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public boolean isVideo() {
            return "video".equalsIgnoreCase(type);
        }

        public boolean isImageText() {
            return "imageText".equalsIgnoreCase(type);
        }

        public boolean isText() {
            return "text".equalsIgnoreCase(type);
        }

        public boolean isMedia() {
            return isVideo() || isImageText() || isText();
        }

        public boolean isTopic() {
            return "topic".equalsIgnoreCase(type);
        }

        public boolean isLink() {
            return "link".equalsIgnoreCase(type);
        }

        public TRPostContentEntry getPostContentEntry() {
            return postContentEntry;
        }

        public void setPostContentEntry(TRPostContentEntry postContentEntry) {
            this.postContentEntry = postContentEntry;
        }

        public int getNotiType() {
            return notiType;
        }

        public void setNotiType(int notiType) {
            this.notiType = notiType;
        }

        public boolean hasPostContent() {
            return getPostContentEntry() != null;
        }

        /**
         * Remote payloads use notiType 0, so all three notice checks are false for them.
         */
        public boolean isFcmNotice() {
            return notiType == 201;
        }

        public boolean isOfflineNotice() {
            return notiType == 200;
        }

        public boolean isDownloadNotice() {
            return notiType == 202;
        }
    }

    /**
     * Replaces ${joga_name} with the logged-in user's name and drops any other ${joga_*} placeholder.
     */
    public static String replacePlaceholders(String value) {
        // Blank or null values are returned unchanged.
        if (StringUtils2.isBlankOrNull(value))
            return value;

        // Falls back to "Joger" when logged out, when no user JSON is stored, when the stored name
        // is blank, or when parsing throws.
        String name = "Joger";

        try {
            if (UserSession.isLoggedIn()) {
                String lastUserJson = PreferenceStore.getLastUserJson();
                if (!StringUtils2.isBlankOrNull(lastUserJson)) {
                    TRUserEntry userEntry = new TRUserEntry(new JSONObject(lastUserJson));
                    if (!StringUtils2.isBlankOrNull(userEntry.getUserName()))
                        name = userEntry.getUserName();
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // joga_name must be replaced first or the general pattern would delete it. Example:
            // "Hi ${joga_name}${joga_x}" becomes "Hi Joger" when logged out. The name is quoted so
            // $ and \ in it are taken literally; if a step throws, the value keeps what was
            // replaced before it.
            value = value.replaceAll("\\$\\{joga_name\\}", Matcher.quoteReplacement(name));
            // Only letters, digits and underscores may sit between joga_ and the closing brace, so
            // "${joga-x}" is left as it is.
            value = value.replaceAll("\\$\\{joga_[A-Za-z0-9_]*\\}", "");
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * Uses the default time zone and a 24-hour clock, and Locale.US keeps ASCII digits; for
     * example, 9:05 pm gives "21:05".
     */
    public static String currentTimeText() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Does nothing for a null entry or for a notiType other than 200, 201 or 202. The map it
     * builds goes through PushPayload like remote data, so the placeholders in titles and content
     * are replaced there. The attached entry makes buildIntent take the post branch.
     */
    public static void pushPostContent(TRPostContentEntry postContentEntry, final int notiType) {

        PushReachManager.log("postContentEntry " + postContentEntry + " ; notiType = " + notiType);

        if (postContentEntry != null) {
            Map<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(postContentEntry.getPostId()));
            // An entry of any other data type gets no "type" and no icon, so its kind comes only
            // from the notiType override.
            if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                data.put("type", "video");
                // Uses the thumbnail first and falls back to the video image when the thumbnail is
                // blank.
                String icon = postContentEntry.getVideoEntry().getVideoInfo().getVideoThumbnail();
                if (StringUtils2.isBlankOrNull(icon))
                    icon = postContentEntry.getVideoEntry().getVideoInfo().getVideoImage();
                data.put("icon", icon);
            } else if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                data.put("type", "imageText");
                data.put("icon", postContentEntry.getImageTextEntry().getArticleInfo().getArticleThumbnail());
            } else if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT) {
                data.put("type", "text");
            }
            data.put("large", "false");

            if (notiType == 201) {
                data.put("title", "Hi ${joga_name}");
                String desc = postContentEntry.getPostDesc();
                // random.nextInt(4) yields 0 to 3, picking one of the four funnyTexts.
                data.put("content", StringUtils2.isBlankOrNull(desc) ? funnyTexts[random.nextInt(4)] : desc);
            } else if (notiType == 200) {
                data.put("title", "Play this video without network");
                String desc = postContentEntry.getPostDesc();
                data.put("content", StringUtils2.isBlankOrNull(desc) ? "@${joga_name} videos can be played without Internet in Joga!" : desc);
            } else if (notiType == 202) {
                data.put("title", "Download successfully!");
                String desc = postContentEntry.getPostDesc();
                data.put("content", StringUtils2.isBlankOrNull(desc) ? "Watch now" : ("Watch now: " + desc));
            } else {
                return;
            }

            PushPayload payload = new PushPayload(data, notiType);

            // Set after construction. With it, showPushNotification skips PostCache and
            // buildIntent opens the post or download screen.
            payload.setPostContentEntry(postContentEntry);

            if (!StringUtils2.isBlankOrNull(payload.getIcon())) {
                PushReachManager.log("getIcon " + payload.getIcon());
                // A usable cached bitmap is shown at once with no download; otherwise
                // showPushNotification fetches the icon or shows none.
                Bitmap iconBitmap = getCachedIcon(payload.getIcon());
                PushReachManager.log("iconFromCache = " + iconBitmap);
                if (iconBitmap != null) {
                    showNotification(payload, iconBitmap);
                    return;
                }
            }

            PushReachManager.log("pushData " + payload.getId() + " " + payload.getType() + " ; notiType = " + notiType);
            showPushNotification(payload);
        }
    }

    /**
     * Returns null on a cache miss, a recycled bitmap or any exception from the cache.
     */
    public static Bitmap getCachedIcon(String imageUrl) {
        try {
            Bitmap iconBitmap = BitmapCache.getBitmap(imageUrl);
            if (iconBitmap != null && !iconBitmap.isRecycled())
                return iconBitmap;
        } catch (Exception ignored) {
        }
        return null;
    }
}
