/*
 * Caches the same kinds of row views as VideoHolder, with contentLayout again being the row
 * itself.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.funny.joga.R;

public class VideoInfoHolder extends BaseViewHolder {
    public View itemView;

    public TRImageView avatarView;
    public TextView contentText;

    public TextView userNameText;
    public TextView timeText;
    public TextView likeText;
    public TextView statusText;
    /**
     * replyView is a TextView here but a plain View in VideoHolder, so uc must be a TextView in
     * this layout.
     */
    public TextView replyView;

    public View deleteView;
    /** The row itself, highlighted while the row is long-pressed or opened from a message. */
    public View contentLayout;

    public VideoInfoHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        contentLayout = itemView;

        avatarView = (TRImageView) itemView.findViewById(R.id.hc);
        contentText = (TextView) itemView.findViewById(R.id.v4);

        userNameText = (TextView) itemView.findViewById(R.id.s0);
        timeText = (TextView) itemView.findViewById(R.id.v1);
        likeText = (TextView) itemView.findViewById(R.id.t3);
        statusText = (TextView) itemView.findViewById(R.id.t4);
        replyView = (TextView) itemView.findViewById(R.id.uc);

        deleteView = itemView.findViewById(R.id.hu);
    }
}
