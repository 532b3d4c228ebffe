package com.milavia.joga.view.photodraweeview;

/**
 * Fresco's progress bar drawable that also reports the load progress (0..100) to a listener.
 */
public class ProgressBarDrawable extends com.facebook.drawee.drawable.ProgressBarDrawable {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (progressListener != null) {
            progressListener.onProgress(level / 100);
        }
        return super.onLevelChange(level);
    }
}
