/*
 * A debug screen, opened from the about screen, that hosts a UGC post list with page type 30 and a
 * detail fragment in a separate container. Choosing a post opens the detail through PostViewHelper
 * without autoplay. Back restores the list if the detail is open and otherwise finishes the
 * activity.
 */
package com.milavia.joga.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRUGCFragment;
import com.milavia.joga.helper.PostViewHelper;
import com.funny.joga.R;

public class TRDdebugUgcLookActivity extends TRBaseActivity implements PostContentCallback {

    private FrameLayout container;
    private FragmentManager fragmentManager;
    private TRUGCFragment ugcFragment;
    private TRDetailFragment detailFragment;
    private View currentView;
    private PostAdapter.PostViewHolder currentPost;
    private FragmentTransaction transaction;
    private boolean detailOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch);
        container = findViewById(R.id.ix);
        fragmentManager = getSupportFragmentManager();
        ugcFragment = new TRUGCFragment();
        // Page type is set directly on the fragment rather than through arguments.
        ugcFragment.setCurrentPageType(30);
        detailFragment = new TRDetailFragment();
        // The detail is added and the list replaces whatever is in its container, both in one
        // commit.
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.cl, detailFragment);
        transaction.replace(R.id.ix, ugcFragment, "TRUGCFragment");
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, the container's views are removed and the reference dropped.
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    @Override
    public void onPostContent(PostAdapter.PostViewHolder post, TRPostContentEntry entry, boolean autoplay) {
        if (transaction != null) {
            transaction.hide(ugcFragment);
        }
        transaction.replace(R.id.cl, detailFragment);
        // The first child of the image container is kept so restoreVideoView can return it on
        // back.
        currentView = post.imageContainer.getChildAt(0);
        currentPost = post;
        // false means the video does not start playing when the detail opens.
        detailOpen = PostViewHelper.goToVideoDetail(TRDdebugUgcLookActivity.this, post, entry, detailFragment, false);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: with no open detail the activity simply finishes.
        if (detailOpen) {
            detailOpen = PostViewHelper.restoreVideoView(this, currentPost, detailFragment, currentView);
        } else {
            finish();
        }
    }


}
