package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.inFeed;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.funny.joga.R;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.entry.TRPostContentEntry;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private static View videoSaveButton(TRMainActivity main) {
        return inFeed(main, v -> v.getId() == R.id.jh && v.isShown()
                && v.getTag() instanceof TRPostContentEntry && ((TRPostContentEntry) v.getTag()).isVideo());
    }

    @Test
    public void aSavedVideoIsFetchedIntoTheAppsFolderAndTheDownloadsScreenOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TRMainActivity main = startApp(7);
        View save = videoSaveButton(main);

        save.performClick();
        // A saved file is announced to the media scanner.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getDataString().endsWith(".mp4")));

        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ja && v.isShown()).performClick();
        open(main, TRDownloadActivity.class);
    }
}
