/*
 * Drives the app's own screens under Robolectric to follow and unfollow a post's author, send
 * feedback from settings, and list and page through the logged-in user's followers. Server
 * requests made through AppDriver.server set up state before startApp, and followsOnServer reads
 * the follower list back, so results are checked on the server and not only on screen. Every
 * logged-in test calls startApp and then loginAsOperator before touching the feed. The server is
 * prepared once per class, so followers one test creates are still there in the next.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.manager.UserSession;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.JogaServer;

/** Following an author and sending feedback, logged in, from the screens a user goes through. */
@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

    /**
     * Runs once before any test in the class, so all four tests share whatever server state the
     * earlier ones leave behind.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /**
     * Reads the first page of up to 50 of the author's followers and returns true when any entry's
     * userId equals me; a missing list counts as not following.
     */
    private static boolean followsOnServer(String me, String author) {
        JSONArray list = server("user/v1/other-followers?otherUserId=" + author + "&page=1&num=50&mark=")
                .optJSONObject("data").optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (me.equals(list.optJSONObject(i).optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAuthorFollowedFromARowIsListedInMyFollowingsAndUnfollowedThere() throws Exception {
        // Follow state is checked against UserSession's id, so loginAsOperator must run before the
        // row is picked.
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        // Picks a shown ml view tagged with a post whose author is not the logged-in user, so the
        // id read next belongs to somebody else.
        View follow = com.milavia.joga.AppDriver.inFeed(main, v -> v.getId() == R.id.ml && v.isShown()
                && v.getTag() instanceof TRPostContentEntry
                && !UserSession.getUserId().equals(((TRPostContentEntry) v.getTag()).getUserEntry().getUserId()));
        String author = ((TRPostContentEntry) follow.getTag()).getUserEntry().getUserId();
        // Asserting the author is not yet followed means the await below can only pass because of
        // this tap.
        assertFalse(followsOnServer(UserSession.getUserId(), author));
        tap(follow);
        await(() -> followsOnServer(UserSession.getUserId(), author));

        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        // Idling the main looper for a second lets the tab switch finish before k5 is looked up on
        // the new tab.
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.k5 && v.isShown()));
        TRFollowsActivity follows = open(main, TRFollowsActivity.class);
        // Waits until an rb view is shown and carries a tag, so the row has been bound to data
        // before it is tapped.
        await(() -> find(follows.getWindow().getDecorView(), v -> v.getId() == R.id.rb && v.isShown()
                && v.getTag() != null) != null);
        tap(find(follows.getWindow().getDecorView(), v -> v.getId() == R.id.rb && v.isShown()));
        // Polls the server until the logged-in user is gone from the author's followers.
        await(() -> !followsOnServer(UserSession.getUserId(), author));
    }

    @Test
    public void feedbackFromSettingsIsSentOnlyWithContent() {
        TRMainActivity main = startApp(7);
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rq && v.isShown()));
        TRSettingUserActivity settings = open(main, TRSettingUserActivity.class);
        tap(settings.findViewById(R.id.nr));
        TRFeedbackActivity feedback = open(settings, TRFeedbackActivity.class);

        // Setting "x" and then "" drives the field through an edit back to empty, so the disabled
        // state comes from the text change and not only from the screen's starting state.
        View send = feedback.findViewById(R.id.pb);
        ((EditText) feedback.findViewById(R.id.fh)).setText("x");
        ((EditText) feedback.findViewById(R.id.fh)).setText("");
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.fh)).setText("The feed is great");
        assertTrue(send.isEnabled());
        tap(send);
        // A successful send shows the lc string as a toast and finishes the feedback screen.
        assertEquals(feedback.getString(R.string.lc), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    /** The Me tab's followers count opens my followers. */
    private static TRFansActivity openMyFollowers(TRMainActivity main) throws InterruptedException {
        // The 600 ms pause keeps this tap from being dropped when the caller has just tapped a
        // tab.
        Thread.sleep(600);
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.k4 && v.isShown()));
        return open(main, TRFansActivity.class);
    }

    @Test
    public void someoneWhoFollowsMeIsListedInMyFollowers() throws Exception {
        // A second account signs in and follows user 101 before the app starts; the test passes
        // only if that is the account loginAsOperator uses.
        org.json.JSONObject fan = server("user/v1/login-third?loginType=google&loginToken=a-follower").optJSONObject("data");
        server("user/v1/follow-create?toUserId=101&token=" + fan.optString("token"));
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        TRFansActivity fans = openMyFollowers(main);
        // The test expects the follower to be shown as "google user " followed by its userId.
        await(() -> find(fans.getWindow().getDecorView(), com.milavia.joga.AppDriver.text("google user " + fan.optString("userId"))) != null);
    }

    /** My followers come ten at a time; scrolling past the tenth loads the rest. */
    @Test
    public void myFollowersPageInAsTheListScrolls() throws Exception {
        // Twelve new followers give more than one page of ten; other tests in the class may add
        // more, which is why the later check uses at least 12.
        for (int i = 1; i <= 12; i++) {
            String fan = server("user/v1/login-third?loginType=google&loginToken=paged-fan-" + i).optJSONObject("data").optString("token");
            server("user/v1/follow-create?toUserId=101&token=" + fan);
        }
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        TRFansActivity fans = openMyFollowers(main);
        com.milavia.joga.view.TRRefreshRecycleView list = fans.findViewById(R.id.od);
        // The first page holds exactly ten entries, even when more than ten followers exist.
        await(() -> list.getAdapter() != null && list.getAdapter().getDataCount() == 10);
        // Each poll scrolls another 300 pixels, because a single scroll may not reach the end of
        // the list; the loop stops once at least 12 entries have loaded.
        await(() -> {
            list.getScrollView().scrollBy(0, 300);
            return list.getAdapter().getDataCount() >= 12;
        });
    }
}
