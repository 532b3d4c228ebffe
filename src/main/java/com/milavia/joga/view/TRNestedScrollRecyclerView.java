/*
 * A pull-to-refresh container that wraps one list, inside a FrameLayout, and adds an elastic drag
 * at the list's ends. initRecycleView creates the list once and chooses the grid or staggered
 * layout manager from gridType; setAdapter passes the load-more state and the form and staggered
 * tags to a BaseAdapter and keeps one data observer on it. onLayout records the list's rest
 * bounds, and the rest bounds of views added by setMoveViews. While a drag continues past the
 * list's edge, dispatchTouchEvent lays the list and those views out shifted by half the drag;
 * restoreViews puts them back and animates the return. setRefreshing(true) shows the indicator
 * only after 200 ms, through refreshRunnable.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.milavia.components.log.Logger;
import com.milavia.components.utils.MiscUtils;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.core.layoutmanager.TRLayoutManager;
import com.milavia.core.layoutmanager.TRStargedLayoutManager;
import com.milavia.core.view.TRRecycleView;
import com.milavia.core.view.system.TRNestedScrollRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TRNestedScrollRecyclerView extends TRNestedScrollRefreshLayout {

    /**
     * Replaced by each setDivider call, but the earlier decorations stay on the list, so repeated
     * calls add up.
     */
    private DividerItemDecoration itemDecoration;
    /**
     * Both managers are built once in initRecycleView; setRowCount replaces only the grid one.
     */
    TRLayoutManager layoutManager;
    TRStargedLayoutManager stagedLayoutManager;
    /**
     * Set by setRefreshing and read by refreshRunnable, so a refresh ended within the 200 ms delay
     * never shows the indicator.
     */
    protected boolean refreshing = false;
    TRNestedScrollRefreshLayout.OnRefreshListener refreshListener;
    ScrollListener scrollListener;
    LoadMoreListener loadMoreListener;
    TRRecycleView recycleView;
    View emptyView;
    View footerView;
    /**
     * Updated only when the adapter passed to setAdapter is a BaseAdapter.
     */
    BaseAdapter adapter;
    /**
     * The only child this layout adds in init; it holds the list.
     */
    FrameLayout frameLayout;
    protected LayoutInflater layoutInflater;
    /**
     * 100 dp converted to pixels with the application context during init.
     */
    int offsetPx = 0;
    /**
     * Baseline for the elastic drag. It is set on down and on each event passed to children, and
     * left unchanged while the list is shifted, so the shift follows the whole drag from where the
     * edge was reached.
     */
    private float lastTouchY;
    /**
     * Down position used by onInterceptTouchEvent to measure the 10 px vertical slop.
     */
    private float touchStartY;
    private boolean gridType = false;
    private boolean formTag = false;
    DispatchTouchListener dispatchTouchListener;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Paired with dataObserver so the observer is removed from the adapter it was registered on.
     */
    private RecyclerView.Adapter observedAdapter;
    /**
     * When true, initRecycleView returns the list without changing its layout manager;
     * setLayoutManager sets it, and setRowCount clears it.
     */
    private boolean customLayoutManager = false;

    /**
     * Shows the indicator only if refreshing is still true when it runs.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                showRefreshing();
            }
        }
    };

    /**
     * Span count for both layout managers when they are created, and again through setRowCount.
     */
    protected int rowCount = 1;
    private boolean lockInLast = false;

    private boolean loadMoreEnabled, loadMoreComplete, loadingMore;

    /**
     * Span count sent with the complete flag; the one-argument setLoadMoreComplete leaves it as it
     * is.
     */
    private int loadMoreCount = 1;
    /**
     * Reaches an adapter only in setAdapter, so a change afterwards does not affect the adapter
     * already set.
     */
    private boolean stagedTag = false;

    // 记录列表初始的位置
    private Rect contentBounds = new Rect();

    // 记录其他View或者ViewGroup初始的位置
    private List<View> moveViews = new ArrayList<>();
    /**
     * Read by index alongside moveViews; entry i is the rest position of the moveViews entry i,
     * or null until it is recorded.
     */
    private List<Rect> moveViewBounds = new ArrayList<>();
    // 标志列表当前是否被拉动偏移
    private boolean moved = false;

    // 标志事件是否交给子View处理
    private boolean released = false;
    // 是否允许在底部回弹 default true
    private boolean bottomPullEnabled = true;

    // 是否允许在顶部回弹 default false
    private boolean topPullEnabled = false;

    /**
     * The application context, used for inflation, the layout managers and the dp conversion.
     */
    private Context context;


    /**
     * Goes through the three-argument constructor, which passes only context and attrs to the
     * parent.
     */
    public TRNestedScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRNestedScrollRecyclerView(Context context) {
        super(context);
        // The layout's own setup follows the parent constructor, so the list does not exist while
        // that constructor runs.
        this.context = context.getApplicationContext();
        init();
    }

    public TRNestedScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Called at the start of every ACTION_DOWN, before the edge and drag checks.
     */
    public void setDispatchTouchListener(DispatchTouchListener dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }

    public interface DispatchTouchListener {
        void onDispatchTouch();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (recycleView != null) {
            recycleView.setVerticalScrollBarEnabled(enable);
        } else {
            super.setVerticalScrollBarEnabled(enable);
        }
    }


    /**
     * Passes the lock-in-last option to the list.
     *
     * @param boo To lock.
     */
    public void setLockInLast(boolean boo) {
        // The value is stored as well as passed on to the list.
        this.lockInLast = boo;
        if (recycleView != null) {
            recycleView.setLockInLast(boo);
        }
    }

    /**
     * Sets whether a grid layout is used instead of a staggered one.
     *
     * @param flag Whether to use the grid layout
     */
    public void setGirdType(boolean flag) {
        // Only stores the flag; it takes effect the next time initRecycleView runs, for example on
        // the next layout or touch, or at the next setRowCount.
        gridType = flag;
    }

    /**
     * Set the form type
     *
     * @param tag Form type
     */
    public void setFormTag(boolean tag) {
        // Reaches an adapter only at the next setAdapter call.
        formTag = tag;
    }

    /**
     * get the form type
     *
     * @return
     */
    public boolean getIsTag() {
        return formTag;
    }

    /**
     * Creates the list and both layout managers only on the first call. Every call reapplies the
     * manager chosen by gridType, unless a custom manager was set. onLayout, dispatchTouchEvent, getScrollView and the edge checks
     * all call this as a getter, so each of those calls resets the list's layout manager too.
     */
    protected View initRecycleView(Context context) {
        // Inflated once with no parent; init puts it inside frameLayout.
        if (recycleView == null) {
            recycleView = (TRRecycleView) LayoutInflater.from(context).inflate(com.funny.joga.R.layout.eo, null);
            recycleView.setVerticalScrollBarEnabled(false);
            recycleView.setFadingEdgeLength(0);
            recycleView.setHasFixedSize(false);
            //适用于嵌套刷新功能
            recycleView.setNestedScrollingEnabled(false);
            //Staggered, vertical
            stagedLayoutManager = new TRStargedLayoutManager(rowCount, 1);
            //GridLayoutMananger
            layoutManager = new TRLayoutManager(context, rowCount);
            // Neither this layout nor the list lets descendants take focus.
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            recycleView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if (customLayoutManager) {
            return recycleView;
        }
        if (gridType) {
            if (recycleView != null) {
                try {
                    // A failure to set the manager is logged, and the list is still returned.
                    recycleView.setLayoutManager(layoutManager);
                    recycleView.setTypeForLayout(true);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            // The staggered manager and its gap strategy are applied again on every call, not only
            // at creation.
            stagedLayoutManager.setGapStrategy(0);
            recycleView.setStragedLayoutManager(stagedLayoutManager);
            recycleView.setTypeForLayout(false);
        }
        return recycleView;
    }

    /**
     * get frameLayout
     *
     * @return
     */
    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * get layoutManager
     *
     * @return
     */
    public TRLayoutManager getLayoutManager() {
        return layoutManager;
    }

    private void init() {
        // The refresh indicator's end target is set at construction; the setProgressPosition
        // methods can change it.
        setProgressViewEndTarget(false, 320);
        offsetPx = MiscUtils.dp2px(this.context, 100.0F);
        layoutInflater = LayoutInflater.from(this.context);
        frameLayout = new FrameLayout(this.context);
        // Builds the list and its managers before any adapter or option setter can be called.
        frameLayout.addView(initRecycleView(this.context));
        addView(frameLayout);
    }

    /**
     * Calls the parent directly because this class's setRefreshing(true) would only post
     * refreshRunnable again.
     */
    private void showRefreshing() {
        super.setRefreshing(true);
    }

    /**
     * Gets the adapter.
     *
     * @return the last {@link BaseAdapter} set, or null.
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * The load-more flags, span count and both tags are pushed to a BaseAdapter before the list
     * receives it.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (adapter instanceof BaseAdapter) {
            this.adapter = ((BaseAdapter) adapter);
            ((BaseAdapter) adapter).setLoadMoreEnable(this.loadMoreEnabled);
            ((BaseAdapter) adapter).setLoadMoreComplete(this.loadMoreComplete, this.loadMoreCount);
            ((BaseAdapter) adapter).setStaggeredTag(stagedTag);
            ((BaseAdapter) adapter).setFormTag(formTag);

        }
        if (recycleView != null) {
            try {
                // A failure while attaching is logged, and the observer is still moved to the new
                // adapter.
                recycleView.setAdapter(adapter);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Hides the footer view if one has been assigned.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        // Unregisters the previous adapter first, so only one adapter reports to this layout.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        if (adapter != null) {
            // One observer is kept on the current adapter; any full data-set change clears the
            // loading-more flag.
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setLoadMore(false);
                    super.onChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            };
            adapter.registerAdapterDataObserver(dataObserver);
            observedAdapter = adapter;
        }
    }

    /**
     * first visible item position
     *
     * @return
     */
    public int getFirstVisibleItem() {
        // Always asks the grid manager, even while the staggered one is attached.
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Positions from the staggered layout manager
     *
     * @return
     */
    public int[] getStaggeredFirstPositions() {
        // Returns one position per span, in an array sized from the staggered manager's span
        // count.
        int[] firstVisibleItems = stagedLayoutManager.findFirstVisibleItemPositions(new int[stagedLayoutManager.getSpanCount()]);
        return firstVisibleItems;
    }

    /**
     * Sets the refresh indicator end position to 64dp plus the offset
     *
     * @param offset
     */
    public void setProgressPosition(float offset) {
        // The offset is in pixels and 64 dp is added to it. Example: offset 20 at density 2 gives
        // 20 + 128 = 148.
        setProgressViewEndTarget(false, (int) (offset + 64 * getResources().getDisplayMetrics().density));
    }

    public void setProgressPosition(int start, float end) {
        // start is used as it is; only the end position gets the 64 dp added.
        setProgressViewOffset(false, start, (int) (end + 64 * getResources().getDisplayMetrics().density));
    }

    /**
     * Equal distance divider
     */
    public void setDivider() {
        this.setDivider(-1);
    }

    /**
     * Equal distance divider
     *
     * @param density
     */
    public void setDivider(int density) {
        if (recycleView != null) {
            // Each call adds a new decoration on top of any earlier ones.
            itemDecoration = new DividerItemDecoration(density);
            recycleView.addItemDecoration(itemDecoration);
        }

    }

    /**
     * set Custom layoutManager
     *
     * @param layoutManager
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // Later initRecycleView calls, for example on any touch, keep this manager in place.
        customLayoutManager = true;
        // Marks the list as using a non-staggered layout, the same marking the grid branch of
        // initRecycleView uses.
        recycleView.setLayoutManager(layoutManager);
        recycleView.setTypeForLayout(true);
    }


    public int getRowCount() {
        return rowCount;
    }

    /**
     * Set the number of columns
     *
     * @param rowCount
     */
    public void setRowCount(int rowCount) {
        // Switches back to the built-in managers. A new grid manager is made on every call, while
        // the staggered manager is reused with its span count updated.
        this.rowCount = rowCount;
        customLayoutManager = false;
        layoutManager = new TRLayoutManager(context, rowCount);
        if (!gridType) {
            recycleView.setStragedLayoutManager(stagedLayoutManager);
            recycleView.setTypeForLayout(false);
            stagedLayoutManager.setSpanCount(rowCount);
        } else {
            recycleView.setLayoutManager(layoutManager);
            recycleView.setTypeForLayout(true);
            // Headers and footers fill a whole row, and other items take one span. Example: with
            // rowCount 3, a header gets span size 3 and each item gets 1; with no adapter, every
            // position gets 1.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter != null) {
                        boolean boo = adapter.isHeader(position) || adapter.isFooter(position);
                        int spanSize = boo ? layoutManager.getSpanCount() : 1;
                        return spanSize;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Gets the recyclerView
     *
     * @return
     */
    public View getScrollView() {
        return initRecycleView(context);
    }

    @Override
    public boolean canChildScrollUp() {
        // Below API 14 the check uses the list's own positions. From API 14 it asks the list
        // whether it can scroll up.
        if (Build.VERSION.SDK_INT < 14) {
            if (getScrollView() instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) getScrollView();
                if (absListView.getChildCount() > 0) {
                    return absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop();
                } else {
                    return false;
                }
            } else if (getScrollView() instanceof RecyclerView) {
                if (gridType) {
                    // In grid mode the list counts as scrolled whenever the first completely
                    // visible item is not position 0.
                    return getFirstVisibleItem() == 0 ? false : true;
                } else {
                    int[] firstPositions = getStaggeredFirstPositions();
                    return firstPositions == null ? false : true;
                }
            } else {
                // Any other view type counts as scrolled when its scroll offset is positive.
                return getScrollView().getScrollY() > 0;
            }
        } else {
            return getScrollView().canScrollVertically(-1);
        }
    }

    @Override
    public void setOnRefreshListener(TRNestedScrollRefreshLayout.OnRefreshListener listener) {
        // Kept here as well as passed to the parent.
        super.setOnRefreshListener(listener);
        this.refreshListener = listener;
    }

    /**
     * Enables or disables pull to refresh.
     *
     * @param isEnable
     */
    public void setRefreshEnable(boolean isEnable) {
        // Disabling the layout turns off pull-to-refresh.
        setEnabled(isEnable);
    }

    public boolean getIsLoading() {
        return refreshing;
    }

    @Override
    public void setRefreshing(boolean b) {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (b) {
            if (footerView != null) {
                footerView.setVisibility(GONE);
            }

        }
        initRecycleView(context).setVisibility(View.VISIBLE);
        this.refreshing = b;
        // Stopping takes effect at once. Starting is delayed 200 ms, and each true call posts its
        // own runnable.
        if (!b) {
            super.setRefreshing(b);
        } else {
            postDelayed(refreshRunnable, 200);
        }
    }

    /**
     * Unlike the bottom check elsewhere, this fires onLoadMore at once, not posted, and does not
     * check loadMoreComplete.
     */
    public void setOnScrollChangeListener(NestedScrollView scrollView) {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (loadMoreListener != null && loadMoreEnabled) {
                    // The bottom is matched exactly: content height minus the scroll view's
                    // height. Example: 2400 px of content in an 800 px view fires only at scrollY
                    // 1600.
                    if ((scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * LoadMore listener.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * set LoadMoredListener
     *
     * @param loadMoreListener
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // Installing a listener switches load more on and marks it not complete, keeping the
        // current span count.
        this.loadMoreListener = loadMoreListener;
        setLoadMoreEnable(true);
        setLoadMoreComplete(false, this.loadMoreCount);
    }

    /**
     * Scroll listener
     */
    public interface ScrollListener {

    }

    /**
     * Set up the scroll
     *
     * @param scrollListener
     */
    public void setOnScrollListener(ScrollListener scrollListener) {
        // Only stored; nothing in this class calls the listener.
        this.scrollListener = scrollListener;
    }

    /**
     * Sets the data load is complete (whether there is more data to load)
     *
     * @param complete whether the data has been loaded.
     */
    public void setLoadMoreComplete(boolean complete, int loadMoreSpanCount) {
        // Both values are stored, so the next setAdapter sends the same pair.
        this.loadMoreComplete = complete;
        this.loadMoreCount = loadMoreSpanCount;
        if (adapter != null) {
            adapter.setLoadMoreComplete(complete, loadMoreSpanCount);
        }
    }

    /**
     * Set the data load is complete
     *
     * @param complete
     */
    public void setLoadMoreComplete(boolean complete) {
        // The adapter receives span count 1, but the stored loadMoreCount stays as it was for
        // later adapters.
        this.loadMoreComplete = complete;
        if (adapter != null) {
            adapter.setLoadMoreComplete(complete, 1);
        }
    }

    /**
     * Sets whether the data type is staggered list
     *
     * @param tag
     */
    public void setIsStragedTag(boolean tag) {
        this.stagedTag = tag;
    }

    /**
     * Get Load complete
     *
     * @return
     */
    public boolean getLodeMoreComplete() {
        return loadMoreComplete;
    }

    /**
     * Enables or disables load more
     *
     * @param enable
     */
    public void setLoadMoreEnable(boolean enable) {
        // Stored first, so a later setAdapter passes the same value.
        this.loadMoreEnabled = enable;
        if (adapter != null) {
            adapter.setLoadMoreEnable(this.loadMoreEnabled);
        }
    }

    /**
     * Clears the loading more flag when loading is false
     *
     * @param loading
     */
    public void setLoadMore(boolean loading) {
        // Passing true leaves the flag unchanged.
        if (!loading) {
            loadingMore = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getY() - touchStartY) > 10) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return super.onInterceptTouchEvent(event);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        super.onLayout(changed, left, top, width, height);
        //获取到列表
        View listView = initRecycleView(context);

        //将初始的listView的坐标大小保存
        contentBounds.set(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());


        //判断其他View或者ViewGroup是否发生改变，此监听回调在onLayout之后
        while (moveViewBounds.size() < moveViews.size()) {
            moveViewBounds.add(null);
        }
        for (int i = 0; i < moveViews.size(); i++) {
            // A one-shot listener is added to every view on each layout. It saves the view's
            // bounds when that view is next laid out, then removes itself.
            moveViews.get(i).addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    //将初始的其他View或者ViewGroup的坐标大小保存
                    Rect rect = new Rect();
                    rect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // indexOf finds the first match, so a view registered twice fills only its
                    // first slot; the second slot stays null and that entry is never moved.
                    int index = moveViews.indexOf(v);
                    if (index >= 0) {
                        moveViewBounds.set(index, rect);
                    }
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    /**
     * Dispatches the event, logging any exception or OutOfMemoryError
     *
     * @param ev
     * @return
     */
    public boolean dispatchTouchEventSafely(MotionEvent ev) {
        // Any Exception or OutOfMemoryError from dispatch is logged, and the event is reported as
        // not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.logException(e);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dispatchTouchListener != null) {
            // Runs on every down, even when the touch is outside the list's bounds.
            dispatchTouchListener.onDispatchTouch();
        }
        // Also reapplies the layout manager, so this runs on every touch event.
        View scrollView = initRecycleView(context);
        if (scrollView == null) {
            return dispatchTouchEventSafely(ev);
        }
        // A touch at or beyond the list's recorded top or bottom edge goes straight to the parent,
        // after any shifted views are put back. Example: with bounds top 0 and bottom 1200, y =
        // 1200 counts as outside.
        boolean enableBound = ev.getY() >= contentBounds.bottom || ev.getY() <= contentBounds.top;
        if (enableBound) {    //边界外交给super
            if (moved) {
                restoreViews();
            }
            return dispatchTouchEventSafely(ev);
        }

        switch (ev.getAction()) {
            // A down only records the baseline and then takes the drag check below with totalY 0.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            // A move goes on to the drag check below; only down and move reach it.
            case MotionEvent.ACTION_MOVE:
                break;
            // An up reaches the children only if the last move was already handed to them;
            // otherwise they get a cancel, so the gesture they saw start still ends.
            case MotionEvent.ACTION_UP:
                if (moved) {
                    restoreViews();
                }
                if (released) {
                    return dispatchTouchEventSafely(ev);
                }
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEventSafely(cancel);
                cancel.recycle();
                return true;
            default:
                // Cancel and pointer events go straight to the children.
                return dispatchTouchEventSafely(ev);
        }

        //最终移动距离
        int totalY = (int) (ev.getY() - lastTouchY);

        //处于列表顶部或底部，同时继续拉动列表，这种情况需要移动列表&记录移动状态(回弹)
        if (!isRefreshing() && (isAtTop() && totalY > 0 || isAtBottom() && totalY < 0 || isAtTop() && isAtBottom())) {

            //经过系数，移动的距离减小
            int moveY = (int) (totalY * 0.5f);

            //按偏移量重新布局列表和其他View
            scrollView.layout(contentBounds.left,
                    contentBounds.top + moveY,
                    contentBounds.right,
                    contentBounds.bottom + moveY);


            // isAtTop always returns false here, because topPullEnabled never changes in this
            // class, so only a pull at the bottom shifts the views. Example: at the bottom, a drag
            // 80 px above lastTouchY gives moveY -40, and the list and each view with recorded
            // bounds are laid out 40 px above rest. A view whose bounds are still null is left in
            // place.
            for (int i = 0; i < moveViews.size(); i++) {
                if (moveViews.get(i) != null && i < moveViewBounds.size() && moveViewBounds.get(i) != null) {
                    moveViews.get(i).layout(moveViewBounds.get(i).left,
                            moveViewBounds.get(i).top + moveY,
                            moveViewBounds.get(i).right,
                            moveViewBounds.get(i).bottom + moveY);
                }

            }
            // While shifted, the move is consumed and never reaches the children; released false
            // makes a later up reach them only as a cancel.
            moved = true;
            released = false;
            return true;
        } else {//处于列表中部 ，移动事件交给子孙记录(回弹)
            // The baseline moves with each event passed on, so a later pull past the edge is
            // measured from where the edge was reached.
            lastTouchY = ev.getY();
            moved = false;
            released = true;
            restoreViews();
            return dispatchTouchEventSafely(ev);
        }
    }

    private void restoreViews() {
        View listView = initRecycleView(context);
        // The list is fetched, with its manager reapplied, even when nothing was shifted.
        if (!moved) return;

        for (int i = 0; i < moveViews.size(); i++) {
            if (i < moveViewBounds.size() && moveViewBounds.get(i) != null) {
                {
                    int top = moveViews.get(i).getTop();
                    int bottom = moveViewBounds.get(i).top;
                    // The view is laid out at rest straight away, and the animation starts at the
                    // old offset and moves to zero, so it appears to slide back over 400 ms.
                    // Example: a current top of 960 with a rest top of 1000 animates from -40 to
                    // 0.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, top - bottom, 0);
                    animation.setDuration(400);
                    moveViews.get(i).startAnimation(animation);
                    moveViews.get(i).layout(moveViewBounds.get(i).left, moveViewBounds.get(i).top, moveViewBounds.get(i).right, moveViewBounds.get(i).bottom);

                }
            }
        }
        {
            // The list gets the same slide back to its recorded rest bounds.
            int top = listView.getTop();
            int bottom = contentBounds.top;
            TranslateAnimation animation = new TranslateAnimation(0, 0, top - bottom, 0);
            animation.setDuration(400);
            listView.startAnimation(animation);
            listView.layout(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
        }
        // Cleared only after everything is back at rest, so a second call does nothing.
        moved = false;
    }

    /**
     * 判断列表是否在最顶部
     *
     * @return
     */

    private boolean isAtTop() {
        // Returns false at once while top pulling is off.
        if (!topPullEnabled) return false;

        RecyclerView recyclerView = (RecyclerView) initRecycleView(context);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A list with no adapter counts as being at the top.
        if (adapter == null)
            return true;
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 || adapter.getItemCount() == 0) {
            // Position 0 counts as the top only if its view's top is not above the list; with no
            // children the top is taken as 0.
            int firstTop = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0).getTop() : 0;
            return firstTop >= 0;
        } else
            return false;
    }

    /**
     * 判断列表是否在最底部
     *
     * @return
     */

    private boolean isAtBottom() {

        // Returns false at once while bottom pulling is off.
        if (!bottomPullEnabled) return false;

        RecyclerView recyclerView = (RecyclerView) initRecycleView(context);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A list with no adapter counts as being at the bottom.
        if (adapter == null)
            return true;
        int count = adapter.getItemCount();
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            // Other managers, such as the staggered one, count as at the bottom when the list
            // cannot scroll further down.
            return !recyclerView.canScrollVertically(1);
        }

        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findLastVisibleItemPosition();
        // At the bottom only if the last adapter item is visible and its view ends within the
        // list's height.
        if (lastVisibleItem >= count - 1) {
            // The last visible item's child index is its position minus the first visible
            // position, capped at the last child. Example: first 10, last 19, count 20 gives child
            // 9; with a list 1200 px high, that is the bottom if child 9 ends at or above 1200.
            View childAt = recyclerView.getChildAt(Math.min(lastVisibleItem - ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition(),
                    recyclerView.getChildCount() - 1));
            if (childAt != null) {
                return childAt.getBottom() <= recyclerView.getBottom() - recyclerView.getTop();
            }
        }
        return false;
    }


    /**
     * 设置移动的其他View或者ViewGroup
     *
     * @param v
     */
    public void setMoveViews(View v) {
        // The view only moves once its bounds have been captured after a layout; requestLayout
        // starts that pass, and a view added twice is stored twice.
        moveViews.add(v);
        requestLayout();
    }
}
