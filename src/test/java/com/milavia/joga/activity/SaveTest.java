/*
 * Starts the app after JogaServer.fresh(), taps a control inside the feed row showing a known text
 * post, and checks that the post's text ends up on the system clipboard.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.postRowShowing;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.funny.joga.R;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Saving posts from their feed rows. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void savingATextPostCopiesItsTextToTheClipboard() {
        TRMainActivity main = startApp(7);
        tap(postRowShowing(main, "I told my wifi a joke").findViewById(R.id.jh));
        // Runs the main looper for a second so the work the tap posted, such as the clipboard
        // write, has happened before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses contains rather than equals, so the clip may carry more than the post text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("I told my wifi a joke"));
    }
}
