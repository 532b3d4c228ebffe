package com.milavia.core.view.system;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull to refresh around a list: the support SwipeRefreshLayout, with its OnRefreshListener.
 */
public class TRSwipeRefreshLayout extends SwipeRefreshLayout {
    public TRSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TRSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
