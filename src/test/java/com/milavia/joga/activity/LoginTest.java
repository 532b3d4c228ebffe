/*
 * Exercises login state through UserSession while driving the app's screens. The first test opens
 * the login dialog, moves to the operation login screen and checks that a wrong password is
 * refused with the server's toast. A right password then finishes the screen and logs in. The
 * second test logs in and simulates a process restart by clearing UserSession's static fields and
 * rerunning the application's onCreate. It checks that the session survives that restart until
 * logging out in settings.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.joga.manager.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.JogaServer;

/** Logging in from the Me tab through the login dialog's operation login (the debugurl channel), and the session kept. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void operationLoginRefusesAWrongPasswordWithTheServersMessageThenLogsIn() {
        TRMainActivity main = startApp(7);
        assertFalse(UserSession.isLoggedIn());
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The isShown filter picks the visible view with id h3 when more than one is in the tree.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.h3 && v.isShown()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login_tag");
        tap(dialog.getDialog().findViewById(R.id.mw));
        TROperationLoginActivity login = open(main, TROperationLoginActivity.class);

        ((EditText) login.findViewById(R.id.ey)).setText("operator");
        ((EditText) login.findViewById(R.id.ew)).setText("not-the-password");
        View button = login.findViewById(R.id.sq);
        tap(button);
        // Waiting for the button to be enabled again lets the failed request finish before the
        // toast and the session are read.
        await(button::isEnabled);
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());

        ((EditText) login.findViewById(R.id.ew)).setText(" operator-pass ");
        // The password set just above carries spaces on both sides, and this login must still
        // succeed and finish the screen.
        tap(button);
        await(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
    }

    /** A new process starts with no session in memory and reads the stored one, as the application does. */
    private static void restartProcess() throws Exception {
        // Nulling userId and userToken through reflection empties the in-memory session, so
        // isLoggedIn can only turn true again if onCreate restores it from storage.
        for (String field : new String[] {"userId", "userToken"}) {
            java.lang.reflect.Field session = UserSession.class.getDeclaredField(field);
            session.setAccessible(true);
            // The first null is the target object, which works only because these fields are
            // static.
            session.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void theSessionOutlivesARestartUntilLoggedOutInSettings() throws Exception {
        AppDriver.loginAsOperator(startApp(7));
        restartProcess();
        TRMainActivity main = startApp(7);
        assertTrue(UserSession.isLoggedIn());

        // The sleep keeps this tab tap apart from the earlier taps, as the other tab taps in these
        // tests do.
        Thread.sleep(600);
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppDriver.logOutInSettings(main);
        // A second restart after logging out shows the stored session was removed too, not only
        // the one in memory.
        restartProcess();
        assertFalse(UserSession.isLoggedIn());
    }
}
