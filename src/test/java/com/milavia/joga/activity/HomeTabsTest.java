package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.startApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.AppDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** The home type tabs: the video, image-text and text tabs each list only their kind of post. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.startOnce();
    }

    /** The posts of the rows on screen. */
    private static List<TRPostContentEntry> postsOnScreen(TRMainActivity main) {
        List<TRPostContentEntry> posts = new ArrayList<>();
        AppDriver.find(main.getWindow().getDecorView(), v -> {
            if (v.getParent() instanceof RecyclerView && v.getGlobalVisibleRect(new Rect())
                    && v.findViewById(R.id.jd) != null && v.findViewById(R.id.jd).getTag() instanceof TRPostContentEntry) {
                posts.add((TRPostContentEntry) v.findViewById(R.id.jd).getTag());
            }
            return false;
        });
        return posts;
    }

    private static void showsOnly(TRMainActivity main, int tab, Predicate<TRPostContentEntry> kind) throws InterruptedException {
        // The tab bar drops taps less than its interval apart.
        Thread.sleep(1100);
        main.findViewById(tab).performClick();
        await(() -> {
            // The pager slides while frames are drawn.
            View screen = main.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            List<TRPostContentEntry> posts = postsOnScreen(main);
            return !posts.isEmpty() && posts.stream().allMatch(kind);
        });
    }

    @Test
    public void eachTypeTabListsOnlyItsKind() throws Exception {
        TRMainActivity main = startApp(7);
        showsOnly(main, R.id.jp, TRPostContentEntry::isVideo);
        showsOnly(main, R.id.jm, TRPostContentEntry::isImage);
        showsOnly(main, R.id.jo, post -> post.getDataType() == 3);
    }
}
