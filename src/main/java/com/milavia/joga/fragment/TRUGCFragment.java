/*
 * Shows a video list from ServerApi.getSearchResults, paged with the base fragment's page,
 * pageSize and paginationMark. The first load starts only if isBaseActivityReady returns true, and
 * getLoadCompleteType reports type 2.
 */
package com.milavia.joga.fragment;

import android.view.View;

import com.milavia.components.api.ServerApi;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.adapter.VideoListAdapter;

public class TRUGCFragment extends TRBasePostFragment {

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initViews() {
        // If the base activity is not ready, no load starts from here.
        if (isBaseActivityReady()) {
            loadData(true, false);
        }
    }

    @Override
    protected PostAdapter createAdapter() {
        return new VideoListAdapter(activity.displayMetrics, playerEventListener, currentPageType);
    }


    @Override
    protected void loadPage() {
        ServerApi.getSearchResults(activity, page, pageSize, paginationMark, dataCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLoadCompleteType() {
        return 2;
    }
}
