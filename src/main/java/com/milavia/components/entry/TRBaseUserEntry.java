/*
 * Common user model built from several sources: a recommendation entry, a user entry, a comment or
 * comment reply, or a JSON object. It is carried between components as a Parcelable. Follow state
 * is an int compared against the TRFollowEntry constants. The two entry-based constructors read it
 * from FollowCache and the JSON constructor reads it from the "followed" field, and isFollowed
 * reduces it to a boolean.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.StringUtils2;

import org.json.JSONObject;

public class TRBaseUserEntry implements Parcelable {

    protected String userId;
    protected String userName;
    protected String userDesc;
    protected String userAvatar;
    protected int followed;

    public TRBaseUserEntry() {
    }

    public TRBaseUserEntry(TRRecommendEntry entry) {
        // The numeric id becomes a string by concatenation, e.g. 42 gives "42", which
        // Integer.valueOf below parses back for the cache lookup.
        userId = entry.getUserId() + "";
        userName = entry.getUserName();
        userDesc = entry.getUserDescription();
        userAvatar = entry.getUserAvatar();
        followed = FollowCache.getFollowStatus(Integer.valueOf(userId));
    }

    public TRBaseUserEntry(TRUserEntry entry) {
        // userId must be a decimal integer string here; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException. userDesc is not set by this constructor.
        userId = entry.getUserId();
        userName = entry.getUserName();
        userAvatar = entry.getUserAvatar();
        followed = FollowCache.getFollowStatus(Integer.valueOf(userId));
    }

    /**
     * Accepts a comment or a reply; for any other object, including null, every field keeps its
     * default (null strings, followed 0). followed is not looked up here, so it stays 0.
     */
    public TRBaseUserEntry(Object object) {
        if (object instanceof TRCommentEntity) {
            TRCommentEntity commentEntity = (TRCommentEntity) object;
            TRCommentEntity.UserInfo mUserInfo = commentEntity.getUserInfo();
            userId = String.valueOf(commentEntity.getCommentUserId());
            userName = mUserInfo.getUserName();
            userAvatar = mUserInfo.getUserAvatar();
        } else if (object instanceof TRCommentReplyEntity) {
            TRCommentReplyEntity replyEntity = (TRCommentReplyEntity) object;
            TRCommentReplyEntity.ReplyUserInfo mUserInfo = replyEntity.getReplyUserInfo();
            userId = String.valueOf(replyEntity.getReplyUserId());
            userName = mUserInfo.getUserName();
            userAvatar = mUserInfo.getUserAvatar();
        }
    }

    public TRBaseUserEntry(JSONObject jsonObject) {
        // A null object leaves all fields at their defaults. Missing keys give "" from optString
        // and 0 from optInt, not null.
        if (jsonObject == null) {
            return;
        }
        userName = StringUtils2.unescapeUnicode(jsonObject.optString("userName"));
        userAvatar = jsonObject.optString("userAvatar");
        userId = jsonObject.optString("userId");
        followed = jsonObject.optInt("followed");
        userDesc = StringUtils2.unescapeUnicode(jsonObject.optString("userDesc"));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }


    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getFollowed() {
        return followed;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four values in this order; CREATOR must read them back in the same order.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeInt(followed);


    }

    public static final Parcelable.Creator<TRBaseUserEntry> CREATOR = new Parcelable.Creator<TRBaseUserEntry>() {
        @Override
        public TRBaseUserEntry createFromParcel(Parcel source) {
            TRBaseUserEntry entry = new TRBaseUserEntry();
            entry.setUserId(source.readString());
            entry.setUserName(source.readString());
            entry.setUserAvatar(source.readString());
            entry.setFollowed(source.readInt());
            return entry;
        }

        @Override
        public TRBaseUserEntry[] newArray(int size) {
            return new TRBaseUserEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFollowed() {
        // True for FRIEND (3) and FOLLOWED (1); UN_FOLLOWED (2), ME (4) and the default 0 all give
        // false.
        return followed == TRFollowEntry.FRIEND || followed == TRFollowEntry.FOLLOWED;
    }

    public String getUserDesc() {
        return userDesc;
    }
}
