/*
 * Drives the app under Robolectric against a freshly reset JogaServer. It finds the feed row for
 * post 2, taps a picture in its grid and follows the TRPhotoActivity that opens. Each action in
 * the viewer is checked by handing await a condition on the viewer's text or on the server's JSON.
 * The like check compares against a count read just before the tap, so whatever count post 2
 * starts with does not matter.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.inFeed;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.textOf;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.manager.UserSession;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.JogaServer;

/** The photo viewer opened from a picture post: it pages through the pictures and likes the post from its bar. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Runs once for the class; the test needs post 2 and user 102 to exist on the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static View pictureOfAnImagePost(TRMainActivity main) {
        // A row matches only if it is a direct child of a RecyclerView and its jd view is tagged
        // with a TRPostContentEntry whose post id is 2. The null check comes first so rows without
        // jd are skipped instead of failing.
        return inFeed(main, v -> v.getParent() instanceof RecyclerView && v.findViewById(R.id.jd) != null
                && v.findViewById(R.id.jd).getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.findViewById(R.id.jd).getTag()).getPostId() == 2);
    }

    private static int serverLikes() {
        // Walks data, articlesInfo and the entry keyed "2" to reach articleLikes. optInt gives 0
        // when the field is missing, but a missing object on the way would throw.
        return server("article/v1/info?articleId=2").optJSONObject("data").optJSONObject("articlesInfo")
                .optJSONObject("2").optInt("articleLikes");
    }

    @Test
    public void theViewerPagesThroughThePicturesAndLikesFollowsAndSaves() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        // Sleeps 600 ms of real time, longer than the half-second window in which the app drops
        // repeated taps.
        Thread.sleep(600);
        View row = pictureOfAnImagePost(main);
        View grid = row.findViewById(R.id.mq);
        // Takes the first clickable view inside the grid, skipping the grid itself.
        View picture = find(grid, v -> v != grid && v.hasOnClickListeners());
        tap(picture);
        TRPhotoActivity photos = open(main, TRPhotoActivity.class);
        RecyclerView pages = photos.findViewById(R.id.le);
        // Waits for at least three pages, so that scrolling to position 1 has a target.
        await(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() >= 3);
        // The swipe is judged only by this text changing, not by what it says.
        String first = textOf(photos.getWindow().getDecorView(), R.id.ln);

        pages.smoothScrollToPosition(1);
        await(() -> !textOf(photos.getWindow().getDecorView(), R.id.ln).equals(first));

        int before = serverLikes();
        tap(photos.findViewById(R.id.lz));
        await(() -> serverLikes() == before + 1);

        // Its bar also follows the author and saves the picture on screen.
        tap(photos.findViewById(R.id.lj));
        // The current user's id must appear in user 102's follower list as "userId":<id>, with the
        // trailing comma. With it, id 10 cannot match an entry for 101.
        await(() -> server("user/v1/other-followers?otherUserId=102&page=1&num=50&mark=").toString()
                .contains("\"userId\":" + UserSession.getUserId() + ","));
        // Granted before the save tap, so saving runs with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(photos.findViewById(R.id.m0));
        // Saving is detected by a media-scanner broadcast, which Robolectric records in the
        // application's broadcast list instead of delivering it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }
}
