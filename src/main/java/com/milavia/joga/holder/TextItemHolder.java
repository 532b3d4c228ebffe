package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class TextItemHolder extends BaseViewHolder {
    public View leadingView;
    public TextView titleView;
    public View trailingView;


    /**
     * Leading and trailing views are looked up as plain Views, so any view type fits.
     */
    public TextItemHolder(View itemView) {
        super(itemView);
        leadingView = itemView.findViewById(R.id.c8);
        titleView = (TextView) itemView.findViewById(R.id.tz);
        trailingView = itemView.findViewById(R.id.wq);
    }
}
