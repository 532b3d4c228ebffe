/*
 * Turns raw AppBarLayout offsets into EXPANDED, COLLAPSED or IDLE and forwards them to
 * onStateChanged. Expanded and collapsed are reported once when entered, while every offset in
 * between is reported as IDLE.
 */
package com.milavia.joga.callback;

import android.support.design.widget.AppBarLayout;

/**
 * 自定义AppBarLayout监听状态用的
 */
public abstract class TRAppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED,//展开状态
        COLLAPSED,//折叠状态
        IDLE   //中间状态
    }

    private State currentState = State.IDLE;//初始状态

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Math.abs lets a negative offset such as -300 match a total scroll range of 300 and count
        // as collapsed. An offset of 0 alone counts as expanded.
        if (i == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, i);
            }

            currentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, i);
            }

            currentState = State.COLLAPSED;
        } else {
            // This branch does no de-duplication, so subclasses receive IDLE on every intermediate
            // offset, such as -100, -150 and -200.
            onStateChanged(appBarLayout, State.IDLE, i);

            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);
}
