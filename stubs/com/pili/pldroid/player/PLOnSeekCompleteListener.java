/* Stand-in for the PLDroid player SDK (not served by any registry here): only the members the app calls.
 * Playback is handed on to android.media.MediaPlayer. */
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
