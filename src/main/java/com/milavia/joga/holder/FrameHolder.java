/*
 * Row holder that looks up the FrameLayout under id fr once, giving binding code a container to
 * fill.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.FrameLayout;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class FrameHolder extends BaseViewHolder {
    public FrameLayout frameLayout;

    public FrameHolder(View itemView) {
        super(itemView);
        frameLayout = (FrameLayout) itemView.findViewById(R.id.fr);
    }
}
