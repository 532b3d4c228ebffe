/*
 * Caches an author row's root, avatar, action label, user name, time, content and unread marker.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.view.TRHeadImageView;
import com.funny.joga.R;

public class HeadPostHolder extends BaseViewHolder {
    public View rootView;
    public TRHeadImageView avatarView;
    public TextView actionView;

    public TextView userNameView;
    public TextView timeView;

    public TextView contentView;

    public View unreadView;

    public HeadPostHolder(View itemView) {
        super(itemView);

        // These ids (bb, im, v4, u5, t8, u0) are the same ones HeadCardHolder reads, but here v4
        // is treated as an action label rather than as message data.
        rootView = itemView.findViewById(R.id.bb);
        avatarView = (TRHeadImageView) itemView.findViewById(R.id.im);
        actionView = (TextView) itemView.findViewById(R.id.v4);

        userNameView = (TextView) itemView.findViewById(R.id.u5);
        timeView = (TextView) itemView.findViewById(R.id.t8);

        contentView = (TextView) itemView.findViewById(R.id.u0);

        unreadView = itemView.findViewById(R.id.wu);
    }
}
