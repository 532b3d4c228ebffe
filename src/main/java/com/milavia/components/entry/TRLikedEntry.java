/*
 * Holds one user from a JSON like entry: name, avatar url, serial, and follow and self flags as
 * ints. A null item leaves every field null or 0.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.StringUtils2;

import org.json.JSONObject;

/**
 * Liked 信息类
 */
public class TRLikedEntry {

    public String mUserName;
    public String mHeadUrl;
    public String mUserSn;
    public int mFollowed;
    public int mIsMySelf;

    public TRLikedEntry(JSONObject item) {
        if (item == null) {
            return;
        }
        // The name is passed through unescapeUnicode; the other keys are stored as read.
        mUserName = StringUtils2.unescapeUnicode(item.optString("username"));
        mHeadUrl = item.optString("userAvatar");
        mUserSn = item.optString("userSn");
        mFollowed = item.optInt("followed");
        mIsMySelf = item.optInt("isMySelf");
    }
}
