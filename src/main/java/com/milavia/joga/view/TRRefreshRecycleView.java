/*
 * Wraps a recycler view inside a swipe-to-refresh layout and adds grid or staggered layouts,
 * scroll-triggered load-more and an elastic bounce when the list is dragged past its ends. The
 * recycler is inflated once and placed in a FrameLayout container. createRecycleView is called
 * again from layout, touch and refresh code, and each call reinstalls the grid or staggered
 * manager chosen by gridType. Load-more flags are kept here and pushed into a BaseAdapter when it
 * is set, and a data-change observer clears the loading state. onLayout records the resting bounds
 * that dispatchTouchEvent offsets during a bounce and that restoreMovedViews animates back to.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.milavia.core.view.system.TRSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TRRefreshRecycleView extends TRSwipeRefreshLayout {

    TRRecycleView recycleView;
    BaseAdapter adapter;
    DispatchTouchListener dispatchTouchListener;
    TRSwipeRefreshLayout.OnRefreshListener refreshListener;
    ScrollListener scrollListener;
    LoadMoreListener loadMoreListener;
    TRLayoutManager gridLayoutManager;
    TRStargedLayoutManager staggeredLayoutManager;
    View headerView;
    View footerView;
    RecyclerView.OnScrollListener recycleScrollListener;
    /**
     * Holds the recycler view, and is the single child that init adds to this layout.
     */
    FrameLayout container;
    protected LayoutInflater inflater;
    /**
     * Set by setRefreshing before the spinner is shown, so the delayed runnable can see whether
     * refreshing was turned off in the meantime.
     */
    protected boolean isRefreshing = false;
    int refreshTriggerDistance = 0;
    private boolean gridType = false;
    private boolean formTag = false;
    private Context appContext;

    /**
     * Posted 200 ms after setRefreshing(true), it shows the spinner only if refreshing is still
     * on, so a refresh that ends within those 200 ms never shows it.
     */
    Runnable delayedRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRefreshing) {
                setRefreshingNow(true);
            }
        }
    };

    /**
     * Span count for both layout managers when they are first created, and replaced through
     * setRowCount.
     */
    protected int rowCount = 1;
    /**
     * Load-more settings are stored here so setAdapter can push them into a BaseAdapter that is
     * set later; loadingMore blocks a second onLoadMore until the adapter reports a change.
     */
    private boolean loadMoreEnable;
    private boolean loadMoreComplete;
    private int loadMoreRowCount = 1;
    private boolean loadingMore;
    private DividerItemDecoration divider;

    private boolean lockInLast = false;

    //瀑布流
    private boolean staggeredTag = false;

    //移动
    private Rect initialRect = new Rect();
    /**
     * moveViews and moveViewRects are parallel lists. The rect at index i is the resting bounds of
     * the view at index i, used to offset that view during a bounce and to put it back.
     */
    private List<View> moveViews = new ArrayList<>();
    private List<Rect> moveViewRects = new ArrayList<>();
    /**
     * Copies the view's fresh bounds into the rect at the matching index and then removes itself,
     * so each registration from onLayout updates the rect once.
     */
    private final OnLayoutChangeListener moveViewLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            for (int i = 0; i < moveViews.size() && i < moveViewRects.size(); i++) {
                if (moveViews.get(i) == v) {
                    moveViewRects.get(i).set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
            }
            v.removeOnLayoutChangeListener(this);
        }
    };
    /**
     * True while the content has been shifted by a drag and still needs restoreMovedViews.
     */
    private boolean viewsMoved = false;
    /**
     * The Y the current drag is measured from; it is reset whenever a move is passed through to
     * the children.
     */
    private float touchStartY;
    /**
     * True when the last down or move went to the children, so ACTION_UP is delivered normally
     * instead of being turned into a cancel.
     */
    private boolean pullUpPending = false;

    /**
     * These two flags gate isAtBottom and isAtTop; with the defaults, only the upward bounce at
     * the list end can start.
     */
    private boolean pullUpEnabled = true;
    private boolean pullDownEnabled = false;

    public TRRefreshRecycleView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        init();
    }

    /**
     * The one- and two-argument constructors both end here; appContext must be set before init,
     * because init and createRecycleView inflate from it.
     */
    public TRRefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        init();
    }

    public TRRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface ScrollListener {
        void onScrolled(RecyclerView rv, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    public interface DispatchTouchListener {
        void onTouch(MotionEvent event);
    }

    public void setDispatchTouchListener(DispatchTouchListener dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }

    /**
     * Once the recycler exists, the scrollbar setting goes to it; until then the layout's own
     * scrollbar is changed.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean display) {
        if (recycleView != null) {
            recycleView.setVerticalScrollBarEnabled(display);
        } else {
            super.setVerticalScrollBarEnabled(display);
        }
    }

    /**
     * Stored here and forwarded to the recycler, which handles the flag itself.
     */
    public void setLockInLast(boolean lockInLast) {
        this.lockInLast = lockInLast;
        if (recycleView != null) {
            recycleView.setLockInLast(lockInLast);
        }
    }

    /**
     * Only records the choice; it takes effect the next time createRecycleView runs, for example
     * on the next layout or touch.
     */
    public void setGirdType(boolean girdType) {
        this.gridType = girdType;
    }

    public void setFormTag(boolean formTag) {
        this.formTag = formTag;
    }

    public boolean getIsTag() {
        return formTag;
    }

    /**
     * Only the first call inflates the recycler, creates both layout managers with rowCount spans
     * and blocks descendant focus on this layout and the recycler. Each call then installs the
     * grid or staggered manager according to gridType and returns the same instance.
     */
    protected View createRecycleView(Context context) {
        if (recycleView == null) {

            recycleView = (TRRecycleView) LayoutInflater.from(context).inflate(com.funny.joga.R.layout.tr_recycle_view, null);

            recycleView.setVerticalScrollBarEnabled(false);
            recycleView.setFadingEdgeLength(0);
            recycleView.setHasFixedSize(false);

            staggeredLayoutManager = new TRStargedLayoutManager(rowCount, 1);
            gridLayoutManager = new TRLayoutManager(context, rowCount);
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            recycleView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        }

        if (gridType) {
            if (recycleView != null) {
                // Errors from installing the grid manager are logged and swallowed, and the
                // previous manager stays in place.
                try {
                    recycleView.setLayoutManager(gridLayoutManager);
                    recycleView.setTypeForLayout(true);
                } catch (java.lang.Exception ignored) {
                    Logger.logException(ignored);
                }
            }
        } else {
            staggeredLayoutManager.setGapStrategy(0);
            recycleView.setStragedLayoutManager(staggeredLayoutManager);
            recycleView.setTypeForLayout(false);
        }

        return recycleView;
    }

    public FrameLayout getFrameLayout(){
        return container;
    }

    public TRLayoutManager getLayoutManager() {
        return gridLayoutManager;
    }

    /**
     * Runs from the constructors. It sets the spinner end target to 320, builds the recycler
     * through createRecycleView and adds it inside the container, which becomes this layout's
     * content.
     */
    private void init() {
        setProgressViewEndTarget(false, (int) (320));
        refreshTriggerDistance = MiscUtils.dp2px(appContext, 100F);
        inflater = LayoutInflater.from(appContext);
        container = new FrameLayout(appContext);
        container.addView(createRecycleView(appContext));
        addView(container);
    }

    /**
     * Bypasses the overridden setRefreshing, so the delayed runnable can show the spinner without
     * posting itself again.
     */
    private void setRefreshingNow(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycleView.addItemDecoration(decoration);
    }

    public RecyclerView.ViewHolder getViewHolder(View view) {
        if (view != null) return recycleView.getChildViewHolder(view);
        return null;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Accepts any adapter; a BaseAdapter also receives the stored load-more, staggered and form
     * flags, so setters called before setAdapter still apply.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {

        if (adapter instanceof BaseAdapter) {
            this.adapter = (BaseAdapter) adapter;
            this.adapter.setLoadMoreEnable(loadMoreEnable);
            this.adapter.setLoadMoreComplete(loadMoreComplete, loadMoreRowCount);
            this.adapter.setStaggeredTag(staggeredTag);
            this.adapter.setFormTag(formTag);

        }

        // An error from the recycler while attaching the adapter is logged, and the observer below
        // is still registered.
        if (recycleView != null) {
            try{
                recycleView.setAdapter(adapter);
            }catch (Exception e){
                Logger.logException(e);
            }
        }

        // Any footer view is hidden whenever an adapter is set.
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }

        if (adapter != null) {
            // Each call registers another observer on the given adapter. Only onChanged does work:
            // it clears loadingMore, so a full data change allows the next load-more.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setLoadMoring(false);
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
                public void onItemRangeMoved(int positionStart, int itemCount, int payload) {
                    super.onItemRangeMoved(positionStart, itemCount, payload);

                }
            });
        }
    }

    public int getLastVisibleGridPosition() {
        return gridLayoutManager.findLastVisibleItemPosition();
    }

    /**
     * Returns one last-visible position per span, in an array sized by the staggered manager's
     * span count; edgePosition reduces it to one value.
     */
    public int[] getLastVisiblePositions() {
        return staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
    }

    /**
     * Uses the first completely visible item, so a partly hidden first row does not count as
     * position 0.
     */
    public int getFirstVisibleGridPosition() {
        return gridLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    public int[] getFirstVisiblePositions() {
        return staggeredLayoutManager.findFirstVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
    }

    /**
     * Reduces per-span positions to the largest (last true) or the smallest (last false), skipping
     * NO_POSITION. For {5, NO_POSITION, 7} it gives 7 or 5; an empty array, or one holding only
     * NO_POSITION, gives NO_POSITION.
     */
    private static int edgePosition(int[] positions, boolean last) {
        int result = RecyclerView.NO_POSITION;
        for (int position : positions) {
            if (position == RecyclerView.NO_POSITION) continue;
            if (result == RecyclerView.NO_POSITION || (last ? position > result : position < result)) {
                result = position;
            }
        }
        return result;
    }

    /**
     * The argument is added as given to 64 scaled by screen density: at density 3, an argument of
     * 20 gives an end target of 20 + 192 = 212 pixels.
     */
    public void setProgressPosition(float dp) {
        setProgressViewEndTarget(false, (int) (dp + 64F * getResources().getDisplayMetrics().density));
    }

    /**
     * The end is computed as in the method above, and start is passed through unchanged.
     */
    public void setProgressPosition(int start, float end) {
        setProgressViewOffset(false, start, (int) (end + 64F * getResources().getDisplayMetrics().density));
    }

    /**
     * Delegates with -1 as the height passed to DividerItemDecoration.
     */
    public void setDivider() {
        setDivider(-1);
    }

    /**
     * Each call adds another decoration, and the field keeps only the latest one.
     */
    public void setDivider(int dividerHeight) {
        if (recycleView != null) {
            divider = new DividerItemDecoration(dividerHeight);
            recycleView.addItemDecoration(divider);
        }
    }

    /**
     * Switches to grid mode, so later createRecycleView calls reinstall this manager.
     */
    public void setLayoutManager(TRLayoutManager layoutManager) {
        gridLayoutManager = layoutManager;
        gridType = true;
        recycleView.setLayoutManager(layoutManager);
        recycleView.setTypeForLayout(true);
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * In either mode, replaces the grid manager with a new one of rowCount1 spans. In staggered
     * mode, the existing staggered manager is reinstalled with the new span count. In grid mode,
     * the new manager is installed with a lookup that gives header and footer positions the whole
     * row and every other item one span.
     */
    public void setRowCount(int rowCount1) {
        rowCount = rowCount1;
        gridLayoutManager = new TRLayoutManager(appContext, rowCount1);
        if (!gridType) {
            recycleView.setStragedLayoutManager(staggeredLayoutManager);
            recycleView.setTypeForLayout(false);
            staggeredLayoutManager.setSpanCount(rowCount1);
        } else {
            recycleView.setLayoutManager(gridLayoutManager);
            recycleView.setTypeForLayout(true);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (null != adapter) {
                        // header and footer items take the whole row
                        if (adapter.isHeader(position) || adapter.isFooter(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    } else {
                        return 1;
                    }

                }
            });
        }
    }

    /**
     * Changes only the grid manager's span count; rowCount and the staggered manager are left as
     * they are.
     */
    public void setSpanCount(int rowCount) {
        gridLayoutManager.setSpanCount(rowCount);
    }

    /**
     * Returns the recycler, and through createRecycleView also reinstalls the current layout
     * manager.
     */
    public View getScrollView() {
        return createRecycleView(appContext);
    }

    /**
     * On ICE_CREAM_SANDWICH and later, the answer is canScrollVertically(-1) on the recycler,
     * which tells whether it can still scroll towards its top.
     */
    @Override
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getScrollView() instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) getScrollView();
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else if (getScrollView() instanceof RecyclerView) {
                if (gridType) {
                    return getFirstVisibleGridPosition() != 0;
                }
                return getFirstVisiblePositions() != null;
            } else {
                return getScrollView().getScrollY() > 0;
            }
        } else {
            return getScrollView().canScrollVertically(-1);
        }
    }

    /**
     * The listener is also kept locally in refreshListener.
     */
    @Override
    public void setOnRefreshListener(TRSwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.refreshListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        this.setEnabled(enable);
    }

    public boolean getIsLoading() {
        return isRefreshing;
    }

    /**
     * Hides the header, and also the footer when starting, and makes the recycler visible.
     * Stopping hides the spinner at once, while starting only posts delayedRefreshRunnable, so the
     * spinner appears 200 ms later if isRefreshing is still true.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }

        if (refreshing && footerView != null) {
            footerView.setVisibility(GONE);
        }

        createRecycleView(appContext).setVisibility(VISIBLE);

        isRefreshing = refreshing;

        if (!refreshing) {
            super.setRefreshing(refreshing);
        } else {
            postDelayed(delayedRefreshRunnable, 200L);
        }
    }

    /**
     * Installs one shared scroll listener that serves both scrollListener and loadMoreListener;
     * the null check stops a second one from being added when both setters are called.
     */
    private void addLoadMoreScrollListener() {
        if (recycleView == null) {
            return;
        }
        if (recycleScrollListener != null) {
            return;
        }
        recycleScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollListener != null) {
                    // Span assignments of the staggered layout are invalidated on each scroll
                    // state change, but only while a ScrollListener is set.
                    if(!gridType){
                        staggeredLayoutManager.invalidateSpanAssignments();
                    }
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }

                // Load-more needs a listener, loadMoreEnable, an adapter and at least 10 data
                // items (getDataItemCount for a BaseAdapter, getItemCount otherwise), so shorter
                // lists never trigger it.
                if (loadMoreListener == null) {
                    return;
                }

                if (!loadMoreEnable) {
                    return;
                }
                final RecyclerView.Adapter recyclerAdapter = recycleView.getAdapter();
                if (null == recyclerAdapter) return;
                int total = 0;
                if (recyclerAdapter instanceof BaseAdapter) {
                    BaseAdapter baseAdapter = (BaseAdapter) recyclerAdapter;
                    total = baseAdapter.getDataItemCount();
                    if (total < 10) return;
                } else {
                    total = recyclerAdapter.getItemCount();
                    if (total < 10) return;
                }

                try {
                    int lastPosition = 0;
                    int count = 0;
                    // The trigger fires only when the last visible position equals the layout
                    // manager's last item index.
                    if (gridType) {
                        lastPosition = getLastVisibleGridPosition();
                        count = gridLayoutManager.getItemCount();
                    } else {
                        // Takes the largest last-visible position across all spans.
                        lastPosition = edgePosition(getLastVisiblePositions(), true);
                        count = staggeredLayoutManager.getItemCount();
                    }
                    if (lastPosition != count - 1) {
                        return;
                    } else {
                        // Fires only while scrolling toward the end (dy > 0). With 25 items, last
                        // visible 24 and dy 12, it calls onLoadMore once. loadingMore then blocks
                        // repeats until onChanged or setLoadMoring(false) clears it, and
                        // loadMoreComplete blocks the call entirely.
                        if (dy > 0) {
                            setLoadMoring(true);
                            if (loadingMore || loadMoreComplete) {
                                return;
                            }
                            loadingMore = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                } catch (Exception e) {
                    // A failure in the position lookups is logged and ignored for this scroll
                    // step.
                    Logger.logException(e);
                }


            }
        };

        recycleView.addOnScrollListener(recycleScrollListener);
    }

    /**
     * Clears every scroll listener on the recycler and resets the field, so a later setter
     * installs the shared listener again.
     */
    public void removeRecycleScrollListener() {
        recycleScrollListener = null;
        recycleView.clearOnScrollListeners();
    }

    /**
     * Registering a listener also turns load-more on and marks it incomplete, keeping the stored
     * row count.
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
        addLoadMoreScrollListener();
        setLoadMoreEnable(true);
        setLoadMoreComplete(false, loadMoreRowCount);
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
        addLoadMoreScrollListener();
    }

    /**
     * Stores both values and forwards them to the current adapter; setAdapter pushes them again to
     * any later adapter.
     */
    public void setLoadMoreComplete(boolean loadMoreComplete, int rowCount) {
        this.loadMoreComplete = loadMoreComplete;
        this.loadMoreRowCount = rowCount;

        if (adapter != null) {
            adapter.setLoadMoreComplete(loadMoreComplete, rowCount);
        }
    }

    /**
     * Unlike the two-argument form, this passes 1 to the adapter as the row count and leaves
     * loadMoreRowCount unchanged.
     */
    public void setLoadMoreComplete(boolean loadMoreComplete) {
        this.loadMoreComplete = loadMoreComplete;
        if (adapter != null) {
            adapter.setLoadMoreComplete(loadMoreComplete, 1);
        }
    }

    public void setIsStragedTag(boolean tag) {
        this.staggeredTag = tag;
    }

    public boolean getLodeMoreComplete () {
        return loadMoreComplete;
    }

    /**
     * Stored for later adapters and forwarded to the current one.
     */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        if (this.adapter != null) {
            adapter.setLoadMoreEnable(loadMoreEnable);
        }
    }
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Only false has an effect: it clears loadingMore, so the next scroll to the end can call
     * onLoadMore again.
     */
    public void setLoadMoring(boolean lMoring){
        if (!lMoring) {
            loadingMore = false;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private float lastTouchY;

    /**
     * Records the down Y. Once a move strays more than 10 pixels from it, the parent is told not
     * to intercept, and up or cancel releases that request. The result always comes from the base
     * class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float currentY = ev.getY();
            if (Math.abs(currentY - lastTouchY) > 10f) { // 你可以根据实际情况调整这个阈值
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return super.onInterceptTouchEvent(ev);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Stops change animations; the cast requires the recycler's item animator to be a
     * SimpleItemAnimator.
     */
    public void disableItemAnimator() {
        ((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at (0, 0) to the recycler, which ends any touch sequence it
     * is tracking.
     */
    public void cancelTouch() {
        if (recycleView != null)
            recycleView.dispatchTouchEvent(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /**
     * After each layout pass, the recycler's bounds are saved as the resting rect that bounces
     * offset from and return to.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View mContentView = createRecycleView(appContext);
        initialRect.set(mContentView.getLeft(), mContentView.getTop(),
                mContentView.getRight(), mContentView.getBottom());

        // Each pass keeps one pending one-shot listener per move view that updates its rect on its
        // next layout change and then removes itself.
        for (int i = 0; i < moveViews.size(); i++) {
            moveViews.get(i).removeOnLayoutChangeListener(moveViewLayoutListener);
            moveViews.get(i).addOnLayoutChangeListener(moveViewLayoutListener);
        }

    }

    /**
     * Exceptions and OutOfMemoryError from the normal dispatch are logged, and the event is then
     * reported as not handled.
     */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            Logger.logException(e);
        }catch (OutOfMemoryError e){
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Touches outside the resting rect's vertical span go straight through after any restore.
     * Inside it, a drag that qualifies as a bounce is consumed and moves the content and move
     * views. Otherwise the event goes to the children and the drag origin resets to the current Y.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dispatch listener sees every ACTION_DOWN, before any bounds check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (dispatchTouchListener != null) dispatchTouchListener.onTouch(ev);
        }
        View mContentView = createRecycleView(appContext);
        if (mContentView == null) {
            return superDispatchTouchEvent(ev);
        }

        // Both edges count as outside, so a Y equal to the resting top or bottom passes through.
        boolean outsideBounds = (ev.getY() >= initialRect.bottom) || (ev.getY() <= initialRect.top);
        if (outsideBounds) {
            if (viewsMoved) {
                restoreMovedViews();
            }
            return superDispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // fall through: a down event is handled like a move with no distance
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) (ev.getY() - touchStartY);
                // A bounce needs no refresh in progress and one of three cases: a downward drag at
                // the top, an upward drag at the bottom, or a list at both ends. isAtTop stays
                // false while pullDownEnabled is false.
                if (!isRefreshing() && (isAtTop() && deltaY > 0 || isAtBottom() && deltaY < 0 || isAtTop() && isAtBottom())) {
                    // Views follow half the finger distance: a drag of -80 pixels at the bottom
                    // moves the content and every move view up by 40.
                    int dis = (int) (deltaY * 0.5F);
                    mContentView.layout(initialRect.left, initialRect.top + dis, initialRect.right, initialRect.bottom + dis);
                    for (int i = 0; i < moveViews.size(); i++) {
                        if (moveViews.get(i) != null) {
                            moveViews.get(i).layout(moveViewRects.get(i).left, moveViewRects.get(i).top + dis, moveViewRects.get(i).right, moveViewRects.get(i).bottom + dis);
                        }
                    }
                    viewsMoved = true;
                    pullUpPending = false;
                    return true;
                } else {
                    // Restarting the measurement here makes a bounce that begins later start from
                    // zero offset instead of jumping.
                    touchStartY = ev.getY();
                    viewsMoved = false;
                    pullUpPending = true;
                    restoreMovedViews();
                    return superDispatchTouchEvent(ev);
                }
            // A finished bounce is animated back first.
            case MotionEvent.ACTION_UP:
                if (viewsMoved) {
                    restoreMovedViews();
                }
                // After a consumed bounce, the children get a cancel instead of the up.
                if (pullUpPending) {
                    return superDispatchTouchEvent(ev);
                }
                // The children receive a copy of the up event turned into a cancel, which is
                // recycled after dispatch, and the up itself is reported as handled.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                superDispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                return true;
            default:
                return superDispatchTouchEvent(ev);
        }
    }

    /**
     * Lays each move view and the content back at their saved rects while a 400 ms translate
     * animation starts from their current offset. A content top 40 pixels below rest animates from
     * 40 to 0, so the views appear to slide back.
     */
    private void restoreMovedViews() {
        View mContentView = createRecycleView(appContext);
        // Nothing is animated unless a drag actually moved the views.
        if (!viewsMoved) return;

        for (int i = 0; i < moveViews.size(); i++) {
            if (moveViewRects.get(i) != null) {
                TranslateAnimation animation = new TranslateAnimation(0F, 0F, moveViews.get(i).getTop() - moveViewRects.get(i).top, 0F);
                animation.setDuration(400L);
                moveViews.get(i).startAnimation(animation);
                moveViews.get(i).layout(moveViewRects.get(i).left, moveViewRects.get(i).top, moveViewRects.get(i).right, moveViewRects.get(i).bottom);
            }
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0F, 0F, mContentView.getTop() - initialRect.top, 0F);
        translateAnimation.setDuration(400L);
        mContentView.startAnimation(translateAnimation);
        mContentView.layout(initialRect.left, initialRect.top, initialRect.right, initialRect.bottom);

        viewsMoved = false;
    }

    /**
     * Reports the top when there is no adapter, or when the first visible position is 0 or the
     * adapter is empty and the first child's top is not above the recycler. With no children, the
     * top counts as 0.
     */
    private boolean isAtTop() {
        if (!pullDownEnabled) {
            return false;
        }

        RecyclerView recyclerView = (RecyclerView) createRecycleView(appContext);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return true;
        }

        // A TRLayoutManager is asked directly; otherwise the staggered spans are read.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // For a staggered manager, the smallest first-visible position across spans is used.
        int firstVisiblePosition = layoutManager instanceof TRLayoutManager
                ? ((TRLayoutManager) layoutManager).findFirstVisibleItemPosition()
                : edgePosition(getFirstVisiblePositions(), false);
        int totalItemCount = adapter.getItemCount();
        if (firstVisiblePosition != 0 && totalItemCount != 0) {
            return false;
        }

        int top = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0).getTop() : 0;
        return top >= 0;
    }

    /**
     * Reports the bottom when there is no adapter, or when the last visible position reaches the
     * last index and that item's bottom fits within the recycler's height.
     */
    private boolean isAtBottom() {
        if (!pullUpEnabled) {
            return false;
        }

        RecyclerView recyclerView = (RecyclerView) createRecycleView(appContext);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return true;
        }
        // Holds the last index, not the count: 20 items give 19.
        int totalItemCount = adapter.getItemCount() - 1;
        int lastVisiblePosition = 0;
        int firstVisiblePosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof TRLayoutManager) {
            lastVisiblePosition = ((TRLayoutManager) layoutManager).findLastVisibleItemPosition();
            firstVisiblePosition = ((TRLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            lastVisiblePosition = edgePosition(getLastVisiblePositions(), true);
            firstVisiblePosition = edgePosition(getFirstVisiblePositions(), false);
        }

        if (lastVisiblePosition >= totalItemCount) {
            // Maps the adapter position to a child index, clamped to the last child. With first
            // visible 12 and last 19 it reads child 7, whose bottom is compared with the
            // recycler's height, bottom minus top.
            View lastVisibleView = recyclerView.getChildAt(Math.min(lastVisiblePosition - firstVisiblePosition, recyclerView.getChildCount() - 1));
            if (lastVisibleView != null) {
                return lastVisibleView.getBottom() <= recyclerView.getBottom() - recyclerView.getTop();
            }
        }
        return false;
    }

    /**
     * Adds a view that moves with the content during a bounce. Its current bounds become its
     * resting rect, and requestLayout lets onLayout attach the listener that refreshes that rect
     * after layout.
     */
    public void setMoveViews(View moveView) {
        this.moveViews.add(moveView);
        this.moveViewRects.add(new Rect(moveView.getLeft(), moveView.getTop(), moveView.getRight(), moveView.getBottom()));
        requestLayout();
    }
}
