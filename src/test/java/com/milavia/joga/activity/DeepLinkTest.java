package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.milavia.joga.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** jogalauncher://start links, as a browser or a push hands them to the app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static TRWebActionActivity follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        TRWebActionActivity web = Robolectric.buildActivity(TRWebActionActivity.class, view).setup().get();
        await(() -> shadowOf(web).peekNextStartedActivity() != null);
        return web;
    }

    @Test
    public void aPostLinkOpensThePostFetchedFromTheServer() {
        TRWebActionActivity web = follow("jogalauncher://start?id=5&type=image-text");
        TRPostDetailActivity detail = AppDriver.open(web, TRPostDetailActivity.class);
        await(() -> find(detail.getWindow().getDecorView(), text("Morning fog")) != null);
    }

    @Test
    public void aUserLinkOpensTheUsersPage() {
        TRWebActionActivity web = follow("jogalauncher://start?userId=103");
        TRPersonalPageActivity page = AppDriver.open(web, TRPersonalPageActivity.class);
        await(() -> find(page.getWindow().getDecorView(), text("Jokes and stories")) != null);
    }
}
