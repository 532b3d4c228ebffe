/*
 * Extends TRBaseRecycleView so it can keep its last item in view when its bottom edge moves.
 * onMeasure records whether the last adapter item is visible, using the staggered manager when
 * setTypeForLayout(false) was called and the linear one otherwise. When lockInLast is set and the
 * bottom changed while the last item was visible, onLayout posts a scroll to the last position.
 * Managers must be set through the two typed setters for this tracking to work.
 */
package com.milavia.core.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.milavia.core.layoutmanager.TRLayoutManager;
import com.milavia.core.layoutmanager.TRStargedLayoutManager;

public class TRRecycleView extends TRBaseRecycleView {


    /**
     * Kept from the typed setters, since these methods need the subclass types.
     */
    private TRLayoutManager layoutManager;
    private TRStargedLayoutManager staggeredLayoutManager;

    public TRRecycleView(Context context) {
        super(context.getApplicationContext());
    }

    public TRRecycleView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public TRRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (!linearLayout && staggeredLayoutManager != null) {
            atLastItem = false;
            // A staggered layout reports one last visible position per span, and the last item
            // counts as visible if any span shows it.
            for (int position : staggeredLayoutManager.findLastVisibleItemPositions(null)) {
                if (position == staggeredLayoutManager.getItemCount() - 1) {
                    atLastItem = true;
                }
            }
            return;
        }
        if (layoutManager == null) {
            return;
        }
        // For example, with 20 items, a last visible position of 19 sets atLastItem.
        atLastItem = layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    public void setLayoutManager(TRLayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
    }

    private boolean linearLayout = true;

    public void setTypeForLayout(boolean isLinearLayout) {
        linearLayout = isLinearLayout;
    }

    public void setStragedLayoutManager(TRStargedLayoutManager layout) {
        super.setLayoutManager(layout);
        staggeredLayoutManager = layout;
    }

    /**
     * Bottom edge from the previous layout, compared to detect a height change.
     */
    private int lastBottom;
    private boolean atLastItem;
    private Handler handler = new Handler();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // keep the last item in view when the height changes
        if (lockInLast && b != lastBottom && atLastItem) {
            // Reset so the scroll is posted once; the next measure recomputes the flag.
            atLastItem = false;
            // Posting defers the scroll until after the current layout pass has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (linearLayout) {
                        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
                    } else {
                        staggeredLayoutManager.scrollToPosition(staggeredLayoutManager.getItemCount() - 1);
                    }

                }
            });
        }
        lastBottom = b;
    }

    private boolean lockInLast = false;

    public void setLockInLast(boolean lock) {
        lockInLast = lock;
    }
}
