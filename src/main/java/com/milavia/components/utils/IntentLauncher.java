/*
 * Starts activities for links, the store page and explicit classes through startIntent.
 * startIntent returns silently on a null context and adds FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity, as Android requires outside an Activity.
 */
package com.milavia.components.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentLauncher {
    public static void openUri(Context context, Uri v) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, v), null);
    }

    public static void openUrl(Context context, String v) {
        openUri(context, Uri.parse(v));
    }

    public static void openStore(Context context, String url) {
        // An empty url opens this app's own store details page; the Play Store package is tried
        // first, and a plain VIEW intent for the same link is used when it cannot be resolved.
        Uri marketUri = Uri.parse(TextUtils.isEmpty(url) ? "https://play.google.com/store/apps/details?id=".concat(context.getPackageName()) : url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setPackage("com.android.vending");
        // 目标机存在google market应用
        if (context.getPackageManager() != null && marketIntent
                .resolveActivity(context.getPackageManager()) != null) {
            marketIntent.setData(marketUri);
            startIntent(context, marketIntent, null);
        } else {
            openUri(context, marketUri);
        }
    }

    public static void startIntent(Context context, Intent i, Class cls) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (cls != null) {
            i.setClass(context, cls);
        }
        context.startActivity(i);
    }

    public static void startIntentForResult(Activity activity, Intent i, Class cls, int requestCode) {
        if (activity == null) {
            return;
        }
        if (cls != null) {
            i.setClass(activity, cls);
        }
        activity.startActivityForResult(i, requestCode);
    }
}
