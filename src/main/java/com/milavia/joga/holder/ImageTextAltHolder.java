/*
 * Caches a name, a thumbnail, a description, a follow button, a root RelativeLayout and a divider
 * for one row.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageTextAltHolder extends BaseViewHolder {
    public TextView nameView;
    public TRImageView thumbImage;

    public TextView descView;
    public View followButton;

    public RelativeLayout rootView;
    public View dividerView;

    /**
     * The field types and ids are identical to ImageTextHolder's, so changing an id in one holder
     * leaves the two holders reading different views.
     */
    public ImageTextAltHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.v4);
        thumbImage = (TRImageView) itemView.findViewById(R.id.im);

        descView = (TextView) itemView.findViewById(R.id.v3);
        // rb is also the id that HeadImageHolder reads as followButtonView.
        followButton = itemView.findViewById(R.id.rb);

        // This cast requires o_ to be a RelativeLayout; any other ViewGroup throws
        // ClassCastException when the holder is built.
        rootView = (RelativeLayout) itemView.findViewById(R.id.o_);
        dividerView = itemView.findViewById(R.id.me);
    }
}
