/*
 * Converts the dp gap to pixels once, in the constructor, and puts it on the side facing the next
 * item, right or bottom depending on whether the layout manager scrolls horizontally.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milavia.components.utils.MiscUtils;

/**
 * A gap of the given dp after every item but the last, across the list's direction of travel.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacingItemDecoration(Context context, float dp) {
        space = MiscUtils.dp2px(context, dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the item's adapter position with the state's item count, e.g. with 5 items only
        // position 4 gets no gap.
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A list with no layout manager yet counts as vertical, so the gap goes under the item.
        boolean horizontal = manager != null && manager.canScrollHorizontally();
        if (!last) {
            if (horizontal) {
                outRect.right = space;
            } else {
                outRect.bottom = space;
            }
        }
    }
}
