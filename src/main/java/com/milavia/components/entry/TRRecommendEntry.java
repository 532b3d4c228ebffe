/*
 * Holds a recommended user's id, name, avatar and description, built either from server JSON or
 * from a Parcel. The JSON constructor takes the id from userRecommend and the other three fields
 * from userInfoObject, and userAttribute is not read. Name and description are Unicode-unescaped,
 * but the avatar is not. writeToParcel and the Parcel constructor must keep the same field order:
 * id, name, avatar, description.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.StringUtils2;

import org.json.JSONObject;

public class TRRecommendEntry implements Parcelable {

    /**
     * The empty-string defaults keep these non-null when the JSON constructor gets a null
     * userInfoObject.
     */
    String userName = "";
    String userAvatar = "";
    String userDescription = "";

    int userId;

    /**
     * Reads in the exact order writeToParcel writes; reordering one side alone shifts every string
     * into the wrong field.
     */
    protected TRRecommendEntry(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        userAvatar = in.readString();
        userDescription = in.readString();
    }

    public TRRecommendEntry(JSONObject userRecommend, JSONObject userInfoObject, JSONObject userAttribute) {

        // optInt yields 0 when "userId" is missing or not numeric, and the id is read even when
        // userInfoObject is null.
        userId = userRecommend.optInt("userId");
        if (userInfoObject != null) {
            userName = StringUtils2.unescapeUnicode(userInfoObject.optString("userName"));
            userAvatar = userInfoObject.optString("userAvatar");
            userDescription = StringUtils2.unescapeUnicode(userInfoObject.optString("userDesc"));
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    /**
     * Android calls this to rebuild entries from a Parcel, or to size arrays of them.
     */
    public static final Creator<TRRecommendEntry> CREATOR = new Creator<TRRecommendEntry>() {
        @Override
        public TRRecommendEntry createFromParcel(Parcel in) {
            return new TRRecommendEntry(in);
        }

        @Override
        public TRRecommendEntry[] newArray(int size) {
            return new TRRecommendEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: int first, then the three strings.
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeString(userDescription);
    }
}
