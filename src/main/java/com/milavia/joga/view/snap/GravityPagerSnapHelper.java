package com.milavia.joga.view.snap;

import android.support.v7.widget.RecyclerView;

/**
 * A GravitySnapHelper that moves at most one item per fling, like a pager.
 */
public class GravityPagerSnapHelper extends GravitySnapHelper {
    public GravityPagerSnapHelper(int gravity, boolean snapLastItem, SnapListener listener) {
        super(gravity, snapLastItem, listener);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        android.view.View current = findSnapView(layoutManager);
        if (current == null) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(current);
        int target = velocityX > 0 ? position + 1 : velocityX < 0 ? position - 1 : position;
        return Math.max(0, Math.min(layoutManager.getItemCount() - 1, target));
    }
}
