/*
 * Caches a count label and a more view for a title row, found by ids u4 and bc.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class TitleHolder extends BaseViewHolder {
    public TextView countText;
    public View moreView;

    public TitleHolder(View itemView) {
        super(itemView);
        countText = (TextView) itemView.findViewById(R.id.u4);
        moreView = itemView.findViewById(R.id.bc);
    }
}
