/*
 * List row for a friend from Facebook or from the phone contact list, or a divider row between
 * groups. Server data for a matched friend is attached through setDetailEntry, and match picks the
 * Facebook-id or phone comparison by import type. mSortType marks the row kind and drives
 * compareTo. compareTo puts rows with details first, then dividers, then rows without details, and
 * orders within a group by follow state and identifiers.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.StringUtils2;

import org.json.JSONObject;

public class TRFriendEntry implements Comparable<TRFriendEntry> {

    public static final int IMPORT_TYPE_FACEBOOK = 0;
    public static final int IMPORT_TYPE_CONTACT = 1;

    /**
     * 保存Facebook好友列表
     */
    private String mFacebookId;
    private String mFacebookName;
    private String mFacebookAvatar;

    /**
     * 保存通信录好友列表
     */
    private String mContactName;
    private String mContactPhone;

    /**
     * 0 by default, 1 for a divider, 2 once detail data is attached; any other int set through
     * setIsDivider or the int constructor is compared as-is.
     */
    private int mSortType;

    private TRFriendDetailEntry mDetailEntry;

    /**
     * for Facebook
     *
     * @param facebookId
     * @param facebookName
     * @param facebookAvatar
     */
    public TRFriendEntry(String facebookId, String facebookName, String facebookAvatar) {
        this.mFacebookId = facebookId;
        this.mFacebookName = facebookName;
        this.mFacebookAvatar = facebookAvatar;
    }

    /**
     * for ContactList
     *
     * @param contactName
     * @param contactPhone
     */
    public TRFriendEntry(String contactName, String contactPhone) {
        this.mContactName = contactName;
        this.mContactPhone = contactPhone;
    }

    /**
     * for Divider
     */
    public TRFriendEntry(int i) {
        this.mSortType = i;
    }

    public String getFacebookId() {
        return this.mFacebookId;
    }

    public String getFacebookName() {
        return this.mFacebookName;
    }

    public String getFacebookAvatar() {
        return this.mFacebookAvatar;
    }

    public String getContactName() {
        return this.mContactName;
    }

    public String getContactPhone() {
        return this.mContactPhone;
    }

    /**
     * Reuses an existing detail object, overwriting its fields, or creates one; either way the row
     * becomes sort type 2.
     */
    public void setDetailEntry(JSONObject j) {
        if (mDetailEntry == null) {
            mDetailEntry = new TRFriendDetailEntry(j);
        } else {
            mDetailEntry.setData(j);
        }
        mSortType = 2;
    }

    public TRFriendDetailEntry getDetailEntry() {
        return mDetailEntry;
    }

    public void setIsDivider(int i) {
        this.mSortType = i;
    }

    public boolean isDivider() {
        return mSortType == 1;
    }

    public boolean matchFacebookId(JSONObject j) {
        if (j == null) return false;
        return mFacebookId != null && mFacebookId.equals(j.optString("fb_id"));
    }

    public boolean matchPhone(JSONObject j) {
        if (j == null) return false;
        return mContactPhone != null && mContactPhone.equals(j.optString("phone"));
    }

    /**
     * Any import type other than the two constants returns false.
     */
    public boolean match(int mImportType, JSONObject j) {
        if (mImportType == IMPORT_TYPE_FACEBOOK) {
            return matchFacebookId(j);
        }

        if (mImportType == IMPORT_TYPE_CONTACT) {
            return matchPhone(j);
        }

        return false;
    }

    @Override
    public String toString() {
        return "{mName = " + mContactName + " ; mPhone = " + mContactPhone + "}";
    }

    @Override
    public int compareTo(TRFriendEntry entry) {
        // Higher sort type first: this 2 against another 0 gives 0 - 2 = -2, so this row sorts
        // earlier.
        if (mSortType != entry.mSortType) return entry.mSortType - mSortType;
        // Two rows without details order by contact phone, else by Facebook id.
        if (entry.getDetailEntry() == null && mDetailEntry == null && mContactPhone != null) return mContactPhone.compareTo(entry.mContactPhone);
        if (entry.getDetailEntry() == null && mDetailEntry == null && mFacebookId != null) return mFacebookId.compareTo(entry.mFacebookId);
        if (entry.getDetailEntry() == null) return -1;
        if (mDetailEntry == null) return 1;
        // Higher follow value first, by the same reversed subtraction.
        if (mDetailEntry.mFollowed != entry.getDetailEntry().mFollowed)
            return entry.getDetailEntry().mFollowed - mDetailEntry.mFollowed;
        // optString gives "" for a missing phone, so the empty check falls through to the Facebook
        // id and then the name.
        if (mDetailEntry.mPhone != null && !mDetailEntry.mPhone.isEmpty()) return mDetailEntry.mPhone.compareTo(entry.getDetailEntry().mPhone);
        if (mDetailEntry.mFbId != null) return mDetailEntry.mFbId.compareTo(entry.getDetailEntry().mFbId);
        if (mDetailEntry.mName != null) return mDetailEntry.mName.compareTo(entry.getDetailEntry().mName);
        return -1;
    }

    /**
     * Inner class, so each instance is tied to its TRFriendEntry; its fields are public and
     * compareTo reads them directly.
     */
    public class TRFriendDetailEntry {
        public TRFriendDetailEntry(JSONObject j) {
            mSn = j.optString("userSn");
            mName = StringUtils2.unescapeUnicode(j.optString("username"));
            mAvatar = j.optString("userAvatar");
            mPhone = j.optString("phone");
            mFbId = j.optString("fb_id");
            mFollowed = j.optInt("followed");
            mIsMySelf = j.optInt("isMySelf");
        }

        public String mSn;
        public String mName;
        public String mAvatar;
        public String mPhone;
        public String mFbId;
        public int mFollowed;
        public int mIsMySelf;

        /**
         * Same field mapping as the constructor; missing keys become "" or 0.
         */
        public void setData(JSONObject j) {
            mSn = j.optString("userSn");
            mName = StringUtils2.unescapeUnicode(j.optString("username"));
            mAvatar = j.optString("userAvatar");
            mPhone = j.optString("phone");
            mFbId = j.optString("fb_id");
            mFollowed = j.optInt("followed");
            mIsMySelf = j.optInt("isMySelf");
        }
    }
}
