package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class TitleHolder extends BaseViewHolder {
    public TextView titleView;
    public View dividerView;

    /**
     * Both fields stay null if the inflated layout lacks their ids.
     */
    public TitleHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.u4);
        dividerView = itemView.findViewById(R.id.bc);
    }
}
