/*
 * Opens the first post on the home feed, closes its detail page, then taps through to the user
 * settings and the content screen behind them. It waits until the post's title is listed there.
 * The title is taken from the row before the tap, so the check does not depend on how the detail
 * page shows it.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static com.milavia.joga.AppDriver.textOf;

import android.view.View;

import com.funny.joga.R;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** The settings' history list holds the posts the user opened. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void anOpenedPostIsListedInTheHistory() {
        TRMainActivity main = startApp(7);
        View row = firstPostRow(main);
        // Only the first line of the row's text is kept; split with [0] still returns the whole
        // text when it has no newline.
        String title = textOf(row, R.id.ky).split("\n")[0];
        tap(row.findViewById(R.id.hn));
        // Finishing the detail page returns to the main activity so the next taps land on it.
        open(main, TRPostDetailActivity.class).finish();

        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Several views can have id rq; only the shown one is tapped.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rq && v.isShown()));
        TRSettingUserActivity settings = open(main, TRSettingUserActivity.class);
        tap(settings.findViewById(R.id.gj));
        TRSettingContentActivity history = open(settings, TRSettingContentActivity.class);
        await(() -> find(history.getWindow().getDecorView(), text(title)) != null);
    }
}
