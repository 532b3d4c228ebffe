/*
 * Single-method callback that delivers a group of views as one array.
 */
package com.milavia.joga.callback;

import android.view.View;

/**
 * 某一组View的回调接口
 */

public interface ViewArrayCallback {
    void onViews(View[] views);
}
