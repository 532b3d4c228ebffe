/*
 * Holds one topic's id, name, description, icon, sort value and color, filled through setters and
 * copied across Parcels. writeToParcel and the Parcel constructor both use the order id, name,
 * desc, icon, sort, color, so a change to one must be made to the other. TRTopicEntry has a
 * constructor that copies everything here except topicSort, and TRTopicEntity keeps a list of
 * these entries.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TRRmdEntry implements Parcelable {

    private int topicId;
    private String topicName;
    private String topicDesc;
    private String topicIcon;
    /**
     * Carried through Parcels, but TRTopicEntry(TRRmdEntry) does not copy it, so the value is lost
     * in that conversion.
     */
    private int topicSort;
    private String topicColor;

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

    public int getTopicSort() {
        return topicSort;
    }

    public void setTopicSort(int topicSort) {
        this.topicSort = topicSort;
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
        // Two ints sit at positions one and five; reading them in a different order would swap
        // strings and ints.
        dest.writeInt(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.topicDesc);
        dest.writeString(this.topicIcon);
        dest.writeInt(this.topicSort);
        dest.writeString(this.topicColor);
    }

    /**
     * Leaves the strings null and the ints 0 until the setters run.
     */
    public TRRmdEntry() {
    }

    /**
     * Mirrors writeToParcel's order exactly.
     */
    protected TRRmdEntry(Parcel in) {
        this.topicId = in.readInt();
        this.topicName = in.readString();
        this.topicDesc = in.readString();
        this.topicIcon = in.readString();
        this.topicSort = in.readInt();
        this.topicColor = in.readString();
    }

    /**
     * Used by Android to recreate entries from a Parcel.
     */
    public static final Parcelable.Creator<TRRmdEntry> CREATOR = new Parcelable.Creator<TRRmdEntry>() {
        @Override
        public TRRmdEntry createFromParcel(Parcel source) {
            return new TRRmdEntry(source);
        }

        @Override
        public TRRmdEntry[] newArray(int size) {
            return new TRRmdEntry[size];
        }
    };
}
