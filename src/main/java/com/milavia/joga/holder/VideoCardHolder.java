package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

/**
 * Caches a video card's views, namely a cover image, subtitle and duration texts and overlay and
 * footer views, found once in the constructor for reuse on every bind.
 */
public class VideoCardHolder extends BaseViewHolder {
    public View container;
    public TRImageView cover;
    public TextView subtitle;
    public View overlay;
    public View footer;
    public TextView duration;

    public VideoCardHolder(View view) {
        super(view);

        // container is the root view passed in, so changes to it, such as a click listener, cover
        // the entire card.
        container = view;
        cover = (TRImageView) view.findViewById(R.id.ip);
        subtitle = (TextView) view.findViewById(R.id.te);
        overlay = view.findViewById(R.id.ak);
        footer = view.findViewById(R.id.ws);
        duration = (TextView) view.findViewById(R.id.v7);
    }
}
