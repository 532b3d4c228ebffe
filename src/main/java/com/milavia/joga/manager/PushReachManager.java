/*
 * Decides, on each check, whether to post a local notification: a timed "notice" push on a
 * configured daily schedule while online, and a "downloaded video" push at a fixed interval while
 * offline. checkPushReach takes one timestamp and hands it to both checks so they judge the same
 * moment. State between runs lives in PreferenceStore: the schedule string, the last notice show
 * time, the last slot index that was handled, and the last downloads notice time. The stored slot
 * index keeps a slot from firing twice.
 */
package com.milavia.joga.manager;

import android.content.Context;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.helper.PushPostFitter;
import com.milavia.joga.service.TRFirebaseMessagingService;

import java.util.Arrays;
import java.util.Calendar;

public class PushReachManager {

    private static PushReachManager instance;

    private PushReachManager() {}

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized PushReachManager getInstance(){
        if (instance == null) {
            instance = new PushReachManager();
        }
        return instance;
    }

    public void checkPushReach(TRApplication mApp) {
        log("checkPushReach doCheck");
        long curTime = System.currentTimeMillis();
        checkPushNotice(mApp, curTime);
        checkDownloadNoPlay(mApp, curTime);
    }

    /**
     * Returns early if AppState.getVerbose() is true or there is no network.
     */
    public void checkPushNotice(Context mApp, long curTime) {

        /*true app running*/
        if (AppState.getVerbose()) {
            log("checkPushReach app in foreground");
            return;
        }

        if(!NetworkUtils.isNetworkAvailable(mApp))
            return;

        String noticeCheckTime = PreferenceStore.getPushNoticeCheckTime();
        log("checkPushReach noticeCheckTime = " + noticeCheckTime + " curTime = " + curTime);
        if (StringUtils2.isBlankOrNull(noticeCheckTime)) {
            return ;
        }

        // Format: "HH:mm;HH:mm;...;intervalMinutes"
        String[] timeArr = noticeCheckTime.split(";");
        if(timeArr.length <= 0) {
            log("checkPushReach noticeCheckTime format error");
            return ;
        }
        float[] hours = new float[timeArr.length-1];
        float intervalHour = Integer.parseInt(timeArr[timeArr.length-1])/60f;
        for(int i=0;i<hours.length;i++) {
            String[] time = timeArr[i].split(":");
            float hour = Integer.parseInt(time[0]) + Integer.parseInt(time[1])/60f;
            hours[i] = hour;
        }

        log("checkPushReach intervalHour = " + intervalHour + " hours = " + Arrays.toString(hours));

        Calendar curCal = MiscUtils.toLocalCalendar(curTime);
        // Adds 1 to the hour before the minute fraction, so 10:30 gives 11.5; pnsHour is built the
        // same way from the last notice show time, using only the time of day and not the date.
        float curHour = curCal.get(Calendar.HOUR_OF_DAY) + 1 + curCal.get(Calendar.MINUTE)/60f;

        Calendar pnsCal = MiscUtils.toLocalCalendar(PreferenceStore.getPushNoticeShowTime());
        float pnsHour = pnsCal.get(Calendar.HOUR_OF_DAY) + 1 + pnsCal.get(Calendar.MINUTE)/60f;
        log("checkPushReach curHour = " + curHour + " pnsHour = " + pnsHour);

        // Slot i matches when curHour is at least hours[i] + intervalHour and, for every slot but
        // the last, no later than hours[i+1]. With [9.0, 21.5] and a 1.0 interval, curHour 16
        // matches slot 0 only. If the last notice was shown inside [hours[i], hours[i] +
        // intervalHour), the slot is only recorded; otherwise a push with code 201 is sent once,
        // unless index i is already stored.
        for(int i=0;i<hours.length;i++) {
            if(i==hours.length-1) {
                if(curHour >= hours[i] + intervalHour) {
                    if(pnsHour >= hours[i] && pnsHour < hours[i] + intervalHour) {
                        log("checkPushReach yes hours[" + i + "] = " + hours[i]);
                        PreferenceStore.setPushNotiInappIndex(i);
                    } else {
                        int pushNotiInAppIndex = PreferenceStore.getPushNotiInappIndex();
                        log("checkPushReach yes hours[" + i + "] = " + hours[i] + " ; pushNotiInAppIndex = " + pushNotiInAppIndex);
                        if(pushNotiInAppIndex!=i) {
                            TRFirebaseMessagingService.pushPostContent(PushPostFitter.getInstance().fitPostEntry(mApp, true), 201);
                            PreferenceStore.setPushNotiInappIndex(i);
                        }
                    }
                }
            } else {
                if(curHour >= hours[i] + intervalHour && curHour <= hours[i+1]) {
                    if(pnsHour >= hours[i] && pnsHour < hours[i] + intervalHour) {
                        log("checkPushReach yes hours[" + i + "] = " + hours[i]);
                        PreferenceStore.setPushNotiInappIndex(i);
                    } else {
                        int pushNotiInAppIndex = PreferenceStore.getPushNotiInappIndex();
                        log("checkPushReach yes hours[" + i + "] = " + hours[i] + " ; pushNotiInAppIndex = " + pushNotiInAppIndex);
                        if(pushNotiInAppIndex!=i) {
                            TRFirebaseMessagingService.pushPostContent(PushPostFitter.getInstance().fitPostEntry(mApp, true), 201);
                            PreferenceStore.setPushNotiInappIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only while the network is unavailable, the opposite of checkPushNotice.
     */
    public void checkDownloadNoPlay(Context mApp, long curTime) {
        if(NetworkUtils.isNetworkAvailable(mApp)) {
            log("checkDownloadVideoNoPlay");
            return;
        }
        // The stored interval is in minutes, so 30 becomes 1,800,000 ms; zero or negative disables
        // this push.
        long downloadsIntervalMillis = PreferenceStore.getDownloadsInterval() * 60 * 1000L;
        log("checkDownloadVideoNoPlay downloadsInterval = " + downloadsIntervalMillis);
        if(downloadsIntervalMillis > 0) {
            long downloadsNoticeShowTime = PreferenceStore.getDownloadsNoticeShowTime();
            log("checkDownloadVideoNoPlay downloadsNoticeShowTime = " + downloadsNoticeShowTime + " ; curTime = " + curTime);
            // Fires when at least one interval has passed since the last downloads notice, then
            // stores curTime so the next one waits a full interval.
            if(curTime - downloadsNoticeShowTime >= downloadsIntervalMillis) {
                TRFirebaseMessagingService.pushPostContent(PushPostFitter.getInstance().getDownloadedVideo(mApp), 200);
                PreferenceStore.setDownloadsNoticeShowTime(curTime);
            }
        }
    }

    /**
     * Every message of this class goes to AppState.logError under the tag "joga_remedy".
     */
    public static void log(String msg) {
        AppState.logError("joga_remedy", msg);
    }
}
