package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.JogaServer;

/** jogalauncher://start links, as a browser or a push hands them to the app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs once before the class's tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /**
     * Builds an ACTION_VIEW intent for the link and sets up TRWebActionActivity with it.
     */
    private static TRWebActionActivity follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        TRWebActionActivity web = Robolectric.buildActivity(TRWebActionActivity.class, view).setup().get();
        // The activity may start its next screen only after a server reply, so this polls until
        // one has been started.
        await(() -> shadowOf(web).peekNextStartedActivity() != null);
        return web;
    }

    @Test
    public void aPostLinkOpensThePostFetchedFromTheServer() {
        // Passes once the detail screen shows the text "Morning fog".
        TRWebActionActivity web = follow("jogalauncher://start?id=5&type=image-text");
        TRPostDetailActivity detail = AppDriver.open(web, TRPostDetailActivity.class);
        await(() -> find(detail.getWindow().getDecorView(), text("Morning fog")) != null);
    }

    @Test
    public void aUserLinkOpensTheUsersPage() {
        // Passes once the user's page shows the text "Jokes and stories".
        TRWebActionActivity web = follow("jogalauncher://start?userId=103");
        TRPersonalPageActivity page = AppDriver.open(web, TRPersonalPageActivity.class);
        await(() -> find(page.getWindow().getDecorView(), text("Jokes and stories")) != null);
    }

    /** A link to a post no longer on the server says so and falls back to the main screen. */
    @Test
    public void aLinkToARemovedPostSaysItIsUnavailable() {
        String token = AppDriver.operatorToken();
        // Video 4 is deleted with the operator's token before the link is followed, so the link
        // below points at a post that is gone.
        server("video/v1/delete?videoId=4&token=" + token);
        TRWebActionActivity web = follow("jogalauncher://start?id=4&type=video");
        AppDriver.open(web, TRMainActivity.class);
        // The notice is the content_unavailable string, read as the latest toast after the main
        // screen opens.
        assertEquals(web.getString(R.string.content_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
