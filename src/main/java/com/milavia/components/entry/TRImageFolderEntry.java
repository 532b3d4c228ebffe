/*
 * Groups local images under one folder with an id, name and cover, a checked flag for selection,
 * and a flag for an all-images folder. The constructor keeps the given list reference rather than
 * a copy.
 */
package com.milavia.components.entry;

import java.util.ArrayList;

public class TRImageFolderEntry {

    private int mFolderId;

    private String mFolderName;

    private String mFolderCover;

    /**
     * Starts false and changes only through setCheck; the constructor does not set it.
     */
    private boolean mIsCheck;

    private ArrayList<TRLocalImageEntry> mImageList;

    private boolean mIsAll;

    public TRImageFolderEntry(int id, String name, String cover, ArrayList<TRLocalImageEntry> list, boolean isall) {
        mFolderId = id;
        mFolderName = name;
        mFolderCover = cover;
        mImageList = list;
        mIsAll = isall;
    }

    public int getFolderId() {
        return mFolderId;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    public String getFolderCover() {
        return mFolderCover;
    }

    public void setFolderCover(String folderCover) {
        this.mFolderCover = folderCover;
    }

    public boolean isCheck() {
        return mIsCheck;
    }

    public void setCheck(boolean check) {
        mIsCheck = check;
    }

    /**
     * Returns the held list itself, so callers that add or remove items change this folder's
     * contents.
     */
    public ArrayList<TRLocalImageEntry> getImageList() {
        return mImageList;
    }

    public void setImageList(ArrayList<TRLocalImageEntry> imageList) {
        mImageList = imageList;
    }

    public boolean isAll() {
        return mIsAll;
    }

    public void setAll(boolean all) {
        mIsAll = all;
    }
}
