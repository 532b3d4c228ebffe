package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.AppDriver;
import com.milavia.joga.view.TRRefreshRecycleView;


import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** The app started as the launcher starts it: splash, then the main screen with its home feed. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void splashHandsOverToTheMainScreenWhichShowsTheHomeFeed() {
        ActivityController<TRSplashActivity> splash = Robolectric.buildActivity(TRSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(TRMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The bundled offline page holds 3 posts; the stand-in's first page holds the 7 it seeds and
        // whatever other tests have published.
        TRMainActivity main = Robolectric.buildActivity(TRMainActivity.class, next).setup().get();
        await(() -> {
            TRRefreshRecycleView list = main.findViewById(R.id.xd);
            return list != null && list.getAdapter() != null && list.getAdapter().getDataCount() >= 7;
        });
    }

    @Test
    public void offlineTheHomeFeedShowsTheBundledPage() {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        TRMainActivity main = com.milavia.joga.AppDriver.startApp(3);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (com.milavia.components.entry.TRPostContentEntry post : com.milavia.joga.AppDriver.postsOnScreen(main, R.id.xd)) {
            ids.add(post.getPostId());
        }
        assertTrue(ids.toString(), !ids.isEmpty() && java.util.Arrays.asList(7L, 6L, 5L).containsAll(ids));
    }

    /** The feed shows a page of ten; scrolling past its end loads the next page. */
    @Test
    public void scrollingPastTheFirstPageLoadsTheNext() {
        String fan = AppDriver.server("user/v1/login-third?loginType=google&loginToken=page-fan").optJSONObject("data").optString("token");
        for (int i = 1; i <= 5; i++) {
            AppDriver.server("article/v1/create?articleType=text&articleContent=Joke%20" + i + "&token=" + fan);
        }
        TRMainActivity main = AppDriver.startApp(10);
        assertEquals(10, ((TRRefreshRecycleView) main.findViewById(R.id.xd)).getAdapter().getDataCount());
        android.view.View list = ((TRRefreshRecycleView) main.findViewById(R.id.xd)).getScrollView();
        await(() -> {
            list.scrollBy(0, 300);
            return ((TRRefreshRecycleView) main.findViewById(R.id.xd)).getAdapter().getDataCount() > 10;
        });
        // The first seeded post is the oldest, on the second page.
        AppDriver.inFeed(main, v -> v.getId() == R.id.jd && v.getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.getTag()).getPostId() == 1);
    }

    /** Tapping home again while on it goes back to the top and reloads the feed. */
    @Test
    public void aSecondTapOnHomeReloadsTheFeed() throws Exception {
        TRMainActivity main = AppDriver.startApp(7);
        String fan = AppDriver.server("user/v1/login-third?loginType=google&loginToken=home-fan").optJSONObject("data").optString("token");
        AppDriver.server("article/v1/create?articleType=text&articleContent=Just%20in&token=" + fan);
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        tap(main.findViewById(R.id.nt));
        await(() -> AppDriver.postsOnScreen(main, R.id.xd).stream().anyMatch(p -> "Just in".equals(p.getPostDesc())));
    }

    /** Closing the app reports its use time and the time its pages were on screen (the debug channel only logs them). */
    @Test
    public void closingTheAppReportsUseAndPageTimes() throws Exception {
        ActivityController<TRMainActivity> main = Robolectric.buildActivity(TRMainActivity.class).setup().visible();
        await(() -> ((TRRefreshRecycleView) main.get().findViewById(R.id.xd)).getAdapter().getDataCount() >= 7);
        Thread.sleep(1100);
        main.pause().stop().destroy();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("joga_analytics")) {
            events.add(line.msg);
        }
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("app_exit")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("post_view_event")));
    }
}
