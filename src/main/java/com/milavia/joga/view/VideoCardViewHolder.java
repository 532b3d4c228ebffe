package com.milavia.joga.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The tail card of the up-next strip, shown while more videos of the category may come.
 */
public class VideoCardViewHolder extends RecyclerView.ViewHolder {
    public VideoCardViewHolder(View itemView, Context context) {
        super(itemView);
    }
}
