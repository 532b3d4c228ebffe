/*
 * Turns push data maps into system notifications and registers the push token with the server.
 * handlePushMessage and handleMsgMessage each accept a map only when its fcmSource matches. Each
 * then raises the stored unread count, posts an update event on the main thread and builds a
 * notification. Social pushes go through showPushNotification, which may first fetch an image with
 * Fresco; operational messages go through showMsgNotification. Both paths end in postNotification,
 * which reads the static title, showComment and commentText fields, so those must be set before it
 * runs. The two permission checks use reflection on platform notification services.
 */
package com.milavia.joga.push;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.entry.TRPushMessageEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRTopicActivity;
import com.milavia.joga.activity.TRWebActionActivity;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理FCM
 */

public final class ShowMsgUtils {

    /**
     * Next id passed to notify. It is incremented after every post, so each notification gets its
     * own id starting at 1000 and earlier ones are not replaced.
     */
    private static int notificationId = 1000;
    /**
     * These three fields are shared state. buildTitle or showMsgNotification sets them, and
     * postNotification reads them later, possibly after an asynchronous image fetch has finished.
     */
    private static boolean showComment = false;
    private static String commentText = "";
    private static String title = "";

    /**
     * Fills the click intent, sets the title fields and then either posts at once or loads an
     * image first. Everything up to the fetch runs on the caller's thread.
     */
    private static void showPushNotification(TRPushMessageEntry pushMessageEntry) {
        String pushType = pushMessageEntry.getContentType();
        Context context = TRApplication.getInstance();
        String articleId = null;
        String articleImageUrl = null;
        String articleType = null;
        TRPushMessageEntry.Video video = pushMessageEntry.getVideo();
        TRPushMessageEntry.Article article = pushMessageEntry.getArticle();
        // When both an article and a video are present, the article wins. The video path never
        // sets articleType.
        if (article != null) {
            commentText = article.getCommentContent();
            articleId = article.getArticleId();
            articleImageUrl = article.getArticleImage();
            articleType = article.getArticleType();
        } else if (video != null) {
            commentText = video.getCommentContent();
            articleId = video.getVideoId();
            articleImageUrl = video.getVideoImage();
        }

        Intent pushIntent = new Intent(context, TRWebActionActivity.class);
        pushIntent.putExtra("notification_flag", true);
        pushIntent.putExtra("extra_content_type", pushType);
        pushIntent.putExtra("extra_content_id", articleId);

        pushIntent.putExtra("extra_msg_id", pushMessageEntry.getMsgId());
        pushIntent.putExtra("msgCommentId", pushMessageEntry.getCommentId());
        pushIntent.putExtra("msgReplyId", pushMessageEntry.getReplyId());

        final TRPushMessageEntry.User fromUser = pushMessageEntry.getUser();
        // Returns without posting when there is no sender, but commentText has already been
        // overwritten by then.
        if (fromUser == null) {
            return;
        }
        String fromUserName = fromUser.getUserName();
        String msgType = pushMessageEntry.getMsgType();

        // Only follow messages pass the sender's id in the intent.
        if ("follow".equalsIgnoreCase(msgType)) {
            pushIntent.putExtra("extra_user_id", fromUser.getUserId());
        }
        // Must run before title and showComment are read by the views below and by
        // postNotification.
        buildTitle(context, fromUserName, msgType);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dx);
        // The time shown is when the notification is built, not when the message was sent.
        views.setTextViewText(R.id.ur, formatTime());
        views.setTextViewText(R.id.ut, title);

        if (showComment) {
            views.setTextViewText(R.id.t8, commentText);
            views.setViewVisibility(R.id.t8, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.t8, View.GONE);
        }

