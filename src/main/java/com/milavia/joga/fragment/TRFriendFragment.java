/*
 * Shows a feed of posts plus a block of recommended users for a logged-in user, and an empty or
 * login prompt otherwise. loadData resets the feed and recommendation marks on refresh and passes
 * control to the base loader only when a user is logged in. loadPage requests the record list with
 * feedCallback, which parses each page, updates the adapter and load-more state, and caches full
 * pages. After a non-empty refresh, onEntriesUpdated requests recommendations, and
 * recommendCallback fills the RecommendAdapter's recommendation source. Bus events can reload at
 * once, defer a reload through needsRefresh, or clear the list.
 */
package com.milavia.joga.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRRecommendEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.NetSpeedMonitor;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.RecommendAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRRecommendActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介：好友主页
 */
public class TRFriendFragment extends TRBasePostFragment {

    private FrameLayout container;
    private LinearLayout footerLayout;
    private RecommendAdapter friendAdapter;
    private String recommendMark;
    private String feedMark;
    /**
     * Page size for the recommendation request, separate from the base pageSize used for the feed.
     */
    private int pageSize2 = 20;
    /**
     * Posts read back from the preference cache when a logged-in user has no entries loaded.
     */
    private List<TRPostContentEntry> cachedPosts = new ArrayList<>();
    /**
     * Pushed into the adapter on every change and on each createAdapter call, so the adapter
     * always gets the latest value.
     */
    private boolean noMoreData2 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TRBaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs a reload that a bus event deferred, but only when needsRefresh is set and the adapter
     * exists; the flag is cleared first, so repeated calls reload once.
     */
    public void cancelPendingMessages() {
        if (needsRefresh) {
            if (friendAdapter != null) {
                needsRefresh = false;
                loadData(true, false);
            }
        }
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        container = rootView.findViewById(R.id.ww);
        footerLayout = rootView.findViewById(R.id.f8);
    }

    @Override
    protected void initViews() {
        loadData(true, false);
    }

    @Override
    public void loadData(final boolean refresh, final boolean delay) {
        if (refresh) {
            // Empty marks make both the feed and the recommendation requests start again from the
            // first page.
            recommendMark = "";
            feedMark = "";
        }
        if (UserSession.isLoggedIn()) {
            super.loadData(refresh, delay);
        } else {
            // Without a login no request is made; the flag passed is the negation of
            // isBaseActivityReady(), and the showEmptyState override below shows the login prompt
            // when that flag is false.
            showEmptyState(!isBaseActivityReady());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d2;
    }

    @Override
    protected PostAdapter createAdapter() {
        // Created once and reused, so the recommendation click listener is attached only once,
        // while noMoreData2 is reapplied on every call.
        if (friendAdapter == null) {
            friendAdapter = new RecommendAdapter(activity.displayMetrics, playerEventListener);
            friendAdapter.setRecommendClickListener(new RecommendAdapter.OnRecommendClickListener() {
                @Override
                public void onRecommendClick(ArrayList<TRRecommendEntry> recommendList) {
                    TopicStats.trackTopic("explore_page_rec_list_click");
                    Intent intent = new Intent(activity, TRRecommendActivity.class);
                    intent.putExtra("recommend_mark", recommendMark);
                    intent.putParcelableArrayListExtra("recommend_list", recommendList);
                    // Request code 1 is matched in onActivityResult, which redraws the adapter on
                    // return whatever the result code or data.
                    startActivityForResult(intent, 1);
                }
            });
        }
        friendAdapter.setNoMoreData(noMoreData2);
        return friendAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (friendAdapter != null) {
                friendAdapter.notifyDataChanged();
            }
        }
    }

    @Override
    protected void onEntriesUpdated(List<TRPostContentEntry> items) {
        super.onEntriesUpdated(items);
        // Each call also fetches recommendations with the current page, pageSize2 and
        // recommendMark; the reply arrives in recommendCallback.
        ServerApi.getTopicPosts(activity, page, pageSize2, recommendMark, recommendCallback);
    }

    @Override
    protected void loadPage() {
        // Feed pagination follows feedMark, which notifyAndPost updates from each successful
        // reply.
        ServerApi.getRecordList(activity, page, pageSize, feedMark, feedCallback);
    }

