/*
 * Describes one video for upload: a database-style id, a video id, width, height and file path,
 * created empty, from all five values, or from a Parcel. The two ids are boxed Longs so they can
 * be null, and the Parcel code uses writeValue and readValue for them so that null survives the
 * round-trip. Field order in writeToParcel and the Parcel constructor must stay the same.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TRUploadVideoEntry implements Parcelable{

    /**
     * Boxed, so it is null until set, unlike the int dimensions, which default to 0.
     */
    private Long id;

    private Long videoId;

    private int videoWidth;

    private int videoHeight;

    private String videoPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public TRUploadVideoEntry() {
    }

    /**
     * Sets all five fields at once; the ids may be passed as null.
     */
    public TRUploadVideoEntry(Long id, Long videoId, int videoWidth, int videoHeight, String videoPath) {
        this.id = id;
        this.videoId = videoId;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each Long, so a null id is written as a null tag and
        // not as a number.
        dest.writeValue(this.id);
        dest.writeValue(this.videoId);
        // Plain ints follow the two tagged values, then the path, in the order the Parcel
        // constructor reads them.
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.videoPath);
    }

    protected TRUploadVideoEntry(Parcel in) {
        // readValue returns either a Long or null, and Long's class loader is enough for this
        // boxed type.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.videoId = (Long) in.readValue(Long.class.getClassLoader());
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.videoPath = in.readString();
    }

    /**
     * Android uses this to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator<TRUploadVideoEntry> CREATOR = new Parcelable.Creator<TRUploadVideoEntry>() {
        @Override
        public TRUploadVideoEntry createFromParcel(Parcel source) {
            return new TRUploadVideoEntry(source);
        }

        @Override
        public TRUploadVideoEntry[] newArray(int size) {
            return new TRUploadVideoEntry[size];
        }
    };
}
