package com.milavia.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.core.AppResources;
import com.milavia.core.adapter.listener.OnLoadMoreRetryListener;
import com.milavia.core.holder.LoadMoreViewHolder;

import java.util.List;

/**
 * A list of header rows, data items and, while load-more is on, one footer row that shows the
 * load-more state (core/holder/LoadMoreViewHolder: 0 hidden, 1 loading, 2 load more, 3 no more,
 * 4 network error, 5 no network). Subclasses fill in the hooks: getDataCount, getItemType,
 * createItemHolder and bindItem for the data, getHeaderCount, createHeaderHolder and bindHeader
 * for the headers, createFooterHolder and bindFooter for a footer of their own. Positions handed
 * to the item hooks count data items only.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    protected Context context;
    protected LayoutInflater inflater;
    private boolean loadMoreEnable;
    private int loadMoreState = 1;
    private boolean noMoreData;
    private boolean staggeredTag;
    private boolean formTag;
    private OnLoadMoreRetryListener retryListener;
    /** Subclasses that bind payloads themselves override onBindViewHolder(vh, pos, payloads). */
    private final boolean bindsPayloads;

    public BaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        boolean own;
        try {
            own = getClass().getMethod("onBindViewHolder", RecyclerView.ViewHolder.class, int.class, List.class)
                    .getDeclaringClass() != BaseAdapter.class;
        } catch (NoSuchMethodException e) {
            own = false;
        }
        bindsPayloads = own;
    }

    // ---------------------------------------------------------------- hooks

    public int getDataCount() {
        return 0;
    }

    /** The view type of a data item; 0 unless a subclass shows several kinds. */
    public int getItemType(int position) {
        return 0;
    }

    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
    }

    public int getHeaderCount() {
        return 0;
    }

    /** viewType numbers the headers from 1 in their order. */
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
    }

    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        LoadMoreViewHolder footer = new LoadMoreViewHolder(
                inflater.inflate(AppResources.LayoutRes.tr_list_loading_more_view, parent, false), context);
        footer.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null && (loadMoreState == 4 || loadMoreState == 5)) {
                    retryListener.onRetry();
                }
            }
        });
        return footer;
    }

    protected void bindFooter(RecyclerView.ViewHolder holder, int position) {
        ((LoadMoreViewHolder) holder).updateLoadMoreState(NetworkUtils.isConnected(context), loadMoreState, noMoreData);
    }

    /** Columns of a grid list; header and footer rows take all of them. */
    protected int getSpanCount() {
        return 1;
    }

    // ---------------------------------------------------------------- positions and types

    public int getDataItemCount() {
        return getDataCount();
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    private boolean hasFooter() {
        return loadMoreEnable && getDataCount() > 0;
    }

    /** What data item types are shifted by in getItemViewType. */
    public int getViewTypeOffset() {
        return getHeaderCount();
    }

    /** The view type as this class computes it, whatever a subclass does with getItemViewType. */
    public int getBaseViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER - position;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return getItemType(position - getHeaderCount()) + getViewTypeOffset();
    }

    public int getSpanSize(int position) {
        return isHeader(position) || isFooter(position) ? getSpanCount() : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return getBaseViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER && viewType > TYPE_HEADER - getHeaderCount()) {
            return createHeaderHolder(parent, TYPE_HEADER - viewType + 1);
        }
        if (viewType == TYPE_FOOTER) {
            return createFooterHolder(parent, viewType);
        }
        return createItemHolder(parent, viewType - getViewTypeOffset());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            bindHeader(holder, position);
        } else if (isFooter(position)) {
            bindFooter(holder, position);
        } else {
            bindItem(holder, position - getHeaderCount());
        }
    }

    /**
     * Binds in full only when the subclass does not bind payloads itself, so no row is bound
     * twice.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!bindsPayloads) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (staggeredTag && params instanceof StaggeredGridLayoutManager.LayoutParams
                && (isHeader(holder.getLayoutPosition()) || isFooter(holder.getLayoutPosition()))) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    // ---------------------------------------------------------------- state the list views set

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** complete: the page request ended; state: what the footer shows now. */
    public void setLoadMoreComplete(boolean complete, int state) {
        loadMoreState = state;
        notifyLoadMore(0);
    }

    /** A list without pull-to-load shows its footer while more may come. */
    public void setHasMore(boolean hasMore) {
        setNoMoreData(!hasMore);
        setLoadMoreEnable(hasMore);
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setStaggeredTag(boolean staggeredTag) {
        this.staggeredTag = staggeredTag;
    }

    public void setFormTag(boolean formTag) {
        this.formTag = formTag;
    }

    public boolean getIsTag() {
        return formTag;
    }

    public void setRetryListener(OnLoadMoreRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    // ---------------------------------------------------------------- refreshing

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** position counts data items. */
    public void refreshItem(int position) {
        notifyItemChanged(position + getHeaderCount());
    }

    public void refreshItem(int position, Object payload) {
        notifyItemChanged(position + getHeaderCount(), payload);
    }

    public void notifyHeaderChanged(int position) {
        notifyItemChanged(position);
    }

    /** position counts from the footer. */
    public void notifyLoadMore(int position) {
        if (hasFooter()) {
            notifyItemChanged(getItemCount() - 1 - position);
        }
    }
}
