/*
 * Shows a paged list of followed users: the signed-in user's own list, or another user's list when
 * an "otherSn" extra is passed. loadData requests pages of 20 through ServerApi.getFollowList. Its
 * callback parses each response with parseUsers, appends the users to the shared users list and
 * hands that list to the adapter through setLandscapeMode. The page counter and the server "mark"
 * cursor are kept between calls and reset on refresh, so each load-more depends on the mark from
 * the previous response. An empty view replaces the list when there is no network or no result,
 * and tapping it retries. Tapping a follow button toggles the follow state through FollowCache.
 */
package com.milavia.joga.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.milavia.joga.adapter.FollowsAdapter;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:关注列表
 */

public class TRFollowsActivity extends TRBaseActivity implements View.OnClickListener {
    /**
     * Application context set in onCreate, used for network checks, toasts and one string lookup.
     */
    private Context context;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyActionText;
    private TRRefreshRecycleView recycleView;
    private FollowsAdapter adapter;
    /**
     * 1-based page number sent with each request. It is raised before a load-more request and
     * lowered again if the callback reports through post.
     */
    private int page = 1;
    /**
     * True when the list belongs to another user; it only chooses which empty-state text appears.
     */
    private boolean isOtherUser = false;
    /**
     * Every user loaded so far, cleared by each non-load-more response and passed by reference to
     * the adapter.
     */
    private List<TRBaseUserEntry> users = new ArrayList<>();
    /**
     * Cursor from the "mark" field of the last successful response, sent with the next request;
     * refresh resets it to an empty string.
     */
    private String pageMark = "";
    /**
     * Null or empty for the signed-in user's own list, and only then does parseUsers write into
     * FollowCache.
     */
    private String otherUserId;
    /**
     * The row and button of the most recent follow tap; a later tap overwrites both.
     */
    private TRBaseUserEntry selectedUser;
    private View pendingFollowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true, ContextCompat.getColor(this, R.color.cb));
        setContentView(R.layout.d0);
        context = this.getApplicationContext();
        otherUserId = getIntent().getStringExtra("otherSn");
        if (!TextUtils.isEmpty(otherUserId)) {
            isOtherUser = true;
        }
        // Views must be bound before loadData, because its offline branch and callbacks touch
        // recycleView and emptyView.
        setPortraitMode();
        loadData(true, false, false);
    }

    private void setPortraitMode() {
        recycleView = findViewById(R.id.oe);
        recycleView.setRefreshEnable(true);
        recycleView.setGirdType(true);
        recycleView.setLoadMoreListener(loadMoreListener);
        // Load-more stays off until a response shows whether more pages may exist.
        recycleView.setLoadMoreEnable(false);
        recycleView.setOnRefreshListener(new TRSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false, false);
            }
        });
        emptyView = findViewById(R.id.jc);
        emptyImage = (ImageView) emptyView.findViewById(R.id.h_);
        emptyText = (TextView) emptyView.findViewById(R.id.ry);
        emptyActionText = emptyView.findViewById(R.id.sp);
        emptyView.setOnClickListener(this);
        View view = findViewById(R.id.jq);
        ImageView backButton = view.findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        TextView titleText = view.findViewById(R.id.ut);
        titleText.setText(R.string.f9);
        // When offline at start, the no-connection state is shown; the loadData call that follows
        // then only stops the spinner and toasts.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showEmptyState(true, false);
        }
    }

    /**
     * isNoConnected selects the offline look, with its image and a visible retry text. Otherwise
     * the retry text is hidden and the message depends on isOtherUser. Both cases hide the list.
     */
    private void showEmptyState(boolean isNoConnected, boolean isOtherUser) {
        emptyView.setVisibility(View.VISIBLE);
        if (!isNoConnected) {
            emptyActionText.setVisibility(View.GONE);

            if (isOtherUser){
                emptyText.setText(getString(R.string.m6));
            }else {
                emptyText.setText(getString(R.string.la));
            }

        } else {
            emptyImage.setImageResource(R.drawable.nc);
            emptyActionText.setVisibility(View.VISIBLE);
            emptyText.setText(context.getString(R.string.hi));
        }
        recycleView.setVisibility(View.GONE);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each restart reloads from the first page.
        loadData(true, false, false);
    }


    /**
     * 数据加载方法
     *
     * @param isRefresh   onRefresh,
     * @param isLoadMore  loadMore
     * @param isNoConnect from pressing button.
     */
    public void loadData(boolean isRefresh, final boolean isLoadMore, boolean isNoConnect) {
        // Offline: stops the spinner and toasts. The empty view is shown again only for a retry
        // from the empty view, which hid it just before calling here and passes isNoConnect as
        // true.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            recycleView.setRefreshing(false);
            if (emptyView.getVisibility() == View.GONE && isNoConnect) {
                emptyView.setVisibility(View.VISIBLE);
                recycleView.setVisibility(View.GONE);
            }
            ToastUtils.showToast(context, getString(R.string.ha));
            return;
        }
        // A request is about to go out, so an earlier empty state is swapped back for the list.
        if (recycleView.getVisibility() != View.VISIBLE) {
            recycleView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Example: after two pages, page is 2 and mark comes from the second response. A refresh
        // sets page to 1 and mark to "", while a load-more makes page 3 and keeps the mark.
        if (isRefresh) {
            pageMark = "";
            page = 1;
            recycleView.setRefreshing(true);
        } else if (isLoadMore) page += 1;

        ItemNotifier followsRequestCallback = new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
                // Undoes the load-more increment, so the next attempt asks for the same page
                // number again.
                if (isLoadMore) page -= 1;
                recycleView.setRefreshing(false);
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                recycleView.setRefreshing(false);
                // A null response leaves the list, page and mark unchanged.
                if (null == response) return;

                // Special error codes end the session before the generic error toast below.
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                }
                // Only code 1000 counts as success. Any other code toasts its message and keeps
                // the current list and mark.
                if (response.getCode() != 1000) {
                    ToastUtils.showToast(TRFollowsActivity.this, ErrorMessages.getErrorMessage(response.getCode()));

                    return;
                }
                // Stored before parsing so the next load-more continues after this page.
                pageMark = response.toJson().optJSONObject("data").optString("mark");

                List<TRBaseUserEntry> temp_users = parseUsers(response.toJson());

                // A first page or refresh replaces the list instead of appending to it.
                if (!isLoadMore) {
                    if (null != users) { users.clear(); }
                    if (null == temp_users || 0 == temp_users.size()) {
                        showEmptyState(false, isOtherUser);
                    }
                    if (null != recycleView) {
                        // A full page of 20, the size asked for below, means more may follow, so
                        // load-more stays active. A shorter page marks loading as complete.
                        if (null != temp_users && temp_users.size() >= 20) {
                            recycleView.setLoadMoreEnable(true);
                            recycleView.setLoadMoreComplete(false);
                        } else {
                            recycleView.setLoadMoreEnable(null != temp_users && temp_users.size() >= 0);
                            recycleView.setLoadMoreComplete(true, 3);
                        }
                    }
                } else {
                    // An empty load-more page marks the end of the list.
                    if ((null == temp_users || 0 == temp_users.size()) && null != recycleView) {
                        recycleView.setLoadMoreEnable(true);
                        recycleView.setLoadMoreComplete(true, 3);
                    }
                }

                // Appends the new users, then creates or refreshes the adapter. On an empty first
                // page this still runs with an empty list.
                if (null != users && null != temp_users) {
                    users.addAll(temp_users);
                    setLandscapeMode();
                }
            }
        };
        // Asks for 20 "followings" per page, passing otherUserId and the current cursor.
        ServerApi.getFollowList(getApplicationContext(), page, 20, otherUserId, pageMark, "followings", followsRequestCallback);
    }

    /**
     * Builds entries from data.list, whose items carry a userId that is looked up in
     * data.usersInfo. Returns null when there is no data object, and an empty list when list is
     * missing or empty. For the own list, each user is first recorded in FollowCache as followed
     * (1), so the followed flag read back from FollowCache is set for them.
     */
    private List<TRBaseUserEntry> parseUsers(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            JSONArray list = data.optJSONArray("list");
            JSONObject usersInfo = data.optJSONObject("usersInfo");
            if (TextUtils.isEmpty(otherUserId)) {
                FollowCache.parseFollowList(data);
            }
            List<TRBaseUserEntry> temp_users = new ArrayList<>();
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    // If an item cannot be read, userId stays empty and the loop still builds an
                    // entry for it.
                    String userId = "";
                    try {
                        userId = list.getJSONObject(i).optString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TRBaseUserEntry user = new TRBaseUserEntry(usersInfo.optJSONObject(userId));
                    user.setUserId(userId);
                    if (TextUtils.isEmpty(otherUserId)) {
                        FollowCache.updateMeFollowed(Integer.valueOf(user.getUserId()), 1);
                    }
                    user.setFollowed(FollowCache.getFollowStatus(Integer.valueOf(user.getUserId())));
                    temp_users.add(user);
                }
            }
            return temp_users;
        }
        return null;
    }


    /**
     * Creates the adapter on the first result. After that, the adapter is set on the list again
     * only when their getIsTag values differ; then users is passed again and the list is redrawn.
     */
    private void setLandscapeMode() {
        if (null == adapter) {
            adapter = new FollowsAdapter(this);
            adapter.setUsers(users);
            adapter.setClickListener(itemClickListener);
            recycleView.setAdapter(adapter);
        } else {
            if (recycleView.getIsTag() != recycleView.getAdapter().getIsTag()) {
                recycleView.setAdapter(adapter);
            }
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button closes the screen. Tapping the empty view shows the list and retries
            // a refresh with isNoConnect true, which lets loadData show the empty view again if
            // still offline.
            case R.id.hr:
                finish();
                break;
            case R.id.jc:
                if (null != emptyView && null != recycleView) {
                    emptyView.setVisibility(View.GONE);
                    recycleView.setVisibility(View.VISIBLE);
                }
                loadData(true, false, true);
                break;
            default:
                break;
        }
    }

    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The list sets its own load-more flag before calling here, so only a running refresh
            // skips the request.
            if (!recycleView.getIsLoading()) {
                loadData(false, true, false);
            }
        }
    };

    /**
     * Shared by all rows. Avatar and row taps carry the user entry as tag and open that profile,
     * except for the user whose list this is. Follow-button taps carry the row position as tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im:
                case R.id.o_:
                    TRBaseUserEntry user = (TRBaseUserEntry) v.getTag();
                    if (user.getUserId().equals(otherUserId)) {
                        return;
                    }
                    ActivityNavigator.openUserPage(TRFollowsActivity.this, user);
                    break;
                case R.id.rb:
                    // Both requireLogin and UserSession.isLoggedIn must pass; in the second case
                    // the login dialog opens with the tapped view.
                    if (!requireLogin()) {
                        return;
                    }
                    if (!UserSession.isLoggedIn()) {
                        UserSession.showLoginDialog(TRFollowsActivity.this, v);
                        return;
                    }
                    int position = (int) v.getTag();
                    selectedUser = users.get(position);
                    pendingFollowView = v;
                    // The button stays disabled until its own toggle callback fires. A second tap on
                    // another row replaces selectedUser and pendingFollowView.
                    pendingFollowView.setEnabled(false);
                    // The button is set to state 2 when the user is already followed and to 1
                    // otherwise, before the toggle request is sent.
                    if (selectedUser.isFollowed()) {
                        FollowButtonHelper.getInstance().setFollowState(2, pendingFollowView);
                    } else {
                        FollowButtonHelper.getInstance().setFollowState(1, pendingFollowView);
                    }
                    // After the toggle request, SimpleData 112 is posted on SharedClient and the
                    // animation plays; neither waits for the request's result.
                    FollowCache.toggleFollow(TRFollowsActivity.this, selectedUser, followCallbackFor(v));
                    SimpleData data = new SimpleData(112);
                    SharedClient.getClient().post(data);
                    FollowButtonHelper.getInstance().playAnimation(v);
                    break;
            }

        }
    };

    /**
     * Both outcomes re-enable the given button. Only onItemAdded toasts, using string f_ when
     * the response is null.
     */
    private ItemListener followCallbackFor(final View button) {
        return new ItemListener() {
            @Override
            public void onItemAdded(final ApiResponse response) {
                button.setEnabled(true);
                ToastUtils.showToast(TRFollowsActivity.this, response == null ? getString(R.string.f_) : response.getMessage());
            }

            @Override
            public void onItemRemoved(ApiResponse response) {
                button.setEnabled(true);
            }
        };
    }

}
