/*
 * Caches a row's name, thumbnail, description, follow button, root RelativeLayout and divider,
 * each looked up once.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageTextHolder extends BaseViewHolder {
    public TextView nameView;
    public TRImageView thumbImage;

    public TextView descView;
    public View followButton;

    public RelativeLayout rootView;
    public View dividerView;

    public ImageTextHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.v4);
        thumbImage = (TRImageView) itemView.findViewById(R.id.im);

        descView = (TextView) itemView.findViewById(R.id.v3);
        followButton = itemView.findViewById(R.id.rb);

        // If o_ is not a RelativeLayout in the inflated layout, construction fails with
        // ClassCastException.
        rootView = (RelativeLayout) itemView.findViewById(R.id.o_);
        dividerView = itemView.findViewById(R.id.me);
    }
}
