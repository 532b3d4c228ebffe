/*
 * Registers two share-target activities with Robolectric's package manager before each test, then
 * taps share controls in the feed and inspects the intents the main activity starts. The video
 * test reads the post's share count from the JogaServer before and after sharing, then goes on
 * from the row's direct share to the share dialog's list of apps. The image test waits for the
 * picture fetch and checks the stream handed over through the app's FileProvider.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.inFeed;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import standin.JogaServer;

/** Sharing a video to the apps the device has that take text: WhatsApp from the row, Twitter from the share row. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Components the package manager is taught to resolve; started intents are compared against
     * these exact values.
     */
    private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
    private static final ComponentName TWITTER = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Before
    public void installShareApps() {
        // Runs before every test so each one starts with these two targets registered.
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (ComponentName app : new ComponentName[] {WHATSAPP, TWITTER}) {
            apps.addActivityIfNotPresent(app);
            // A filter for ACTION_SEND in the default category with text/plain is what makes
            // queries for sharing text return these activities.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            apps.addIntentFilterForActivity(app, filter);
        }
    }

    private static int serverShares(TRPostContentEntry post) {
        // Reads data.videosInfo.<postId>.videoShares from the server's video info response; optInt
        // gives 0 when that last key is absent.
        return server("video/v1/info?videoId=" + post.getPostId()).optJSONObject("data")
                .optJSONObject("videosInfo").optJSONObject(String.valueOf(post.getPostId())).optInt("videoShares");
    }

    private static View videoShareButton(TRMainActivity main) {
        // Keeps only a shown share view tagged with a video post, so the post itself can be read
        // back from the tag.
        return inFeed(main, v -> v.getId() == R.id.js && v.isShown()
                && v.getTag() instanceof TRPostContentEntry && ((TRPostContentEntry) v.getTag()).isVideo());
    }

    @Test
    public void aVideoIsSharedToWhatsAppFromItsRowAndToTwitterFromTheShareRow() throws Exception {
        TRMainActivity main = startApp(7);
        View share = videoShareButton(main);
        TRPostContentEntry post = (TRPostContentEntry) share.getTag();
        int before = serverShares(post);

        tap(share);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(WHATSAPP, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(post.getPostId())));
        // Expects the server to count exactly one more share than before the tap.
        await(() -> serverShares(post) == before + 1);

        // The row drops taps less than half a second apart.
        Thread.sleep(600);
        // The identity check on the tag ties this row to the same post object the first tap
        // shared.
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.mo && v.isShown() && v.getTag() == post));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.nh);
        // One item for each target registered in installShareApps.
        assertEquals(2, apps.getAdapter().getItemCount());
        // The second child is expected to be the TWITTER component, as asserted below.
        tap(apps.getChildAt(1));
        sent = shadowOf(main).getNextStartedActivity();
        assertEquals(TWITTER, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(post.getPostId())));
    }

    /** An image-text post shared from its row fetches its first picture and hands it to WhatsApp with the text. */
    @Test
    public void anImagePostIsSharedToWhatsAppWithItsFirstPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, Pictures/ sits in the external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        TRMainActivity main = startApp(7);
        tap(inFeed(main, v -> v.getId() == R.id.js && v.isShown() && v.getTag() instanceof TRPostContentEntry
                && ((TRPostContentEntry) v.getTag()).getDataType() == 2));
        // The intent is started only after the picture is fetched, so the test waits for it
        // instead of reading at once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent wraps the targeted one in EXTRA_INTENT, so the component and type are
        // read from the inner intent.
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WHATSAPP, sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the package name plus .FileProvider, so the picture is offered
        // as a content URI through the app's provider.
        assertEquals(main.getPackageName() + ".FileProvider", picture.getAuthority());
    }
}
