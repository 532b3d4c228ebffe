package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class VideoInfoHolder extends BaseViewHolder {
    public View itemView;

    public TRImageView coverImage;
    public TextView titleView;

    public TextView authorView;
    public TextView timeView;
    public TextView countView;
    public TextView durationView;
    public TextView tagView;

    public View footerView;

    /**
     * A missing id leaves its field null; a view of the wrong type fails the cast here.
     */
    public VideoInfoHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        coverImage = (TRImageView) itemView.findViewById(R.id.hc);
        titleView = (TextView) itemView.findViewById(R.id.v4);

        authorView = (TextView) itemView.findViewById(R.id.s0);
        timeView = (TextView) itemView.findViewById(R.id.v1);
        // Count and duration use different ids from VideoHolder, while cover, title, author and
        // time share them.
        countView = (TextView) itemView.findViewById(R.id.t3);
        durationView = (TextView) itemView.findViewById(R.id.t4);
        tagView = (TextView) itemView.findViewById(R.id.uc);

        footerView = itemView.findViewById(R.id.hu);
    }
}
