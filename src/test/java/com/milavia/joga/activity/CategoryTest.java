/*
 * Opens a post row's category page from the home feed and checks that every post listed there has
 * that row's category. The row showing "Sunset" supplies both the expected category id and the
 * view that is tapped.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.postRowShowing;
import static com.milavia.joga.AppDriver.postsOnScreen;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;

import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** A row's category opens the posts of that category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Runs once before the test, ahead of startApp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void aRowsCategoryListsThatCategorysPosts() {
        TRMainActivity main = startApp(7);
        View row = postRowShowing(main, "Sunset");
        // The category id comes from the post entry tagged on the row's jd view.
        String category = ((TRPostContentEntry) row.findViewById(R.id.jd).getTag()).getCategoryId();
        tap(row.findViewById(R.id.sz));
        TRCategoryActivity page = open(main, TRCategoryActivity.class);
        await(() -> {
            List<TRPostContentEntry> posts = postsOnScreen(page, R.id.b1);
            // An empty list keeps the wait going, so the test cannot pass before any posts have
            // loaded.
            return !posts.isEmpty() && posts.stream().allMatch(p -> category.equals(p.getCategoryId()));
        });
    }
}
