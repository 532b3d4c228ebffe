/*
 * Decides, gesture by gesture, whether the refresh layout may intercept. The down position is
 * recorded, and once a move has gone farther sideways than the touch slop and farther sideways
 * than vertically, interception is refused for the rest of that gesture. Every other event falls
 * through to the superclass.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.milavia.core.view.system.TRSwipeRefreshLayout;

/***
 * 横向滑动时不拦截事件的下拉刷新组件
 */
public class TRVpSwipeRefreshLayout extends TRSwipeRefreshLayout {

    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * Latches true for the rest of a gesture; it is reset on down, up and cancel.
     */
    private boolean horizontalSwipe;


    public TRVpSwipeRefreshLayout(Context context) {
        this(context, null);
    }


    public TRVpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalSwipe) {
                    return false;
                }
                float y = ev.getY();
                float x = ev.getX();
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                // With a touch slop of 24 px, dx 30 and dy 10 marks a horizontal swipe, while dx
                // 30 and dy 40 stays vertical and goes on to the superclass.
                if (dx > touchSlop && dx > dy) {
                    horizontalSwipe = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalSwipe = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
