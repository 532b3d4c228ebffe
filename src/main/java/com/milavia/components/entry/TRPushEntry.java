/*
 * Models one scheduled push notification parsed from JSON and keeps the original object so toJson
 * can write it back. Times arrive in seconds and are stored in milliseconds. isAvailable and
 * isEnvFit decide whether the push may still be shown, and the showed flag records that it was.
 * compareTo orders entries by show time.
 */
package com.milavia.components.entry;

import android.content.Context;

import com.milavia.components.utils.DeviceInfo;

import org.json.JSONObject;

public class TRPushEntry implements Comparable<TRPushEntry> {

    /**
     * The environment and push-type constants share the values 1 and 2, and "env" is compared only
     * with the TYPE_ENV ones.
     */
    public static final int TYPE_ENV_PROCESS = 1;
    public static final int TYPE_ENV_ACTIVITY = 2;

    public static final int TYPE_PUSH_VIDEO = 1;
    public static final int TYPE_PUSH_SOUND = 2;

    public int mPushId;

    public int mPushType;
    public String mTitle;
    public String mContent;
    public String mIcon;

    public long mShowNotiTime;

    public long mEndNotiTime;

    public TRVideoEntry mVideoEntry;

    public JSONObject mJsonData;
    public TRNotifyEntry mNotifyEntry = new TRNotifyEntry();
    private int mEnvironment;
    private boolean mShowed;

    /**
     * With a null object every field stays at its default and mJsonData stays null, so toJson
     * returns null and toString falls back to Object's form.
     */
    public TRPushEntry(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        mJsonData = jsonObject;
        mPushType = jsonObject.optInt("type");

        mPushId = jsonObject.optInt("id");

        mContent = jsonObject.optString("msg");
        mTitle = jsonObject.optString("title");
        mIcon = jsonObject.optString("icon");
        // Seconds become milliseconds: "show": 1700 gives 1,700,000, and a missing key gives 0.
        mShowNotiTime = jsonObject.optLong("show") * 1000;

        mEnvironment = jsonObject.optInt("env");
        mEndNotiTime = jsonObject.optLong("end") * 1000;
        mShowed = jsonObject.optBoolean("showed");
    }

    public void setShowed(boolean mShowed) {
        this.mShowed = mShowed;
    }

    public boolean isShowed() {
        return mShowed;
    }

    @Override
    public String toString() {
        String json = toJson();
        return json == null ? super.toString() : json;
    }

    @Override
    public int compareTo(TRPushEntry o) {
        // Sorts ascending by show time, then by id and type. It returns 0 only when all three match.
        int result = Long.compare(mShowNotiTime, o.mShowNotiTime);
        if (result == 0) {
            result = Integer.compare(mPushId, o.mPushId);
        }
        if (result == 0) {
            result = Integer.compare(mPushType, o.mPushType);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise a video push that has a video entry needs
        // an equal video entry. Content, title and icon are compared only when this entry's value
        // is non-null, and then id, type and show time must all match.
        boolean result = false;
        if (super.equals(obj)) {
            result = true;
        } else if (obj instanceof TRPushEntry) {
            TRPushEntry that = (TRPushEntry) obj;
            if (this.mPushType == TYPE_PUSH_VIDEO && mVideoEntry != null) {
                result = mVideoEntry.equals(that.mVideoEntry);
            } else {
                result = true;
            }
            if (result && mContent != null) {
                result = mContent.equals(that.mContent);
            }
            if (result && mTitle != null) {
                result = mTitle.equals(that.mTitle);
            }
            if (result && mIcon != null) {
                result = mIcon.equals(that.mIcon);
            }
            if (result) {
                result = that.mPushId == this.mPushId
                        && that.mPushType == this.mPushType
                        && that.mShowNotiTime == this.mShowNotiTime;
            }
        }
        return result;
    }

    public String toJson() {
        if (mJsonData == null || !mJsonData.has("id")) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // The old key is removed from the held object itself, so mJsonData no longer carries
        // "showed" after this call.
        if (mJsonData.has("showed")) {
            mJsonData.remove("showed");
        }
        builder.append(mJsonData);
        // The current flag goes right after the opening brace. The "id" check means at least one
        // key follows, so the trailing comma stays valid: {"id":5} becomes
        // {"showed":false,"id":5}.
        builder.insert(1, "\"showed\":" + mShowed + ",");
        return builder.toString();
    }

    public boolean isAvailable(long curTime) {
        // A missing end time is 0, so such an entry counts as expired for any positive current
        // time.
        return mEndNotiTime >= curTime;
    }

    public boolean isEnvFit(Context context) {
        // Only the activity environment needs the app in the foreground. Every other value fits,
        // including 0 when "env" is absent.
        return mEnvironment != TYPE_ENV_ACTIVITY || DeviceInfo.isAppForeground(context);
    }

    public int getEnvironment() {
        return mEnvironment;
    }
}
