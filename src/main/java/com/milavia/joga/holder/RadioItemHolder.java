/*
 * Caches a thumbnail, a radio button and a selection mark for an item that can be selected.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.RadioButton;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class RadioItemHolder extends BaseViewHolder {
    public View itemView;
    public TRImageView thumbImage;
    public RadioButton checkBox;
    public View selectedMark;

    public RadioItemHolder(View itemView) {
        super(itemView);

        // The whole row view is kept in a public field so callers can reach it directly next to
        // the child views.
        this.itemView = itemView;

        thumbImage = (TRImageView) itemView.findViewById(R.id.ie);
        checkBox = (RadioButton) itemView.findViewById(R.id.n7);
        // ak is the same id that RadioCardHolder reads as selectedMask.
        selectedMark = itemView.findViewById(R.id.ak);
    }
}
