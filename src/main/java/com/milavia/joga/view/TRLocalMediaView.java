/*
 * Shows local videos in a three-column grid with 5dp spacing, through an adapter created during
 * construction. Callers push data with setDataChange or setEmptyData. Item taps from the adapter
 * go through an internal listener to whatever listener was registered with setOnClickItemListener.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.milavia.components.entry.TRLocalVideoEntry;
import com.milavia.components.utils.MiscUtils;
import com.milavia.joga.adapter.LocalVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class TRLocalMediaView extends RecyclerView {

    private LocalVideoAdapter adapter;
    private OnItemClickListener clickListener;

    /**
     * View-owned copy of the last list given to setDataChange, and this list is what the adapter
     * receives.
     */
    private List<TRLocalVideoEntry> data = new ArrayList<>();

    private Context context;

    public TRLocalMediaView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TRLocalMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TRLocalMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public LocalVideoAdapter getLocalMediaAdapter() {
        return adapter;
    }

    public void setLocalMediaAdapter(LocalVideoAdapter adapter) {
        this.adapter = adapter;
    }

    private void initView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        adapter = new LocalVideoAdapter(context, true);
        // itemClickListener is a field initializer, so it runs before this constructor body and is
        // already set here even though it is declared further down.
        adapter.setMediaListener(itemClickListener);
        // The span count of 3 matches the grid layout manager's column count.
        addItemDecoration(new GridSpacingDecoration(3, MiscUtils.dp2px(context, 5.0F), false));
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }


    public void setOnClickItemListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setDataChange(List<TRLocalVideoEntry> list) {
        data.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter.
        data.addAll(list);
        if (adapter != null) {
            adapter.setLocalVideos(data);
            adapter.notifyDataSetChanged();
        }
    }
    public void setEmptyData(List<TRLocalVideoEntry> list) {
        if (adapter != null) {
            // Unlike setDataChange, the caller's list goes to the adapter without first being
            // copied into data.
            adapter.setLocalVideos(list);
            adapter.notifyDataSetChanged();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(TRLocalVideoEntry entry, int position) {
            // The listener is read at tap time, so one registered after construction is still
            // reached.
            if (clickListener != null) {
                clickListener.onItemClick(entry, position);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(TRLocalVideoEntry entry, int position);
    }
}
