/*
 * Mostly independent static helpers: a process-wide enabled switch, dp-to-pixel conversion, random
 * alphanumeric strings, uppercase MD5 hex digests, compact count, size and speed formatting, a
 * lookup of one running service by class name, a calendar shifted by the zone offset, and helpers
 * that ignore null views and closeables. Apart from the enabled flag, no method depends on
 * another's state.
 */
package com.milavia.components.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.milavia.components.log.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MiscUtils {
    private static ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<>();
    private static boolean enabled = true;
    private static Charset utf8Charset = Charset.forName("UTF-8");
    private static String[] countryCodes = {
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
            "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "MK"
    };

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MiscUtils.enabled = enabled;
    }

    /**
     * Multiplies by screen density and rounds half-up by adding 0.5 before the int cast; for
     * example, 10dp at density 2.75 gives 27.5 + 0.5, which is 28. It returns 0 when context or
     * its resources are null.
     */
    public static int dp2px(Context context, float dp) {
        if (context != null && context.getResources() != null) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
        }
        return 0;
    }

    /**
     * Reads the system resources, so no Context is needed. The 0.5 is added but the float is not
     * truncated, so 10dp at density 2.0 returns 20.5 and the caller must cast.
     */
    public static float dp2pxFromSystem(float dp) {
        return (dp
                * Resources.getSystem().getDisplayMetrics().density
                + 0.5F);
    }

    /**
     * Each character comes from rounding Math.random() * 61 to an index from 0 to 61 in the
     * 62-character alphabet; a length of 0 or less returns an empty string.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt((int) Math.round(Math.random() * 61)));
        }
        return builder.toString();
    }

    /**
     * Returns false when called with no arguments, and true only when every value given is 0.
     */
    public static boolean allZero(int... values) {
        if (values.length == 0) {
            return false;
        }
        for (int value : values) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the touch Y with the top edge of the EditText in window coordinates; getY() is
     * relative to the view that received the event, so the two line up only when that view starts
     * at the window's top.
     */
    public static boolean isTouchBelow(MotionEvent event, EditText editText) {
        if (editText == null) {
            return false;
        }
        if (event != null) {
            int[] location = new int[2];
            editText.getLocationInWindow(location);
            if (event.getY() > location[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 32 uppercase hex characters, or null when MD5 is unavailable; the input is encoded
     * with getBytes() in the platform default charset.
     */
    public static String md5(String md5) {
        return hashWithAlgorithm(md5, "MD5");
    }

    private static String hashWithAlgorithm(String content, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(content.getBytes());
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // Pads one-digit values so every byte yields two characters; for example, 0x0a
                // becomes "0a" rather than "a".
                if (Integer.toHexString(hash[i] & 0xff).length() == 1) {
                    builder.append("0").append(Integer.toHexString(hash[i] & 0xff));
                } else {
                    builder.append(Integer.toHexString(hash[i] & 0xff));
                }
            }
            return builder.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("EncoderByAlgorithm " + e.getMessage());
        }
        return null;
    }

    /**
     * Ignores a null argument; an IOException from close is printed, not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Truncates to whole units with no decimal: 1,500 gives "1k", 999,999 gives "999k", and
     * 2,500,000 gives "2m".
     */
    public static String formatCount(long count) {
        if (count > 1000000000000L) {
            return (int) (count / 1000000000000L) + "t";
        } else if (count > 1000000000L) {
            return (int) (count / 1000000000L) + "b";
        } else if (count >= 1000000L) {
            return (int) (count / 1000000L) + "m";
        } else if (count >= 1000) {
            return (int) (count / 1000L) + "k";
        }
        return count + "";
    }

    /**
     * Divides by a tenth of the unit in long arithmetic and then by 10.0, keeping one truncated
     * decimal: 1,550 gives 15 then "1.5k", and 2,345,678 gives 23 then "2.3m".
     */
    public static String formatCountDecimal(long count) {
        if (count > 1000000000000L) {
            double td = count / 100000000000L;
            return (td / 10.0d) + "t";
        } else if (count > 1000000000L) {
            double td = count / 100000000;
            return (td / 10.0d) + "b";
        } else if (count >= 1000000L) {
            double td = count / 100000;
            return (td / 10.0d) + "m";
        } else if (count >= 1000L) {
            double td = count / 100;
            return (td / 10.0d) + "k";
        }
        return count + "";
    }

    /**
     * Checks at most 30 entries from getRunningServices for an exact class-name match.
     */
    public static boolean isNotificationServiceRunning() {
        ActivityManager am = (ActivityManager) AppState.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(30);

        for (int i = 0; i < services.size(); i++) {
            String name = services.get(i).service.getClassName();
            if (name.equals("com.milavia.joga.service.TRNotificationService")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the instant back by the zone and DST offsets read at the original time, so the local
     * fields show the original instant's UTC wall-clock time. For example, 08:00 UTC in a UTC+8
     * zone, normally shown as 16:00, reads 08:00.
     */
    public static Calendar toLocalCalendar(long unxTs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unxTs);
        c.add(Calendar.MILLISECOND, -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)));  // subtract zone and DST offsets
        return c;
    }

    public static void setVisibilitySafe(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Always reports G or M. Values from 1 GiB and from 1 MiB use two decimals, such as 5,242,880
     * giving "5.00M". Below 1 MiB the "#" patterns drop the leading zero, so a "0" is prefixed:
     * 524,288 gives "0" + ".50" = "0.50M", and 5,120 gives "0" + ".0" = "0.0M".
     */
    public static String formatBytes(double bytes) {
        DecimalFormat decimalFormat1 = new DecimalFormat("#.00");
        DecimalFormat decimalFormat2 = new DecimalFormat("#.0");
        DecimalFormat decimalFormat3 = new DecimalFormat("#");

        String str = "";
        if (bytes >= (1024 * 1024) * 1024) {
            str = decimalFormat1.format(bytes / ((1024 * 1024) * 1024)) + "G";
        } else {
            if (bytes >= (1024 * 1024)) {
                str = decimalFormat1.format(bytes / (1024 * 1024)) + "M";
            } else {
                if (bytes >= 10.24d * 1024L)
                {
                    str = decimalFormat3.format(0) + decimalFormat1.format(bytes / (1024 * 1024)) + "M";
                } else {
                    if (bytes < 10.24d * 1024L ) {
                        str = decimalFormat3.format(0) + decimalFormat2.format(bytes / (1024 * 1024)) + "M";
                    }
                }
            }
        }
        return str;
    }

    /**
     * Divides as longs before formatting, so only whole numbers appear: 1,572,864 gives 1 then
     * "1.0m/s", 2,048 gives "2kb/s", and 500 gives "500b/s".
     */
    public static String formatSpeed(long bytes) {
        DecimalFormat decimalFormat2 = new DecimalFormat("#.0");
        DecimalFormat decimalFormat3 = new DecimalFormat("#");

        String str = "";
        if (bytes >= 1024 * 1024 * 1024) {
            str = decimalFormat2.format(bytes / (1024 * 1024 * 1024)) + "g/s";
        } else {
            if (bytes >= 1024 * 1024) {
                str = decimalFormat2.format(bytes / (1024 * 1024)) + "m/s";
            } else {
                if (bytes >= 1024) {
                    str = decimalFormat3.format(bytes / 1024) + "kb/s";
                } else {
                    if (bytes < 1 * 1024L ) {
                        str = decimalFormat3.format(bytes) + "b/s";
                    }
                }
            }
        }
        return str;
    }
}
