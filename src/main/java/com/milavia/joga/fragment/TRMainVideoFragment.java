/*
 * Hosts four swipeable pages in a ViewPager under a custom tab bar: a recommendation feed and
 * three post lists for page types 2, 1 and 3. It keeps tab styling, analytics and video playback
 * in step with the selected page. Pages are built in bindViews and put in reverse order when the
 * host activity is RTL, and every logical tab index passes through the host's mirrorRtlIndex
 * before it reaches the pager. A swipe, a tab click and selectTab all end in updateTabSelection.
 * Child pages lock or unlock pager swiping through scrollListener, and a download listener that is
 * live between attach and detach refreshes the downloads badge.
 */
package com.milavia.joga.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.components.download.DownloadManager;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.download.SaveFailureReporter;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRDownloadActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.adapter.TabPagerAdapter;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.stats.event.SimpleStats;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.view.TRPlayerView;
import com.milavia.joga.view.TRViewPager;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class TRMainVideoFragment extends TRMainGroupFragment implements ViewPager.OnPageChangeListener {
	private static final int DEBOUNCE_INTERVAL = 200;
	/**
	 * Pager position of the shown page; -1 until the first selection. It is written last in
	 * updateTabSelection, so until then it still holds the previous page.
	 */
	private int currentTab = -1;

	/**
	 * Handed to every child page, which calls it when its player changes whether the pager may be
	 * swiped.
	 */
	private TRPlayerView.DisallowListener scrollListener = new TRPlayerView.DisallowListener() {

		@Override
		public void onDisallowChanged(boolean canScroll) {
			viewPager.setCanScroll(canScroll);
		}
	};

	private TRViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private View tabBar;
	private AnimatorSet tabBarAnimator;

	private TRMainForYouFragment forYouFragment;
	private TRMainPostListFragment videosFragment;
	private TRMainPostListFragment picsFragment;
	private TRMainPostListFragment textFragment;

	private TextView forYouTab;
	private TextView videosTab;
	private TextView picsTab;
	private TextView textTab;

	private View forYouIndicator;
	private View videosIndicator;
	private View picsIndicator;
	private View textIndicator;

	private int selectedColor;
	private int unselectedColor;
	private int tabBarHeight;

	private TextView downloadText;
	private View downloadView;
	/**
	 * Registered in onAttach and removed in onDetach; each task event only refreshes the badge.
	 */
	private DownloadManager.TaskListener downloadListener = new DownloadManager.TaskListener() {
		@Override
		public void onTaskAdded(DownloadTask task) {
			super.onTaskAdded(task);
			updateDownloadBadge();
		}

		@Override
		public void onTaskFinished(DownloadTask task) {
			super.onTaskFinished(task);
			updateDownloadBadge();
		}

		@Override
		public void onDataInit() {
			super.onDataInit();
			updateDownloadBadge();
		}
	};
	/**
	 * Set by casting the context in onAttach, so attaching to any context that is not a
	 * TRBaseActivity throws ClassCastException.
	 */
	private TRBaseActivity hostActivity;

	/**
	 * Takes a logical tab index (0 is the feed, 3 is text) and compares it with the pager's
	 * current position before moving. Re-selecting the current page fires no onPageSelected, so in
	 * that case the tabs are restyled and reported directly.
	 */
	public void selectTab(int index) {
		boolean sameTab = viewPager.getCurrentItem() == hostActivity.mirrorRtlIndex(index);
		viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(index));
		if (sameTab) {
			updateTabSelection(hostActivity.mirrorRtlIndex(index));
		}
	}

	/**
	 * Reports a visibility change of the currently active tab fragment to the page tracker.
	 */
	@Override
	public void reportVisibility(boolean visible) {
		if (pagerAdapter != null) {
			List<Fragment> fragments = pagerAdapter.getFragments();
			// Skips the report while currentTab is still -1 or lies beyond the adapter's list.
			if (fragments != null && fragments.size() > currentTab && currentTab >= 0) {
				Fragment fragment = fragments.get(currentTab);
				if (fragment instanceof TRBaseFragment) {
					UseTimeTracker.getInstance().setPageVisible(((TRBaseFragment) fragment).currentPageType, visible);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy.
		SharedClient.getClient().register(this);

		// hostActivity is already set here because onAttach runs before onCreate.
		selectedColor = getColor2(hostActivity, R.color.b5);
		unselectedColor = getColor2(hostActivity, R.color.ci);
		// Cached for animateTabBar, which reads it again if it is still zero or negative.
		tabBarHeight = getResources().getDimensionPixelOffset(R.dimen.f3);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		hostActivity = (TRBaseActivity) context;
		DownloadManager.getInstance().addListener(downloadListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DownloadManager.getInstance().removeListener(downloadListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.d4, container, false);
		bindViews(root);
		return root;
	}

	private void bindViews(final View root) {
		tabBar = root.findViewById(R.id.ep);

		downloadText = (TextView) root.findViewById(R.id.ec);
		downloadView = root.findViewById(R.id.ed);

		forYouTab = (TextView) root.findViewById(R.id.q7);
		videosTab = (TextView) root.findViewById(R.id.qd);
		picsTab = (TextView) root.findViewById(R.id.qa);
		textTab = (TextView) root.findViewById(R.id.qc);
		forYouIndicator = root.findViewById(R.id.qh);
		videosIndicator = root.findViewById(R.id.qi);
		picsIndicator = root.findViewById(R.id.qj);
		textIndicator = root.findViewById(R.id.qk);

		viewPager = (TRViewPager) root.findViewById(R.id.xc);
		// The four tab buttons share one debounced listener, which maps each id to its logical
		// tab.
		root.findViewById(R.id.jk).setOnClickListener(tabClickListener);
		root.findViewById(R.id.jp).setOnClickListener(tabClickListener);
		root.findViewById(R.id.jm).setOnClickListener(tabClickListener);
		root.findViewById(R.id.jo).setOnClickListener(tabClickListener);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), createFragmentList());
		viewPager.setAdapter(pagerAdapter);
		// Keeps the other three pages alive, so with four pages none is torn down while swiping.
		viewPager.setOffscreenPageLimit(3);
		// The listener is added only after the initial position is set, so the first selection is
		// styled and reported by the explicit call below.
		viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(0));
		viewPager.addOnPageChangeListener(this);
		updateTabSelection(hostActivity.mirrorRtlIndex(0));

		root.findViewById(R.id.ja).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending flag is set right after launching, so further taps while it stays
				// set open no second downloads screen.
				if (hostActivity != null && !hostActivity.getPendingFlag()) {
					hostActivity.startActivity(new Intent(hostActivity, TRDownloadActivity.class));
					hostActivity.setPendingFlag(true);
					SaveFailureReporter.logEvent("hp_downloads_click");
				}

			}
		});
		updateDownloadBadge();
	}

	/**
	 * Builds the animator once and reuses it. The bar slides down by its height, then slides in
	 * from above back to 0; with tabBarHeight 120 that is 0→120, then -120→0, each step 300 ms.
	 */
	public void animateTabBar() {
		if (tabBarHeight <= 0) {
			tabBarHeight = getResources().getDimensionPixelOffset(R.dimen.f3);
		}
		if (tabBarAnimator == null) {
			ObjectAnimator animatorShow = ObjectAnimator.ofFloat(tabBar, "translationY", 0, tabBarHeight);
			ObjectAnimator animatorHide = ObjectAnimator.ofFloat(tabBar, "translationY", -tabBarHeight, 0);
			tabBarAnimator = new AnimatorSet();
			tabBarAnimator.setDuration(300);
			tabBarAnimator.play(animatorShow).before(animatorHide);
		}
		tabBarAnimator.start();
	}

	/**
	 * The page types are 4 for the feed, 2 for videos, 1 for pics and 3 for text. The list order
	 * is reversed for RTL, so position 0 holds text there.
	 */
	private List<Fragment> createFragmentList() {
		forYouFragment = createForYouFragment();
		videosFragment = createPostListFragment(2);
		picsFragment = createPostListFragment(1);
		textFragment = createPostListFragment(3);
		forYouFragment.setPlayerListener(scrollListener);
		List<Fragment> fragments = new ArrayList<>();
		// RTL layouts show the pages in reverse order
		if (hostActivity.isRtl()) {
			fragments.add(textFragment);
			fragments.add(picsFragment);
			fragments.add(videosFragment);
			fragments.add(forYouFragment);
		} else {
			fragments.add(forYouFragment);
			fragments.add(videosFragment);
			fragments.add(picsFragment);
			fragments.add(textFragment);// text
		}
		return fragments;
	}

	/**
	 * The page type set here is what reportVisibility later reads as currentPageType for
	 * UseTimeTracker.
	 */
	private TRMainPostListFragment createPostListFragment(int entryRole) {
		TRMainPostListFragment listFragment = new TRMainPostListFragment();
		listFragment.setPlayerListener(scrollListener);
		listFragment.setCurrentPageType(entryRole);
		return listFragment;
	}

	private TRMainForYouFragment createForYouFragment() {
		TRMainForYouFragment forYouFragment = new TRMainForYouFragment();
		forYouFragment.setPlayerListener(scrollListener);
		forYouFragment.setCurrentPageType(4);
		return forYouFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// viewPager is null if no view was ever created.
		if (viewPager != null) {
			viewPager.clearOnPageChangeListeners();
		}
		SharedClient.getClient().unregister(this);
	}

	/**
	 * Taps closer together than DEBOUNCE_INTERVAL (200 ms) are dropped. Each id maps to a logical
	 * tab that is mirrored into a pager position.
	 */
	private View.OnClickListener tabClickListener = new DebouncedClickListener(DEBOUNCE_INTERVAL) {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.jk:
					viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(0));
					break;
				case R.id.jp:
					viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(1));
					break;
				case R.id.jm:
					viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(2));
					break;
				case R.id.jo:
					viewPager.setCurrentItem(hostActivity.mirrorRtlIndex(3));
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		updateTabSelection(i);
	}

	/**
	 * Takes a pager position, not a logical tab. Each tab is highlighted only when its mirrored
	 * position equals index. The new tab is reported first, the shared player is paused next, and
	 * only then does currentTab move to index.
	 */
	public void updateTabSelection(int index) {
		// Mirroring needs the activity, so nothing happens before attach.
		if (hostActivity == null) {
			return;
		}

		int forYouIndex = hostActivity.mirrorRtlIndex(0);
		int videosIndex = hostActivity.mirrorRtlIndex(1);
		int picsIndex = hostActivity.mirrorRtlIndex(2);
		int textIndex = hostActivity.mirrorRtlIndex(3);
		forYouTab.setTextColor(index == forYouIndex ? selectedColor : unselectedColor);
		videosTab.setTextColor(index == videosIndex ? selectedColor : unselectedColor);
		picsTab.setTextColor(index == picsIndex ? selectedColor : unselectedColor);
		textTab.setTextColor(index == textIndex ? selectedColor : unselectedColor);
		forYouTab.setTypeface(index == forYouIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		videosTab.setTypeface(index == videosIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		picsTab.setTypeface(index == picsIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		textTab.setTypeface(index == textIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		forYouIndicator.setVisibility(index == forYouIndex ? View.VISIBLE : View.INVISIBLE);
		videosIndicator.setVisibility(index == videosIndex ? View.VISIBLE : View.INVISIBLE);
		picsIndicator.setVisibility(index == picsIndex ? View.VISIBLE : View.INVISIBLE);
		textIndicator.setVisibility(index == textIndex ? View.VISIBLE : View.INVISIBLE);

		reportTabShown(index);
		stopPlayback(currentTab);
		currentTab = index;
	}

	/**
	 * Sends the page report again for the current page without restyling anything.
	 */
	public void refreshTabs() {
		reportTabShown(currentTab);
	}

	private void reportTabShown(int pos) {
		// Only TRMainActivity offers trackPage; other hosts get no analytics.
		if (!(hostActivity instanceof TRMainActivity)) {
			return;
		}

		int forYouIndex = hostActivity.mirrorRtlIndex(0);
		int videosIndex = hostActivity.mirrorRtlIndex(1);
		int picsIndex = hostActivity.mirrorRtlIndex(2);
		int textIndex = hostActivity.mirrorRtlIndex(3);
		// A position that matches no tab keeps these defaults for trackPage and sends no show
		// event below.
		String tabName = "for_you";
		String fragmentName = TRMainPostListFragment.class.getSimpleName();
		if (pos == forYouIndex) {
			tabName = "for_you";
			fragmentName = TRMainForYouFragment.class.getSimpleName();
		} else if (pos == videosIndex) {
			tabName = "videos";
		} else if (pos == picsIndex) {
			tabName = "pics";
		} else if (pos == textIndex) {
			tabName = "text";
		}
		((TRMainActivity) hostActivity).trackPage(tabName, fragmentName);

		// Each tab sends the same event name to both ActiveStats and SimpleStats.
		if (pos == forYouIndex) {
			ActiveStats.trackActive("hp_for_u_show");
			SimpleStats.trackSimple("hp_for_u_show");
		} else if (pos == videosIndex) {
			ActiveStats.trackActive("hp_vd_show");
			SimpleStats.trackSimple("hp_vd_show");
		} else if (pos == picsIndex) {
			ActiveStats.trackActive("hp_img_show");
			SimpleStats.trackSimple("hp_img_show");
		} else if (pos == textIndex) {
			ActiveStats.trackActive("hp_tx_show");
			SimpleStats.trackSimple("hp_tx_show");
		}
	}

	/**
	 * Pauses the one shared player from VideoPlayerManager, so the video on the page being left
	 * stops whatever its position.
	 */
	public void stopPlayback(int index) {
		VideoPlayerManager.getInstance().pausePlayer();

	}

	/**
	 * Runs toTopAndRefresh on the visible page; nothing happens before the view exists or when
	 * that page is not a TRBasePostFragment.
	 */
	public void pauseCurrentPost() {

		if (viewPager != null) {
			TRBasePostFragment currentFragment = getPostFragment(viewPager.getCurrentItem());
			if (currentFragment != null) {
				currentFragment.toTopAndRefresh();
			}
		}
	}

	/**
	 * Lets the visible page decide, through refreshIfNeeded, whether to reload.
	 */
	public void resumeCurrentPost() {
		if (viewPager != null) {
			TRBasePostFragment currentFragment = getPostFragment(viewPager.getCurrentItem());
			if (currentFragment != null) {
				currentFragment.refreshIfNeeded();
			}
		}
	}

	/**
	 * Forces the visible page to reload its data.
	 */
	public void refreshCurrentPost() {
		if (viewPager != null) {
			TRBasePostFragment currentFragment = getPostFragment(viewPager.getCurrentItem());
			if (currentFragment != null) {
				currentFragment.refreshData();
			}
		}
	}

	/**
	 * index is a logical tab and is mirrored first; despite the variable's name it holds the
	 * position of whichever tab was asked for. The entry opens in that page's detail view with a
	 * null first argument and false as the last.
	 */
	public void openPost(int index, TRPostContentEntry entry, boolean pinned) {
		if (hostActivity != null) {
			int forYouIndex = hostActivity.mirrorRtlIndex(index);
			TRBasePostFragment targetFragment = getPostFragment(forYouIndex);
			if (targetFragment != null) {
				targetFragment.goToVideoDetail(null, entry, pinned, false);
			}
		}
	}

	/**
	 * Resolves a pager position to its page through the adapter. It returns null before the view
	 * is created or when that page is not a TRBasePostFragment.
	 */
	private TRBasePostFragment getPostFragment(int index) {
		if (viewPager != null && pagerAdapter != null) {
			Object item = pagerAdapter.instantiateItem(viewPager, index);
			if (item instanceof TRBasePostFragment) {
				return (TRBasePostFragment) item;
			}
		}
		return null;
	}

	/**
	 * Delegates to TRDownloadActivity's static helper using this fragment's badge text and badge
	 * view.
	 */
	public void updateDownloadBadge() {
		TRDownloadActivity.updateBadge(null, downloadText, downloadView);
	}
}
