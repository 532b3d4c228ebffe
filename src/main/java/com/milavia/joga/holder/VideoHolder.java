package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class VideoHolder extends BaseViewHolder {
    public View itemView;

    public TRImageView coverImage;
    public TextView titleView;

    public TextView authorView;
    public TextView timeView;
    public TextView countView;
    public TextView durationView;

    public View shadowView;
    public View footerView;

    /**
     * Views are looked up once here; a missing id leaves its field null, and a view of another
     * type fails the cast.
     */
    public VideoHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        // Shares the cover and title ids with VideoInfoHolder, so both layouts use them.
        coverImage = (TRImageView) itemView.findViewById(R.id.hc);
        titleView = (TextView) itemView.findViewById(R.id.v4);

        authorView = (TextView) itemView.findViewById(R.id.s0);
        timeView = (TextView) itemView.findViewById(R.id.v1);
        countView = (TextView) itemView.findViewById(R.id.ud);
        durationView = (TextView) itemView.findViewById(R.id.ue);
        shadowView = itemView.findViewById(R.id.uf);

        footerView = itemView.findViewById(R.id.hv);
    }
}
