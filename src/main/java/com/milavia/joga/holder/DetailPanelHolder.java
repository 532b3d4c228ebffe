package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class DetailPanelHolder extends BaseViewHolder {
    public ImageView thumb;
    public TextView headline;
    public TRImageView banner;
    public View shade;
    public TextView count;

    public View spacer;
    public View line;
    public RelativeLayout leftPanel;
    public TextView views;
    public RelativeLayout centerPanel;
    public TextView time;
    public RelativeLayout rightPanel;
    public TextView note;
    public View divider;

    public DetailPanelHolder(View view) {
        super(view);

        // Each cast must match the element type in the inflated layout, or construction fails with
        // ClassCastException. An absent ID leaves its field null instead.
        thumb = (ImageView) view.findViewById(R.id.h5);
        headline = (TextView) view.findViewById(R.id.rx);
        banner = (TRImageView) view.findViewById(R.id.h3);
        shade = view.findViewById(R.id.j0);
        count = (TextView) view.findViewById(R.id.s_);

        spacer = view.findViewById(R.id.k3);
        line = view.findViewById(R.id.rb);
        // These casts require the IDs to be RelativeLayout elements in the layout, not just any
        // view group.
        leftPanel = (RelativeLayout) view.findViewById(R.id.o9);
        views = (TextView) view.findViewById(R.id.si);
        centerPanel = (RelativeLayout) view.findViewById(R.id.o8);
        time = (TextView) view.findViewById(R.id.s7);
        rightPanel = (RelativeLayout) view.findViewById(R.id.oa);
        note = (TextView) view.findViewById(R.id.sg);
        divider = view.findViewById(R.id.me);
    }
}
