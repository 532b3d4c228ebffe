/*
 * Tracks app use time from activity lifecycle callbacks and reports it through the stats classes,
 * together with per-page visible time and photo and video read counts. A count of started
 * activities decides foreground and background. Each transition opens or closes the use-time span,
 * starts or stops the screenshot observer, notifies listeners and resumes or pauses the page
 * timers. The totals are flushed when the main activity is destroyed outside a configuration
 * change, or when an uncaught exception reaches this handler, which then passes it on to the
 * handler it replaced. init must be called with the application before any of this starts.
 */
package com.milavia.joga.usetime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;

import com.milavia.components.utils.AppState;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.screenshot.ScreenshotObserver;

import java.util.ArrayList;

public class UseTimeTracker implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    private int activityStartCount = 0;
    private boolean skipNextStop = false;
    /**
     * Set by a start while in the background; cleared once a resume with the screen on has
     * switched the app to the foreground.
     */
    private boolean pendingForeground = false;
    private boolean inForeground = false;

    private long totalUseTime;
    private int photoReadNum;
    private int videoReadNum;
    /**
     * Zero while no foreground span is open.
     */
    private long foregroundStartTime;
    private Thread.UncaughtExceptionHandler previousHandler;

    private ArrayList<ForegroundListener> foregroundListeners = new ArrayList<>();

    /**
     * Page type 6 gets its own timer, kept outside pageTimers so reportAndClearPageTimers neither
     * reports nor discards it; only reportSpecialPageUseTime reports it.
     */
    private PageUseTimer specialPageTimer;

    private SparseArray<PageUseTimer> pageTimers = new SparseArray<>();

    private ScreenshotObserver screenshotListener;


    private static UseTimeTracker instance;

    public static synchronized UseTimeTracker getInstance() {
        if (instance == null) {
            instance = new UseTimeTracker();
        }
        return instance;
    }

    private UseTimeTracker() {
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(getInstance());
        getInstance().registerCrashHandler();

        // Screenshots are only reported while the observer is listening, which onForeground starts
        // and onBackground stops.
        getInstance().screenshotListener = ScreenshotObserver.newInstance(application);
        getInstance().screenshotListener.setListener(new ScreenshotObserver.OnScreenshotListener() {
            @Override
            public void onScreenshot(String filePath) {
                ActiveStats.trackActive("screenshot_event");
            }
        });
    }

    private void onForeground() {
        AppState.setVerbose(true);

        logUseTime("switch to foreground");
        foregroundStartTime = System.currentTimeMillis();
        if (null != screenshotListener) {
            screenshotListener.startListen();
            AppState.logBase("switchToForeground startListener");
        }

        notifyForeground();

        resumePageTimers();
    }

    private void onBackground() {
        AppState.setVerbose(false);

        logUseTime("switch to background");

        // The guard skips time accounting when onForeground never ran, for example when activities
        // started with the screen off.
        if (foregroundStartTime > 0) {
            totalUseTime += System.currentTimeMillis() - foregroundStartTime;
            foregroundStartTime = 0;
        }

        if (null != screenshotListener) {
            screenshotListener.stopListen();
            AppState.logBase("switchToBackground stopListener");
        }

        notifyBackground();

        pausePageTimers();
    }

    private void onMainActivityDestroy() {
        flushTotalUseTime();

        reportAndClearPageTimers();

        flushPhotoReadNum();

        flushVideoReadNum();

        logUseTime("onMainActivityDestroy mUseTotalTime = " + totalUseTime);
    }

    private void handleCrash(Thread t, Throwable e) {
        flushTotalUseTime();

        reportAndClearPageTimers();

        flushPhotoReadNum();

        flushVideoReadNum();

        logUseTime("crash mUseTotalTime = " + totalUseTime);
    }

    /**
     * Example: a foreground span from 1,000 to 61,000 ms adds 60,000. If the app returns to the
     * foreground at 100,000 and the main activity is destroyed at 130,000, another 30,000 is
     * added, 90,000 is reported, and the total is reset.
     */
    private void flushTotalUseTime() {
        //上报app退出+使用时长
        if (foregroundStartTime > 0) {
            totalUseTime += System.currentTimeMillis() - foregroundStartTime;
            foregroundStartTime = 0;
        }

        if (totalUseTime > 0) {
            HomeStats.trackAppExit(totalUseTime);
            totalUseTime = 0;
        }
    }

    public void notifyForeground() {
        synchronized (this) {
            for (int i = 0; i < foregroundListeners.size(); i++) {
                foregroundListeners.get(i).onForeground();
            }
        }
    }

    public void notifyBackground() {
        synchronized (this) {
            for (int i = 0; i < foregroundListeners.size(); i++) {
                foregroundListeners.get(i).onBackground();
            }
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //Empty
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A start while the count is zero or the app is not in the foreground marks a pending
        // switch; this is checked before the skip, so a restarting rotated activity can still set
        // it.
        if (activityStartCount == 0 || !inForeground) {
            pendingForeground = true;
        }
        // After a configuration-change stop that did not decrement, this restart does not
        // increment, which keeps the count balanced: a single activity rotating stays at count 1
        // throughout.
        if (skipNextStop) {
            skipNextStop = false;
            return;
        }
        ++activityStartCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The switch fires only when the screen is interactive; otherwise pendingForeground stays
        // set for a later resume.
        if (pendingForeground && isScreenOn(activity)) {
            inForeground = true;
            onForeground();
        }
        if (inForeground) {
            pendingForeground = false;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        //Empty
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            skipNextStop = true;
            return;
        }
        --activityStartCount;
        // The last started activity stopping moves the app to the background.
        if (activityStartCount == 0) {
            inForeground = false;
            onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //Empty
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Rotating the main activity does not flush the totals.
        if (activity instanceof TRMainActivity && !activity.isChangingConfigurations()) {
            onMainActivityDestroy();
        }
    }

    private boolean isScreenOn(Context context) {
        boolean screenOn;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses isInteractive on API 20 and later, and the older isScreenOn below it.
        if (Build.VERSION.SDK_INT >= 20) { // API 20
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }

    /**
     * Registering twice would make previousHandler this object and chain it to itself; the check
     * keeps the handler saved the first time.
     */
    public void registerCrashHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            //Already registered so keep the same previousHandler.
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Thread's uncaughtException() calls this
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Stats are flushed first; delegation is skipped when previousHandler is the current
        // default, so this never calls back into the handler that is already running.
        this.handleCrash(thread, ex);

        //Delegate previous handler
        if (previousHandler != null && previousHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    public void setPageVisible(int pageType, boolean visible) {
        // Type 0 is ignored; other types get a timer created lazily on first use.
        if (pageType == 0) {
            return;
        }
        if (pageType == 6) {
            if (specialPageTimer == null) {
                specialPageTimer = new PageUseTimer(pageType);
            }
            specialPageTimer.setPageVisible(visible);

        } else {
            PageUseTimer pageTimer = pageTimers.get(pageType);
            if (pageTimer == null) {
                pageTimer = new PageUseTimer(pageType);
                pageTimers.put(pageType, pageTimer);
            }
            pageTimer.setPageVisible(visible);
        }
    }

    public void resumePageTimers() {
        for (int i = 0; i < pageTimers.size(); i++) {
            pageTimers.valueAt(i).switchToForeground();
        }

        if (specialPageTimer != null) {
            specialPageTimer.switchToForeground();
        }
    }

    public void pausePageTimers() {
        for (int i = 0; i < pageTimers.size(); i++) {
            pageTimers.valueAt(i).switchToBackground();
        }

        if (specialPageTimer != null) {
            specialPageTimer.switchToBackground();
        }
    }

    /**
     * Each timer reports its cumulative total, then all are dropped, so timers created afterwards
     * start from zero.
     */
    public void reportAndClearPageTimers() {
        for (int i = 0; i < pageTimers.size(); i++) {
            pageTimers.valueAt(i).reportPageUseTime();
        }
        pageTimers.clear();
    }

    public void reportSpecialPageUseTime() {
        if (specialPageTimer != null) {
            specialPageTimer.reportPageUseTime();
        }
    }


    public void addPhotoReadNum(int readNum) {
        photoReadNum += readNum;
        logUseTime("addPhotoReadNum mPhotoReadTotalNum = " + photoReadNum);
    }

    public void flushPhotoReadNum() {
        // Counts are reported only when positive and are reset to zero after reporting.
        if (photoReadNum > 0) {
            HomeStats.trackImageClickTotal(photoReadNum);
            logUseTime("addPhotoReadNum mPhotoReadTotalNum = " + photoReadNum);
            photoReadNum = 0;
        }
    }

    public void addVideoReadNum(int readNum) {
        videoReadNum += readNum;
        logUseTime("addVideoReadNum mVideoReadTotalNum = " + videoReadNum);
    }

    public void flushVideoReadNum() {
        if (videoReadNum > 0) {
            HomeStats.trackRecommendPlayTotal(videoReadNum);
            logUseTime("addPhotoReadNum mVideoReadTotalNum = " + videoReadNum);
            videoReadNum = 0;
        }
    }

    public static void logUseTime(String content) {
        AppState.logError("joga_use_time", content);
    }
}
