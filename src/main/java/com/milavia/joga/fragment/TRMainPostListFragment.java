/*
 * Lazily loaded feed for one page type. The first time it becomes visible, it fills the list from
 * the preference cache and then refreshes. currentPageType picks the request: 2 the video home
 * list, 1 "image-text", 3 "text"; any other value sends nothing. Only refresh responses are
 * written back to the cache, and offline refreshes skip the request and show adapter state 1.
 */
package com.milavia.joga.fragment;

import android.os.Bundle;

import com.milavia.components.api.ServerApi;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.adapter.PlayerLoadingAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.application.TRApplication;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TRMainPostListFragment extends TRBasePostFragment {
    private PlayerLoadingAdapter listAdapter;
    private List<TRPostContentEntry> cachedEntries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After a restore, the flag is cleared before super.onCreate so the cache-and-refresh step
        // runs again on the next visible hint.
        if (savedInstanceState != null) {
            hasLoadedItems = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The flag becomes true only when cached entries were actually shown; refreshData runs in
        // both cases.
        if (!hasLoadedItems && visible) {
            hasLoadedItems = showCachedEntries();
            refreshData();
        }
    }

    private boolean showCachedEntries() {
        if (entries.size() <= 0) {
            // The stored text is parsed only when the in-memory copy is empty; the copy is reused
            // after that.
            if (cachedEntries.size() <= 0) {
                loadCachedEntries();
            }
            if (cachedEntries.size() > 0) {
                addEntries(cachedEntries, true);
                updateAdapter();
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadData(boolean refresh, boolean isSilent) {
        if (refresh && listAdapter != null) {
            listAdapter.showState(0, pageSize);
        }
        if (refresh && !NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            if (listAdapter != null) {
                listAdapter.showState(1, pageSize);
            }
            if (recyclerView != null) {
                recyclerView.setRefreshing(false);
            }
            isLoading = false;
        } else {
            super.loadData(refresh, isSilent);
        }
    }

    private void loadCachedEntries() {
        try {
            String jsonString = PreferenceStore.getHomePostListCache(currentPageType);
            cachedEntries.clear();
            cachedEntries.addAll(TRPostContentEntry.parseArray(new JSONObject(jsonString)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected PostAdapter createAdapter() {
        // A single adapter is reused, so later calls return the same instance that showState
        // targets.
        if (listAdapter == null) {
            listAdapter = new PlayerLoadingAdapter(activity.displayMetrics, playerEventListener);
        }
        return listAdapter;
    }

    @Override
    protected void loadPage() {
        if (currentPageType == 2) {
            ServerApi.getVideoHomeList(activity, page, pageSize, paginationMark, dataCallback);
        } else if (currentPageType == 1) {
            ServerApi.getTypedList(activity, "image-text", page, pageSize, paginationMark, dataCallback);
        } else if (currentPageType == 3) {
            ServerApi.getTypedList(activity, "text", page, pageSize, paginationMark, dataCallback);
        }
    }

    @Override
    protected void onEntriesUpdated(List<TRPostContentEntry> entryList) {
        super.onEntriesUpdated(entryList);
        if (listAdapter != null) {
            listAdapter.showState(2, pageSize);
        }
    }

    @Override
    protected List<TRPostContentEntry> parseEntries(boolean refresh, JSONObject json) {
        List<TRPostContentEntry> result = super.parseEntries(refresh, json);
        // Only refreshes are cached, so the cache always holds a first page.
        if (refresh && json != null) {
            PreferenceStore.setHomePostListCache(json, currentPageType);
            cachedEntries.clear();
            cachedEntries.addAll(result);
        }
        return result;
    }

    @Override
    protected int getLoadCompleteType() {
        return 2;
    }

    @Override
    public int getEmptyIcon() {
        return super.getEmptyIcon();
    }

    @Override
    @Subscribe
    public void handleEvent(SimpleData msg) {
        super.handleEvent(msg);
    }

    /**
     * Left empty because loading waits for setUserVisibleHint.
     */
    @Override
    public void initViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
