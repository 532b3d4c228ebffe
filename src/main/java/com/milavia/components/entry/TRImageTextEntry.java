/*
 * Models an image-and-text post: ids, creation time, data type, one ArticleInfo and a list of
 * Attachment images, all Parcelable so the whole tree can pass between components. An attachment
 * index maps to an image file through StoragePaths, keyed by the post id, the attachment url and
 * the index. getPicUri prefers an existing local file only in test mode and otherwise parses the
 * attachment url. Each Parcelable writes and reads its fields in one fixed order, and nested
 * objects are rebuilt through their own CREATOR or class loader. ArticleInfo's thumbnail getter
 * falls back to the main image when the thumbnail is blank.
 */
package com.milavia.components.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.AppState;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文 post 类
 */
public class TRImageTextEntry implements Parcelable {

    private long                      id;
    private long                      userId;
    private String                    createTime;
    private String                    dataType;
    private ArticleInfo               articleInfo;
    /**
     * Starts as an empty list so the size checks in the picture methods work on a freshly built
     * entry; setAttachments may replace it with any list.
     */
    private List<Attachment> attachments = new ArrayList<>();

    public TRImageTextEntry() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the ArticleInfo class loader
     * lets the nested parcelable be found by name.
     */
    protected TRImageTextEntry(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        createTime = in.readString();
        dataType = in.readString();
        articleInfo = in.readParcelable(ArticleInfo.class.getClassLoader());
        attachments = in.createTypedArrayList(Attachment.CREATOR);
    }

    /**
     * The index is bounds-checked against the attachment count before the path is built. Example:
     * with 3 attachments, index 3 returns null without touching storage, while index 1 builds a
     * path from the post id, the second url and 1, and returns it only if that file exists.
     */
    public File getLocalPicFile(int index) {
        if (attachments.size() > index) {
            File file = StoragePaths.getImageFile(id, attachments.get(index).getUrl(), index, false);
            return file.exists() ? file : null;
        }
        return null;
    }

    /**
     * Any exception, such as an index past the end with no local file, is caught and leaves the
     * result null.
     */
    public Uri getPicUri(int index) {
        Uri uri = null;
        try {
            // The local file is looked up only in test mode; otherwise localFile stays null and
            // the remote url is parsed instead.
            File localFile = AppState.getTestMode() ? getLocalPicFile(index) : null;
            uri = (localFile != null ? Uri.fromFile(localFile) : Uri.parse(attachments.get(index).getUrl()));
        } catch (Exception e) {
        }
        return uri;
    }

