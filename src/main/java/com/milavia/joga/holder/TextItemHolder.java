package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class TextItemHolder extends BaseViewHolder {
    public View container;
    public TextView textView;
    public View selectedIndicator;


    /**
     * The container and the selection indicator are looked up as plain Views, so any view type fits.
     */
    public TextItemHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.c8);
        textView = (TextView) itemView.findViewById(R.id.tz);
        selectedIndicator = itemView.findViewById(R.id.wq);
    }
}
