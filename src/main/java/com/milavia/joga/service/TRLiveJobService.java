/*
 * Keeps a periodic job with id 731 scheduled at the interval stored in preferences. Each run of
 * the job restarts the app's periodic work and the notification service, then records an activity
 * stat. scheduleCheckPeriodic creates, replaces or cancels the job, and each run arrives in
 * onStartJob.
 */
package com.milavia.joga.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.milavia.components.utils.AppState;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.ActiveStats;

import java.util.List;

public class TRLiveJobService extends JobService {

    // Schedules the periodic check job when its interval changed, or cancels it when the interval is not positive.
    public static void scheduleCheckPeriodic(JobScheduler jobScheduler) {
        log("scheduleCheckPeriodic null");

        if (jobScheduler == null) {
            log("jobScheduler null");
            return;
        }

        // getPendingJob exists only from API 24, so older versions scan all pending jobs for id
        // 731.
        JobInfo pdJobInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pdJobInfo = jobScheduler.getPendingJob(731);
        } else {
            pdJobInfo = findJobById(731, jobScheduler.getAllPendingJobs());
        }

        // The preference holds minutes, so 15 gives 900000 ms; zero or a negative value cancels
        // the job instead of scheduling it.
        long periodicMillis = PreferenceStore.getLiveInterval() * 60 * 1000L;
        log("scheduleCheckPeriodic periodicMillis = " + periodicMillis + " ; pdJobInfo " + (pdJobInfo == null ? "null" : pdJobInfo.toString()));
        if (periodicMillis <= 0L) {
            jobScheduler.cancel(731);

        } else if (pdJobInfo == null || pdJobInfo.getIntervalMillis() != periodicMillis) {
            // Reached only when no job is pending or its interval differs, so calling again with
            // an unchanged interval keeps the existing schedule instead of restarting its period.
            PersistableBundle extras = new PersistableBundle();
            extras.putInt("id", 731);

            JobInfo.Builder builder = new JobInfo.Builder(731,
                    new ComponentName(TRApplication.getInstance(), TRLiveJobService.class));
            // Persisted so the schedule survives a reboot, which the platform allows only with the
            // boot-completed permission; the id is also kept in the extras.
            final JobInfo jobInfo = builder.setPeriodic(periodicMillis)
                    .setExtras(extras)
                    .setPersisted(true)
                    .build();
            int res = jobScheduler.schedule(jobInfo);
            log("scheduleCheckPeriodic " + ((res == JobScheduler.RESULT_SUCCESS) ? "success" : "fail"));
        }
    }

    /**
     * Linear scan that returns the first non-null job with the given id, or null.
     */
    private static JobInfo findJobById(int jobId, List<JobInfo> list) {
        for (int i = 0;i<list.size();i++) {
            JobInfo jobInfo = list.get(i);
            if (jobInfo != null && jobInfo.getId() == jobId) {
                log("findJob by jobId = " + jobId + " jobInfo " + jobInfo.toString());
                return jobInfo;
            }
        }
        return null;
    }

    /**
     * Returning true tells the scheduler that the work is still running after this method returns.
     * If the notification service fails to start, the error is logged and the activity stat is
     * still tracked.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        log("onStartJob");

        TRApplication.getInstance().startPeriodicJob();
        try {
            if (!MiscUtils.isNotificationServiceRunning()) {
                Intent intent = new Intent();
                intent.setClass(this, TRNotificationService.class);
                startService(intent);
            }
        } catch (Exception e) {
            log("onStartJob TRNotificationService start exception " + e.getMessage());
        }
        ActiveStats.trackServiceActive();
        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the job when it is stopped early.
     */
    @Override
    public boolean onStopJob(final JobParameters params) {
        log("onStopJob");
        return true;
    }

    public static void log(String msg) {
        AppState.logBase(msg);
    }
}
