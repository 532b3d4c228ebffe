/*
 * Supplies banner pages: createView builds a page view and bindView fills it with the data item
 * for a position.
 */
package com.milavia.joga.view.banner.a;

import android.content.Context;
import android.view.View;

/**
 * 给banner提供视图和数据
 */

public interface BannerHolder<T> {
    View createView(Context context);

    void bindView(Context context, int position, T data);
}
