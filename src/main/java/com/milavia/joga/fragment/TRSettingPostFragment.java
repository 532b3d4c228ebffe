/*
 * Sets up the shared post list from TRBasePostFragment for numbered page types held in
 * currentPageType. Types 15 and 16 load a user's video list, 12 and 17 a user's like list, and 13
 * a video list, all through ServerApi with paging state from the base. Types 11, 14 and 18 to 20
 * are filled from PostCache on refresh only, and their pull-to-refresh is off. The type also picks
 * the layout, empty-state icon and text, the click handling, and whether loaded entries get marked
 * as liked or collected. For type 15, the empty-state action opens the main activity with a
 * publish dialog.
 */
package com.milavia.joga.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.milavia.components.api.ServerApi;
import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.adapter.VideoListAdapter;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class TRSettingPostFragment extends TRBasePostFragment {
    /**
     * The user whose lists are requested for types 15, 16, 12 and 17. It is also compared with
     * post authors in isProfileDisabled and with the session user in onEntriesLoaded.
     */
    private String userId;

    /**
     * currentPageType is read after super.onCreate; only type 15 passes true to setMyself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentPageType == 15) {
            setMyself(true);
        } else {
            setMyself(false);
        }
    }

    /**
     * The first load is a refresh and not a load-more.
     */
    @Override
    protected void initViews() {
        loadData(true, false);
    }

    @Override
    protected PostAdapter createAdapter() {
        return new VideoListAdapter(activity.displayMetrics, playerEventListener, currentPageType);
    }

    /**
     * The three checks overlap. Type 17 loses pull-to-refresh and its empty-view click; type 14
     * loses pull-to-refresh and gets load-more enabled, then marked complete with (true, 3).
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        if (currentPageType == 15) {
            emptyAction.setOnClickListener(publishClickListener);
            emptyView.setOnClickListener(null);
        }
        if (currentPageType == 14 || cancelPendingMessages() || currentPageType == 11 || currentPageType == 17 || currentPageType == 16) {
            recyclerView.setRefreshEnable(false);
        }
        if (currentPageType == 17 || currentPageType == 16) {
            emptyView.setOnClickListener(null);
        }
        if (currentPageType == 14 || cancelPendingMessages() || currentPageType == 11) {
            recyclerView.setLoadMoreEnable(true);
            recyclerView.setLoadMoreComplete(true, 3);
        }
    }

    @Override
    protected void loadPage() {
        // Any other type sends no request: its posts come from the local cache.
        if (currentPageType == 15 || currentPageType == 16) {
            ServerApi.getUserVideoList(activity, userId,
                    page, pageSize, paginationMark, dataCallback);
        } else if (currentPageType == 12 || currentPageType == 17) {
            ServerApi.getUserLikeList(activity, userId, page, pageSize, paginationMark,
                    dataCallback);
        } else if (currentPageType == 13) {
            ServerApi.getVideoList(activity, page, pageSize, paginationMark,
                    dataCallback);
        } else {
            loadLocalPosts();
        }
    }

    /**
     * Re-applies the empty-state setup with false after each removal, so for type 15 the publish
     * action is set up again.
     */
    @Override
    protected void removeEntry(TRPostContentEntry entry) {
        super.removeEntry(entry);
        showEmptyState(false);
    }

    /**
     * Ignores null, and setting the same id again does nothing.
     */
    public void setUserId(String userId) {
        if (userId != null && !userId.equals(this.userId)) {
            this.userId = userId;
        }
    }

    /**
     * True only when the post's author id equals userId: userId "42" and author "42" gives true. A
     * blank userId or a post without a user entry gives false.
     */
    @Override
    public boolean isProfileDisabled(TRPostContentEntry data) {
        if (TextUtils.isEmpty(userId) || data == null || data.getUserEntry() == null) {
            return false;
        }
        return userId.equals(data.getUserEntry().getUserId());
    }

    /**
     * For type 15, false fills in the icon, title and action text and sets the action to open
     * publishing. True points the action at this fragment's own click handler. Other types get
     * only the base behaviour.
     */
    @Override
    protected void showEmptyState(boolean emptyState) {
        super.showEmptyState(emptyState);
        if (currentPageType == 15) {
            if (!emptyState) {
                emptyImage.setImageResource(getEmptyIcon());
                emptyAction.setVisibility(View.VISIBLE);
                emptyAction.setText(R.string.kd);
                emptyTitle.setText(TRApplication.getInstance().getString(getEmptyText()));
                emptyAction.setOnClickListener(publishClickListener);
                return;
            }
            emptyAction.setOnClickListener(this);
        }
    }

    /**
     * Types 18 to 20 do not open the detail screen.
     */
    @Override
    public void goToVideoDetail(View view, TRPostContentEntry data, boolean fromStartPage, boolean isPostMode) {
        if (!cancelPendingMessages()) {
            super.goToVideoDetail(view, data, fromStartPage, isPostMode);
        }
    }

    @Override
    protected void showOwnerMoreDialog(TRPostContentEntry entry) {
        super.showOwnerMoreDialog(entry);
    }

    /**
     * Checks run in order: 11 to 13 give nb, 15 gives ne, 14 and 18 to 20 give na, and any other
     * type falls back to ne.
     */
    @Override
    public int getEmptyIcon() {
        if (currentPageType == 11 || currentPageType == 12 || currentPageType == 13) {
            return R.drawable.nb;
        }
        if (currentPageType == 15) {
            return R.drawable.ne;
        }

        if (currentPageType == 14 || cancelPendingMessages()) {
            return R.drawable.na;
        }
        return R.drawable.ne;
    }

    @Override
    public int getEmptyText() {
        if (currentPageType == 15) {
            return R.string.en;
        } else if (currentPageType == 14) {
            return R.string.eo;
        } else if (currentPageType == 17 || currentPageType == 16) {
            return R.string.hk;
        } else if (currentPageType == 18) {
            return R.string.e0;
        } else if (currentPageType == 19) {
            return R.string.dx;
        } else if (currentPageType == 20) {
            return R.string.dz;
        } else if (currentPageType == 21) {
            return R.string.dy;
        } else {
            return R.string.em;
        }
    }

    // Page types 18, 19 and 20 are served from the local post cache
    public boolean cancelPendingMessages() {
        return currentPageType == 18 || currentPageType == 19 || currentPageType == 20;
    }

    /**
     * For the cache-backed types, a refresh reads PostCache and every other call returns without
     * loading. For types 16 and 17, the refresh spinner is stopped right after the base starts
     * loading.
     */
    @Override
    public void loadData(boolean isRefresh, boolean isLoadMore) {
        if (currentPageType == 14 || currentPageType == 11 || cancelPendingMessages()) {
            if (isRefresh) {
                loadLocalPosts();
                return;
            }
            return;
        }
        super.loadData(isRefresh, isLoadMore);
        if (currentPageType == 17 || currentPageType == 16) {
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * For type 13, each parsed entry is marked collected with status 1 and written to
     * CollectLikeCache before being returned.
     */
    @Override
    protected List<TRPostContentEntry> parseEntries(boolean isRefresh, JSONObject result) {
        List<TRPostContentEntry> entries = super.parseEntries(isRefresh, result);
        if (currentPageType == 13) {
            for (int i = 0; i < entries.size(); i++) {
                TRPostContentEntry entry = entries.get(i);
                entry.setCollectStatus(1);
                CollectLikeCache.updateFromPost(entry);
            }
        }
        return entries;
    }

    /**
     * Types 18 to 20 read completed posts stored under 14, filtered by video, image or text data
     * type; any other type reads the cache for its own type. An empty or null result sets up the
     * empty state with false, and otherwise the posts are added as a refresh.
     */
    private void loadLocalPosts() {
        List<TRPostContentEntry> posts;
        if (currentPageType == 18) {
            posts = PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_VIDEO);
        } else if (currentPageType == 19) {
            posts = PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_IMAGE);
        } else if (currentPageType == 20) {
            posts = PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_TEXT);
        } else {
            posts = PostCache.getInstance().getPosts(this.currentPageType);
        }
        if (posts == null || posts.size() == 0) {
            showEmptyState(false);
        } else {
            addEntries(posts, true);
        }
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
        // Runs even when nothing was added; the base shows the rows only when there are some.
        updateAdapter();
    }

    /**
     * The caller's isOwn is replaced by whether the type is 18, 19 or 20.
     */
    @Override
    protected void showMoreDialog(TRPostContentEntry entry, boolean isOwn) {
        super.showMoreDialog(entry, cancelPendingMessages());
    }

    /**
     * Marks each loaded entry liked and writes it to CollectLikeCache for type 12, or for type 17
     * when userId is non-blank and equals UserSession.getUserId(). Type 17 with another user's id
     * leaves entries unchanged.
     */
    @Override
    public void onEntriesLoaded(List<TRPostContentEntry> entries) {
        super.onEntriesLoaded(entries);
        boolean isCollectTab;
        boolean matchesUser = true;
        if (currentPageType != 17 || StringUtils2.isBlankOrNull(userId) || !userId.equals(UserSession.getUserId())) {
            matchesUser = false;
        }
        isCollectTab = matchesUser;
        if (currentPageType == 12 || isCollectTab) {
            for (TRPostContentEntry postContentEntry : entries) {
                postContentEntry.setLikeStatus(1);
                CollectLikeCache.updateFromPost(postContentEntry);
            }
        }
    }

    /**
     * Code 139 deletes selectedEntry, but only while this page is visible, is one of types 18 to
     * 20, and has a selected entry. Code 136 reloads those types from the cache.
     */
    @Override
    @Subscribe
    public void handleEvent(SimpleData event) {
        super.handleEvent(event);
        if (event != null) {
            int type = event.getCode();
            if (type == 139) {
                if (getUserVisibleHint()
                        && cancelPendingMessages()
                        && selectedEntry != null) {
                    onDeleteClick(null, selectedEntry);
                }
            } else if (type == 136 && cancelPendingMessages()) {
                loadData(true, false);
            }
        }
    }

    /**
     * Types 16 and 17 use their own layout, and all others share d3.
     */
    @Override
    protected int getLayoutId() {
        if (currentPageType == 16 || currentPageType == 17) {
            return R.layout.d5;
        }
        return R.layout.d3;
    }

    /**
     * The adapter is released before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Starts TRMainActivity with "extra_show_publish_dialog" set, then finishes the host activity.
     */
    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), TRMainActivity.class);
            intent.putExtra("extra_show_publish_dialog", true);
            startActivity(intent);
            finishHostActivity();
        }
    };
}
