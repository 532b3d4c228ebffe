/*
 * Shows the posts that share a category with one post passed in through the arguments. onCreate
 * reads that post, takes the category name and id from its video or article info, and turns on
 * next-page checks. onCreateView adds a title and a back button on top of the base post list and
 * turns off pull-to-refresh. loadPage fetches each page through the video or article API, chosen
 * by the post's data type, and the results go to the base class's dataCallback.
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
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRVideoEntry;
import com.milavia.components.data.SimpleData;
import com.milavia.joga.adapter.PlayerLoadingAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.callback.DebouncedClickListener;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 简介：标签列表页fragment
 */
public class TRCategoryFragment extends TRBasePostFragment {

    private TRPostContentEntry postContentEntry;
    private String categoryName;
    private String categoryId;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the whole root view, not only menu items; before onCreateView there is no view, so
        // nothing changes on screen.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TRBaseActivity) getActivity();
        loadCategoryInfo();
        setCheckNextPage(true);
    }

    private void loadCategoryInfo() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            postContentEntry = bundle.getParcelable("postContentEntry");
        }
        if (postContentEntry != null) {
            TRVideoEntry videoEntry = postContentEntry.getVideoEntry();
            TRImageTextEntry imageTextEntry = postContentEntry.getImageTextEntry();
            // A video entry takes precedence over an article entry; with neither, or with no
            // argument, categoryName and categoryId stay null.
            if(videoEntry != null){
                TRVideoEntry.VideoInfo info = postContentEntry.getVideoEntry().getVideoInfo();
                this.categoryName  = info.getCategoryName();
                this.categoryId = info.getCategoryId();
            }else if(imageTextEntry != null){
                TRImageTextEntry.ArticleInfo info = imageTextEntry.getArticleInfo();
                this.categoryName  = info.getCategoryName();
                this.categoryId = info.getCategoryId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView != null) {
            bindViews2(contentView);
        }
        // Runs even when the base returned no view, and disables pull-to-refresh so the list only
        // grows by paging.
        recyclerView.setRefreshEnable(false);
        return contentView;
    }

    private void bindViews2(View view) {
        TextView categoryText = view.findViewById(R.id.ut);
        ImageView backName = view.findViewById(R.id.hr);
        // The back icon closes the whole host activity, not just this fragment.
        backName.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finishHostActivity();
            }
        });
        // An empty or null name leaves the title text from the layout in place.
        if (!TextUtils.isEmpty(categoryName)) {
            categoryText.setText(categoryName);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The first page is requested as a refresh with no delay as soon as the views are ready.
        loadData(true, false);
    }

    @Override
    protected PostAdapter createAdapter() {
        return new PlayerLoadingAdapter(activity.displayMetrics, playerEventListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d7;
    }

    @Override
    protected void onEntriesUpdated(List<TRPostContentEntry> items) {
        super.onEntriesUpdated(items);
    }

    @Override
    protected void loadPage() {
        // Paging follows the base class's paginationMark; a missing post, or a post of any other
        // data type, sends no request, so the list stays empty.
        if (postContentEntry != null) {
            if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                ServerApi.getVideoMarks(activity, postContentEntry.getPostId(), paginationMark, dataCallback);
            } else if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                ServerApi.getArticleMarks(activity, postContentEntry.getPostId(), paginationMark, dataCallback);
            }
        }
    }

    @Subscribe
    @Override
    public void handleEvent(SimpleData msg) {
        super.handleEvent(msg);
    }
}
