/*
 * Shows a list of data as swipeable banner pages in a ViewPager, with a row of dots along the
 * bottom. setPages copies the data, sets a new adapter that asks the HolderCreator for one holder
 * per page, and adds one dot per page. Selecting a page repaints the dots. startAutoPlay posts
 * nextPage on a main-thread handler; nextPage turns one page every three seconds and reposts
 * itself until stopAutoPlay, or detaching from the window, clears the flag and the pending
 * callback.
 */
package com.milavia.joga.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.milavia.joga.view.banner.a.BannerHolder;
import com.milavia.joga.view.banner.a.HolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of banners made by holders, turning by themselves every few seconds while auto play is
 * on, with a row of dots for the current page and a listener for taps on a page.
 */
public class BannerView extends FrameLayout {
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private static final long AUTO_PLAY_MS = 3000;
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> pages = new ArrayList<>();
    private HolderCreator<?> creator;
    private BannerPageClickListener clickListener;
    private boolean autoPlaying;

    /**
     * Wraps around with the modulo, so with 3 pages it goes 0, 1, 2, 0. It reposts itself only
     * while the flag is set and there is more than one page, so one page stops the loop.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (autoPlaying && pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, AUTO_PLAY_MS);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(indicator, params);
        // Keeps the dots in step with swipes as well as with auto play.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        clickListener = listener;
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public <T, VH extends BannerHolder> void setPages(List<T> data, HolderCreator<VH> holderCreator) {
        // The adapter reads this list, not the caller's, so later changes to the caller's list are
        // not shown.
        pages.clear();
        pages.addAll(data);
        creator = holderCreator;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page gets a new holder; the view itself is returned as the page key that
                // isViewFromObject compares against.
                BannerHolder<Object> holder = creator.createHolder();
                View view = holder.createView(container.getContext());
                holder.bindView(container.getContext(), position, pages.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // position is the page index captured when the view was made.
                            clickListener.onPageClick(v, position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clears the old dots first so repeated calls do not stack them.
        indicator.removeAllViews();
        // Six density-independent pixels; at density 2 this gives 12 px dots with 6 px side
        // margins and 12 px above and below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            indicator.addView(dot, lp);
        }
        // Marks the first page, which is where a new adapter starts.
        showDot(0);
    }

    private void showDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // White for the current page, half-transparent white for the rest.
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    public void startAutoPlay() {
        // Clears any pending step first, so at most one nextPage is queued and the pace stays at
        // one page per interval.
        stopAutoPlay();
        autoPlaying = true;
        handler.postDelayed(nextPage, AUTO_PLAY_MS);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending callback so the handler does not keep turning pages of a view that
        // is off screen.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}
