package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.inFeed;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.view.TRPlayerView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.JogaServer;

/** A feed row's player: the device's media player (Robolectric's) plays a 3 s clip or fails. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /** A clip that renders its first frame at once; a failing one reports an I/O error. */
    private static void device(boolean failing) {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
            if (failing) {
                info.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            } else {
                info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                info.scheduleInfoAtOffset(20, 10004, 0);
            }
            return info;
        });
    }

    private static TRPlayerView firstPlayer(TRMainActivity main) {
        return (TRPlayerView) inFeed(main, v -> v instanceof TRPlayerView && v.isShown());
    }

    private static boolean shows(View player, int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aVideoThatFailsOffersRetryThenPlaysPausesResumesSeeksEndsReplaysAndGoesFullScreen() throws Exception {
        device(true);
        TRMainActivity main = startApp(7);
        TRPlayerView player = firstPlayer(main);

        tap(player);
        await(() -> shows(player, R.id.es));

        device(false);
        tap(player.findViewById(R.id.es));
        await(() -> !shows(player, R.id.es) && !shows(player, R.id.wy) && VideoPlayerManager.getInstance().isPlaying());

        tap(player);
        assertTrue("a tap while playing shows the controls", shows(player, R.id.m9));
        tap(player.findViewById(R.id.mb));
        assertEquals(false, VideoPlayerManager.getInstance().isPlaying());
        long pausedAt = VideoPlayerManager.getInstance().getCurrentPosition();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(pausedAt, VideoPlayerManager.getInstance().getCurrentPosition());

        tap(player.findViewById(R.id.mb));
        VideoPlayerManager.getInstance().seekToProgress(500);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(VideoPlayerManager.getInstance().getCurrentPosition() >= 1500);

        await(() -> shows(player, R.id.jr));
        tap(player.findViewById(R.id.xm));
        await(() -> !shows(player, R.id.jr) && VideoPlayerManager.getInstance().isPlaying());

        // Full screen turns the device for a wide video (the seed's are square) and moves the player over
        // the screen; back turns it upright and puts the player back in its row.
        android.view.ViewParent row = player.getParent();
        tap(player.findViewById(R.id.c1));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        turn(main, android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(main.findViewById(R.id.g5), player.getParent());
        main.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        turn(main, android.content.res.Configuration.ORIENTATION_PORTRAIT);
        assertEquals(row, player.getParent());
    }

    /** The device turns as the activity asked; activities with a player handle the turn themselves. */
    private static void turn(TRMainActivity main, int orientation) {
        android.content.res.Configuration turned = new android.content.res.Configuration(main.getResources().getConfiguration());
        turned.orientation = orientation;
        main.onConfigurationChanged(turned);
    }

    /** In a video's detail, the up-next strip holds the rest of its category; at the end the next one is announced, then plays. */
    @Test
    public void atTheEndOfAVideoTheUpNextOneIsAnnouncedThenPlays() {
        device(false);
        TRMainActivity main = startApp(7);
        View row = AppDriver.postRowShowing(main, "The cat and the box");
        tap(row.findViewById(R.id.hn));
        // A video's detail opens over the feed, in the main screen.
        View screen = main.getWindow().getDecorView();
        await(() -> screen.findViewById(R.id.om) != null
                && AppDriver.find(screen.findViewById(R.id.om), AppDriver.text("Dog learns to skate")) != null);
        TRPlayerView player = (TRPlayerView) AppDriver.find(screen, v -> v instanceof TRPlayerView && v.isShown());
        if (!VideoPlayerManager.getInstance().isPlaying()) {
            tap(player);
        }
        await(() -> screen.findViewById(R.id.je).isShown()
                && AppDriver.textOf(screen, R.id.u8).contains("Dog learns to skate"));
        // The bar fills in three seconds, then the next one plays in the detail.
        View detail = screen.findViewById(R.id.cl);
        await(() -> !screen.findViewById(R.id.je).isShown()
                && AppDriver.textOf(detail, R.id.ky).equals("Dog learns to skate"));
    }
}
