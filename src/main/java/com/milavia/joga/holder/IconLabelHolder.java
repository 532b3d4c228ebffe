package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

/**
 * Keeps an icon image and a label text from one item layout, found once so that binding reuses
 * them.
 */
public class IconLabelHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView label;

    public IconLabelHolder(View view) {
        super(view);
        icon  = (ImageView) view.findViewById(R.id.ae);
        label = (TextView)  view.findViewById(R.id.af);
    }
}
