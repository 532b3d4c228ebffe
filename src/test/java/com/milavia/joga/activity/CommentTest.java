/*
 * Comments on a post from its detail screen and checks each action both on screen and through the
 * server's comment and reply lists. Each test opens the detail from a feed row tagged with a
 * TRPostContentEntry and builds its server queries from that post's kind and id. commentRow finds
 * a comment's row by scrolling the detail's comment list one position at a time, and the later
 * steps of the second test look the row up again after each action. The last test seeds a comment
 * and two replies through the server before the app starts.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.textOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.components.entry.TRPostContentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** Commenting on a post from its detail screen, logged in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Runs once before the class's tests, so comments and replies one test creates stay on the
     * server for the others.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /**
     * Logging in before opening the detail lets the comment be sent.
     */
    @Test
    public void aCommentSentFromTheDetailIsCountedThereAndHeldByTheServer() {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        View row = firstPostRow(main);
        TRPostContentEntry post = (TRPostContentEntry) row.findViewById(R.id.hn).getTag();
        tap(row.findViewById(R.id.hn));
        TRPostDetailActivity detail = open(main, TRPostDetailActivity.class);
        View screen = detail.getWindow().getDecorView();

        // The count is read only after the lc view stops showing, for the same reason given in the
        // next test.
        await(() -> !screen.findViewById(R.id.lc).isShown());
        // The bs text is read as an integer; after one send it must read one more, for example "3"
        // becoming "4".
        int before = Integer.parseInt(textOf(screen, R.id.bs));
        EditText input = (EditText) find(screen, v -> v.getId() == R.id.xy);
        // An emptied (or blank) comment can't be sent: the send button goes off.
        input.setText("x");
        input.setText("  ");
        // The um view is checked while the text is only spaces.
        assertFalse(find(screen, v -> v.getId() == R.id.um).isEnabled());
        input.setText("Lovely colours");
        tap(find(screen, v -> v.getId() == R.id.um));

        await(() -> textOf(screen, R.id.bs).equals(String.valueOf(before + 1)));
        // A video post is queried as, for example,
        // video/v1/comment-list?videoId=4&page=1&num=20&mark=, and any other post uses the article
        // path.
        String kind = post.isVideo() ? "video" : "article";
        // Only the first page of 20 comments is searched for the new text.
        await(() -> server(kind + "/v1/comment-list?" + kind + "Id=" + post.getPostId() + "&page=1&num=20&mark=")
                .toString().contains("Lovely colours"));
    }

    /** The comment row showing the text, scrolled into the detail's comment list; null while there is none. */
    private static View commentRow(View screen, String text) {
        // Uses the first RecyclerView found under the oc view as the comment list.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) find(
                screen.findViewById(R.id.oc), v -> v instanceof android.support.v7.widget.RecyclerView);
        // Scrolling to each position and idling 100 ms lays out that item's row before it is
        // searched, so the lookup costs about 100 ms per item.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A match must be a direct child of the list that has a t3 view and contains the text;
            // the first match is returned.
            View row = find(list, v -> v.getParent() == list && v.findViewById(R.id.t3) != null
                    && find(v, AppDriver.text(text)) != null);
            if (row != null) {
                return row;
            }
        }
        // Null after every position has been tried, which lets callers poll until the row appears.
        return null;
    }

    /**
     * Each later step looks the row up again with commentRow, because rows can be rebound after
     * scrolling or a list reload.
     */
    @Test
    public void aCommentIsLikedRepliedToAndDeletedAndTheServerFollows() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        View row = firstPostRow(main);
        TRPostContentEntry post = (TRPostContentEntry) row.findViewById(R.id.hn).getTag();
        tap(row.findViewById(R.id.hn));
        TRPostDetailActivity detail = open(main, TRPostDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        String kind = post.isVideo() ? "video" : "article";
        // Built once; the same first-page query checks the send, the like and the delete.
        String list = kind + "/v1/comment-list?" + kind + "Id=" + post.getPostId() + "&page=1&num=20&mark=";
        EditText input = (EditText) find(screen, v -> v.getId() == R.id.xy);
        // A comment page still on its way would land after the new comment and drop it from the list.
        await(() -> !screen.findViewById(R.id.lc).isShown());
        input.setText("Second look");
        tap(find(screen, v -> v.getId() == R.id.um));
        await(() -> server(list).toString().contains("Second look"));
        // Reads entry 0 as the new comment, and the likes check below reads that same entry.
        int commentId = server(list).optJSONObject("data").optJSONArray("list").optJSONObject(0).optInt("commentId");
        // Waits until the row is on screen and its t3 view is shown before tapping it.
        await(() -> commentRow(screen, "Second look") != null && commentRow(screen, "Second look").findViewById(R.id.t3).isShown());

        tap(commentRow(screen, "Second look").findViewById(R.id.t3));
        // Tapping t3 must raise entry 0's commentLikes to exactly 1.
        await(() -> server(list).optJSONObject("data").optJSONArray("list").optJSONObject(0).optInt("commentLikes") == 1);

        // Tapping uc fills the input with text starting with "@", and append keeps that prefix
        // ahead of "Thanks".
        tap(commentRow(screen, "Second look").findViewById(R.id.uc));
        assertTrue(input.getText().toString().startsWith("@"));
        input.append("Thanks");
        // The send button drops taps less than half a second apart.
        Thread.sleep(600);
        tap(find(screen, v -> v.getId() == R.id.um));
        // The reply is checked under the commentId read earlier, then on screen.
        await(() -> server(kind + "/v1/reply-list?commentId=" + commentId + "&page=1&num=20&mark=").toString().contains("Thanks"));
        await(() -> find(screen, AppDriver.text("Thanks")) != null);

        // The long click makes the row's hu view show, and tapping it removes the comment from the
        // server list and from the screen.
        commentRow(screen, "Second look").performLongClick();
        await(() -> commentRow(screen, "Second look").findViewById(R.id.hu).isShown());
        tap(commentRow(screen, "Second look").findViewById(R.id.hu));
        await(() -> !server(list).toString().contains("Second look"));
        await(() -> find(screen, AppDriver.text("Second look")) == null);
    }

    @Test
    public void aCommentsRepliesOpenFromItsMoreRepliesRow() {
        // The comment and both replies exist on the server before startApp, so the detail loads
        // them together.
        String fan = server("user/v1/login-third?loginType=google&loginToken=comment-fan").optJSONObject("data").optString("token");
        int commentId = server("article/v1/comment-create?articleId=2&content=Nice%20bridge&token=" + fan)
                .optJSONObject("data").optInt("commentId");
        server("article/v1/reply-create?commentId=" + commentId + "&content=First%20reply&token=" + fan);
        server("article/v1/reply-create?commentId=" + commentId + "&content=Second%20reply&token=" + fan);
        TRMainActivity main = startApp(7);
        tap(AppDriver.postRowShowing(main, "Sunset").findViewById(R.id.hn));
        TRPostDetailActivity detail = open(main, TRPostDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        await(() -> commentRow(screen, "Nice bridge") != null);

        // Picks a direct RecyclerView child with a u4 view whose text contains "2", matching the
        // two replies created above.
        View moreRow = find(screen, v -> v.getParent() instanceof android.support.v7.widget.RecyclerView
                && v.findViewById(R.id.u4) != null && textOf(v, R.id.u4).contains("2"));
        tap(moreRow.findViewById(R.id.bc));
        // Both replies must be found on screen after tapping the row's bc view.
        await(() -> find(screen, AppDriver.text("First reply")) != null && find(screen, AppDriver.text("Second reply")) != null);
    }
}
