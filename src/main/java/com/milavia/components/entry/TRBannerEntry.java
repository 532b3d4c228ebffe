/*
 * Parcelable holder for one topic shown as a banner: id, name, description, sort value, icon and
 * banner strings. writeToParcel and the Parcel constructor move the six fields in the same fixed
 * order. CREATOR rebuilds instances from a Parcel through that constructor.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TRBannerEntry implements Parcelable {

    /**
     * topic_id":"4","topic_name":"Game","topic_desc":"Games are diversions meant to require mental or physical effort beyond simple returning  questions for a considerably informative amount of time to explore the correlation between the involvements and the problem.",
     * "topic_sort":"0"}
     */


    private int topicId;
    private String topicName;
    private String topicDesc;
    private int topicSort;
    private String topicIcon;
    private String topicBanner;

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

    public int getTopicSort() {
        return topicSort;
    }

    public void setTopicSort(int topicSort) {
        this.topicSort = topicSort;
    }

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public String getTopicBanner() {
        return topicBanner;
    }

    public void setTopicBanner(String topicBanner) {
        this.topicBanner = topicBanner;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; a Parcel has no field names,
        // so reordering or adding a field on one side only shifts every later read onto the wrong
        // value.
        dest.writeInt(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.topicDesc);
        dest.writeInt(this.topicSort);
        dest.writeString(this.topicIcon);
        dest.writeString(this.topicBanner);
    }

    public TRBannerEntry() {
    }

    /**
     * Reads back in the order writeToParcel wrote: int, string, string, int, string, string.
     */
    protected TRBannerEntry(Parcel in) {
        this.topicId = in.readInt();
        this.topicName = in.readString();
        this.topicDesc = in.readString();
        this.topicSort = in.readInt();
        this.topicIcon = in.readString();
        this.topicBanner = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to unmarshal single entries and to allocate arrays
     * of them.
     */
    public static final Parcelable.Creator<TRBannerEntry> CREATOR = new Creator<TRBannerEntry>() {
        @Override
        public TRBannerEntry createFromParcel(Parcel source) {
            return new TRBannerEntry(source);
        }

        @Override
        public TRBannerEntry[] newArray(int size) {
            return new TRBannerEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