        // Follow messages and text articles post at once with the ic view gone. Every other case
        // loads articleImageUrl first; for example, msgType like_video with a video fetches the
        // image before posting.
        boolean textOrFollow = "follow".equalsIgnoreCase(msgType)
                || (article != null && "text".equals(articleType));
        if (textOrFollow) {
            views.setViewVisibility(R.id.ic, View.GONE);
            postNotification(pushIntent, manager, views);
        } else {
            views.setViewVisibility(R.id.ic, View.VISIBLE);
            loadImageThenNotify(articleImageUrl, pushIntent, manager, views);
        }
    }

    /**
     * Maps msgType to a title string formatted with the sender's name, and decides whether the
     * comment text is shown. Comment and reply types show it; likes and follow do not. An unlisted
     * type changes neither field, so the values from the previous call stay. A null msgType makes
     * the String switch throw NullPointerException.
     */
    private static void buildTitle(Context context, String fromUserName, String msgType) {
        switch (msgType) {
            case "comment_article":
                showComment = true;
                title = context.getString(R.string.ho, fromUserName);
                break;
            case "reply_article":
                showComment = true;
                title = context.getString(R.string.ho, fromUserName);
                break;
            case "like_article":
                showComment = false;
                title = context.getString(R.string.hr, fromUserName);
                break;
            case "follow":
                showComment = false;
                title = context.getString(R.string.hq, fromUserName);
                break;
            case "like_video":
                showComment = false;
                title = context.getString(R.string.hr, fromUserName);
                break;
            case "comment_video":
                showComment = true;
                title = context.getString(R.string.ho, fromUserName);
                break;
            case "reply_video":
                showComment = true;
                title = context.getString(R.string.ho, fromUserName);
                break;
        }
    }

    /**
     * 使用fresco框架 加载通知栏图片
     */
    private static void loadImageThenNotify(String url, final Intent pushIntent,
                                            final NotificationManager manager,
                                            final RemoteViews views) {

        final Context context = TRApplication.getInstance();
        // Progressive rendering may deliver intermediate bitmaps before the final one;
        // deployRequest posts only for the finished result.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        deployRequest(dataSource, views, context, pushIntent, manager);
    }

    private static void deployRequest(final DataSource<CloseableReference<CloseableImage>> dataSource,
                                      final RemoteViews views,
                                      final Context context,
                                      final Intent pushIntent,
                                      final NotificationManager manager) {
        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result, so
        // postNotification may run off the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // Each intermediate bitmap replaces the previous one on the views. Only the result
                // that arrives once the source is finished triggers a post, so progressive updates
                // still yield one notification.
                views.setImageViewBitmap(R.id.ic, bitmap);
                if (dataSource.isFinished()) {
                    postNotification(pushIntent, manager, views);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // On failure a bundled drawable is set in place of the image, and the notification
                // is still posted.
                views.setImageViewBitmap(R.id.ic, BitmapFactory.decodeResource(context.getResources(), R.drawable.kz));
                Logger.debug("TRShowMsgUtils", "down img onFailureImpl");
                postNotification(pushIntent, manager, views);
            }
        }, CallerThreadExecutor.getInstance());
        // Posting waits for the fetch: the notification is posted once the final image or the
        // fallback has been set on views.
    }

    /**
     * 发送通知
     */
    private static void postNotification(Intent pushIntent, NotificationManager manager, RemoteViews views) {
        Context context = TRApplication.getInstance();
        // The millisecond clock cast to int gives a request code that usually differs between
        // posts, so each PendingIntent stays separate. The cast keeps only the low 32 bits; for
        // example, 1700000000123 becomes -807049093.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent clickIntent = PendingIntent
                .getActivities(TRApplication.getInstance(), requestCode, new Intent[]{pushIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//区分渠道
            String name = context.getString(R.string.a_);
            // On API 26 and above the channel is created again on every post. IMPORTANCE_LOW shows
            // the notification without sound.
            NotificationChannel channel = new NotificationChannel("channel_msg", name, NotificationManager.IMPORTANCE_LOW);
            // With no manager nothing is posted, yet the stat at the end is still tracked.
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(context, "channel_msg");
                builder.setSmallIcon(R.drawable.kl);
                builder.setContentTitle(title);
                // The collapsed text is the comment only for comment and reply types. The custom
                // views are used as the expanded content.
                if (showComment) {
                    builder.setContentText(commentText);
                }
                builder.setCustomBigContentView(views);
                builder.setAutoCancel(true);
                builder.setContentIntent(clickIntent);
                builder.build();

                Notification notification = builder.build();
                final int notificationIdTemp = notificationId++;
                manager.notify(notificationIdTemp, notification);
            }
        } else {
            // Below API 26 the channel id has no effect. Instead, priority HIGH is set, plus
            // public lock-screen visibility on API 21 and above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_msg");
            builder.setSmallIcon(R.drawable.kl);
            builder.setContentTitle(title);
            if (showComment) {
                builder.setContentText(commentText);
            }
            builder.setCustomBigContentView(views);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setContentIntent(clickIntent);
            builder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            if (manager != null) {
                final Notification notification = builder.build();
                final int notificationIdTemp = notificationId++;
                manager.notify(notificationIdTemp, notification);
            }
        }
        // Tracked in both branches, even when manager is null and nothing was shown.
        PushStats.trackPush("notification_show");
    }

    /**
     * 请求服务器注册FCM Token
     */
    public static void registerFcmToken(final String token) {
        // The token is sent only for a logged-in user. Otherwise nothing is sent and the stored
        // flag is left as it is.
        boolean loginSuccess = UserSession.isLoggedIn();
        AppState.logPush("registerFcmToken " + loginSuccess);
        if (loginSuccess) {
            final Context context = TRApplication.getInstance();
            ServerApi.registerPushToken(context, token, new ItemNotifier() {
                @Override
                public void notifyAndPost(final ApiResponse response) {
                    super.notifyAndPost(response);
                    JSONObject resultJson = response.toJson();
                    // Success needs a non-null JSON body and code 1000; only then is the token
                    // marked as registered. Any other code leaves the flag unchanged.
                    if (resultJson != null && response.getCode() == 1000) {
                        Log.d("TRShowMsgUtils", " token onSuccess");
                        //注册成功，记录Token注册状态
                        PreferenceStore.setFcmTokenEnable(true);
                    }
                }

                @Override
                public void post(ApiResponse response) {
                    // This override only logs; the stored flag is not cleared.
                    super.post(response);
                    Log.d("TRShowMsgUtils", " token onError");
                }
            });
        }
    }

    /**
     * 发起 本地通知
     */
    public static boolean handlePushMessage(Map<String, String> dataMap) {
        TRPushMessageEntry pushMessage = null;
        // Accepts the map only when fcmSource equals one, ignoring case. A null map or any other
        // source returns false with no side effects.
        if (dataMap != null) {
            String body = dataMap.get("fcmSource");
            if ("one".equalsIgnoreCase(body)) {
                pushMessage = new TRPushMessageEntry(dataMap);
            }
        }
        if (pushMessage != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The count is raised before the event is queued, so a main-thread listener handling
            // the event sees the new value.
            PreferenceStore.setUnreadMessageCount(PreferenceStore.getUnreadMessageCount() + 1);
            // Posting through the main looper delivers the event on the main thread whatever
            // thread called this. The notification below is built right away and does not wait for
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //主线程发送未读消息更新事件
                    SharedClient.getClient().post(new SimpleData(133));

                }
            });
            showPushNotification(pushMessage);
        }
        return pushMessage != null;
    }

    /**
     * 发起 本地通知
     */

    public static boolean handleMsgMessage(Map<String, String> data) {
        // Accepts only fcmSource all. msgId and msgStatus are parsed only when non-empty, and a
        // non-numeric value throws NumberFormatException out of this method.
        TRMsgEntry msg = null;
        if (data != null) {
            String body = data.get("fcmSource");
            if ("all".equalsIgnoreCase(body)) {
                String msgId = data.get("msgId");
                String msgStatus = data.get("msgStatus");
                msg = new TRMsgEntry();
                if (!TextUtils.isEmpty(msgId)) {
                    msg.setMsgId(Integer.parseInt(msgId));
                }
                if (!TextUtils.isEmpty(msgStatus)) {
                    msg.setMsgStatus(Integer.parseInt(msgStatus));
                }
                msg.setMsgType(data.get("msgType"));
                String msgDataBody = data.get("msgData");
                // A JSONException leaves the user name and extra unset, but the notification is
                // still shown.
                try {
                    JSONObject jsonObject = new JSONObject(msgDataBody);
                    msg.setUserName(jsonObject.optString("officialName"));
                    msg.setMsgExtra(jsonObject.optString("messageExtra"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same unread-count and event steps as handlePushMessage, then the operational
        // notification.
        if (msg != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            PreferenceStore.setUnreadMessageCount(PreferenceStore.getUnreadMessageCount() + 1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //主线程发送未读消息更新事件
                    SharedClient.getClient().post(new SimpleData(133));

                }
            });
            //通知栏消息
            showMsgNotification(msg);
        }
        return msg != null;
    }

    /**
     * 运营消息 通知栏跳转
     */
    private static void showMsgNotification(TRMsgEntry msg) {
        //通知栏显示 统计
        PushStats.trackPush("notification_bar_push_show");
        // Builds the click intent from msgType. Video, image and text open TRWebActionActivity
        // with msgExtra as the content id; topic opens TRTopicActivity with msgExtra parsed as an
        // int; url views msgExtra as a URI. Any other type leaves the intent with no target.
        Context context = TRApplication.getInstance();
        String msgType = msg.getMsgType();
        String msgExtra = msg.getMsgExtra();
        //组合跳转跳出
        Intent pushIntent = new Intent();
        //标记 通知栏
        pushIntent.putExtra("official_notification_flag", true);
        if ("video".equals(msgType) || "image".equals(msgType) || "text".equals(msgType)) {
            pushIntent.setClass(context, TRWebActionActivity.class);
            pushIntent.putExtra("extra_content_type", msgType);
            pushIntent.putExtra("extra_content_id", msgExtra);
        } else if ("topic".equals(msgType)) {
            // A non-numeric msgExtra throws NumberFormatException here.
            pushIntent.putExtra("topic_id", Integer.parseInt(msg.getMsgExtra()));
            pushIntent.setClass(context, TRTopicActivity.class);

        } else if ("url".equals(msgType)) {
            pushIntent.setAction(Intent.ACTION_VIEW);
            pushIntent.setData(Uri.parse(msg.getMsgExtra()));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This layout gets only the time and title, so no image is loaded and the notification
        // posts directly.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.e1);
        views.setTextViewText(R.id.ur, formatTime());
        // Operational messages carry no comment text.
        showComment = false;
        // Must be assigned here because postNotification reads the static title.
        title = context.getString(R.string.hu, msg.getUserName());
        views.setTextViewText(R.id.ut, title);

        postNotification(pushIntent, manager, views);
    }


    /**
     * Formats the current time as 24-hour HH:mm in the default time zone, for example 14:05. A new
     * formatter is created on each call, so no instance is shared between threads.
     */
    private static String formatTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }


    /**
     * 判断是否有通知栏权限
     */
    public static boolean areNotificationsEnabled(Context ct) {
        // On API 26 and above the service-based reflection check is used instead of app ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isNotificationEnabledViaService(ct);
        }
        AppOpsManager mAppOps = (AppOpsManager) ct.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = ct.getApplicationInfo();
        String pkg = ct.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // Reads the hidden OP_POST_NOTIFICATION constant and calls the hidden checkOpNoThrow
            // with op, uid and package. Notifications count as enabled only when the result is
            // MODE_ALLOWED.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(
                    "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass
                    .getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod
                    .invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and reported as disabled.
        return false;
    }

    /**
     * 通过反射查询系统通知服务
     */
    public static boolean isNotificationEnabledViaService(Context ct) {
        boolean enabled = false;
        try {
            NotificationManager mngr = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
            Class serviceManagerClass = mngr.getClass();


            // Calls NotificationManager's private getService, then asks the returned object's
            // areNotificationsEnabledForPackage about this package and uid.
            Method service = serviceManagerClass.getDeclaredMethod("getService");
            service.setAccessible(true);

            Object nMngr = service.invoke(mngr);
            Class nMngrClass = nMngr.getClass();

            ApplicationInfo appInfo = ct.getApplicationInfo();
            String pkg = ct.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Method method = nMngrClass.getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            enabled = (boolean) method.invoke(nMngr, pkg, uid);
            return enabled;
        } catch (Exception e) {
            // Any exception, including a missing method or a null service object, yields false.
            return enabled;
        }
    }
}
