/*
 * Starts each kind of background work through the entry point Android itself uses, then checks
 * what the app did in response: a scheduled job, the boot broadcast, the screen-on broadcast, a
 * sync adapter binder call, the minute tick, and the first launch. Most checks read the
 * application's list of started services. Each such test empties that list first, so the next
 * entry can only come from the action under test. `nextService` pops that next entry and fails the
 * test if there is none.
 */
package com.milavia.joga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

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
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Background work started the way Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * JUnit makes a new instance for each test, so this field reads the application Robolectric
     * has just created for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest service start still recorded for the application, so two calls return two
     * different starts; an empty record fails the test here instead of as a null dereference
     * later.
     */
    private Intent nextService() {
        Intent next = shadowOf(app).getNextStartedService();
        assertNotNull(next);
        return next;
    }

    @Test
    public void theJobIsScheduledWithThePreferredIntervalAndARunStartsTheNotificationService() {
        // With a 15-minute preference the pending job's interval must be 15 × 60 × 1000 = 900000
        // ms; the job is looked up by the id 731 it is scheduled under.
        PreferenceStore.setLiveInterval(15);
        TRApplication.startJobScheduler(app);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(731);
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());

        // Clearing after scheduling means the service checked below can only have been started by
        // the job run.
        shadowOf(app).clearStartedServices();
        // The job is started with null JobParameters, so the test only passes if the job's start
        // path never dereferences them.
        Robolectric.buildService(TRLiveJobService.class).create().get().onStartJob(null);
        assertEquals(TRNotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheNotificationService() {
        shadowOf(app).clearStartedServices();
        // setPackage limits the broadcast to this app's receivers, and idling the main looper lets
        // the receiver run before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(TRNotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    /** The notification service hears the screen go on, which starts it again when the system has stopped it. */
    @Test
    public void theScreenTurningOnStartsTheNotificationServiceAgain() {
        // The service is created before the broadcast is sent, and the record is cleared
        // afterwards, so a start left over from `create` cannot satisfy the check.
        Robolectric.buildService(TRNotificationService.class).create();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(TRNotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    /** A sync the system runs through the sync adapter's binder completes without error. */
    @Test
    public void aSyncRunThroughTheAdaptersBinderCompletes() throws Exception {
        IBinder binder = Robolectric.buildService(TRAccountSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // A one-element array lets the anonymous callback store the result while the local itself
        // stays effectively final.
        SyncResult[] done = new SyncResult[1];
        // The adapter takes sync requests from the system alone.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The arguments are the callback context, the authority, the account and empty extras,
        // which is how the system calls `startSync` through the binder.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done[0] = result;
            }
        }, "com.milavia.joga", new Account("joga", "com.milavia.joga.account"), new Bundle());
        // done[0] stays null until onFinished stores a result, so hasError is only read once a
        // result exists.
        AppDriver.await(() -> done[0] != null);
        assertFalse(done[0].hasError());
    }

    @Test
    public void theMinuteTickRunsThePeriodicCheckOnceItsIntervalHasPassed() {
        AppDriver.minuteTick();
        // Idling with a one-second argument advances the looper's clock as well as running due
        // tasks, so work posted with a delay after the tick can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferenceStore.getLiveLastCheckTime() > 0);
    }

    /** The first start adds the app's account, syncable and synced hourly, and asks for a sync now. */
    @Test
    public void theFirstStartSetsUpTheAccountSync() {
        // setup() takes the splash screen through create, start and resume, which is where the
        // first-start account work has to have run.
        TRSplashActivity splash = Robolectric.buildActivity(TRSplashActivity.class).setup().get();
        Account[] accounts = ((AccountManager) splash.getSystemService(Context.ACCOUNT_SERVICE))
                .getAccountsByType("com.milavia.joga.account");
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], "com.milavia.joga"));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.milavia.joga"));
        // The period is in seconds, so 3600 is one hour; get(0) also requires at least one
        // periodic sync to exist.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], "com.milavia.joga").get(0).period);
        // syncRequests counts immediate sync requests for this account and authority; exactly one
        // means the first start asks once.
        assertEquals(1, ShadowContentResolver.getStatus(accounts[0], "com.milavia.joga").syncRequests);
    }
}
