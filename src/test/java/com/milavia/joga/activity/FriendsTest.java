/*
 * Checks the friends feed, the main screen's second tab, with follows set up on the server before
 * the app starts. openFriends reaches the feed by tapping the tab view after a real-time pause,
 * then selecting tab index 1 of the visible TabLayout. The first test follows the logged-out
 * prompt into the login dialog, then logs in through AppDriver and reopens the feed. It waits
 * until every listed post belongs to user 102. The second waits for the recommendation view and
 * opens the full list from it.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.postsOnScreen;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.components.entry.TRPostContentEntry;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** The friends feed: a login prompt while logged out, then the posts of the users I follow. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /**
     * Expects a started main activity; tab 1 is selected through TabLayout itself rather than a
     * tap, and the isShown filter picks the visible TabLayout with id ql out of any others in the
     * tree.
     */
    private static void openFriends(TRMainActivity main) throws InterruptedException {
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        tap(main.findViewById(R.id.np));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((TabLayout) find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ql && v.isShown())).getTabAt(1).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void loggedOutTheFeedAsksForALoginAndLoggedInItShowsFollowedUsersPosts() throws Exception {
        String token = AppDriver.operatorToken();
        // The follow of user 102 is made on the server with the operator's token before the app
        // starts, so the feed has that user's posts to show once logged in.
        server("user/v1/follow-create?toUserId=102&token=" + token);
        TRMainActivity main = startApp(7);

        openFriends(main);
        // The prompt is read from the app's resources so the search matches whatever string the
        // build holds.
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.hs);
        await(() -> find(main.getWindow().getDecorView(), text(prompt)) != null);
        tap(find(main.getWindow().getDecorView(), text(prompt)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.support.v4.app.DialogFragment login = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("login_tag");
        // The prompt's tap must have added a dialog fragment tagged login_tag; the test fails here
        // if it did not.
        assertNotNull(login);
        tap(login.getDialog().findViewById(R.id.bf));

        // Logging in happens through AppDriver after the dialog, and the feed is opened again so
        // it loads as the logged-in user.
        loginAsOperator(main);
        openFriends(main);
        await(() -> {
            List<TRPostContentEntry> posts = postsOnScreen(main, R.id.xn);
            // Success needs a non-empty list in which every author is 102; an empty feed keeps the
            // wait going instead of passing.
            return !posts.isEmpty() && posts.stream().allMatch(p -> "102".equals(p.getUserEntry().getUserId()));
        });
    }

    /** Logged in, the friends feed recommends people one does not follow yet; "see all" lists them. */
    @Test
    public void recommendedUsersShowAboveTheFeedAndSeeAllListsThem() throws Exception {
        String token = AppDriver.operatorToken();
        server("user/v1/follow-create?toUserId=102&token=" + token);
        // Five new users are created by a third-party login each; the operator follows none of
        // them.
        for (int i = 1; i <= 5; i++) {
            server("user/v1/login-third?loginType=google&loginToken=recommended-" + i);
        }
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        openFriends(main);
        // The view with id xi is waited for while shown, then searched again and tapped, since
        // await hands back no view.
        await(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.xi && v.isShown()) != null);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.xi && v.isShown()));
        TRRecommendActivity all = open(main, TRRecommendActivity.class);
        await(() -> find(all.getWindow().getDecorView(), text("Cy")) != null);
    }
}
