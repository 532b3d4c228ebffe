/*
 * Holds the views of a row that pairs an author header (avatar, tips, name, time) with content, a
 * cover image, a play icon, a comment label, article text and a follow button. Every lookup
 * happens once, in the constructor.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.view.TRHeadImageView;
import com.funny.joga.R;

public class HeadImageHolder extends BaseViewHolder {
    public View headerView;
    public TRHeadImageView avatarView;
    public TextView tipsView;

    public TextView userNameView;
    public TextView timeView;

    public TextView contentView;

    public TRImageView coverImageView;
    public ImageView playIconView;
    public TextView commentView;
    public TextView articleTextView;
    public View followButtonView;

    public View unreadView;

    /**
     * findViewById returns null instead of throwing when an id is absent, so a layout without one
     * of these ids leaves that field null. A wrong cast type, by contrast, fails here immediately.
     */
    public HeadImageHolder(View itemView) {
        super(itemView);

        headerView = itemView.findViewById(R.id.nu);
        avatarView = (TRHeadImageView) itemView.findViewById(R.id.im);
        tipsView = (TextView) itemView.findViewById(R.id.v4);

        // The name, time and content ids here (t2, us, to) differ from the u5, t8 and u0 used by
        // HeadPostHolder, so the two holders cannot share one layout.
        userNameView = (TextView) itemView.findViewById(R.id.t2);
        timeView = (TextView) itemView.findViewById(R.id.us);

        contentView = (TextView) itemView.findViewById(R.id.to);

        // The coverImageView must be a TRImageView and the icon a plain ImageView.
        coverImageView = (TRImageView) itemView.findViewById(R.id.ip);
        playIconView = (ImageView) itemView.findViewById(R.id.xl);
        commentView = (TextView) itemView.findViewById(R.id.sx);
        articleTextView = (TextView) itemView.findViewById(R.id.article_text);
        followButtonView = itemView.findViewById(R.id.rb);

        // wu is the id that HeadCardHolder reads as badgeView.
        unreadView = itemView.findViewById(R.id.wu);
    }
}