    protected ItemNotifier feedCallback = new ItemNotifier() {

        // Stops the loading state. On a refresh it marks that there is no more data and sends
        // reportNetworkRate with the current speed text into dataCallback; on a load-more it
        // decrements page instead.
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            isLoading = false;
            recyclerView.setRefreshing(false);
            if (isRefresh) {
                recyclerView.setLoadMoreEnable(true);
                noMoreData2 = true;
                if (friendAdapter != null) {
                    friendAdapter.setNoMoreData(noMoreData2);
                }
                ServerApi.reportNetworkRate(activity, page, pageSize, paginationMark, NetSpeedMonitor.getInstance().getSpeedText(), dataCallback);
            } else {
                page--;
            }
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            isLoading = false;
            //停止加载动画
            recyclerView.setRefreshing(false);
            if (isRefresh) {
                //在刷新加载完成之前,可以允许加载更多
                recyclerView.setLoadMoreEnable(true);
                //暂停视频播放
                VideoPlayerManager.getInstance().pausePlayer();
            }
            // Loading and the spinner are stopped before this check, so a null response still ends
            // the refresh animation.
            if (response == null) {
                return;
            }
            if (isRefresh) {
                long duration = System.currentTimeMillis() - requestTime;
                HomeStats.trackHomeRefresh(duration);
            }
            // Any code other than 1000 is handled as an error: codes for which
            // ErrorCodes.isSpecialErrorCode is true also log the user out, a toast shows the
            // message for the code, and the empty state gets the flag set when the network is
            // unavailable.
            if (response.getCode() != 1000) {
                //错误代码的处理
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                }
                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(response.getCode()));

