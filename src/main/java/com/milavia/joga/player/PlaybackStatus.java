/*
 * Holds the playback state of one post video: saved position, duration, buffer percent, and a
 * count of buffering stalls, plus references to its view, entry and controller. release() drops
 * the three references and detaches the surface listener but keeps the numbers, so a cached status
 * can resume at its saved position. When the view's surface is destroyed, the listener drops only
 * the view reference.
 */
package com.milavia.joga.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.view.TRTextureView;

public class PlaybackStatus {
    private long curPosition;
    private int bufferPercent;
    private long duration;
    private TRTextureView textureView;
    private TRPostContentEntry entry;
    private PlaybackController controller;
    /**
     * Counts buffering starts since the last reset; PlayStatsTracker.reportLoading reads it and
     * then resets it to zero.
     */
    private int bufferingCount;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(long curPosition) {
        this.curPosition = curPosition;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    public TRTextureView getTextureView() {
        return textureView;
    }

    /**
     * Registers this status's listener on the view, replacing whatever listener the view had
     * before.
     */
    public void setTextureView(TRTextureView textureView) {
        this.textureView = textureView;
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(textureListener);
        }
    }

    public TRPostContentEntry getEntry() {
        return entry;
    }

    public void setEntry(TRPostContentEntry entry) {
        this.entry = entry;
    }

    public PlaybackController getController() {
        return controller;
    }

    public void setController(PlaybackController controller) {
        this.controller = controller;
    }

    public void increaseBufferingCount() {
        bufferingCount++;
    }

    public void resetBufferingCount() {
        bufferingCount = 0;
    }

    public int getBufferingCount() {
        return bufferingCount;
    }

    /**
     * Position, duration and buffering count are kept, so a later bind of the same post can resume
     * from where it stopped.
     */
    public void release() {
        if(textureView!=null){
            textureView.setSurfaceTextureListener(null);
        }
        textureView = null;
        entry = null;
        controller = null;
    }

    private TextureListener textureListener = new TextureListener();

    private class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        /**
         * Only the view reference is cleared here; entry and controller stay set. Returning false
         * tells TextureView not to release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }


}
