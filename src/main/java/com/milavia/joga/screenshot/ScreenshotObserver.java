/*
 * Registers itself for the external images content URI between startListen and stopListen, and on
 * each change looks up the changed row's file path and reports it when the path contains
 * "screenshot" in any letter case. The listening flag makes both calls safe to repeat: a second
 * start does not register twice and a stop before any start unregisters nothing.
 */
package com.milavia.joga.screenshot;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while listening and reports new pictures whose path names a
 * screenshot.
 */
public class ScreenshotObserver extends ContentObserver {
    public interface OnScreenshotListener {
        void onScreenshot(String filePath);
    }

    private final Application application;
    private OnScreenshotListener listener;
    private boolean listening;

    private ScreenshotObserver(Application application) {
        // A handler on the main looper makes onChange, and with it the media query and the
        // listener, run on the UI thread whichever thread registers.
        super(new Handler(Looper.getMainLooper()));
        this.application = application;
    }

    public static ScreenshotObserver newInstance(Application application) {
        return new ScreenshotObserver(application);
    }

    public void setListener(OnScreenshotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (!listening) {
            listening = true;
            // notifyForDescendants is true so changes to single image rows under the collection
            // URI also reach onChange.
            application.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        }
    }

    public void stopListen() {
        if (listening) {
            listening = false;
            application.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A change delivered without a URI cannot be looked up, and without a listener there is no
        // one to tell.
        if (listener == null || uri == null) {
            return;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = application.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // Matches anywhere in the path after lowercasing, e.g. a path ending in
                // Pictures/Screenshots/Screenshot_1.png passes.
                if (path != null && path.toLowerCase().contains("screenshot")) {
                    listener.onScreenshot(path);
                }
            }
        } catch (Exception e) {
            // Any failure of the query, such as a missing read permission, is logged and that
            // change is ignored.
            e.printStackTrace();
        }
    }
}
