/* Stand-in for the VasDolly channel reader (not served by any registry here): the channel that a real
 * build carries in its APK signing block comes from the system property "channel" instead
 * (for example -Dchannel=debugurl), and is null when none is set, as for a build without a channel. */
package com.leon.channel.helper;

import android.content.Context;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return System.getProperty("channel");
    }
}
