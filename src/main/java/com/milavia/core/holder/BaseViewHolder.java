/*
 * RecyclerView view holder that only passes its item view to the superclass.
 */
package com.milavia.core.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
