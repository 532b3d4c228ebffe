/*
 * Loads a paged follower list from ServerApi.getFollowList ("followers", 10 per request) for the
 * id in the "otherSn" extra, which is empty when the extra is absent. The followers are shown in a
 * TRRefreshRecycleView through FansAdapter. loadFans is the single loader. onCreate, onRestart,
 * pull-to-refresh and a tap on the empty view reload from page 1, while the load-more listener
 * appends the next page. The server's "mark" value is kept in pageMark and sent back with the next
 * request. parseUsers turns the response into TRBaseUserEntry objects, and for an empty id it also
 * writes follow status into FollowCache. Item taps open a profile or toggle following.
 */
package com.milavia.joga.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.adapter.FansAdapter;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.milavia.joga.view.FollowButtonHelper;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRFansActivity extends TRBaseActivity implements View.OnClickListener {

    private TRRefreshRecycleView recyclerView;
    private FansAdapter adapter;
    private Context appContext;
    /**
     * Page number sent with each request. A refresh resets it to 1, load-more increments it before
     * the request, and post steps a load-more back.
     */
    private int page = 1;
    private String userSn;
    private boolean isOtherUser = false;
    /**
     * The same list is handed to FansAdapter in refreshAdapter. A refresh clears it before the new
     * page is added.
     */
    private List<TRBaseUserEntry> users = new ArrayList<>();
    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    /**
     * The user and button of the latest follow tap.
     */
    private TRBaseUserEntry selectedUser;
    private View followButton;
    /**
     * Cursor copied from data.mark of the last successful response. A refresh clears it so page 1
     * is requested without one, and it becomes "" when the response has no data object.
     */
    private String pageMark = "";

    /**
     * The list sets its own load-more flag before calling here, so only a running refresh skips
     * the request.
     */
    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!recyclerView.getIsLoading()) {
                loadFans(false, true, false);
            }
        }
    };

    /**
     * Avatar and name views (im, o_) carry a TRBaseUserEntry tag. The follow button (rb) carries
     * its Integer list position. Tapping the entry whose id equals userSn does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im:
                case R.id.o_:
                    TRBaseUserEntry tag = (TRBaseUserEntry) v.getTag();
                    if (tag.getUserId().equals(userSn)) {
                        return;
                    }
                    ActivityNavigator.startPersonalPageActivity(TRFansActivity.this, tag);
                    break;
                case R.id.rb:
                    if (!requireLogin()) return;
                    if (!UserSession.isLoggedIn()) {
                        UserSession.showLoginDialog(TRFansActivity.this, v);
                        return;
                    }
                    // The position tag must index the same users list the adapter shows.
                    int position = (Integer) v.getTag();
                    selectedUser = users.get(position);
                    followButton = v;
                    // The button stays disabled until its callback answers. updateState gets 2
                    // for an already followed user and 1 otherwise.
                    followButton.setEnabled(false);
                    if (selectedUser.isFollowed()) {
                        FollowButtonHelper.getInstance().setFollowState(2, followButton);
                    } else {
                        FollowButtonHelper.getInstance().setFollowState(1, followButton);
                    }
                    // The callback re-enables this exact button. The SimpleData event with code
                    // 112 is posted right after the toggle starts, without waiting for its answer.
                    FollowCache.toggleFollow(TRFansActivity.this, selectedUser, requestCallbackFor(followButton));
                    SimpleData d = new SimpleData(112);
                    SharedClient.getClient().post(d);
                    FollowButtonHelper.getInstance().playAnimation(v);
                    break;
            }
        }
    };

    /**
     * Both outcomes re-enable the given follow button. Only onItemAdded shows a toast,
     * falling back to R.string.f_ when entry is null.
     */
    private ItemListener requestCallbackFor(final View followButton) {
        return new ItemListener() {
            @Override
            public void onItemAdded(ApiResponse entry) {
                followButton.setEnabled(true);
                ToastUtils.showToast(TRFansActivity.this, entry != null ? entry.getMessage() : getString(R.string.f_));
            }

            @Override
            public void onItemRemoved(ApiResponse entry) {
                followButton.setEnabled(true);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true, android.support.v4.content.ContextCompat.getColor(TRFansActivity.this, R.color.g7));
        setContentView(R.layout.cv);
        // A non-empty "otherSn" extra marks the list as another user's.
        userSn = getIntent().getStringExtra("otherSn");
        if (!TextUtils.isEmpty(userSn)) {
            isOtherUser = true;
        }
        appContext = getApplicationContext();
        // initViews must run first, because loadFans touches recyclerView and emptyView.
        initViews();
        loadFans(true, false, false);
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        String tittle = getIntent().getStringExtra("notificationTittle");
        if (fromNotification) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("NotificationTittle", tittle);
        }
    }

    /**
     * Sets up a grid list with pull-to-refresh. Load-more stays disabled until the first page's
     * size decides it. When offline at start, the network empty state is shown, and onCreate's
     * loadFans then only adds a toast.
     */
    private void initViews() {
        recyclerView = (TRRefreshRecycleView) findViewById(R.id.od);
        recyclerView.setRefreshEnable(true);
        recyclerView.setGirdType(true);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnRefreshListener(new TRSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFans(true, false, false);
            }
        });
        emptyView = findViewById(R.id.jc);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.h_);
        emptyTitle = (TextView) emptyView.findViewById(R.id.ry);
        emptySubtitle = (TextView) emptyView.findViewById(R.id.sp);
        emptyView.setOnClickListener(this);
        View v = findViewById(R.id.jq);
        ImageView weClickBack = (ImageView) v.findViewById(R.id.hr);
        weClickBack.setOnClickListener(this);
        ((TextView) v.findViewById(R.id.ut)).setText(R.string.lb);
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyState(true, false);
        }
    }

    /**
     * Three states. A network error uses icon nc, title hi and a visible subtitle. A failure uses
     * title m6. Otherwise the title is l_ for an empty list. The subtitle is hidden in both
     * non-network cases, and the list is hidden in every case.
     */
    private void showEmptyState(boolean isNetworkError, boolean isFailure) {
        emptyView.setVisibility(View.VISIBLE);
        if (!isNetworkError) {
            emptySubtitle.setVisibility(View.GONE);
            if (isFailure) {
                emptyTitle.setText(getString(R.string.m6));
            } else {
                emptyTitle.setText(getString(R.string.l_));
            }
        } else {
            emptyIcon.setImageResource(R.drawable.nc);
            emptySubtitle.setVisibility(View.VISIBLE);
            emptyTitle.setText(appContext.getString(R.string.hi));
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reloads from page 1 whenever the activity comes back from being stopped, for example after a
     * profile opened from this list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadFans(true, false, false);
    }

    /**
     * isRefresh restarts paging and shows the spinner, and hasMore appends the next page. isRetry
     * matters only offline: it brings back an empty view that the tap handler has just hidden.
     * Example: tapping the empty view while offline hides it, calls loadFans(true, false, true),
     * and this branch shows it again over a hidden list.
     */
    public void loadFans(final boolean isRefresh, final boolean hasMore, final boolean isRetry) {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            recyclerView.setRefreshing(false);
            if (emptyView.getVisibility() == View.GONE && isRetry) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            ToastUtils.showToast(appContext, getString(R.string.ha));
            return;
        }
        // Every online request first shows the list. An empty first page can hide it again through
        // showEmptyState.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        if (isRefresh) {
            pageMark = "";
            page = 1;
            recyclerView.setRefreshing(true);
        } else if (hasMore) {
            page++;
        }
        ServerApi.getFollowList(getApplicationContext(), page, 10, userSn, pageMark, "followers", new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse result) {
                recyclerView.setRefreshing(false);
                // A null result only stops the spinner, so a load-more's incremented page stays as
                // it is.
                if (result == null) return;
                // Special error codes log the user out, but the response is still handled. Only
                // code 1000 is treated as a successful list.
                if (ErrorCodes.isSpecialErrorCode(result.getCode())) {
                    UserSession.logout();
                }
                if (result.getCode() == 1000) {
                    JSONObject dataObj = result.toJson().optJSONObject("data");
                    pageMark = dataObj != null ? dataObj.optString("mark") : "";
                    final List<TRBaseUserEntry> r = parseUsers(result.toJson());
                    // First page: the list is cleared, and an empty result shows the empty state.
                    // Example: 10 users enables load-more without completion, so the next scroll
                    // fetches page 2. 4 users, or 0, enables it and marks it complete with
                    // argument 3.
                    if (!hasMore) {
                        if (users != null) {
                            users.clear();
                        }
                        if (r == null || r.size() == 0) {
                            showEmptyState(false, false);
                        }
                        if (recyclerView != null) {
                            if (r != null && r.size() >= 10) {
                                recyclerView.setLoadMoreEnable(true);
                                recyclerView.setLoadMoreComplete(false);
                            } else {
                                recyclerView.setLoadMoreEnable(r != null && r.size() >= 0);
                                recyclerView.setLoadMoreComplete(true, 3);
                            }
                        }
                    } else if (r == null || r.size() == 0) {
                        if (recyclerView != null) {
                            recyclerView.setLoadMoreEnable(true);
                            recyclerView.setLoadMoreComplete(true, 3);
                        }
                    }
                    // For a first page the cleared list is refilled, and for load-more the new
                    // users are appended.
                    if (users != null && r != null) {
                        users.addAll(r);
                        refreshAdapter();
                    }
                } else {
                    ToastUtils.showToast(TRFansActivity.this, ErrorMessages.getErrorMessage(result.getCode()));
                }
            }

            @Override
            public void post(ApiResponse result) {
                // Undoes a load-more's page increment, stops the spinner and redraws with the
                // current list.
                super.post(result);
                if (hasMore) {
                    page--;
                }
                recyclerView.setRefreshing(false);
                refreshAdapter();
            }

        });
    }

    /**
     * Reads data.list, whose elements carry a userId, and data.usersInfo, an object keyed by that
     * id. Example: list [{"userId":"42"}] with usersInfo {"42":{…}} yields one entry with id "42".
     * A null json or missing data returns null, which loadFans handles like an empty page.
     */
    private List<TRBaseUserEntry> parseUsers(JSONObject json) {
        if (json == null) return null;
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            JSONArray fansArray = dataObj.optJSONArray("list");
            JSONObject usersInfo = dataObj.optJSONObject("usersInfo");
            // Only my own followers follow me; another user's list leaves the cache alone.
            if (TextUtils.isEmpty(userSn)) {
                FollowCache.parseFollowListWithFollowed(dataObj);
            }
            List<TRBaseUserEntry> users = new ArrayList<>();
            if (fansArray != null && fansArray.length() > 0) {
                for (int i = 0; i < fansArray.length(); i++) {
                    // An element that is not an object leaves the id as "".
                    String snOTheUser = "";
                    try {
                        snOTheUser = fansArray.getJSONObject(i).optString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TRBaseUserEntry userEntry = new TRBaseUserEntry(usersInfo.optJSONObject(snOTheUser));
                    userEntry.setUserId(snOTheUser);
                    if (TextUtils.isEmpty(userSn)) {
                        // Integer.valueOf needs the id to be a decimal integer string. The entry's
                        // follow flag is read back from FollowCache after this write, so it
                        // reflects the cache rather than the usersInfo object.
                        FollowCache.updateFollowed(Integer.valueOf(userEntry.getUserId()), 1);
                        userEntry.setFollowed(FollowCache.getFollowStatus(Integer.valueOf(userEntry.getUserId())));
                    }
                    users.add(userEntry);
                }
            }
            return users;
        } else {
            return null;
        }
    }

    /**
     * The adapter is created on the first result. Later calls re-set it when the view's getIsTag
     * differs from the adapter's, then re-bind users and notify.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new FansAdapter(TRFansActivity.this);
            adapter.setUsers(users);
            adapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            if (recyclerView.getIsTag() != recyclerView.getAdapter().getIsTag()) {
                recyclerView.setAdapter(adapter);
            }
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back (hr) finishes the activity. A tap on the empty view (jc) swaps back to the list and
     * reloads page 1 with isRetry set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hr:
                finish();
                break;
            case R.id.jc:
                if (emptyView != null && recyclerView != null) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                loadFans(true, false, true);
                break;
        }
    }
}
