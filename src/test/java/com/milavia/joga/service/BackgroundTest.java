package com.milavia.joga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.AppDriver;
import com.milavia.joga.activity.TRSplashActivity;
import com.milavia.joga.application.TRApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Background work started the way Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextService() {
        Intent next = shadowOf(app).getNextStartedService();
        assertNotNull(next);
        return next;
    }

    @Test
    public void theJobIsScheduledWithThePreferredIntervalAndARunStartsTheNotificationService() {
        PreferenceStore.setLiveInterval(15);
        TRApplication.startJobScheduler(app);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(731);
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());

        shadowOf(app).clearStartedServices();
        Robolectric.buildService(TRLiveJobService.class).create().get().onStartJob(null);
        assertEquals(TRNotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheNotificationService() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(TRNotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void theMinuteTickRunsThePeriodicCheckOnceItsIntervalHasPassed() {
        AppDriver.minuteTick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferenceStore.getLiveLastCheckTime() > 0);
    }

    /** The first start adds the app's account, syncable and synced hourly, and asks for a sync now. */
    @Test
    public void theFirstStartSetsUpTheAccountSync() {
        TRSplashActivity splash = Robolectric.buildActivity(TRSplashActivity.class).setup().get();
        Account[] accounts = ((AccountManager) splash.getSystemService(Context.ACCOUNT_SERVICE))
                .getAccountsByType("com.milavia.joga.account");
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], "com.milavia.joga"));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.milavia.joga"));
        assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], "com.milavia.joga").get(0).period);
        assertEquals(1, ShadowContentResolver.getStatus(accounts[0], "com.milavia.joga").syncRequests);
    }
}
