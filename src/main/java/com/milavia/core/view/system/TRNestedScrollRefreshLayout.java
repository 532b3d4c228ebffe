package com.milavia.core.view.system;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull to refresh around a list: the support SwipeRefreshLayout, with its OnRefreshListener.
 */
public class TRNestedScrollRefreshLayout extends SwipeRefreshLayout {
    public TRNestedScrollRefreshLayout(Context context) {
        super(context);
    }

    public TRNestedScrollRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
