/*
 * Hosts a two-tab explore screen, a topic list and a friend feed, in a ViewPager with a custom
 * TabLayout. Each tab change pauses the shared VideoPlayerManager player, records the selected
 * position and reports a page view. This only happens when the host is TRMainActivity. The
 * position also drives reportVisibility, which reports visibility to UseTimeTracker for this
 * fragment and the selected child. setMenuVisibility and refreshFriendFeed reach the friend
 * fragment by its fixed index 1 in the list.
 */
package com.milavia.joga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.adapter.TabPagerAdapter;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.view.tablayout.TabLayout;
import com.funny.joga.R;

import java.util.ArrayList;

public class TRMainExploreFragment extends TRMainGroupFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private int currentPosition;
    /**
     * Captured in onCreate; onTabSelected does nothing while it is null, so currentPosition then
     * stays unchanged.
     */
    private TRBaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TRBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ba, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupTabs();
    }

    @Override
    public void reportVisibility(boolean visible) {
        // Reports this fragment's page type and, when currentPosition is a valid index, the
        // selected child's type as well, so both are timed together.
        UseTimeTracker.getInstance().setPageVisible(currentPageType, visible);
        if (fragments != null && fragments.size() > currentPosition && currentPosition >= 0) {
            Fragment fragment = fragments.get(currentPosition);
            if (fragment instanceof TRBaseFragment) {
                UseTimeTracker.getInstance().setPageVisible(((TRBaseFragment) fragment).currentPageType, visible);
            }
        }
    }

    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.ql);
        viewPager = view.findViewById(R.id.xn);
    }

    private void setupTabs() {
        tabLayout.setIndicatorWidthWrapContent(true);
        // The listener is set before setupWithViewPager so that page changes reach onTabSelected
        // as well as the tab indicator.
        tabLayout.setPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onTabSelected(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        fragments = new ArrayList<>();
        TRTopicFragment trTopicFragment = new TRTopicFragment();
        // Page types 7 and 8 are what the children report to UseTimeTracker in reportVisibility.
        trTopicFragment.setCurrentPageType(7);
        TRFriendFragment trFriendFragment = new TRFriendFragment();
        trFriendFragment.setCurrentPageType(8);
        String[] titles = new String[2];
        titles[0] = getString(R.string.ez);
        titles[1] = getString(R.string.ey);
        // The tab row is forced left-to-right, so the topic tab stays first regardless of layout
        // direction.
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        fragments.add(trTopicFragment);
        fragments.add(trFriendFragment);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager does not call onPageSelected for the initial page, so the first tab is
        // reported by hand.
        onTabSelected(0);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this fragment is hidden, the friend fragment at index 1 is flagged with
        // needsRefresh; the cast depends on the order in which setupTabs adds the fragments.
        if (fragments != null && fragments.size() > 1 && !menuVisible) {
            ((TRFriendFragment) fragments.get(1)).needsRefresh = true;
        }
    }

    public void refreshFriendFeed() {
        if (fragments != null && fragments.size() > 1) {
            ((TRFriendFragment) fragments.get(1)).cancelPendingMessages();
        }
    }

    public void onTabSelected(int position) {
        if (activity == null)
            return;
        // The shared player is paused on every tab change so that a video from the left tab does
        // not keep playing.
        VideoPlayerManager.getInstance().pausePlayer();
        trackTabShow(position);
        currentPosition = position;
    }

    public void reportCurrentTab() {
        trackTabShow(currentPosition);
    }

    private void trackTabShow(int position) {
        String tabName = "topic";
        // Position 0 reports "topic" with the TRMainForYouFragment name; position 1 keeps the
        // TRMainPostListFragment default and reports "Following".
        String name = TRMainPostListFragment.class.getSimpleName();
        if (position == 0) {
            tabName = "topic";
            name = TRMainForYouFragment.class.getSimpleName();
        } else if (position == 1) {
            tabName = "Following";
        }
        // Page and topic events are sent only when the host is TRMainActivity.
        if (activity instanceof TRMainActivity) {
            ((TRMainActivity) activity).trackPage(tabName, name);

            if (position == 0) {
                TopicStats.trackTopic("explore_topic_tab_show");
            } else if (position == 1) {
                TopicStats.trackTopic("explore_following_tab_show");
            }
        }
    }
}
