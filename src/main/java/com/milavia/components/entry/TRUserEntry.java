/*
 * A user profile that extends TRBaseUserEntry with like, fan and follow counts, an introduction,
 * an email and a gender. The JSON constructor reads the nested "userInfo" object, fills the
 * inherited userId, userName, userAvatar and followed fields, takes the follow status from
 * FollowCache, and then registers the finished object with UserEntryCache.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.UserEntryCache;

import org.json.JSONObject;

public class TRUserEntry extends TRBaseUserEntry {

    public long mTotalLikes;
    public long mFansCount;
    public long mFollowCount;

    public String mIntroduce;
    /**
     * No method in this class assigns the email; it is set only from outside, through the public
     * field.
     */
    public String mUserEmail;
    public String mUserGender;


    public TRUserEntry() {
    }

    public TRUserEntry(JSONObject userEntry) {
        // A null argument or a missing "userInfo" returns early, which leaves every field at its
        // default and skips caching.
        if (userEntry == null) {
            return;
        }
        JSONObject userInfo = userEntry.optJSONObject("userInfo");
        if (userInfo == null) {
            return;
        }
        // The id is read as a string, so optString gives "" when it is absent, and that "" is then
        // used for the FollowCache lookup.
        userId = userInfo.optString("userId");
        mUserGender = userInfo.optString("userSex");
        userName = StringUtils2.unescapeUnicode(userInfo.optString("userName"));
        userAvatar = userInfo.optString("userAvatar");
        mTotalLikes = userInfo.optLong("userLikes");
        mFansCount = userInfo.optLong("userFans");
        mFollowCount = userInfo.optLong("userFolws");

        // The follow flag comes from FollowCache by userId rather than from the JSON, so userId
        // must be assigned first.
        followed = FollowCache.getFollowStatus(userId);
        mIntroduce = StringUtils2.unescapeUnicode(userInfo.optString("userDesc"));
        // Runs last, so the cached object already has every field set.
        UserEntryCache.cacheUserEntry(this);
    }

    /**
     * Unescapes the text the same way the JSON constructor does; setUserGender stores its value
     * unchanged.
     */
    public void setIntroduce(String introduce) {
        mIntroduce = StringUtils2.unescapeUnicode(introduce);
    }

    public void setUserGender(String userGender) {
        mUserGender = userGender;
    }

    public long getLikes() {
        return mTotalLikes;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getUserGender() {
        return mUserGender;
    }
}
