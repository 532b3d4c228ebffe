package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageHolder extends BaseViewHolder {
    public TRImageView image;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;

    public ImageHolder(View itemView) {
        super(itemView);
        image = (TRImageView) itemView.findViewById(R.id.i8);
        titleView = (TextView) itemView.findViewById(R.id.tv);
        subtitleView = (TextView) itemView.findViewById(R.id.tw);
        // The icon is a plain ImageView while the main image is a TRImageView; each cast must
        // match the layout.
        iconView = (ImageView) itemView.findViewById(R.id.i6);
    }
}
