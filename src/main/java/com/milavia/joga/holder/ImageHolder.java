package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class ImageHolder extends BaseViewHolder {
    public TRImageView thumbImage;
    public TextView nameView;
    public TextView countView;
    public ImageView checkedView;

    public ImageHolder(View itemView) {
        super(itemView);
        thumbImage = (TRImageView) itemView.findViewById(R.id.i8);
        nameView = (TextView) itemView.findViewById(R.id.tv);
        countView = (TextView) itemView.findViewById(R.id.tw);
        // The check mark is a plain ImageView while the thumbnail is a TRImageView; each cast must
        // match the layout.
        checkedView = (ImageView) itemView.findViewById(R.id.i6);
    }
}
