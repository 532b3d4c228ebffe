/*
 * Builds request URLs for a CallDispatcher created with this instance's RequestOptions. get and
 * put pass the URL through unchanged, while postWithCommonParams and getWithSign append a query
 * string of device and session parameters plus an MD5 signature. buildCommonParams gathers fixed
 * keys: SDK level, app version, channel, language, brand, model, SIM country, network type,
 * advertising id, the static user id and token, a random request id and the package name.
 * buildSign hashes the sorted key=value pairs of those and any extra parameters together with a
 * salt, and toQueryString writes the common keys in a fixed order. The credentials set by
 * setCredentials are static and shared by every instance.
 */
package com.milavia.components.net;

import com.milavia.components.analytics.NetworkUtils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.milavia.components.e.DataOperation;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;

public class RequestParams {

    private DataOperation client;

    private RequestOptions options = new RequestOptions();

    private final String sdkKey = "sdk_v",
            apkKey = "apk_v",
            appKey = "app_v",
            langKey = "lang",
            brandKey = "brand",
            modelKey = "model",
            countryKey = "country",
            networkKey = "network",
            guidKey = "guid",
            userIdKey = "userId",
            tokenKey = "token",
            reqIdKey = "reqId",
            signKey = "sign",
            packageKey = "package",
            uuidKey = "uuid";

    private static String userId, token;

    /**
     * Sets options.cacheEnabled; options.retryCount is left unchanged.
     */
    public void setRetryEnabled(boolean retryEnabled) {
        this.options.cacheEnabled = retryEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.options.logEnabled = logEnabled;
    }

    // region constructor

    public RequestParams() {
        this(false);
    }

    public RequestParams(boolean isDebug) {
        options.debugEnabled = isDebug;
        // The dispatcher holds this same options object, so later setRetryEnabled and
        // setLogEnabled calls change what it passes to tasks created afterwards.
        client = new CallDispatcher(options);
    }

    // endregion

    public void get(Context context, String url, ItemNotifier listener, boolean cacheEnabled) {
        // No common parameters or signature are added; the URL is sent as given.
        client.sync(context, url, listener, cacheEnabled);
    }

    public void postWithCommonParams(Context context,
                                     String url,
                                     ContentValues contentValues,
                                     ItemNotifier listener) {
        // Only the common parameters go into the query and the sign; contentValues go to the
        // dispatcher unsigned.
        String queryString = buildQuery(context, null);
        client.insert(context, url + queryString, contentValues, listener);
    }

    public void put(Context context,
                    String url,
                    ContentValues contentValues,
                    ItemNotifier listener) {
        // URL passed unchanged, without common parameters or a signature.
        client.update(context, url, contentValues, listener);
    }

