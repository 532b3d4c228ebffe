package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

/**
 * Caches a card's views, namely an icon image, a badge and a title text, plus the root view
 * itself, so the adapter can bind them without repeated lookups.
 */
public class PhotoCardHolder extends BaseViewHolder {
    public View itemLayout;
    public TRImageView iconImage;
    public View badgeView;
    public TextView titleText;

    public PhotoCardHolder(View view) {
        super(view);
        // The root view is stored as itemLayout, so a listener or state set on it applies to the
        // whole card.
        itemLayout = view;
        iconImage = (TRImageView) view.findViewById(R.id.hp);
        badgeView = view.findViewById(R.id.nj);
        titleText = (TextView) view.findViewById(R.id.sm);
    }
}
