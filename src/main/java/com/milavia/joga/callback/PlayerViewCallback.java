/*
 * Single-method callback that hands a TRPlayerView instance to its receiver.
 */
package com.milavia.joga.callback;

import com.milavia.joga.view.TRPlayerView;

public interface PlayerViewCallback {
    void onPlayerView(TRPlayerView playerView);
}
