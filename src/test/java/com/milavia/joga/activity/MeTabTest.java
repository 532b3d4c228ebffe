/*
 * Runs the Me tab logged in as the operator, with a like, a collect or a post set up on the server
 * before the app starts. Each test logs in, sleeps past the tab's tap interval, taps into the tab
 * and polls the list with id xk until the wanted posts show. Shorter sleeps keep later taps apart.
 * The delete test confirms in the dialog fragment tagged publish, then checks that the post is
 * gone both from the server's list and from the screen.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.postsOnScreen;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.manager.UserSession;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** The Me tab, logged in: my posts (and deleting one), the posts I liked or collected, and the likes dialog. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void myPostsAndMyLikesListTheirPostsAndTheLikesDialogOpens() throws Exception {
        String token = AppDriver.operatorToken();
        // Post 2 is liked on the server before the app starts, so the likes list has a known post
        // to look for.
        server("article/v1/like-create?articleId=2&token=" + token);
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        tap(main.findViewById(R.id.nv));

        await(() -> {
            List<TRPostContentEntry> posts = postsOnScreen(main, R.id.xk);
            // Every listed post must belong to the logged-in user, compared by the session's user
            // id; an empty list keeps the wait going.
            return !posts.isEmpty() && posts.stream().allMatch(p -> UserSession.getUserId().equals(p.getUserEntry().getUserId()));
        });

        // A 300 ms pause keeps the next tab tap apart from the last one.
        Thread.sleep(300);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.jl && v.isShown()));
        await(() -> postsOnScreen(main, R.id.xk).stream().anyMatch(p -> p.getPostId() == 2));

        Thread.sleep(300);
        // The tap sits inside the poll, so it is retried after each 300 ms of looper time until
        // the latest dialog holds the text has received.
        await(() -> {
            tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.k6 && v.isShown()));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text("has received")) != null;
        });
    }

    /** The Me tab's collects tab lists the posts I collected. */
    @Test
    public void myCollectsTabListsWhatICollected() throws Exception {
        server("article/v1/collect-create?articleId=7&token=" + AppDriver.operatorToken());
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        Thread.sleep(600);
        tap(main.findViewById(R.id.nv));
        await(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ji && v.isShown()) != null);
        Thread.sleep(300);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ji && v.isShown()));
        // Post 7, collected on the server above, must appear in the list.
        await(() -> postsOnScreen(main, R.id.xk).stream().anyMatch(p -> p.getPostId() == 7));
    }

    @Test
    public void myOwnPostIsDeletedFromMyPostsAndFromTheServer() throws Exception {
        String token = AppDriver.operatorToken();
        // The create response's article id is what picks out this post's delete view below.
        long id = server("article/v1/create?articleType=text&articleContent=Old%20joke&token=" + token)
                .optJSONObject("data").optLong("articleId");
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        Thread.sleep(600);
        tap(main.findViewById(R.id.nv));
        // The delete view is matched by id mj and by the post id in its tag, skipping other posts'
        // delete views; the cast expects every shown mj view to carry a TRPostContentEntry tag.
        await(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.mj && v.isShown()
                && ((TRPostContentEntry) v.getTag()).getPostId() == id) != null);
        View delete = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.mj && v.isShown()
                && ((TRPostContentEntry) v.getTag()).getPostId() == id);

        tap(delete);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The confirm view th lies inside the fragment tagged publish that the delete tap showed.
        tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("publish")).getView()
                .findViewById(R.id.th));
        // The server's post list for user 101 is polled until Old joke is gone, so the deletion is
        // checked on the server and not only in the app's list.
        await(() -> !server("system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=").toString()
                .contains("Old joke"));
        // The on-screen list must then drop the deleted post's id as well.
        await(() -> postsOnScreen(main, R.id.xk).stream().noneMatch(p -> p.getPostId() == id));
    }
}
