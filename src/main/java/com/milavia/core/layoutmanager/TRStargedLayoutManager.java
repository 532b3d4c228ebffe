/*
 * Staggered grid layout manager that scales each scroll delta. It reports the caller's original
 * delta whenever the superclass consumes the whole scaled amount. It keeps scrolling exceptions
 * and layout index errors from reaching RecyclerView. Smooth scrolling snaps the target to the
 * start edge.
 */
package com.milavia.core.layoutmanager;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;

import com.milavia.components.log.Logger;

public class TRStargedLayoutManager extends StaggeredGridLayoutManager {
	/**
	 * Multiplier for each scroll delta; the value 1 leaves deltas unchanged.
	 */
	private double scale = 1;

	public TRStargedLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Example: dy 50 gives value 50. If the superclass consumes 50, dy (50) is returned; if it
		// stops at the edge after 20, 20 is returned.
		int value = (int) (scale * dy);
		int consumed = 0;
		try {
			// 这里调用父类的滚动方法实现RecyclerView的内部滚动
			consumed = super.scrollVerticallyBy(value, recycler, state);
		} catch (Exception e) {
			// 捕获滚动时抛出的异常
			Logger.logException(e);
			// Any exception is logged, and the step reports 0 consumed, so RecyclerView treats it
			// as moving nothing.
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
			// 这里调用父类的滚动方法实现RecyclerView的内部滚动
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
				return TRStargedLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}

			// -1 is SNAP_TO_START: the target item ends aligned to the top edge.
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
			// An IndexOutOfBoundsException from the superclass layout is dropped without logging;
			// other exceptions still propagate.
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			// LOOK: 等待解决
		}
	}

	@Override
	public void setOrientation(int orientation) {
		// invalidateSpanAssignments() always runs first, before the superclass receives the new value.
		invalidateSpanAssignments();
		super.setOrientation(orientation);
	}

}
