/*
 * Two-outcome callback: it receives either an empty signal or a list of TRImageFolderEntry
 * folders.
 */
package com.milavia.joga.callback;

import com.milavia.components.entry.TRImageFolderEntry;

import java.util.List;

/**
 * 图片加载后的回调接口
 */
public interface ImageFolderCallback {
    void onEmpty();

    void onFoldersLoaded(List<TRImageFolderEntry> foldersList);
}
