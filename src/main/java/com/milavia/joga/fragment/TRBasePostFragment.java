/*
 * Drives a paged feed of posts with pull-to-refresh. Subclass loadPage calls fetch the pages,
 * dataCallback takes the responses, and the shared entries list, the adapter and the empty view
 * are kept in step. Scroll events prefetch further pages, report visible items to PollingManager
 * and VideoPlayerManager, and queue two delayed handler messages that play hint animations once
 * the list has stayed idle for three seconds. Item clicks pass through one debounced listener to
 * like, save, share, follow, delete, comment and detail actions, and the actions that need storage
 * permission resume from onRequestPermissionsResult. Bus events in handleEvent and DownloadManager
 * callbacks patch entries in place and redraw single rows, while lifecycle methods start, stop and
 * release polling and detach these listeners.
 */
package com.milavia.joga.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.db.PostCache;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.entry.TRCollectLikeEntry;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.adapter.listener.OnLoadMoreRetryListener;
import com.milavia.core.layoutmanager.TRLayoutManager;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.adapter.PlayerLoadingAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.callback.PlayerViewCallback;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.dialog.TRDownImageDialog;
import com.milavia.joga.dialog.TRExitDialog;
import com.milavia.joga.dialog.TRMoreDialog;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.AnimationHelper;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.helper.RatingPrompter;
import com.milavia.joga.helper.ShareAppManager;
import com.milavia.joga.manager.PollingManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.player.PlaybackStatus;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRPicGridView;
import com.milavia.joga.view.TRPlayerView;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply createAdapter, loadPage and initViews. Only responses delivered to
 * dataCallback update the list, and cancelRequests cancels only calls registered with that
 * listener, so loadPage requests need to use dataCallback to take part in the refresh and
 * load-more bookkeeping.
 */
public abstract class TRBasePostFragment extends TRBaseFragment implements View.OnClickListener {

    private static List<String> pendingKeys = new ArrayList<>();
    private View headerView;
    protected TRBaseActivity activity;
    protected TRRefreshRecycleView recyclerView;
    protected PostAdapter adapter;
    protected boolean isLoading;
    protected boolean hasLoadedItems;
    protected View emptyView;
    protected ImageView emptyImage;
    protected TextView emptyTitle;
    protected TextView emptyAction;
    private TRExitDialog publishDialog;
    /**
     * The single list the adapter shows. A refresh replaces its contents through addEntries with
     * clear set, a load more appends to it, and removals and event filters change it in place. The
     * handler messages, scroll reporting and refreshEntryItem all treat indexes into this list as
     * adapter positions.
     */
    protected List<TRPostContentEntry> entries = new ArrayList<>();
    /**
     * Starts at 1 and is reset to 1 by a refresh. It is incremented before each load more and
     * decremented again when that load fails or returns an error code, so if page 3 fails the next
     * retry asks for page 3 again.
     */
    protected int page = 1;
    protected int pageSize = 10;
    /**
     * Cleared when a refresh starts and replaced by the response's data.mark value on every
     * response that reaches the success handling.
     */
    protected String paginationMark = "";
    /**
     * Set by bus events 105, 112, 113 and 131. refreshIfNeeded, called from onResume, consumes it
     * by re-syncing the few visible rows from the caches, not by reloading the feed.
     */
    public boolean needsRefresh = false;
    /**
     * Taken when a refresh starts, so the successful response can report the elapsed milliseconds
     * to HomeStats.
     */
    protected long requestTime;
    /**
     * The kind of request in flight. dataCallback reads it to choose between replace and append
     * handling, and loadData reads it so that a running refresh blocks every new call.
     */
    protected boolean isRefresh;
    /**
     * -1 means nothing is pending. Event 113 sets it to 100 together with pendingPostId and
     * pendingDataType, and refreshVisibleItems clears it after adding one share to the matching
     * visible post.
     */
    protected int pendingAction = -1;
    protected long pendingPostId;
    protected String pendingDataType;
    private boolean isMyself = false;
    /**
     * The entry last opened through a more dialog or a detail click. Bus event 117 removes exactly
     * this entry from the list.
     */
    protected TRPostContentEntry selectedEntry;

    public void setMyself(boolean isMyself) {
        this.isMyself = isMyself;
    }

