/*
 * Loads the device's local videos from the MediaStore video table in the background and passes
 * each result list to a listener. The constructor registers a content observer on that table. Each
 * change schedules a delayed handler message that runs queryVideos, so the list refreshes after
 * the store changes. queryVideos starts the asynchronous query, and onQueryComplete filters the
 * rows, converts them to entries and then calls the listener if one is set. release unregisters
 * the observer and drops the handler and listener.
 */
package com.milavia.joga.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.components.entry.TRLocalVideoEntry;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc：从本机内存里查询加载传本地视频数据
 * <p>
 */
public class LocalVideoLoader extends AsyncQueryHandler {
    private static final String TAG = "a";

    public interface LoadListener {
        void onVideosLoaded(List<TRLocalVideoEntry> videos);
    }

    private LoadListener listener;
    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private List<TRLocalVideoEntry> videos = new ArrayList<>();
    private ContentResolver resolver;
    private ContentObserver observer;
    /**
     * Message 0 is the only one acted on: it reruns queryVideos on the looper of the thread that
     * created this handler, and it is what the observer schedules.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return switch (msg.what) {
                case 0 -> {
                    queryVideos();
                    yield true;
                }
                default -> true;
            };
        }
    });
    /**
     * 返回的内容
     */
    private final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,             //_id 主键id
            MediaStore.Video.Media.DATA,            //_data 路径
            MediaStore.Video.Media.DURATION,        //duration 长度
            MediaStore.Video.Media.SIZE,            //_size 大小
    };

    /**
     * Coalesces bursts of store changes: each onChange cancels any pending message 0 and posts a
     * new one 600 ms out, so changes at 0, 200 and 500 ms lead to a single query near 1100 ms.
     */
    private class VideoChangeObserver extends ContentObserver {

        public VideoChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 600);
        }
    }

    public LocalVideoLoader(ContentResolver cr) {
        super(cr);
        this.resolver = cr;
        observer = new VideoChangeObserver(handler);
        resolver.registerContentObserver(VIDEO_URI, true, observer);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void queryVideos() {

        // Keeps rows whose mime_type equals one of the six whereArgs values and excludes paths
        // under the StoragePaths cache directory; the directory is placed into the SQL text, and
        // the trailing % makes it a prefix match.
        String where = "(mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? )" + " AND (" + MediaStore.Video.Media.DATA + " NOT LIKE '" + StoragePaths.getQiniuCacheDir() + "%' )";

        String[] whereArgs = {"video/mp4", "video/3gp", "video/rmvb", "video/mkv", "video/mov", "video/mpg"};
        String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC ";
        startQuery(0, null, VIDEO_URI, PROJECTION, where, whereArgs, orderBy);
    }


    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
            if (cursor != null) {
                // The same list instance is cleared and refilled on each result, so a listener
                // that keeps the earlier list sees it change; a null cursor leaves the earlier
                // contents as they were.
                videos.clear();
                while (cursor.moveToNext()) {
                    //添加一条视频信息
                    int videoId = cursor.getInt(0);
                    String videoPath = cursor.getString(1);
                    // Paths containing this marker substring are skipped, as are rows whose file
                    // is no longer on disk.
                    if (videoPath.contains("play-sg.magicmovie")) {
                        continue;
                    }

                    File file = new File(videoPath);
                    if (!file.exists()) {
                        continue;
                    }

                    String duration = cursor.getString(2);
                    if (TextUtils.isEmpty(duration)) {
                        duration = "0";
                    }
                    //byte转M 1048576L =1024*1024
                    long videoSize = cursor.getLong(3) / 1048576L;
                    // The division truncates, so 5,500,000 bytes gives 5 and anything under
                    // 1,048,576 bytes gives 0; only a negative stored size falls back to
                    // FileUtils.availableMb for the path.
                    if (videoSize < 0) {
                        videoSize = FileUtils.availableMb(videoPath);
                        Log.e(TAG, "this video size < 0 " + videoPath);
                    }
                    TRLocalVideoEntry video = new TRLocalVideoEntry();
                    video.setVideoSize(videoSize);
                    video.setVideoId(videoId);
                    video.setVideoPath(videoPath);
                    video.setDuration(duration);
                    videos.add(video);
                }
            }
        } finally {
            // Because this runs in finally, the cursor is closed and the listener is notified even
            // if a row throws partway, in which case the list is only partly filled.
            if (cursor != null) {
                cursor.close();
            }

            if (listener != null) {
                listener.onVideosLoaded(videos);

            }
        }
    }

    public void release() {
        if (null != resolver) {
            resolver.unregisterContentObserver(observer);
            resolver = null;
        }

        if (null != observer) {
            observer = null;
        }

        if (null != handler) {
            handler.removeMessages(0);
            handler = null;
        }

        if (null != listener) {
            listener = null;
        }
    }
}
