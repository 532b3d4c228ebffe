/*
 * Row holder that finds the BannerView under id al once, at construction, so binding code can
 * reuse it for each recycled row.
 */
package com.milavia.joga.holder;

import android.view.View;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.view.banner.BannerView;
import com.funny.joga.R;

public class BannerHolder extends BaseViewHolder {
    public BannerView bannerView;

    public BannerHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView.findViewById(R.id.al);
    }
}
