package com.milavia.joga.helper;

import android.app.Activity;
import android.view.View;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter;

/**
 * Small feedback animations on the feed and the detail page.
 */
public class AnimationHelper {
    private static final long STEP_MS = 150;

    /** Grows a view a little and lets it spring back, the given number of times. */
    private static void pop(final View view, final int times) {
        if (view == null || times <= 0) {
            return;
        }
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(STEP_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        pop(view, times - 1);
                    }
                });
            }
        });
    }

    /** Shows a view, pops it and fades it out again. */
    private static void flash(final View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS * 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(0f).setDuration(STEP_MS * 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * On the post's row: like pops the like icon; otherwise the more icon pulses twice as a hint
     * that the post has more actions.
     */
    public static void showItemAnimation(PostAdapter adapter, TRPostContentEntry entry, Activity activity, boolean like) {
        if (adapter == null) {
            return;
        }
        PostAdapter.PostViewHolder holder = adapter.findViewHolder(entry);
        if (holder != null) {
            pop(like ? holder.likeIcon : holder.moreIcon, like ? 1 : 2);
        }
    }

    public static void playImageAnimation(Activity activity, View view) {
        pop(view, 1);
    }

    /** The big heart over a picture when it is liked. */
    public static void showDualIconAnimation(View heartView) {
        flash(heartView);
    }

    /** The like animation over the detail page, or hides it. */
    public static void showLoadingAnimation(Activity activity, boolean show, View likeFrame, View overlay) {
        if (show) {
            flash(likeFrame);
        } else if (likeFrame != null) {
            likeFrame.setVisibility(View.GONE);
        }
    }
}
