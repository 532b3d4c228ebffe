/*
 * Shows downloaded content in a four-page pager with a hand-built tab strip, where each tab has an
 * icon, a label and an indicator. Three pages are TRSettingPostFragment instances created with
 * types 18, 19 and 20, and the fourth is a TRDownloadTaskFragment of type 21. buildFragments
 * reverses the page order when isRtl() is true, and logical tab numbers 0–3 go through
 * mirrorRtlIndex before they reach the pager or the strip. onPostContent opens a post in the
 * TRDetailFragment and hides the pages. onBackPressed first leaves fullscreen, then closes that
 * detail view, and only then leaves the activity. updateBadge shows either the download task count
 * or a bare badge view.
 */
package com.milavia.joga.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.download.DownloadTask;
import com.milavia.components.download.DownloadTaskStore;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.adapter.TabPagerAdapter;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRDownloadTaskFragment;
import com.milavia.joga.fragment.TRSettingPostFragment;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.helper.PostViewHelper;
import com.milavia.joga.view.TRPlayerView;
import com.milavia.joga.view.TRViewPager;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载界面：视频/图片/文字/下载中。
 */
public class TRDownloadActivity extends TRBaseActivity
        implements ViewPager.OnPageChangeListener, PostContentCallback {

	private FrameLayout container;
	/**
	 * detailView and currentPost are captured by onPostContent and handed back to
	 * PostViewHelper.restoreVideoView when back closes the detail view.
	 */
	private View detailView;
	PostAdapter.PostViewHolder currentPost;

	private TRViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	/**
	 * Filled by buildFragments. All four references are passed together, in this order, to every
	 * setFragmentsVisible call in this class.
	 */
	private TRSettingPostFragment settingFragmentOne;
	private TRSettingPostFragment settingFragmentTwo;
	private TRSettingPostFragment settingFragmentThree;
	private TRDownloadTaskFragment downloadTaskFragment;

	private ImageView tabIconVideo;
	private ImageView tabIconImage;
	private ImageView tabIconText;
	private ImageView tabIconDownloading;
	private TextView tabLabelVideo;
	private TextView tabLabelImage;
	private TextView tabLabelText;
	private TextView tabLabelDownloading;
	private View tabIndicatorVideo;
	private View tabIndicatorImage;
	private View tabIndicatorText;
	private View tabIndicatorDownloading;

	/**
	 * Holds a pager position that has already gone through mirrorRtlIndex, not a logical tab
	 * number. updateTabs hands the old value to onTabLeft before overwriting it.
	 */
	private int currentTab = 0;
	private int selectedColor;
	private int unselectedColor;

	private TRDetailFragment detailFragment;

	/**
	 * Set from the return values of goToVideoDetail and restoreVideoView. While true, back closes
	 * the detail view instead of leaving the activity.
	 */
	private boolean detailShown = false;
	private TextView badgeText;
	private View badgeView;

	/**
	 * Lets a player inside a setting page switch pager swiping on or off through setCanScroll. It
	 * is passed only to the three setting fragments, not to the download task fragment, and
	 * finish() clears this field.
	 */
	private TRPlayerView.DisallowListener playerScrollListener = new TRPlayerView.DisallowListener() {
		@Override
		public void onDisallowChanged(boolean canScroll) {
			viewPager.setCanScroll(canScroll);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTransparentStatusBar(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.co);

		container = (FrameLayout) findViewById(R.id.g5);
		setFullscreenContainer(container);
		findViewById(R.id.hr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		selectedColor = android.support.v4.content.ContextCompat.getColor(this, R.color.b5);
		unselectedColor = android.support.v4.content.ContextCompat.getColor(this, R.color.ci);
		// Seeded with the pager position of tab 0, so the first updateTabs call passes a valid
		// position to onTabLeft.
		currentTab = mirrorRtlIndex(0);
		// initViews must run first, because selectTab and updateBadge use the pager, tab views and
		// badge views it looks up.
		initViews();
		loadTabsFromIntent();
	}

	/**
	 * Any notification launch (extra not -1) opens tab 0. Otherwise the downloading tab 3 opens
	 * when the store holds tasks, and tab 0 when it does not. Only the value 200 is counted as a
	 * download_notice_click push. Example: extra 200 tracks the push and opens tab 0. No extra and
	 * two stored tasks opens tab 3. The same task list then feeds the badge.
	 */
	private void loadTabsFromIntent() {
		int fromLocalNotiType = getIntent().getIntExtra("fromLocalNotiType", -1);
		if (fromLocalNotiType == 200) {
			PushStats.trackPush("download_notice_click");
		}
		ArrayList<DownloadTask> tasks = DownloadTaskStore.getTaskList(false);
		if (fromLocalNotiType != -1) {
			selectTab(0);
		} else if (tasks.size() > 0) {
			selectTab(3);
		} else {
			selectTab(0);
		}
		updateBadge(tasks, badgeText, badgeView);
	}

	private void initViews() {
		badgeText = (TextView) findViewById(R.id.ec);
		badgeView = findViewById(R.id.ed);

		// A single detail fragment is created here and reused for every post opened through
		// onPostContent.
		detailFragment = new TRDetailFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.cl, detailFragment, "DetailFragment");
		transaction.commit();

		tabIconVideo = (ImageView) findViewById(R.id.dw);
		tabIconImage = (ImageView) findViewById(R.id.dt);
		tabIconText = (ImageView) findViewById(R.id.du);
		tabIconDownloading = (ImageView) findViewById(R.id.dv);
		tabLabelVideo = (TextView) findViewById(R.id.e4);
		tabLabelImage = (TextView) findViewById(R.id.dx);
		tabLabelText = (TextView) findViewById(R.id.dy);
		tabLabelDownloading = (TextView) findViewById(R.id.dz);
		tabIndicatorVideo = findViewById(R.id.e0);
		tabIndicatorImage = findViewById(R.id.e1);
		tabIndicatorText = findViewById(R.id.e2);
		tabIndicatorDownloading = findViewById(R.id.e3);
		viewPager = (TRViewPager) findViewById(R.id.xc);
		findViewById(R.id.ds).setOnClickListener(tabClickListener);
		findViewById(R.id.dp).setOnClickListener(tabClickListener);
		findViewById(R.id.dq).setOnClickListener(tabClickListener);
		findViewById(R.id.dr).setOnClickListener(tabClickListener);
		// buildFragments must run before the adapter is built, since it also sets the four
		// fragment fields used by the lifecycle and detail methods.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), buildFragments());
		viewPager.setAdapter(pagerAdapter);
		// With four pages, a limit of 3 keeps every page attached while any other page is shown.
		viewPager.setOffscreenPageLimit(3);
		// The page listener is added only after this call, so this initial move does not reach
		// onPageSelected. The strip is drawn later by selectTab.
		viewPager.setCurrentItem(mirrorRtlIndex(0));
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * Page order is type 18, 19, 20 then the task page in LTR, and the task page, 20, 19, 18 in
	 * RTL.
	 */
	private List<Fragment> buildFragments() {
		downloadTaskFragment = createDownloadTaskFragment();
		settingFragmentOne = createSettingFragment(18);
		settingFragmentTwo = createSettingFragment(19);
		settingFragmentThree = createSettingFragment(20);
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (isRtl()) {
			fragments.add(downloadTaskFragment);
			fragments.add(settingFragmentThree);
			fragments.add(settingFragmentTwo);
			fragments.add(settingFragmentOne);
		} else {
			fragments.add(settingFragmentOne);
			fragments.add(settingFragmentTwo);
			fragments.add(settingFragmentThree);
			fragments.add(downloadTaskFragment);
		}
		return fragments;
	}

	private TRSettingPostFragment createSettingFragment(int type) {
		TRSettingPostFragment fragment = new TRSettingPostFragment();
		fragment.setPlayerListener(playerScrollListener);
		fragment.setCurrentPageType(type);
		return fragment;
	}

	private TRDownloadTaskFragment createDownloadTaskFragment() {
		TRDownloadTaskFragment fragment = new TRDownloadTaskFragment();
		fragment.setCurrentPageType(21);
		return fragment;
	}

	/**
	 * Maps each tab container to its logical tab (ds→0, dp→1, dq→2, dr→3), mirrored for RTL. The
	 * strip is then redrawn through onPageSelected. Clicks go through DebouncedClickListener built
	 * with 200.
	 */
	private View.OnClickListener tabClickListener = new DebouncedClickListener(200) {
		@Override
		public void onDebouncedClick(View view) {
			switch (view.getId()) {
				case R.id.dp:
					viewPager.setCurrentItem(mirrorRtlIndex(1));
					break;
				case R.id.dq:
					viewPager.setCurrentItem(mirrorRtlIndex(2));
					break;
				case R.id.dr:
					viewPager.setCurrentItem(mirrorRtlIndex(3));
					break;
				case R.id.ds:
					viewPager.setCurrentItem(mirrorRtlIndex(0));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and stop toggle the same four fragments that onPostContent and onBackPressed
		// toggle.
		setFragmentsVisible(0, true, settingFragmentOne, settingFragmentTwo, settingFragmentThree, downloadTaskFragment);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setFragmentsVisible(0, false, settingFragmentOne, settingFragmentTwo, settingFragmentThree, downloadTaskFragment);
	}

	@Override
	public void onBackPressed() {
		// A fullscreen player consumes the back press before the detail view or the activity is
		// considered.
		if (exitFullscreenIfNeeded()) {
			return;
		}
		if (detailShown) {
			// detailShown takes whatever restoreVideoView returns, and the pages are made visible
			// again for the current pager position.
			detailShown = PostViewHelper.restoreVideoView(this, currentPost, detailFragment, detailView);
			FirebaseTracker.trackScreen(this, "download", TRDetailFragment.class.getSimpleName());
			setFragmentsVisible(currentTab, true, settingFragmentOne, settingFragmentTwo, settingFragmentThree, downloadTaskFragment);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this activity as pager listener, and unregisters it from the SharedClient
		// client.
		if (viewPager != null) {
			viewPager.clearOnPageChangeListeners();
		}
		SharedClient.getClient().unregister(this);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs(position);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void finish() {
		// Drops the scroll listener and stops the current player before the activity finishes.
		playerScrollListener = null;
		VideoPlayerManager.getInstance().stopCurrent();
		super.finish();
	}

	/**
	 * Pauses playback, moves the pager, and redraws the strip directly. setCurrentItem reports
	 * onPageSelected only when the page changes, so the start-up selectTab(0) would otherwise
	 * never redraw the strip.
	 */
	public void selectTab(int tab) {
		VideoPlayerManager.getInstance().pausePlayer();
		viewPager.setCurrentItem(mirrorRtlIndex(tab));
		updateTabs(mirrorRtlIndex(tab));
	}

	/**
	 * tab is a pager position, so each logical tab is mirrored before comparing. Example in LTR:
	 * position 3 gives the downloading tab icon lh, a bold coloured label and a visible indicator,
	 * while the other three tabs get their unselected icon, plain label and hidden indicator. It
	 * then tracks the matching ActiveStats show event.
	 */
	public void updateTabs(int tab) {
		int videoTab = mirrorRtlIndex(0);
		int imageTab = mirrorRtlIndex(1);
		int textTab = mirrorRtlIndex(2);
		int downloadingTab = mirrorRtlIndex(3);
		// update icons
		tabIconVideo.setImageResource(tab == videoTab ? R.drawable.lm : R.drawable.ll);
		tabIconImage.setImageResource(tab == imageTab ? R.drawable.ld : R.drawable.lc);
		tabIconText.setImageResource(tab == textTab ? R.drawable.lf : R.drawable.le);
		tabIconDownloading.setImageResource(tab == downloadingTab ? R.drawable.lh : R.drawable.lg);
		// update labels color
		tabLabelVideo.setTextColor(tab == videoTab ? selectedColor : unselectedColor);
		tabLabelImage.setTextColor(tab == imageTab ? selectedColor : unselectedColor);
		tabLabelText.setTextColor(tab == textTab ? selectedColor : unselectedColor);
		tabLabelDownloading.setTextColor(tab == downloadingTab ? selectedColor : unselectedColor);
		// update labels typeface
		tabLabelVideo.setTypeface(tab == videoTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		tabLabelImage.setTypeface(tab == imageTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		tabLabelText.setTypeface(tab == textTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		tabLabelDownloading.setTypeface(tab == downloadingTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		tabIndicatorVideo.setVisibility(tab == videoTab ? View.VISIBLE : View.INVISIBLE);
		tabIndicatorImage.setVisibility(tab == imageTab ? View.VISIBLE : View.INVISIBLE);
		tabIndicatorText.setVisibility(tab == textTab ? View.VISIBLE : View.INVISIBLE);
		tabIndicatorDownloading.setVisibility(tab == downloadingTab ? View.VISIBLE : View.INVISIBLE);

		// The old position must reach onTabLeft before currentTab is replaced.
		onTabLeft(currentTab);
		currentTab = tab;
		if (tab == videoTab) {
			ActiveStats.trackActive("downloads_vd_show");
		} else if (tab == imageTab) {
			ActiveStats.trackActive("downloads_img_show");
		} else if (tab == textTab) {
			ActiveStats.trackActive("downloads_tx_show");
		} else if (tab == downloadingTab) {
			ActiveStats.trackActive("downloads_downloading_show");
		}
	}

	/**
	 * The argument is not used. Every tab change just pauses the current player.
	 */
	public void onTabLeft(int previousTab) {
		VideoPlayerManager.getInstance().pausePlayer();
	}

	@Override
	public void onPostContent(PostAdapter.PostViewHolder holder, TRPostContentEntry entry, boolean isFav) {
		detailView = holder.imageContainer.getChildAt(0);
		currentPost = holder;
		detailShown = PostViewHelper.goToVideoDetail(this, holder, entry, detailFragment, isFav);
		FirebaseTracker.trackScreen(this, "detail_page", TRDetailFragment.class.getSimpleName());
		setFragmentsVisible(currentTab, false, settingFragmentOne, settingFragmentTwo, settingFragmentThree, downloadTaskFragment);
	}

	/**
	 * Passing null makes updateBadge reload the list from DownloadTaskStore.
	 */
	public void refreshBadge(List<DownloadTask> tasks) {
		updateBadge(tasks, badgeText, badgeView);
	}

	/**
	 * Static and view-based, so it also works from onCreate's task list. It returns silently if
	 * either view is null. An empty list hides both views. If every task is retrying, only
	 * badgeView shows; otherwise badgeText shows the count. Example: three tasks with one not
	 * retrying shows "3" and hides badgeView. Two tasks both retrying hide the text and show
	 * badgeView.
	 */
	public static void updateBadge(List<DownloadTask> tasks, TextView badgeText, View badgeView) {
		if (badgeText == null || badgeView == null) {
			return;
		}
		if (tasks == null) {
			tasks = DownloadTaskStore.getTaskList(false);
		}
		int size = tasks.size();
		if (size <= 0) {
			badgeText.setVisibility(View.GONE);
			badgeView.setVisibility(View.GONE);
			return;
		}
		// The list is non-empty here, so the flag stays true only if no task breaks the loop.
		boolean allRetrying = true;
		for (int i = 0; i < tasks.size(); i++) {
			if (!tasks.get(i).isRetrying()) {
				allRetrying = false;
				break;
			}
		}
		if (allRetrying) {
			badgeText.setVisibility(View.GONE);
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeText.setText(String.valueOf(size));
			badgeText.setVisibility(View.VISIBLE);
			badgeView.setVisibility(View.GONE);
		}
	}

}
