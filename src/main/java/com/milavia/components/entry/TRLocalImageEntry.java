/*
 * Mutable holder the image picker fills for each tile: file path, MIME type, the folder the
 * picture sits in, a date value and a flag for the camera tile.
 */
package com.milavia.components.entry;

/**
 * One picture from the device's media store, or the camera tile of the picker.
 */
public class TRLocalImageEntry {

    private String mImagePath;

    private String mImageMime;

    private int mImageFolderId;

    private String mImageFolderName;

    private long mImageDateToken;

    /**
     * Starts false, so every entry counts as a picture until setCamera(true) marks it as the
     * camera tile.
     */
    private boolean mIsCamera = false;

    public boolean isCamera() {
        return mIsCamera;
    }

    public void setCamera(boolean camera) {
        mIsCamera = camera;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public void setImageMime(String mime) {
        mImageMime = mime;
    }

    public int getImageFolderId() {
        return mImageFolderId;
    }

    public void setImageFolderId(int folderId) {
        mImageFolderId = folderId;
    }

    public String getImageFolderName() {
        return mImageFolderName;
    }

    public void setImageFolderName(String folderName) {
        mImageFolderName = folderName;
    }

    public void setImageDateToken(long dateToken) {
        mImageDateToken = dateToken;
    }
}
