/*
 * A list that keeps load-more state (enabled, complete, span count) in its own fields and forwards
 * it to a BaseAdapter, so values set before an adapter exists still reach it when one is set.
 * setRecyclerViewAdapter pushes that state, installs the adapter and registers one data observer
 * on it, replacing any observer left on the previous adapter. The load-more trigger comes from an
 * outer NestedScrollView. setOnScrollChangeListener watches it, and when it lands exactly on its
 * bottom while loading is enabled and not complete, the listener's loadMore runs after a 200 ms
 * delay.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.milavia.core.adapter.BaseAdapter;
import com.milavia.core.view.TRBaseRecycleView;

public class TRNestedRecyclerView extends TRBaseRecycleView {

    /**
     * Changed only when the adapter passed in is a BaseAdapter; any other adapter type leaves this
     * pointing at the earlier one.
     */
    BaseAdapter adapter;

    private LoadMoreListener loadMoreListener;
    /**
     * These mirror the last values pushed to the adapter; loadingMore is only ever cleared, by
     * setLoadMore(false).
     */
    private boolean loadMoreEnabled, loadMoreComplete, loadingMore;

    /**
     * Span count sent with the complete flag, starting at 1; the one-argument setLoadMoreComplete
     * does not change it.
     */
    private int loadMoreCount = 1;

    /**
     * Kept as a pair so the observer can be removed from exactly the adapter it was registered on.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> observedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    public interface LoadMoreListener {
        void loadMore();
    }


    public TRNestedRecyclerView(Context context) {
        super(context);
    }


    public TRNestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TRNestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the recyclerView adapter.
     *
     * @param adapter the adapter; a {@link BaseAdapter} also receives the load more state.
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // The stored flags go to the adapter before it is attached, so state set while no adapter
        // existed is not lost.
        if (adapter instanceof BaseAdapter) {
            this.adapter = ((BaseAdapter) adapter);
            ((BaseAdapter) adapter).setLoadMoreEnable(this.loadMoreEnabled);
            ((BaseAdapter) adapter).setLoadMoreComplete(this.loadMoreComplete, this.loadMoreCount);

        }
        super.setAdapter(adapter);
        // Runs after super.setAdapter, so the previous adapter is unregistered only once the list
        // has switched.
        observeAdapter(adapter);
    }

    private void observeAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Drops the old registration first, so repeated calls never leave two observers reporting
        // to this view.
        if (observedAdapter != null && dataObserver != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        // With a null adapter nothing new is registered and observedAdapter stays null.
        if (adapter != null) {
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Any full data-set change ends an in-progress load more. Each call to
                    // setRecyclerViewAdapter replaces the previous observer.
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
     * Passing true does nothing; only false changes the flag.
     */
    public void setLoadMore(boolean loading) {
        if (!loading) {
            loadingMore = false;
        }
    }

    /**
     * Installing a listener switches load more on and marks it not complete, keeping the current
     * span count.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        setLoadMoreEnable(true);
        setLoadMoreComplete(false, this.loadMoreCount);
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnabled = enable;
        if (adapter != null) {
            adapter.setLoadMoreEnable(this.loadMoreEnabled);
        }
    }

    /**
     * Stores both values, so a later setRecyclerViewAdapter passes the same pair to the new
     * adapter.
     */
    public void setLoadMoreComplete(boolean complete, int loadMoreSpanCount) {
        this.loadMoreComplete = complete;
        this.loadMoreCount = loadMoreSpanCount;
        if (adapter != null) {
            adapter.setLoadMoreComplete(complete, loadMoreSpanCount);
        }
    }

    /**
     * The adapter receives span count 1, but the stored loadMoreCount is kept. Example: after
     * setLoadMoreComplete(true, 2) then setLoadMoreComplete(true), the current adapter gets (true,
     * 1), while a newly set adapter gets (true, 2).
     */
    public void setLoadMoreComplete(boolean complete) {
        this.loadMoreComplete = complete;
        if (adapter != null) {
            adapter.setLoadMoreComplete(complete, 1);
        }
    }

    /**
     * Sets the listener on the given scroll view, replacing whatever scroll-change listener it
     * had.
     */
    public void setOnScrollChangeListener(NestedScrollView scrollView) {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = v.getChildAt(0);
                // Only the first child is measured, taken as the scroll view's content; every
                // listed condition must hold before the bottom is tested.
                if (contentView != null && loadMoreListener != null && loadMoreEnabled
                        && !loadMoreComplete) {
                    // The bottom is matched exactly, not by a threshold. Example: content 3000 px
                    // high in a 1000 px viewport fires only at scrollY 2000, and a fling that
                    // jumps past that value sends nothing.
                    if ((scrollY == (contentView.getMeasuredHeight() - v.getMeasuredHeight()))) {
                        // Each scroll event that lands exactly on the bottom before loading is
                        // complete posts its own loadMore call, run 200 ms later on this view's
                        // handler.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreListener.loadMore();
                            }
                        }, 200);
                    }
                }
            }
        });
    }
}
