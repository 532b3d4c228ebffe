/*
 * Opens one post's detail page. It reads source flags and comment ids from the intent, picks an
 * analytics screen name, applies the cached follow state to the post's user and saves the post to
 * PostCache. It then hosts a TRDetailFragment built from these values. Window focus refreshes the
 * fragment's player, onResume logs the post's data type, and onDestroy releases the player's
 * texture view. Back is consumed first by the fragment's long-click state, then by a fullscreen
 * exit, and from the task root it starts the main activity.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.utils.FollowCache;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.stats.event.PageStats;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.view.TRTextureView;
import com.funny.joga.R;

public class TRPostDetailActivity extends TRBaseActivity{
  TRDetailFragment detailFragment;
  private FrameLayout container;
  private int mode = Configuration.ORIENTATION_PORTRAIT;
  private boolean fromOutside = false;
  private boolean fromPushNotification = false ;
  private boolean fromComment = false ;
  private boolean fromInner = false ;
  private boolean fromMessageNotification = false ;
  private boolean fromRetention = false;
  private boolean fromPostList = false;
  private boolean fromMessagePage = false;
  private boolean fromPhoto = false;
  private boolean autoPlay =false;
  /**
   * Stays -1 when the intent has no fromLocalNotiType; the value 201 logs a push click.
   */
  private int localNotiType = -1;
  private int msgCommentId;
  private int msgReplyId;
  private TRPostContentEntry postContent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparentStatusBar(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a5);
    if(getIntent()!= null){
      fromOutside = getIntent().getBooleanExtra("fromOutSide",false);
      fromInner = getIntent().getBooleanExtra("fromInner",false);
      fromPushNotification = getIntent().getBooleanExtra("fromPushNoti",false);
      fromMessageNotification = getIntent().getBooleanExtra("fromMessgeNoti",false);
      fromComment = getIntent().getBooleanExtra("fromComment",false);
      fromRetention = getIntent().getBooleanExtra("fromRetention", false);
      localNotiType = getIntent().getIntExtra("fromLocalNotiType", -1);
      fromPostList = getIntent().getBooleanExtra("fromPostList", false);
      fromMessagePage = getIntent().getBooleanExtra("fromMessagePage", false);
      fromPhoto = getIntent().getBooleanExtra("fromPhoto", false);
      // Both ids default to 0 when absent and are passed on to the fragment unchanged.
      msgCommentId= getIntent().getIntExtra("msgCommentId",0);
      msgReplyId = getIntent().getIntExtra("msgReplyId",0) ;
    }

    // Set on every creation, so the fragment's autoPlay argument is always true.
    autoPlay = true;
    // The push flag takes priority over fromOutSide; with neither set, the plain detail_page name
    // is used.
    if (fromPushNotification) {
      FirebaseTracker.trackScreen(this,"detail_page_fcm",TRPostDetailActivity.class.getSimpleName());
    }else if(fromOutside) {
      FirebaseTracker.trackScreen(this, "detail_page_other", TRPostDetailActivity.class.getSimpleName());
    }else{
      FirebaseTracker.trackScreen(this, "detail_page", TRPostDetailActivity.class.getSimpleName());
    }

    if(localNotiType == 201){
      PushStats.trackPush("fcm_notice_click");
    }

    Intent intent = getIntent();
    if (intent != null) {
      postContent = intent.getParcelableExtra("postContentEntry");
    }

    // Replaces the parcel's follow state with FollowCache's current status for that user id.
    if (postContent != null) {
      int followStatus = FollowCache.getFollowStatus(postContent.getUserEntry().getUserId());
      postContent.getUserEntry().setFollowed(followStatus);
    }
    PostCache.save(postContent, 11);
    setPortraitMode();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      if (detailFragment != null) {
        detailFragment.refreshPlayer();
      }
    }
  }

  /**
   * Requires postContent to be non-null, since its data type is read first. Only video posts
   * register the container for fullscreen. The intent values are packed into the fragment's
   * arguments before the fragment is put into the detail container.
   */
  private void setPortraitMode() {
    container = (FrameLayout) findViewById(R.id.g5);
    if (postContent.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
      setFullscreenContainer(container);
    }
    detailFragment = new TRDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("postContentEntry", postContent);
    bundle.putBoolean("fromDetailActivity", true);
    bundle.putBoolean("fromComment",fromComment);
    bundle.putBoolean("fromPhoto", fromPhoto);
    bundle.putBoolean("autoPlay",autoPlay);
    bundle.putInt("msgCommentId",msgCommentId);
    bundle.putInt("msgReplyId",msgReplyId);
    detailFragment.setArguments(bundle);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.cl, detailFragment, "DetailFragment");
    transaction.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The label is "type:" followed by the numeric data type, e.g. "type:2" for data type 2.
    String type = "type:"+postContent.getDataType();
    PageStats.trackPageDataType("detail_page_show",type);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // A true return from clearLongClick consumes the back press before fullscreen or navigation
    // are checked.
    if(detailFragment.clearLongClick()) return;
    if (container != null && exitFullscreenIfNeeded()) return;
    if (isTaskRoot()) ActivityNavigator.startMainActivity(this);
    super.onBackPressed();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The texture view is handed to VideoPlayerManager.releaseView only when both the fragment and
    // its player view exist.
    if (detailFragment != null && detailFragment.getPlayerView() != null) {
      TRTextureView textureView = detailFragment.getPlayerView().getTextureView();
      VideoPlayerManager.getInstance().releaseView(textureView);
    }
  }

}
