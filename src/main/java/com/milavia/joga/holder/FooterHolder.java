package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class FooterHolder extends BaseViewHolder {
    public View dividerView;
    public TextView titleView;
    public TextView actionView;

    /**
     * The action view must be a TextView; dividerView is kept as a plain View.
     */
    public FooterHolder(View itemView) {
        super(itemView);

        dividerView = itemView.findViewById(R.id.hm);
        titleView = (TextView) itemView.findViewById(R.id.tt);
        actionView = (TextView) itemView.findViewById(R.id.uu);
    }
}
