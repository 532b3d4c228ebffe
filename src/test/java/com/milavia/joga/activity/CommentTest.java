package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.textOf;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** Commenting on a post from its detail screen, logged in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.startOnce();
    }

    @Test
    public void aCommentSentFromTheDetailIsCountedThereAndHeldByTheServer() {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        View row = firstPostRow(main);
        TRPostContentEntry post = (TRPostContentEntry) row.findViewById(R.id.hn).getTag();
        row.findViewById(R.id.hn).performClick();
        TRPostDetailActivity detail = open(main, TRPostDetailActivity.class);
        View screen = detail.getWindow().getDecorView();

        int before = Integer.parseInt(textOf(screen, R.id.bs));
        EditText input = (EditText) find(screen, v -> v.getId() == R.id.xy);
        // An emptied (or blank) comment can't be sent: the send button goes off.
        input.setText("x");
        input.setText("  ");
        assertFalse(find(screen, v -> v.getId() == R.id.um).isEnabled());
        input.setText("Lovely colours");
        find(screen, v -> v.getId() == R.id.um).performClick();

        await(() -> textOf(screen, R.id.bs).equals(String.valueOf(before + 1)));
        String kind = post.isVideo() ? "video" : "article";
        await(() -> server(kind + "/v1/comment-list?" + kind + "Id=" + post.getPostId() + "&page=1&num=20&mark=")
                .toString().contains("Lovely colours"));
    }
}
