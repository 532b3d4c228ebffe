/*
 * Holds one video record (ids, a creation time string and a type tag that starts as "video") plus
 * a nested VideoInfo with URLs, counters, sizes, category and a played flag, and carries both
 * across Android Parcels. The entry's path methods combine VideoInfo URLs with StoragePaths and
 * AppState to pick what to open: a local file, but only when it exists and test mode is on;
 * otherwise a remote URL, tried low, then high, then the older single URL. Identity rests on id
 * alone. Each writeToParcel and its matching Parcel constructor must keep the same field order,
 * because Parcel values are read back by position.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.AppState;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;

import java.io.File;

/**
 * Equality and hash both use only id, so two entries with the same id but different VideoInfo
 * count as one in sets and maps.
 */
public class TRVideoEntry implements Parcelable {
    private long id;
    private long userId;
    /**
     * The "video" default holds only for the no-arg constructor; the Parcel constructor overwrites
     * it with whatever was written, null included.
     */
    private String dataType = "video";
    private String createTime;
    /**
     * Starts null, and getLocalVideoPath, getOldLocalVideoPath and getVideoFileForDownload all
     * dereference it, so it must be set before any of them is called.
     */
    private VideoInfo videoInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }



    /**
     * Example: test mode off, low URL blank, high URL "h" gives "h"; test mode on with the file
     * for "h" present gives that file's absolute path instead.
     */
    public String getLocalVideoPath() {
        // The local file is keyed by id and the high URL, the same key getVideoFileForDownload
        // uses, and false is passed for the flag that method exposes as ensureDir.
        File videoFile = StoragePaths.getVideoFile(Long.valueOf(getId()), getVideoInfo().getVideoHighUrl(), false);
        if (videoFile.exists() && AppState.getTestMode()) {
            return videoFile.getAbsolutePath();
        }

        // The low URL wins over the high one whenever it is neither null nor blank.
        if (!StringUtils2.isBlankOrNull(getVideoInfo().getVideoLowUrl())) {
            return getVideoInfo().getVideoLowUrl();
        }

        if (!StringUtils2.isBlankOrNull(getVideoInfo().getVideoHighUrl())) {
            return getVideoInfo().getVideoHighUrl();
        }
        // Reached only when both low and high URLs are blank or null.
        return getOldLocalVideoPath();
    }

    /**
     * Same local-file check as getLocalVideoPath but keyed by the single videoUrl; otherwise
     * videoUrl is returned as is, even when null or blank.
     */
    public String getOldLocalVideoPath() {
        File videoFile = StoragePaths.getVideoFile(Long.valueOf(getId()), getVideoInfo().getVideoUrl(), false);
        if (videoFile.exists() && AppState.getTestMode()) {
            return videoFile.getAbsolutePath();
        }
        return getVideoInfo().getVideoUrl();
    }

    /**
     * A file saved here is the one getLocalVideoPath later finds in test mode, since both use id
     * plus the high URL.
     */
    public File getVideoFileForDownload(boolean ensureDir) {
        return StoragePaths.getVideoFile(Long.valueOf(getId()), getVideoInfo().getVideoHighUrl(), ensureDir);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof TRVideoEntry) && ((TRVideoEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for id 0x100000002
        // that is 1 ^ 2 = 3. Equal ids give equal hashes, as equals requires.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, userId, createTime, dataType, videoInfo; the Parcel constructor reads
        // in exactly this order, so change both together.
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.createTime);
        dest.writeString(this.dataType);
        // A null videoInfo is written as a null marker and comes back as null.
        dest.writeParcelable(this.videoInfo, flags);
    }

    public TRVideoEntry() {
    }

    /**
     * Called only through CREATOR; reading out of write order would shift every later value.
     */
    protected TRVideoEntry(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.createTime = in.readString();
        this.dataType = in.readString();
        // VideoInfo's class loader lets the nested Parcelable type be resolved when reading.
        this.videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    /**
     * Android finds this by its exact name, public static final CREATOR, to rebuild entries and
     * arrays of them from a Parcel.
     */
    public static final Creator<TRVideoEntry> CREATOR = new Creator<TRVideoEntry>() {
        @Override
        public TRVideoEntry createFromParcel(Parcel source) {
            return new TRVideoEntry(source);
        }

        @Override
        public TRVideoEntry[] newArray(int size) {
            return new TRVideoEntry[size];
        }
    };

    /**
     * Plain mutable holder; getVideoThumbnail is its only getter that derives a value rather than
     * returning a field.
     */
    public static class VideoInfo implements Parcelable {
        private String videoDesc;
        private String videoImage;
        private String videoThumbnail;
        private String videoUrl;
        private String videoLowUrl;
        private String videoHighUrl;
        private int videoPlays;
        private int videoLikes;
        private int videoComments;
        private int videoShares;
        private int videoDownloads;
        private int videoForwards;
        private int videoCollects;
        private String videoImageSize;
        private String videoThumbnailSize;
        private String videoUrlSizeL;
        private String videoUrlSizeM;
        private String videoUrlSizeH;
        private TRSize videoSizeImg;
        private TRSize videoSizeL;
        private TRSize videoSizeM;
        private TRSize videoSizeH;
        private String categoryId;
        private String categoryName;
        private long videoDurations;
        /**
         * Compared with the outer constants VIDEO_NO_PLAY (1) and VIDEO_PLAYED (2); the default 0
         * matches neither.
         */
        private int played;

        public String getVideoDesc() {
            return videoDesc;
        }

        public void setVideoDesc(String videoDesc) {
            this.videoDesc = videoDesc;
        }

        public String getVideoImage() {
            return videoImage;
        }

        public void setVideoImage(String videoImage) {
            this.videoImage = videoImage;
        }

        public String getVideoThumbnail() {
            // Falls back to videoImage when the thumbnail is null or blank, e.g. thumbnail "" and
            // image "a.jpg" gives "a.jpg"; writeToParcel still stores the raw videoThumbnail, not
            // this result.
            return StringUtils2.isBlankOrNull(videoThumbnail) ? videoImage : videoThumbnail;
        }

        public void setVideoThumbnail(String videoThumbnail) {
            this.videoThumbnail = videoThumbnail;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoLowUrl() {
            return videoLowUrl;
        }

        public void setVideoLowUrl(String videoLowUrl) {
            this.videoLowUrl = videoLowUrl;
        }

        public String getVideoHighUrl() {
            return videoHighUrl;
        }

        public void setVideoHighUrl(String videoHighUrl) {
            this.videoHighUrl = videoHighUrl;
        }

        public int getVideoPlays() {
            return videoPlays;
        }

        public void setVideoPlays(int videoPlays) {
            this.videoPlays = videoPlays;
        }

        public int getVideoLikes() {
            return videoLikes;
        }

        public void setVideoLikes(int videoLikes) {
            this.videoLikes = videoLikes;
        }

        public int getVideoComments() {
            return videoComments;
        }

        public void setVideoComments(int videoComments) {
            this.videoComments = videoComments;
        }

        public int getVideoShares() {
            return videoShares;
        }

        public void setVideoShares(int videoShares) {
            this.videoShares = videoShares;
        }

        public int getVideoDownloads() {
            return videoDownloads;
        }

        public void setVideoDownloads(int videoDownloads) {
            this.videoDownloads = videoDownloads;
        }

        public int getVideoForwards() {
            return videoForwards;
        }

        public void setVideoForwards(int videoForwards) {
            this.videoForwards = videoForwards;
        }

        public int getVideoCollects() {
            return videoCollects;
        }

        public void setVideoCollects(int videoCollects) {
            this.videoCollects = videoCollects;
        }

        public String getVideoImageSize() {
            return videoImageSize;
        }

        public void setVideoImageSize(String videoImageSize) {
            this.videoImageSize = videoImageSize;
        }

        public String getVideoThumbnailSize() {
            return videoThumbnailSize;
        }

        public void setVideoThumbnailSize(String videoThumbnailSize) {
            this.videoThumbnailSize = videoThumbnailSize;
        }

        public String getVideoUrlSizeL() {
            return videoUrlSizeL;
        }

        public void setVideoUrlSizeL(String videoUrlSizeL) {
            this.videoUrlSizeL = videoUrlSizeL;
        }

        public String getVideoUrlSizeM() {
            return videoUrlSizeM;
        }

        public void setVideoUrlSizeM(String videoUrlSizeM) {
            this.videoUrlSizeM = videoUrlSizeM;
        }

        public String getVideoUrlSizeH() {
            return videoUrlSizeH;
        }

        public void setVideoUrlSizeH(String videoUrlSizeH) {
            this.videoUrlSizeH = videoUrlSizeH;
        }

        public TRSize getVideoSizeImg() {
            return videoSizeImg;
        }

        public void setVideoSizeImg(TRSize videoSizeImg) {
            this.videoSizeImg = videoSizeImg;
        }

        public TRSize getVideoSizeL() {
            return videoSizeL;
        }

        public void setVideoSizeL(TRSize videoSizeL) {
            this.videoSizeL = videoSizeL;
        }

        public TRSize getVideoSizeM() {
            return videoSizeM;
        }

        public void setVideoSizeM(TRSize videoSizeM) {
            this.videoSizeM = videoSizeM;
        }

        public TRSize getVideoSizeH() {
            return videoSizeH;
        }

        public void setVideoSizeH(TRSize videoSizeH) {
            this.videoSizeH = videoSizeH;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public long getVideoDurations() {
            return videoDurations;
        }

        public void setVideoDurations(long videoDurations) {
            this.videoDurations = videoDurations;
        }

        public int getPlayed() {
            return played;
        }

        public void setPlayed(int played) {
            this.played = played;
        }

        /**
         * True only for exactly 1; 0 and 2 both give false.
         */
        public boolean isVideoNoPlay() {
            return played == VIDEO_NO_PLAY;
        }

        public VideoInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twenty-six values in a fixed order: six strings, seven ints, five strings, four
            // TRSize parcelables, two strings, one long, one int; the Parcel constructor must
            // mirror it.
            dest.writeString(this.videoDesc);
            dest.writeString(this.videoImage);
            dest.writeString(this.videoThumbnail);
            dest.writeString(this.videoUrl);
            dest.writeString(this.videoLowUrl);
            dest.writeString(this.videoHighUrl);
            dest.writeInt(this.videoPlays);
            dest.writeInt(this.videoLikes);
            dest.writeInt(this.videoComments);
            dest.writeInt(this.videoShares);
            dest.writeInt(this.videoDownloads);
            dest.writeInt(this.videoForwards);
            dest.writeInt(this.videoCollects);
            dest.writeString(this.videoImageSize);
            dest.writeString(this.videoThumbnailSize);
            dest.writeString(this.videoUrlSizeL);
            dest.writeString(this.videoUrlSizeM);
            dest.writeString(this.videoUrlSizeH);
            dest.writeParcelable(this.videoSizeImg, flags);
            dest.writeParcelable(this.videoSizeL, flags);
            dest.writeParcelable(this.videoSizeM, flags);
            dest.writeParcelable(this.videoSizeH, flags);
            dest.writeString(this.categoryId);
            dest.writeString(this.categoryName);
            dest.writeLong(this.videoDurations);
            dest.writeInt(this.played);
        }

        /**
         * Reads in the same order as writeToParcel; adding a field means adding it at the same
         * position in both.
         */
        protected VideoInfo(Parcel in) {
            this.videoDesc = in.readString();
            this.videoImage = in.readString();
            this.videoThumbnail = in.readString();
            this.videoUrl = in.readString();
            this.videoLowUrl = in.readString();
            this.videoHighUrl = in.readString();
            this.videoPlays = in.readInt();
            this.videoLikes = in.readInt();
            this.videoComments = in.readInt();
            this.videoShares = in.readInt();
            this.videoDownloads = in.readInt();
            this.videoForwards = in.readInt();
            this.videoCollects = in.readInt();
            this.videoImageSize = in.readString();
            this.videoThumbnailSize = in.readString();
            this.videoUrlSizeL = in.readString();
            this.videoUrlSizeM = in.readString();
            this.videoUrlSizeH = in.readString();
            // TRSize's class loader is needed to resolve each nested size object; null entries
            // read back as null.
            this.videoSizeImg = in.readParcelable(TRSize.class.getClassLoader());
            this.videoSizeL = in.readParcelable(TRSize.class.getClassLoader());
            this.videoSizeM = in.readParcelable(TRSize.class.getClassLoader());
            this.videoSizeH = in.readParcelable(TRSize.class.getClassLoader());
            this.categoryId = in.readString();
            this.categoryName = in.readString();
            this.videoDurations = in.readLong();
            this.played = in.readInt();
        }

        /**
         * Required by the Parcelable contract and used by the outer constructor's readParcelable
         * call.
         */
        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel source) {
                return new VideoInfo(source);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    /**
     * Values the played field is checked against; isVideoNoPlay tests only VIDEO_NO_PLAY.
     */
    public static final int VIDEO_NO_PLAY = 1;
    public static final int VIDEO_PLAYED = 2;
}
