/*
 * Collects everything needed to upload one media item: local and compressed paths, file postfix,
 * description, tags, Qiniu key and CDN values, dimensions and a list of attachments. Callers fill
 * it through setters, then call uploadParCheck, which checks that the compressed file exists and
 * stores the outcome in checkState for later reads through getCheckState. The CHECK_PAR constants
 * are the possible state values. Attachment is a separate holder for an extra file's path, its
 * size text and its TRSize.
 */
package com.milavia.components.entry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TRUploadMediaEntry {

    /**
     * -1 means not yet checked, 0 means the check passed, and -3 means the compressed file is
     * missing. No method in this class sets -2.
     */
    public static final int CHECK_PAR_NO_CHECK = -1;
    public static final int CHECK_PAR_NO_ERROR = 0;
    public static final int CHECK_PAR_USER_INFO_ERROR = -2;
    public static final int CHECK_PAR_FILE_ERROR = -3;


    private String mLocalMediaPath;
    private String mMediaPostfix;
    private String mDescription = null;
    private String mTags;
    private String mQiniuKey;
    private String mQiniuCdn;
    private String mCompressMediaPath;
    /**
     * Starts at CHECK_PAR_NO_CHECK (-1) and changes only when uploadParCheck runs.
     */
    private int checkState = -1;
    private int mMediaWidth;
    private int mMediaHeight;
    /**
     * Starts as an empty list. The getter returns this same list, so adding through getAttachments
     * changes this entry.
     */
    private List<Attachment> mAttachments = new ArrayList<>();

    public List<Attachment> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.mAttachments = attachments;
    }

    public String getLocalMediaPath() {
        return mLocalMediaPath;
    }

    public void setLocalMediaPath(String localMediaPath) {
        mLocalMediaPath = localMediaPath;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        mTags = tags;
    }

    public String getMediaPostfix() {
        return mMediaPostfix;
    }

    public void setMediaPostfix(String mediaPostfix) {
        mMediaPostfix = mediaPostfix;
    }

    public String getQiniuKey() {
        return mQiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        mQiniuKey = qiniuKey;
    }


    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCompressMediaPath() {
        return mCompressMediaPath;
    }

    public void setCompressMediaPath(String compressMediaPath) {
        mCompressMediaPath = compressMediaPath;
    }

    public int getMediaWidth() {
        return mMediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        mMediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mMediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        mMediaHeight = mediaHeight;
    }

    public int getCheckState() {
        return checkState;
    }

    /**
     * Resets the state to -1 first, so a failed run never leaves an older result behind.
     * mCompressMediaPath must already be set, because new File(null) throws NullPointerException.
     * Only the compressed file is checked, not the local path. The result is stored in checkState
     * and also returned.
     */
    public int uploadParCheck() {

        checkState = CHECK_PAR_NO_CHECK;
        File compressMediaFile = new File(mCompressMediaPath);
        if (!compressMediaFile.exists()) {
            checkState = CHECK_PAR_FILE_ERROR;
            return checkState;
        }
        checkState = CHECK_PAR_NO_ERROR;
        return checkState;
    }

    public void setQiniuCdn(String qiniuCdn) {
        mQiniuCdn = qiniuCdn;
    }

    public String getQiniuCdn() {
        return mQiniuCdn;
    }

    /**
     * Keeps the size as text alongside a separate TRSize; nothing here keeps the two in agreement.
     */
    public static class Attachment {
        private String path;
        private String size;
        private TRSize imgSize;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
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
    }
}
