/*
 * Drives three screens through the app's own entry points after JogaServer.fresh(): a feed row to
 * the post detail, the author's name to their personal page, and a row of the new-user account
 * screen to feedback. Each test polls with await until the opened activity shows content taken
 * from the row or list that led to it, so content that loads later still passes.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.postRowShowing;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static com.milavia.joga.AppDriver.textOf;

import com.funny.joga.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** Each screen opened the way the app opens it, showing its first content from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void aFeedRowOpensThePostDetailWithItsText() {
        TRMainActivity main = startApp(7);
        android.view.View row = firstPostRow(main);
        // Keeps only the first line of the row's text, because the opened screen is searched for a
        // view with exactly that text.
        String title = textOf(row, R.id.ky).split("\n")[0];
        tap(row.findViewById(R.id.hn));
        TRPostDetailActivity detail = open(main, TRPostDetailActivity.class);
        // Searches the detail's whole view tree rather than one id, so the title may appear in any
        // view once the post has loaded.
        await(() -> find(detail.getWindow().getDecorView(), text(title)) != null);
    }

    @Test
    public void theAuthorsNameOpensTheirPageWithTheirPosts() {
        TRMainActivity main = startApp(7);
        android.view.View row = firstPostRow(main);
        String name = textOf(row, R.id.mh);
        String title = textOf(row, R.id.ky).split("\n")[0];
        tap(row.findViewById(R.id.mh));
        TRPersonalPageActivity page = open(main, TRPersonalPageActivity.class);
        // The header shows the author and the posts tab lists the post the row showed.
        await(() -> name.equals(textOf(page.getWindow().getDecorView(), R.id.rx)));
        await(() -> find(page.getWindow().getDecorView(), text(title)) != null);
    }

    /** Nothing in the app starts it: opened as the system would, its feedback row opens the feedback screen. */
    @Test
    public void theNewUserAccountScreenOpensFeedbackFromItsRow() {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                TRNewUserAccountActivity.class);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so isShown and taps work on its views.
        TRNewUserAccountActivity account = org.robolectric.Robolectric.buildActivity(TRNewUserAccountActivity.class, intent)
                .setup().visible().get();
        // Waits until the first RecyclerView found has more than one bound row, so the list is
        // filled before a row is looked up by its text.
        await(() -> ((android.support.v7.widget.RecyclerView) find(account.getWindow().getDecorView(),
                v -> v instanceof android.support.v7.widget.RecyclerView)).getChildCount() > 1);
        tap(postRowShowing(account, "Feedback"));
        open(account, TRFeedbackActivity.class);
    }
}
