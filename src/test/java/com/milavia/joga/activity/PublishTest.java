package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.funny.joga.R;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Publishing a text post from the publish button. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private static final String POST = "Fresh from the publish test";

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static boolean onServer() {
        return server("system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=").toString().contains(POST);
    }

    @Test
    public void aTextPostPublishedFromThePublishButtonReachesMyPosts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        main.findViewById(R.id.nz).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("publish")).getView()
                .findViewById(R.id.i9).performClick();
        TRPublishActivity publish = open(main, TRPublishActivity.class);
        ((EditText) publish.findViewById(R.id.ez)).setText(POST);
        publish.findViewById(R.id.sd).performClick();
        await(publish::isFinishing);
        await(PublishTest::onServer);
    }
}
