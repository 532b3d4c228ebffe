/*
 * Standalone list of posts for one topic. The host calls setTopic before the view is created: the
 * name becomes the title, and the id goes into every ServerApi.pullTopicPosts request.
 * Pull-to-refresh is disabled, initViews starts the first load, and onCreate enables next-page
 * checking. The root view follows menu visibility, the back button finishes the host activity, and
 * destruction reports special page use time.
 */
package com.milavia.joga.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.adapter.PlayerLoadingAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.usetime.UseTimeTracker;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TRMainTopicFragment extends TRBasePostFragment {
    private ImageView backButton;
    private TextView titleView;
    private String topicName;
    private int topicId;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here because createAdapter and loadPage read activity.displayMetrics and pass
        // activity to requests.
        activity = (TRBaseActivity) getActivity();
        setCheckNextPage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.ut);
        backButton = (ImageView) view.findViewById(R.id.hr);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finishHostActivity();
            }
        });
        // The title is applied only here, so setTopic called after view creation leaves it
        // unchanged.
        if (!TextUtils.isEmpty(topicName)) {
            titleView.setText(topicName);
        }

        // Relies on super.onCreateView having created recyclerView; without refresh, more data
        // comes only from paging.
        recyclerView.setRefreshEnable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UseTimeTracker.getInstance().reportSpecialPageUseTime();
    }

    @Override
    protected void initViews() {
        loadData(true, false);
    }

    @Override
    protected PostAdapter createAdapter() {
        // Unlike TRMainPostListFragment, a new adapter is created on each call.
        return new PlayerLoadingAdapter(activity.displayMetrics, playerEventListener);
    }

    @Override
    protected void onEntriesUpdated(List<TRPostContentEntry> entryList) {
        super.onEntriesUpdated(entryList);
    }

    @Override
    protected void loadPage() {
        ServerApi.pullTopicPosts(activity, topicId, page, pageSize, paginationMark, dataCallback);
    }

    /**
     * If this is never called, topicId stays 0 and the title stays unset.
     */
    public void setTopic(String name, int id) {
        this.topicName = name;
        this.topicId = id;
    }

    @Override
    @Subscribe
    public void handleEvent(SimpleData msg) {
        super.handleEvent(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d7;
    }
}
