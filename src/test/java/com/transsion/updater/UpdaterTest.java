package com.transsion.updater;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** An update announced through remote config (the debug channel reads update_test). */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    /**
     * Runs once for the whole class, before any test starts the app.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /** Earlier tests ran the app in this same JVM; a new process would start with the updater stopped. */
    @Before
    public void stopEarlierRuns() {
        Updater.stop(RuntimeEnvironment.getApplication());
    }

    @After
    public void clear() {
        System.clearProperty("remoteconfig.update_test");
        System.clearProperty("remoteconfig.update_content");
    }

    @Test
    public void aDialogUpdateForThisVersionIsShownWithItsText() {
        System.setProperty("remoteconfig.update_test",
                "{\"updateType\":2,\"updateFreq\":3,\"updateInterval\":0,\"updateMinVer\":0,\"updateMaxVer\":100}");
        System.setProperty("remoteconfig.update_content", "A faster feed");
        startApp(7);
        // The condition needs both the UpdateDialog type and isShowing, so a dialog of another
        // kind, or one not yet shown, does not end the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shown content must equal the update_content property exactly, with nothing added
        // around it.
        assertEquals("A faster feed", ((TextView) dialog.findViewById(ResourceIds.ViewIds.tv_update_dialog_content)).getText().toString());

        // The update button shows in the dialog's window and opens the store page.
        tap(dialog.findViewById(ResourceIds.ViewIds.btn_update_do));
        // Tapping update must also dismiss the dialog, which is checked before the started
        // activity is read.
        assertFalse(dialog.isShowing());
        // getNextStartedActivity hands back the next intent started from the application, here the
        // store page opened by the tap.
        android.content.Intent store = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
    }

    /** An update meant for other versions shows nothing. */
    @Test
    public void anUpdateForOtherVersionsIsNotShown() {
        System.setProperty("remoteconfig.update_test",
                "{\"updateType\":2,\"updateFreq\":3,\"updateInterval\":0,\"updateMinVer\":100000,\"updateMaxVer\":100001}");
        System.setProperty("remoteconfig.update_content", "A faster feed");
        startApp(7);
        // Absence has no condition to wait for, so the main looper is idled for two seconds of
        // simulated time to let any dialog appear before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // instanceof is false for null, so this also passes when no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
