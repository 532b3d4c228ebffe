/*
 * Steps through TRMainActivity's back handling and reads dialog fragments by their tags. Before
 * each lookup the main looper runs a second ahead, so fragment commits have taken effect. The
 * first test checks that after the retention dialog has shown once, the next back gives a toast
 * instead of the dialog, and only a further back finishes the activity. The second test turns
 * notifications off before startApp so that the guide tagged "t" appears.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.funny.joga.R;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.JogaServer;

/** Back on the home feed: the topic tip closes, the retention dialog once it is due, then exit only on a second back in time. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void backOffersACachedPostOnceThenExitsOnlyOnASecondBack() {
        TRMainActivity main = startApp(7);
        // The topic tip rm may or may not be visible at start. When it is, it takes one back of
        // its own, so the later backs start from a state without the tip.
        if (main.findViewById(R.id.rm).getVisibility() == android.view.View.VISIBLE) {
            main.onBackPressed();
            assertEquals("the first back closes the topic tip", android.view.View.GONE, main.findViewById(R.id.rm).getVisibility());
        }

        main.onBackPressed();
        // Runs the looper so the dialog's fragment commit completes before the lookup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment retention = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("retention_dialog");
        assertNotNull("a never-shown retention dialog is due", retention);
        // The na tap must dismiss the dialog, so no fragment with its tag remains after the looper
        // runs.
        tap(retention.getView().findViewById(R.id.na));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("retention_dialog"));

        // Because the dialog has already shown once, this back must show toast ac instead and
        // leave the activity open.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("shown once a day at most", main.getSupportFragmentManager().findFragmentByTag("retention_dialog"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ac), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Sent straight after the toast, with no time passing, so it falls within the window for a
        // second back.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withNotificationsOffTheGuideOpensTheAppsNotificationSettings() {
        android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Turned off before startApp, so the app finds notifications off when it decides to show
        // the guide.
        org.robolectric.Shadows.shadowOf(notifications).setNotificationsEnabled(false);
        TRMainActivity main = startApp(7);
        DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("t");
        assertNotNull(guide);
        tap(guide.getView().findViewById(R.id.uw));
        android.content.Intent settings;
        // Other activities may have been started earlier, so intents are drained until the app
        // notification settings intent appears. assertNotNull fails if the queue empties first.
        do {
            settings = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            assertNotNull(settings);
        } while (!"android.settings.APP_NOTIFICATION_SETTINGS".equals(settings.getAction()));
        // The settings intent must name this app's package in the APP_PACKAGE extra.
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