    public static void clearRequests(Context context) {
        // Only Activity contexts cancel anything; other contexts are ignored by cancelByContext.
        CallDispatcher.cancelByContext(context);
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Static, so these apply to every instance's later signed requests; blank values are sent as
     * empty strings.
     */
    public static void setCredentials(String uid, String userToken) {
        userId = uid;
        token = userToken;
    }

    public void getWithSign(Context context, String url, ContentValues contentValues, ItemNotifier listener) {
        String queryString = buildQuery(context, contentValues);
        // Caching is off for this call, and every URL built here differs through its random reqId.
        client.sync(context, url + queryString, listener, false);
    }

    /**
     * The result starts with "?", then the common params in toQueryString order ending with sign,
     * then the extra params sorted by key, e.g. urlParams {b=2, a=1} gives
     * ?sdk_v=...&sign=<md5>&a=1&b=2. Values are appended as they are, with no URL encoding.
     */
    private String buildQuery(Context context, ContentValues urlParams) {
        ContentValues commonParams = buildCommonParams(context, urlParams);
        StringBuilder builder = toQueryString(commonParams);
        builder.insert(0, "?");
        if (urlParams != null) {
            ArrayList<String> keySet =
                    Collections.list(Collections.enumeration(urlParams.keySet()));
            Collections.sort(keySet);
            for (String key : keySet) {
                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(urlParams.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * Merges the common and extra params (on a shared key the extra value wins), sorts the keys,
     * joins each as key=value&, appends the salt and strips "%2B", spaces and "+" before hashing.
     * For example, {b=x y, a=1} becomes a=1&b=xy& followed by the salt.
     */
    private String buildSign(ContentValues commonParams, ContentValues urlParams) {
        ContentValues contentValues = new ContentValues(commonParams);
        if (urlParams != null)
            contentValues.putAll(urlParams);
        StringBuilder builder = new StringBuilder();
        ArrayList<String> keys = Collections.list(Collections.enumeration(contentValues.keySet()));
        Collections.sort(keys);
        for (String key : keys) {
            builder.append(key);
            builder.append("=");
            builder.append(contentValues.get(key));
            builder.append("&");
        }
        builder.append("<SIGN_SALT>");
        String paramsString = builder.toString();
        // Stripping happens after joining, so these characters are removed from keys, values and
        // the salt alike.
        paramsString = paramsString.replace("%2B", "");
        paramsString = paramsString.replace(" ", "");
        paramsString = paramsString.replace("+", "");
        String sign = MiscUtils.md5(paramsString);
        return sign;
    }

    private ContentValues buildCommonParams(Context context,
                                            ContentValues urlParams) {
        ContentValues contentValues = new ContentValues();
        // Stored as an Integer, which ContentValues.get later turns into its decimal text.
        contentValues.put(sdkKey, Build.VERSION.SDK_INT);
        contentValues.put(apkKey, DeviceInfo.getVersionName(context));
        contentValues.put(appKey, DeviceInfo.getChannel());
        contentValues.put(langKey, toUpperOrEmpty(DeviceInfo.getLanguage2()));
        contentValues.put(brandKey, toUpperOrEmpty(Build.BRAND));
        contentValues.put(modelKey, toUpperOrEmpty(Build.MODEL));
        contentValues.put(countryKey, toUpperOrEmpty(DeviceInfo.getSimCountry(context)));
        contentValues.put(networkKey, toUpperOrEmpty(NetworkUtils.getNetworkType(context)));
        // Not passed through orEmpty, so a null id becomes the text "null" in both the sign and
        // the query.
        contentValues.put(guidKey, DeviceInfo.getAdvertisingId());
        contentValues.put(userIdKey, orEmpty(getUserId()));
        contentValues.put(tokenKey, orEmpty(token));
        // Six random characters followed by the epoch milliseconds, so each call gets a new reqId
        // and therefore a new sign.
        contentValues.put(reqIdKey, MiscUtils.randomString(6) + System.currentTimeMillis());
        contentValues.put(packageKey, orEmpty(context.getPackageName()));
        // The sign is computed before the sign key is added, so it covers every other common param
        // plus urlParams but never itself.
        String sign = buildSign(contentValues, urlParams);
        contentValues.put(signKey, sign);
        return contentValues;
    }

    /**
     * Writes only the common keys, in this fixed order with sign last; buildQuery appends the
     * extra urlParams.
     */
    private StringBuilder toQueryString(ContentValues params) {
        StringBuilder builder = new StringBuilder();
        builder.append(sdkKey)
                .append("=")
                .append(params.get(sdkKey))
                .append("&")
                .append(apkKey)
                .append("=")
                .append(params.get(apkKey))
                .append("&")
                .append(appKey)
                .append("=")
                .append(params.get(appKey))
                .append("&")
                .append(langKey)
                .append("=")
                .append(params.get(langKey))
                .append("&")
                .append(brandKey)
                .append("=")
                .append(params.get(brandKey))
                .append("&")
                .append(modelKey)
                .append("=")
                .append(params.get(modelKey))
                .append("&")
                .append(countryKey)
                .append("=")
                .append(params.get(countryKey))
                .append("&")
                .append(networkKey)
                .append("=")
                .append(params.get(networkKey))
                .append("&")
                .append(guidKey)
                .append("=")
                .append(params.get(guidKey))
                .append("&")
                .append(userIdKey)
                .append("=")
                .append(params.get(userIdKey))
                .append("&")
                .append(tokenKey)
                .append("=")
                .append(params.get(tokenKey))
                .append("&")
                .append(reqIdKey)
                .append("=")
                .append(params.get(reqIdKey))
                .append("&")
                .append(packageKey)
                .append("=")
                .append(params.get(packageKey))
                .append("&")
                .append(signKey)
                .append("=")
                .append(params.get(signKey));
        return builder;
    }

    private String toUpperOrEmpty(String source) {
        // A blank or null value becomes an empty string; anything else is upper-cased using the
        // default locale.
        return StringUtils2.isBlankOrNull(source) ? "" : source.toUpperCase();
    }

    private String orEmpty(String source) {
        return StringUtils2.isBlankOrNull(source) ? "" : source;
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing RequestParams; in this
     * file only cacheEnabled, logEnabled and debugEnabled are assigned.
     */
    public class RequestOptions {
        public boolean cacheEnabled = false;

        public boolean logEnabled = true;

        public boolean signEnabled = true;

        public boolean gzipEnabled = true;

        public boolean encryptEnabled = true;

        public boolean debugEnabled = false;

        public boolean mockEnabled = false;

        public boolean dryRunEnabled = false;

        public boolean followRedirects = true;

        public boolean reportEnabled = false;

        public boolean sslVerify = true;

        /**
         * Defaults to 0, which ThreadPools maps to the six-thread pool also used for GET.
         */
        public int retryCount;
    }
}
