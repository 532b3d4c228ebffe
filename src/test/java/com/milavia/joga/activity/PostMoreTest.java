/*
 * Covers collecting, copying and reporting against a fresh JogaServer, whose recorded reports are
 * read back through server.reports(). The first test opens the first post's more dialog anew
 * before every action. It collects and uncollects, copies the link, then reports with the first
 * listed reason. The second test goes from a row showing "Sunset" to the author's page and reports
 * through a popup menu with typed text. Both find their report by matching a field in the recorded
 * maps.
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
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.AppDriver;
import com.milavia.joga.view.TRRefreshRecycleView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** A post's more dialog: collect and uncollect, copy its link, report it with a listed reason. */
@RunWith(RobolectricTestRunner.class)
public class PostMoreTest {
    /**
     * Set once from fresh() and shared by both tests. Each check matches its own post id or text
     * instead of counting reports.
     */
    private static JogaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JogaServer.fresh();
    }

    private static int serverCollects(TRPostContentEntry post) {
        // Uses the same kind-dependent lookup as for likes but reads the Collects field, for
        // example articleCollects under articlesInfo for an article post.
        String kind = post.isVideo() ? "video" : "article";
        return server(kind + "/v1/info?" + kind + "Id=" + post.getPostId()).optJSONObject("data")
                .optJSONObject(kind + "sInfo").optJSONObject(String.valueOf(post.getPostId())).optInt(kind + "Collects");
    }

    private static View moreDialog(TRMainActivity main, TRPostContentEntry post) throws InterruptedException {
        // Rows drop taps less than half a second apart.
        Thread.sleep(600);
        // Taps mo on the first row as it currently exists, so every action gets a newly opened
        // dialog.
        View row = firstPostRow(main);
        tap(row.findViewById(R.id.mo));
        // Runs the main looper 300 ms ahead so the dialog is shown before getLatestDialog is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theMoreDialogCollectsUncollectsCopiesTheLinkAndReportsThePost() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        TRPostContentEntry post = (TRPostContentEntry) firstPostRow(main).findViewById(R.id.jd).getTag();
        // Collecting is judged only by the server count, so the baseline comes from the server.
        int before = serverCollects(post);

        tap(moreDialog(main, post).findViewById(R.id.t1));
        await(() -> serverCollects(post) == before + 1);
        // The second collect tap must undo the first, bringing the count back to the baseline.
        tap(moreDialog(main, post).findViewById(R.id.t1));
        await(() -> serverCollects(post) == before);

        tap(moreDialog(main, post).findViewById(R.id.t_));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only needs to contain the post id somewhere.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(String.valueOf(post.getPostId())));

        tap(moreDialog(main, post).findViewById(R.id.ug));
        TRReportActivity report = open(main, TRReportActivity.class);
        // Polls until the reasons view exists and its inner RecyclerView has more than one child
        // laid out. The view is searched again on every try because it may not exist yet.
        await(() -> {
            View reasons = find(report.getWindow().getDecorView(), v -> v.getId() == R.id.ol);
            return reasons != null && ((RecyclerView) ((TRRefreshRecycleView) reasons).getScrollView()).getChildCount() > 1;
        });
        RecyclerView reasons = (RecyclerView) ((TRRefreshRecycleView) report.findViewById(R.id.ol)).getScrollView();
        // Tapping the first reason, with no other input, is expected to send the report.
        tap(reasons.getChildAt(0));
        await(() -> {
            // Matches on videoId or articleId according to the post's kind, comparing the ids as
            // strings.
            for (Map<String, String> sent : server.reports()) {
                if (String.valueOf(post.getPostId()).equals(sent.get(post.isVideo() ? "videoId" : "articleId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aUserIsReportedFromTheirPageWithFreeText() {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        View row = AppDriver.postRowShowing(main, "Sunset");
        tap(row.findViewById(R.id.mh));
        TRPersonalPageActivity page = open(main, TRPersonalPageActivity.class);
        // find only accepts a j1 view that is shown, so a hidden view with the same id is skipped.
        tap(find(page.getWindow().getDecorView(), v -> v.getId() == R.id.j1 && v.isShown()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Triggers item id 1 of the latest popup menu directly instead of tapping a menu row.
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        TRReportActivity report = open(page, TRReportActivity.class);
        RecyclerView reasons = (RecyclerView) ((TRRefreshRecycleView) report.findViewById(R.id.ol)).getScrollView();
        // Waits until every adapter item has a child view, so that getChildAt on the last index
        // reaches the last reason.
        await(() -> reasons.getAdapter() != null && reasons.getChildCount() == reasons.getAdapter().getItemCount()
                && reasons.getChildCount() > 1);
        // The last reason is expected to reveal the f0 text field once the looper runs.
        tap(reasons.getChildAt(reasons.getChildCount() - 1));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((android.widget.EditText) find(report.getWindow().getDecorView(), v -> v.getId() == R.id.f0 && v.isShown()))
                .setText("Posts other people's pictures");
        tap(report.findViewById(R.id.pb));
        // The report is identified by its content field being exactly the typed text.
        await(() -> server.reports().stream().anyMatch(sent -> "Posts other people's pictures".equals(sent.get("content"))));
    }
}
