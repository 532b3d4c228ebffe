/*
 * Process-wide application object that identifies the install channel, starts background
 * scheduling and initializes networking, analytics and session libraries. attachBaseContext stores
 * the singleton and channel before onCreate, so initializers that call getInstance or getChannel,
 * such as AppState and FirebaseTracker, see real values. The channel string drives debug and
 * operation checks that the trackers use to skip real sending. onCreate runs services first, then
 * test mode and the pre-N locale setup, then the library initializers in order.
 */
package com.milavia.joga.application;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.milavia.components.analytics.Analytics;
import com.milavia.components.api.ApiUrls;
import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.network.NetworkManager;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.ReloadManager;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.push.VideoDownloadListener;
import com.milavia.joga.manager.PushReachManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.service.TRLiveJobService;
import com.milavia.joga.service.TRNotificationService;
import com.milavia.joga.service.TRTimeTickService;
import com.milavia.joga.tracking.AppsFlyerTracker;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.LocaleHelper;
import com.leon.channel.helper.ChannelReaderUtil;
import com.transsion.updater.Updater;

public class TRApplication extends Application {
    private static final String LOG_TAG = "TRApplication";
    /**
     * Assigned in attachBaseContext; getInstance returns null before that runs.
     */
    private static TRApplication instance;

    public static TRApplication getInstance() {
        return instance;
    }

    private String channel = "unknown";

    public String getChannel() {
        return channel;
    }

    /**
     * Debug mode is tied solely to the "debugurl" channel; every other channel, including
     * "unknown", counts as release.
     */
    public boolean isDebugChannel() {
        return "debugurl".equals(channel);
    }

    public boolean isOperationChannel() {
        return "operation".equals(channel);
    }

    public boolean isDebugMode() {
        return isDebugChannel();
    }

    public boolean isDebugOrOperation() {
        return isDebugChannel() || isOperationChannel();
    }

    /**
     * Stay 0 until updateScreenSize receives valid metrics.
     */
    public int screenWidth, screenHeight;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        instance = this;
        channel = ChannelReaderUtil.getChannel(this);
        // A blank or null channel from the reader is replaced so later comparisons and user
        // properties never see an empty value.
        if (StringUtils2.isBlankOrNull(channel)) {
            channel = "unknown";
        }
        Updater.setChannel(channel);
        Log.e(LOG_TAG, "cv = " + channel);
        AppState.init(this, isDebugMode());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startNotificationService();

        ApiUrls.testMode = isDebugChannel();
        /**
         * 设置语言
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before Android N the saved language is forced onto the app resources here; on N and
            // later this block does nothing.
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = LocaleHelper.toLocale(PreferenceStore.getLanguage());
            resources.updateConfiguration(config, dm);
        }
        ReloadManager.setInstance(ErrorMessages.create());
        NetworkManager.getInstance();
        NetworkManager.initFresco(this);
        // Relies on the channel already set in attachBaseContext, since it stores it as a user
        // property.
        FirebaseTracker.init(this);
        Analytics.init(this);
        ComponentInitializer.init(this);
        ActiveStats.trackFirstOpen();

        UseTimeTracker.init(this);
        UserSession.loadSession();
        AppsFlyerTracker.init(this);
        DownloadManager.getInstance().setListener(new VideoDownloadListener());
    }

    /**
     * Schedules the periodic job, then starts the notification service; a failure to start the
     * service is caught so onCreate continues.
     */
    private void startNotificationService() {
        startJobScheduler(this);
        try {
            Intent intent = new Intent();
            intent.setClass(this, TRNotificationService.class);
            startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Ignores null metrics or any non-positive dimension, keeping the previous size.
     */
    public void updateScreenSize(DisplayMetrics dm) {
        if (dm != null) {
            if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                AppState.setScreenSize(dm);
            }
        }
    }

    /**
     * On Lollipop and later a periodic job is scheduled through JobScheduler; older devices start
     * TRTimeTickService instead. Any exception is only logged.
     */
    public static void startJobScheduler(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TRLiveJobService.scheduleCheckPeriodic((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE));
            } else {
                context.startService(new Intent(context, TRTimeTickService.class));
            }
        } catch (Exception e) {
            AppState.logBase("startJobScheduler exception " + e.getMessage());
        }
    }

    /**
     * Delegates the periodic push-reach check and logs, rather than throws, any exception.
     */
    public void startPeriodicJob() {
        try {
            PushReachManager.getInstance().checkPushReach(this);
        } catch (Exception e) {
            PushReachManager.log("onPeriodicJobStart exception " + e.getMessage());
        }
    }
}
