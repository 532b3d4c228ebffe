/*
 * Hosts a TRPersonalPageFragment and a TRDetailFragment, and takes PostContentCallback events from
 * the post list to open a video detail view through PostViewHelper. The handled flag records
 * whether goToVideoDetail opened that view. While it is true, back calls restoreVideoView with the
 * saved holder and content view instead of leaving. Back first lets exitFullscreenIfNeeded consume
 * the press, and when this activity is the task root it starts the main activity before finishing.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter.PostViewHolder;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRPersonalPageFragment;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.PostViewHelper;
import com.funny.joga.R;

public class TRPersonalPageActivity extends TRBaseActivity implements PostContentCallback{

  TRPersonalPageFragment personalFragment;
  private TRDetailFragment detailFragment;
  private FrameLayout container;
  private PostViewHolder holder;
  private View contentView;
  private boolean handled = false;

  /**
   * Returns the handled flag written by onPostContent and onBackPressed.
   */
  public boolean setPortraitMode() {
    return handled;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparentStatusBar(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.e6);
    // The personal fragment is added only on first creation; after recreation the fragment manager
    // has restored it, so it is found by container id instead of being added twice.
    if (savedInstanceState == null) {
      personalFragment = new TRPersonalPageFragment();
      personalFragment.setArguments(getIntentBundle());
      getSupportFragmentManager().beginTransaction().add(R.id.lb, personalFragment).commitAllowingStateLoss();
    } else {
      personalFragment = (TRPersonalPageFragment) getSupportFragmentManager().findFragmentById(R.id.lb);
    }
    container = (FrameLayout) findViewById(R.id.g5);
    setFullscreenContainer(container);
    // A new detail fragment replaces whatever sits in the detail container on every onCreate,
    // under the tag DetailFragment.
    detailFragment = new TRDetailFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.cl, detailFragment, "DetailFragment");
    transaction.commit();
  }

  @Override
  public void onBackPressed() {
    if (exitFullscreenIfNeeded()) return;
    if (setPortraitMode()) {
      // handled takes restoreVideoView's result, so each further back press calls it again until
      // it returns false.
      handled = PostViewHelper.restoreVideoView(this, holder, detailFragment, contentView);
      return;
    }

    if (isTaskRoot()) {
      ActivityNavigator.startMainActivity(this);
    }
    super.onBackPressed();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public void onPostContent(PostViewHolder holder, TRPostContentEntry contentEntry, boolean fromRefresh) {
    // The first child of the holder's image container is kept so that restoreVideoView can put it
    // back.
    contentView = holder.imageContainer.getChildAt(0);
    this.holder = holder;
    handled = PostViewHelper.goToVideoDetail(this, holder, contentEntry, detailFragment,fromRefresh);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result of -100 for request 102 is treated as a back press.
    if (requestCode == 102 && resultCode == -100) {
      onBackPressed();
    }
  }
}
