/*
 * Adapts PostAdapter's post rows to a list mode chosen by the type given at construction. Each
 * overridden hook reads that one type field: the holder layout, whether empty rows are hidden, the
 * text line limit and which row views stay visible. Types 18 to 20 form a compact mode across all
 * four hooks, types 11 to 15 change only visibility, and any other type falls through to
 * PostAdapter's behaviour or keeps its bound state.
 */
package com.milavia.joga.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

public class VideoListAdapter extends PostAdapter {

    private int type;

    public VideoListAdapter(DisplayMetrics metrics, TRPlayerView.PlayerStatusListener statusListener, int type) {
        super(metrics, statusListener);
        // Fixed for the adapter's life because no setter changes it, so one instance serves one
        // list mode.
        this.type = type;
    }

    @Override
    public int getDataCount() {
        // Reads entries from PostAdapter without a null check, so that list must exist before the
        // count is asked.
        return entries.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Delegates so the type-based layout choice below also applies to rows created through the
        // base adapter's item path.
        return inflateViewHolder(parent);
    }

    // Types 18, 19 and 20 use the single-column list layout.
    @Override
    protected PostViewHolder inflateViewHolder(ViewGroup parent) {
        switch (type) {
            case 18:
            case 20:
            case 19:
                return new PostViewHolder(inflater.inflate(R.layout.dd, parent, false));
            default:
                return super.inflateViewHolder(parent);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder data, int position) {
        // applyVisibility runs after the post binding, so its visibility settings are the last ones
        // applied to the row.
        super.bindItem(data, position);
        applyVisibility((PostViewHolder) data);
    }

    @Override
    protected boolean shouldHideEmpty() {
        // Example: type 19 returns false here, gets 1 from getMaxLines and the dd layout, while
        // type 11 gets true, 3 and the base layout.
        switch (type) {
            case 18:
            case 20:
            case 19:
                return false;
            default:
                return true;
        }
    }

    @Override
    protected int getMaxLines() {
        switch (type) {
            case 18:
            case 20:
            case 19:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Types 11 to 15 hide follow and more, and 14 and 15 also show the tag. Types 18 to 20 hide
     * everything but the more view. Other types keep what the post binding set.
     */
    private void applyVisibility(PostViewHolder holder) {
        switch (type) {
            case 11:
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                break;
            case 12:
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                break;
            case 13:
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                break;
            case 14:
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.categoryView.setVisibility(View.VISIBLE);
                break;
            case 15:
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.categoryView.setVisibility(View.VISIBLE);
                break;
            case 18:
            case 19:
            case 20:
                holder.avatarView.setVisibility(View.GONE);
                holder.userNameView.setVisibility(View.GONE);
                holder.followView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.categoryView.setVisibility(View.GONE);
                holder.likeButton.setVisibility(View.GONE);
                holder.commentsCountView.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.saveButton.setVisibility(View.GONE);
                holder.actionsLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
