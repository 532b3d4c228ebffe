/*
 * Reports connectivity state and turns it into labels for analytics. isConnected and
 * isNetworkAvailable read the active NetworkInfo and treat a missing manager or network as false.
 * networkType, which getNetworkType and getType simply call, maps the active network's type and
 * mobile subtype to a short label. The bucket methods turn durations and sizes into fixed range
 * labels, so reported values fall into a small set of strings.
 */
package com.milavia.components.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        return isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * A null manager is accepted, so the Context overload can pass on whatever getSystemService
     * returns without its own check.
     */
    public static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static String getNetworkType(Context context) {
        return networkType(context);
    }

    public static String getType(Context context) {
        return networkType(context);
    }

    /**
     * Returns "unknown" when no ConnectivityManager is obtained and "no_network" when there is no
     * active network; the lookup failures caught below fall back to these labels instead of
     * propagating.
     */
    public static String networkType(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (NullPointerException e) {
        }
        if (connectivityManager == null) {
            return "unknown";
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (networkInfo == null) {
            return "no_network";
        }
        // Type 1 matches ConnectivityManager.TYPE_WIFI; every type other than 0 and 1 gives
        // "unknown".
        switch (networkInfo.getType()) {
            case 0:
                // Mobile network: classify by subtype.
                switch (networkInfo.getSubtype()) {
                    // Subtype values are TelephonyManager network-type codes; only 13 yields "4G",
                    // and unlisted codes fall through to "unknown".
                    case 0:
                        return "unknown";
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return "2G";
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        return "3G";
                    case 13:
                        return "4G";
                    default:
                        return "unknown";
                }
            case 1:
                return "wifi";
            default:
                return "unknown";
        }
    }

    // Buckets a duration given in milliseconds.
    public static String bucketDurationShort(long duration) {
        // Integer division truncates toward zero, so 2999 ms gives 2 and "0-3s" while 3000 ms
        // gives "3s-6s"; each lower bound is inclusive and negative input lands in "0-3s".
        long second = duration / 1000;
        if (second < 3) {
            return "0-3s";
        }
        if (second < 6) {
            return "3s-6s";
        }
        if (second < 10) {
            return "6s-10s";
        }
        if (second < 20) {
            return "10s-20s";
        }
        return ">20s";
    }

    // Buckets a duration given in milliseconds.
    public static String bucketDurationLong(long duration) {
        // Same truncation as the short buckets: 29999 ms is 29 s and "<30s", 60000 ms is 60 s and
        // "60s-120s".
        long second = duration / 1000;
        if (second < 30) {
            return "<30s";
        }
        if (second < 60) {
            return "30s-60s";
        }
        if (second < 120) {
            return "60s-120s";
        }
        if (second < 300) {
            return "120s-300s";
        }
        if (second < 600) {
            return "300s-600s";
        }
        return ">600s";
    }

    /**
     * No unit conversion happens here, so the caller must pass the size already in the unit the
     * labels name; 49 gives "10-50k" and 50 gives "50-100k".
     */
    public static String bucketSize(long size) {
        if (size < 10) {
            return "0-10k";
        }
        if (size < 50) {
            return "10-50k";
        }
        if (size < 100) {
            return "50-100k";
        }
        if (size < 200) {
            return "100-200k";
        }
        if (size < 500) {
            return "200-500k";
        }
        return ">500k";
    }
}
