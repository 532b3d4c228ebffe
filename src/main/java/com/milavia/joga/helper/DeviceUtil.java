package com.milavia.joga.helper;

import android.os.Build;

/**
 * Device quirks for notifications.
 */
public class DeviceUtil {
    /**
     * Before Android 7 a custom collapsed view with a large image is cut off, so only the expanded
     * view is custom there.
     */
    public static boolean useBigContentViewOnly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
