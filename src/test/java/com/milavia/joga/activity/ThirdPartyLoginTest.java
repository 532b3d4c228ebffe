/*
 * Signs in through each provider button of the login dialog by feeding a result back to the main
 * activity, then logs out before trying the next provider. The identity a sign-in yields comes
 * from a system property set before the call, and these properties are cleared after each test.
 * Order matters: the cancelled sign-in comes first while no property is set, and each successful
 * one is followed by logOutInSettings so the next starts logged out.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.joga.manager.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Signing in through the login dialog's Google, Facebook and Twitter buttons, and logging out from settings. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @After
    public void forgetIdentities() {
        // Cleared after each test so a later test does not pick up an identity left set here.
        System.clearProperty("signin.google");
        System.clearProperty("signin.facebook");
        System.clearProperty("signin.twitter");
    }

    /** Opens the login dialog from the Me tab, taps a provider and returns from its sign-in screen. */
    private static void signInWith(TRMainActivity main, int button, int resultCode) throws InterruptedException {
        // The Me tab drops taps less than half a second apart.
        Thread.sleep(600);
        // isShown narrows the search to the visible view with this id.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.h3 && v.isShown()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog is found by its fragment tag after the idle lets the fragment transaction
        // run.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login_tag");
        tap(dialog.getDialog().findViewById(button));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Takes the activity the button started for a result and answers it with the given code
        // and an empty intent, as if the provider's screen had returned.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(signIn.intent, resultCode, new Intent());
    }

    @Test
    public void eachProviderSignsInAndOutAndACancelledSignInLeavesTheUserOut() throws Exception {
        TRMainActivity main = startApp(7);
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        signInWith(main, R.id.ga, Activity.RESULT_CANCELED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A cancelled result must leave the session logged out.
        assertFalse(UserSession.isLoggedIn());

        System.setProperty("signin.google", "g-501:google-token");
        signInWith(main, R.id.ga, Activity.RESULT_OK);
        await(UserSession::isLoggedIn);
        assertTrue(UserSession.isLoginTypeTwo());
        AppDriver.logOutInSettings(main);

        System.setProperty("signin.facebook", "fb-502:facebook-token");
        signInWith(main, R.id.f_, Activity.RESULT_OK);
        await(UserSession::isLoggedIn);
        assertTrue(UserSession.isLoginTypeOne());
        AppDriver.logOutInSettings(main);

        System.setProperty("signin.twitter", "503:twitter-token:twitter-secret");
        signInWith(main, R.id.we, Activity.RESULT_OK);
        await(UserSession::isLoggedIn);
        // Neither login type flag is set after the third provider's sign-in.
        assertEquals(false, UserSession.isLoginTypeOne() || UserSession.isLoginTypeTwo());
        AppDriver.logOutInSettings(main);
    }
}
