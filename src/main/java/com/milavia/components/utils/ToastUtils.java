/*
 * Shows toasts from text or a string resource, with a short or caller-given duration. The String
 * overloads build the toast from the application context, while the CharSequence overloads use the
 * given context. Resource IDs are resolved to text and passed to the CharSequence path.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int msg) {
        showToastResWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastResWithDuration(Context context, int resId, int duration) {
        if (context != null) {
            // The cast selects the CharSequence overload instead of the String one.
            showToast(context, (CharSequence) context.getResources().getString(resId), duration);
        }
    }

    public static void showToast(Context context, CharSequence message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

}
