/*
 * Caches the views of a video row: avatar, content, user name, time, like and status labels, reply
 * and delete views, and the row itself as contentLayout.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class VideoHolder extends BaseViewHolder {
    public View itemView;

    public TRImageView avatarView;
    public TextView contentText;

    public TextView userNameText;
    public TextView timeText;
    public TextView likeText;
    public TextView statusText;

    public View replyView;
    public View deleteView;
    /** The row itself, highlighted while the row is long-pressed. */
    public View contentLayout;

    public VideoHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        // contentLayout is the same object as itemView, so anything applied to it applies to the
        // whole row.
        contentLayout = itemView;

        // Shares the avatar and content ids with VideoInfoHolder, so both layouts use them.
        avatarView = (TRImageView) itemView.findViewById(R.id.hc);
        contentText = (TextView) itemView.findViewById(R.id.v4);

        userNameText = (TextView) itemView.findViewById(R.id.s0);
        timeText = (TextView) itemView.findViewById(R.id.v1);
        // The like, status and reply ids here (ud, ue, uf) differ from the t3, t4 and uc that
        // VideoInfoHolder reads. Only hc, v4, s0 and v1 are shared between the two.
        likeText = (TextView) itemView.findViewById(R.id.ud);
        statusText = (TextView) itemView.findViewById(R.id.ue);
        replyView = itemView.findViewById(R.id.uf);

        // hv here and hu in VideoInfoHolder are distinct ids for the delete view.
        deleteView = itemView.findViewById(R.id.hv);
    }
}
