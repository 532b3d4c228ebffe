package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

/**
 * Looks up the child views once per inflated row, so binding code reads these fields instead of
 * searching the view tree again.
 */
public class PhotoCardHolder extends BaseViewHolder {
    public View itemView;
    public TRImageView image;
    public View badge;
    public TextView title;

    public PhotoCardHolder(View view) {
        super(view);
        itemView = view;
        image = (TRImageView) view.findViewById(R.id.hp);
        badge = view.findViewById(R.id.nj);
        title = (TextView) view.findViewById(R.id.sm);
    }
}
