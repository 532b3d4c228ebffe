/*
 * Typed key-value storage over Android SharedPreferences, split across three private files named
 * "user", "push" and "cache". Every setter goes through putPref and every getter through readPref.
 * Both pick the SharedPreferences method from the runtime class of the value or default, so a key
 * must always be written and read with the same boxed type. Getters pass a default of their
 * setter's type and substitute a fallback when readPref yields null. Both paths need AppState to
 * already hold the application; otherwise writes are dropped and reads yield null.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.milavia.components.log.Logger;

import org.json.JSONObject;

/**
 * 操作preference
 */
public class PreferenceStore {
    /**
     * Writes one value asynchronously. Nothing is stored for a null value, a missing application,
     * or a type other than String, Integer, Boolean, Float or Long; the last case still applies an
     * empty edit.
     */
    public static void putPref(String name, String key, Object value) {
        // A null value is ignored rather than removing the key, so passing null leaves any stored
        // entry unchanged.
        if (value == null) {
            return;
        }
        SharedPreferences sharedPreferences;
        // The simple class name selects the typed put below. For example, an autoboxed int gives
        // "Integer" and is stored with putInt.
        String type = value.getClass().getSimpleName();
        // Without the application context no SharedPreferences can be opened, so the write is
        // skipped without any error.
        if (AppState.getApplication() == null) {
            return;
        }
        sharedPreferences = AppState.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // This matches on the class's simple name, so a Double or Short matches none of the
        // branches and nothing is put.
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later readPref in the same process sees the new value.
        editor.apply();
    }

    /**
     * Works like readPref but turns any null result into the default. A null result comes from a
     * missing application, an unsupported type or a caught read failure.
     */
    public static Object getPref(String name, String key, Object defVal) {
        // A null default gives no type to read with; readPref returns null for it, while this
        // method throws.
        if (defVal == null) {
            throw new NullPointerException("default value is null");
        }
        Object value = readPref(name, key, defVal);
        if (value == null) {
            return defVal;
        } else {
            return value;
        }
    }

    /**
     * Reads a key with the SharedPreferences getter that matches the default's class. It returns
     * the stored value, or the default when the key is absent. It returns null for a null default,
     * a missing application, an unsupported default type or a caught exception.
     */
    public static Object readPref(String name, String key, Object defVal) {
        if (defVal == null) {
            return null;
        }
        Object value = null;
        try {

            // The default decides the expected type. Passing 0 reads with getInt, while passing
            // (long) 0 reads with getLong, so a key stored as Long must be read with a Long
            // default.
            String type = defVal.getClass().getSimpleName();
            if (AppState.getApplication() == null) {
                return null;
            }
            SharedPreferences preferences = AppState.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
            if (preferences == null) {
                return null;
            }
            if ("String".equals(type)) {
                value = preferences.getString(key, (String) defVal);
            } else if ("Integer".equals(type)) {
                value = preferences.getInt(key, (Integer) defVal);

            } else if ("Boolean".equals(type)) {
                value = preferences.getBoolean(key, (Boolean) defVal);

            } else if ("Float".equals(type)) {
                value = preferences.getFloat(key, (Float) defVal);
            } else if ("Long".equals(type)) {
                value = preferences.getLong(key, (Long) defVal);
            }
        } catch (Exception ex) {
            // When the stored value's type differs from the default's, the typed getter throws
            // ClassCastException. It is logged here and the method returns null.
            Logger.logException(ex);
        }
        // Also stays null when no branch matched, that is, when the default's class is not one of
        // the five supported types.
        return value;
    }


    /**
     * Stored as a Long under "firststart", so any reader must pass a long default to get it back.
     */
    public static void setFirstStart(final long firststart) {
        putPref("user", "firststart", firststart);
    }

    /**
     * readPref runs twice. The first call only guards against null, and the second supplies the
     * returned string.
     */
    public static String getUpdateUrl() {
        return readPref("user", "updateurl", "") == null ? "" : (String) readPref("user", "updateurl", "");
    }

    public static void setModified(final boolean modified) {
        putPref("user", "modified", modified);
    }

    public static void setUuid(final String uuid) {
        putPref("user", "uuid", uuid);
    }

    public static String getUuid() {
        return readPref("user", "uuid", "") == null ? "" : (String) readPref("user", "uuid", "");
    }

    public static void setFcmTokenEnable(final boolean fcmTokenEnable) {
        putPref("push", "fcmTokenEnable", fcmTokenEnable);
    }

    public static boolean isFcmTokenEnable() {
        return (boolean) readPref("push", "fcmTokenEnable", false);
    }

