/*
 * Shows a paged list of topics fetched 20 at a time with ServerApi.getRankList, and opens a topic
 * page when one is tapped. onCreate binds the title bar, list and empty view, then sends the first
 * request. isRefresh and page are shared by the load-more listener, the request method and
 * requestCallback, which parses results into topics or shows the empty state. A load-more raises
 * page before requesting and lowers it again when the request cannot be sent or the callback
 * reports through post.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRRmdEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.joga.adapter.TopicsAdapter;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc: 热门话题页面
 */

public class TRHotTopicActivity extends TRBaseActivity implements View.OnClickListener {

    private TRRefreshRecycleView topicList;
    private TopicsAdapter topicAdapter;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyActionText;
    private View emptyView;
    private View backButton;
    private TextView titleText;

    /**
     * Turns the data.list array into TRRmdEntry objects.
     */
    private Gson gson = new Gson();
    /**
     * Holds every loaded page; the adapter reads it, and row tags index into it.
     */
    private List<TRRmdEntry> topics = new ArrayList<>();

    /**
     * True for the first load. The load-more listener sets it to false and nothing sets it back,
     * so every later response appends.
     */
    private boolean isRefresh = true;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is set before super.onCreate.
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        // The order is title bar, then list and adapter, then empty view, then the first request.
        // The request comes last because its offline branch calls showEmptyState, which needs both
        // the empty views and the list.
        setLandscapeMode();
        enterFullscreenLayout();
        setPortraitMode();
        exitFullscreenLayout();
    }

    private void setPortraitMode() {
        emptyView = findViewById(R.id.jb);
        emptyImage = (ImageView) findViewById(R.id.h_);
        emptyText = (TextView) findViewById(R.id.ry);
        emptyActionText = (TextView) findViewById(R.id.sp);
        emptyActionText.setOnClickListener(this);
    }

    private void setLandscapeMode() {
        backButton = findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.ut);
        titleText.setText(getText(R.string.g0));
    }

    private void enterFullscreenLayout() {
        topicList = (TRRefreshRecycleView) findViewById(R.id.of);
        // Pull-to-refresh is off, so after the first load only load-more fetches data.
        topicList.setRefreshEnable(false);
        topicList.setLoadMoreEnable(false);
        topicList.setGirdType(true);
        topicList.setRefreshing(true);
        topicList.setLoadMoreListener(new TRRefreshRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page; exitFullscreenLayout lowers page again if offline.
                isRefresh = false;
                page += 1;
                exitFullscreenLayout();
            }
        });
        topicAdapter = TopicsAdapter.create(this);
        // Topic row taps go to this activity's onClick, the same handler as the back button.
        topicAdapter.setClickListener((View.OnClickListener) this);
        topicList.setAdapter(topicAdapter);
    }

    private void exitFullscreenLayout() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline: the first load shows the no-connection state, while a load-more only
            // restores page.
            if (isRefresh) { showEmptyState(true); } else { page -= 1; }
            return;
        }

        // First load: starts at page 1 with the spinner on and load-more off until a response
        // arrives.
        if (isRefresh) {
            this.page = 1;
            topicList.setRefreshing(true);
            topicList.setLoadMoreEnable(false);
            topicList.setLoadMoreComplete(false);
        }
        ServerApi.getRankList(this, page, 20, requestCallback);
    }

    /**
     * Both branches hide the retry text; isNoConnected selects the image and message and hides the
     * list.
     */
    private void showEmptyState(boolean isNoConnected) {
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
        topicList.setVisibility(View.GONE);
        if (!isNoConnected) {
            emptyActionText.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.nd);
            emptyText.setText(getString(R.string.cb));
        } else {
            emptyActionText.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.nc);
            emptyText.setText(getString(R.string.hi));
        }
    }


    ItemNotifier requestCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse apiResponse) {
            super.notifyAndPost(apiResponse);
            topicList.setRefreshing(false);
            // Parses only when the response yields JSON; the spinner stops either way.
            JSONObject jsonObject = apiResponse.toJson();
            if (null != jsonObject) {
                parseTopics(jsonObject);
            }
        }

        @Override
        public void post(ApiResponse apiResponse) {
            super.post(apiResponse);
            topicList.setRefreshing(false);
            // The first load shows the empty state, while a failed load-more restores page.
            if (isRefresh) { showEmptyState(false); } else { page -= 1; }
        }
    };

    private void parseTopics(JSONObject jsonObject) {
        List<TRRmdEntry> temp_list;
        JSONObject data = jsonObject.optJSONObject("data");
        if (null == data) {
            return;
        }
        JSONArray rankList = data.optJSONArray("list");
        if (null == rankList) {
            temp_list = null;
        } else {
            temp_list = gson.fromJson(rankList.toString(), new TypeToken<List<TRRmdEntry>>() {
            }.getType());
        }
        // Example: a first load of 12 topics is under 20, so loading is marked complete with
        // (true, 0); 20 topics gives (false, 1), so load-more can run. On later pages only an
        // empty result ends loading.
        if (isRefresh) {
            topics.clear();
            if (null != temp_list && temp_list.size() < 20) {
                topicList.setLoadMoreEnable(true);
                topicList.setLoadMoreComplete(true, 0);
            } else {
                topicList.setLoadMoreEnable(true);
                topicList.setLoadMoreComplete(false, 1);
            }
        } else if (null == temp_list || 0 == temp_list.size()) {
            topicList.setLoadMoreEnable(true);
            topicList.setLoadMoreComplete(true, 0);
        }

        // A null or empty page has nothing to append, so the adapter is not updated.
        if (null == temp_list || temp_list.isEmpty()) {
            return;
        }
        topics.addAll(temp_list);
        topicAdapter.setTopics(topics);
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hr:
                finish();
                break;
            case R.id.hm:
                // The tag is the adapter position in topics. The topic's name and id are passed to
                // TRTopicActivity, and a "hot" topic click and an explore event are logged.
                int adapterPosition = (int) v.getTag();
                Intent intent = new Intent(this, TRTopicActivity.class);
                intent.putExtra("topic_name", topics.get(adapterPosition).getTopicName());
                intent.putExtra("topic_id", topics.get(adapterPosition).getTopicId());
                startActivity(intent);
                TopicStats.trackTopicClick("hot", topics.get(adapterPosition).getTopicId());
                TopicStats.trackTopic("explore_hot_topic_click");
                break;
            default:
                break;
        }
    }
}