    private TRPlayerView.DisallowListener playerListener;
    private PostContentCallback detailCallback;
    private PlayerViewCallback playerCallback;
    private TRPostContentEntry pendingSaveEntry = null;
    private View pendingPermissionView;
    private TRPostContentEntry pendingShareEntry;
    /**
     * Set by goToVideoDetail and cleared in onResume. While it is set, onStop skips the
     * PollingManager poll.
     */
    private boolean returnedFromDetail = false;
    private TRSwipeRefreshLayout.OnRefreshListener refreshListener = new TRSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh goes through loadData, so the same in-flight guards and offline
            // handling apply as for programmatic refreshes.
            loadData(true, false);
        }
    };

    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The footer's load-more request. loadData ignores it while noMoreData is set or
            // another load is running.
            loadData(false, true);
        }
    };

    /**
     * topOffset and bottomOffset are read from dimensions in onCreate. checkPhotoGuide moves each
     * item's top down by topOffset and its bottom and the screen centre up by bottomOffset before
     * hit-testing.
     */
    private int topOffset;
    private int bottomOffset;
    private boolean isScrollingUp = false;
    /**
     * True from the first non-idle scroll state until the next idle. Both handler messages check
     * it when delivered, so a hint never fires while the list is moving.
     */
    private boolean scrolling = false;
    /**
     * Index into entries of the item treated as current after the last idle. Message 100 animates
     * this item and clearCurrentAnimation resets its icon.
     */
    private int currentPosition = 0;
    /**
     * Set only by updateLoadMoreState and cleared only by a refresh. While it is true, every
     * load-more call to loadData returns at once.
     */
    private boolean noMoreData;
    /**
     * When false, the response's next field is ignored and noMoreData stays false, so load more
     * ends only through the footer states set in dataCallback.
     */
    private boolean checkNextPage = false;
    /**
     * Tracks the delete dialog's checkbox. It is reset to false whenever a dialog opens and again
     * after performDelete has used it.
     */
    private boolean deleteLocalFiles = false;
    private TRRefreshRecycleView.ScrollListener scrollListener = new TRRefreshRecycleView.ScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // On idle the first and last visible positions drive the prefetch, the photo guide and
            // the reports. Worked example: with pageSize 10, last visible 15 and 30 entries, 20 +
            // 15 = 35 > 30, so more is loaded; with 40 entries nothing is requested yet.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrolling) {
                    scrolling = false;
                }
                TRLayoutManager layoutManager = recyclerView.getLayoutManager();
                int i = layoutManager.findFirstVisibleItemPosition();
                int i1 = layoutManager.findLastVisibleItemPosition();
                if (recyclerView != null && !recyclerView.isLoadingMore() && pageSize * 2 + i1 > entries.size()) {
                    loadData(false, true);
                }
                checkPhotoGuide(layoutManager, i, i1);
                reportVisibleItems(i, i1);
                reportFirstItem(i);
            } else {
                // Any drag or fling cancels the pending hint messages, so they only fire after a
                // fresh idle followed by three quiet seconds.
                scrolling = true;
                cancelPendingMessages();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // A dy of zero counts as not scrolling up.
            if (dy < 0) {
                isScrollingUp = true;
            } else {
                isScrollingUp = false;
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 100 animates the
     * current item and message 101 runs the photo guide. checkPhotoGuide posts both with a 3000 ms
     * delay, and cancelPendingMessages removes them.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Bounds are rechecked at delivery because refreshes and removals can shrink
                    // entries between posting and handling.
                    if (!scrolling && entries.size() > currentPosition && currentPosition >= 0) {
                        TRPostContentEntry message = entries.get(currentPosition);
                        if (message != null && !message.isVideo()) {
                            // Only the first time does the full item animation play, and the
                            // preference is then cleared. After that only the more icon animates,
                            // and only if the row is on screen, since a null holder skips it.
                            if (PreferenceStore.isVideoAnimationFirst()) {
                                PreferenceStore.setVideoAnimationFirst(false);
                                AnimationHelper.showItemAnimation(adapter, message, activity, false);
                            } else {
                                PostAdapter.PostViewHolder holder = adapter.findViewHolder(message);
                                if (holder != null) {
                                    AnimationHelper.playImageAnimation(activity, holder.moreIcon);
                                }
                            }
                        }
                    }
                    return true;
                case 101:
                    AppState.logBase("MSG_PHOTO_GUIDE mIsScroll " + scrolling);
                    if (!scrolling) {
                        // arg1 carries position - 1 from checkPhotoGuide. The range check drops
                        // the -1 produced for layout position 0.
                        int position = msg.arg1;
                        TRPostContentEntry first = null;
                        if (position >= 0 && position < entries.size()) {
                            first = entries.get(position);
                        }
                        if (first != null && first.isImage()) {
                            // The counter rises 0 to 1 to 2 with no visible effect. At 2, and only
                            // inside TRMainActivity, the jump banner shows and the counter becomes
                            // 3, after which checkPhotoGuide stops scheduling this message. In any
                            // other activity the counter stays at 2.
                            int photoGuideCount = PreferenceStore.getPhotoGuideInHome();
                            AppState.logBase("MSG_PHOTO_GUIDE photoGuideInHome " + photoGuideCount);
                            if (photoGuideCount < 2) {
                                AppState.logPhoto("photoGuideInHome  count = " + photoGuideCount);
                                PreferenceStore.setPhotoGuideInHome(photoGuideCount + 1);
                            } else if (photoGuideCount == 2 && activity instanceof TRMainActivity) {
                                AppState.logPhoto("photoGuideInHome  count = " + photoGuideCount);
                                ((TRMainActivity) activity).showJumpBanner(first);
                                PreferenceStore.setPhotoGuideInHome(photoGuideCount + 1);
                            }
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    private OnLoadMoreRetryListener retryListener = new OnLoadMoreRetryListener() {
        @Override
        public void onRetry() {
            // Both indicators are reset before retrying so the footer leaves its error state. The
            // retry goes through loadData, so the isLoading and noMoreData guards still apply.
            recyclerView.setRefreshing(false);
            recyclerView.setLoadMoreComplete(false, 1);
            loadData(false, true);
        }
    };

    /**
     * Enables updateLoadMoreState, which lets the response's next field end paging.
     */
    public void setCheckNextPage(boolean checkNextPage) {
        this.checkNextPage = checkNextPage;
    }

    private void reportFirstItem(int firstRealItemPos) {
        VideoPlayerManager.log("firstRealItemPos " + firstRealItemPos);
        // Passes the whole entries list, the first visible index and a count of 2 to the video
        // cache.
        VideoPlayerManager.getInstance().addCacheList(entries, firstRealItemPos, 2);
    }

    private void reportVisibleItems(int firstRealItemPos, int end) {
        // end is exclusive: (3, 6) reports indexes 3, 4 and 5, and (0, 1) reports only index 0. A
        // negative first position, such as no visible item, or first greater than end reports
        // nothing.
        if (firstRealItemPos < 0 || firstRealItemPos > end) {
            return;
        }
        for (int i = firstRealItemPos; i < end; i++) {
            if (i < entries.size() && entries.get(i) != null) {
                // Videos are reported to polling with kind 1 and images with kind 2, keyed by the
                // sub-entry id. Other data types, null entries and entries without the matching
                // sub-entry are skipped.
                if (entries.get(i).getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                    if (entries.get(i).getVideoEntry() != null) {
                        PollingManager.getInstance().addKey(String.valueOf(entries.get(i).getVideoEntry().getId()), 1);
                    }
                } else if (entries.get(i).getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE && entries.get(i).getImageTextEntry() != null) {
                    PollingManager.getInstance().addKey(String.valueOf(entries.get(i).getImageTextEntry().getId()), 2);
                }
            }
        }
    }

    private void checkPhotoGuide(TRLayoutManager layoutManager, int i, int i1) {
        // The guide is scheduled only on page types 1 and 4, while the fragment is user-visible
        // and the shared counter is below 3.
        boolean guidePage = currentPageType == 4 || currentPageType == 1;
        int photoGuideCount = PreferenceStore.getPhotoGuideInHome();
        if (activity != null && layoutManager != null && userVisible && guidePage && photoGuideCount < 3) {
            for (int position = i; position <= i1; position++) {
                View itemView = layoutManager.findViewByPosition(position);
                if (itemView != null) {
                    // Worked example with topOffset 100 and bottomOffset 120 on a 1920 px screen:
                    // centerY = 960 - 120 = 840. An item with getTop 600 and getBottom 1000 gives
                    // top 700 and bottom 880, and 700 < 840 < 880, so message 101 is queued for
                    // it.
                    int top = itemView.getTop() + topOffset;
                    int bottom = itemView.getBottom() - bottomOffset;
                    int centerY = activity.displayMetrics.heightPixels / 2 - bottomOffset;
                    AppState.logBase("top = " + top + " bottom = " + bottom + " centerY = " + centerY);
                    // schedule the photo guide for the item crossing the middle of the screen
                    if (activity != null && centerY > 0 && centerY > top && centerY < bottom) {
                        Message message = new Message();
                        message.what = 101;
                        // The message stores the layout position minus one, and the handler
                        // inspects that index in entries.
                        message.arg1 = position - 1;
                        handler.sendMessageDelayed(message, 3000L);
                        AppState.logBase("MSG_PHOTO_GUIDE 101");
                        // When the counter is already 2, the method returns after the first
                        // scheduled message. This also skips the current-position update, the
                        // prefetch check and message 100 below.
                        if (photoGuideCount == 2) {
                            return;
                        }
                    }
                }
            }
        }
        // the previous item counts as current while the next one is still low on screen
        View nextView = layoutManager.findViewByPosition(i + 1);
        if (nextView != null) {
            int bottom = nextView.getBottom();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Worked example: on a 1920 px screen with density 3 the threshold is 1920 - 369 =
            // 1551, so a next item whose bottom is 1600 moves i back by one. It never goes below
            // 0.
            if (bottom > displayMetrics.heightPixels - displayMetrics.density * 123.0F) {
                if (i != 0) {
                    i--;
                }
            }
        }
        // The old item's animation is cleared only when the current position actually changes.
        int previousPosition = currentPosition;
        if (i != previousPosition) {
            clearCurrentAnimation(previousPosition);
        }
        currentPosition = i;
        // Repeats the prefetch test from onScrollStateChanged. loadData's isLoading guard absorbs
        // the second call.
        if (recyclerView != null && !recyclerView.isLoadingMore() && i1 + pageSize * 2 > entries.size()) {
            loadData(false, true);
        }
        // Message 100 is queued only with a network connection, but it is queued on every idle
        // that reaches this point.
        if (NetworkUtils.isConnected(getContext())) {
            handler.sendEmptyMessageDelayed(100, 3000L);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement PostContentCallback, or this cast throws on attach.
        // PlayerViewCallback is optional; if it is absent, full-screen clicks do nothing.
        detailCallback = (PostContentCallback) context;
        if (context instanceof PlayerViewCallback) {
            playerCallback = (PlayerViewCallback) context;
        }
        // Download callbacks reach this fragment only between attach and detach. Progress that
        // arrives outside that span leaves the entries untouched.
        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TRBaseActivity. Its displayMetrics and pending flag are used
        // throughout.
        activity = (TRBaseActivity) getActivity();
        topOffset = getResources().getDimensionPixelOffset(R.dimen.ee);
        bottomOffset = getResources().getDimensionPixelOffset(R.dimen.gy);
        // Registration lets handleEvent receive SimpleData events. onDestroy unregisters it.
        SharedClient.getClient().register(this);
        if (!PollingManager.getInstance().isStarted()) {
            // Polling starts only if it is not already running. The second argument is the stored
            // interval unless that is 1000 or more, in which case it is 10: a stored 30 gives 30,
            // and 1500 gives 10.
            PollingManager.getInstance().start(3L, PreferenceStore.getPostInterval() >= 1000 ? 10L : PreferenceStore.getPostInterval());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before initViews so subclasses find recyclerView and the empty views
        // already set.
        bindViews(view);
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts with the stored interval after onStop stopped it.
        PollingManager.getInstance().startIfBackground(0L, PreferenceStore.getPostInterval());
        // The detail flag is cleared before applying pending syncs, so the next onStop polls again
        // unless another detail page is opened.
        returnedFromDetail = false;
        refreshIfNeeded();
    }

    @Override
    public void reportVisibility(boolean visible) {
        super.reportVisibility(visible);
        // Hiding cancels the hint messages. Showing again does not reschedule them; the next
        // scroll idle does.
        if (!visible) {
            cancelPendingMessages();
        }
    }

    /**
     * pendingAction is cleared after refreshVisibleItems even if no visible row matched, so a
     * pending share count for an off-screen post is dropped.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            refreshVisibleItems();
            needsRefresh = false;
            pendingAction = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request codes match those passed to checkStoragePermissions in saveEntry and
        // shareEntry. After a denial the pending fields keep their values until they are
        // overwritten.
        if (requestCode == 16062 && PermissionHelper.allGranted(grantResults, permissions)) {
            saveEntry(pendingPermissionView, pendingSaveEntry);
        } else if (requestCode == 16065 && PermissionHelper.allGranted(grantResults, permissions)) {
            if (pendingShareEntry != null) {
                shareEntry(pendingShareEntry);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelPendingMessages();
        // Skips the poll when leaving for a detail page, then stops polling in every case.
        // onResume restarts it.
        if (!returnedFromDetail) {
            PollingManager.getInstance().poll();
        }
        PollingManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        // Order matters: cancelRequests runs before dataCallback is nulled, because it cancels
        // calls by that listener.
        PollingManager.getInstance().poll();
        SharedClient.getClient().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Only callbacks and messages queued with this fragment as token are removed from the
        // shared dispatcher handler.
        if (CallDispatcher.mainHandler != null) {
            // Passing this as token removes only the dispatcher messages queued for this fragment,
            // not those of other screens.
            CallDispatcher.mainHandler.removeCallbacksAndMessages(this);
        }
        cancelRequests();
        dataCallback = null;
        playerEventListener = null;
        if (recyclerView != null) {
            // Detaching the scroll listener stops idle events from touching entries and the
            // handler after destruction.
            recyclerView.removeRecycleScrollListener();
        }
        pendingSaveEntry = null;
        StringUtils2.setEnabled(true);
        // The polling singleton is released even though onCreate started it only when it was not
        // already running.
        PollingManager.getInstance().release();
        super.onDestroy();
    }

    protected void bindViews(View view) {
        headerView = view.findViewById(R.id.mf);
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            if (lp == null) {
                // The height is widthPixels * 1789 / 1080 in integer math with the multiplication
                // first. A width of 1080 gives 1789, and 720 gives 1193, truncated from 1193.3.
                lp = new ViewGroup.LayoutParams(activity.displayMetrics.widthPixels, activity.displayMetrics.widthPixels * 1789 / 1080);
            } else {
                lp.width = activity.displayMetrics.widthPixels;
                lp.height = activity.displayMetrics.widthPixels * 1789 / 1080;
            }
            headerView.setLayoutParams(lp);
        }
        // The layout must contain these ids. recyclerView, emptyView and emptyAction are used
        // without null checks here.
        recyclerView = (TRRefreshRecycleView) view.findViewById(R.id.xd);
        recyclerView.setGirdType(true);
        recyclerView.getScrollView();
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreEnable(true);
        emptyView = view.findViewById(R.id.iz);
        emptyImage = (ImageView) emptyView.findViewById(R.id.h_);
        emptyTitle = (TextView) emptyView.findViewById(R.id.ry);
        emptyAction = (TextView) emptyView.findViewById(R.id.sp);
        // Tapping the empty view or its action reaches onClick, which starts a refresh.
        emptyView.setOnClickListener(this);
        emptyAction.setOnClickListener(this);
    }

    /**
     * Hook called after a successful refresh with the whole list, once it has been scrolled to the
     * top.
     */
    protected void onEntriesUpdated(List<TRPostContentEntry> tempEntries) {
    }

    protected void updateAdapter() {
        // Does nothing for an empty list; ensureAdapter covers that case. The adapter is created
        // on the first non-empty data, and listeners are wired only then, so a later
        // setPlayerListener does not reach an existing adapter.
        if (recyclerView != null && entries != null && entries.size() != 0) {
            if (page == 1) {
                // A fresh first page has had no scroll idle yet, so index 0 is reported to polling
                // here.
                reportVisibleItems(0, 1);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setFormTag(true);
            if (adapter == null) {
                adapter = createAdapter();
                adapter.setDisallowListener(playerListener);
                adapter.setEntries(entries);
                adapter.setClickListener(clickListener);
                adapter.setRetryListener(retryListener);
                adapter.setPicGridListener(picClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setEntries(entries);
                adapter.notifyDataSetChanged();
            }
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    protected void ensureAdapter() {
        // Counterpart of updateAdapter for an empty list. It binds or refreshes the adapter so an
        // empty refresh or a filter that removes everything clears the old rows.
        if (entries.size() == 0) {
            if (adapter == null) {
                adapter = createAdapter();
                adapter.setDisallowListener(playerListener);
                adapter.setEntries(entries);
                adapter.setClickListener(clickListener);
                adapter.setRetryListener(retryListener);
                adapter.setPicGridListener(picClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setEntries(entries);
                adapter.notifyDataSetChanged();
            }
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract PostAdapter createAdapter();

    protected abstract void loadPage();

    protected int getLoadCompleteType() {
        // Footer state passed to setLoadMoreComplete when a page ends the list. Subclasses may
        // override it. Loading uses 1 and failures use 5.
        return 3;
    }

    protected void showEmptyState(boolean network) {
        // The empty view changes only while entries is empty. network true shows the fixed network
        // image and text with the retry action visible; false uses the subclass icon and text
        // without an action. The header hides in every case.
        if (entries.size() <= 0) {
            if (emptyView == null || emptyTitle == null || emptyAction == null || emptyImage == null || recyclerView == null) {
                return;
            }
            emptyView.setVisibility(View.VISIBLE);
            if (!network) {
                emptyImage.setImageResource(getEmptyIcon());
                emptyAction.setVisibility(View.GONE);
                emptyTitle.setText(TRApplication.getInstance().getString(getEmptyText()));
            } else {
                emptyImage.setImageResource(R.drawable.nc);
                emptyAction.setVisibility(View.VISIBLE);
                emptyTitle.setText(TRApplication.getInstance().getString(R.string.hi));
            }
            recyclerView.setVisibility(View.GONE);
        }
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook run when a request ends through post() or a null response. The error-code and success
     * paths do not call it.
     */
    public void onRequestFinished() {
    }

    public int getEmptyIcon() {
        return R.drawable.nb;
    }

    public int getEmptyText() {
        return R.string.em;
    }

    public void refreshData() {
        // Offline, loadData is never reached and isLoading is untouched. The empty view appears
        // only if nothing has ever loaded, and a PlayerLoadingAdapter gets state 1.
        if (!NetworkUtils.isConnected(TRApplication.getInstance())) {
            if (!hasLoadedItems) {
                showEmptyState(true);
            }
            if (adapter instanceof PlayerLoadingAdapter) {
                ((PlayerLoadingAdapter) adapter).showState(1, pageSize);
            }
        } else {
            // Online, a refresh needs the fragment attached and the views bound.
            if (!isAdded() || recyclerView == null) {
                return;
            }
            loadData(true, false);
        }
    }

    public void cancelRequests() {
        // Cancels only calls registered with dataCallback, then clears the loading flag and the
        // refresh spinner.
        CallDispatcher.cancelByListener(dataCallback);
        isLoading = false;
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Once noMoreData is set every load-more call returns here; a refresh clears it. Calls with both flags
     * false do nothing beyond the early checks.
     */
    public void loadData(boolean isRefresh, boolean isLoadMore) {
        if (recyclerView == null || (noMoreData && !isRefresh)) {
            return;
        }
        if (isRefresh) {
            cancelPendingMessages();
        }
        // Concurrency rules: while a refresh runs, every call returns. While a load more runs, a
        // new refresh cancels it and continues, and a second load more returns.
        if (isLoading) {
            if (this.isRefresh) {
                return;
            }
            if (isRefresh) {
                cancelRequests();
            } else if (isLoadMore) {
                return;
            }
        }
        if (isRefresh || isLoadMore) {
            if (isLoadMore) {
                ActiveStats.trackActive("hp_load_more");
            }
            isLoading = true;
            this.isRefresh = isRefresh;
            // Offline, the loading flag clears at once, the footer shows state 5 and the empty
            // view shows the network state if the list is empty.
            if (!NetworkUtils.isConnected(TRApplication.getInstance())) {
                isLoading = false;
                if (recyclerView != null) {
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoadMoreComplete(true, 5);
                }
                showEmptyState(true);
                return;
            }
            if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
            // A refresh restarts paging: after three pages, page returns to 1, the mark is cleared
            // and noMoreData is lifted so load more works again.
            if (isRefresh) {
                requestTime = System.currentTimeMillis();
                paginationMark = "";
                page = 1;
                noMoreData = false;
                if (recyclerView != null) {
                    recyclerView.setRefreshing(true);
                    recyclerView.setLoadMoreComplete(false, 1);
                }
                // The header shows only while a refresh runs on an empty list. updateAdapter and
                // showEmptyState hide it again.
                if (entries.size() <= 0 && headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }
            } else {
                // page advances before loadPage reads it. dataCallback undoes the increment on
                // failure.
                page++;
                recyclerView.setLoadMoreComplete(false, 1);
            }
            // loadPage runs with page, paginationMark, isLoading and this.isRefresh already set
            // for this request.
            loadPage();
        }
    }

    protected List<TRPostContentEntry> parseEntries(boolean isRefresh, JSONObject object) {
        // Hook; the default ignores isRefresh and parses the whole response JSON.
        return TRPostContentEntry.parseArray(object);
    }

    /**
     * Hook that receives the page just added, after duplicates are removed. On the load-more path
     * it may be null or empty.
     */
    public void onEntriesLoaded(List<TRPostContentEntry> tempEntries) {
    }

    protected ItemNotifier dataCallback = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            // Treated as a failed call: the spinner stops, a refresh shows the network empty state
            // and load-more footer, and a load more rolls page back and shows footer state 5.
            super.post(response);
            isLoading = false;
            recyclerView.setRefreshing(false);
            if (isRefresh) {
                recyclerView.setLoadMoreEnable(true);
                showEmptyState(true);
                if (adapter instanceof PlayerLoadingAdapter) {
                    ((PlayerLoadingAdapter) adapter).showState(3, pageSize);
                }
            } else {
                page--;
                recyclerView.setLoadMoreComplete(true, 5);
            }
            onRequestFinished();
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            // Success callback. A refresh response pauses the video player before anything else,
            // even when it turns out to be an error.
            super.notifyAndPost(response);
            isLoading = false;
            recyclerView.setRefreshing(false);
            if (isRefresh) {
                recyclerView.setLoadMoreEnable(true);
                VideoPlayerManager.getInstance().pausePlayer();
            }
            // A null response ends the request without changing page, so a failed load more
            // answered with null keeps its advanced page.
            if (response == null) {
                onRequestFinished();
                return;
            }
            AppState.logBase(page + " onSuccess " + response.toJson());
            if (isRefresh) {
                HomeStats.trackHomeRefresh(System.currentTimeMillis() - requestTime);
            }
            // Any code other than 1000 is an error. Special codes also log the user out. The empty
            // state uses the network form only when offline, and a load more rolls its page back.
            if (response.getCode() != 1000) {
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                }
                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(response.getCode()));
                showEmptyState(!NetworkUtils.isConnected(TRApplication.getInstance()));
                if (!isRefresh) {
                    page--;
                    recyclerView.setLoadMoreComplete(true, 5);
                }
                return;
            }
            JSONObject data = response.toJson().optJSONObject("data");
            // The mark is stored before parsing, so it is updated even when the page turns out
            // empty.
            paginationMark = data.optString("mark");
            List<TRPostContentEntry> tempEntries = parseEntries(isRefresh, response.toJson());
            if (isRefresh) {
                // An empty refresh clears the list, disables load more and shows the non-network
                // empty state. It returns before hasLoadedItems and updateLoadMoreState are
                // touched.
                if (tempEntries == null || tempEntries.size() == 0) {
                    if (entries != null) {
                        entries.clear();
                        ensureAdapter();
                    }
                    if (recyclerView != null) {
                        recyclerView.setLoadMoreEnable(false);
                    }
                    showEmptyState(false);
                    return;
                }
                if (entries != null) {
                    // Duplicates are checked against the old entries before addEntries clears
                    // them.
                    tempEntries = removeDuplicates(tempEntries);
                    addEntries(tempEntries, true);
                    updateAdapter();
                }
                try {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                } catch (Exception e) {
                }
                onEntriesUpdated(entries);
                if (recyclerView != null) {
                    // Worked example with pageSize 10: 10 new items keep load more active; 7 items
                    // end the list with getLoadCompleteType; a refresh that adds nothing after
                    // dedupe also disables load more.
                    if (tempEntries != null && tempEntries.size() >= pageSize) {
                        recyclerView.setLoadMoreEnable(true);
                        recyclerView.setLoadMoreComplete(false);
                    } else {
                        recyclerView.setLoadMoreEnable(tempEntries != null && tempEntries.size() != 0);
                        recyclerView.setLoadMoreComplete(true, getLoadCompleteType());
                    }
                }
            } else if (entries != null && tempEntries != null) {
                // An empty load-more page shows the end-of-list footer but leaves noMoreData
                // unchanged unless checkNextPage says otherwise below.
                if (tempEntries.size() <= 0) {
                    if (recyclerView != null) {
                        recyclerView.setLoadMoreEnable(true);
                        recyclerView.setLoadMoreComplete(true, getLoadCompleteType());
                    }
                } else {
                    // The start index is taken before appending. With 20 entries and 8 new items
                    // after dedupe, rows 20 to 27 are announced as inserted.
                    int startIndex = entries.size();
                    tempEntries = removeDuplicates(tempEntries);
                    addEntries(tempEntries, false);
                    if (adapter == null) {
                        updateAdapter();
                    } else {
                        adapter.setEntries(entries);
                        try {
                            adapter.notifyItemRangeInserted(startIndex, tempEntries.size());
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Once true it stays true. refreshData uses it to avoid replacing loaded content with
            // the offline empty view.
            hasLoadedItems = entries.size() > 0 || hasLoadedItems;
            onEntriesLoaded(tempEntries);
            // Runs last, so a server-side end of list overrides the footer state set above.
            updateLoadMoreState(data);
        }
    };

    private void updateLoadMoreState(JSONObject data) {
        if (checkNextPage) {
            // Only a next value equal to yes, ignoring case, allows more pages. Any other or
            // missing value sets noMoreData, and loadData then ignores load more until a refresh.
            noMoreData = !"yes".equalsIgnoreCase(data.optString("next"));
            if (noMoreData) {
                if (recyclerView != null) {
                    recyclerView.setLoadMoreEnable(true);
                    recyclerView.setLoadMoreComplete(true, getLoadCompleteType());
                }
            }
        }
    }

    private List<TRPostContentEntry> removeDuplicates(List<TRPostContentEntry> tempEntries) {
        // Runs only when the list holds at least 10 entries and the new page holds at most 10. It
        // compares post ids at the same index in both lists. Walking backward keeps the unchecked
        // indexes valid after a removal, and the size limits keep every index inside entries. For
        // example, if entries[3] and tempEntries[3] both have post id 55, the new one is dropped.
        if (entries != null && entries.size() >= 10) {
            if (tempEntries.size() > 10) {
                return tempEntries;
            }
            for (int a = tempEntries.size() - 1; a >= 0; a--) {
                if (entries.get(a).getPostId().longValue() == tempEntries.get(a).getPostId().longValue()) {
                    tempEntries.remove(a);
                }
            }
        }
        return tempEntries;
    }

    protected void addEntries(List<TRPostContentEntry> tempEntries, boolean clear) {
        if (tempEntries != null) {
            // A replacing update also hands the new list from index 0 to the video cache, with the
            // same count reportFirstItem uses.
            if (clear) {
                entries.clear();
                VideoPlayerManager.getInstance().addCacheList(tempEntries, 0, 2);
            }
            entries.addAll(tempEntries);
        }
    }

    public void toTopAndRefresh() {
        AppState.logBase("base  toTopAndRefresh mRecycleView = " + recyclerView);
        if (recyclerView != null) {
            ((RecyclerView) recyclerView.getScrollView()).stopScroll();
            recyclerView.getLayoutManager().scrollToPosition(0);
            refreshData();
        }
    }

    /**
     * Each clickable view carries its post entry as tag. Two header ids both open the author
     * profile.
     */
    protected View.OnClickListener clickListener = new DebouncedClickListener(500) {

        @Override
        public void onDebouncedClick(View v) {
            TRPostContentEntry tempEntry = (TRPostContentEntry) v.getTag();
            switch (v.getId()) {
                case R.id.hn:
                    onDetailClick(v, tempEntry);
                    break;
                case R.id.j_:
                    onCommentClick(v, tempEntry);
                    break;
                case R.id.jd:
                    onLikeClick(v, tempEntry);
                    break;
                case R.id.jh:
                    onSaveClick(v, tempEntry);
                    break;
                case R.id.js:
                    // The share icon's animation and image are reset before sharing. The try block
                    // skips views whose first child is not an ImageView.
                    v.clearAnimation();
                    try {
                        ((ImageView) (((ViewGroup) v).getChildAt(0))).setImageResource(R.drawable.m0);
                    } catch (Exception e) {
                    }
                    shareEntry(tempEntry);
                    // The share is recorded even when shareEntry stopped to ask for permission.
                    ShareAppManager.getInstance().recordShare(v.getContext(), tempEntry.getPostId().longValue(), tempEntry.getDataType().intValue());
                    cancelPendingMessages();
                    break;
                case R.id.mg:
                    goToUserProfile(v, tempEntry);
                    break;
                case R.id.mh:
                    goToUserProfile(v, tempEntry);
                    break;
                case R.id.mj:
                    onDeleteClick(v, tempEntry);
                    break;
                case R.id.ml:
                    onFollowClick(v, tempEntry);
                    break;
                case R.id.mo:
                    showMoreDialog(tempEntry, false);
                    break;
                case R.id.mp:
                    openPicture(tempEntry, 0);
                    break;
                case R.id.sz:
                    openHashtag(tempEntry, v);
                    break;
                default:
                    break;
            }
        }
    };

    protected void openPicture(TRPostContentEntry tempEntry, int startPosition) {
        // The activity's pending flag blocks a second launch while it stays set. The photo screen
        // starts at the tapped picture index: 0 from the item click, the grid index from
        // picClickListener.
        if (activity != null && !activity.getPendingFlag()) {
            ActivityNavigator.startPhotoActivity(activity, tempEntry, startPosition, false);
            activity.setPendingFlag(true);
            PostCache.save(tempEntry, 11);
            ActiveStats.trackActive("img_cilck");
        }
    }

    protected void openHashtag(TRPostContentEntry tempEntry, View item) {
        // Checks the pending flag but does not set it, so repeated taps can open the category
        // screen more than once.
        if (activity != null && !activity.getPendingFlag()) {
            ActivityNavigator.startCategoryActivity(activity, tempEntry);
            ActiveStats.trackActive("hashtag_click");
        }
    }

    public boolean isProfileDisabled(TRPostContentEntry entry) {
        // Hook checked by goToUserProfile; returning true makes profile taps do nothing.
        return false;
    }

    protected void onFollowClick(View item, TRPostContentEntry tempEntry) {
        // Logged-out users get the login dialog instead of a follow. The cache save and tracking
        // run even when the activity is not ready.
        if (isBaseActivityReady()) {
            if (!UserSession.isLoggedIn()) {
                UserSession.showLoginDialog(activity, item);
            } else {
                followUser(item, tempEntry);
            }
        }
        PostCache.save(tempEntry, 11);
        ActiveStats.trackActive("follow_click");
    }

    protected void showMoreDialog(TRPostContentEntry tempEntry, boolean isOwner) {
        // Stores the entry in selectedEntry so a later bus event 117 can remove it. The dialog
        // gets showDelete, while showOwnerMoreDialog passes isMyself instead.
        selectedEntry = tempEntry;
        Bundle args = new Bundle();
        TRMoreDialog moreDialog = new TRMoreDialog();
        args.putString("authorName", tempEntry.getUserEntry().getUserName());
        args.putLong("contentId", tempEntry.getPostId());
        args.putInt("contentType", tempEntry.getDataType());
        args.putBoolean("showDelete", isOwner);
        args.putParcelable("postContentEntry", tempEntry);
        moreDialog.setArguments(args);
        moreDialog.show(getFragmentManager(), "share");
        ActiveStats.trackActive("post_more_click");
        PostCache.save(tempEntry, 11);
        cancelPendingMessages();
    }

    private void shareEntry(TRPostContentEntry tempEntry) {
        // A blank stored share domain falls back to a fixed address. The detail string formats the
        // domain, post id and type name into one text.
        String shareDomain = PreferenceStore.getShareDomain();
        if (StringUtils2.isBlankOrNull(shareDomain)) {
            shareDomain = "http://web.sharelink.example/share.html";
        }
        String shareContent = getString(R.string.kq, tempEntry.getUserEntry().getUserName());
        String shareContentDetail = getString(R.string.kr, shareDomain, tempEntry.getPostId(),
                ShareAppManager.getInstance().getShareTypeName(tempEntry.getDataType().intValue()));
        Intent share = new Intent(Intent.ACTION_SEND);
        TRShareAppEntry whatsAppEntry = ShareAppManager.getInstance().getWhatsAppEntry();
        // Without the app entry from ShareAppManager, sharing falls back to the more dialog.
        if (whatsAppEntry != null) {
            if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                // Image shares need storage permission first. The entry is parked and
                // onRequestPermissionsResult replays the share; this early return also skips
                // PostCache.save.
                if (!PermissionHelper.checkStoragePermissions(this, 16065)) {
                    pendingShareEntry = tempEntry;
                    return;
                }
                TRDownImageDialog downImageDialog = new TRDownImageDialog();
                Bundle args = new Bundle();
                args.putParcelable("postContentEntry", tempEntry);
                args.putString("shareDescription", shareContent);
                args.putString("shareUrl", shareContentDetail);
                downImageDialog.setArguments(args);
                downImageDialog.show(activity.getSupportFragmentManager(), "down");
            } else {
                // Other types send plain text to that app's launcher component: the author line, a
                // newline, then the detail link text.
                share.setComponent(new ComponentName(whatsAppEntry.pkgName, whatsAppEntry.appLauncherClassName));
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareContent + '\n' + shareContentDetail);
                Intent.createChooser(share, "title");

                if (activity != null) {
                    activity.startActivity(share);
                }
            }
        } else {
            //弹出更多dialog
            showOwnerMoreDialog(tempEntry);
        }
        PostCache.save(tempEntry, 11);
    }

    protected void showOwnerMoreDialog(TRPostContentEntry tempEntry) {
        // Same dialog as showMoreDialog, except that the cache save comes first and isMyself
        // replaces showDelete.
        selectedEntry = tempEntry;
        PostCache.save(tempEntry, 11);
        Bundle args = new Bundle();
        TRMoreDialog moreDialog = new TRMoreDialog();
        args.putString("authorName", tempEntry.getUserEntry().getUserName());
        args.putLong("contentId", tempEntry.getPostId());
        args.putInt("contentType", tempEntry.getDataType());
        args.putBoolean("isMyself", isMyself);
        args.putParcelable("postContentEntry", tempEntry);
        moreDialog.setArguments(args);
        moreDialog.show(getFragmentManager(), "share");
        ActiveStats.trackActive("post_more_click");
    }

    protected void onCommentClick(View item, TRPostContentEntry tempEntry) {
        PostCache.save(tempEntry, 11);
        // The view stored under R.id.hn in the clicked view's tags is what the detail transition
        // receives. isComment is true so the detail opens in comment mode.
        goToVideoDetail((View) item.getTag(R.id.hn), tempEntry, false, true);
        ActiveStats.trackActive("comment_click");
    }

    protected void onLikeClick(View item, TRPostContentEntry tempEntry) {
        if (!isBaseActivityReady()) {
            return;
        }
        // The like animation plays only when turning a like on.
        if (tempEntry.getLikeStatus() != 1) {
            AnimationHelper.showItemAnimation(adapter, tempEntry, activity, true);
        }
        // Worked example: status 2 with 7 likes becomes status 1 with 8 likes; status 1 with 8
        // likes becomes status 2 with 7. Any status other than 1 counts as not liked.
        tempEntry.setLikeStatus(tempEntry.getLikeStatus() != 1 ? 1 : 2);
        tempEntry.setLikesCount(tempEntry.getLikesCount() + (tempEntry.getLikeStatus() != 1 ? -1 : 1));
        refreshEntryItem(tempEntry);

        CollectLikeCache.setLike(activity, tempEntry, UserSession.isLoggedIn());
        PostCache.save(tempEntry, 11);
        // Event 132 carries post id, data type, like count and like status, the exact four-value
        // shape handleEvent's 132 branch reads.
        SimpleData data = new SimpleData(132);
        data.setArgs(new Object[]{tempEntry.getPostId(), tempEntry.getDataType(),
                Integer.valueOf(tempEntry.getLikesCount()), Integer.valueOf(tempEntry.getLikeStatus())});
        SharedClient.getClient().post(data);
        ActiveStats.trackActive("like_click");
    }

    protected void onSaveClick(View item, TRPostContentEntry tempEntry) {
        // The save runs before tracking. Text posts are matched by isText, other types by data
        // type, and save_click is tracked for every tap.
        saveEntry(item, tempEntry);
        if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            ActiveStats.trackActive("vd_save_click");
        } else if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
            ActiveStats.trackActive("img_save_click");
        } else if (tempEntry.isText()) {
            ActiveStats.trackActive("tx_save_click");
        }
        ActiveStats.trackActive("save_click");
    }

    protected void onDeleteClick(View item, TRPostContentEntry tempEntry) {
        // The stats key depends on the page type: 14 tracks a saved-item delete, anything else a
        // post delete.
        showDeleteDialog(tempEntry);
        if (currentPageType == 14) {
            SettingStats.trackSetting("me_saved_delete");
        } else {
            SettingStats.trackSetting("me_post_delete");
        }
    }

    protected void onDetailClick(View item, TRPostContentEntry tempEntry) {
        // Remembers the entry for event 117 before opening the detail page.
        selectedEntry = tempEntry;
        PostCache.save(tempEntry, 11);
        goToVideoDetail(item, tempEntry, false, false);
    }

    protected TRPicGridView.ItemClickListener picClickListener = new TRPicGridView.ItemClickListener() {
        @Override
        public void onItemClick(TRPostContentEntry tempEntry, int position) {
            openPicture(tempEntry, position);
        }
    };

    public void saveEntry(View item, TRPostContentEntry tempEntry) {
        // The checks run in order: null entry, text post, storage permission, network, then save
        // status. Text posts download as articles without needing permission or a network check.
        if (tempEntry == null) {
            ToastUtils.showToast(TRApplication.getInstance(), TRApplication.getInstance().getString(R.string.cb));
            return;
        }
        if (tempEntry.isText()) {
            DownloadManager.getInstance().downloadArticle(tempEntry, R.string.iv);
            return;
        }
        // Without permission, the view and entry are parked for onRequestPermissionsResult, which
        // calls saveEntry again once the request is granted.
        if (!PermissionHelper.checkStoragePermissions(this, 16062)) {
            pendingPermissionView = item;
            pendingSaveEntry = tempEntry;
            return;
        }
        if (!NetworkUtils.isConnected(TRApplication.getInstance())) {
            ToastUtils.showToast(TRApplication.getInstance(), TRApplication.getInstance().getString(R.string.ha));
            return;
        }
        if (tempEntry.getSaveStatus() == 0) {//未保存
            if (activity instanceof TRMainActivity) {
                ((TRMainActivity) activity).showThumbnailAnim(item, tempEntry);
            }
        }
        // Statuses 0, 2 and 4 start a download. Statuses 1 and 3 only show a toast chosen by data
        // type, and other data types get no toast.
        if (tempEntry.getSaveStatus() == 0 || tempEntry.getSaveStatus() == 2 || tempEntry.getSaveStatus() == 4) {
            //未下载或下载失败
            DownloadManager.getInstance().download(tempEntry);
        } else if (tempEntry.getSaveStatus() == 1) {
            if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.mv);
            } else if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g4);
            }
        } else if (tempEntry.getSaveStatus() == 3) {
            if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.my);
            } else if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g5);
            }
        }
    }

    protected void updateSaveStatus(TRPostContentEntry item, int status) {
        // Any final status resets progress to 0. Status 3 may prompt a rating and status 2 shows a
        // failure toast, both only while the activity is resumed.
        item.setSaveStatus(status);
        item.setDlProgress(0);
        try {
            refreshEntryItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status == 3) {//下载成功
            if (activity != null && activity.isActivityResumed()) {
                RatingPrompter.maybeShowRatingOnOpen(activity);
            }
        } else if (status == 2) {//下载失败
            if (activity != null && activity.isActivityResumed()) {
                if (item.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                    ToastUtils.showToastRes(TRApplication.getInstance(), R.string.mu);
                } else {
                    ToastUtils.showToastRes(TRApplication.getInstance(), R.string.k5);
                }
            }
        }
    }

    protected void updateDownloadProgress(TRPostContentEntry targetEntry, int progress) {
        // Only rows currently on screen are updated. The first progress for such a row flips its
        // status to 1 and swaps the icon, and entries off screen keep their old status until an
        // event arrives while visible.
        if (adapter != null) {
            PostAdapter.PostViewHolder holder = adapter.findViewHolder(targetEntry);
            if (holder != null) {
                if (targetEntry.getSaveStatus() != 1) {
                    targetEntry.setSaveStatus(1);
                    holder.saveProgressView.setImageResource(R.drawable.o5);
                }
                targetEntry.setDlProgress(progress);

                if (holder.saveProgressView != null) {
                    holder.saveProgressView.setProgressDelay(targetEntry.getDlProgress(), -1L);
                }
                if (holder.playerView != null && targetEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                    holder.playerView.setDownloadProgress(targetEntry);
                }
            }
        }
    }

    /**
     * Each callback maps the task back to an entry in this list. Added sets the task's display
     * state, started and progress update the progress, and finished sets the final state.
     */
    private DownloadManager.TaskListener downloadListener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskAdded(DownloadTask task) {
            super.onTaskAdded(task);
            TRPostContentEntry tempEntry = findEntryByTask(task);
            if (tempEntry != null) {
                tempEntry.setSaveStatus(task.getDisplayState());
                refreshEntryItem(tempEntry);
            }
        }

        @Override
        public void onTaskStarted(DownloadTask task) {
            super.onTaskStarted(task);
            TRPostContentEntry tempEntry = findEntryByTask(task);
            if (tempEntry != null) {
                updateDownloadProgress(tempEntry, task.getDlProgress());
            }
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            super.onTaskFinished(task);
            TRPostContentEntry tempEntry = findEntryByTask(task);
            if (tempEntry != null) {
                updateSaveStatus(tempEntry, task.getDisplayState());
            }
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            super.onTaskProgress(task);
            TRPostContentEntry tempEntry = findEntryByTask(task);
            if (tempEntry != null) {
                updateDownloadProgress(tempEntry, task.getDlProgress());
            }
        }
    };

    private TRPostContentEntry findEntryByTask(DownloadTask task) {
        // Linear scan that returns the first entry DownloadManager matches to the task, or null if
        // none is loaded here.
        for (int a = 0; a < entries.size(); a++) {
            TRPostContentEntry tempEntry = entries.get(a);
            if (DownloadManager.isSameTask(tempEntry, task)) {
                return tempEntry;
            }
        }
        return null;
    }

    protected void removeEntry(TRPostContentEntry targetEntry) {
        // indexOf matches by equals. The adapter is told separately so its rows follow the list.
        int postion = entries.indexOf(targetEntry);
        if (postion >= 0 && entries.size() > postion) {
            entries.remove(postion);
        }
        if (adapter != null) {
            adapter.removeEntry(targetEntry);
        }
        // Pauses the player whenever any video entry is removed, whether or not it was the one
        // playing.
        if (targetEntry != null && targetEntry.isVideo()) {
            VideoPlayerManager.getInstance().pausePlayer();
        }
    }

    public void refreshEntryItem(TRPostContentEntry targetEntry) {
        // The entry's index in entries is used as the adapter position, so the list and the
        // adapter order must match.
        int index = entries.indexOf(targetEntry);
        if (index >= 0 && index < entries.size() && adapter != null) {
            try {
                adapter.notifyItemChanged(index);
            } catch (Exception e) {
            }
        }
    }

    private void showDeleteDialog(TRPostContentEntry tempEntry) {
        // Any open delete dialog is dismissed first, and the checkbox state is reset for the new
        // one.
        if (publishDialog != null) {
            publishDialog.dismiss();
        }
        deleteLocalFiles = false;
        TRExitDialog.Builder builder = new TRExitDialog.Builder();
        // The deletion runs in the negative-button callback. Page types 14, 18, 19 and 20 delete
        // locally; all others go through deleteOnServer.
        builder.setTitle("").setMessage(TRApplication.getInstance().getString(R.string.du)).setNegativeListener(new TRExitDialog.NegativeListener() {
            @Override
            public void onNegative() {
                if (currentPageType != 14 && currentPageType != 18
                        && currentPageType != 19 && currentPageType != 20) {
                    deleteOnServer(tempEntry);
                } else {
                    performDelete(tempEntry);
                }
            }
        });
        // saved pages also offer removing the downloaded files
        if (currentPageType == 14 || currentPageType == 18 || currentPageType == 19 || currentPageType == 20) {
            builder.setCheckBoxText(getString(R.string.cc));
            builder.setCheckedListener(new TRExitDialog.CheckedChangeListener() {
                @Override
                public void onCheckedChanged2(CompoundButton buttonView, boolean isChecked) {
                    deleteLocalFiles = isChecked;
                }
            });
        }
        publishDialog = builder.build();
        publishDialog.show(activity.getSupportFragmentManager(), "publish");
    }

    private void performDelete(TRPostContentEntry tempEntry) {
        // The entry leaves the list and the cache action list before any files are touched.
        removeEntry(tempEntry);
        PostCache.getInstance().removeAction(tempEntry, 14);
        if (deleteLocalFiles) {
            if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                String path = tempEntry.getVideoEntry().getLocalVideoPath();
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.deleteRecursive(new File(path));
                    FileUtils.notifyMediaScanner(activity, path);
                }
            } else if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                TRImageTextEntry textEntry = tempEntry.getImageTextEntry();
                int index = 0;
                // index follows the attachment position so each attachment's local picture file is
                // looked up in order. Missing files are skipped.
                for (TRImageTextEntry.Attachment tempAttachment : textEntry.getAttachments()) {
                    File file = textEntry.getLocalPicFile(index);
                    if (file != null) {
                        FileUtils.deleteRecursive(textEntry.getLocalPicFile(index));
                        FileUtils.notifyMediaScanner(activity, file.getAbsolutePath());
                    }
                    index++;
                }
            }
            deleteLocalFiles = false;
        }
        // Event 138 is posted after every local delete, whether or not files were removed.
        SharedClient.getClient().post(new SimpleData(138));
    }

    public void deleteOnServer(TRPostContentEntry tempEntry) {
        // The request uses the video or image-text sub-entry id cast to int. Only code 1000
        // removes the entry locally; any other code shows a toast and keeps it.
        if (tempEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            ServerApi.getVideoDetail(getContext(), (int) tempEntry.getVideoEntry().getId(), new ItemNotifier() {
                @Override
                public void notifyAndPost(ApiResponse response) {
                    super.notifyAndPost(response);
                    if (response.getCode() == 1000) {
                        removeEntry(tempEntry);
                    } else {
                        ToastUtils.showToastRes(TRApplication.getInstance(), R.string.ms);
                    }
                }

                @Override
                public void post(ApiResponse response) {
                    super.post(response);
                }
            });
        } else {
            ServerApi.getArticleDetail(getContext(), (int) tempEntry.getImageTextEntry().getId(), new ItemNotifier() {
                @Override
                public void notifyAndPost(ApiResponse response) {
                    super.notifyAndPost(response);
                    if (response.getCode() == 1000) {
                        removeEntry(tempEntry);
                    } else {
                        ToastUtils.showToastRes(TRApplication.getInstance(), R.string.ms);
                    }
                }

                @Override
                public void post(ApiResponse response) {
                    super.post(response);
                }
            });
        }
        // Tracked when the request is sent, before any response.
        ActiveStats.trackActive("me_post_delete_check");
    }

    public void refreshVisibleItems() {
        // Checks the first visible position and the next two. A tagless row that has a follow view
        // ends the whole pass early.
        int i = recyclerView.getLayoutManager().findFirstVisibleItemPosition();
        for (int a = i; a < i + 3; a++) {
            View itemView = recyclerView.getLayoutManager().findViewByPosition(a);
            if (itemView != null) {
                RecyclerView.ViewHolder holder = recyclerView.getViewHolder(itemView);
                if (holder instanceof PostAdapter.PostViewHolder && ((PostAdapter.PostViewHolder) holder).followView != null) {
                    if (itemView.getTag() == null) {
                        return;
                    }
                    TRPostContentEntry message = (TRPostContentEntry) itemView.getTag();
                    // The pending share matches on post id and on the data type compared as a
                    // string.
                    if (pendingAction == 100 && pendingPostId == message.getPostId().longValue()
                            && !StringUtils2.isBlankOrNull(pendingDataType)
                            && pendingDataType.equals(String.valueOf(message.getDataType()))) {
                        message.setSharesCount(message.getSharesCount() + 1);
                        pendingAction = -1;
                    }
                    // Follow state comes from FollowCache for every checked row.
                    message.getUserEntry().setFollowed(FollowCache.getFollowStatus(message.getUserEntry().getUserId()));
                    TRCollectLikeEntry entry = CollectLikeCache.findByPost(message);
                    if (entry != null) {
                        // Like counts are reconciled against the cache. Worked example: status 1
                        // with 10 likes and a cached like of 2 gives 9 likes and status 2. With no
                        // cache entry the post becomes not liked and not collected, losing one
                        // like if it was liked.
                        if (message.getLikeStatus() == 1 && entry.getLike() != 1) {
                            message.setLikesCount(message.getLikesCount() - 1);
                        } else if (message.getLikeStatus() != 1 && entry.getLike() == 1) {
                            message.setLikesCount(message.getLikesCount() + 1);
                        }
                        message.setLikeStatus(entry.getLike());
                        message.setCollectStatus(entry.getCollect());
                    } else {
                        if (message.getLikeStatus() == 1) {
                            message.setLikesCount(message.getLikesCount() - 1);
                        }
                        message.setLikeStatus(2);
                        message.setCollectStatus(2);
                    }
                    refreshEntryItem(message);
                }
            }
        }
    }

    public void setPlayerListener(TRPlayerView.DisallowListener listener) {
        // Reaches only an adapter created after this call, because the listener is passed at
        // adapter creation.
        playerListener = listener;
    }

    protected TRPlayerView.PlayerStatusListener playerEventListener = new TRPlayerView.PlayerStatusListener() {
        @Override
        public void onFullScreenClick(TRPlayerView playerView) {
            // Full-screen requests go to the host only if it implements PlayerViewCallback.
            if (playerCallback != null) {
                playerCallback.onPlayerView(playerView);
            }
        }

        @Override
        public void onDownloadClick(TRPostContentEntry tempEntry, TRPlayerView playerView) {
            // The player view stands in as the clicked view, so the save animation and a parked
            // permission request refer to it.
            saveEntry(playerView, tempEntry);
        }
    };

    private void clearCurrentAnimation(int previousPosition) {
        // Resets the more icon of the entry at currentPosition, which at call time still holds the
        // previous position.
        if (entries.size() > this.currentPosition && this.currentPosition >= 0) {
            TRPostContentEntry message = entries.get(this.currentPosition);
            PostAdapter.PostViewHolder holder = adapter.findViewHolder(message);
            if (holder != null) {
                holder.moreIcon.clearAnimation();
                holder.moreIcon.setImageResource(R.drawable.m0);
            }
        }
    }

    private void cancelPendingMessages() {
        if (handler != null) {
            // Removes both hint messages. Both are always posted with a delay, so nothing already
            // running is affected.
            handler.removeMessages(100);
            handler.removeMessages(101);
        }
    }

    public void goToVideoDetail(View item, TRPostContentEntry targetEntry, boolean isForIndicator, boolean isComment) {
        Log.d("goToVideoDetail", "goToVideoDetailPage: " + targetEntry.getDataType());
        // Setting the flag first makes the next onStop skip its poll.
        returnedFromDetail = true;
        PostAdapter.PostViewHolder holder = adapter.findViewHolder(targetEntry);
        // A video with a row on screen goes to the host callback. If that video is playing and the
        // call is for the indicator, the player view is clicked; any other video playback is
        // paused.
        if (targetEntry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO && holder != null) {
            PlaybackStatus status = VideoPlayerManager.getInstance().getCurrentStatus();
            if (status != null && status.getEntry() == targetEntry) {
                if (isForIndicator) {
                    View player = holder.imageContainer.getChildAt(0);
                    if (player != null) {
                        player.performClick();
                    }
                }
            } else {
                VideoPlayerManager.getInstance().pausePlayer();
            }
            Log.d("goToVideoDetail", "goToVideoDetailPage: " + detailCallback);
            if (detailCallback != null) {
                detailCallback.onPostContent(holder, targetEntry, isComment);
                cancelPendingMessages();
            }
        } else {
            // Other types, or a video without a row on screen, open the detail activity. The
            // pending flag guards against a double launch, and indicator launches ask for a result
            // with request code 101.
            if (activity != null && !activity.getPendingFlag()) {
                Intent detail = new Intent();
                detail.putExtra("fromComment", isComment);
                if (isForIndicator) {
                    detail.putExtra("fromRetention", isForIndicator);
                    ActivityNavigator.startPostDetailActivityForResult(activity, detail, targetEntry, 101);
                } else {
                    ActivityNavigator.startPostDetailActivity(activity, detail, targetEntry);
                }
                activity.setPendingFlag(true);
            }
        }
    }

    protected void goToUserProfile(View item, TRPostContentEntry tempEntry) {
        // Nothing happens when the subclass disables the profile. Only TRMainForYouFragment tracks
        // this tap.
        if (isProfileDisabled(tempEntry)) {
            return;
        }
        if (activity != null && !activity.getPendingFlag()) {
            ActivityNavigator.startPersonalPageActivity(getContext(), tempEntry.getUserEntry());
            activity.setPendingFlag(true);
            if (this instanceof TRMainForYouFragment) {
                SettingStats.trackSetting("hp_user_profile_click");
            }
        }
        // The cache save runs even when the pending flag blocked the launch.
        PostCache.save(tempEntry, 11);
    }

    public void increaseCommentCount(int dataType, long postId) {
        // Only the first entry matching both data type and post id is incremented.
        for (TRPostContentEntry message : entries) {
            if (message.getDataType().intValue() == dataType && message.getPostId().longValue() == postId) {
                message.setCommentsCount(message.getCommentsCount() + 1);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Empty-view taps start a refresh only when the base activity is ready.
        if (isBaseActivityReady()) {
            loadData(true, false);
        }
    }

    @Subscribe
    public void handleEvent(SimpleData data) {
        // Event 111 is ignored. 112 and 131 only mark needsRefresh. 113 parks a pending share. 105
        // bumps a comment count. 117 removes selectedEntry. 140 filters out an author. 132 applies
        // a like change.
        if (data != null) {
            int code = data.getCode();
            if (code != 111) {
                if (code == 113) {
                    Object[] args = data.getArgs();
                    needsRefresh = true;
                    try {
                        // Arguments are a Long post id, then a String data type. A failed cast
                        // keeps the earlier values, but pendingAction is still set to 100.
                        pendingPostId = (Long) args[0];
                        pendingDataType = (String) args[1];
                    } catch (Exception e) {
                    }
                    pendingAction = 100;
                } else if (code != 112 && code != 131) {
                    if (code == 105) {
                        needsRefresh = true;
                        Object[] args = data.getArgs();
                        // Arguments are an Integer data type, then a Long post id, in the order
                        // increaseCommentCount takes them.
                        increaseCommentCount(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
                    } else if (code == 117) {
                        if (selectedEntry != null) {
                            removeEntry(selectedEntry);
                        }
                    } else if (code == 140) {
                        Object[] param = data.getArgs();
                        if (param != null && param.length > 0 && param[0] instanceof String) {
                            String authorId = (String) param[0];
                            if (!StringUtils2.isBlankOrNull(authorId)) {
                                // Removes every post by that author. updateAdapter ignores an
                                // empty list, so ensureAdapter handles the case where every entry
                                // was removed.
                                List<TRPostContentEntry> filteredEntries = new ArrayList<>();
                                for (TRPostContentEntry entry : entries) {
                                    if (!authorId.equals(entry.getUserEntry().getUserId())) {
                                        filteredEntries.add(entry);
                                    }
                                }
                                entries.clear();
                                entries.addAll(filteredEntries);
                                updateAdapter();
                                if (adapter != null) {
                                    ensureAdapter();
                                }
                            }
                        }
                    } else if (data.getCode() == 132) {
                        Object[] value = data.getArgs();
                        if (value != null) {
                            try {
                                // Every entry with that id and type is updated, not only the
                                // first, and any other argument count is ignored.
                                if (value.length == 4) {
                                    long postId = (Long) value[0];
                                    int postType = (Integer) value[1];
                                    int postLikes = (Integer) value[2];
                                    int likeStatus = (Integer) value[3];
                                    for (TRPostContentEntry entry : entries) {
                                        if (entry.getPostId().longValue() == postId
                                                && entry.getDataType().intValue() == postType) {
                                            entry.setLikeStatus(likeStatus);
                                            entry.setLikesCount(postLikes);
                                            refreshEntryItem(entry);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    needsRefresh = true;
                }
            }
        }
    }

    private void followUser(View item, final TRPostContentEntry tempEntry) {
        // The button switches at once: a followed user shows state 2, an unfollowed one shows
        // state 1. The server call runs afterwards.
        if (tempEntry.getUserEntry().isFollowed()) {
            FollowButtonHelper.getInstance().setFollowState(2, item);
        } else {
            FollowButtonHelper.getInstance().setFollowState(1, item);
        }
        FollowCache.toggleFollow(activity, tempEntry.getUserEntry(), new ItemListener() {

            @Override
            public void onItemRemoved(ApiResponse response) {
                // On the toggle result, every entry by the same user copies the new follow state
                // and is redrawn.
                refreshEntryItem(tempEntry);
                if (entries != null) {
                    String userId = tempEntry.getUserEntry().getUserId();
                    for (TRPostContentEntry entry : entries) {
                        if (userId.equals(entry.getUserEntry().getUserId())) {
                            entry.getUserEntry().setFollowed(tempEntry.getUserEntry().getFollowed());
                            refreshEntryItem(entry);
                        }
                    }
                }
            }

            @Override
            public void onItemAdded(ApiResponse response) {
            }
        });
        // Event 112 with the entry is posted right away, and it also marks needsRefresh in every
        // registered fragment.
        SimpleData message = new SimpleData(112);
        message.setArgs(new TRPostContentEntry[]{tempEntry});
        SharedClient.getClient().post(message);
        FollowButtonHelper.getInstance().playAnimation(item);
    }

    protected int getLayoutId() {
        // Default layout; overrides must keep the view ids bindViews looks up.
        return R.layout.d3;
    }

    /**
     * Called from onCreateView right after bindViews.
     */
    protected abstract void initViews();
}
