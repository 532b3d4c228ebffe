/*
 * Builds a two-column topic screen from three parts: banners, hot topics and paged category topics
 * merged with the user's own topics from TopicCache. loadData first reads the last responses for
 * all three parts from PreferenceStore slots 1, 2 and 3, parses any it finds into the shared
 * topicEntity and adapter, then sends the three requests. Each request has its own ItemNotifier
 * callback that re-parses only changed JSON and stores it back to its slot. Failures from all
 * callbacks feed onLoadError, which shows the empty view with a retry button. The page and
 * isRefresh fields are shared by the load-more listener, the category callback and the retry
 * button, so they must move together.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRBannerEntry;
import com.milavia.components.entry.TRRmdEntry;
import com.milavia.components.entry.TRTopicEntity;
import com.milavia.components.entry.TRTopicEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRHotTopicActivity;
import com.milavia.joga.activity.TRTopicActivity;
import com.milavia.joga.adapter.TopicAdapter;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.data.TopicCache;
import com.milavia.joga.holder.BannerHolder;
import com.milavia.joga.view.SpacingItemDecoration;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRTopicFragment extends TRBaseFragment implements View.OnClickListener, TopicAdapter.TopicClickListener {

    private TRRefreshRecycleView recyclerView;
    private TopicAdapter adapter;

    private Context context;
    private Gson gson = new Gson();
    /**
     * One object holds the banner, hot topic and normal topic lists; each parse method updates its
     * own part and hands the same object to the adapter again.
     */
    private TRTopicEntity topicEntity = new TRTopicEntity();
    /**
     * Category topics gathered over all loaded pages; a refresh parse clears it first, a later
     * page appends to it.
     */
    private List<TRTopicEntry> topicList = new ArrayList<>();
    /**
     * True for the first page; onLoadMore sets it false and only the retry button sets it back to
     * true.
     */
    private boolean isRefresh = true;
    private int page = 1;
    /**
     * True when all three cache slots were empty at load time; any successful response sets it
     * false, after which onLoadError never shows the empty view.
     */
    boolean noCache;

    /**
     * Raw cached JSON, compared with each response string so unchanged data is not parsed again.
     */
    String bannerCache;
    String hotTopicCache;
    String categoryCache;

    private ImageView emptyImage;
    private TextView emptyText;
    private TextView retryButton;
    private View emptyView;

    /**
     * Failures counted across all three requests; reset only after the empty view is shown.
     */
    private int failCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, requests and string lookups, which all run after attach.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        initViews(view);
        // Both the list and the empty views must exist before loadData, since it may parse into
        // the adapter or call showEmpty at once.
        loadData();
    }

    private void loadData() {

        bannerCache = PreferenceStore.getTopicCache(1);
        hotTopicCache = PreferenceStore.getTopicCache(2);
        categoryCache = PreferenceStore.getTopicCache(3);

        noCache = TextUtils.isEmpty(bannerCache)
                && TextUtils.isEmpty(hotTopicCache)
                && TextUtils.isEmpty(categoryCache);

        // Offline with only a cached banner, noCache is false, so the cache is shown and the
        // requests are still sent; offline with no cache at all, the empty view is shown and
        // nothing is sent.
        if (NetworkUtils.isNetworkAvailable(context) || !noCache) {
            parseCache(bannerCache, hotTopicCache, categoryCache);
            fetchTopics();
            // Asks for the category page in page, which is 1 on the first load and after a retry.
            loadMoreTopics();
        }else {
            showEmpty();
        }
    }

    private void initRecycler(View view){
        recyclerView = view.findViewById(R.id.ni);
        adapter = TopicAdapter.newInstance(context);
        adapter.setListener(this);
        recyclerView.setGirdType(true);
        recyclerView.getScrollView();
        recyclerView.setRowCount(2);
        // The grid has two columns, so returning 2 puts an item on a row of its own.
        recyclerView.getLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);

                // These item types span the full row
                if (type == 2003 || type == 2004
                        || type == 0 || type == 1
                        || type == 2 || type == 1000) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLoadMoreListener(new TRRefreshRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page goes up before the request; the category callback takes it back down on
                // failure, so the same page is asked for again next time.
                page++;
                isRefresh = false;
                loadMoreTopics();
            }
        });
        // Pull-to-refresh stays off, and load more stays off until parseTopics turns it on.
        recyclerView.setRefreshEnable(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(context, 10f));
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view){
        emptyView = view.findViewById(R.id.he);
        emptyImage = view.findViewById(R.id.h_);
        emptyText = view.findViewById(R.id.ry);
        retryButton = view.findViewById(R.id.sp);
        retryButton.setOnClickListener(this);
    }

    /**
     * Hides the list and shows the retry button, whose click runs onClick and reloads everything.
     */
    private void showEmpty(){
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.nc);
        emptyText.setText(context.getString(R.string.hi));
    }

    @Override
    public void onResume() {
        super.onResume();
        // There may be no banner holder yet; autoplay runs only while the fragment is resumed and
        // stops in onPause.
        BannerHolder bannerHolder = adapter.getBannerHolder();
        if (bannerHolder != null) {
            bannerHolder.bannerView.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BannerHolder bannerHolder = adapter.getBannerHolder();
        if (bannerHolder != null) {
            bannerHolder.bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void fetchTopics() {
        // The refresh indicator is turned off only by the hot topic callback.
        recyclerView.setRefreshing(true);
        ServerApi.getUnreadCount(context, 4, bannerCallback);
        ServerApi.getRankList(context, 1, 3, hotTopicCallback);
    }

    private void parseCache(String bannerCache, String hotTopicCache, String categoryCache){
        // Each slot is parsed on its own; malformed JSON in one slot is printed and skipped while
        // the other slots still parse.
        if (!TextUtils.isEmpty(bannerCache)) {
            try {
                parseBanners(new JSONObject(bannerCache));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(hotTopicCache)) {
            try {
                parseRmd(new JSONObject(hotTopicCache));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(categoryCache)) {
            try {
                parseTopics(new JSONObject(categoryCache));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMoreTopics() {
        // Asks for 10 topics per page, the same size parseTopics compares each page against.
        ServerApi.getHotList(context, page, 10, categoryCallback);
    }

    private void parseBanners(JSONObject response) {
        // A reply without "data" leaves the adapter untouched; a reply without "list" still
        // rebinds the entity and refreshes the banner row with the old list.
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<TRBannerEntry> list = null;
        if (jsonArray != null) {
            list = gson.fromJson(jsonArray.toString(),
                    new TypeToken<List<TRBannerEntry>>() {}.getType());
            topicEntity.setBannerList(list);
            TopicStats.trackTopic("explore_banner_show");
        }
        adapter.setTopicEntity(topicEntity);

        // Banners sit at adapter position 0 and hot topics at position 1.
        adapter.notifyItemChanged(0);
    }

    private void parseRmd(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<TRRmdEntry> list = null;
        if (jsonArray != null) {
            list = gson.fromJson(jsonArray.toString(), new TypeToken<List<TRRmdEntry>>() {
            }.getType());
            TopicStats.trackTopic("explore_hot_topic_show");
            topicEntity.setRmdList(list);
        }

        adapter.setTopicEntity(topicEntity);

        adapter.notifyItemChanged(1);
    }

    private void parseTopics(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<TRTopicEntry> list = null;
        if (jsonArray != null) {
            list = gson.fromJson(jsonArray.toString(),
                    new TypeToken<List<TRTopicEntry>>(){}.getType());
        }
        // Clearing on a refresh keeps the cached first page and the fetched first page from both
        // ending up in the list, since loadData parses the cache and then requests page 1 with
        // isRefresh still true.
        if (isRefresh) {
            topicList.clear();
            if (list != null && list.size() < 10) {
                recyclerView.setLoadMoreEnable(true);
                recyclerView.setLoadMoreComplete(true, 0);

            } else {
                recyclerView.setLoadMoreEnable(true);
                recyclerView.setLoadMoreComplete(true, 0);
            }
        } else {
            if (list == null || list.size() == 0) {
                recyclerView.setLoadMoreEnable(true);
                recyclerView.setLoadMoreComplete(true, 0);
            } else if (list.size() < 10) {
                recyclerView.setLoadMoreEnable(true);
                recyclerView.setLoadMoreComplete(true, 0);
            }
        }

        if (list != null && !list.isEmpty()) {
            int itemCount = list.size();
            topicList.addAll(list);
            ArrayList<TRTopicEntry> newEntries = buildTopicList();
            topicEntity.setNormalTopicList(newEntries);
            adapter.setTopicEntity(topicEntity);
            // A refresh rebuilds every row (the user's own topics and their titles included); a
            // later page adds its topics after the two headers and the rows before them.
            if (isRefresh) {
                adapter.notifyDataChanged();
            } else {
                // With 2 headers, 25 built rows and 10 new topics, the insert starts at 2 + 25 -
                // 10 = 17 and covers 10 rows.
                adapter.notifyItemRangeInserted(adapter.getHeaderCount() + newEntries.size() - itemCount, itemCount);
            }
            // Load-more state is reset with status 0 once rows have changed.
            adapter.notifyLoadMore(0);
        }

        // Counted on every parse that has a "data" object, cached or fetched, even when its list
        // is empty.
        TopicStats.trackTopic("explore_category_show");
    }

    @Override
    public void onRmdClick(TRRmdEntry model) {
        // Banner and hot topic taps share openTopic, so an id of 0 opens the hot topic list.
        openTopic(model.getTopicId(), model.getTopicName());
    }

    @Override
    public void onBannerClick(TRBannerEntry model) {
        openTopic(model.getTopicId(), model.getTopicName());
    }

    @Override
    public void onMoreClick() {
        startActivity(new Intent(context, TRHotTopicActivity.class));
    }

    @Override
    public void onTopicClick(TRTopicEntry model) {
        // The tapped topic is recorded in TopicCache first, so the rows rebuilt below already show
        // it among the user's topics before the topic screen opens.
        TopicCache.getInstance().addTopic(model);

        ArrayList<TRTopicEntry> newEntries = buildTopicList();
        topicEntity.setNormalTopicList(newEntries);
        adapter.setTopicEntity(topicEntity);

        adapter.notifyDataChanged();
        adapter.notifyLoadMore(0);
        openTopic(model.getTopicId(), model.getTopicName());
    }


    private ArrayList<TRTopicEntry> buildTopicList() {
        ArrayList<TRTopicEntry> allTopics = new ArrayList<>();

        // With 2 user topics and 5 fetched ones the rows are: title with id -1, the 2 user topics,
        // title with id -2, then the 5 fetched topics, 9 rows in all. The second title is added
        // only when the user has topics.
        List<TRTopicEntry> myTopics = TopicCache.getInstance().getTopics();

        if (myTopics.size() > 0 || topicList.size() > 0) {
            TRTopicEntry myTopicTitle = new TRTopicEntry();
            myTopicTitle.setTopicId(-1);
            String title = TRApplication.getInstance().getString(R.string.n9);
            myTopicTitle.setTopicName(title);
            allTopics.add(myTopicTitle);

            allTopics.addAll(myTopics);
        }
        if (myTopics.size() > 0) {
            TRTopicEntry myTopicTitle = new TRTopicEntry();
            int TITLE_MY_TOPIC = -2;
            myTopicTitle.setTopicId(TITLE_MY_TOPIC);
            String title = TRApplication.getInstance().getString(R.string.gi);
            myTopicTitle.setTopicName(title);
            allTopics.add(myTopicTitle);
        }

        if (topicList.size() > 0) {
            allTopics.addAll(topicList);
        }

        return allTopics;
    }

    private void openTopic(int topicId, String topicName) {
        // An id of 0 opens the hot topic list, not a single topic.
        if (topicId == 0) {
            startActivity(new Intent(context, TRHotTopicActivity.class));
        } else {
            Intent intent = new Intent(context, TRTopicActivity.class);
            intent.putExtra("topic_name", topicName);
            intent.putExtra("topic_id", topicId);
            startActivity(intent);
        }
    }

    ItemNotifier bannerCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            // Code 1000 is success and any other code counts as a failure. The banner cache is
            // written after every successful reply, even when parsing was skipped because the data
            // matched.
            if (response.getCode() == 1000) {
                noCache = false;
                if (response.toJson() != null) {
                    if (!response.toJson().toString().equals(bannerCache)) {
                        parseBanners(response.toJson());
                    }
                    PreferenceStore.setTopicCache(response.toJson(), 1);
                }
            } else {
                onLoadError();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            // The post path always counts as a failure.
            onLoadError();
        }
    };

    ItemNotifier hotTopicCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            // This callback turns off the refresh indicator on both of its paths.
            recyclerView.setRefreshing(false);
            if (response.getCode() == 1000) {
                noCache = false;
                if (response.toJson() != null
                        && !response.toJson().toString().equals(hotTopicCache)) {
                    parseRmd(response.toJson());
                    PreferenceStore.setTopicCache(response.toJson(), 2);
                }
            } else {
                onLoadError();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            recyclerView.setRefreshing(false);
            onLoadError();
        }
    };

    ItemNotifier categoryCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response.getCode() == 1000) {
                noCache = false;
                if (response.toJson() != null
                        && !response.toJson().toString().equals(categoryCache)) {
                    parseTopics(response.toJson());
                    // Only the first page is stored in the category slot.
                    if (isRefresh) {
                        PreferenceStore.setTopicCache(response.toJson(), 3);
                    }
                }
            } else {
                // A failed load more rolls the page back: if page 2 fails, page returns to 1, so
                // the next onLoadMore asks for page 2 again.
                if (!isRefresh) {
                    page--;
                }
                onLoadError();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            if (!isRefresh) {
                page--;
            }
            onLoadError();
        }
    };

    @Override
    public void onClick(View view) {
        // Retry hides the empty view, resets to page 1 in refresh mode and reruns the whole load,
        // cache reads included.
        if (view.getId() == R.id.sp) {
            if (emptyView != null && recyclerView != null) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                isRefresh = true;
                page = 1;
                loadData();
            }
        }
    }

    // Shows the empty view once all three requests failed and nothing is cached
    private void onLoadError() {
        // Failures from all three callbacks add to one counter. Nothing is shown while any cache
        // exists or after any request has succeeded.
        failCount++;
        if (noCache) {
            // If the banner, hot topic and category requests all fail with no cache, the third
            // failure shows the empty view and resets the count. Failed load-more pages add to the
            // same count.
            if (failCount == 3) {
                showEmpty();
                failCount = 0;
            }
        }
    }
}
