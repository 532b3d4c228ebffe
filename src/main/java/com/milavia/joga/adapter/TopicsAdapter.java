/*
 * Shows a ranked list of topics, numbered from 1, with the top three ranks in bold and in their
 * own colors. Instances come from create. setTopics supplies the data and setClickListener one
 * listener shared by all rows.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRRmdEntry;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.FooterHolder;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so counting works before setTopics. setTopics can still set it to
     * null, which getDataCount treats as zero rows.
     */
    private List<TRRmdEntry> topics = new ArrayList<>();
    private View.OnClickListener listener;

    private TopicsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public static TopicsAdapter create(Context context) {
        return new TopicsAdapter(context);
    }

    public void setTopics(List<TRRmdEntry> topics) {
        this.topics = topics;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return null == topics ? 0 : topics.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.da, parent, false);
        return new FooterHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        FooterHolder h = (FooterHolder) holder;
        int color;
        // The tag is the row position, which the shared listener uses to find the topic.
        h.clickArea.setTag(position);
        h.clickArea.setOnClickListener(listener);
        // 前三名加粗并使用不同颜色
        switch (position) {
            // Every case sets both the color and the typeface, so a recycled row never carries
            // bold text into ranks past three.
            case 0:
                color = R.color.d0;
                h.rankView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 1:
                color = R.color.d8;
                h.rankView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                color = R.color.da;
                h.rankView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                color = R.color.bx;
                h.rankView.setTypeface(Typeface.DEFAULT);
                break;
        }
        // color holds a resource id, which is resolved to an actual color here.
        h.rankView.setTextColor(context.getResources().getColor(color));
        // The rank is the position plus one; for example, position 0 shows "1" in bold R.color.d0,
        // and position 3 shows "4" in regular R.color.bx.
        h.rankView.setText(String.valueOf(position + 1));
        h.titleView.setText(topics.get(position).getTopicName());
    }
}
