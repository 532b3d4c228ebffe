package com.milavia.joga.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.api.ServerApi;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.d.BitmapCache;
import com.milavia.components.e.Completion;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRUnreadMessageEntry;
import com.milavia.components.entry.TRVideoEntry;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.net.RequestParams;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.GsonProvider;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.NetSpeedMonitor;
import com.milavia.components.utils.WeakTaskRunnable;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.adapter.PostAdapter.PostViewHolder;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.stats.event.ExtraStats;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.stats.event.SimpleStats;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.callback.PostContentCallback;
import com.milavia.joga.dialog.TRPublishDialog;
import com.milavia.joga.dialog.TRRetentionDialog;
import com.milavia.joga.dialog.TRUninstallDialog;
import com.milavia.joga.fragment.TRBasePostFragment;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.fragment.TRMainExploreFragment;
import com.milavia.joga.fragment.TRMainGroupFragment;
import com.milavia.joga.fragment.TRMainMeFragment;
import com.milavia.joga.fragment.TRMainVideoFragment;
import com.milavia.joga.fragment.TRMessageFragment;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.MsgCache;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.helper.ShareAppManager;
import com.milavia.joga.helper.RatingPrompter;
import com.milavia.joga.helper.PostViewHelper;
import com.milavia.joga.manager.PushReachManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.push.ShowMsgUtils;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.receiver.TRNetworkChangeReceiver;
import com.milavia.joga.service.FcmRegistrar;
import com.funny.joga.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.transsion.updater.Updater;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TRMainActivity extends TRBaseActivity implements PostContentCallback {
    private static final int REQUEST_CODE_LANDSCAPE = 101;
    private static final int TAB_VIDEO = 0;
    private static final int TAB_EXPLORE = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_ME = 3;
    private static final long BACK_EXIT_INTERVAL = 3000L;
    private static final int NOTIFICATION_EXHIBITION_TIMES = 3;
    private static final int REFRESH_INTERVAL = 30_000;

    public int currentTab = TAB_VIDEO;
    private boolean publishDisabled = false;
    private boolean pendingResync = false;
    private TRPublishDialog publishDialog;

    // views
    private View topBar;
    private ImageView backIcon;
    private View homeLogo;
    private ImageView refreshIcon;
    private TextView titleText;
    private ImageView exploreIcon;
    private ImageView meIcon;
    private ImageView noticeIcon;
    private RelativeLayout homeTab;
    private RelativeLayout exploreTab;
    private RelativeLayout meTab;
    private RelativeLayout noticeTab;
    private RelativeLayout publishTab;
    private View jumpBanner;
    private TextView unreadBadge;
    private FrameLayout overlayFrame;
    private View postView;
    protected TRImageView flyingImage;
    private View tipView;
    //animations
    private int tipBottomMargin;
    private int tipLeftMargin;
    private ObjectAnimator tipAnimator;
    private AnimatorSet refreshAnimSet;
    private AnimatorSet thumbAnimSet;
    protected float scaleEnd = 0.1F;
    // data fields
    PostViewHolder postItem;
    TRPostContentEntry pendingPost;
    private boolean retentionShown = false;
    // network receivers
    private ConnectivityManager connectivityManager;
    private BroadcastReceiver networkReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;
    // dimension cache
    protected int thumbSize;
    protected int flyTargetX;
    protected int flyTargetY;
    // pager fields
    private TRMainExploreFragment exploreFragment;
    private TRMessageFragment messageFragment;
    private TRMainMeFragment meFragment;
    private TRMainVideoFragment videoFragment;
    private long lastBackTime;
    private Handler handler = new Handler();
    private DebouncedClickListener tabClickListener = new DebouncedClickListener(200) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.nt:
                    switchTab(TAB_VIDEO);
                    break;

                case R.id.np:
                    switchTab(TAB_EXPLORE);
                    if (exploreFragment != null) {
                        exploreFragment.refreshFriendFeed();
                    }
                    TopicStats.trackTopic("explore_page_show");
                    break;

                case R.id.nv:
                    switchTab(TAB_ME);
                    break;

                case R.id.ny:
                    switchTab(TAB_MESSAGE);
                    setUnreadCount(0);
                    break;

                case R.id.nz:
                    setLandscapeMode();
                    break;
            }
        }
    };


    private WeakTaskRunnable refreshTask = new WeakTaskRunnable(new Completion() {
        @Override
        public void onComplete() {
            PushReachManager.getInstance().checkPushReach(TRApplication.getInstance());
            handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    });
    private FragmentManager fragmentManager;
    private TRMainActivity.MainPagerAdapter pagerAdapter;
    private TRDetailFragment detailFragment;
    private FrameLayout fragmentContainer;

    TRRetentionDialog.RetentionListener retentionCallback = new TRRetentionDialog.RetentionListener() {
        @Override
        public void onPrimaryClick(TRRetentionDialog dialog, int type, TRPostContentEntry entry) {
            handleAction(dialog, type, entry);
        }

        @Override
        public void onThumbnailClick(TRRetentionDialog dialog, int type, TRPostContentEntry entry) {
            handleAction(dialog, type, entry);
        }

        private void handleAction(TRRetentionDialog dialog, int type, TRPostContentEntry entry) {
            if (type == 1) {
                ActivityNavigator.startPage(TRApplication.getInstance(), 14);
                ExtraStats.trackExtra("stay_downloads_popup_go_click");
            } else if (type == 2 && entry != null) {
                videoFragment.selectTab(0);
                videoFragment.openPost(0, entry, true);
                ExtraStats.trackExtra("stay_cache_popup_go_click");
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private void initDimens() {
        thumbSize = getResources().getDimensionPixelOffset(R.dimen.gq);
        flyTargetX = displayMetrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.fl);
        flyTargetY = getResources().getDimensionPixelOffset(R.dimen.ge);
        tipLeftMargin = displayMetrics.widthPixels * 3 / 10 - getResources().getDimensionPixelOffset(R.dimen.e4) / 2;
        tipBottomMargin = getResources().getDimensionPixelOffset(R.dimen.gl);
        SharedClient.getClient().register(this);

        // fragment manager + pager adapter
        fragmentManager = getSupportFragmentManager();
        restoreFragments();
        pagerAdapter = new TRMainActivity.MainPagerAdapter(fragmentManager, 4);
    }

    public boolean setPortraitMode() {
        return retentionShown;
    }

    public void setLandscapeMode() {
        if (!publishDisabled) {
            UploadStats.trackUpload("upload_event");
            SimpleStats.trackSimple("upload_event");
            if (publishDialog == null) {
                publishDialog = new TRPublishDialog();
            }
            publishDialog.show(getSupportFragmentManager(), "publish");
        } else {
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.n3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        handleIntentSource(getIntent());
        handler.post(refreshTask);
        registerNetworkListener();
        uninstallDialog = new TRUninstallDialog();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.dq);
        initDimens();
        initViews();
        if (Build.VERSION.SDK_INT >= 19 && !ShowMsgUtils.areNotificationsEnabled(this)
                && PreferenceStore.getOpenNotice() < NOTIFICATION_EXHIBITION_TIMES) {
            showNotificationGuide();
        }
        showTab(currentTab);
        Updater.start(this);
        FcmRegistrar.syncToken(true, true);
        if (UserSession.isLoggedIn()) {
            loadUnreadCount();
        }
        enterFullscreenLayout();
        loadInitialData();
    }

    private void initViews() {
        detailFragment = new TRDetailFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.cl, detailFragment, "DetailFragment");
        transaction.commit();
        topBar = findViewById(R.id.x_);
        backIcon = topBar.findViewById(R.id.hz);
        homeLogo = topBar.findViewById(R.id.i1);
        refreshIcon = topBar.findViewById(R.id.i2);
        titleText = topBar.findViewById(R.id.i4);
        exploreIcon = topBar.findViewById(R.id.hx);
        meIcon = topBar.findViewById(R.id.ib);
        noticeIcon = topBar.findViewById(R.id.id);
        homeTab = topBar.findViewById(R.id.nt);
        exploreTab = topBar.findViewById(R.id.np);
        publishTab = topBar.findViewById(R.id.nz);
        meTab = topBar.findViewById(R.id.nv);
        noticeTab = topBar.findViewById(R.id.ny);
        unreadBadge = topBar.findViewById(R.id.kz);
        jumpBanner = findViewById(R.id.lk);
        // register click listeners
        homeTab.setOnClickListener(tabClickListener);
        exploreTab.setOnClickListener(tabClickListener);
        publishTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);
        noticeTab.setOnClickListener(tabClickListener);


        fragmentContainer = findViewById(R.id.ix);
        overlayFrame = findViewById(R.id.g5);
        setFullscreenContainer(overlayFrame);
        flyingImage = findViewById(R.id.bh);
        if (flyingImage != null) {
            flyingImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            flyingImage.getHierarchy().setActualImageFocusPoint(new PointF(0, 0));
        }
        tipView = findViewById(R.id.rm);
    }

    private void switchTab(int tab) {
        if (videoFragment != null && currentTab == TAB_VIDEO && tab == TAB_VIDEO) {
            videoFragment.pauseCurrentPost();
            startRefreshSpin();
            ActiveStats.trackActive("hp_refresh_btn_click");
            SimpleStats.trackSimple("hp_refresh_btn_click");
        }

        showTab(tab);
        VideoPlayerManager.getInstance().pausePlayer();

        if (tab == TAB_EXPLORE) {
            exitFullscreenLayout();
        }
    }

    private void showTab(int tab) {
        if (tab == TAB_VIDEO) {
            HomeStats.trackHomeShow();
        } else if (tab == TAB_EXPLORE) {
            ActiveStats.trackActive("explore_page_show");
            SimpleStats.trackSimple("explore_page_show");
        } else if (tab == TAB_MESSAGE) {
            PushStats.trackPush("notice_page_show");
            SimpleStats.trackSimple("notice_page_show");
        } else if (tab == TAB_ME) {
            SettingStats.trackSetting("me_page_show");
            SimpleStats.trackSimple("me_page_show");
        }

        currentTab = tab;
        // stop playback when the current tab is not TAB_VIDEO
        if (videoFragment != null && currentTab != TAB_VIDEO) {
            videoFragment.stopPlayback(-1);
        }
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(fragmentContainer, tab);
        if (fragment instanceof TRBasePostFragment) {
            ((TRBasePostFragment) fragment).refreshIfNeeded();
        }
        if (fragment instanceof TRMainVideoFragment) {
            ((TRMainVideoFragment) fragment).resumeCurrentPost();
        }
        showTabPage(fragment, tab);
        pagerAdapter.setPrimaryItem(fragmentContainer, 0, fragment);
        pagerAdapter.finishUpdate(fragmentContainer);
        // update top bar appearance based on tab
        if (tab == TAB_VIDEO) {
            backIcon.setVisibility(View.GONE);
            homeLogo.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            homeLogo.setVisibility(View.GONE);
        }

        // set title
        titleText.setText(tab == TAB_VIDEO ? R.string.jk : R.string.l5);
        // tinting icons
        exploreIcon.setImageResource(tab == TAB_EXPLORE ? R.drawable.n0 : R.drawable.mz);
        noticeIcon.setImageResource(tab == TAB_MESSAGE ? R.drawable.n5 : R.drawable.n4);
        meIcon.setImageResource(tab == TAB_ME ? R.drawable.n3 : R.drawable.n2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("extra_show_publish_dialog", false)) {
            setLandscapeMode();
        }
        handleIntentSource(intent);
    }

    private void handleIntentSource(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String source = data.getQueryParameter("source");
                if (!StringUtils2.isBlankOrNull(source)) {
                    FirebaseTracker.logOthersCategory("launch_source", "source", source, "host", "main");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetSpeedMonitor.getInstance().start();
        StringUtils2.setEnabled(false);
        ActiveStats.trackAppActive();
        if (pendingResync) {
            RatingPrompter.maybeShowRatingOnShare(this);
            pendingResync = false;
        }
        ShareAppManager.getInstance().init();
        setFragmentsVisible(currentTab, true, videoFragment, exploreFragment, messageFragment, meFragment);
    }

    private void loadUnreadCount() {
        ServerApi.getNotifications(this, new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                if (response.getCode() == 1000) {
                    String json = response.toJson().toString();
                    int unreadMsgs = GsonProvider.getGson().fromJson(json, TRUnreadMessageEntry.class)
                            .getData().getUnreadMsgs();
                    setUnreadCount(unreadMsgs);
                }
            }

            @Override
            public void post(ApiResponse response) {
                super.post(response);
                unreadBadge.setVisibility(View.GONE);
            }
        });
    }

    private void loadInitialData() {
        ThreadPools.getPool(0)
                .submit(new WeakTaskRunnable(new Completion() {
                    @Override
                    public void onComplete() {
                        MsgCache.refreshMsgCache();
                    }
                }));

        ServerApi.getFollowFeed(this, 10, 1L, "", messageCallback);
    }

    ItemNotifier messageCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response.getCode() == 1000) {
                try {
                    JSONObject jsonObject = response.toJson().optJSONObject("data");
                    JSONObject users = jsonObject.optJSONObject("usersInfo");
                    JSONArray jsonArray = jsonObject.optJSONArray("lists");
                    LongSparseArray<TRMsgEntry> msgCache = MsgCache.getMsgCache();
                    List<TRMsgEntry> msgList = GsonProvider.getGson().fromJson(jsonArray.toString(), new TypeToken<List<TRMsgEntry>>() {
                    }.getType());
                    int type = 0;
                    for (TRMsgEntry item : msgList) {
                        JSONObject obj = users.getJSONObject(String.valueOf(item.getMsgUserId()));
                        item.setUserName(obj.optString("userName"));
                        item.setUserAvatar(obj.optString("userAvatar"));
                        if (msgCache.size() > 0) {
                            TRMsgEntry entry = msgCache.get(item.getMsgId());
                            if (entry == null) {
                                type++;
                            }
                        } else {
                            type = 1;
                        }
                    }
                    MsgCache.setMsgType(type);
                    MsgCache.setMsgList(msgList);
                    if (type > 0) {
                        handler.postDelayed(new WeakTaskRunnable(new Completion() {
                            @Override
                            public void onComplete() {
                                setUnreadCount(PreferenceStore.getUnreadMessageCount() + 1);
                            }
                        }), 2000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(response.getCode()));
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
        }
    };

    private void setUnreadCount(int count) {
        PreferenceStore.setUnreadMessageCount(count);
        if (count > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(String.valueOf(count));
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        NetSpeedMonitor.getInstance().stop();
        setFragmentsVisible(currentTab, false, videoFragment, exploreFragment, messageFragment, meFragment);
    }

    @Override
    public void onBackPressed() {
        if (jumpBanner != null && jumpBanner.getVisibility() == View.VISIBLE) {
            jumpBanner.setVisibility(View.GONE);
            return;
        }
        // hide the topic tip first
        if (!setPortraitMode() && overlayFrame.getVisibility() != View.VISIBLE) {
            if (exitFullscreenLayout()) {
                return;
            }
        }
        // exit fullscreen mode if currently in it
        if (exitFullscreenIfNeeded()) {
            return;
        }

        Fragment fragment = pagerAdapter != null ? (Fragment) pagerAdapter.instantiateItem(
                fragmentContainer, currentTab) : null;
        if (setPortraitMode()) {
            if (detailFragment.clearLongClick()) {
                return;
            }
            retentionShown = PostViewHelper.restoreVideoView(this, postItem, detailFragment, postView);
            showTabPage(fragment, currentTab);
            setFragmentsVisible(currentTab, true, videoFragment, exploreFragment, messageFragment, meFragment);
            if (videoFragment != null) {
                videoFragment.resumeCurrentPost();
            }
            return;
        }
        if (currentTab != TAB_VIDEO) {
            switchTab(TAB_VIDEO);
        } else if (!TRRetentionDialog.showIfDue(getSupportFragmentManager(), retentionCallback)) {
            if (System.currentTimeMillis() - lastBackTime < BACK_EXIT_INTERVAL) {
                super.onBackPressed();
            } else {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.ac);
            }
            lastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        NetSpeedMonitor.getInstance().stop();
        if (fragmentContainer != null) {
            fragmentContainer.removeAllViews();
        }
        SharedClient.getClient().unregister(this);
        publishDisabled = false;
        pendingResync = false;
        ThreadPools.shutdownPools();
        VideoPlayerManager.getInstance().release();
        super.onDestroy();
        unregisterNetworkListener();
        FileUtils.trimOldCache();
        Updater.stop(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LANDSCAPE) {
            TRRetentionDialog.log("f onActivityResult requestCode = " + requestCode);
            if (NetworkUtils.isConnected(TRApplication.getInstance())) {
                if (videoFragment != null) {
                    videoFragment.refreshCurrentPost();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, TRMainActivity.this);
    }


    @Override
    public void finish() {
        if (CallDispatcher.mainHandler != null) {
            CallDispatcher.mainHandler.removeCallbacksAndMessages(this);
        }
        RequestParams.clearRequests(this);
        BitmapCache.clear();
        super.finish();
    }

    @Subscribe
    public void handleEvent(SimpleData sdata) {
        if (sdata == null) {
            return;
        }
        if (sdata.getCode() == 128) {
            publishDisabled = true;
            showTab(TAB_VIDEO);
            videoFragment.selectTab(0);
        } else if (sdata.getCode() == 129) {
            publishDisabled = false;
        } else if (sdata.getCode() == 111) {
            loadUnreadCount();
            FcmRegistrar.syncToken(false, true);
        } else if (sdata.getCode() == 113) {
            pendingResync = true;
        } else if (sdata.getCode() == 133) {
            setUnreadCount(PreferenceStore.getUnreadMessageCount());
        }
    }


    private class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private int pageCount;

        public MainPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            TRMainGroupFragment fragment;
            switch (position) {
                default:
                    if (videoFragment == null) {
                        videoFragment = new TRMainVideoFragment();
                    }
                    fragment = videoFragment;
                    break;

                case TAB_EXPLORE:
                    if (exploreFragment == null) {
                        exploreFragment = new TRMainExploreFragment();
                        exploreFragment.setCurrentPageType(5);
                    }
                    fragment = exploreFragment;
                    break;
                case TAB_MESSAGE:
                    if (messageFragment == null) {
                        messageFragment = new TRMessageFragment();
                    }
                    fragment = messageFragment;
                    break;

                case TAB_ME:
                    if (meFragment == null) {
                        meFragment = new TRMainMeFragment();
                    }
                    fragment = meFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Picks up fragments restored by the FragmentManager and shows only the
     * one that belongs to the current tab.
     */
    private void restoreFragments() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof TRMainVideoFragment) {
                    videoFragment = (TRMainVideoFragment) fragment;
                    if (currentTab == TAB_VIDEO) {
                        transaction.show(videoFragment);
                    } else {
                        //if current tab is not video tab, hide it.
                        transaction.hide(videoFragment);
                    }
                }
                if (fragment instanceof TRMainExploreFragment) {
                    exploreFragment = (TRMainExploreFragment) fragment;
                    if (currentTab == TAB_EXPLORE) {
                        transaction.show(exploreFragment);
                    } else {
                        //if current tab is not explore tab, hide it.
                        transaction.hide(exploreFragment);
                    }
                }
                if (fragment instanceof TRMessageFragment) {
                    messageFragment = (TRMessageFragment) fragment;
                    if (currentTab == TAB_MESSAGE) {
                        transaction.show(messageFragment);
                    } else {
                        transaction.hide(messageFragment);
                    }
                }
                if (fragment instanceof TRMainMeFragment) {
                    meFragment = (TRMainMeFragment) fragment;
                    if (currentTab == 3) {
                        transaction.show(meFragment);
                        meFragment.showPendingToast();
                    } else {
                        transaction.hide(meFragment);
                    }
                }
            }
            transaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showTabPage(Fragment fragment, int pageType) {
        switch (pageType) {
            case TAB_VIDEO:
                if (fragment instanceof TRMainVideoFragment) {
                    ((TRMainVideoFragment) fragment).refreshTabs();
                }
                break;

            case TAB_EXPLORE:
                if (fragment instanceof TRMainExploreFragment) {
                    ((TRMainExploreFragment) fragment).reportCurrentTab();
                }

                break;
            case TAB_MESSAGE:
                trackPage("message", TRMessageFragment.class.getSimpleName());
                break;
            case 3:
                if (fragment instanceof TRMainMeFragment) {
                    ((TRMainMeFragment) fragment).refreshCurrentTab();
                }
                break;
            case 10:
                trackPage("detail_page", TRDetailFragment.class.getSimpleName());
                break;

        }
    }

    public void trackPage(String stat, String page) {
        FirebaseTracker.trackScreen(this, stat, page);
    }

    public void showThumbnailAnim(View view, TRPostContentEntry entry) {
        if (flyingImage == null || entry == null) {
            return;
        }
        String thumb = null;
        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            TRVideoEntry videoEntry = entry.getVideoEntry();
            if (videoEntry != null && videoEntry.getVideoInfo() != null) {
                thumb = videoEntry.getVideoInfo().getVideoThumbnail();
                if (StringUtils2.isBlankOrNull(thumb)) {
                    thumb = videoEntry.getVideoInfo().getVideoImage();
                }
            }
        } else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
            TRImageTextEntry imageTextEntry = entry.getImageTextEntry();
            if (imageTextEntry != null && imageTextEntry.getArticleInfo() != null) {
                thumb = imageTextEntry.getArticleInfo().getArticleThumbnail();
                if (StringUtils2.isBlankOrNull(thumb)) {
                    List<TRImageTextEntry.Attachment> imgList = imageTextEntry.getAttachments();
                    if (imgList != null && imgList.size() > 0) {
                        thumb = imgList.get(0).getUrl();
                    }
                }
            }
        }
        if (StringUtils2.isBlankOrNull(thumb)) {
            return;
        }
        flyingImage.setImageUrl(new ResizeOptions(thumbSize, thumbSize), thumb,
                R.drawable.e2, R.drawable.e3);
        if (thumbAnimSet != null && thumbAnimSet.isRunning()) {
            thumbAnimSet.cancel();
            flyingImage.setVisibility(View.GONE);
        }
        downloadTipAnim(view);
    }

    public void downloadTipAnim(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int locX = loc[0] - thumbSize;
        int locY = loc[1] - thumbSize;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flyingImage.getLayoutParams();
        params.leftMargin = locX;
        params.topMargin = locY;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        flyingImage.setLayoutParams(params);
        int targetX = flyTargetX - (locX + thumbSize / 2);
        int targetY = flyTargetY - (locY + thumbSize / 2);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(flyingImage, "translationX", 0, targetX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(flyingImage, "translationY", 0, targetY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(flyingImage, "scaleX", 1, scaleEnd);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(flyingImage, "scaleY", 1, scaleEnd);
        flyingImage.setVisibility(View.VISIBLE);
        if (thumbAnimSet == null) {
            thumbAnimSet = new AnimatorSet();
            thumbAnimSet.setDuration(1000);
            thumbAnimSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (flyingImage != null) {
                        flyingImage.setVisibility(View.GONE);
                    }
                    videoFragment.animateTabBar();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (flyingImage != null) {
                        flyingImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        thumbAnimSet.playTogether(translateX, translateY, scaleX, scaleY);
        thumbAnimSet.start();
    }

    public void enterFullscreenLayout() {
        if (PreferenceStore.isTopicTip()) {
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(TAB_EXPLORE);
                }
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
            if (params != null) {
                params.setMargins(tipLeftMargin, 0, 0, tipBottomMargin);
                tipView.setLayoutParams(params);
            }
            tipView.setVisibility(View.VISIBLE);
            if (tipAnimator == null) {
                tipAnimator = ObjectAnimator.ofFloat(tipView, "translationY", 0, 30, 0);
                tipAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                tipAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                tipAnimator.setDuration(1000);
            }
            tipAnimator.start();
            PreferenceStore.setTopicTip(false);
        }
    }

    public boolean exitFullscreenLayout() {
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            if (tipAnimator != null) {
                tipAnimator.cancel();
            }
            return true;
        }
        return false;
    }

    public void startRefreshSpin() {
        if (refreshIcon != null) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
            if (refreshAnimSet == null) {
                refreshAnimSet = new AnimatorSet();
                refreshAnimSet.play(rotation);
                refreshAnimSet.setDuration(800);
            }
            if (refreshAnimSet.isRunning()) {
                refreshAnimSet.cancel();
            }
            refreshAnimSet.start();
        }
    }


    @Override
    public void onPostContent(PostViewHolder item, TRPostContentEntry entry, boolean fromPublish) {
        postView = item.imageContainer.getChildAt(0);
        postItem = item;
        retentionShown = PostViewHelper.goToVideoDetail(this, item, entry, detailFragment, fromPublish);
        showTabPage(null, 10);
        setFragmentsVisible(currentTab, false, videoFragment,
                exploreFragment, messageFragment, meFragment);
        pendingPost = entry;
    }


    private TRUninstallDialog uninstallDialog;

    private void showNotificationGuide() {
        if (uninstallDialog == null) {
            uninstallDialog = new TRUninstallDialog();
        }
        uninstallDialog.setTitle(getString(R.string.i0));
        uninstallDialog.setSubtitle(getString(R.string.hz));
        uninstallDialog.setButtonText(getString(R.string.hy));
        uninstallDialog.setListener(new TRUninstallDialog.UninstallListener() {
            @Override
            public void onConfirm() {
                openNotificationSettings();
                uninstallDialog.dismiss();
                FirebaseTracker.logEvent("fcm_guide_popup_click");
            }
        });
        uninstallDialog.show(getSupportFragmentManager(), "t");
        PreferenceStore.setOpenNotice(PreferenceStore.getOpenNotice() + 1L);
        FirebaseTracker.logEvent("fcm_guide_popup_show");
    }


    private void openNotificationSettings() {
        final ApplicationInfo appInfo = getApplicationInfo();
        final String pkg = getApplicationContext().getPackageName();
        final int uid = appInfo.uid;
        try {
            if (Build.VERSION.SDK_INT >= 21) { // android 5.0
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                startActivity(intent);
            } else if (Build.VERSION.SDK_INT == 19) { // android 4.4
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + TRApplication.getInstance().getPackageName()));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    public void showJumpBanner(final TRPostContentEntry entry) {
        if (jumpBanner != null) {
            jumpBanner.setVisibility(View.VISIBLE);
            jumpBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jumpBanner != null) {
                        jumpBanner.setVisibility(View.GONE);
                    }
                    ActivityNavigator.startPhotoActivity(TRMainActivity.this, entry, 0, false);
                }
            });
        }
    }

    private void registerNetworkListener() {
        try {
            AppState.logBase("registerNetWorkReceiver " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    if (networkCallback == null) {
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                runOnUiThread(new WeakTaskRunnable(new Completion() {
                                    @Override
                                    public void onComplete() {
                                        if (NetworkUtils.isConnected(connectivityManager)) {
                                            TRNetworkChangeReceiver.onNetWorkChange(true);
                                        }
                                    }
                                }));
                            }

                            @Override
                            public void onLost(Network network) {
                                runOnUiThread(new WeakTaskRunnable(new Completion() {
                                    @Override
                                    public void onComplete() {
                                        if (!NetworkUtils.isConnected(connectivityManager)) {
                                            TRNetworkChangeReceiver.onNetWorkChange(false);
                                        }
                                    }
                                }));
                            }
                        };
                    }
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
            } else {
                if (networkReceiver == null) {
                    networkReceiver = new TRNetworkChangeReceiver();
                }
                IntentFilter networkFilter = new IntentFilter();
                networkFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(networkReceiver, networkFilter);
            }
        } catch (Exception e) {
            AppState.logBase("registerNetWorkReceiver " + e.getMessage());
        }
    }

    private void unregisterNetworkListener() {
        try {
            AppState.logBase("unregisterNetWorkReceiver " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityManager != null
                    && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
            AppState.logBase("unregisterNetWorkReceiver " + e.getMessage());
        }
    }
}
