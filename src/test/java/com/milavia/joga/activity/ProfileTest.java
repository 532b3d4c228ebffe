/*
 * Logs in as the operator and opens TRModifyPersonalInfoActivity from the Me tab's header. It
 * edits the profile, saves with sd, then reads the result back from JogaServer's other-info reply.
 * Both tests use openEditor after startApp; it retries the header tap until the queue of started
 * activities shows the editor. The avatar test plays the part of the picker and crop apps,
 * answering their intents with receiveResult. It writes the cropped JPEG to the path in the crop
 * intent's EXTRA_OUTPUT.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.funny.joga.R;
import com.milavia.joga.manager.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Editing one's profile from the Me tab: name, description and gender reach the server and the tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /** Logged in as the operator, opens the profile editor from the Me tab's header. */
    private static TRModifyPersonalInfoActivity openEditor(TRMainActivity main) throws Exception {
        loginAsOperator(main);
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        // Taps the nv tab, then runs the main looper a second ahead so the tab's content is in
        // place.
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The header opens the editor once my profile has loaded from the server.
        await(() -> {
            // Each try taps the first shown h3 and peeks at the next started activity without
            // removing it. The loop ends once that activity is the editor.
            tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.h3 && v.isShown()));
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
            return next != null && TRModifyPersonalInfoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Only reached after the peek has seen the editor's intent queued.
        return open(main, TRModifyPersonalInfoActivity.class);
    }

    @Test
    public void anEditedProfileIsSavedAndShownButAnEmptyNameCannotBeSaved() throws Exception {
        TRMainActivity main = startApp(7);
        TRModifyPersonalInfoActivity edit = openEditor(main);

        EditText name = edit.findViewById(R.id.eg);
        name.setText("");
        // An empty name must leave sd disabled; this is checked before any other field changes.
        assertFalse(edit.findViewById(R.id.sd).isEnabled());

        name.setText("Operator Two");
        ((EditText) edit.findViewById(R.id.ei)).setText("Makes things");
        // tq shows a dialog fragment tagged "gender"; the looper runs first so the fragment is
        // attached before the lookup.
        tap(edit.findViewById(R.id.tq));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment gender = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("gender");
        // s8 must be the option that the server later reports as "female".
        tap(gender.getView().findViewById(R.id.s8));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(edit.findViewById(R.id.sd));
        // The editor finishing is taken as the save having completed.
        await(edit::isFinishing);

        String user = server("user/v1/other-info?otherUserId=" + UserSession.getUserId()).optJSONObject("data").toString();
        // The whole data object is searched as text with the quotes included, so each value must
        // appear as a complete JSON string. The reply is used as the failure message.
        assertTrue(user, user.contains("\"Operator Two\"") && user.contains("\"Makes things\"") && user.contains("\"female\""));
        // The new name must then show up somewhere in the main activity's views.
        await(() -> find(main.getWindow().getDecorView(), text("Operator Two")) != null);
    }

    /** A picture picked from the gallery and cropped becomes the avatar: uploaded to storage and saved on the server. */
    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheAvatar() throws Exception {
        // Granted before the app starts, so the editor runs with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TRMainActivity main = startApp(7);
        TRModifyPersonalInfoActivity edit = openEditor(main);
        // Writes a 300x400 JPEG under external storage's DCIM folder for the pick to return.
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        tap(edit.findViewById(R.id.ge));
        // The ge tap must start an ACTION_PICK intent. getNextStartedActivity removes it from the
        // queue, so the next call sees the crop request.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the file's uri must lead the editor to start a crop request.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop app writes its square picture where the editor asked.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a 200x200 JPEG at the path of the EXTRA_OUTPUT uri; a crop intent without that
        // extra would throw here.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, since the cropped picture is already in place.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        tap(edit.findViewById(R.id.sd));
        await(edit::isFinishing);
        // The avatar url must contain /cdn/u101_, the mark of a file uploaded to storage rather
        // than the starting avatar.
        await(() -> server("user/v1/other-info?otherUserId=" + UserSession.getUserId()).optJSONObject("data")
                .optJSONObject("userInfo").optString("userAvatar").contains("/cdn/u101_"));
    }
}
