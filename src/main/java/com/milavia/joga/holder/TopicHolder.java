/*
 * Holds a TRTopicView with its divider and more view. The cast fails at construction if ro is not
 * a TRTopicView.
 */
package com.milavia.joga.holder;

import android.view.View;

import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.view.TRTopicView;
import com.funny.joga.R;

public class TopicHolder extends BaseViewHolder {
    public TRTopicView topicView;
    public View divider;
    public View moreView;

    public TopicHolder(View itemView) {
        super(itemView);
        topicView = (TRTopicView) itemView.findViewById(R.id.ro);
        divider = itemView.findViewById(R.id.g7);
        moreView = itemView.findViewById(R.id.rg);
    }
}
