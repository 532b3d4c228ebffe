/*
 * Shows a settings content list, titled by the "setting_content_type" extra, with an overlay
 * detail fragment for opening a post's video. onPostContent moves the tapped post into the detail
 * view through PostViewHelper and hides the list fragment. While switchPending is true,
 * onBackPressed reverses that; otherwise it falls back to normal back behaviour. onResume turns
 * the list fragment's visibility on and onStop turns it off.
 */
package com.milavia.joga.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.adapter.TabPagerAdapter;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRBaseFragment;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRSettingPostFragment;
import com.milavia.joga.helper.PostViewHelper;
import com.funny.joga.R;

import java.util.ArrayList;

public class TRSettingContentActivity extends TRBaseActivity implements View.OnClickListener, PostContentCallback {

    private ImageView backButton;
    private TextView titleView;
    private int contentType;
    TRSettingPostFragment settingFragment;
    private FrameLayout container;
    private View contentView;

    private TRDetailFragment detailFragment;
    private PostAdapter.PostViewHolder currentPage;
    private boolean switchPending = false;

    /**
     * Returns whether the detail view is open, which means back should restore the post instead of
     * leaving.
     */
    public boolean setPortraitMode() {
        return switchPending;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cd);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, contentType stays 0. That value matches no title branch and is
            // passed to the list fragment as is.
            contentType = bundle.getInt("setting_content_type");
        }

        setLandscapeMode();
    }

    private void setLandscapeMode() {

        detailFragment = new TRDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The "DetailFragment" tag lets this fragment be looked up by tag in the manager.
        fragmentTransaction.replace(R.id.cl, detailFragment, "DetailFragment");
        fragmentTransaction.commit();

        titleView = (TextView) findViewById(R.id.ut);
        // Only types 11 to 15 set a title; any other value keeps the layout's own text.
        // TRSettingUserActivity opens this screen with 11.
        if (contentType == 11) {
            titleView.setText(getString(R.string.i7));
        } else if (contentType == 12) {
            titleView.setText(getString(R.string.gl));
        } else if (contentType == 13) {
            titleView.setText(getString(R.string.i4));
        } else if (contentType == 14) {
            titleView.setText(getString(R.string.i5));
        } else if (contentType == 15) {
            titleView.setText(getString(R.string.i8));
        }

        backButton = (ImageView) findViewById(R.id.hr);
        backButton.setOnClickListener(this);

        container = (FrameLayout) findViewById(R.id.g5);
        setFullscreenContainer(container);

        ArrayList<Fragment> fragments = new ArrayList<>();
        settingFragment = enterFullscreenLayout();
        fragments.add(settingFragment);

        // The adapter is driven by hand without a pager, following the PagerAdapter order
        // instantiateItem, setPrimaryItem, finishUpdate. This attaches the single fragment into
        // the k1 frame and lets its pending work complete in finishUpdate.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragmentManager, fragments);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.k1);
        tabPagerAdapter.setPrimaryItem(frameLayout, 0, (Fragment) tabPagerAdapter.instantiateItem(frameLayout, 0));
        tabPagerAdapter.finishUpdate(frameLayout);
    }


    /**
     * Must run after contentType is read in onCreate, because the page type is fixed here.
     */
    private TRSettingPostFragment enterFullscreenLayout() {
        settingFragment = new TRSettingPostFragment();
        settingFragment.setCurrentPageType(contentType);

        return settingFragment;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == R.id.hr) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The base class's exitFullscreenIfNeeded gets the first chance; when it returns true,
        // nothing else runs.
        if (exitFullscreenIfNeeded()) {
            return;
        }

        if (setPortraitMode()) {
            // The helper's return value becomes the new switchPending. Once it returns false, the
            // next back press goes to the default handling.
            switchPending = PostViewHelper.restoreVideoView(this,
                    currentPage, detailFragment, contentView);
            setFragmentsVisible(0, true, new TRBaseFragment[]{settingFragment});
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setFragmentsVisible(0, true, new TRBaseFragment[]{settingFragment});
    }

    @Override
    protected void onStop() {
        super.onStop();
        setFragmentsVisible(0, false, new TRBaseFragment[]{settingFragment});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPostContent(PostAdapter.PostViewHolder holder, TRPostContentEntry data, boolean autoPlay) {
        // The holder and the first child of its image container are kept so onBackPressed can hand
        // them back to restoreVideoView.
        this.contentView = holder.imageContainer.getChildAt(0);
        this.currentPage = holder;

        switchPending = PostViewHelper.goToVideoDetail(
                this, holder, data, detailFragment, autoPlay);
        // The list stays hidden while the detail view is on top, until onBackPressed or onResume
        // shows it again.
        setFragmentsVisible(0, false, new TRBaseFragment[]{settingFragment});
    }
}
