/*
 * Shows a category post list and, over it, a detail view for a chosen post, plus a container the
 * base class uses for full-screen video. onCreate sets the full-screen container first so a player
 * attached later is not ignored, then adds the list fragment with the entry from the launch intent
 * and the detail fragment. Choosing a post opens the detail through PostViewHelper and reports the
 * list hidden. Back first leaves full screen, then closes the detail, and only then finishes.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRBaseFragment;
import com.milavia.joga.fragment.TRCategoryFragment;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.helper.PostViewHelper;
import com.funny.joga.R;

/**
 * 分类界面
 */

public class TRCategoryActivity extends TRBaseActivity implements PostContentCallback {


    private FrameLayout container;
    private TRCategoryFragment categoryFragment;

    private View currentView;
    private PostAdapter.PostViewHolder currentPost;
    private TRDetailFragment detailFragment;
    /**
     * Holds the value returned by PostViewHelper when opening or restoring the detail.
     */
    private boolean detailOpen = false;
    public boolean isDetailOpen() {
        return detailOpen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        Intent intent = getIntent();
        TRPostContentEntry entry = intent.getParcelableExtra("postContentEntry");
        initFullscreenContainer();
        addCategoryFragment(entry);
        addDetailFragment();
    }

    private void addCategoryFragment(TRPostContentEntry entry) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        categoryFragment = new TRCategoryFragment();
        Bundle bundle = new Bundle();
        // The list fragment receives page type 9 and the entry taken from the launch intent; a
        // missing extra is passed on as null.
        bundle.putInt("current_page_type", 9);
        bundle.putParcelable("postContentEntry", entry);
        categoryFragment.setArguments(bundle);
        transaction.replace(R.id.b1, categoryFragment).commit();
    }

    private void initFullscreenContainer() {
        container = findViewById(R.id.ww);
        setFullscreenContainer(container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported visible on each resume and hidden on stop, so the list only counts as shown
        // while this screen is in front.
        setFragmentsVisible(0, true, categoryFragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setFragmentsVisible(0, false, categoryFragment);
    }


    @Override
    public void onBackPressed() {
        if(exitFullscreenIfNeeded()){
            return;
        }
        if (isDetailOpen()) {
            // The restore helper returns the new open state; the list screen is then tracked and
            // reported visible again.
            detailOpen = PostViewHelper.restoreVideoView(this, currentPost, detailFragment, currentView);
            FirebaseTracker.trackScreen(TRCategoryActivity.this, "post_category",
                    TRCategoryFragment.class.getSimpleName());
            setFragmentsVisible(0, true, categoryFragment);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onPostContent(PostAdapter.PostViewHolder post, TRPostContentEntry entry, boolean autoplay) {
        // The first child of the post's image container is kept so restoreVideoView can put it
        // back when the detail closes.
        currentView = post.imageContainer.getChildAt(0);
        currentPost = post;
        detailOpen = PostViewHelper.goToVideoDetail(TRCategoryActivity.this, post, entry, detailFragment, autoplay);
        FirebaseTracker.trackScreen(TRCategoryActivity.this, "detail_page",
                TRDetailFragment.class.getSimpleName());
        setFragmentsVisible(0, false, categoryFragment);
    }

    private void addDetailFragment() {
        detailFragment = new TRDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Placed under a tag in its own container, separate from the list.
        transaction.replace(R.id.cl, detailFragment, "DetailFragment");
        transaction.commit();
    }

}
