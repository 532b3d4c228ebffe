/*
 * Drives a single PLMediaPlayer that plays post videos into TRTextureView surfaces. A
 * PlaybackStatus is kept per post id so that position survives switching between videos, and
 * player events are forwarded to the current status's controller or to a shared default one.
 * playPostVideo is the entry point: it binds the status, sets a new data source only when the path
 * changed, then either resumes a paused player or prepares it. onPrepared then attaches the
 * surface, starts, and seeks to the saved position, while progressUpdater polls position every
 * second. Up to three upcoming video URLs are kept in the player's cache.
 */
package com.milavia.joga.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.Surface;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.db.PostCache;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.NetSpeedMonitor;
import com.milavia.components.utils.PostContentCache;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.tracking.AppsFlyerTracker;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.upload.qiniu.MediaUploader;
import com.milavia.joga.view.TRTextureView;
import com.funny.joga.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class VideoPlayerManager {

    /**
     * Fallback used whenever the current status has no controller, so callbacks always have a
     * target.
     */
    private static PlaybackController defaultController = new PlaybackController();

    private PlayerListener playerListener = new PlayerListener();

    // 当前播放器和状态
    private PLMediaPlayer player;
    // 上次调用setDataSource的url
    private String lastDataSource;
    private SurfaceTexture surfaceTexture;
    /**
     * Wraps the view's SurfaceTexture; setSurfaceTexture releases the old one before creating the
     * next.
     */
    private Surface surface;

    /**
     * True from a successful prepareAsync until onPrepared.
     */
    private boolean isPreparing;
    /**
     * Set by prepare and cleared whenever playing becomes false, so a pause during preparation
     * keeps onPrepared from starting playback.
     */
    private boolean needStart = false;
    private PlaybackStatus currentStatus;
    /**
     * Status that was current when prepareAsync was issued; onPrepared compares it with
     * currentStatus to detect a switch during preparation.
     */
    private PlaybackStatus preparedStatus;
    // (Status, id)
    private LongSparseArray<PlaybackStatus> statusCache = new LongSparseArray<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * matches() requires the whole trimmed string to fit; the result decides whether a path is
     * treated as online or local.
     */
    private Pattern urlPattern = Pattern.compile("(((https|http)?://)?([a-z0-9]+[.])|(www.))" // 协议与域名
        + "\\w+[.|/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4e00-\u9fa5]]+)+)?([.][a-z0-9]{0,}+|/?)");

    private MediaUploader pendingTask;
    /**
     * Newest path first; holds at most three paths, mirroring what was added to the player cache.
     */
    private LinkedList<String> cacheQueue = new LinkedList<>();

    /**
     * The queue is emptied even when no player exists; delCache(null) is logged as deleting all
     * cached entries.
     */
    public void clearCache() {
        cacheQueue.clear();
        if (player != null) {
            player.delCache(null);
            log("clearCacheQueue delCache all");
        }
    }

    public boolean addToCache(TRPostContentEntry entry) {
        if (entry == null || entry.getVideoEntry() == null) {
            return false;
        }

        String path = entry.getVideoEntry().getLocalVideoPath();
        // Only URLs that are not already queued are added; local paths are rejected.
        if (!isUrl(path) || cacheQueue.contains(path)) {
            return false;
        }

        // Without a player nothing is queued and false is returned.
        if (player != null) {
            // 添加到CACHE
            player.addCache(path);
            cacheQueue.addFirst(path);
            log("addCacheQueue addCache path = " + path);

            // E.g. with A, B, C queued, adding D gives D, A, B, C, so C, the oldest, is deleted
            // from the player cache and dropped.
            if (cacheQueue.size() > 3) {
                log("addCacheQueue delCache path = " + path);
                player.delCache(cacheQueue.getLast());
                cacheQueue.removeLast();
            }
            return true;
        }
        return false;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Caches video entries from fromIndex up to fromIndex + extra, clamped to the list end: size
     * 10, fromIndex 8, extra 5 gives indexes 8 and 9. An out-of-range fromIndex does nothing, and
     * any exception is swallowed.
     */
    public void addCacheList(List<TRPostContentEntry> list, int fromIndex, int extra) {
        try {
            List<TRPostContentEntry> tempData = null;
            if (fromIndex < list.size() && fromIndex >= 0) {
                int toIndex = fromIndex + extra;
                tempData = list.subList(fromIndex, toIndex > list.size() ? list.size() : toIndex);
                log("addCacheQueueList " + tempData.size());
            }
            if (tempData != null) {
                for (int i = 0; i < tempData.size(); i++) {
                    TRPostContentEntry tempT = tempData.get(i);
                    if (tempT != null && tempT.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                        VideoPlayerManager.getInstance().addToCache(tempT);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isUrl(String str) {
        if (StringUtils2.isBlankOrNull(str)) {
            return false;
        }
        str = str.trim();
        return urlPattern.matcher(str).matches();
    }

    private static VideoPlayerManager instance;

    private VideoPlayerManager() {
    }

    /**
     * init runs on every call, but createPlayer builds a player only when none exists, so this
     * also recreates the player after release().
     */
    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        instance.init(TRApplication.getInstance());
        return instance;
    }

    public void init(Context context) {
        AVOptions options = buildOptions();
        createPlayer(context, options);
    }

    /**
     * Synchronized so that concurrent callers cannot build two players; the size-change callback
     * of PlayerListener is not registered here.
     */
    private synchronized void createPlayer(Context context, AVOptions options) {
        if (player == null) {
            player = new PLMediaPlayer(context, options);
            player.setOnInfoListener(playerListener);
            player.setOnErrorListener(playerListener);
            player.setOnPreparedListener(playerListener);
            player.setOnCompletionListener(playerListener);
            player.setOnBufferingUpdateListener(playerListener);
            player.setIOCacheSize(1024 * 20);
        }
    }

    private PlaybackController currentController() {
        PlaybackController controller = null;
        if (currentStatus != null) {
            controller = currentStatus.getController();
        }
        if (controller == null) {
            controller = defaultController;
        }
        return controller;
    }

    private class PlayerListener implements PLOnBufferingUpdateListener, PLOnCompletionListener, PLOnErrorListener,
        PLOnInfoListener, PLOnPreparedListener, PLOnVideoSizeChangedListener {

        @Override
        public void onInfo(int i, int i1) {
            switch (i) {

                case PLOnInfoListener.MEDIA_INFO_CONNECTED:
                    log("onInfo MEDIA_INFO_CONNECTED");
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                    log("onInfo MEDIA_INFO_BUFFERING_START");
                    // After an error, buffering events are ignored until playPostVideo clears
                    // errorPending.
                    if(errorPending) return;
                    if (currentStatus != null) {
                        currentStatus.increaseBufferingCount();
                    }
                    currentController().onBufferingStart();
                    // Silent update: state listeners are not notified, but needStart is cleared
                    // and the open play-time interval is closed.
                    updatePlayingState(false, true);
                    playStats.trackBuffering(true);
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                    log("onInfo MEDIA_INFO_BUFFERING_END");
                    if(errorPending) return;
                    currentController().onBufferingEnd();
                    playStats.trackBuffering(false);
                    break;
                case PLOnInfoListener.MEDIA_INFO_AUDIO_RENDERING_START:
                case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                    log("onInfo " + "MEDIA_INFO_AUDIO_RENDERING_START");
                    currentController().onRenderingStart();
                    break;
                case 10004:
                case 10005:
                case 20003:
                case 20004:
                    currentController().onPlaybackInfo();
                    break;
                case 565:
                    currentController().onPlaybackWarning();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onError(int i) {
            // Previous states are captured so that the no-network toast shows only on the first
            // error of a run; code -5 does not mark an error pending and -2 marks it fatal.
            boolean lastFatalError = fatalError;
            boolean lastErrorState = errorPending;
            errorPending = (i != -5);
            fatalError = (i == -2);
            // 没有网络时提醒
            if (!NetworkUtils.isConnected(TRApplication.getInstance()) && i == -3
                && !lastErrorState) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.h_);
            }
            // 错误上报
            if (i != -5 && currentStatus != null && currentStatus.getEntry() != null) {
                ActiveStats.trackVideoLoadFailed(String.valueOf(i),
                    String.valueOf(currentStatus.getEntry().getPostId()),
                    NetworkUtils.bucketSize(NetSpeedMonitor.getInstance().getLastSpeed()), NetworkUtils.isConnected(
                        TRApplication.getInstance()) + "");
            }
            // Codes -3, -2, -2008 and -2003 stop the player and release the current status's
            // references; -4 only warns the controller.
            switch (i) {
                case -3:
                case -2:
                    stopPlayer();
                    break;
                case -4:
                    currentController().onPlaybackWarning();
                    break;
                case -2008:
                case -2003:
                    stopPlayer();
                    break;
            }
            log("onError i = " + i + " state = " + player.getPlayerState());
            return false;
        }

        @Override
        public void onPrepared(int i) {
            log("onPrepared preparedTime = " + i + "mNeedStart = " + needStart
                + " mCurVideoStatus =" + currentStatus
                + " mCurVideoStatus.getTextureView() = " + currentStatus.getTextureView());
            if (player != null) {
                currentController().onPrepared(i, player.getVideoWidth(), player.getVideoHeight());
            }
            // 准备期间切换了视频，用当前状态重新播放
            if (preparedStatus != currentStatus && currentStatus != null) {
                log("onPrepared retry = 1");
                playPostVideo(currentStatus.getTextureView(), currentStatus.getEntry(),
                    currentStatus.getController(), 1);
            } else {
                // The surface is attached only now, then playback starts and jumps to the saved
                // position of a resumed status.
                if (needStart && currentStatus != null) {
                    setSurfaceTexture(currentStatus.getTextureView());
                    start();
                    log("onPrepared mCurVideoStatus.getCurPosition() = "
                        + currentStatus.getCurPosition());
                    if (currentStatus.getCurPosition() > 0) {
                        seekTo(currentStatus.getCurPosition());
                    }
                }
            }
            // Prepare time is reported for every prepared callback, including those that trigger a
            // retry.
            playStats.reportPreparedTime(i);
            isPreparing = false;
            log("onPrepared i = " + i);
        }

        @Override
        public void onCompletion() {
            setPlaying(false);
            currentController().onCompletion();

            PlaybackStatus status = getCurrentStatus();
            mainHandler.removeCallbacks(progressUpdater);
            // Position reset so the next play of this post starts from the beginning.
            if (status != null) {
                status.setCurPosition(0);
            }
            log("onCompletion");
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (currentStatus != null) {
                currentStatus.setBufferPercent(percent);
            }
            currentController().onBufferingUpdate(percent);
        }

        @Override
        public void onVideoSizeChanged(int i, int i1) {
            log("onVideoSizeChanged width = " + i + " ; height = " + i1);
        }
    }


    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void seekToProgress(int position) {
        // Position is in thousandths of the duration: 250 with a duration of 80,000 ms seeks to
        // 20,000 ms.
        long progress = position * getDuration() / 1000L;
        seekTo(progress);
    }

    public void pausePlayer() {
        setPlaying(false);
        mainHandler.removeCallbacks(progressUpdater);
        // A completed player only gets the flag and progress cleanup; otherwise a playing player
        // is paused, and any other state is stopped and the status's references released.
        if (player == null || player.getPlayerState() != PlayerState.COMPLETED) {
            currentController().onPause();
            if (player != null) {
                if (player.getPlayerState() == PlayerState.PLAYING) {
                    player.pause();
                } else {
                    player.stop();
                    if (currentStatus != null) {
                        currentStatus.release();
                    }
                }
            }
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
        mainHandler.removeCallbacks(progressUpdater);
        currentController().onStop();
        setPlaying(false);
        // Buffering stats are reported before release, since release clears the status's entry but
        // keeps its count.
        playStats.reportLoading(currentStatus);
        if (currentStatus != null) {
            currentStatus.release();
        }
        log("stopPlayer sPLMediaPlayer.getPlayerState() = "
            + (player != null ? player.getPlayerState() : "null"));
    }

    /**
     * Unlike stopPlayer, this sends no controller callback, reports no stats and leaves the
     * playing flag unchanged.
     */
    public void stopCurrent() {
        mainHandler.removeCallbacks(progressUpdater);
        if (currentStatus != null) {
            currentStatus.release();
        }
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Requires a non-null player. Reports stats first, then tears down the player; lastDataSource
     * is cleared so the next play sets its source again.
     */
    public void release() {
        setPlaying(false);
        playStats.reportLoading(currentStatus);
        playStats.reportPlayTime();
        clearCache();
        player.release();
        player = null;
        mainHandler.removeCallbacks(progressUpdater);
        currentController().onRelease();
        releaseAllStatus();
        lastDataSource = "";
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * Statuses stay in the cache with their positions; only their references are dropped.
     */
    private void releaseAllStatus() {
        for (int i = 0, n = statusCache.size(); i < n; i++) {
            PlaybackStatus status = statusCache.valueAt(i);
            status.release();
        }
    }

    /**
     * Releases only the first status bound to this view.
     */
    public void releaseView(TRTextureView textureView) {
        if (textureView != null) {
            for (int i = 0, n = statusCache.size(); i < n; i++) {
                PlaybackStatus status = statusCache.valueAt(i);
                if (status.getTextureView() == textureView) {
                    status.release();
                    break;
                }
            }
        }
    }

    private void prepare() {
        // Set even when already preparing, so the ongoing preparation still starts playback when
        // it finishes.
        needStart = true;
        if (player != null && player.getPlayerState() != PlayerState.PREPARING) {
            try {
                player.prepareAsync();
            } catch (Exception e) {
                mainHandler.removeCallbacks(progressUpdater);
                currentController().onPrepareFailed();
                return;
            }
            preparedStatus = currentStatus;
            isPreparing = true;
        }
        mainHandler.removeCallbacks(progressUpdater);
    }

    public void setPlaying(boolean playing) {
        updatePlayingState(playing, false);
    }

    public boolean isPlaying() {
        return playing;
    }

    private void start() {
        if (player != null) {
            player.start();
        }
        // Starts the once-a-second progress polling on the main thread.
        mainHandler.post(progressUpdater);

        // Marks the cached copy of the post as played and saves the entry to PostCache.
        if (currentStatus != null && currentStatus.getEntry() != null) {
            TRPostContentEntry info = PostContentCache.getPost(currentStatus.getEntry());
            if (info != null && info.getVideoEntry() != null && info.getVideoEntry().getVideoInfo() != null) {
                info.getVideoEntry().getVideoInfo().setPlayed(2);
                PostContentCache.uploadPost(info);
            }
            PostCache.save(currentStatus.getEntry(), 11);
        }
    }

    /**
     * Returns false on any exception, which makes playPostVideo skip prepare.
     */
    private boolean setDataSource(String dataSource) {
        try {
            log("setDataSource path = " + dataSource);
            player.setDataSource(Uri.parse(dataSource).toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null view falls back to the stored SurfaceTexture. The player is detached before the old
     * Surface is released, nothing happens if there is no SurfaceTexture yet, and exceptions are
     * ignored.
     */
    public synchronized void setSurfaceTexture(TRTextureView textureView) {
        SurfaceTexture newSurface = null;
        if (textureView == null) {
            newSurface = getSurfaceTexture();
        } else {
            newSurface = textureView.getSurfaceTexture();
        }
        log("setSurfaceTexture newSurface = " + newSurface);
        if (newSurface != null) {
            try {
                player.setSurface(null);
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(newSurface);
                player.setSurface(surface);
            } catch (Exception e) {
            }
        }
    }

    private void bindStatus(TRTextureView textureView, TRPostContentEntry entry,
        PlaybackController controller) {
        // Reuses the cached status for this post id, so its saved position carries over to the new
        // view and controller.
        currentStatus = statusCache.get(entry.getPostId());
        if (currentStatus == null) {
            currentStatus = new PlaybackStatus();
        }
        currentStatus.setController(controller);
        currentStatus.setEntry(entry);
        currentStatus.setTextureView(textureView);

        statusCache.put(entry.getPostId(), currentStatus);
    }

    private boolean fatalError;
    private boolean errorPending;

    /**
     * Reset on every play request except flag 4.
     */
    private int retryCount = 0;

    private void resetStatus(PlaybackStatus status) {
        setPlaying(false);
        // Runs before bindStatus, so the outgoing controller receives onReset, told whether
        // playback had completed or no player exists.
        currentController().onReset(player == null || player.getPlayerState() == PlayerState.COMPLETED);
        playStats.reportLoading(status);
    }

    /**
     * A flag of 1 means retry, 3 restarts from position 0, and 4 reloads the source; any other
     * value is a normal play. A blank path or a URL with no network shows a toast and returns.
     */
    public void playPostVideo(TRTextureView textureView, TRPostContentEntry entry,
        PlaybackController controller, int flag) {
        StoragePaths.getQiniuCacheDir();

        log("playPostVideo flag = " + flag);
        errorPending = false;
        boolean needRetry = flag == 1;
        boolean needReset = flag == 3;
        boolean needRestart = flag == 4;
        boolean forceRestart = needRetry || needRestart;
        if (!needRestart) {
            retryCount = 0;
        }

        if (entry != null && entry.getVideoEntry() != null) {
            String dataSource = entry.getVideoEntry().getLocalVideoPath();
            if (StringUtils2.isBlankOrNull(dataSource)) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.mi);
                return;
            }
            if (isUrl(dataSource) && !NetworkUtils.isConnected(TRApplication.getInstance())) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.h_);
                return;
            }
            boolean statusChanged = false;

            // Compared by identity: the same post with a different view or controller object
            // counts as a change.
            if (currentStatus == null || currentStatus.getEntry() != entry
                || currentStatus.getTextureView() != textureView
                || currentStatus.getController() != controller) {
                statusChanged = true;
            }

            // A missing or destroyed player is rebuilt, and lastDataSource is cleared so the
            // source is set again.
            if (player == null || player.getPlayerState() == PlayerState.DESTROYED) {
                player = null;
                lastDataSource = "";
                init(TRApplication.getInstance());
            }

            if (statusChanged) {
                resetStatus(currentStatus);
                bindStatus(textureView, entry, controller);
                mainHandler.removeCallbacks(progressUpdater);
            }

            if (needReset) {
                if (currentStatus != null) {
                    currentStatus.setCurPosition(0);
                }
            }
            boolean startPlayer = false;
            // The same path without a reload reuses the loaded source, e.g. tapping the video that
            // is already prepared.
            if (dataSource.equals(lastDataSource) && !needRestart) {
                startPlayer = true;
            } else {
                lastDataSource = dataSource;
                startPlayer = setDataSource(dataSource);
                if (isUrl(dataSource)) {
                    FirebaseTracker.logEvent("vd_play_click_online");
                    AppsFlyerTracker.trackEvent("vd_play_click_online");
                } else {
                    FirebaseTracker.logEvent("vd_play_click_local");
                }
            }
            // A paused player with an unchanged status resumes directly unless retry or reload was
            // asked; otherwise prepare runs only if the data source is usable.
            if (player.getPlayerState() == PlayerState.PAUSED && !statusChanged && !forceRestart) {
                start();
                currentController().onPlayRequested(false);
            } else {
                if (startPlayer) {
                    prepare();
                    currentController().onPlayRequested(true);
                }
            }
        }
    }

    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public static void log(String msg) {
        AppState.logError("joga_player", msg);
    }

    public PlaybackStatus getCurrentStatus() {
        return currentStatus;
    }

    public String getNetworkSpeed() {
        return playStats.getSpeedText();
    }

    // 每秒更新一次播放进度
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops once there is no current status; otherwise the saved position and
            // duration stay in sync so a later bind can resume.
            if (currentStatus != null) {
                long duration = getDuration();
                long curPosition = getCurrentPosition();
                if (currentStatus.getCurPosition() != curPosition
                    || currentStatus.getDuration() != duration) {
                    currentStatus.setDuration(duration);
                    currentStatus.setCurPosition(curPosition);
                }
                currentController().onProgress(curPosition, duration);
                mainHandler.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Created with the manager, so its speed sampler runs from the singleton's creation.
     */
    private PlayStatsTracker playStats = new PlayStatsTracker();

    private AVOptions options;

    private AVOptions buildOptions() {
        // Options are built once and reused for every recreated player.
        AVOptions options = this.options;
        if (options == null) {
            options = new AVOptions();
            options.setInteger("mp4-preload", 60 * 1000);
            // 1 -> hw codec enable, 0 -> disable
            options.setInteger("mediacodec", 0);
            options.setString("cache-dir", StoragePaths.getQiniuCacheDir());
            options.setString("dns-server", "8.8.8.8");
            options.setInteger("log-level", -1);
            // 精准seek
            options.setInteger("accurate-seek", 1);
            this.options = options;
        }
        return options;
    }

    private boolean playing;

    /**
     * Passing false clears needStart and closes the play-time interval; passing true restarts
     * progress polling. The silently flag skips only the listener notification.
     */
    public void updatePlayingState(boolean playing, boolean silently) {
        this.playing = playing;
        if (!playing) {
            needStart = false;
        } else {
            mainHandler.post(progressUpdater);
        }
        playStats.trackPlaying(playing);
        if (!silently) {
            notifyStateListeners(playing);
        }
    }

    private ArrayList<PlayStateListener> stateListeners = new ArrayList<>();

    public interface PlayStateListener {
        void onPlayingChanged(boolean playing);
    }

    public void notifyStateListeners(boolean playing) {
        // Iterates by index, so entries added during a callback are also notified; null entries
        // are skipped.
        synchronized (this) {
            for (int i = 0; i < stateListeners.size(); i++) {
                PlayStateListener listener = stateListeners.get(i);
                if (listener != null) {
                    listener.onPlayingChanged(playing);
                }
            }
        }
    }

    public void addStateListener(PlayStateListener listener) {
        // Duplicate registrations are ignored.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(PlayStateListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }
}