                showEmptyState(!NetworkUtils.isNetworkAvailable(TRApplication.getInstance()));
                return;
            }
            JSONObject json = response.toJson();
            JSONObject data = json.optJSONObject("data");
            // The next-page mark is stored before parsing, so later loadPage calls continue from
            // this reply.
            feedMark = data.optString("mark");
            List<TRPostContentEntry> items = parseEntries(isRefresh, response.toJson());
            // Only a full page is cached for currentPageType, and loadCachedPosts reads it back
            // when the list is empty; with a pageSize of 20, a reply of 12 items is shown but not
            // cached.
            if (items != null && items.size() >= pageSize) {
                PreferenceStore.setHomePostListCache(response.toJson(), currentPageType);
            }
            AppState.logBase("mRefrsh = " + isRefresh + "; items.size = " + (items != null ? items.size() : -1));
            if (isRefresh) {
                // An empty refresh leaves the current entries as they are and returns before
                // onEntriesUpdated, so no recommendations are requested and onEntriesLoaded is not
                // called.
                if (items == null || items.size() == 0) {
                    //刷新时没有数据
                    noMoreData2 = true;
                    if (friendAdapter != null) {
                        friendAdapter.setNoMoreData(noMoreData2);
                    }
                    ServerApi.reportNetworkRate(activity, page, pageSize, paginationMark,
                            NetSpeedMonitor.getInstance().getSpeedText(), dataCallback);
                    return;
                } else {
                    //刷新的时候，可以直接更新
                    if (entries != null) {
                        addEntries(items, true);
                        updateAdapter();
                    }
                }
                noMoreData2 = false;
                if (friendAdapter != null) {
                    friendAdapter.setNoMoreData(noMoreData2);
                }
                // Any exception from the scroll reset, including a missing layout manager, is
                // swallowed.
                try {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                } catch (Exception e) {
                }
                onEntriesUpdated(entries);

                if (recyclerView != null) {
                    // With a pageSize of 20, 20 items leave paging open; 7 items enable load-more
                    // but mark loading complete.
                    if (items != null && items.size() >= pageSize) {
                        recyclerView.setLoadMoreEnable(true);
                        recyclerView.setLoadMoreComplete(false);
                    } else {
                        recyclerView.setLoadMoreEnable(items != null && items.size() != 0);
                        recyclerView.setLoadMoreComplete(true, getLoadCompleteType());
                    }
                }
            } else {
                if (entries != null && items != null) {
                    // An empty load-more page enables load-more and marks it complete, without
                    // touching entries.
                    if (items.size() <= 0) {
                        if (recyclerView != null) {
                            recyclerView.setLoadMoreEnable(true);
                            recyclerView.setLoadMoreComplete(true, getLoadCompleteType());
                        }
                    } else {
                        // The row count before appending is the insert position: with 40 rows and
                        // 20 new items, rows 40 to 59 are announced, provided addEntries appends
                        // every item at the end.
                        int preItemCount = entries.size();
                        addEntries(items, false);
                        if (adapter == null) {
                            updateAdapter();
                        } else {
                            adapter.setEntries(entries);
                            try {
                                adapter.notifyItemRangeInserted(preItemCount, items.size());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // hasLoadedItems is only ever switched on here; an empty page does not clear it.
            hasLoadedItems = entries.size() > 0 || hasLoadedItems;
            onEntriesLoaded(items);
        }
    };

    /**
     * Fills the adapter's recommendation block from a getTopicPosts reply and advances
     * recommendMark for the next request.
     */
    private ItemNotifier recommendCallback = new ItemNotifier() {

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            ArrayList<TRRecommendEntry> recommendList = new ArrayList<>();
            try {
                // Any exception in this block, including a missing list or userInfo, is caught,
                // and whatever entries were collected up to that point are still applied.
                JSONObject json = new JSONObject(response.toJson().optString("data"));
                recommendMark = json.optString("mark");
                JSONArray items = json.optJSONArray("list");
                JSONObject userInfo = json.optJSONObject("userInfo");
                JSONObject followStatus = json.optJSONObject("followStatus");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonItem = (JSONObject) items.opt(i);
                    // The id is built as a string from the int, so it can be compared with
                    // UserSession.getUserId() to leave the user's own entry out.
                    String userId = "" + jsonItem.optInt("userId");
                    if (userId.equals(UserSession.getUserId())) {
                        continue;
                    }
                    JSONObject user = userInfo.optJSONObject(userId);
                    JSONObject status = null;
                    try {
                        status = followStatus.optJSONObject("" + userId);
                    } catch (Exception e) {
                    }
                    // Entries with no user info or an empty userName are dropped; the follow
                    // status may be null.
                    if (user != null && !TextUtils.isEmpty(user.optString("userName"))) {
                        recommendList.add(new TRRecommendEntry(jsonItem, user, status));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaces the adapter's recommendation source with this list and redraws; without an
            // adapter the parsed list is discarded.
            if (friendAdapter != null) {
                friendAdapter.setSourceEntries(true, recommendList);
                friendAdapter.notifyDataChanged();
                recommendList.clear();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);

        }
    };

    /**
     * Parses the same reply shape as recommendCallback but keeps every item, including the user's
     * own id and items with no user info, and leaves recommendMark unchanged.
     */
    private ItemNotifier followListCallback = new ItemNotifier() {

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            ArrayList<TRRecommendEntry> followList = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(response.toJson().optString("data"));
                JSONArray items = json.optJSONArray("list");
                JSONObject userInfo = json.optJSONObject("userInfo");
                JSONObject followStatus = json.optJSONObject("followStatus");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonItem = (JSONObject) items.opt(i);
                    JSONObject user = userInfo.optJSONObject("" + jsonItem.optInt("userId"));
                    JSONObject status = followStatus.optJSONObject("" + jsonItem.optInt("userId"));
                    followList.add(new TRRecommendEntry(jsonItem, user, status));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (friendAdapter != null) {
                friendAdapter.setSourceEntries(true, followList);
                friendAdapter.notifyDataChanged();
                followList.clear();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);

        }
    };


    @Override
    protected void showEmptyState(boolean networkAvailable) {
        // For a logged-in user, loaded entries are never replaced; an empty list falls back to the
        // cached full page, and to the generic empty state only when no cache exists.
        if (UserSession.isLoggedIn()) {
            if (entries.size() > 0) {
                return;
            } else {
                loadCachedPosts();
                if (cachedPosts.size() <= 0) {
                    super.showEmptyState(networkAvailable);
                } else {
                    addEntries(cachedPosts, true);
                    updateAdapter();
                }
            }
        } else {
            // Logged out: a false flag turns the base empty state into a login prompt, and a true
            // flag routes the action button to this fragment's own click handling.
            super.showEmptyState(networkAvailable);
            if (!networkAvailable) {
                emptyImage.setImageResource(R.drawable.p9);
                emptyAction.setVisibility(View.VISIBLE);
                emptyAction.setText(R.string.hs);
                emptyTitle.setText(TRApplication.getInstance().getString(R.string.gy));
                // The root click is cleared so that only the action button, which opens the login
                // dialog, responds.
                emptyView.setOnClickListener(null);
                emptyAction.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        UserSession.showLoginDialog(activity, null);
                    }
                });
            } else {
                emptyAction.setOnClickListener(this);
            }
        }
    }

    private void loadCachedPosts() {
        try {
            String json = PreferenceStore.getHomePostListCache(currentPageType);
            // The list is cleared before parsing, so a JSONException leaves it empty and the
            // caller falls back to the generic empty state.
            cachedPosts.clear();
            cachedPosts.addAll(TRPostContentEntry.parseArray(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Subscribe
    public void handleEvent(SimpleData msg) {
        super.handleEvent(msg);
        if (msg == null) {
            return;
        }
        // Code 111 reloads at once, 112 only sets needsRefresh for cancelPendingMessages to act on
        // later, and 101 empties the entries and shows the empty state with the negated
        // isBaseActivityReady() flag.
        switch (msg.getCode()) {
            case 111:
                refreshData();
                break;
            case 112:
                needsRefresh = true;
                break;
            case 101:
                if (entries != null) {
                    entries.clear();
                }
                showEmptyState(!isBaseActivityReady());
                break;
        }
    }

    @Override
    public int getEmptyIcon() {
        // Icon this page supplies to the base empty-state view.
        return R.drawable.ne;
    }
}
