package com.milavia.joga.player;

/**
 * What VideoPlayerManager tells the view that shows the current video. Every event does nothing
 * here; TRPlayerView overrides the ones it shows.
 */
public class PlaybackController {
    public void onPrepared(int prepareTime, int videoWidth, int videoHeight) {
    }

    public void onPrepareFailed() {
    }

    /** playEnd: the last video played to its end. */
    public void onReset(boolean playEnd) {
    }

    public void onCompletion() {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onRenderingStart() {
    }

    public void onPlaybackInfo() {
    }

    public void onPlaybackWarning() {
    }

    public void onPlayRequested(boolean playStart) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void onProgress(long position, long duration) {
    }
}
