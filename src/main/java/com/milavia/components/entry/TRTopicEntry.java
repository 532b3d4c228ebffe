/*
 * Holds one topic's id, name, description, icon and color. An entry can be made empty, from a
 * Parcel, or by copying from a TRBannerEntry or a TRRmdEntry, so entries from both sources can
 * share one list type. Equality is by topicId alone, which lets list lookups match entries that
 * came from different sources. writeToParcel and the Parcel constructor share the field order id,
 * name, desc, icon, color.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TRTopicEntry implements Parcelable {

    private int topicId;
    private String topicName;
    private String topicDesc;
    private String topicIcon;
    private String topicColor;

    /**
     * Copies four fields; no color is read from the banner, so topicColor stays null.
     */
    public TRTopicEntry(TRBannerEntry banner) {
        this.topicId = banner.getTopicId();
        this.topicName = banner.getTopicName();
        this.topicDesc = banner.getTopicDesc();
        this.topicIcon = banner.getTopicIcon();
    }

    /**
     * Copies five fields, including color; topicSort has no field here and is dropped.
     */
    public TRTopicEntry(TRRmdEntry rmd) {
        this.topicId = rmd.getTopicId();
        this.topicName = rmd.getTopicName();
        this.topicDesc = rmd.getTopicDesc();
        this.topicIcon = rmd.getTopicIcon();
        this.topicColor = rmd.getTopicColor();
    }

    /**
     * Only topicId is compared, so a copy built from a banner and one built from a TRRmdEntry with
     * the same id count as equal for List.contains, indexOf or remove, even when their names
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TRTopicEntry) {
            return this.getTopicId() == ((TRTopicEntry) obj).getTopicId();
        }
        return false;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public String getTopicColor() {
        return topicColor;
    }

    public void setTopicColor(String topicColor) {
        this.topicColor = topicColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One int, then four strings, read back in this order by the Parcel constructor.
        dest.writeInt(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.topicDesc);
        dest.writeString(this.topicIcon);
        dest.writeString(this.topicColor);
    }

    /**
     * All fields stay 0 or null until the setters run.
     */
    public TRTopicEntry() {
    }

    /**
     * Must match writeToParcel's order.
     */
    protected TRTopicEntry(Parcel in) {
        this.topicId = in.readInt();
        this.topicName = in.readString();
        this.topicDesc = in.readString();
        this.topicIcon = in.readString();
        this.topicColor = in.readString();
    }

    /**
     * Used by Android to recreate entries from a Parcel.
     */
    public static final Parcelable.Creator<TRTopicEntry> CREATOR = new Parcelable.Creator<TRTopicEntry>() {
        @Override
        public TRTopicEntry createFromParcel(Parcel source) {
            return new TRTopicEntry(source);
        }

        @Override
        public TRTopicEntry[] newArray(int size) {
            return new TRTopicEntry[size];
        }
    };
}
