/* Stand-in for the PLDroid player SDK (not served by any registry here): only the members the app calls.
 * Playback is handed on to android.media.MediaPlayer. */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PLMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final AVOptions options;
    private final List<String> cache = new ArrayList<>();
    private PlayerState state = PlayerState.IDLE;
    private String path;
    private boolean sourceFresh;
    private long prepareStart;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;
    private PLOnVideoSizeChangedListener sizeListener;
    private PLOnSeekCompleteListener seekListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        // The options are kept but never read, so none of them changes playback, unlike the SDK,
        // which applies them.
        this.options = options;
        player.setOnPreparedListener(mp -> {
            state = PlayerState.PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
            }
        });
        player.setOnCompletionListener(mp -> {
            state = PlayerState.COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = PlayerState.ERROR;
            int code = extra == MediaPlayer.MEDIA_ERROR_IO ? -3 : -2;
            return errorListener != null && errorListener.onError(code);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(width, height);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (seekListener != null) {
                seekListener.onSeekComplete();
            }
        });
    }

    public void setOnInfoListener(PLOnInfoListener l) { infoListener = l; }
    public void setOnErrorListener(PLOnErrorListener l) { errorListener = l; }
    public void setOnPreparedListener(PLOnPreparedListener l) { preparedListener = l; }
    public void setOnCompletionListener(PLOnCompletionListener l) { completionListener = l; }
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) { bufferingListener = l; }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) { sizeListener = l; }
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) { seekListener = l; }

    /**
     * The size is ignored and nothing is cached, while the SDK uses it to size its IO cache.
     */
    public void setIOCacheSize(int size) {
    }

    /** URLs to preload; a null removes them all. */
    public void addCache(String url) {
        // URLs are only listed here; nothing is fetched ahead of playback, unlike the SDK's
        // preloading.
        cache.add(url);
    }

    public void delCache(String url) {
        if (url == null) {
            cache.clear();
        } else {
            cache.remove(url);
        }
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        player.setDataSource(path);
        this.path = path;
        sourceFresh = true;
        state = PlayerState.IDLE;
    }

    /** Prepares the current source again from any state, so a finished, stopped or failed clip replays. */
    public void prepareAsync() {
        prepareStart = SystemClock.elapsedRealtime();
        if (!sourceFresh) {
            player.reset();
            try {
                player.setDataSource(path);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        sourceFresh = false;
        state = PlayerState.PREPARING;
        player.prepareAsync();
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void start() {
        player.start();
        state = PlayerState.PLAYING;
    }

    public void pause() {
        player.pause();
        state = PlayerState.PAUSED;
    }

    public void stop() {
        player.stop();
        state = PlayerState.IDLE;
    }

    public void release() {
        player.release();
        state = PlayerState.DESTROYED;
    }

    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getDuration() {
        return state == PlayerState.IDLE || state == PlayerState.DESTROYED ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return state == PlayerState.IDLE || state == PlayerState.DESTROYED ? 0 : player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }
}
