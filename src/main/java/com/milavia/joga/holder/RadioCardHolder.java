package com.milavia.joga.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class RadioCardHolder extends BaseViewHolder {
    public View itemView;
    public TRImageView cover;
    public TextView duration;
    public RadioButton checkBox;
    public View selectedMask;

    /**
     * Unlike RadioItemHolder, the cover and radio button use different ids, and a title is added;
     * the divider id is shared.
     */
    public RadioCardHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        cover = (TRImageView) itemView.findViewById(R.id.c6);
        duration = (TextView) itemView.findViewById(R.id.ee);
        checkBox = (RadioButton) itemView.findViewById(R.id.b9);
        selectedMask = itemView.findViewById(R.id.ak);
    }
}
