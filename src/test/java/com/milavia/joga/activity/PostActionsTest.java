/*
 * Logs in, likes the first feed post by tapping its jd view, then unlikes it with a second tap.
 * After each tap it checks both the row's jv count and the server's count. The post entry and the
 * starting count are captured once. The row itself is looked up again in every wait, so a rebuilt
 * row is still the one read.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.textOf;

import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** Acting on a post from its feed row, logged in; the server must agree with what the row shows. */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static int serverLikes(TRPostContentEntry post) {
        // Picks the names from the post's kind. For a video post with id 5 the query is
        // video/v1/info?videoId=5 and the count is read at data.videosInfo."5".videoLikes. Other
        // posts use the article names.
        String kind = post.isVideo() ? "video" : "article";
        return server(kind + "/v1/info?" + kind + "Id=" + post.getPostId()).optJSONObject("data")
                .optJSONObject(kind + "sInfo").optJSONObject(String.valueOf(post.getPostId())).optInt(kind + "Likes");
    }

    @Test
    public void likingAndUnlikingAPostChangesItsCountHereAndOnTheServer() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        View row = firstPostRow(main);
        TRPostContentEntry post = (TRPostContentEntry) row.findViewById(R.id.jd).getTag();
        // jv must hold a plain integer, since parseInt throws on any other text.
        int before = Integer.parseInt(textOf(row, R.id.jv));

        tap(row.findViewById(R.id.jd));
        // The row's count is awaited before the server's, and both must equal exactly before + 1.
        await(() -> textOf(firstPostRow(main), R.id.jv).equals(String.valueOf(before + 1)));
        await(() -> serverLikes(post) == before + 1);

        // The row drops taps less than half a second apart.
        Thread.sleep(600);
        tap(firstPostRow(main).findViewById(R.id.jd));
        // The second tap must return both the row and the server to the starting count, not just
        // lower them.
        await(() -> textOf(firstPostRow(main), R.id.jv).equals(String.valueOf(before)));
        await(() -> serverLikes(post) == before);
    }
}
