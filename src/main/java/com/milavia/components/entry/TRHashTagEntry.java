/*
 * Holds one hash tag read from a JSON object and carries it between Android components as a
 * Parcelable. The JSON constructor fills the server fields, and the no-argument constructor plus
 * setters build an entry by hand. writeToParcel and the Parcel constructor must list the fields in
 * the same order. That order includes the checked flag, which only ever comes from setChecked or a
 * parcel and never from JSON.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TRHashTagEntry implements Parcelable {

    private int mTagId;

    private String mTagUrl;

    private String mTagName;

    private int mTagType;

    private String mTagColor;

    private int mTagSort;

    private String mTagDesc;

    private int mTagsRedirect;

    private String mTagsH5Url;

    /**
     * Selection state kept on the client; it is not a JSON key and travels through a parcel as a
     * single byte.
     */
    private boolean mChecked;

    public String getTagDesc() {
        return mTagDesc;
    }

    public void setTagDesc(String tagDesc) {
        mTagDesc = tagDesc;
    }

    public int getTagsRedirect() {
        return mTagsRedirect;
    }

    public void setTagsRedirect(int tagsRedirect) {
        mTagsRedirect = tagsRedirect;
    }

    public String getTagsH5Url() {
        return mTagsH5Url;
    }

    public void setTagsH5Url(String tagsH5Url) {
        mTagsH5Url = tagsH5Url;
    }

    /**
     * A null object returns at once and leaves every field at its Java default (0, null, false);
     * otherwise keys that are missing fall back to the org.json opt defaults.
     */
    public TRHashTagEntry(JSONObject object) {
        if (object == null) {
            return;
        }
        mTagName = object.optString("tags_name");
        mTagUrl = object.optString("tags_img");
        mTagType = object.optInt("tags_type");
        mTagId = object.optInt("id");
        mTagSort = object.optInt("tags_sort");
        mTagColor = object.optString("tags_color");
        mTagDesc = object.optString("tags_des");
        // Unlike the other int keys, which default to 0, tags_redirect defaults to 1 when the key
        // is absent or not numeric.
        mTagsRedirect = object.optInt("tags_redirect", 1);
        mTagsH5Url = object.optString("tags_h5");
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagUrl(String tagUrl) {
        mTagUrl = tagUrl;
    }

    public String getTagUrl() {
        return mTagUrl;
    }

    public int getTagType() {
        return mTagType;
    }

    public void setTagType(int mTagType) {
        this.mTagType = mTagType;
    }

    public void setTagId(int id) {
        mTagId = id;
    }

    public int getTagId() {
        return mTagId;
    }

    public void setTagColor(String color) {
        mTagColor = color;
    }

    public String getTagColor() {
        return mTagColor;
    }

    public void setTagSort(int sort) {
        mTagSort = sort;
    }

    public int getTagSort() {
        return mTagSort;
    }

    public TRHashTagEntry() {
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Rebuilds entries through the Parcel constructor; the two helper methods only wrap the
     * constructor and the array allocation.
     */
    public static final Creator<TRHashTagEntry> CREATOR = new Creator<TRHashTagEntry>() {

        @Override
        public TRHashTagEntry createFromParcel(Parcel source) {
            return readEntry(source);
        }

        @Override
        public TRHashTagEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public TRHashTagEntry readEntry(Parcel source) {
            return new TRHashTagEntry(source);
        }

        public TRHashTagEntry[] newEntryArray(int size) {
            return new TRHashTagEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order in the Parcel constructor; a new field must go in at the
        // same position in both, or every later field is read from the wrong slot.
        dest.writeString(mTagName);
        dest.writeString(mTagUrl);
        dest.writeInt(mTagType);
        dest.writeInt(mTagId);
        dest.writeString(mTagColor);
        dest.writeInt(mTagSort);
        // A boolean is stored as byte 1 or 0; on read, any nonzero byte counts as true.
        dest.writeByte(mChecked ? (byte) 1 : (byte) 0);
        dest.writeString(mTagDesc);
        dest.writeInt(mTagsRedirect);
        dest.writeString(mTagsH5Url);
    }

    protected TRHashTagEntry(Parcel in) {
        this.mTagName = in.readString();
        this.mTagUrl = in.readString();
        this.mTagType = in.readInt();
        this.mTagId = in.readInt();
        this.mTagColor = in.readString();
        this.mTagSort = in.readInt();
        this.mChecked = in.readByte() != 0;
        this.mTagDesc = in.readString();
        this.mTagsRedirect = in.readInt();
        this.mTagsH5Url = in.readString();
    }
}
