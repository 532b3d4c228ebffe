/*
 * Shows one of several post lists (own videos, likes, follow lists and others), picking its
 * request, layout, empty state and reload events from the inherited currentPageType. loadData is
 * the entry point: types 14 and 11 are filled from PostCache on retry loads, while every other
 * type needs a signed-in user and goes through the base loader, which reaches loadPage to choose
 * the server call. Parsed and loaded posts have their collect or like status forced for certain
 * types and pushed into CollectLikeCache. The single PostChangeListener is told after loads,
 * request completion and most empty-state updates, and event codes received in handleEvent trigger
 * reloads for matching types.
 */
package com.milavia.joga.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.milavia.components.api.ServerApi;
import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.adapter.VideoListAdapter;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class TRSettingPostPagerFragment extends TRBasePostFragment {

    /**
     * Callback the host registers through setPlayerListener; it has no arguments, so the host must
     * re-read whatever state it needs after each onChanged.
     */
    public interface PostChangeListener {
        void onChanged();
    }

    private PostChangeListener listener;

    /**
     * Compared with each post's author in isProfileDisabled and with the signed-in user in
     * onEntriesLoaded, and sent as the user argument of the video and like list requests.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only type 15 marks the list as the signed-in user's own; every other type is set as not
        // own.
        if (currentPageType == 15) {
            setMyself(true);
        } else {
            setMyself(false);
        }
    }

    /**
     * Holds one listener only; a later call replaces the earlier one, and onDestroy clears it.
     */
    public void setPlayerListener(PostChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // The first load runs as a retry without scrolling, so follow tabs read the cache and
        // other tabs check login in loadData.
        loadData(true, false);
    }

    @Override
    protected PostAdapter createAdapter() {
        return new VideoListAdapter(activity.displayMetrics, playerEventListener, currentPageType);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // On type 15 the empty-state button opens the login flow, and taps on the rest of the
        // empty area do nothing.
        if (currentPageType == 15) {
            emptyAction.setOnClickListener(loginClickListener);
            emptyView.setOnClickListener(null);
        }

        if (currentPageType == 14 || currentPageType == 11 || currentPageType == 17 || currentPageType == 16) {
            recyclerView.setRefreshEnable(false);
        }
        
        if (currentPageType == 17 || currentPageType == 16) {
            emptyView.setOnClickListener(null);
        }
        if (currentPageType == 14 || currentPageType == 11) {
            recyclerView.setLoadMoreEnable(true);
            // Follow tabs get all their posts from the cache in one go, so load more is enabled
            // and at once marked complete, passing status 3.
            recyclerView.setLoadMoreComplete(true, 3);
        }
        // Whatever the branches above chose, pull-to-refresh ends up disabled for every page type.
        recyclerView.setRefreshEnable(false);
    }

    @Override
    protected void loadPage() {
        // Types 15 and 16 ask for a user's videos, 12 and 17 for a user's likes, and 13 for the
        // general video list; any other type sends no request from here.
        if (currentPageType == 15 || currentPageType == 16) {
            ServerApi.getUserVideoList(activity, userId, page, pageSize, paginationMark,
                    dataCallback);
        } else if (currentPageType == 12 || currentPageType == 17) {
            ServerApi.getUserLikeList(activity, userId, page, pageSize, paginationMark,
                    dataCallback);
        } else if (currentPageType == 13) {
            ServerApi.getVideoList(activity, page, pageSize, paginationMark, dataCallback);
        }
    }

    @Override
    protected void removeEntry(TRPostContentEntry entry) {
        super.removeEntry(entry);
        // After a removal the non-refresh empty state is applied again, so the list can switch to
        // its empty view once the last post is gone.
        showEmptyState(false);
    }

    @Override
    public boolean isProfileDisabled(TRPostContentEntry entry) {
        // Disables the author link when the post belongs to the user whose list this is; with
        // userId "a" and a post by "a" it returns true. A blank userId or a post without an author
        // gives false.
        if (!TextUtils.isEmpty(userId) && entry != null
                && entry.getUserEntry() != null) {
            return userId.equals(entry.getUserEntry().getUserId());
        }
        return false;
    }

    @Override
    protected void showEmptyState(boolean isRefresh) {
        super.showEmptyState(isRefresh);
        // A signed-out user outside the follow tabs gets a login button and no title, and the
        // method returns early, so the listener is not told.
        if (!UserSession.isLoggedIn() && !isFollowTab()) {

            emptyAction.setText(R.string.h0);
            emptyAction.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Login state is checked again at tap time, because the user may have signed
                    // in since the empty view was drawn; a signed-in tap reloads instead.
                    if (!UserSession.isLoggedIn()) {
                        UserSession.showLoginDialog(getActivity(), view);
                    } else {
                        loadData(true, false);
                    }
                }
            });
            emptyAction.setVisibility(View.VISIBLE);
            emptyTitle.setVisibility(View.GONE);
            return;
        }

        // On a refresh, type 15 only makes this fragment the button's click handler and leaves
        // icon and texts as they are.
        if (currentPageType == 15) {
            if (!isRefresh) {
                emptyImage.setImageResource(getEmptyIcon());
                emptyAction.setVisibility(View.VISIBLE);
                emptyAction.setText(R.string.kd);
                emptyTitle.setText(TRApplication.getInstance().getString(
                        getEmptyText()));
                emptyAction.setOnClickListener(loginClickListener);
            } else {
                emptyAction.setOnClickListener(this);
            }
        } else if (!isRefresh) {
            emptyImage.setImageResource(getEmptyIcon());
            emptyAction.setVisibility(View.GONE);
            emptyTitle.setText(TRApplication.getInstance().getString(
                    getEmptyText()));
            emptyTitle.setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public int getEmptyIcon() {
        // Signed-out users always get one icon; types 11, 12 and 13 share another, type 14 has its
        // own, and 15 and every remaining type share a third.
        if (!UserSession.isLoggedIn()) {
            return R.drawable.p9;
        }
        if (currentPageType != 11 && currentPageType != 12
                && currentPageType != 13) {
            if (currentPageType == 15) {
                return R.drawable.ne;
            } else if (currentPageType == 14) {
                return R.drawable.na;
            } else {
                return R.drawable.ne;
            }
        } else {
            return R.drawable.nb;
        }
    }

    @Override
    public int getEmptyText() {
        // Unlike the icon, the text depends only on the page type, not on login state.
        if (currentPageType == 15) {
            return R.string.en;
        } else if (currentPageType == 14) {
            return R.string.eo;
        } else if (currentPageType == 17 || currentPageType == 16) {
            return R.string.hk;
        } else {
            return R.string.em;
        }
    }


    @Override
    public void loadData(boolean isRetry, boolean needScroll) {
        if (recyclerView != null){
            recyclerView.setRefreshing(false);
        }
        if (isFollowTab()) {
            // Follow tabs load only on retry; a non-retry call leaves them unchanged.
            if (isRetry) {
                cancelPendingMessages();
            }
        } else {
            // Without a signed-in user no request is made and the empty state is shown in its
            // place.
            if (UserSession.isLoggedIn()) {
                super.loadData(isRetry, needScroll);
            } else {
                recyclerView.setRefreshing(false);
                showEmptyState(false);
            }

            if (currentPageType == 17 || currentPageType == 16) {
                recyclerView.setRefreshing(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener keeps later callbacks from reaching a host after this fragment is
        // destroyed.
        listener = null;
    }


    @Override
    protected List<TRPostContentEntry> parseEntries(boolean isRefresh, JSONObject jsonObject) {
        List<TRPostContentEntry> list = super.parseEntries(isRefresh, jsonObject);
        // Every post parsed for type 13 is marked with collect status 1 and written to
        // CollectLikeCache, so the shared cache matches this list.
        if (currentPageType == 13) {
            for (int i = 0; i < list.size(); i++) {
                TRPostContentEntry tModel = list.get(i);
                tModel.setCollectStatus(1);
                CollectLikeCache.updateFromPost(tModel);
            }
        }
        return list;
    }


    // These tabs are filled from the local post cache instead of the server
    private void cancelPendingMessages() {

        List<TRPostContentEntry> posts = PostCache.getInstance().getPosts(currentPageType);
        // A null or empty cache shows the empty state; otherwise the cached posts are added with
        // the refresh flag set to true.
        if (posts == null || posts.size() == 0) {
            showEmptyState(false);
        } else {
            addEntries(posts, true);
        }

        // The listener is told only when the list view exists.
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
            if (listener != null) {
                listener.onChanged();
            }
        }
        updateAdapter();
    }

    @Override
    public void onEntriesLoaded(List<TRPostContentEntry> list) {
        super.onEntriesLoaded(list);
        // Type 17 counts as the signed-in user's own like list only when userId matches that user;
        // a blank userId never matches.
        boolean isMyPostTab = currentPageType == 17
                && !StringUtils2.isBlankOrNull(userId)
                && userId.equals(UserSession.getUserId());
        // Type 12 and the user's own type 17 mark every loaded post as liked and write it to
        // CollectLikeCache.
        if (currentPageType == 12 || isMyPostTab) {
            for (TRPostContentEntry tModel : list) {
                tModel.setLikeStatus(1);
                CollectLikeCache.updateFromPost(tModel);
            }
        }

        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void onRequestFinished() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    @Subscribe
    public void handleEvent(SimpleData event) {
        // The base handling runs first; the codes below then reload the page types they concern.
        super.handleEvent(event);

        switch (event.getCode()) {
            case 101:
                // Code 101 empties the list and reloads every type except 14, including the other
                // follow tab, 11.
                if (currentPageType != 14) {
                    entries.clear();
                    loadData(true, false);
                }
                break;
            case 111:
                // Code 111 refreshes whatever type is shown.
                refreshData();
                break;
            case 129:
                if (currentPageType == 15) {
                    loadData(true, false);
                }
                break;
            case 131:
                if (currentPageType == 13) {
                    loadData(true, false);
                }
                break;
            case 136:
            case 137:
            case 138:
                if (currentPageType == 14) {
                    loadData(true, false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Types 16 and 17 use their own layout; all others share the second one.
        if (currentPageType == 16 || currentPageType == 17) {
            return R.layout.d5;
        }
        return R.layout.d6;
    }

    /**
     * Types 14 and 11 are loaded from PostCache, not the server, and skip the signed-out empty
     * state.
     */
    private boolean isFollowTab() {
        return currentPageType == 14 || currentPageType == 11;
    }

    /**
     * Signed-out users get the login dialog; signed-in users cause setLandscapeMode on the host,
     * which is cast to TRMainActivity.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!UserSession.isLoggedIn()) {
                UserSession.showLoginDialog(view.getContext(), view);
            } else {
                TRMainActivity mainActivity = (TRMainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.setLandscapeMode();
                }
            }
        }
    };
}
