/*
 * Shows one topic's post list, taken from the "topic_name" and "topic_id" extras, with an overlay
 * detail fragment for playing a post's video. onPostContent moves the tapped post into the detail
 * view and hides the list. While switchPending is true, onBackPressed moves the post back;
 * otherwise it leaves normally. Screen views are reported to FirebaseTracker on creation, on
 * entering the detail and on returning to the list.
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
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRBaseFragment;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRMainTopicFragment;
import com.milavia.joga.helper.PostViewHelper;
import com.funny.joga.R;

public class TRTopicActivity extends TRBaseActivity implements PostContentCallback {

    TRMainTopicFragment topicFragment;
    String topicName;
    int topicId;
    FrameLayout container;
    private TRDetailFragment detailFragment;
    private View contentView;
    private PostAdapter.PostViewHolder currentPage;
    private boolean switchPending = false;

    /**
     * True while the detail view is showing, so back restores the post instead of leaving.
     */
    public boolean setPortraitMode() {
        return switchPending;
    }

    private boolean officialNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        container = (FrameLayout) findViewById(R.id.ww);
        setFullscreenContainer(container);

        Intent intent = getIntent();
        topicName = intent.getStringExtra("topic_name");
        // A missing id falls back to 0 and a missing name to null, and both go to the fragment
        // unchanged.
        topicId = intent.getIntExtra("topic_id", 0);
        officialNotification = intent.getBooleanExtra("official_notification_flag", false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        topicFragment = new TRMainTopicFragment();
        topicFragment.setCurrentPageType(6);
        topicFragment.setTopic(topicName, topicId);
        // The list and the detail fragment sit in separate containers and are committed in two
        // transactions.
        fragmentTransaction.replace(R.id.rl, topicFragment);
        fragmentTransaction.commit();

        detailFragment = new TRDetailFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft3 = fm.beginTransaction();
        ft3.replace(R.id.cl, detailFragment, "DetailFragment");
        ft3.commit();

        FirebaseTracker.trackScreen(this, "topic_list",
                TRMainTopicFragment.class.getSimpleName());

        // A push click is counted only when the launching intent sets
        // "official_notification_flag".
        if (officialNotification) {
            PushStats.trackPush("notification_bar_push_click");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list fragment is made visible on every resume and hidden again in onStop.
        setFragmentsVisible(0, true, new TRBaseFragment[]{topicFragment});
    }

    @Override
    protected void onStop() {
        super.onStop();
        setFragmentsVisible(0, false, new TRBaseFragment[]{topicFragment});
    }

    @Override
    public void onBackPressed() {
        // The base class's exitFullscreenIfNeeded gets the first chance; when it returns true,
        // nothing else runs.
        if (exitFullscreenIfNeeded()) {
            return;
        }

        if (setPortraitMode()) {
            // The helper's result becomes the new switchPending, so once it returns false the next
            // back press leaves the screen.
            switchPending = PostViewHelper.restoreVideoView(this,
                    currentPage, detailFragment, contentView);
            // Returning to the list is reported as a new topic_list screen view.
            FirebaseTracker.trackScreen(this, "topic_list",
                    TRMainTopicFragment.class.getSimpleName());
            setFragmentsVisible(0, true, new TRBaseFragment[]{topicFragment});
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPostContent(PostAdapter.PostViewHolder holder, TRPostContentEntry data, boolean autoPlay) {
        // The holder and the first child of its image container are kept so onBackPressed can hand
        // them back to restoreVideoView.
        this.contentView = holder.imageContainer.getChildAt(0);
        this.currentPage = holder;

        switchPending = PostViewHelper.goToVideoDetail(
                this, holder, data, detailFragment, autoPlay);
        FirebaseTracker.trackScreen(this, "detail_page",
                TRDetailFragment.class.getSimpleName());
        setFragmentsVisible(0, false, new TRBaseFragment[]{topicFragment});
    }
}
