/* Stand-in for the PLDroid player SDK (not served by any registry here): only the members the app calls.
 * Playback is handed on to android.media.MediaPlayer. */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Keeps the options it is given; the stand-in reads none of them (a "dns-server" is never contacted). */
public class AVOptions {
    private final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
