/*
 * A ViewPager whose swiping can be turned off: while canScroll is false, both intercept and touch
 * handling return false, so drags neither turn pages nor are consumed here.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TRViewPager extends ViewPager {
    private boolean canScroll = true;
    public TRViewPager(Context context) {
        super(context);
    }

    public TRViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Takes effect from the next touch event; paging is enabled by default.
     */
    public void setCanScroll(boolean bool) {
        canScroll = bool;
    }
}
