package com.milavia.joga.holder;

import android.view.View;
import android.widget.RadioButton;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class RadioItemHolder extends BaseViewHolder {
    public View itemView;
    public TRImageView image;
    public RadioButton radioButton;
    public View dividerView;

    /**
     * The item view is also kept in its own field for direct access.
     */
    public RadioItemHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        image = (TRImageView) itemView.findViewById(R.id.ie);
        radioButton = (RadioButton) itemView.findViewById(R.id.n7);
        // Same divider id as RadioCardHolder.
        dividerView = itemView.findViewById(R.id.ak);
    }
}
