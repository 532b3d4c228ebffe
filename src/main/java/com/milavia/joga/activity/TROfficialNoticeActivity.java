/*
 * Shows a paged list of message entries fetched with ServerApi.getFollowFeed, with
 * pull-to-refresh, load-more and an empty or error view. The refresh and load-more listeners set
 * isRefresh, page and pageMark, then call enterFullscreenLayout, which sends a request for 15
 * entries. requestCallback then either merges the returned list into messages and the adapter, or
 * rolls back the page counter and shows the error state. The server's mark value is carried
 * forward as pageMark for the next request and cleared on refresh. On destroy, entries at status 1
 * are set to 2 and written to MsgCache and MessageManager.
 */
package com.milavia.joga.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.data.MessageManager;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.adapter.MessageHeaderAdapter;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.MsgCache;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TROfficialNoticeActivity extends TRBaseActivity implements View.OnClickListener {
    private TRRefreshRecycleView recyclerView;
    private MessageHeaderAdapter adapter;

    /**
     * True for the first load or a pull-to-refresh, where results replace the list; false for
     * load-more, where results are appended. Both callbacks read it to choose between rolling back
     * page and showing the empty view.
     */
    private boolean isRefresh = true;
    private Gson gson = new Gson();
    /**
     * A 1-based page number sent with each request. Load-more raises it before sending, and a
     * failed or offline load-more lowers it again, so a failed page 3 leaves it at 2.
     */
    private int page = 1;
    /**
     * Cursor taken from data.mark in each successful response and sent back with the next request;
     * a refresh resets it to empty.
     */
    private String pageMark = "";
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText, actionText;
    /**
     * Entries gathered across pages; it is passed to the adapter and also used by onClick to look
     * up the tapped entry by position.
     */
    private List<TRMsgEntry> messages = new ArrayList<>();
    private static final String TAG = "TROfficialNoticeActivity";
    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
          // Skipped while a request is still loading, so one scroll to the bottom cannot raise
          // page twice.
          if(!recyclerView.getIsLoading()){
              isRefresh = false;
              page++;
              enterFullscreenLayout();
          }
        }
    };
    private TRSwipeRefreshLayout.OnRefreshListener refreshListener = new TRSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            page = 1;
            pageMark = "";
            enterFullscreenLayout();
        }
    };
    /**
     * post undoes a load-more's page increment, or on a refresh with nothing shown it shows the
     * network-error state; notifyAndPost parses the response body. Both stop the refresh spinner.
     */
    ItemNotifier requestCallback = new ItemNotifier() {
        @Override
        public void post(ApiResponse result) {
            super.post(result);
            recyclerView.setRefreshing(false);

            // Rolling page back makes the next load-more ask for the same page again. A refresh
            // shows the error view only if no earlier entries are left on screen.
            if (!isRefresh) {
                page--;
            } else {
                if (messages.isEmpty()) {
                    showEmptyState(true);
                }
            }
        }

        @Override
        public void notifyAndPost(ApiResponse result) {
            super.notifyAndPost(result);
            recyclerView.setRefreshing(false);
          // Code 1000 counts as success; any other code shows a toast with the text ErrorMessages
          // gives for that code.
          if (result.getCode() == 1000) {
            JSONObject data = result.toJson().optJSONObject("data");
            JSONArray jsonArray = data.optJSONArray("lists");
            JSONObject jsonObject = data.optJSONObject("usersInfo");

            // Stored before the null check, so a response without a lists array still moves the
            // cursor.
            pageMark = data.optString("mark");
            // A missing lists array shows the plain empty view whether this was a refresh or a
            // load-more.
            if (jsonArray == null) {
              showEmptyState(false);
              return;
            }

            List<TRMsgEntry> newMessages = gson.fromJson(jsonArray.toString(), new TypeToken<List<TRMsgEntry>>() {
            }.getType());
            // usersInfo is keyed by the sender id as a string; entries with no matching key keep
            // their parsed name and avatar.
            for (TRMsgEntry msg : newMessages) {
              JSONObject user = jsonObject == null ? null : jsonObject.optJSONObject(String.valueOf(msg.getMsgUserId()));
              if (user == null) {
                continue;
              }
              msg.setUserName(user.optString("userName"));
              msg.setUserAvatar(user.optString("userAvatar"));
            }
            if (isRefresh) {
              if (!messages.isEmpty()) {
                messages.clear();
              }

              //空界面
              if (newMessages.isEmpty()) {
                showEmptyState(false);
              }

              if (recyclerView != null) {
                // Fewer than the page size of 15 marks the last page: load-more stays on only if
                // something came back, and the footer is set complete. A full page of 15 leaves
                // load-more open.
                if (newMessages.size() < 15) {
                  recyclerView.setLoadMoreEnable(!newMessages.isEmpty());
                  recyclerView.setLoadMoreComplete(true, 3);
                } else {
                  recyclerView.setLoadMoreEnable(true);
                  recyclerView.setLoadMoreComplete(false);
                }
              }
            } else {
              // An empty load-more page only marks loading complete; page keeps its incremented
              // value here.
              if (newMessages.isEmpty()) {
                if (recyclerView != null) {
                  recyclerView.setLoadMoreEnable(true);
                  recyclerView.setLoadMoreComplete(true, 3);
                }
              }
            }
            // Only non-empty pages are appended and passed to the adapter.
            if (!newMessages.isEmpty()) {
              messages.addAll(newMessages);
              adapter.setMsgs(messages);
            }
          } else {
            ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(result.getCode()));
          }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true, android.support.v4.content.ContextCompat.getColor(this, 2131099987));
        setContentView(R.layout.a4);
        setPortraitMode();
    }

    /**
     * Binds the back button and title, sets the list up for refresh with load-more off until the
     * first page shows more exist, and attaches the adapter. The empty-view fields are bound
     * before the first request because the offline path calls showEmptyState at once.
     */
    private void setPortraitMode() {
      ImageView backButton = findViewById(R.id.hr);
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      TextView title = findViewById(R.id.ut);
      title.setText(getText(R.string.hl));
      recyclerView = findViewById(R.id.oi);
        recyclerView.setRefreshEnable(true);
        recyclerView.setGirdType(true);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnRefreshListener(refreshListener);
        adapter = MessageHeaderAdapter.create(this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
      setLandscapeMode();
      enterFullscreenLayout();
    }

    private void setLandscapeMode() {
      emptyView = findViewById(R.id.he);
      emptyImage = findViewById(R.id.h_);
      emptyText = findViewById(R.id.ry);
      actionText = findViewById(R.id.sp);
      actionText.setOnClickListener(this);
    }

    /**
     * true shows the retry action with the error image and text; false shows the plain empty
     * message with no action. The list is hidden either way and is shown again only by the retry
     * click.
     */
    private void showEmptyState(boolean isNetworkError) {
      emptyView.setVisibility(View.VISIBLE);
      emptyImage.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
        if (!isNetworkError) {
          actionText.setVisibility(View.GONE);
          emptyImage.setImageResource(R.drawable.nd);
          emptyText.setText(getString(R.string.cb));
        } else {
          actionText.setVisibility(View.VISIBLE);
          emptyImage.setImageResource(R.drawable.nc);
          emptyText.setText(getString(R.string.hi));
        }
    }

    private void enterFullscreenLayout() {
      // The spinner is turned on here and turned off by whichever callback runs, or by the offline
      // branch.
      recyclerView.setRefreshing(true);
      // When offline, no request is sent. A load-more steps page back by one; a refresh shows the
      // error state instead.
      if (NetworkUtils.isConnected(this)) {
        ServerApi.getFollowFeed(this, 15, page, pageMark, requestCallback);
      } else {
        recyclerView.setRefreshing(false);
        if (!isRefresh) {
          page--;
        } else {
          showEmptyState(true);
        }
      }
    }

    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      // Item views carry their adapter position as an Integer tag; any other view yields -1.
      int position = v.getTag() instanceof Integer ? (int) v.getTag() : -1;
      switch (viewId) {
        // Retry shows the list again, then sends the request.
        case R.id.sp:
          emptyView.setVisibility(View.GONE);
          recyclerView.setVisibility(View.VISIBLE);
          enterFullscreenLayout();
          break;
        // Opens the personal page of the sender of the first entry in messages.
        case R.id.im:
          TRBaseUserEntry user = new TRBaseUserEntry();
          user.setUserId(String.valueOf(messages.get(0).getMsgUserId()));
          ActivityNavigator.startPersonalPageActivity(this, user);
          break;
        case R.id.bb:
          PushStats.trackPush("notice_page_push_click");
          Logger.debug(TAG, "item view onClick---position---" + position);
          // position comes from the clicked item's tag; that item is then redrawn with the "msg"
          // payload.
          ActivityNavigator.handleMessageClick(messages.get(position), this);
          adapter.notifyItemChanged(position, "msg");
          break;
      }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Entries still at status 1 are set to 2 and cached by message id, then the whole list is
        // saved through MessageManager. Nothing is saved when the list is empty.
        if (!messages.isEmpty()) {
            for (TRMsgEntry msg : messages) {
                if (msg.getMsgStatus() == 1) {
                    msg.setMsgStatus(2);
                    MsgCache.getMsgCache().put(msg.getMsgId(), msg);
                }
            }
            MessageManager.getInstance().saveMessages(messages);
        }
    }
}
