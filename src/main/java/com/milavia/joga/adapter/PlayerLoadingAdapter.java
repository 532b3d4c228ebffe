/*
 * Adds a status header above the post list that shows a hint for a short time. showState picks the
 * hint text from the state (1 and 3 are fixed strings, 2 is a format filled with count), expands
 * the header and schedules a collapse two seconds later; calling it again restarts that timer. The
 * header holder is captured when it is bound, and until then the hint calls do nothing. Expanding
 * grows the hint's width toward screenWidth and collapsing shrinks the header's height to zero,
 * each with one reused animator. Post rows keep the parent's binding but hide the follow button on
 * posts by the logged-in user.
 */
package com.milavia.joga.adapter;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.core.holder.BaseViewHolder;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

public class PlayerLoadingAdapter extends PostAdapter {

    /**
     * Time from the last showState call until the hint collapses.
     */
    private int delayMillis = 2000;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread, which must
     * have one.
     */
    private Handler handler;
    /**
     * Setting state to 0 also makes a later header rebind collapse the header instead of expanding
     * it again.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingHolder != null) {
                state = 0;
                animateHeight(false);
            }
        }
    };
    private ValueAnimator heightAnimator;
    private ValueAnimator widthAnimator;
    private String hintFormat;
    /**
     * Header height while the hint is shown.
     */
    private int collapsedHeight;
    private int count;
    /**
     * 0 means collapsed; 1 to 3 pick the hint text in updateHint; any other positive value expands
     * with the previous text.
     */
    private int state;
    /**
     * Captured at header bind and used by both animators; null until the header is bound.
     */
    private LoadingHolder loadingHolder;

    public PlayerLoadingAdapter(DisplayMetrics outMetrics, TRPlayerView.PlayerStatusListener statusListener) {
        super(outMetrics, statusListener);
        handler = new Handler();
        hintFormat = TRApplication.getInstance().getString(R.string.fz);
        collapsedHeight = TRApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.fd);
    }

    @Override
    public int getDataCount() {
        return entries.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    /**
     * Shows the follow button by default, then hides it for posts whose author id equals the
     * session's; a null entry leaves it visible, and UserSession.getUserId() is dereferenced, so
     * it must not be null here.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        PostViewHolder viewHolder = (PostViewHolder) holder;
        super.bindItem(viewHolder, position);
        viewHolder.followView.setVisibility(View.VISIBLE);
        TRPostContentEntry entry = getEntry(position);
        if (entry != null) {
            // The own posts have no follow button
            if (UserSession.getUserId().equals(entry.getUserEntry().getUserId())) {
                viewHolder.followView.setVisibility(View.GONE);
            } else {
                viewHolder.followView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new LoadingHolder(inflater.inflate(R.layout.d_, parent, false));
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        // Keeps the latest header holder so showState and the hide callback can reach it, then
        // replays the current state on it.
        loadingHolder = (LoadingHolder) holder;
        updateHint();
    }

    private void updateHint() {
        if (loadingHolder != null) {
            if (state == 1) {
                loadingHolder.hintView.setText(R.string.fy);
            } else if (state == 2) {
                loadingHolder.hintView.setText(String.format(hintFormat, count));
            } else if (state == 3) {
                loadingHolder.hintView.setText(R.string.gr);
            }
            // State 0 collapses and any other state expands, so every header rebind replays the
            // matching animation.
            animateHeight(state > 0);
        }
    }

    /**
     * Each call cancels the pending hide and schedules a new one, so the hint stays up until
     * delayMillis after the last call.
     */
    public void showState(int state, int count) {
        this.state = state;
        this.count = count;
        updateHint();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }

    // Expanding widens the hint up to the screen width, collapsing shrinks the item height to zero
    private void animateHeight(boolean expand) {
        final ViewGroup.LayoutParams hintParams = loadingHolder.hintView.getLayoutParams();
        final ViewGroup.LayoutParams spacerParams = loadingHolder.itemView.getLayoutParams();
        // Both animators are cancelled first, so an expansion and a collapse never run on the same
        // views at once.
        if (widthAnimator != null && widthAnimator.isRunning()) {
            widthAnimator.cancel();
        }
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
        if (expand) {
            int needHeight = collapsedHeight;
            // Width is the measured text plus a third of collapsedHeight; for example, 120 px and
            // 300 px of text give 340, which then animates up to screenWidth over 300 ms.
            hintParams.width = needHeight / 3 + (int) loadingHolder.hintView.getPaint().measureText(loadingHolder.hintView.getText().toString());
            spacerParams.height = needHeight;
            loadingHolder.hintView.setLayoutParams(hintParams);
            loadingHolder.itemView.setLayoutParams(spacerParams);
            if (widthAnimator == null) {
                widthAnimator = ValueAnimator.ofInt(hintParams.width, screenWidth).setDuration(300);
            } else {
                // Each expansion starts from this hint's own width, not the first one's.
                widthAnimator.setIntValues(hintParams.width, screenWidth);
                // Old listeners are removed before the new one is added, so updates do not pile up
                // across calls.
                widthAnimator.removeAllUpdateListeners();
            }
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    hintParams.width = (int) animation.getAnimatedValue();
                    loadingHolder.hintView.setLayoutParams(hintParams);
                }
            });
            widthAnimator.start();
        } else {
            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofInt(collapsedHeight, 0).setDuration(200);
            } else {
                heightAnimator.removeAllUpdateListeners();
            }
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spacerParams.height = (int) animation.getAnimatedValue();
                    loadingHolder.itemView.setLayoutParams(spacerParams);
                }
            });
            // The collapse starts from whatever height the header has now, even partway through an
            // earlier animation, and reaches 0 over 200 ms.
            heightAnimator.setIntValues(spacerParams.height, 0);
            heightAnimator.start();
        }
    }

    /**
     * Header holder that looks up its hint text view once, at construction.
     */
    public static class LoadingHolder extends BaseViewHolder {

        public TextView hintView;

        public LoadingHolder(View itemView) {
            super(itemView);
            hintView = (TextView) itemView.findViewById(R.id.mn);
        }
    }
}
