package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.inFeed;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.funny.joga.R;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.AppDriver;
import com.transsion.updater.Updater;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Saving a video from its row fetches it from the server into the app's folder; the downloads screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /** The download manager is one per process; each test starts with none, as a new process does. */
    @Before
    public void newProcessDownloadManager() throws Exception {
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static View videoSaveButton(TRMainActivity main, long otherThan) {
        return inFeed(main, v -> v.getId() == R.id.jh && v.isShown() && v.getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.getTag()).isVideo() && ((TRPostContentEntry) v.getTag()).getPostId().longValue() != otherThan);
    }

    /** The files announced to the media scanner so far. */
    private static java.util.List<Intent> scans() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .collect(java.util.stream.Collectors.toList());
    }

    private static void awaitSaved(int count) {
        await(() -> scans().stream().filter(i -> i.getDataString().endsWith(".mp4")).count() >= count);
    }

    @Test
    public void aSavedVideoIsFetchedIntoTheAppsFolderAndTheDownloadsScreenOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TRMainActivity main = startApp(7);
        View save = videoSaveButton(main, 0);

        tap(save);
        // A saved file is announced to the media scanner.
        awaitSaved(1);
        // An image post's pictures are saved the same way (rows drop taps less than half a second apart).
        Thread.sleep(600);
        View pictures = inFeed(main, v -> v.getId() == R.id.jh && v.isShown() && v.getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.getTag()).getDataType() == 2);
        tap(pictures);
        await(() -> scans().stream().anyMatch(i -> !i.getDataString().endsWith(".mp4")));
        // The post is marked saved just after its file is announced.
        await(() -> !com.milavia.components.db.PostCache.getInstance().getCompletedPosts(14, 2).isEmpty());

        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ja && v.isShown()));
        TRDownloadActivity downloads = open(main, TRDownloadActivity.class);
        // The saved tabs list them: videos first, pictures in the next tab.
        String video = ((TRPostContentEntry) save.getTag()).getPostDesc();
        await(() -> find(downloads.getWindow().getDecorView(), AppDriver.text(video)) != null);
        // Taps less than half a second apart are dropped.
        Thread.sleep(600);
        tap(downloads.findViewById(R.id.dp));
        long post = ((TRPostContentEntry) pictures.getTag()).getPostId();
        ViewPager tabs = downloads.findViewById(R.id.xc);
        assertEquals(1, tabs.getCurrentItem());
        await(() -> find(tabs, v -> v.getId() == R.id.jd && v.getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.getTag()).getPostId() == post) != null);
    }

    /** On a slow link, a save in progress is paused from its row, resumes where it stopped, and another one is deleted. */
    @Test
    public void aSaveInProgressPausesResumesAndAnotherIsDeleted() throws Exception {
        System.setProperty("standin.cdnDelayMs", "400");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TRMainActivity main = startApp(7);
            View first = videoSaveButton(main, 0);
            long kept = ((TRPostContentEntry) first.getTag()).getPostId();
            tap(first);
            Thread.sleep(600);
            View second = videoSaveButton(main, kept);
            long dropped = ((TRPostContentEntry) second.getTag()).getPostId();
            tap(second);
            tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ja && v.isShown()));
            TRDownloadActivity downloads = open(main, TRDownloadActivity.class);

            await(() -> row(downloads, kept, R.id.e9) != null && row(downloads, dropped, R.id.e8) != null);
            tap(row(downloads, dropped, R.id.e8));
            await(() -> row(downloads, dropped, R.id.e8) == null);
            tap(row(downloads, kept, R.id.e9));
            await(() -> ((TextView) row(downloads, kept, R.id.ea)).getText().toString().equals(downloads.getString(R.string.e9)));
            tap(row(downloads, kept, R.id.e9));
            awaitSaved(1);
            Intent scanned = scans().get(0);
            assertEquals(4120, new java.io.File(scanned.getData().getPath()).length());
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            assertEquals(1, scans().size());
        } finally {
            System.clearProperty("standin.cdnDelayMs");
        }
    }

    /** The view with the given id in the downloads row of a post, or null while none shows it. */
    private static View row(TRDownloadActivity downloads, long postId, int id) {
        View item = find(downloads.getWindow().getDecorView(), v -> v.getId() == R.id.e9 && v.isShown()
                && ((com.milavia.components.download.DownloadTask) v.getTag()).getPostId() == postId);
        return item == null ? null : item.findViewById(id);
    }

    /** Two days after the first start, the second saved post brings the rating dialog; five stars go to the store. */
    @Test
    public void theSecondSaveTwoDaysAfterTheFirstStartAsksForARating() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceStore.setLastStartApp(System.currentTimeMillis() - 49 * DateUtils.HOUR_IN_MILLIS);
        TRMainActivity main = startApp(7);
        View first = videoSaveButton(main, 0);
        tap(first);
        awaitSaved(1);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("five_star"));
        // Rows drop taps less than half a second apart.
        Thread.sleep(600);
        tap(videoSaveButton(main, ((TRPostContentEntry) first.getTag()).getPostId()));
        awaitSaved(2);
        await(() -> main.getSupportFragmentManager().findFragmentByTag("five_star") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("five_star")).getView();

        // Fewer than five stars offer feedback instead.
        touch(((ViewGroup) dialog.findViewById(R.id.n6)).getChildAt(2));
        assertTrue(dialog.findViewById(R.id.at).isShown());
        touch(((ViewGroup) dialog.findViewById(R.id.n6)).getChildAt(4));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("five_star"));
    }

    /** Offline, on the minute tick, a saved video not yet played is offered in a notice that opens the downloads. */
    @Test
    public void offlineASavedVideoNotYetPlayedIsOfferedOnTheMinuteTick() {
        System.setProperty("remoteconfig.downloads_interval", "1");
        try {
            Updater.stop(RuntimeEnvironment.getApplication());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TRMainActivity main = startApp(7);
            tap(videoSaveButton(main, 0));
            awaitSaved(1);
            await(() -> PreferenceStore.getDownloadsInterval() == 1);

            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            AppDriver.minuteTick();
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> !shadowOf(notices).getAllNotifications().isEmpty());
            Notification notice = shadowOf(notices).getAllNotifications().get(0);
            assertEquals("Play this video without network", shadowOf(notice).getContentTitle().toString());
            assertEquals(TRDownloadActivity.class.getName(),
                    shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            System.clearProperty("remoteconfig.downloads_interval");
        }
    }
}
