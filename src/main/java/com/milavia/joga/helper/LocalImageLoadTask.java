/*
 * Runnable that builds a LocalImageLoader from the given context and callback and runs its image
 * query on whichever thread executes it.
 */
package com.milavia.joga.helper;

import android.content.Context;

import com.milavia.joga.callback.ImageFolderCallback;

public class LocalImageLoadTask implements Runnable {
    private LocalImageLoader mLoader;

    public LocalImageLoadTask(Context context, ImageFolderCallback callback) {
        mLoader = new LocalImageLoader(context, callback);
    }

    @Override
    public void run() {
        if (mLoader != null) {
            mLoader.loadImages();
        }
    }
}
