/*
 * LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException thrown while laying
 * out children, prints it and goes on instead of letting it end the app.
 */
package com.milavia.joga.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TRLinearLayoutManager extends LinearLayoutManager {

    public TRLinearLayoutManager(Context context) {
        super(context);
    }

    public TRLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TRLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
