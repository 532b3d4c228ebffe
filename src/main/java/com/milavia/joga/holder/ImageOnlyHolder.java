package com.milavia.joga.holder;

import android.view.View;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageOnlyHolder extends BaseViewHolder {
    public TRImageView image;
    public View overlayView;

    /**
     * The overlay is a plain View; only the image needs a TRImageView.
     */
    public ImageOnlyHolder(View itemView) {
        super(itemView);

        image = (TRImageView) itemView.findViewById(R.id.ii);
        overlayView = itemView.findViewById(R.id.wp);
    }
}
