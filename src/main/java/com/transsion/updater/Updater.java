/*
 * Decides whether and how to prompt the user to update the app, using rules stored in Firebase
 * Remote Config. startWithFetch loads the cached config on a single background thread and
 * registers lifecycle callbacks. The first activity start then either fetches fresh config and
 * runs doUpdate on success, or runs doUpdate on the cached rules. doUpdate filters by channel,
 * frequency, interval and version range, then posts a notification or asks the foreground activity
 * to show UpdateDialog, recording each prompt in shared preferences. All state is static and
 * shared by the main thread, the executor and the Firebase callback.
 */
package com.transsion.updater;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.milavia.components.log.Logger;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Updater {
    private static Context appContext;
    /**
     * The most recently started activity, cleared when that activity stops; doUpdate needs it to
     * show a dialog.
     */
    private static Activity currentActivity;
    private static int activityDepth;
    /**
     * Set on the first activity start, so only that start triggers a fetch or an update; stop
     * clears it so a later start triggers one again.
     */
    private static boolean configFetched;
    private static UpdateInfo updateInfo;
    private static SharedPreferences prefs;
    /**
     * The executor has one thread, so tasks run in submission order. The load queued by
     * startWithFetch therefore finishes before any doUpdate queued by a later activity start,
     * which is why updateInfo and prefs are set by then.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static ActivityCallbacks activityCallbacks;
    private static UpdateDialog updateDialog;
    private static boolean ignoreNextUpdate;
    // 渠道，指定渠道才升级
    private static String channel = "";

    private static int reservedCount = 0;
    private static int reservedState = -1;

    /**
     * 启动升级检测模块
     * @param context
     */
    public static void start(Context context) {
        startWithFetch(context, true);
    }

    /**
     * isFetch decides whether the first activity start fetches fresh config before updating or
     * updates straight from the cached config.
     */
    public static void startWithFetch(Context context, boolean isFetch) {
        appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateInfo = loadUpdateInfo();
                prefs = appContext.getSharedPreferences("__update_settings__", Activity.MODE_PRIVATE);
            }
        });
        // Each call replaces the stored callbacks object, so stop can only unregister the one
        // registered last.
        activityCallbacks = new ActivityCallbacks(isFetch);
        ((Application) context.getApplicationContext()).
                registerActivityLifecycleCallbacks(activityCallbacks);
    }


    /**
     * Resets the state, dismisses the update dialog and unregisters the lifecycle callbacks.
     * @param context
     */
    public static void stop(Context context) {
        Logger.debug("Updater", "onActivityDestroyed mActivityDeep == 0");
        // Clearing configFetched lets the next activity start trigger another fetch or update once
        // the callbacks are registered again.
        configFetched = false;
        ignoreNextUpdate = false;
        // Any error from dismissing is ignored, so the callbacks are still unregistered.
        try {
            if (updateDialog != null) {
                if (isDialogShowing()) {
                    updateDialog.dismiss();
                }
                updateDialog = null;
            }
        } catch (Exception ignore) {
        }
        if (activityCallbacks != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
    }

    public static boolean isDialogShowing() {
        return updateDialog != null && updateDialog.isShowing();
    }

    /**
     * Tracks the foreground activity and starts the update flow from the first onActivityStarted.
     */
    static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private boolean upgradeImediate;
        public ActivityCallbacks(boolean upgradeImmediate) {
            upgradeImediate = upgradeImmediate;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            if (!configFetched) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // When true, the fetch comes first and doUpdate runs only if the fetch
                        // succeeds; when false, the rules loaded at start are used.
                        if(upgradeImediate) {
                            doFetchConfig(true);
                        } else {
                            doUpdate();
                        }
                    }
                });
                configFetched = true;
            }
            activityDepth++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityDepth--;
            // Clears the reference only when the current activity is the one stopping. When moving
            // from A to B, B starts before A stops, so an unconditional clear would drop B.
            if (currentActivity != null && currentActivity.equals(activity)) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }


    @Keep
    public static void doFetchConfig(final boolean required) {
        try {
            Logger.debug("Updater", "do fetch config start");
            FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    AppState.logBase("readConfig onComplete " + task.isSuccessful() + " " + task.getException());
                    if (task.isSuccessful()) {
                        Logger.debug("Updater", "get remote config success");
                        FirebaseRemoteConfig.getInstance().activateFetched();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a cached updateVer of 5 and a fetched 6 remove
                                // do_update_times, so the frequency limit starts over for the new
                                // release. last_notify_time is kept, so the interval still
                                // applies.
                                int oldVersion = updateInfo == null ? 0 : updateInfo.getUpdateVer();
                                updateInfo = loadUpdateInfo();
                                if (updateInfo != null && oldVersion < updateInfo.getUpdateVer()) {
                                    // has updated, reset to zero
                                    prefs.edit().remove("do_update_times").apply();
                                }
                                if (required) {
                                    doUpdate();
                                }
                            }
                        });
                    } else {
                        Logger.debug("Updater", "remote config fetch failed");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Updater", "fetch config failed", e);
        }
    }

    /**
     * Applies the latest fetched config and copies app settings into PreferenceStore. It then
     * builds an UpdateInfo from the update keys, returning null when the update JSON cannot be
     * parsed or reading the keys throws.
     */
    private static UpdateInfo loadUpdateInfo() {
        String shareUrl = null;
        FirebaseRemoteConfig.getInstance().activateFetched();
        shareUrl = FirebaseRemoteConfig.getInstance().getString("share_url_release");
        // A blank share URL leaves the stored domain unchanged.
        if (! StringUtils2.isBlankOrNull(shareUrl)) {
            PreferenceStore.setShareDomain(shareUrl);
        }

        try {
            String retentionInterval = FirebaseRemoteConfig.getInstance().getString("retention_interval");
            String liveInterval = FirebaseRemoteConfig.getInstance().getString("live_interval");
            String pushNoticeCheckTime = FirebaseRemoteConfig.getInstance().getString("notice_check_time");
            String downloadsInterval = FirebaseRemoteConfig.getInstance().getString("downloads_interval");


            AppState.logBase(" shareUrl = " + shareUrl
                    + " ; retentionInterval = " + retentionInterval
                    + "; liveInterval = " + liveInterval
                    + "; noticeCheckTime = " + pushNoticeCheckTime
                    + "; downloadsInterval = " + downloadsInterval
            );

            // Integer.parseInt throws on a non-numeric value, which ends this whole block. A bad
            // retention_interval therefore also skips the live, notice-time and downloads
            // settings.
            if (! StringUtils2.isBlankOrNull(retentionInterval)) {
                PreferenceStore.setRetentionInterval(Integer.parseInt(retentionInterval));
            }
            if (! StringUtils2.isBlankOrNull(liveInterval)) {
                PreferenceStore.setLiveInterval(Integer.parseInt(liveInterval));
            }
            if (! StringUtils2.isBlankOrNull(pushNoticeCheckTime)) {
                PreferenceStore.setPushNoticeCheckTime(pushNoticeCheckTime);
            }
            if (! StringUtils2.isBlankOrNull(downloadsInterval)) {
                PreferenceStore.setDownloadsInterval(Integer.parseInt(downloadsInterval));
            }
        } catch (Exception e) {
            AppState.logBase("readConfig exception " + e.getMessage());
        }

        try {

            String jokesBgDeepColorEnable = FirebaseRemoteConfig.getInstance()
                    .getString("jokes_background_deep_color");

            // Any value other than true, ignoring case, stores false, and so does a missing key.
            PreferenceStore.setJokesBgDeepColorEnable("true".equalsIgnoreCase(jokesBgDeepColorEnable));

        } catch (Exception e) {
            AppState.logBase("readConfig exception " + e.getMessage());
        }

        try {
            String update = FirebaseRemoteConfig.getInstance().getString("update_all");
            String updateContent = FirebaseRemoteConfig.getInstance().getString("update_content");
            String updateUrl = FirebaseRemoteConfig.getInstance().getString("update_url");
            String updateChannel = FirebaseRemoteConfig.getInstance().getString("update_channel");
            // In debug mode the rules come from update_test instead of update_all.
            if(AppState.isDebugMode()) {
                update = FirebaseRemoteConfig.getInstance().getString("update_test");
            }
            Logger.debug("Updater", "========= update_all ========");
            Logger.debug("Updater", update);
            Logger.debug("Updater", "========= update_content ========");
            Logger.debug("Updater", updateContent);
            Logger.debug("Updater", "========= update_channel ========");
            Logger.debug("Updater", updateChannel);
            // fromJson returns null for bad JSON, and in that case content, URL and channel are
            // not applied.
            UpdateInfo toReturn = JsonBeanParser.fromJson(update, UpdateInfo.class);
            if (toReturn != null) {
                // update_content always replaces any content from the JSON, while URL and channel
                // replace their JSON values only when non-empty.
                toReturn.setUpdateContent(updateContent);
                if(!TextUtils.isEmpty(updateUrl)) {
                    toReturn.setUpdateUrl(updateUrl);
                }

                if(!TextUtils.isEmpty(updateChannel)) {
                    toReturn.setUpdateChannel(updateChannel);
                }
            }
            return toReturn;

        } catch (Exception ignore) {
            Log.e("Updater", "exception: " + ignore.toString());
        }
        return null;
    }


    /**
     * Shows the update notification or dialog when channel, frequency, interval and version rules allow it.
     */
    private static void doUpdate() {
        Logger.debug("Updater", "do update start");
        if (ignoreNextUpdate) {
            Logger.debug("Updater", "force ignore next update");
            return;
        }
        // updateInfo is null when loading or parsing failed.
        if (updateInfo == null) {
            Logger.debug("Updater", "update info is null, ignore do update");
            return;
        }

        // A non-empty channel limits prompts to builds whose channel matches exactly; an empty one
        // lets every build through.
        if(!TextUtils.isEmpty(updateInfo.getUpdateChannel()) && !updateInfo.getUpdateChannel().equals(channel)) {
            return;
        }

        // Type 3 is exempt from both limits below.
        if (updateInfo.getUpdateType() != 3) {
            // Example: updateFreq 2 allows two prompts; after the second, do_update_times is 2 and
            // this returns. An updateFreq of 0 blocks every non-forced prompt.
            if (prefs.getInt("do_update_times", 0) >= updateInfo.getUpdateFreq()) {
                Logger.debug("Updater", "update times exceed max, max=" + updateInfo.getUpdateFreq());
                return;
            }
            // updateInterval is in days, and multiplying by the long 86400000L keeps the product
            // in long milliseconds. Example: an interval of 3 needs 259200000 ms since
            // last_notify_time. A missing time counts as 0, so the first prompt passes.
            if (System.currentTimeMillis() - prefs.getLong("last_notify_time", 0) < updateInfo.getUpdateInterval() * 86400000L) {
                Logger.debug("Updater", "update interval not expired, need " + updateInfo.getUpdateInterval() + " days, now interval =" +
                        (System.currentTimeMillis() - prefs.getLong("last_notify_time", 0)));
                return;
            }
        }
        try {
            int versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
            // Both bounds are inclusive: with min 10 and max 20, version codes 10 through 20
            // proceed and 21 returns.
            if (versionCode < updateInfo.getUpdateMinVer() || versionCode > updateInfo.getUpdateMaxVer()) {
                Logger.debug("Updater", "update version not match, min=" + updateInfo.getUpdateMinVer() + ", max=" + updateInfo.getUpdateMaxVer() + ", now=" + versionCode);
                return;
            }
            Logger.debug("Updater", "start do update");
            switch (updateInfo.getUpdateType()) {
                case 1: //build notification and to GP
                    Logger.debug("Updater", "do update, notification type");
                    NotificationManager mNotificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // From API 26 a notification needs a channel, so the channel is created here
                    // and set on the builder below.
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel mChannel = new NotificationChannel("update",
                                "notification",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // setPackage limits the intent to the com.android.vending store app, so it
                    // only resolves where that app is installed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The same request code and notification ID are used every time, so a later
                    // prompt replaces the earlier notification and FLAG_UPDATE_CURRENT refreshes
                    // its intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 6636321, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), ResourceIds.LayoutIds.layout_update_notification);
                    Drawable drawable = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).applicationInfo.loadIcon(appContext.getPackageManager());
                    remoteViews.setImageViewBitmap(ResourceIds.ViewIds.iv_custom_icon, toBitmap(drawable));
                    remoteViews.setTextViewText(ResourceIds.ViewIds.tv_custom_content, updateInfo.getUpdateContent());

                    Notification.Builder builder = new Notification.Builder(appContext)
                            .setSmallIcon(android.R.drawable.stat_notify_sync)
                            .setAutoCancel(true)
                            .setContent(remoteViews)
                            .setContentIntent(pendingIntent);
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        builder.setChannelId("update");
                    }
                    mNotificationManager.notify(6636321, builder.build());
                    break;
                case 2: // normal ok/cancel dialog
                case 3: // force update dialog, cannot cancel
                    Logger.debug("Updater", "do update, normal dialog");
                    // forground show dialog
                    if(currentActivity == null || currentActivity.isFinishing()) {
                        Logger.debug("Updater", "activity is finished, ignore");
                        return;
                    }
                    // Captured in a final local because currentActivity may change or be cleared
                    // before the UI-thread task runs.
                    final Activity hostActivity = currentActivity;
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the UI thread because the activity may have started
                            // finishing in between; the counters below are still incremented in
                            // that case.
                            if (hostActivity.isFinishing()) {
                                return;
                            }
                            // Avoids stacking a second dialog on one that is still showing.
                            if(updateDialog == null || !updateDialog.isShowing()) {
                                updateDialog = new UpdateDialog(hostActivity, updateInfo);
                                updateDialog.show();
                            }

                        }
                    });

                    break;
                default:
                    Logger.debug("Updater", "unknown type=" + updateInfo.getUpdateType());
                    break;
            }
            // Counts the prompt and stamps its time for the frequency and interval checks. This is
            // reached after a notification, a queued dialog or an unknown type.
            prefs.edit().putInt("do_update_times", prefs.getInt("do_update_times", 0) + 1).apply();
            prefs.edit().putLong("last_notify_time", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            Log.e("Updater", "do update error", e);
        }
        return;
    }

    /**
     * A BitmapDrawable is returned directly, and any other drawable is drawn onto a new ARGB
     * bitmap. getIntrinsicWidth returns -1 for drawables without a size and createBitmap rejects
     * sizes below 1, hence the clamp to at least 1 pixel.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * True only when the installed versionCode is below updateLatestVer; for example, installed 41
     * and latest 42 gives true. Returns false when no rules are loaded or the package lookup
     * fails.
     */
    @Keep
    public static boolean hasNewVersion() {
        if (updateInfo != null) {
            try {
                int versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                return versionCode < updateInfo.getUpdateLatestVer();
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * Shows the dialog on the given context with none of the channel, frequency, interval or
     * version checks, and without touching the counters. It replaces updateDialog even if one is
     * showing, and does nothing when no rules are loaded.
     */
    public static void showDialog(Context context) {
        if (updateInfo != null) {
            updateDialog = new UpdateDialog(context, updateInfo);
            updateDialog.show();
        }
    }

    /**
     * Must be set before doUpdate runs for its value to count in the channel check.
     */
    public static void setChannel(String ch) {
        channel = ch;
    }
}
