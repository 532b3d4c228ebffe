/* Stand-in for the PLDroid player SDK (not served by any registry here): only the members the app calls.
 * Playback is handed on to android.media.MediaPlayer. */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

/** A video view: a TextureView whose surface a PLMediaPlayer draws into; playback starts once prepared. */
public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final PLMediaPlayer player;
    private PLOnPreparedListener preparedListener;
    private boolean prepared;
    private boolean startWhenPrepared;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        player = new PLMediaPlayer(context, new AVOptions());
        player.setOnPreparedListener(ms -> {
            prepared = true;
            if (startWhenPrepared) {
                player.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(ms);
            }
        });
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        prepared = false;
        startWhenPrepared = false;
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener l) { preparedListener = l; }
    public void setOnCompletionListener(PLOnCompletionListener l) { player.setOnCompletionListener(l); }
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) { player.setOnSeekCompleteListener(l); }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            player.pause();
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (prepared) {
            player.stop();
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
