package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.joga.manager.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Editing one's profile from the Me tab: name, description and gender reach the server and the tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Test
    public void anEditedProfileIsSavedAndShownButAnEmptyNameCannotBeSaved() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        main.findViewById(R.id.nv).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The header opens the editor once my profile has loaded from the server.
        await(() -> {
            find(main.getWindow().getDecorView(), v -> v.getId() == R.id.h3 && v.isShown()).performClick();
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
            return next != null && TRModifyPersonalInfoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        TRModifyPersonalInfoActivity edit = open(main, TRModifyPersonalInfoActivity.class);

        EditText name = edit.findViewById(R.id.eg);
        name.setText("");
        assertFalse(edit.findViewById(R.id.sd).isEnabled());

        name.setText("Operator Two");
        ((EditText) edit.findViewById(R.id.ei)).setText("Makes things");
        edit.findViewById(R.id.tq).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment gender = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("gender");
        gender.getView().findViewById(R.id.s8).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        edit.findViewById(R.id.sd).performClick();
        await(edit::isFinishing);

        String user = server("user/v1/other-info?otherUserId=" + UserSession.getUserId()).optJSONObject("data").toString();
        assertTrue(user, user.contains("\"Operator Two\"") && user.contains("\"Makes things\"") && user.contains("\"female\""));
        await(() -> find(main.getWindow().getDecorView(), text("Operator Two")) != null);
    }
}
