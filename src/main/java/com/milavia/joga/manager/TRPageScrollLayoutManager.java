/*
 * Makes a RecyclerView page through its items, snapping to whole multiples of the view's height or
 * width. attach wires this manager and its listeners to the view. ScrollStateListener accumulates
 * absolute offsets in scrollX and scrollY, and TouchTracker records where each gesture began.
 * FlingListener picks the target page and animates to it with one shared ValueAnimator. The update
 * listener scrolls the view toward the animated value, and ScrollEndListener reports the settled
 * page to the PageSettledListener.
 */
package com.milavia.joga.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.milavia.components.utils.AppState;
import com.milavia.components.utils.MiscUtils;
import com.milavia.joga.adapter.PhotoAdapter;
import com.milavia.joga.view.TRRefreshRecycleView;

/**
 * Description: 固定大小的滚动布局
 */

public class TRPageScrollLayoutManager extends LinearLayoutManager {
    private int touchStartY = 0, scrollY = 0;//offset of scrollY
    private int touchStartX = 0, scrollX = 0;//offset of scrollX

    private View scrollTarget;

    private RecyclerView recyclerView = null;//keep reference of attached recyclerView

    //listeners
    private ScrollStateListener scrollListener = new ScrollStateListener();
    private FlingListener flingListener = new FlingListener();
    private TouchTracker touchTracker = new TouchTracker();
    private View.OnTouchListener touchListener;//outerTouchListener
    private TRRefreshRecycleView.LoadMoreListener refreshListener;

    private ValueAnimator settleAnimator = null;
    private int startPage;//startPage
    private float pixelScale;//pixel scale
    private boolean pendingInit;//whether the start page offset still has to be added to the scroll offsets
    private boolean scrollEnabled = true;

    private PageSettledListener pageListener;

    public interface PageSettledListener {
        void onPageSettled(int newPage, int pageCount);
    }

    public void setPageListener(PageSettledListener listener){
        this.pageListener = listener;
    }

    public TRPageScrollLayoutManager(Context context) {
        super(context);
    }

    /**
     * Must run before paging. It resets the tracked offsets, arms pendingInit so the first scroll
     * adds the start page, installs the listeners and sets this as the view's layout manager. The
     * offset argument goes to setOrientation, so it takes VERTICAL or HORIZONTAL.
     */
    public void attach(RecyclerView recyclerView, int page, int itemHeight, int offset) {
        touchStartY = 0;
        scrollY = 0;
        touchStartX = 0;
        scrollX = 0;
        startPage = page;
        pendingInit = true;
        this.recyclerView = recyclerView;
        this.pixelScale = MiscUtils.dp2pxFromSystem(itemHeight);
        recyclerView.setOnFlingListener(flingListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchTracker);
        setOrientation(offset);
        recyclerView.setLayoutManager(this);

        if (this.settleAnimator != null) {
            this.settleAnimator.cancel();
        }
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }


