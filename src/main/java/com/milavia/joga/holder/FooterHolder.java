package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class FooterHolder extends BaseViewHolder {
    public View clickArea;
    public TextView titleView;
    public TextView rankView;

    /**
     * The action view must be a TextView; clickArea is kept as a plain View.
     */
    public FooterHolder(View itemView) {
        super(itemView);

        clickArea = itemView.findViewById(R.id.hm);
        titleView = (TextView) itemView.findViewById(R.id.tt);
        rankView = (TextView) itemView.findViewById(R.id.uu);
    }
}
