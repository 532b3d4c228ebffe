package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ContentProvider;
import android.os.Handler;
import android.os.Looper;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.JogaServer;

/** Publishing from the publish button: a text post, and a picture picked from the device. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private static final String POST = "Fresh from the publish test";

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the publish button, then the dialog's choice (i9 a text post, ie pictures). */
    private static void choosePublish(TRMainActivity main, int choice) throws InterruptedException {
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        tap(main.findViewById(R.id.nz));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("publish")).getView()
                .findViewById(choice));
    }

    private static boolean onServer() {
        return server("system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=").toString().contains(POST);
    }

    /** A text post with a tag from the server's tag list reaches my posts in that tag's category. */
    @Test
    public void aTextPostPublishedFromThePublishButtonReachesMyPosts() throws Exception {
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        choosePublish(main, R.id.i9);
        TRPublishActivity publish = open(main, TRPublishActivity.class);
        ((EditText) publish.findViewById(R.id.ez)).setText(POST);
        await(() -> find(publish.findViewById(R.id.n1), AppDriver.text("Animals")) != null);
        tap(find(publish.findViewById(R.id.n1), AppDriver.text("Animals")));
        tap(publish.findViewById(R.id.sd));
        await(publish::isFinishing);
        await(PublishTest::onServer);
        assertTrue(server("system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=").optJSONObject("data")
                .optJSONObject("articlesCategory").toString().contains("\"Animals\""));
    }

    /** The device's media store as the pickers query it: one picture in the camera folder, or one video. */
    public static class DevicePictures extends ContentProvider {
        static final java.util.List<File> pictures = new java.util.ArrayList<>();
        static File video;
        static long videoSize;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.getPath().contains("/video/")) {
                rows.addRow(new Object[] {1, video.getPath(), "9000", videoSize});
            } else {
                for (File picture : pictures) {
                    String folder = picture.getParentFile().getName();
                    rows.addRow(new Object[] {picture.getPath(), "image/jpeg", folder.hashCode(), folder, picture.lastModified()});
                }
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the app with the device's pictures, each given as folder/name, logs in and chooses to publish pictures. */
    private static TRMainActivity startWithPictures(String... names) throws Exception {
        DevicePictures.pictures.clear();
        for (String name : names) {
            File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            DevicePictures.pictures.add(picture);
        }
        return startWithDeviceMedia(R.id.ie);
    }

    /** Starts the app on the device's media store, logs in and makes the given choice in the publish dialog. */
    private static TRMainActivity startWithDeviceMedia(int choice) throws Exception {
        Robolectric.setupContentProvider(DevicePictures.class, "media");
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        choosePublish(main, choice);
        return main;
    }

    /** Ten pictures on the device: the tenth one tapped is refused with a message; nine go on to the post. */
    @Test
    public void atMostNinePicturesArePicked() throws Exception {
        String[] names = new String[10];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera/p" + i + ".jpg";
        }
        TRMediaCollectActivity picker = open(startWithPictures(names), TRMediaCollectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.oj);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11 && grid.getChildCount() == 11);
        for (int i = 1; i <= 10; i++) {
            View cell = grid.getChildAt(i);
            tap(find(cell, v -> v.getId() == R.id.ie && v.hasOnClickListeners()));
        }
        assertEquals(picker.getString(R.string.h5), ShadowToast.getTextOfLatestToast());
        tap(picker.findViewById(R.id.sd));
        TRPublishActivity publish = open(picker, TRPublishActivity.class);
        RecyclerView chosen = publish.findViewById(R.id.ok);
        await(() -> chosen.getAdapter() != null && chosen.getAdapter().getItemCount() == 9);
    }

    /** The camera tile takes a picture with the camera app; the new picture goes straight on to the post. */
    @Test
    public void aPictureTakenFromTheCameraTileGoesOnToThePost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TRMediaCollectActivity picker = open(startWithPictures("Camera/old.jpg"), TRMediaCollectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.oj);
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        tap(find(grid.getChildAt(0), v -> v.hasOnClickListeners()));
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes its picture where it was asked (under the external storage root).
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", ""));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        TRPublishActivity publish = open(picker, TRPublishActivity.class);
        RecyclerView chosen = publish.findViewById(R.id.ok);
        // The new picture, then the cell that adds more.
        await(() -> chosen.getAdapter() != null && chosen.getAdapter().getItemCount() == 2);
    }

    /** The picker's title opens the folders; choosing one shows only its pictures, without the camera tile. */
    @Test
    public void choosingAFolderShowsOnlyItsPictures() throws Exception {
        TRMediaCollectActivity picker = open(startWithPictures("Camera/a.jpg", "Camera/b.jpg", "Screenshots/c.jpg"),
                TRMediaCollectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.oj);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        tap(picker.findViewById(R.id.ut));
        View folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ShadowLooper.idleMainLooper();
        tap(find(folders, v -> v.getParent() instanceof RecyclerView && find(v, AppDriver.text("Screenshots")) != null));
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** Logged in, picks the device's one picture in the picture picker and submits it with the text. */
    private static TRMainActivity publishAPicture(String text) throws Exception {
        TRMainActivity main = startWithPictures("Camera/bridge.jpg");
        TRMediaCollectActivity picker = open(main, TRMediaCollectActivity.class);
        View grid = picker.findViewById(R.id.oj);
        await(() -> find(grid, v -> v.getId() == R.id.ie && v.hasOnClickListeners()) != null);
        tap(find(grid, v -> v.getId() == R.id.ie && v.hasOnClickListeners()));
        tap(picker.findViewById(R.id.sd));
        TRPublishActivity publish = open(picker, TRPublishActivity.class);
        ((EditText) publish.findViewById(R.id.ez)).setText(text);
        tap(publish.findViewById(R.id.sd));
        await(publish::isFinishing);
        return main;
    }

    private static boolean uploadRowSays(TRMainActivity main, int status) {
        return main.getString(status).contentEquals(((TextView) main.findViewById(R.id.v2)).getText());
    }

    @Test
    public void aPicturePickedFromTheDeviceIsUploadedAndPublished() throws Exception {
        TRMainActivity main = publishAPicture("Bridge at dusk");
        String mine = "system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=";
        await(() -> server(mine).toString().contains("Bridge at dusk"));
        // The upload row reports the post published once the app has its reply.
        await(() -> uploadRowSays(main, R.string.mh));
        // The post's picture is the one uploaded to storage, not a seed picture.
        JSONObject post = server(mine).optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertTrue(server(mine).optJSONObject("data").optJSONObject("articlesInfo")
                .optJSONObject(post.optString("id")).optString("articleImage").contains("/cdn/u101_"));
    }

    /** Media store replies come back on the main thread after the call, as on a device (Robolectric answers at once). */
    @Implements(AsyncQueryHandler.class)
    public static class PostedQueries extends ShadowAsyncQueryHandler {
        @Implementation
        @Override
        protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                String[] args, String orderBy) {
            new Handler(Looper.getMainLooper()).post(
                    () -> super.startQuery(token, cookie, uri, projection, selection, args, orderBy));
        }
    }

    /** Logged in, opens the video picker on the device's one video of the given size, first in the list and chosen. */
    private static TRMediaCollectActivity pickTheDevicesVideo(long size) throws Exception {
        DevicePictures.video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "walk.mp4");
        java.nio.file.Files.write(DevicePictures.video.toPath(), new byte[4096]);
        DevicePictures.videoSize = size;
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(DevicePictures.video.getPath()), 0L,
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        TRMediaCollectActivity picker = open(startWithDeviceMedia(R.id.io), TRMediaCollectActivity.class);
        await(() -> picker.findViewById(R.id.sd).isEnabled());
        // Next drops taps less than half a second apart.
        Thread.sleep(600);
        return picker;
    }

    /** A video over 50 MB is refused with a message and the picker stays. */
    @Test
    @Config(shadows = PostedQueries.class)
    public void aVideoOverTheSizeLimitIsRefused() throws Exception {
        TRMediaCollectActivity picker = pickTheDevicesVideo(51L * 1048576L);
        tap(picker.findViewById(R.id.sd));
        assertEquals(picker.getString(R.string.mx), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** The video picker shows the device's video, plays it, and Next leads to publishing it through the upload storage. */
    @Test
    @Config(shadows = PostedQueries.class)
    public void aVideoPickedFromTheDeviceIsUploadedAndPublished() throws Exception {
        TRMediaCollectActivity picker = pickTheDevicesVideo(4096);
        tap(picker.findViewById(R.id.sd));
        TRPublishActivity publish = open(picker, TRPublishActivity.class);
        ((EditText) publish.findViewById(R.id.ez)).setText("Evening walk");
        tap(publish.findViewById(R.id.sd));
        await(publish::isFinishing);
        String mine = "system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=";
        await(() -> server(mine).toString().contains("Evening walk"));
        JSONObject post = server(mine).optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertTrue(server(mine).optJSONObject("data").optJSONObject("videosInfo")
                .optJSONObject(post.optString("id")).optString("videoHighUrl").contains("/cdn/u101_"));
    }

    /** Text counts as it is sent (escaped); at 2000 submit turns off, shorter text turns it on again. */
    @Test
    public void textAtTheLimitCannotBeSubmitted() throws Exception {
        TRMainActivity main = startApp(7);
        choosePublish(main, R.id.i9);
        TRPublishActivity publish = open(main, TRPublishActivity.class);
        EditText text = publish.findViewById(R.id.ez);
        // Each emoji is sent as a 12-character escape.
        text.setText(new String(new char[166]).replace("\0", "\uD83D\uDE00") + "abcdefgh");
        assertEquals("2000/2000", ((TextView) publish.findViewById(R.id.tu)).getText().toString());
        assertFalse(publish.findViewById(R.id.sd).isEnabled());
        text.setText("Short again");
        assertTrue(publish.findViewById(R.id.sd).isEnabled());
    }

    /** Leaving through the exit dialog with the keyboard open: the keyboard closes with the screen. */
    @Test
    public void leavingWithTheKeyboardOpenClosesTheScreen() throws Exception {
        TRMainActivity main = startApp(7);
        choosePublish(main, R.id.i9);
        TRPublishActivity publish = open(main, TRPublishActivity.class);
        publish.keyboardListener.onKeyboardShown(300);
        tap(publish.findViewById(R.id.hr));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(((DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("publish")).getView().findViewById(R.id.th));
        publish.keyboardListener.onKeyboardHidden();
        assertTrue(publish.isFinishing());
    }

    @Test
    public void loggedOutASubmitAsksForALoginFirst() throws Exception {
        TRMainActivity main = startApp(7);
        choosePublish(main, R.id.i9);
        TRPublishActivity publish = open(main, TRPublishActivity.class);
        ((EditText) publish.findViewById(R.id.ez)).setText("Not yet");
        tap(publish.findViewById(R.id.sd));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(publish.getSupportFragmentManager().findFragmentByTag("login_tag") != null && !publish.isFinishing());
        assertTrue(publish.findViewById(R.id.sd).isEnabled());
    }

    /** A picture the upload storage refuses leaves the row failed with retry and cancel; retry then publishes it. */
    @Test
    public void aRefusedUploadIsRetried() throws Exception {
        System.setProperty("standin.refuseUploads", "true");
        TRMainActivity main;
        try {
            main = publishAPicture("Second try");
            await(() -> uploadRowSays(main, R.string.mf) && main.findViewById(R.id.ub).isShown());
        } finally {
            System.clearProperty("standin.refuseUploads");
        }
        tap(main.findViewById(R.id.ub));
        await(() -> uploadRowSays(main, R.string.mh));
        await(() -> server("system/v1/other-post-list?otherUserId=101&page=1&num=50&mark=").toString().contains("Second try"));
    }

    @Test
    public void aRefusedUploadIsCancelled() throws Exception {
        System.setProperty("standin.refuseUploads", "true");
        try {
            TRMainActivity main = publishAPicture("Never mind");
            await(() -> uploadRowSays(main, R.string.mf) && main.findViewById(R.id.ht).isShown());
            tap(main.findViewById(R.id.ht));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upload")).getView()
                    .findViewById(R.id.th));
            await(() -> main.findViewById(R.id.v2) == null);
        } finally {
            System.clearProperty("standin.refuseUploads");
        }
    }
}
