/*
 * Taps three type tabs in turn on one main activity and, for each, waits until the list with id xc
 * holds posts that all match that tab's predicate. showsOnly sleeps past the tab bar's tap
 * interval before every tap, so the calls must run one after another. An empty list keeps the wait
 * going rather than passing, so each tab must load at least one post.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.postsOnScreen;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;


import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;

import java.util.List;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** The home type tabs: the video, image-text and text tabs each list only their kind of post. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static void showsOnly(TRMainActivity main, int tab, Predicate<TRPostContentEntry> kind) throws InterruptedException {
        // The tab bar drops taps less than its interval apart.
        Thread.sleep(1100);
        tap(main.findViewById(tab));
        await(() -> {
            List<TRPostContentEntry> posts = postsOnScreen(main, R.id.xc);
            return !posts.isEmpty() && posts.stream().allMatch(kind);
        });
    }

    @Test
    public void eachTypeTabListsOnlyItsKind() throws Exception {
        TRMainActivity main = startApp(7);
        // Video and image posts are matched by the entry's own isVideo and isImage checks; the
        // third tab is matched by data type 3.
        showsOnly(main, R.id.jp, TRPostContentEntry::isVideo);
        showsOnly(main, R.id.jm, TRPostContentEntry::isImage);
        showsOnly(main, R.id.jo, post -> post.getDataType() == 3);
    }
}