    /**
     * Uses the adapter's item count, or PhotoAdapter's last item position for that adapter type; 0
     * when there is no view or adapter.
     */
    public int getPageCount() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                int count = adapter.getItemCount();
                if (adapter instanceof PhotoAdapter){
                    count = ((PhotoAdapter) adapter).getLastItemPosition();
                }
                return count;
            }
        }
        return 0;
    }

    //get current page
    private int getCurrentPage() {
        // Integer division gives the page at the top or left edge: scrollY 2500 with height 1000
        // is page 2. A view of zero size would divide by zero.
        if (getOrientation() == VERTICAL) {
            return scrollY / recyclerView.getHeight();
        } else {
            return scrollX / recyclerView.getWidth();
        }
    }

    //touch listener
    public class TouchTracker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The offset at ACTION_DOWN is the reference ScrollStateListener uses to tell which
            // way the gesture moved.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = scrollY;
                touchStartX = scrollX;
            }

            if (touchListener != null && recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                touchListener.onTouch(view, motionEvent);
            }

            // Returning false leaves the touch to the RecyclerView's own handling; the outer
            // listener sees touches only while the view is idle.
            return false;
        }
    }

    //记录滚动偏移，停止滚动时对齐到整页
    public class ScrollStateListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling stops, a synthetic fling of 1000 in the direction moved since
                // ACTION_DOWN makes FlingListener snap. Being under 1500, it moves forward only
                // past a fifth of the page going forward, or past four fifths going back.
                int distance = getOrientation() == VERTICAL ? scrollY - touchStartY : scrollX - touchStartX;
                if (getOrientation() == VERTICAL) {
                    flingListener.onFling(0, distance >= 0 ? 1000 : -1000);
                } else {
                    flingListener.onFling(distance >= 0 ? 1000 : -1000, 0);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // The first scroll event adds the start page to both offsets, so with startPage 3 and
            // height 1000, scrollY begins at 3000.
            if (pendingInit) {
                scrollY += startPage * view.getHeight();
                scrollX += startPage * view.getWidth();
                pendingInit = false;
            }

            scrollY += dy;
            scrollX += dx;

            // scrollTarget moves by the same amounts as the list; the end of a settle animation
            // resets it to 0, 0.
            if (scrollTarget != null) {
                scrollTarget.scrollBy(dx, dy);
            }

        }
    }

    //fling listener
    public class FlingListener extends RecyclerView.OnFlingListener {

        @Override
        public boolean onFling(int velocityX, int velocityY) {

            int p = getCurrentPage();
            int pageCount = getPageCount();
            int offset, startPoint, showSize;
            final int speed;

            if (getOrientation() == VERTICAL) {
                startPoint = scrollY;
                offset = scrollY;
                showSize = recyclerView.getHeight();
                speed = velocityY;
            } else {
                //horizontal
                offset = scrollX;
                startPoint = scrollX;
                showSize = recyclerView.getWidth();
                speed = velocityX;
            }

            // scrollOffset is how far into the current page the view sits. startPoint keeps the
            // offset from before the correction below.
            int scrollOffset = offset % showSize;
            //当前页超出页数时修正滚动偏移
            if (p > pageCount) {
                if (getOrientation() == VERTICAL) {
                    scrollY = Math.max(pageCount - 1, 0) * showSize + scrollOffset;
                } else {
                    scrollX = Math.max(pageCount - 1, 0) * showSize + scrollOffset;
                }
            }

            // p is clamped to the last page; with no pages it becomes -1 and isBottom is true.
            p = p >= pageCount ? pageCount - 1 : p;

            boolean isBottom = p >= pageCount - 1;

            // At the last page, a set refreshListener gets onLoadMore and no snap animation runs,
            // unless speed is exactly -1010.
            if (isBottom && refreshListener != null && speed != -1010) {
                refreshListener.onLoadMore();
                return true;
            }

            AppState.logPhoto("speed = " + speed + " ; scrollOffset = " + scrollOffset + " ; showSize = " + showSize + " ; offset = " + offset + " ; p = " + p);

            // Advances one page on a forward fling faster than 1500 or past a fifth of the page,
            // or on a slower backward fling still past four fifths; otherwise it settles on page
            // p. With height 1000 and scrollY 2300, speed 1000 targets 3000 and speed -1000
            // targets 2000.
            if (((speed > 0 && (speed > 1500 || scrollOffset > showSize / 5))
                    || (speed < 0 && speed > -1500 && scrollOffset > showSize * 4 / 5))
                    && !isBottom) {
                p++;
            }

            int endPoint = p * showSize;
            // A negative target, as with no pages, is raised to 0.
            if (endPoint < 0) {
                endPoint = 0;
            }

            AppState.logPhoto("onFling startPoint = " + startPoint + " ; endPoint = " + endPoint);

            // Already at the target offset, so there is nothing to animate and no settled
            // callback.
            if (endPoint == startPoint) {
                return true;
            }

            animatorEndListener.setPageCount(pageCount);
            if (settleAnimator == null) {
                settleAnimator = ValueAnimator.ofInt(startPoint, endPoint);
                settleAnimator.setDuration(200);
                settleAnimator.addUpdateListener(animatorUpdateListener);
                settleAnimator.addListener(animatorEndListener);
            } else {
                // The end listener is removed before cancel because cancelling a running
                // ValueAnimator fires onAnimationEnd, which would report a page for the aborted
                // run. The same 200 ms animator is then given new end points.
                settleAnimator.removeListener(animatorEndListener);
                settleAnimator.cancel();
                settleAnimator.addListener(animatorEndListener);
                settleAnimator.setIntValues(startPoint, endPoint);
            }

            if (settleAnimator != null) {
                settleAnimator.start();
            }

            return true;
        }
    }


    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Scrolls by the gap between the animated value and the tracked offset, and onScrolled
            // then adds the same amount. From scrollY 2300, a value of 2650 scrolls 350.
            int value = (int) animator.getAnimatedValue();
            if (getOrientation() == VERTICAL) {
                int offset = value - scrollY;
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, offset);
                }
            } else {
                int offset = value - scrollX;
                if (recyclerView != null) {
                    recyclerView.scrollBy(offset, 0);
                }
            }
        }
    };

    private class ScrollEndListener extends AnimatorListenerAdapter {
        /**
         * Page count taken when the fling began, reported with the settled page.
         */
        private int pageCount;

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }

            if (scrollTarget != null) {
                scrollTarget.scrollTo(0, 0);
            }

            if (pageListener != null){
                pageListener.onPageSettled(getCurrentPage(), pageCount);
            }
        }
    }

    private ScrollEndListener animatorEndListener = new ScrollEndListener();
}
