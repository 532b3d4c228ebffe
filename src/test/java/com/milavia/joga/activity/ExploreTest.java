/*
 * Drives the explore tab through Robolectric against a server that JogaServer.fresh() sets up once
 * for the class, so every test here shares that server state. Each test starts the main activity,
 * taps into the tab and idles the main looper a second so the tab's views can bind. It then polls
 * with await until the wanted view or count appears, and only then taps. A tapped screen is
 * checked through open, which takes the activity the tap started, or by reading the started Intent
 * directly when its extras matter.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.milavia.joga.view.TRTopicView;
import com.milavia.joga.view.banner.BannerView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** The explore tab's topics, opened as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so posts or users one test creates on the server
        // are still there for the tests after it.
        JogaServer.fresh();
    }

    /** A topic tapped in the explore tab shows ten of its posts; scrolling past them loads the rest. */
    @Test
    public void aTopicsPostsLoadTheirNextPageOnScrolling() throws Exception {
        // Logs a new third-party user in on the server directly and keeps its session token, which
        // each create call below passes as its token parameter.
        String fan = AppDriver.server("user/v1/login-third?loginType=google&loginToken=city-fan").optJSONObject("data").optString("token");
        // Ten posts are created here, yet the test waits for 10 on the first page and then 12
        // after scrolling, so the topic holds more posts than these ten and its second page brings
        // two more.
        for (int i = 1; i <= 10; i++) {
            int id = AppDriver.server("article/v1/create?articleType=text&articleContent=Street%20" + i + "&token=" + fan)
                    .optJSONObject("data").optInt("articleId");
            // Each new article id is added to topic 2 on the server side, not through the app.
            JogaServer.startOnce().addToTopic(id, 2);
        }
        TRTopicActivity page = openCities(startApp(7));
        // findViewById can return null until the topic page's layout holds the list, so the null
        // check comes before the cast and the adapter read.
        await(() -> page.findViewById(R.id.xd) != null
                && ((TRRefreshRecycleView) page.findViewById(R.id.xd)).getAdapter().getDataCount() == 10);
        // The scroll view is taken once, outside the loop, and scrolling is done on it rather than
        // on the refresh view that wraps it.
        View list = ((TRRefreshRecycleView) page.findViewById(R.id.xd)).getScrollView();
        // Each poll scrolls another 300 pixels, so the list keeps moving toward its end until the
        // next page's load raises the count from 10 to 12.
        await(() -> {
            list.scrollBy(0, 300);
            return ((TRRefreshRecycleView) page.findViewById(R.id.xd)).getAdapter().getDataCount() == 12;
        });
    }

    /** Scrolls the explore tab down to the topic Cities and taps it. */
    private static TRTopicActivity openCities(TRMainActivity main) {
        tap(main.findViewById(R.id.np));
        // The one-second idle lets the main looper run the tab switch and its posted work before
        // the view tree is searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each poll finds the visible refresh list again, scrolls it 200 pixels only when no view
        // shows Cities yet, and checks again, so the loop stops as soon as the label is on screen.
        await(() -> {
            View topics = find(main.getWindow().getDecorView(), v -> v instanceof TRRefreshRecycleView && v.isShown());
            if (find(topics, text("Cities")) == null) ((TRRefreshRecycleView) topics).getScrollView().scrollBy(0, 200);
            return find(topics, text("Cities")) != null;
        });
        // The label itself may not take the tap, so the click goes to the first view with a click
        // listener found under the label's parent.
        tap(find((View) find(main.getWindow().getDecorView(), text("Cities")).getParent(), v -> v.hasOnClickListeners()));
        return open(main, TRTopicActivity.class);
    }

    /** The banner turns to its next page on its own; a banner page opens its topic. */
    @Test
    public void theBannerTurnsByItselfAndOpensItsTopic() {
        TRMainActivity main = startApp(7);
        tap(main.findViewById(R.id.np));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> find(main.getWindow().getDecorView(), v -> v instanceof BannerView && v.isShown()) != null);
        ViewPager pages = (ViewPager) find(find(main.getWindow().getDecorView(), v -> v instanceof BannerView),
                v -> v instanceof ViewPager);
        int first = pages.getCurrentItem();
        // Idling 3.5 seconds of looper time runs whatever delayed work the banner posted in that
        // span; the assertion needs the current page to have changed by then.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertNotEquals(first, pages.getCurrentItem());

        // Only a direct child page of the pager that has a click listener is tapped, and open then
        // requires that tap to have started the topic activity.
        tap(find(pages, v -> v.getParent() == pages && v.hasOnClickListeners()));
        open(main, TRTopicActivity.class);
    }

    /** A hot topic's label opens the topic; its "more" opens the list of hot topics. */
    @Test
    public void hotTopicsOpenTheirTopicAndTheHotList() throws Exception {
        TRMainActivity main = startApp(7);
        tap(main.findViewById(R.id.np));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> find(main.getWindow().getDecorView(), v -> v instanceof TRTopicView && find(v, text("Jokes")) != null) != null);
        // The search is repeated after the await because await returns no view; the hot-topic view
        // is the TRTopicView holding a Jokes label.
        View hot = find(main.getWindow().getDecorView(), v -> v instanceof TRTopicView && find(v, text("Jokes")) != null);
        tap(find(hot, text("Jokes")));
        // getNextStartedActivity takes the intent the label's tap started; getIntExtra falls back
        // to 0 when topic_id is missing, which fails the check against 3.
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TRTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("topic_id", 0));

        // Several views can carry id rg, so only one that has a click listener is tapped.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rg && v.hasOnClickListeners()));
        TRHotTopicActivity list = open(main, TRHotTopicActivity.class);
        // The hot list counts as loaded only once both Pets and Jokes appear on it.
        await(() -> find(list.getWindow().getDecorView(), text("Pets")) != null
                && find(list.getWindow().getDecorView(), text("Jokes")) != null);
    }
}