    /**
     * Unlike getLocalPicFile, this does not check that the file exists, so it can name a target
     * path for a download; the custom-file-name flag passes straight to StoragePaths.
     */
    public File getPicFileForDownload(int index, boolean enableCustomFileName) {
        if (attachments.size() > index) {
            return StoragePaths.getImageFile(id, attachments.get(index).getUrl(), index, enableCustomFileName);
        }
        return null;
    }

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(ArticleInfo articleInfo) {
        this.articleInfo = articleInfo;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Rebuilds posts through the Parcel constructor; the helper methods only wrap the constructor
     * and the array allocation.
     */
    public static final Creator<TRImageTextEntry> CREATOR = new Creator<TRImageTextEntry>() {

        @Override
        public TRImageTextEntry createFromParcel(Parcel source) {
            return readEntry(source);
        }

        @Override
        public TRImageTextEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public TRImageTextEntry readEntry(Parcel source) {
            return new TRImageTextEntry(source);
        }

        public TRImageTextEntry[] newEntryArray(int size) {
            return new TRImageTextEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field; inserting a write here without the
     * matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.createTime);
        dest.writeString(this.dataType);
        // writeParcelable records the nested object's class so readParcelable can rebuild it with
        // the ArticleInfo class loader.
        dest.writeParcelable(this.articleInfo, flags);
        // Pairs with createTypedArrayList(Attachment.CREATOR) on read; both sides rely on every
        // element being an Attachment.
        dest.writeTypedList(this.attachments);
    }

    /**
     * One image of a post: its url, a size string, the image dimensions, and download status and
     * progress kept alongside for display.
     */
    public static class Attachment implements Parcelable {

        private String url;
        private String size;
        private TRSize imgSize;
        private int                                           downStatus;
        private int                                           progress;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public TRSize getImgSize() {
            return imgSize;
        }

        public void setImgSize(TRSize imgSize) {
            this.imgSize = imgSize;
        }

        public int getDownStatus() {
            return downStatus;
        }

        public void setDownStatus(int downStatus) {
            this.downStatus = downStatus;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {

            @Override
            public Attachment createFromParcel(Parcel source) {
                return readAttachment(source);
            }

            @Override
            public Attachment[] newArray(int size) {
                return newAttachmentArray(size);
            }

            public Attachment readAttachment(Parcel source) {
                return new Attachment(source);
            }

            public Attachment[] newAttachmentArray(int size) {
                return new Attachment[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.size);
            // The dimensions travel as a nested parcelable and are read back with the TRSize class
            // loader.
            dest.writeParcelable(this.imgSize, flags);
            dest.writeInt(this.downStatus);
            dest.writeInt(this.progress);
        }

        public Attachment() {
        }

        protected Attachment(Parcel in) {
            this.url = in.readString();
            this.size = in.readString();
            this.imgSize = in.readParcelable(TRSize.class.getClassLoader());
            this.downStatus = in.readInt();
            this.progress = in.readInt();
        }

        /**
         * Equality rests on the url alone, so two attachments with url "a.jpg" but different
         * progress are equal. An attachment whose url is null or blank equals nothing, not even
         * itself.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof Attachment
                    && StringUtils2.isBlankOrNull(url) != true
                    && url.equals(((Attachment) o).url));
        }

        /**
         * Consistent with equals, because equal attachments share the same non-blank url; a null
         * url hashes to 0.
         */
        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }
    }

    /**
     * Text, media links, counters and category of a post, plus two int display values; every field
     * is parceled in declaration order.
     */
    public static class ArticleInfo implements Parcelable {

        private String articleTitle;
        private String articleContent;
        private String articleImage;
        private String articleThumbnail;
        private int articlePlays;
        private int articleLikes;
        private int articleComments;
        private int articleShares;
        private int articleDownloads;
        private int articleForwards;
        private int articleCollects;
        private String articleImageSize;
        private String articleThumbnailSize;
        private String categoryId;
        private String categoryName;
        /**
         * Display values carried with the article; their accessors keep the m prefix in their
         * names.
         */
        private int mBackgroundRecource;
        private int mTextColor;

        public int getmBackgroundRecource() {
            return mBackgroundRecource;
        }

        public void setmBackgroundRecource(int backgroundRecource) {
            mBackgroundRecource = backgroundRecource;
        }

        public int getmTextColor() {
            return mTextColor;
        }

        public void setmTextColor(int textColor) {
            mTextColor = textColor;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public void setArticleTitle(String articleTitle) {
            this.articleTitle = articleTitle;
        }

        public String getArticleContent() {
            return articleContent;
        }

        public void setArticleContent(String articleContent) {
            this.articleContent = articleContent;
        }

        public String getArticleImage() {
            return articleImage;
        }

        public void setArticleImage(String articleImage) {
            this.articleImage = articleImage;
        }

        /**
         * Falls back to articleImage when the stored thumbnail is null or blank. Example:
         * thumbnail null and image "x" returns "x". The raw field is what gets parceled, so the
         * fallback still applies after a round trip.
         */
        public String getArticleThumbnail() {
            return StringUtils2.isBlankOrNull(articleThumbnail) ? articleImage : articleThumbnail;
        }

        public void setArticleThumbnail(String articleThumbnail) {
            this.articleThumbnail = articleThumbnail;
        }

        public int getArticlePlays() {
            return articlePlays;
        }

        public void setArticlePlays(int articlePlays) {
            this.articlePlays = articlePlays;
        }

        public int getArticleLikes() {
            return articleLikes;
        }

        public void setArticleLikes(int articleLikes) {
            this.articleLikes = articleLikes;
        }

        public int getArticleComments() {
            return articleComments;
        }

        public void setArticleComments(int articleComments) {
            this.articleComments = articleComments;
        }

        public int getArticleShares() {
            return articleShares;
        }

        public void setArticleShares(int articleShares) {
            this.articleShares = articleShares;
        }

        public int getArticleDownloads() {
            return articleDownloads;
        }

        public void setArticleDownloads(int articleDownloads) {
            this.articleDownloads = articleDownloads;
        }

        public int getArticleForwards() {
            return articleForwards;
        }

        public void setArticleForwards(int articleForwards) {
            this.articleForwards = articleForwards;
        }

        public int getArticleCollects() {
            return articleCollects;
        }

        public void setArticleCollects(int articleCollects) {
            this.articleCollects = articleCollects;
        }

        public String getArticleImageSize() {
            return articleImageSize;
        }

        public void setArticleImageSize(String articleImageSize) {
            this.articleImageSize = articleImageSize;
        }

        public String getArticleThumbnailSize() {
            return articleThumbnailSize;
        }

        public void setArticleThumbnailSize(String articleThumbnailSize) {
            this.articleThumbnailSize = articleThumbnailSize;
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

        public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {

            @Override
            public ArticleInfo createFromParcel(Parcel source) {
                return readArticleInfo(source);
            }

            @Override
            public ArticleInfo[] newArray(int size) {
                return newArticleInfoArray(size);
            }

            public ArticleInfo readArticleInfo(Parcel source) {
                return new ArticleInfo(source);
            }

            public ArticleInfo[] newArticleInfoArray(int size) {
                return new ArticleInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Seventeen fields are written here, and the Parcel constructor reads them back in the
         * same sequence; adding a field means editing both at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.articleTitle);
            dest.writeString(this.articleContent);
            dest.writeString(this.articleImage);
            dest.writeString(this.articleThumbnail);
            dest.writeInt(this.articlePlays);
            dest.writeInt(this.articleLikes);
            dest.writeInt(this.articleComments);
            dest.writeInt(this.articleShares);
            dest.writeInt(this.articleDownloads);
            dest.writeInt(this.articleForwards);
            dest.writeInt(this.articleCollects);
            dest.writeString(this.articleImageSize);
            dest.writeString(this.articleThumbnailSize);
            dest.writeString(this.categoryId);
            dest.writeString(this.categoryName);
            dest.writeInt(this.mBackgroundRecource);
            dest.writeInt(this.mTextColor);
        }

        public ArticleInfo() {
        }

        protected ArticleInfo(Parcel in) {
            this.articleTitle = in.readString();
            this.articleContent = in.readString();
            this.articleImage = in.readString();
            this.articleThumbnail = in.readString();
            this.articlePlays = in.readInt();
            this.articleLikes = in.readInt();
            this.articleComments = in.readInt();
            this.articleShares = in.readInt();
            this.articleDownloads = in.readInt();
            this.articleForwards = in.readInt();
            this.articleCollects = in.readInt();
            this.articleImageSize = in.readString();
            this.articleThumbnailSize = in.readString();
            this.categoryId = in.readString();
            this.categoryName = in.readString();
            this.mBackgroundRecource = in.readInt();
            this.mTextColor = in.readInt();
        }
    }
}
