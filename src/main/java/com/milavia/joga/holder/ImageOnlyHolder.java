package com.milavia.joga.holder;

import android.view.View;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageOnlyHolder extends BaseViewHolder {
    public TRImageView imageView;
    public View deleteButton;

    /**
     * The overlay is a plain View; only the imageView needs a TRImageView.
     */
    public ImageOnlyHolder(View itemView) {
        super(itemView);

        imageView = (TRImageView) itemView.findViewById(R.id.ii);
        deleteButton = itemView.findViewById(R.id.wp);
    }
}
