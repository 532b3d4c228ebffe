/*
 * Finds the views of a detail panel once at construction and keeps them in public fields for the
 * code that fills the panel and wires its buttons. These views are an avatar with its background,
 * a name, intro text, back, edit and follow buttons, three count layouts each with its own text,
 * and a divider.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class DetailPanelHolder extends BaseViewHolder {
    public ImageView avatarBackground;
    public TextView userNameText;
    public TRImageView avatarImage;
    public View backButton;
    public TextView introText;

    public View editProfileButton;
    public View followButton;
    public RelativeLayout fansCountLayout;
    public TextView fansCountText;
    public RelativeLayout followCountLayout;
    public TextView followCountText;
    public RelativeLayout likesCountLayout;
    public TextView likesCountText;
    public View divider;

    /**
     * Fields typed only as View are not cast, so any widget type works for them. The other fields
     * are cast and throw ClassCastException if the widget at that id has another type. An id
     * missing from the layout leaves its field null.
     */
    public DetailPanelHolder(View view) {
        super(view);

        avatarBackground = (ImageView) view.findViewById(R.id.h5);
        userNameText = (TextView) view.findViewById(R.id.rx);
        avatarImage = (TRImageView) view.findViewById(R.id.h3);
        backButton = view.findViewById(R.id.j0);
        introText = (TextView) view.findViewById(R.id.s_);

        editProfileButton = view.findViewById(R.id.k3);
        followButton = view.findViewById(R.id.rb);
        fansCountLayout = (RelativeLayout) view.findViewById(R.id.o9);
        fansCountText = (TextView) view.findViewById(R.id.si);
        followCountLayout = (RelativeLayout) view.findViewById(R.id.o8);
        followCountText = (TextView) view.findViewById(R.id.s7);
        likesCountLayout = (RelativeLayout) view.findViewById(R.id.oa);
        likesCountText = (TextView) view.findViewById(R.id.sg);
        divider = view.findViewById(R.id.me);
    }
}
