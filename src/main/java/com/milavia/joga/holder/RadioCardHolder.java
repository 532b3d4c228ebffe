package com.milavia.joga.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class RadioCardHolder extends BaseViewHolder {
    public View itemView;
    public TRImageView image;
    public TextView titleView;
    public RadioButton radioButton;
    public View dividerView;

    /**
     * Unlike RadioItemHolder, the image and radio button use different ids, and a title is added;
     * the divider id is shared.
     */
    public RadioCardHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        image = (TRImageView) itemView.findViewById(R.id.c6);
        titleView = (TextView) itemView.findViewById(R.id.ee);
        radioButton = (RadioButton) itemView.findViewById(R.id.b9);
        dividerView = itemView.findViewById(R.id.ak);
    }
}