    public static void setFcmToken(final String fcmToken) {
        putPref("push", "fcmToken", fcmToken);
    }

    public static String getFcmToken() {
        // A single read, with a null result turned into an empty string.
        Object value = readPref("push", "fcmToken", "");
        return value == null ? "" : (String) value;
    }

    /**
     * The caller's key is appended to a fixed prefix, so key "42" is stored as
     * "pushDataCacheList42" in the "push" file and each key gets its own entry.
     */
    public static void setPushDataCache(String key, final String pushDataCache) {
        putPref("push", "pushDataCacheList" + key, pushDataCache);
    }

    public static String getPushDataCache(String key) {
        Object value = readPref("push", "pushDataCacheList" + key, "");
        return value == null ? "" : (String) value;
    }

    public static String getShareDomain() {
        Object value = readPref("user", "sharedomain", "");
        return value == null ? "" : (String) value;
    }

    public static void setShareDomain(final String shareDomain) {
        putPref("user", "sharedomain", shareDomain);
    }

    public static String getGdprUrl() {
        Object value = readPref("user", "gdprUrl", "");
        return value == null ? "" : (String) value;
    }

    /**
     * Stored as an Integer, which getLanguage reads back with getInt.
     */
    public static void setLanguage(final int language) {
        putPref("user", "language", language);
    }

    /**
     * The Integer default makes the read use getInt, matching setLanguage. 0 is returned when the
     * key is absent or readPref yields null.
     */
    public static int getLanguage() {
        return readPref("user", "language", 0) != null ? (Integer) readPref("user", "language", 0) : 0;
    }

    public static void setSettingUpdater(final boolean isUpdate) {
        putPref("user", "setting_updater", isUpdate);
    }

    public static boolean isSettingUpdater() {
        // Defaults to true, so the flag reads as set until setSettingUpdater(false) has been
        // stored.
        return (boolean) readPref("user", "setting_updater", true);
    }

    public static void setSettingActivityUpdater(final boolean isUpdate) {
        putPref("user", "setting_activity_updater", isUpdate);
    }

    public static boolean isSettingActivityUpdater() {
        return (boolean) readPref("user", "setting_activity_updater", true);
    }

    public static void setUnreadMessageCount(final int count) {
        putPref("user", "unread_message_count", count);
    }

    public static int getUnreadMessageCount() {
        // The same int read is done twice, with 0 substituted when the first call returns null.
        return readPref("user", "unread_message_count", 0) != null ? (int) readPref("user", "unread_message_count", 0) : 0;
    }

    public static void setPostDownCount(final int downCount) {
        putPref("user", "post_down_count", downCount);
    }

    public static int getPostDownCount() {
        // A null read falls back to 0 before unboxing, so a missing application or a mismatched
        // stored type does not throw here.
        Object value = readPref("user", "post_down_count", 0);
        return value != null ? (int) value : 0;
    }

    public static void setPostShareCount(final int shareCount) {
        putPref("user", "post_share_count", shareCount);
    }

    public static int getPostShareCount() {
        Object value = readPref("user", "post_share_count", 0);
        return value != null ? (int) value : 0;
    }

    public static void setShowCount(final int showCount) {
        putPref("user", "show_count", showCount);
    }

    public static int getShowCount() {
        Object value = readPref("user", "show_count", 0);
        return value != null ? (int) value : 0;
    }

    public static void setLastShowTime(final long lastShowTime) {
        putPref("user", "last_show_time", lastShowTime);
    }

