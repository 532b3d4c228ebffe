/*
 * Caches the views of a card row (avatar, message data, user name, time, content, badge and a more
 * button) so the adapter can bind each recycled row without repeated lookups.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.view.TRHeadImageView;
import com.funny.joga.R;

public class HeadCardHolder extends BaseViewHolder {
    public View cardView;
    public TRHeadImageView avatarView;
    public TextView msgDataView;

    public TextView userNameView;
    public TextView timeView;

    public TextView contentView;

    public View badgeView;
    public View moreView;

    public HeadCardHolder(View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.bb);
        // Each cast must match the layout: if the view under im is not a TRHeadImageView, a
        // ClassCastException is thrown here when the holder is created, not later when it is
        // bound.
        avatarView = (TRHeadImageView) itemView.findViewById(R.id.im);
        msgDataView = (TextView) itemView.findViewById(R.id.v4);

        userNameView = (TextView) itemView.findViewById(R.id.u5);
        timeView = (TextView) itemView.findViewById(R.id.t8);

        contentView = (TextView) itemView.findViewById(R.id.u0);

        // badgeView uses id wu, the same id that HeadImageHolder, HeadPostHolder and
        // HeadTextHolder read as unreadView.
        badgeView = itemView.findViewById(R.id.wu);
        moreView = itemView.findViewById(R.id.i5);
    }
}
