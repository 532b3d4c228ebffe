/*
 * Reaches the settings screen from the main activity and checks what its rows do: clearing cached
 * files, the about screen's hidden developer tools, switching language, and the rate and privacy
 * links. Each test that needs settings goes through openSettings. The language switch ends the
 * process, so that test installs a SecurityManager that turns the exit into an exception it can
 * catch.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StoragePaths;
import com.milavia.joga.AppDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Settings from the Me tab: clearing the cache, the about screen's developer mode, the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /**
     * Starts the app, switches tab, then taps the settings entry and returns the activity that tap
     * launched; the one-second idle lets the tab's views lay out before they are searched.
     */
    private static TRSettingUserActivity openSettings() {
        TRMainActivity main = startApp(7);
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The isShown check picks the copy on screen when more than one view in the tree carries
        // this id.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rq && v.isShown()));
        return open(main, TRSettingUserActivity.class);
    }

    @Test
    public void clearingTheCacheRemovesSavedFilesAndShowsTheNewSize() throws Exception {
        File saved = new File(StoragePaths.getJogaDir(), "cached-post.webp");
        // Writes 64 KiB (65,536 zero bytes) into the app's storage directory, so there is
        // something to clear and the shown size has to change.
        Files.write(saved.toPath(), new byte[64 * 1024]);
        TRSettingUserActivity settings = openSettings();
        String before = textOf(settings.getWindow().getDecorView(), R.id.sk);

        tap(settings.findViewById(R.id.iw));
        // Passes only once the file is gone and the size text differs from what was shown before
        // the tap.
        await(() -> !saved.exists() && !textOf(settings.getWindow().getDecorView(), R.id.sk).equals(before));
    }

    /** Ten taps on the version turn on developer mode: a post opens by id, the UGC log starts, the UGC list opens. */
    @Test
    public void tenTapsOnTheVersionTurnOnDeveloperModeWithItsTools() {
        TRSettingUserActivity settings = openSettings();
        tap(settings.findViewById(R.id.o7));
        TRAboutUsActivity about = open(settings, TRAboutUsActivity.class);
        // Checked before the taps, so the test proves the taps reveal this view rather than it
        // having been visible all along.
        assertFalse(about.findViewById(R.id.u2).isShown());

        for (int i = 0; i < 10; i++) {
            tap(about.findViewById(R.id.wv));
        }
        assertTrue(about.findViewById(R.id.u2).isShown());

        ((EditText) about.findViewById(R.id.hj)).setText("3");
        tap(about.findViewById(R.id.g9));
        Intent post = shadowOf(about).getNextStartedActivity();
        assertEquals(TRWebActionActivity.class.getName(), post.getComponent().getClassName());
        assertNotEquals(null, post.getExtras());

        // Developer mode also starts the UGC log on the server and opens the UGC list.
        tap(about.findViewById(R.id.un));
        // ShadowToast keeps the latest toast text, so the wait ends once the app reports success
        // through a toast.
        await(() -> "success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        tap(about.findViewById(R.id.u2));
        TRDdebugUgcLookActivity ugc = open(about, TRDdebugUgcLookActivity.class);
        // Each part is guarded so the wait keeps polling while the list view, its adapter or its
        // data are not there yet.
        await(() -> ugc.findViewById(R.id.xd) != null
                && ((com.milavia.joga.view.TRRefreshRecycleView) ugc.findViewById(R.id.xd)).getAdapter() != null
                && ((com.milavia.joga.view.TRRefreshRecycleView) ugc.findViewById(R.id.xd)).getAdapter().getDataCount() > 0);
    }

    /** The language row lists the app's languages; choosing one stores it and restarts the app into a new task. */
    @Test
    public void choosingALanguageStoresItAndRestartsTheApp() {
        TRSettingUserActivity settings = openSettings();
        tap(settings.findViewById(R.id.language));
        TRChangeLanguageActivity languages = open(settings, TRChangeLanguageActivity.class);
        await(() -> find(languages.getWindow().getDecorView(), AppDriver.text("Français")) != null
                && find(languages.getWindow().getDecorView(), AppDriver.text("हिन्दी")) != null);
        // The switch ends the process; here the exit is refused so the test's JVM lives on.
        SecurityManager refuseExit = new SecurityManager() {
            // Allowing every permission keeps the rest of the test, including
            // setSecurityManager(null) in finally, working under this manager.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that unwinds out of tap into the catch
                // below.
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            tap(find(languages.getWindow().getDecorView(), v -> v.getId() == R.id.c8 && find(v, AppDriver.text("Français")) != null));
            fail("the process goes on");
        } catch (SecurityException exited) {
            // Expects index 1 after choosing Français; screensStartInTheStoredLanguage expects the
            // same index to give the fr locale.
            assertEquals(1, PreferenceStore.getLanguage());
            Intent restart = shadowOf(languages).getNextStartedActivity();
            assertEquals(TRMainActivity.class.getName(), restart.getComponent().getClassName());
            // Masking with the flag checks that clear-task is set while allowing other flags on
            // the restart intent.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } finally {
            // Runs even when an assertion fails, so later tests do not run under the exit-refusing
            // manager.
            System.setSecurityManager(null);
        }
    }

    /** The language chosen earlier is the one each screen starts in. */
    @Test
    public void screensStartInTheStoredLanguage() {
        // Stored before startApp so the first screen is created with it.
        PreferenceStore.setLanguage(1);
        TRMainActivity main = startApp(7);
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The rate row opens the store listing, the privacy row the policy page in the device's language. */
    @Test
    public void theRateAndPrivacyRowsOpenTheStoreAndThePolicy() {
        TRSettingUserActivity settings = openSettings();
        tap(settings.findViewById(R.id.jg));
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings.findViewById(R.id.ob));
        Intent policy = shadowOf(settings).getNextStartedActivity();
        // The URI string doubles as the failure message, so a mismatch shows what was opened.
        assertTrue(policy.toUri(0), policy.toUri(0).contains("en1/policy"));
    }
}