    public static long getLastShowTime() {
        // The cast to long makes the default a Long, so getLong is used. A plain 0 would select
        // getInt; against the Long stored by setLastShowTime this throws a ClassCastException,
        // which readPref catches, and the method returns 0.
        Object value = readPref("user", "last_show_time", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setLastStartApp(final long lastStartApp) {
        putPref("user", "last_start_app", lastStartApp);
    }

    public static long getLastStartApp() {
        Object value = readPref("user", "last_start_app", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setFiveStarShow(final boolean isShow) {
        putPref("user", "five_star_show", isShow);
    }

    public static boolean isFiveStarShow() {
        Object value = readPref("user", "five_star_show", false);
        // A null read yields false instead of an unboxing error. A null read comes from a missing
        // application or a type mismatch.
        return value != null && (boolean) value;
    }

    public static void setFiveStarNoAction(final boolean noAction) {
        putPref("user", "five_star_no_action", noAction);
    }

    public static boolean isFiveStarNoAction() {
        Object value = readPref("user", "five_star_no_action", false);
        return value != null && (boolean) value;
    }

    public static void setLastUserJson(final String lastUserJson) {
        putPref("user", "last_user_json", lastUserJson);
    }

    public static String getLastUserJson() {
        Object value = readPref("user", "last_user_json", "");
        return value == null ? "" : (String) value;
    }

    public static boolean isVideoAnimationFirst() {
        // Defaults to true, so this reports true until setVideoAnimationFirst(false) has been
        // stored.
        Object value = readPref("user", "video_animation_first", true);
        return value != null && (boolean) value;
    }

    public static void setVideoAnimationFirst(final boolean first) {
        putPref("user", "video_animation_first", first);
    }

    public static int getPostInterval() {
        // Returns 10 both when the key was never written and when readPref yields null.
        Object value = readPref("user", "post_interval", 10);
        return value != null ? (int) value : 10;
    }

    public static void setPostInterval(final int interval) {
        putPref("user", "post_interval", interval);
    }

    public static boolean isDeveloperMode() {
        Object value = readPref("user", "developer_mode", false);
        return value != null && (boolean) value;
    }

    public static void setDeveloperMode(final boolean developerMode) {
        putPref("user", "developer_mode", developerMode);
    }


    /**
     * Serializes the JSON to a string and keys it by feed type, so each feed keeps a separate
     * copy. For example, feedType 2 is stored as "homePostListCache2" in the "cache" file.
     */
    public static void setHomePostListCache(JSONObject jsonObject, int feedType) {
        putPref("cache", "homePostListCache" + feedType, jsonObject.toString());
    }

    public static String getHomePostListCache(int feedType) {
        Object value = readPref("cache", "homePostListCache" + feedType, "");
        return value == null ? "" : (String) value;
    }


    public static boolean isFirstOpen() {
        Object value = readPref("user", "first_open", false);
        return value != null && (boolean) value;
    }

    public static void setFirstOpen(final boolean firstOpen) {
        putPref("user", "first_open", firstOpen);
    }

    public static String getUpdateInfoToSever() {
        Object value = readPref("user", "update_info_to_sever", "");
        return value != null ? (String) value : "";
    }

    public static void setUpdateInfoToSever(final String userInfo) {
        putPref("user", "update_info_to_sever", userInfo);
    }

    public static boolean isUploadProfileFail() {
        Object value = readPref("user", "upload_profile_fail", false);
        return value != null && (boolean) value;
    }

    public static void setUploadProfileFail(final boolean fail) {
        putPref("user", "upload_profile_fail", fail);
    }


    public static void setVideoLogUploaded(final boolean uploaded) {
        putPref("user", "video_log_uploaded", uploaded);
    }

    public static int getFirstMe() {
        Object value = readPref("user", "first_me", 0);
        return value != null ? (int) value : 0;
    }

    public static void setFirstMe(int firstMe) {
        putPref("user", "first_me", firstMe);
    }

    public static boolean isContactUs() {
        // Same result as the && form used by the other boolean getters: a null read gives false.
        Object value = readPref("user", "contact_us", false);
        return value != null ? (boolean) value : false;
    }

    public static void setContactUs(boolean isContactUs) {
        putPref("user", "contact_us", isContactUs);
    }

    public static void setRetentionInterval(final int interval) {
        putPref("user", "retention_interval", interval);
    }

    public static int getRetentionInterval() {
        Object value = readPref("user", "retention_interval", 1440);
        return value != null ? (int) value : 1440;
    }

    public static void setRetentionShowTime(final long time) {
        putPref("user", "retention_show_time", time);
    }

    public static long getRetentionShowTime() {
        Object value = readPref("user", "retention_show_time", (long) 0);
        return value != null ? (long) value : 0;
    }


    public static boolean isTopicTip() {
        Object value = readPref("user", "topic_tip", true);
        return value != null && (boolean) value;
    }

    public static void setTopicTip(boolean isTipShow) {
        putPref("user", "topic_tip", isTipShow);
    }

    /**
     * Uses the same per-feed keying as the home list cache, with the prefix "topicCache".
     */
    public static void setTopicCache(JSONObject jsonObject, int feedType) {
        putPref("cache", "topicCache" + feedType, jsonObject.toString());
    }

    public static String getTopicCache(int feedType) {
        Object value = readPref("cache", "topicCache" + feedType, "");
        return value == null ? "" : (String) value;
    }


    public static void setMePostDownCount(final int downCount) {
        putPref("user", "me_post_down_count", downCount);
    }

    public static int getMePostDownCount() {
        Object value = readPref("user", "me_post_down_count", 0);
        return value != null ? (int) value : 0;
    }

    public static boolean isMeDownDotClick() {
        Object value = readPref("user", "me_down_dot_click", true);
        return value != null && (boolean) value;
    }

    public static void setMeDownDotClick(boolean isClick) {
        putPref("user", "me_down_dot_click", isClick);
    }

    public static boolean isWholeScreen() {
        Object value = readPref("user", "whole_screen", false);
        return value != null && (boolean) value;
    }

    public static void setWholeScreen(boolean isWholeScreen) {
        putPref("user", "whole_screen", isWholeScreen);
    }


    public static void setLiveInterval(final int interval) {
        putPref("user", "live_interval", interval);
    }

    public static int getLiveInterval() {
        // Defaults to 1 when nothing has been stored or the read yields null.
        Object value = readPref("user", "live_interval", 1);
        return value != null ? (int) value : 1;
    }

    public static void setLiveLastCheckTime(final long time) {
        putPref("user", "live_last_check_time", time);
    }

    public static long getLiveLastCheckTime() {
        Object value = readPref("user", "live_last_check_time", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setPushNoticeCheckTime(final String times) {
        putPref("user", "push_notice_check_time", times);
    }

    public static String getPushNoticeCheckTime() {
        // The same fixed string serves as the read default and as the fallback for a null read, so
        // the result is that string whenever nothing usable is stored.
        Object value = readPref("user", "push_notice_check_time", "6:00;11:00;21:00;60");
        return value == null ? "6:00;11:00;21:00;60" : (String) value;
    }

    public static void setPushNoticeShowTime(final long time) {
        putPref("user", "push_notice_show_time", time);
    }

    public static long getPushNoticeShowTime() {
        Object value = readPref("user", "push_notice_show_time", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setDownloadsInterval(final int interval) {
        putPref("user", "downloads_interval", interval);
    }

    public static int getDownloadsInterval() {
        Object value = readPref("user", "downloads_interval", 1440);
        // Defaults to 1440 when unset, the same fallback as the retention interval.
        return value != null ? (int) value : 1440;
    }

    public static void setDownloadsNoticeShowTime(final long time) {
        putPref("user", "downloads_notice_show_time", time);
    }

    public static long getDownloadsNoticeShowTime() {
        Object value = readPref("user", "downloads_notice_show_time", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setPushNotiInappIndex(final int index) {
        putPref("user", "push_noti_inapp_index", index);
    }

    public static int getPushNotiInappIndex() {
        // -1 is returned before any index has been stored, which keeps it distinct from a stored
        // 0.
        Object value = readPref("user", "push_noti_inapp_index", -1);
        return value != null ? (int) value : -1;
    }

    public static void setOpenNotice(final long time) {
        putPref("user", "open_notice", time);
    }

    public static long getOpenNotice() {
        Object value = readPref("user", "open_notice", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static long getFcmTopicCheckTime() {
        // This key lives in the "push" file rather than "user", alongside the FCM token entries.
        Object value = readPref("push", "fcmTopicCheckTime", (long) 0);
        return value != null ? (long) value : 0;
    }

    public static void setFcmTopicCheckTime(final long fcmTopicCheckTime) {
        putPref("push", "fcmTopicCheckTime", fcmTopicCheckTime);
    }


    public static void setPhotoGuideInHome(final int time) {
        // Stored as an Integer in the "cache" file; getPhotoGuideInHome reads it back with an
        // Integer default.
        putPref("cache", "photo_guide_in_home", time);
    }

    public static int getPhotoGuideInHome() {
        Object value = readPref("cache", "photo_guide_in_home", 0);
        return value != null ? (int) value : 0;
    }

    public static void setPhotoGuideSwipe(final int time) {
        putPref("cache", "photo_guide_swipe", time);
    }

    public static int getPhotoGuideSwipe() {
        Object value = readPref("cache", "photo_guide_swipe", 0);
        return value != null ? (int) value : 0;
    }

    public static void setGaid(final String gaid) {
        putPref("user", "gaid", gaid);
    }

    public static String getGaid() {
        // Kept in the "user" file; an empty string is returned when it was never stored.
        Object value = readPref("user", "gaid", "");
        return value == null ? "" : (String) value;
    }

    public static void setSplashCount(final int count) {
        putPref("user", "splash_count", count);
    }

    public static int getSplashCount() {
        Object value = readPref("user", "splash_count", 0);
        return value != null ? (int) value : 0;
    }

    public static boolean isJokesBgDeepColorEnable() {
        Object value = readPref("user", "jokes_bg_deep_color_enable", false);
        return value != null && (boolean) value;
    }

    public static void setJokesBgDeepColorEnable(final boolean enable) {
        putPref("user", "jokes_bg_deep_color_enable", enable);
    }

}
