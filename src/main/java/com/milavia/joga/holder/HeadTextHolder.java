/*
 * Caches the same author-row views as HeadPostHolder minus the content view: root, avatar, message
 * text, name, time and unread marker.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.view.TRHeadImageView;
import com.funny.joga.R;

public class HeadTextHolder extends BaseViewHolder {
    public View rootView;
    public TRHeadImageView avatarView;
    public TextView msgDataView;

    public TextView userNameView;
    public TextView timeView;

    public View unreadView;

    public HeadTextHolder(View itemView) {
        super(itemView);

        // All six ids match HeadPostHolder's, so a layout without u0 still works with this holder.
        rootView = itemView.findViewById(R.id.bb);
        avatarView = (TRHeadImageView) itemView.findViewById(R.id.im);
        msgDataView = (TextView) itemView.findViewById(R.id.v4);

        userNameView = (TextView) itemView.findViewById(R.id.u5);
        timeView = (TextView) itemView.findViewById(R.id.t8);

        unreadView = itemView.findViewById(R.id.wu);
    }
}
