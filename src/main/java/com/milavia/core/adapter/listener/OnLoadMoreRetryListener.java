package com.milavia.core.adapter.listener;

/**
 * Told when the load-more footer is tapped after a network error.
 */
public interface OnLoadMoreRetryListener {
    void onRetry();
}
