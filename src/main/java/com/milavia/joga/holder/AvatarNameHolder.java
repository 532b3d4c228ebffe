/*
 * Looks up an avatar image and a name text view once, when the holder is built, so binding code
 * reuses them instead of searching the view tree each time.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class AvatarNameHolder extends BaseViewHolder {
    public TRImageView avatar;
    public TextView name;

    public AvatarNameHolder(View view) {
        super(view);
        avatar = (TRImageView) view.findViewById(R.id.il);
        name   = (TextView)    view.findViewById(R.id.uu);
    }
}
