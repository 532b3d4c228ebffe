/*
 * Grid layout manager that scales each scroll request by a factor. When the superclass consumes
 * all of the scaled amount, it reports the caller's full distance. It keeps exceptions thrown
 * while scrolling or laying out from reaching RecyclerView. Smooth scrolling to a position uses a
 * scroller that snaps the target item to the start edge.
 */
package com.milavia.core.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;

import com.milavia.components.log.Logger;

public class TRLayoutManager extends GridLayoutManager {
    /**
     * Multiplier applied to each scroll delta; at 1 the delta passes through unchanged.
     */
    private double scale = 1;

    public TRLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The cast truncates toward zero; with scale 1 and dy 30, value is 30. If the superclass
        // consumes all 30 the method returns dy, otherwise it returns the smaller amount actually
        // consumed, e.g. 12 near the end of the list.
        int value = (int) (scale * dy);
        int consumed = 0;
        try {
            // 这里调用父类LinearLayoutManager的滚动方法实现RecyclerView的内部滚动
            consumed = super.scrollVerticallyBy(value, recycler, state);
        } catch (Exception e) {
            // 捕获滚动时抛出的异常
            Logger.logException(e);
            // Returning 0 tells RecyclerView that this step consumed nothing.
            return 0;
        } catch (OutOfMemoryError error) {
            // LOOK: 不做处理
            return 0;
        }

        if (consumed == value) {
            // 我们滑动的方向和系统消耗的方向一致，说明要么就是正在不断的向某个方向滑动，要么就是
            // 滑到边沿了
            return dy;
        } else {
            return consumed;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        int value = (int) (scale * dx);
        int consumed = 0;
        try {
            // 这里调用父类LinearLayoutManager的滚动方法实现RecyclerView的内部滚动
            consumed = super.scrollHorizontallyBy(value, recycler, state);
        } catch (Exception e) {
            // 捕获滚动时抛出的异常
            Logger.logException(e);
            return 0;
        }

        if (consumed == value) {
            // 我们滑动的方向和系统消耗的方向一致，说明要么就是正在不断的向某个方向滑动，要么就是
            // 滑到边沿了
            return dx;
        } else {
            return consumed;
        }

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return TRLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // -1 is LinearSmoothScroller.SNAP_TO_START, so the target item's top edge ends aligned
            // with the top of the list.
            @Override
            protected int getVerticalSnapPreference() {
                // 滚动结束时的对齐偏好
                return -1;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }
}
