/*
 * Shows the user's message screen: a header card of official notices over a paged list of
 * interaction messages, with one locally built entry kept at the end. After the view is created,
 * loadMessages checks the network and issues two requests. getFollowFeed feeds
 * unreadCountListener, which fills the header and its unread offset. getFeedPage feeds
 * listListener, which parses each page with parseMessages and replaces or extends the shared
 * messages list bound to the adapter. Unread rows are tracked in positionToMsgId; when the
 * fragment is hidden after being shown, setMenuVisibility marks them read in one batched call. The
 * bus registration made in onCreate lets handleEvent reset or reload the list.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRMessageEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.data.MessageManager;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.GsonProvider;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.adapter.MessageAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TROfficialNoticeActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.MsgCache;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TRMessageFragment extends TRMainGroupFragment implements View.OnClickListener {

    private static final String logTag = "TRMessageFragment";

    private TRRefreshRecycleView recycleView;

    /**
     * 1-based page sent to getFeedPage. It is reset to 1 on refresh, raised by loadMoreListener
     * before a load more, and lowered again in listListener.post while loadingMore is set.
     */
    private int page = 1;

    private TRBaseActivity activity;

    /**
     * Cursor string taken from data.mark in the last parsed reply and sent with the next page
     * request; a refresh clears it.
     */
    private String mark = "";

    /**
     * Backing list shared with the adapter through setItems. Row indexes into it are what view
     * tags, clickedPosition and positionToMsgId refer to; the adapter's header count is added only
     * when notifying the adapter.
     */
    private List<TRMessageEntry> messages = new ArrayList<>();

    /**
     * Set by loadMoreListener and cleared only when a refresh starts in requestMessages. While it
     * is true, parseMessages and listListener append instead of replacing.
     */
    private boolean loadingMore;

    private MessageAdapter adapter;

    private View emptyView;

    private ImageView emptyImage;

    private TextView emptyText;

    private TextView emptyActionView;

    /**
     * Set each time the fragment becomes visible to the user; setMenuVisibility(false) consumes it
     * to flush unread rows.
     */
    private boolean pendingRead = false;

    private List<String> unreadMsgIds = new ArrayList<>();

    /**
     * Maps a row index in messages to the id of an entry that arrived unread (msgStatus 1).
     */
    private SparseArray<String> positionToMsgId = new SparseArray<>();

    /**
     * Built once in addLocalEntry with msgId "0" and type "local", then re-added after every
     * refresh and after event 101.
     */
    private TRMessageEntry localEntry;

    /**
     * Row of the last item click; markAsRead and the follow callback read it after the click has
     * returned.
     */
    private int clickedPosition;

    /**
     * Lets setUserVisibleHint reload only after the views and adapter exist.
     */
    private boolean viewCreated = false;

    /**
     * Header notices from the last successful unreadCountListener reply; null until then.
     */
    private List<TRMsgEntry> noticeEntries;

    /**
     * Number of header notices treated as unread, handed to the adapter as its offset.
     */
    private int unreadCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TRBaseActivity, or this cast throws ClassCastException.
        activity = (TRBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe handleEvent method to receive SimpleData events; onDestroy
        // removes the registration.
        SharedClient.getClient().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.e2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates the adapter that addLocalEntry fills.
        // viewCreated is set only afterwards.
        initViews(view);
        viewCreated = true;
        addLocalEntry();
    }

    private void initViews(View view) {
        // 工具栏设置
        ImageView leftBtn = view.findViewById(R.id.hr);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.GONE);
        // 标题
        TextView titleView = view.findViewById(R.id.ut);
        titleView.setText(getText(R.string.gg));

        // 内容列表
        recycleView = view.findViewById(R.id.oi);
        recycleView.setRefreshEnable(true);
        recycleView.setGirdType(true);
        recycleView.setLoadMoreListener(loadMoreListener);
        // Load more stays off until listListener has handled a first reply.
        recycleView.setLoadMoreEnable(false);
        recycleView.setOnRefreshListener(refreshListener);

        adapter = MessageAdapter.create(activity);

        // Header card clicks and list row clicks go to separate listeners.
        adapter.setClickListener(headerClickListener);
        adapter.setReplyClickListener(itemClickListener);
        recycleView.setAdapter(adapter);

        // 空视图
        initEmptyViews(view);
        // The first request is sent here, before addLocalEntry has put the local row into
        // messages.
        loadMessages(true, false);
    }

    private void initEmptyViews(View view) {
        emptyView = view.findViewById(R.id.he);
        emptyImage = view.findViewById(R.id.h_);
        emptyText = view.findViewById(R.id.ry);
        emptyActionView = view.findViewById(R.id.sp);
        emptyActionView.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(logTag, "onHiddenChanged--> " + isVisibleToUser);
        if (isVisibleToUser) {
            // Arms the read flush for the next time the fragment is hidden, even if the views are
            // not ready yet.
            pendingRead = true;
            if (viewCreated) {
                loadMessages(true, false); // 确保每次可见时都刷新数据
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFollowState();

    }

    /**
     * Three outcomes. Not logged in with network true: only the text hs, image hidden. Not logged
     * in with network false: image nd and text cb. Logged in: image nc, text hi, and the retry
     * action that onClick handles. Callers pass (true, false) for no network and (false, false)
     * after a failed or empty reply.
     */
    private void showEmptyState(boolean loginStatus, boolean networkStatus) {
        emptyView.setVisibility(View.VISIBLE); // 确保空视图可见
        emptyImage.setVisibility(View.VISIBLE); // 确保空视图图片可见
        recycleView.setVisibility(View.GONE); // 隐藏列表

        if (!loginStatus) {
            emptyActionView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.nd);
            if (networkStatus) {
                emptyText.setText(getString(R.string.hs));
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyText.setText(getString(R.string.cb));
            }
        } else {
            emptyActionView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.nc);
            emptyText.setText(getString(R.string.hi));
        }
    }

    public void loadMessages(boolean isInitialLoad, boolean loadMore) {
        // Without a network both requests are skipped and the retry state is shown.
        if (NetworkUtils.isNetworkAvailable(activity) == false) {
            showEmptyState(true, false);
            return;
        }

        // 同时请求未读数量和消息列表
        if (isInitialLoad) {
            // The header is refreshed only on an initial load or refresh; load more requests only
            // the next feed page.
            loadUnreadCount();
        }
        requestMessages(isInitialLoad, loadMore);


    }

    // 加载未读数量
    private void loadUnreadCount() {
        // Always asks for the first page of 10 notices with no cursor.
        ServerApi.getFollowFeed(activity, 10, 1L, "", unreadCountListener);
    }

    /**
     * 添加本地消息项
     */
    private void addLocalEntry() {
        localEntry = new TRMessageEntry();
        TRBaseUserEntry baseUserEntry = new TRBaseUserEntry();
        baseUserEntry.setUserName(getString(R.string.hv));
        localEntry.setMsgTips(getString(R.string.hc));
        localEntry.setMsgTime(String.valueOf(System.currentTimeMillis() / 1000L));
        localEntry.setUserEntry(baseUserEntry);
        localEntry.setMsgType("local");
        localEntry.setMsgId("0");
        localEntry.setArticleId(313981L);
        // 消息状态
        if (MsgCache.getMsgCache().get(0L) != null) {
            localEntry.setMsgStatus(2);
        }
        messages.add(localEntry);
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
    }

    private void requestMessages(boolean isRefresh, boolean loadMore) {
        if (isRefresh) {
            // A refresh starts over from page 1 with no mark, and its reply replaces the list.
            page = 1;
            mark = "";
            loadingMore = false;
            recycleView.setRefreshing(true);
        }

        // When logged out, no page is requested, so only the spinner is stopped.
        if (UserSession.isLoggedIn()) {
            ServerApi.getFeedPage((Context) activity, 10, (long) page, mark, listListener);
        } else {
            recycleView.setRefreshing(false);
        }
    }

    /**
     * Returns null when the reply has no data object, otherwise a list that may be empty. It also
     * stores the new mark, replaces msgTips with a localized string for the like, follow, comment
     * and reply types, and records unread items. Example: on load more with 11 rows already
     * loaded, an unread item at i = 2 is recorded under key 13.
     */
    private List<TRMessageEntry> parseMessages(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            mark = data.optString("mark");
            if (!loadingMore) {
                // A refresh replaces every row, so the old row-to-id mapping is dropped; a load
                // more keeps it and adds to it.
                positionToMsgId.clear();
            }
            JSONArray lists = data.optJSONArray("lists");
            List<TRMessageEntry> newMessages = new ArrayList<>();

            if (lists != null && lists.length() > 0) {
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject item = lists.optJSONObject(i);
                    TRMessageEntry entry = new TRMessageEntry(item);
                    if ("like_video".equals(entry.msgType) || "like_article".equals(entry.msgType)) {
                        entry.msgTips = getString(R.string.gk);
                    } else if ("follow".equals(entry.msgType)) {
                        entry.msgTips = getString(R.string.fb);
                    } else if ("comment_article".equals(entry.msgType) || "comment_video".equals(entry.msgType)) {
                        entry.msgTips = getString(R.string.bl);
                    } else if ("reply_article".equals(entry.msgType) || "reply_video".equals(entry.msgType)) {
                        entry.msgTips = getString(R.string.jo);
                    }
                    if (entry.msgStatus == 1) {
                        // The key is the row this item will take in messages: after the existing
                        // rows on load more, from the top on a refresh. setMenuVisibility later
                        // uses it as a row index into messages.
                        positionToMsgId.put((loadingMore ? messages.size() : 0) + i, entry.msgId);
                    }
                    newMessages.add(entry);
                }
            }
            return newMessages;
        }

        return null;
    }

    /**
     * msgId is one id, or a comma-joined list when markAll is true. The target entry is captured
     * now because clickedPosition can change before the reply arrives; markAll captures nothing.
     */
    private void markAsRead(String msgId, final boolean markAll) {
        final TRMessageEntry target = markAll ? null : messages.get(clickedPosition);
        ServerApi.deleteMessages(activity, msgId, new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse apiResponse) {
                super.notifyAndPost(apiResponse);
                // Only a single-item call with code 1000 touches the list. It looks up the current
                // row of the entry that was clicked when this request started.
                if (apiResponse.getCode() == 1000 && adapter != null && !markAll) {
                    int index = messages.indexOf(target);
                    if (index >= 0) {
                        messages.get(index).msgStatus = 2;
                        adapter.notifyItemChanged(index + adapter.getHeaderCount());
                        // Row indexes are the keys of positionToMsgId, so the marked row is
                        // dropped from it.
                        positionToMsgId.remove(index);
                    }
                }

            }

            @Override
            public void post(ApiResponse apiResponse) {
                super.post(apiResponse);
            }
        });
    }

    /**
     * Clicks arriving within 1000 ms of the last one are ignored by DebouncedClickListener.
     */
    private View.OnClickListener itemClickListener = new DebouncedClickListener(1000) {
        @Override
        public void onDebouncedClick(View v) {
            int buttonClicked = v.getId();
            // The adapter stores the row's index into messages as the view tag. That index is used
            // for lookups and, offset by the header count, for notifyItemChanged.
            int position = (Integer) v.getTag();
            clickedPosition = position;
            TRMessageEntry messageItem = messages.get(position);
            // Any click inside an unread row, whatever child was hit, also sends a single-item
            // read request.
            if (messageItem.msgStatus == 1) { // 未读消息点击后置为已读
                markAsRead(messageItem.msgId, false);
            }
            switch (buttonClicked) {
                // Local row: marked read at once without waiting for a server reply, opens the
                // fixed article as type 2, and records a read entry in MessageManager and
                // MsgCache.
                case R.id.bb: {
                    PushStats.trackPush("notice_page_local_click");
                    TRMsgEntry localMsg = new TRMsgEntry();
                    localMsg.setId(0L);
                    messageItem.setMsgStatus(2);
                    openDetail(String.valueOf(messageItem.articleId), 2, null);
                    adapter.notifyItemChanged(position + adapter.getHeaderCount());
                    MessageManager.getInstance().addReadMessage(localMsg);
                    MsgCache.getMsgCache().put(localMsg.getMsgId(), localMsg);
                    break;
                }

                case R.id.nu: {
                    PushStats.trackPush("notice_page_push_click");
                    TRBaseActivity currentActivity = activity;
                    // requireLogin gates every navigation in this branch.
                    if (currentActivity != null && currentActivity.requireLogin()) {
                        // Video-type messages open as type 1 with videoId and article types as
                        // type 2 with articleId; passing the entry lets openDetail add comment and
                        // reply ids.
                        if ("comment_video".equals(messageItem.msgType) || "like_video".equals(messageItem.msgType) || "reply_video".equals(messageItem.msgType)) {

                            PushStats.trackPush("notice_page_enter_post");
                            openDetail(String.valueOf(messageItem.videoId), 1, messageItem);
                        } else if ("comment_article".equals(messageItem.msgType) || "like_article".equals(messageItem.msgType) || "reply_article".equals(messageItem.msgType)) {

                            PushStats.trackPush("notice_page_enter_post");
                            openDetail(String.valueOf(messageItem.articleId), 2, messageItem);
                        } else if ("follow".equals(messageItem.msgType)) {
                            PushStats.trackPush("notice_page_enter_user_profile");
                            ActivityNavigator.startPersonalPageActivity(getContext(), messageItem.userEntry);
                        }
                    }
                    break;
                }

                case R.id.im: {
                    PushStats.trackPush("notice_page_enter_user_profile");
                    ActivityNavigator.startPersonalPageActivity(getContext(), messageItem.userEntry);
                    break;
                }

                case R.id.rb: {
                    PushStats.trackPush("notice_page_follow_click");
                    TRBaseActivity currentActivity = activity;
                    if (currentActivity != null && currentActivity.requireLogin()) {
                        // The toast in onItemAdded falls back to string f_ when there is no
                        // response; onItemRemoved redraws only the follow button of the clicked
                        // row through the "follow" payload.
                        FollowCache.toggleFollow(activity, messageItem.userEntry, new ItemListener() {
                            @Override
                            public void onItemAdded(ApiResponse apiResponse) {
                                ToastUtils.showToast(activity, apiResponse != null ? apiResponse.getMessage() : getString(R.string.f_));
                            }

                            @Override
                            public void onItemRemoved(ApiResponse apiResponse) {
                                adapter.notifyItemChanged(clickedPosition + adapter.getHeaderCount(), "follow"); // 刷新关注按钮

                            }
                        });
                        // The button animation starts right away, not after the follow reply.
                        FollowButtonHelper.getInstance().playAnimation(v);
                    }
                    break;
                }


                // This view only opens the login dialog.
                case R.id.v4: {
                    UserSession.showLoginDialog(activity, null);
                    break;
                }

                default:
                    break;
            }

        }
    };
    /**
     * Header card clicks. The first notice opens through handleMessageClick and lowers unreadCount
     * by one, never below zero; the new value is pushed to the adapter as its offset.
     */
    private View.OnClickListener headerClickListener = new DebouncedClickListener(1000) {
        @Override
        public void onDebouncedClick(View v) {
            int buttonClicked = v.getId();
            switch (buttonClicked) {
                case R.id.bb: {
                    ActivityNavigator.handleMessageClick(noticeEntries.get(0), activity);
                    if (unreadCount > 0) {
                        unreadCount--;
                    }
                    adapter.setOffset(unreadCount);
                    adapter.notifyHeaderChanged(0);
                    break;
                }
                // 查看全部通知
                case R.id.i5: {
                    // Opening the full notice list treats every header notice as read, so the
                    // offset and count drop to zero first.
                    if (unreadCount > 0) {
                        adapter.setOffset(0);
                        adapter.notifyHeaderChanged(0);
                    }
                    unreadCount = 0;
                    Intent intent = new Intent(activity, TROfficialNoticeActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.im: {
                    // The profile is built only from the notice's user id.
                    if (!noticeEntries.isEmpty()) {
                        TRBaseUserEntry userEntry = new TRBaseUserEntry();
                        userEntry.setUserId(String.valueOf(noticeEntries.get(0).getMsgUserId()));
                        ActivityNavigator.startPersonalPageActivity(getContext(), userEntry);
                    }
                    break;
                }

            }
        }
    };

    /**
     * Runs the batched read when the fragment is hidden after being shown. Example: keys {1, 4}
     * with 3 rows loaded; row 1 is set to status 2 and redrawn with payload "read", row 4 is
     * skipped, yet both ids go into one comma-joined markAsRead(..., true) call.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (pendingRead && menuVisible == false) {
            if (positionToMsgId.size() > 0) {

                for (int i = 0; i < positionToMsgId.size(); i++) {
                    int index = positionToMsgId.keyAt(i);
                    if (index < messages.size()) {
                        messages.get(index).msgStatus = 2;
                        adapter.notifyItemChanged(index + adapter.getHeaderCount(), "read");
                    }
                    unreadMsgIds.add(positionToMsgId.valueAt(i));
                }
                markAsRead(StringUtils2.joinStrings(unreadMsgIds.toArray(new String[unreadMsgIds.size()]), ","), true);

                positionToMsgId.clear();
                unreadMsgIds.clear();
            }


            // The flag is cleared even when there was nothing to mark.
            pendingRead = false;
        }
    }

    /**
     * type is 1 for video and 2 for article, as chosen by the callers. Comment and reply ids are
     * added only for comment and reply messages, and nothing opens unless requireLogin passes.
     */
    private void openDetail(String id, int type, TRMessageEntry entry) {
        TRBaseActivity currentActivity = activity;
        if (currentActivity != null && currentActivity.requireLogin()) {
            Intent intent = new Intent();
            if (entry != null && ("comment_video".equals(entry.msgType) || "comment_article".equals(entry.msgType) || "reply_video".equals(entry.msgType) || "reply_article".equals(entry.msgType))) {
                intent.putExtra("msgCommentId", entry.getCommentId());
                intent.putExtra("msgReplyId", entry.getReplyId());
            }
            intent.putExtra("fromMessagePage", true);
            ActivityNavigator.startWebActionActivity(activity, intent, String.valueOf(id), type);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedClient.getClient().unregister(this);
    }

    /**
     * Code 101 shrinks the list to just the local row and turns load more off. Code 111 redraws
     * the header, clears the adapter's items and reloads everything, header included. Other codes
     * are ignored.
     */
    @Subscribe
    public void handleEvent(SimpleData event) {
        if (event != null) {
            switch (event.getCode()) {
                case 101:
                    messages.clear();
                    messages.add(localEntry);
                    adapter.setItems(messages);
                    recycleView.setLoadMoreEnable(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 111:
                    adapter.notifyHeaderChanged(0);
                    if (messages.size() > 0) {
                        adapter.setItems(null);
                        // Notifies removal of every message row below the header card. The list is
                        // then reloaded from the first page.
                        adapter.notifyItemRangeRemoved(1, messages.size());
                    }
                    loadMessages(true, false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retry action in the empty state: shows the list again and starts a full reload.
        if (v.getId() == R.id.sp) {

            if (emptyView != null && recycleView != null) {
                emptyView.setVisibility(View.GONE);
                recycleView.setVisibility(View.VISIBLE);
                loadMessages(true, false);
            }

        }
    }

    /**
     * Skipped while the list reports a load in progress. loadingMore and page are set before the
     * request so the reply is appended.
     */
    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!recycleView.getIsLoading()) {
                loadingMore = true;
                page++;
                loadMessages(false, true);
            }
        }
    };

    private TRSwipeRefreshLayout.OnRefreshListener refreshListener = new TRSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadMessages(true, false);
        }
    };

    /**
     * Runs on each resume so follow changes made on other screens show up. Each row's user takes
     * the status held in FollowCache, and then the whole list is redrawn.
     */
    private void refreshFollowState() {
        for (TRMessageEntry feed : messages) {
            TRBaseUserEntry userEntry = feed.getUserEntry();
            if (feed.getUserEntry() != null) {
                int isFollowed = FollowCache.getFollowStatus(userEntry.getUserId());
                userEntry.setFollowed(isFollowed);
            }
        }
        adapter.notifyDataSetChanged(); // 通知适配器数据发生变化
    }


    /**
     * On code 1000, data.lists is parsed with Gson and each notice takes its name and avatar from
     * data.usersInfo, keyed by the notice's user id as a string. When MsgCache is empty, a
     * non-empty list counts as 1 unread. Otherwise the count is the number of notices whose id is
     * missing from the cache; for example 3 notices with 1 cached give 2. Any exception, such as a
     * missing usersInfo key, is printed and the header is left unchanged.
     */
    ItemNotifier unreadCountListener = new ItemNotifier() {
        @Override
        public void post(ApiResponse apiResponse) {
            super.post(apiResponse);
        }

        @Override
        public void notifyAndPost(ApiResponse apiResponse) {
            super.notifyAndPost(apiResponse);
            if (apiResponse.getCode() == 1000) {

                try {
                    JSONObject json = apiResponse.toJson();
                    JSONObject data = json.optJSONObject("data");
                    JSONObject userInfo = data.optJSONObject("usersInfo");
                    JSONArray lists = data.optJSONArray("lists");
                    LongSparseArray<TRMsgEntry> msgLocalCache = MsgCache.getMsgCache();

                    List<TRMsgEntry> tempMessages = GsonProvider.getGson().fromJson(lists.toString(), new TypeToken<List<TRMsgEntry>>() {
                    }.getType());
                    int offset = 0;

                    for (TRMsgEntry msg : tempMessages) {
                        JSONObject userInfos = userInfo.getJSONObject(String.valueOf(msg.getMsgUserId()));
                        msg.setUserName(userInfos.optString("userName"));
                        msg.setUserAvatar(userInfos.optString("userAvatar"));

                        if (msgLocalCache.size() > 0) {
                            if (msgLocalCache.get(msg.getMsgId()) == null) {
                                offset++;
                            }
                        } else {
                            offset = 1;
                        }


                    }
                    unreadCount = offset;
                    noticeEntries = tempMessages;
                    if (!noticeEntries.isEmpty()) {
                        adapter.setOffset(unreadCount);
                        adapter.setHeaderMsgs(noticeEntries);
                    } else {
                        adapter.setHeaderMsgs((List<TRMsgEntry>) null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A non-1000 code only shows the mapped error text.
                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(apiResponse.getCode()));
            }

        }
    };
    /**
     * In post, the page raised by loadMoreListener is taken back, the spinner stops, load more is
     * re-enabled, and the retry state shows if nothing is loaded.
     */
    ItemNotifier listListener = new ItemNotifier() {
        @Override
        public void post(ApiResponse apiResponse) {
            super.post(apiResponse);
            if (loadingMore) {
                page--;
            }
            if (recycleView != null) {
                recycleView.setRefreshing(false);
                recycleView.setLoadMoreEnable(true);
            }
            if (messages.size() <= 0) {
                showEmptyState(true, false);
            }

        }

        @Override
        public void notifyAndPost(ApiResponse apiResponse) {
            super.notifyAndPost(apiResponse);
            if (recycleView != null) {
                recycleView.setRefreshing(false);
                recycleView.setLoadMoreEnable(true);
            }

            // With code 1000, a refresh clears messages first. A full page of 10, matching the
            // requested size, leaves load more open. A shorter page marks loading complete, and a
            // null result turns load more off.
            if (apiResponse.getCode() == 1000) {
                List<TRMessageEntry> newMsgs = parseMessages(apiResponse.toJson());
                if (!loadingMore) {
                    if (messages != null) {
                        messages.clear();
                    }
                    if (newMsgs == null || newMsgs.size() == 0) {
                        showEmptyState(false, false);
                    }

                    if (recycleView != null) {
                        if (newMsgs != null && newMsgs.size() >= 10) {
                            recycleView.setLoadMoreEnable(true);
                            recycleView.setLoadMoreComplete(false);
                        } else {
                            recycleView.setLoadMoreEnable(newMsgs == null ? false : true);
                            recycleView.setLoadMoreComplete(true, 3);
                        }
                    }
                } else {
                    if (newMsgs == null || newMsgs.size() == 0) {
                        //直接加载更多时 不可让他再去请求
                        if (recycleView != null) {
                            recycleView.setLoadMoreEnable(true);
                            recycleView.setLoadMoreComplete(true, 3);
                        }
                    }
                }
                // On a refresh the local row is added before the new page is inserted at index 0,
                // so it ends up last. For example, 2 new entries give [n0, n1, local], which
                // matches the keys parseMessages stored from 0.
                if (newMsgs != null) {
                    if (!loadingMore) {
                        messages.add(localEntry);
                        messages.addAll(0, newMsgs);
                    } else {
                        messages.addAll(newMsgs);
                    }
                    adapter.setItems(messages);
                    adapter.notifyDataSetChanged();
                    // The empty view is hidden only when this reply added rows; otherwise an empty
                    // state set above stays.
                    if (newMsgs.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recycleView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // A failed code shows the error text and the empty state, leaving the loaded rows
                // in messages.
                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(apiResponse.getCode()));
                showEmptyState(false, false);
            }
        }
    };


}
