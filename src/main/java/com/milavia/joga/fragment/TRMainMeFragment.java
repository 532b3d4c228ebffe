/*
 * Shows the signed-in user's profile screen: a header with name, avatar, bio and like, follow and
 * fan counts, above a four-tab pager of post lists. User data comes from ServerApi.getUserInfo
 * through dataCallback, and from a cached JSON copy in PreferenceStore, into userEntry;
 * updateUserInfo then copies userEntry into the header views. Bus events received by handleEvent
 * trigger reloads, clear the user, or apply a profile edit. A profile edit with a new avatar
 * updates the header at once, uploads the compressed image with up to two retries, and then sends
 * the new profile to the server. The pull-to-refresh spinner is shared by the header request and
 * the four pages, so each of them decides when to stop it.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.TRImageView;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRFansActivity;
import com.milavia.joga.activity.TRFollowsActivity;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.activity.TRModifyPersonalInfoActivity;
import com.milavia.joga.activity.TRSettingUserActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.dialog.TRHeartDialog;
import com.milavia.joga.manager.UploadManager2;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.view.TRVpSwipeRefreshLayout;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;
import com.transsion.updater.Updater;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TRMainMeFragment extends TRMainGroupFragment {

    /**
     * Host activity, cast once in onCreateView; most click handlers and tab-index lookups go
     * through its mirrorRtlIndex.
     */
    private TRBaseActivity activity;
    private View rootView;
    private TRVpSwipeRefreshLayout refreshLayout;

    private TextView nameText;
    private TextView likesCountText;
    private TextView followCountText;
    private TextView fansCountText;
    private LinearLayout likesTab;
    private LinearLayout followingTab;
    private LinearLayout fansTab;
    private TextView editButton;
    private TextView bioText;
    private TRImageView avatarView;
    private TRImageView settingsView;
    private ViewPager pager;
    private LinearLayout tabBar;
    private LinearLayout postTab;
    private RelativeLayout downloadsTab;
    private LinearLayout likesPageTab;
    private LinearLayout collectTab;
    private ImageView postIcon;
    private ImageView downloadsIcon;
    private ImageView likesIcon;
    private ImageView collectIcon;
    private View postIndicator;
    private View downloadsIndicator;
    private View likesIndicator;
    private View collectIndicator;
    private View badgeView;

    /**
     * Read with editedName, editedHead and editedDesc when building the edit-profile intent; every
     * user-info response from dataCallback sets it back to false.
     */
    private boolean hasPendingEdit = false;       // 是否有待服务器确认的编辑
    private TRUserEntry userEntry;
    /**
     * Set by some bus events so that the reload is put off until the next onResume, instead of
     * running while the fragment may not be showing.
     */
    private boolean needsRefresh;
    private String editedName;
    private boolean editedHead;
    private String editedDesc;
    private UploadManager2 uploadManager;
    /**
     * The upload* fields hold the profile values from the last edit event, so the upload callback
     * can send them once the avatar URL is known.
     */
    private String uploadAvatar;
    private String uploadName;
    private String uploadGender;
    private String uploadDesc;
    /**
     * Counts failed avatar uploads for the current edit; reset to 0 only when a new avatar edit
     * arrives.
     */
    private int uploadRetryCount = 0;

    private TRSettingPostPagerFragment myPostFragment;
    private TRSettingPostPagerFragment downloadsFragment;
    private TRSettingPostPagerFragment likesFragment;
    private TRSettingPostPagerFragment collectFragment;
    /**
     * Pager slot (already mirrored for RTL) of the selected page; kept by onPageSelected and used
     * to pick the page whose loading state or visibility matters.
     */
    private int currentPage = 0;
    private boolean dataLoaded = false;
    private boolean loading = false;
    View guideView;

    // ---- 生命周期 ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on the shared event bus so that handleEvent receives SimpleData events;
        // onDestroy unregisters.
        SharedClient.getClient().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dw, container, false);
        activity = (TRBaseActivity) getActivity();
        initViews();
        // The page-change listener is added only after setCurrentItem in initViews, so no callback
        // fires for the first page; this call sets the first tab's indicator, icon state and
        // analytics by hand.
        onPageSelected(activity.mirrorRtlIndex(0));
        return rootView;
    }

    /**
     * Holds the four post pages in pager-slot order. The adapter, the spinner checks and
     * reportVisibility all index into this list.
     */
    private ArrayList<TRSettingPostPagerFragment> pagerFragments = new ArrayList<>();

    private PostPagerAdapter pagerAdapter;

    private void initViews() {
        // 下拉刷新
        refreshLayout = (TRVpSwipeRefreshLayout) rootView.findViewById(R.id.xp);
        // 用户信息
        nameText = (TextView) rootView.findViewById(R.id.ks);
        likesCountText = (TextView) rootView.findViewById(R.id.sf);
        followCountText = (TextView) rootView.findViewById(R.id.s_);
        fansCountText = (TextView) rootView.findViewById(R.id.s7);
        likesTab = (LinearLayout) rootView.findViewById(R.id.k6);
        followingTab = (LinearLayout) rootView.findViewById(R.id.k5);
        fansTab = (LinearLayout) rootView.findViewById(R.id.k4);
        editButton = (TextView) rootView.findViewById(R.id.kb);
        // 用户信息
        bioText = (TextView) rootView.findViewById(R.id.cf);
        avatarView = (TRImageView) rootView.findViewById(R.id.h3);
        settingsView = (TRImageView) rootView.findViewById(R.id.rq);
        // 帖子视图
        pager = (ViewPager) rootView.findViewById(R.id.xk);
        tabBar = (LinearLayout) rootView.findViewById(R.id.q8);
        // 红点
        badgeView = rootView.findViewById(R.id.nj);
        // Sets the badge from saved preferences at once, so it does not wait for the fragment to
        // be shown.
        updateBadgeVisibility();
        // 标签页
        postTab = (LinearLayout) tabBar.findViewById(R.id.jn);
        downloadsTab = (RelativeLayout) tabBar.findViewById(R.id.jj);
        likesPageTab = (LinearLayout) tabBar.findViewById(R.id.jl);
        collectTab = (LinearLayout) tabBar.findViewById(R.id.ji);
        postIcon = (ImageView) tabBar.findViewById(R.id.qb);
        downloadsIcon = (ImageView) tabBar.findViewById(R.id.q6);
        likesIcon = (ImageView) tabBar.findViewById(R.id.q9);
        collectIcon = (ImageView) tabBar.findViewById(R.id.q5);
        postIndicator = tabBar.findViewById(R.id.qg);
        downloadsIndicator = tabBar.findViewById(R.id.qh);
        likesIndicator = tabBar.findViewById(R.id.qi);
        collectIndicator = tabBar.findViewById(R.id.qj);
        //事件
        postTab.setOnClickListener(clickListener);
        downloadsTab.setOnClickListener(clickListener);
        likesTab.setOnClickListener(clickListener);
        likesPageTab.setOnClickListener(clickListener);
        collectTab.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        settingsView.setOnClickListener(clickListener);
        likesTab.setOnClickListener(clickListener);
        followingTab.setOnClickListener(clickListener);
        fansTab.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);

        // 登录状态 UI 更新
        if (UserSession.isLoggedIn()) {
            refreshData();
            editButton.setText(R.string.ej);
            editButton.setAllCaps(false);
        } else {
            editButton.setText(R.string.gt);
            editButton.setAllCaps(true);
        }

        initFragments();
        pagerAdapter = new PostPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With four pages, a limit of 5 covers every other page, so no page is destroyed and
        // rebuilt while the user swipes between them.
        pager.setOffscreenPageLimit(5);
        pager.setCurrentItem(activity.mirrorRtlIndex(0));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TRMainMeFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Pull-to-refresh reloads the header and every page. Each of these may later stop the same
        // spinner, through dataCallback or a page's onChanged.
        refreshLayout.setOnRefreshListener(new TRSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                refreshAllPages();
            }
        });
        updateGuideVisibility();
        // Restores the last saved user JSON so the header click handlers have a userEntry before
        // the server answers. If parsing throws, userEntry stays null and the error is dropped.
        try {
            if (UserSession.isLoggedIn()) {
                String lastJson = PreferenceStore.getLastUserJson();
                if (!StringUtils2.isBlankOrNull(lastJson)) {
                    userEntry = new TRUserEntry(new JSONObject(lastJson));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }


    private void updateGuideVisibility() {
        guideView = rootView.findViewById(R.id.xg);
        // The guide dot shows only after at least one download has been counted while the click
        // flag is still set. Once hideGuide clears the flag, the dot stays hidden on later visits.
        boolean isShow = PreferenceStore.getMePostDownCount() >= 1 && PreferenceStore.isMeDownDotClick();
        guideView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void hideGuide() {
        // Runs only while the dot is visible, so repeated visits to the downloads tab do not write
        // the preference again.
        if (guideView.getVisibility() == View.VISIBLE) {
            PreferenceStore.setMeDownDotClick(false);
            guideView.setVisibility(View.GONE);
        }
    }

    private void switchToTab(int index) {
        if (activity == null || pager == null) return;
        // Animated switch; the pager's listener then calls onPageSelected, which updates the
        // indicators and analytics.
        pager.setCurrentItem(index, true);
    }

    private void onPageSelected(int position) {
        if (activity == null) return;
        // Pauses any playing video whenever the tab changes.
        VideoPlayerManager.getInstance().pausePlayer();
        // Each logical tab (post, downloads, likes, collect) is turned into a pager slot by
        // mirrorRtlIndex, so the comparisons below match the slot order that initFragments chose.
        int postIdx = activity.mirrorRtlIndex(0);
        int downloadsIdx = activity.mirrorRtlIndex(1);
        int likesIdx = activity.mirrorRtlIndex(2);
        int collectIdx = activity.mirrorRtlIndex(3);
        postIndicator.setVisibility(position == postIdx ? View.VISIBLE : View.INVISIBLE);
        downloadsIndicator.setVisibility(position == downloadsIdx ? View.VISIBLE : View.INVISIBLE);
        likesIndicator.setVisibility(position == likesIdx ? View.VISIBLE : View.INVISIBLE);
        collectIndicator.setVisibility(position == collectIdx ? View.VISIBLE : View.INVISIBLE);
        postIcon.setSelected(position == postIdx);
        downloadsIcon.setSelected(position == downloadsIdx);
        likesIcon.setSelected(position == likesIdx);
        collectIcon.setSelected(position == collectIdx);
        // 切到"我的下载"Tab → 隐藏引导红点
        if (downloadsIdx == position) {
            hideGuide();
        }
        reportTabShown(position);
        currentPage = position;
    }

    private void reportTabShown(int tabIndex) {
        // Analytics are only reported when hosted by TRMainActivity; other hosts send nothing.
        if (activity instanceof TRMainActivity) {
            int postIdx = activity.mirrorRtlIndex(0);
            int downloadsIdx = activity.mirrorRtlIndex(1);
            int likesIdx = activity.mirrorRtlIndex(2);
            int collectIdx = activity.mirrorRtlIndex(3);
            // Starts as "my_post", so an index that matches none of the four tabs is reported as
            // the post tab.
            String actionValue = "my_post";
            String className = TRSettingPostPagerFragment.class.getSimpleName();
            if (tabIndex == postIdx) {
                actionValue = "my_post";
            } else if (tabIndex == downloadsIdx) {
                actionValue = "my_downloads";
            } else if (tabIndex == likesIdx) {
                actionValue = "my_likes";
            } else if (tabIndex == collectIdx) {
                actionValue = "my_collect";
            }
            ((TRMainActivity) activity).trackPage(actionValue, className);
            // Like actionValue above, these events test the mirrored index, so under RTL the
            // event name follows the logical tab, not the physical slot.
            if (tabIndex == postIdx) {
                SettingStats.trackSetting("me_post_show");
            } else if (tabIndex == downloadsIdx) {
                SettingStats.trackSetting("me_saved_show");
            } else if (tabIndex == likesIdx) {
                SettingStats.trackSetting("me_likes_show");
            } else if (tabIndex == collectIdx) {
                SettingStats.trackSetting("me_collect_show");
            }
        }
    }

    public void refreshCurrentTab() {
        // Only sends the analytics for the current tab again; it does not reload any page data.
        reportTabShown(currentPage);
    }

    public void refreshAllPages() {
        if (pagerFragments != null) {
            for (int i = 0; i < pagerFragments.size(); i++) {
                refreshPage(i);
            }
        }
    }

    private void refreshPage(int position) {
        // Ignores out-of-range positions, including calls made after onDestroy has cleared the
        // list.
        if (pagerFragments == null || position < 0 || position >= pagerFragments.size()) return;
        pagerFragments.get(position).refreshData();
    }

    /**
     * 重新拉取用户信息
     */
    public void refreshData() {
        // The spinner is started before the checks below, so a programmatic reload shows the same
        // animation as a pull.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // With no user id or no network, no request is sent and dataCallback never runs.
        if (TextUtils.isEmpty(UserSession.getUserId())) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showToast(activity, "Network is failed!");
            return;
        }
        ServerApi.getUserInfo(activity, "", dataCallback);
        showPendingToast();
    }

    public void showPendingToast() {
        // The flag is cleared before the toast, so a failed profile upload is reported once.
        if (PreferenceStore.isUploadProfileFail()) {
            PreferenceStore.setUploadProfileFail(false);
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.j5);
        }
    }

    // ---- 用户信息回调 ----
    private ItemNotifier dataCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            // Stops the spinner only if the selected page is not loading; another page still
            // loading does not keep it here.
            if (pagerFragments != null && currentPage < pagerFragments.size()) {
                TRSettingPostPagerFragment fragment = pagerFragments.get(currentPage);
                if (!fragment.isLoading) {
                    refreshLayout.setRefreshing(false);
                }
            }
            hasPendingEdit = false;
            if (response != null) {
                JSONObject jsondata = response.toJson();
                if (jsondata != null) {
                    // Code 1000 takes the parse branch: the "data" object becomes the new
                    // userEntry and is also saved as JSON by parseUserEntry. Codes that ErrorCodes
                    // marks as special log the user out. Any other code shows its mapped error
                    // message.
                    if (response.getCode() == 1000) {
                        JSONObject userInfo = jsondata.optJSONObject("data");
                        // A missing "data" object yields null, which updateUserInfo then shows as
                        // the empty placeholder profile.
                        TRUserEntry newEntry = parseUserEntry(userInfo);
                        if (userEntry != null) {
                            userEntry = null;
                        }
                        userEntry = newEntry;
                        updateUserInfo(false);
                    } else if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                        UserSession.logout();
                        updateUserInfo(false);
                    } else {
                        updateUserInfo(false);
                        ToastUtils.showToast(activity, ErrorMessages.getErrorMessage(response.getCode()));
                    }
                }
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            // Same spinner rule as in notifyAndPost; the response message is then shown as a
            // toast.
            if (pagerFragments != null && currentPage < pagerFragments.size() && !pagerFragments.get(currentPage).isLoading) {
                refreshLayout.setRefreshing(false);
            }
            if (!UserSession.isLoggedIn()) {
                onLoginResult(false);
            } else if (userEntry == null) {
                onLoginResult(true);
            }
            ToastUtils.showToast(activity, response.getMessage());
        }
    };

    /**
     * Pages come straight from pagerFragments, so the adapter's order is the RTL-aware order built
     * in initFragments.
     */
    private class PostPagerAdapter extends FragmentPagerAdapter {
        public PostPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return pagerFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pagerFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    private void initFragments() {
        // Each page gets its own page type through setCurrentPageType; reportVisibility later
        // passes that type to UseTimeTracker.
        myPostFragment = createPostFragment(15);
        downloadsFragment = createPostFragment(14);
        likesFragment = createPostFragment(12);
        collectFragment = createPostFragment(13);
        // Under RTL the pages are added in reverse, so the slot order is mirrored. The
        // mirrorRtlIndex calls elsewhere convert logical tabs to these slots.
        if (activity.isRtl()) {
            pagerFragments.add(collectFragment);
            pagerFragments.add(likesFragment);
            pagerFragments.add(downloadsFragment);
            pagerFragments.add(myPostFragment);
        } else {
            pagerFragments.add(myPostFragment);
            pagerFragments.add(downloadsFragment);
            pagerFragments.add(likesFragment);
            pagerFragments.add(collectFragment);
        }
    }

    private TRSettingPostPagerFragment createPostFragment(int pageType) {
        TRSettingPostPagerFragment fragment = new TRSettingPostPagerFragment();
        fragment.setCurrentPageType(pageType);
        fragment.setPlayerListener(new TRSettingPostPagerFragment.PostChangeListener() {
            @Override
            public void onChanged() {
                // 停止刷新动画
                boolean isLoading = false;
                if (pagerFragments != null) {
                    for (TRSettingPostPagerFragment post : pagerFragments) {
                        isLoading |= post.isLoading;
                    }
                }
                if (refreshLayout != null && !isLoading) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return fragment;
    }

    // ---- 点击事件 ----
    private DebouncedClickListener clickListener = new DebouncedClickListener(200) {
        @Override
        public void onDebouncedClick(View view) {
            switch (view.getId()) {
                case R.id.jn:
                    switchToTab(activity.mirrorRtlIndex(0));
                    break;
                case R.id.jj:
                    switchToTab(activity.mirrorRtlIndex(1));
                    hideGuide();
                    break;
                case R.id.jl:
                    switchToTab(activity.mirrorRtlIndex(2));
                    break;
                case R.id.ji:
                    switchToTab(activity.mirrorRtlIndex(3));
                    break;
                // Avatar tap: logged out, it shows the login dialog; logged in with no userEntry
                // yet, it does nothing.
                case R.id.h3:
                    if (UserSession.isLoggedIn()) {
                        if (userEntry != null) {
                            Intent intent = new Intent();
                            // 有待确认编辑且头像已修改时，传空头像
                            intent.putExtra("userImage", hasPendingEdit && editedHead ? "" : userEntry.getUserAvatar());
                            intent.putExtra("userName", hasPendingEdit ? editedName : userEntry.getUserName());
                            intent.putExtra("videoSn", userEntry.getUserId());
                            intent.putExtra("userDesc", hasPendingEdit ? editedDesc : userEntry.mIntroduce);
                            intent.putExtra("sex", userEntry.mUserGender);
                            intent.setClass(activity, TRModifyPersonalInfoActivity.class);
                            activity.startActivityForResult(intent, 1006);
                        }
                    } else {
                        UserSession.showLoginDialog(getActivity(), null);
                    }
                    break;
                case R.id.rq:
                    openSettings();
                    SettingStats.trackSetting("settings_click");
                    break;
                case R.id.k5:
                    // Following, fans and edit go through canProceed, which shows the login dialog
                    // when logged out. The stats events are sent in either case.
                    if (canProceed(view)) {
                        openFollows();
                    }
                    SettingStats.trackSetting("me_following_click");
                    break;
                case R.id.k4:
                    if (canProceed(view)) {
                        openFans();
                    }
                    SettingStats.trackSetting("me_fans_click");
                    break;
                case R.id.k6:
                    // The hearts dialog needs a loaded user, so the tap does nothing while
                    // userEntry is null.
                    if (userEntry != null) {
                        DialogFragment dialog = new TRHeartDialog();
                        ((TRHeartDialog) dialog).setUserEntry(userEntry);
                        dialog.show(getChildFragmentManager(), "like");
                        SettingStats.trackSetting("me_hearts_click");
                    }
                    break;
                case R.id.kb:
                    if (canProceed(view)) {
                        editProfile();
                    }
                    break;
            }
        }
    };

    /**
     * 需要登录的按钮检查
     */
    private boolean canProceed(View v) {
        if (UserSession.isLoggedIn()) {
            return true;
        }
        // Passes the tapped view to the login dialog, unlike the avatar path, which passes null.
        UserSession.showLoginDialog(getActivity(), v);
        return false;
    }

    private void onLoginResult(boolean isLogin) {
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), TRSettingUserActivity.class);
        // Opening settings while a new version is available clears the saved updater preference.
        if (Updater.hasNewVersion()) {
            PreferenceStore.setSettingUpdater(false);
        }
        startActivityForResult(intent, 1012);
    }

    private void openFollows() {
        Intent intent = new Intent(getActivity(), TRFollowsActivity.class);
        startActivity(intent);
    }

    private void openFans() {
        Intent intent = new Intent(getActivity(), TRFansActivity.class);
        startActivity(intent);
    }

    private void editProfile() {
        if (userEntry != null) {
            Intent intent = new Intent();
            intent.putExtra("userImage", hasPendingEdit && editedHead ? "" : userEntry.getUserAvatar());
            intent.putExtra("userName", hasPendingEdit ? editedName : userEntry.getUserName());
            intent.putExtra("videoSn", userEntry.getUserId());
            // Unlike the avatar-click intent, this one also passes the editedHead flag as "head".
            intent.putExtra("head", editedHead);
            intent.putExtra("userDesc", hasPendingEdit ? editedDesc : userEntry.mIntroduce);
            intent.putExtra("sex", userEntry.mUserGender);
            intent.setClass(activity, TRModifyPersonalInfoActivity.class);
            activity.startActivityForResult(intent, 1006);
            SettingStats.trackSetting("me_profile_edit");
        }
    }

    // ---- Activity 启动（防重复） ----

    @Override
    public void startActivity(Intent intent) {
        // Stops a second launch while the host activity's pending flag is set, and sets the flag
        // after a launch. This only covers startActivity(Intent) calls from this fragment, such as
        // openFollows and openFans; the startActivityForResult calls do not pass through it.
        if (activity == null || activity.getPendingFlag()) {
            return;
        }
        super.startActivity(intent);
        activity.setPendingFlag(true);
    }

    // ---- 数据更新 ----

    private void updateUserInfo(boolean isReset) {
        // The reset branch shows placeholder text, the default avatar, zero counts and the
        // logged-out button, and it alone calls notifyDataSetChanged on the pager adapter.
        if (userEntry == null || isReset) {
            nameText.setText(R.string.l6);
            avatarView.setCircle();
            avatarView.setImageUrl(null, R.drawable.pa, R.drawable.pa);
            likesCountText.setText(StringUtils2.formatCountWithContext(activity, 0L));
            followCountText.setText(StringUtils2.formatCountWithContext(activity, 0L));
            fansCountText.setText(StringUtils2.formatCountWithContext(activity, 0L));
            bioText.setText("Bio:" + activity.getString(R.string.ga));
            bioText.setGravity(Gravity.CENTER_VERTICAL);
            editButton.setText(R.string.gt);
            editButton.setAllCaps(true);
            pagerAdapter.notifyDataSetChanged();
        } else {
            nameText.setText(userEntry.getUserName());
            avatarView.setCircle();
            avatarView.setImageUrl(userEntry.getUserAvatar(), R.drawable.pa, R.drawable.pa);
            likesCountText.setText(StringUtils2.formatCountWithContext(activity, userEntry.mTotalLikes));
            followCountText.setText(StringUtils2.formatCountWithContext(activity, userEntry.mFollowCount));
            fansCountText.setText(StringUtils2.formatCountWithContext(activity, userEntry.mFansCount));
            // An empty or blank introduction falls back to the same "Bio:" placeholder that the
            // reset branch uses.
            bioText.setText(StringUtils2.isBlankOrNull(userEntry.mIntroduce) ? "Bio:" + activity.getString(R.string.ga) : userEntry.mIntroduce);
            bioText.setGravity(Gravity.CENTER_VERTICAL);
            editButton.setText(R.string.ej);
            editButton.setAllCaps(false);
        }
    }

    public void refreshOnLoginChange() {
        // Logged in: reload the header and show any pending upload-failure toast once; logged out:
        // no request is made.
        if (UserSession.isLoggedIn()) {
            refreshData();
            if (PreferenceStore.isUploadProfileFail()) {
                PreferenceStore.setUploadProfileFail(false);
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.j5);
            }
        } else {
            onLoginResult(false);
        }
    }

    private TRUserEntry parseUserEntry(JSONObject data) {
        if (data == null) return null;
        String json = data.toString();
        // Saves the raw JSON so initViews can restore the profile on the next launch before the
        // network answers.
        if (!StringUtils2.isBlankOrNull(json)) {
            PreferenceStore.setLastUserJson(json);
        }
        return new TRUserEntry(data);
    }

    private void clearUser() {
        userEntry = null;
        // Passing true forces the placeholder UI even though userEntry is already null.
        updateUserInfo(true);
    }

    // ---- 事件总线 ----

    @Override
    public void onDestroy() {
        // Undoes the bus registration from onCreate, then releases any avatar uploader and drops
        // the page list, so later refreshPage or reportVisibility calls find nothing to act on.
        SharedClient.getClient().unregister(this);
        if (uploadManager != null) {
            uploadManager.release();
        }
        updateCallback = null;
        if (pagerFragments != null) {
            pagerFragments.clear();
        }
        super.onDestroy();
    }

    @Subscribe
    public void handleEvent(SimpleData event) {
        if (event == null) return;

        // Events 105, 104 and 112 only mark the profile for reload on the next onResume; event 101
        // clears it, and events 102, 111, 114 and 110 reload it now.
        if (event.getCode() == 101) {
            // 用户对象清空
            clearUser();
        } else if (event.getCode() == 102 || event.getCode() == 111 || event.getCode() == 114) {
            refreshOnLoginChange();
        } else if (event.getCode() == 110) {
            refreshOnLoginChange();
        } else if (event.getCode() == 105 || event.getCode() == 104 || event.getCode() == 112) {
            // 下次 onResume 时刷新
            needsRefresh = true;
        } else if (event.getCode() == 119) {
            // Event 119 must carry five arguments in this order: a Boolean for a new avatar, then
            // the avatar, name, gender and description strings. Other types fail the casts.
            Object[] args = event.getArgs();
            boolean hasNewAvatar = (Boolean) args[0];
            uploadAvatar = (String) args[1];
            uploadName = (String) args[2];
            uploadGender = (String) args[3];
            uploadDesc = (String) args[4];
            // With a new avatar, the header shows the local compressed file at once through a file
            // URI, and the upload runs in the background. Without one, only the local user is
            // updated.
            if (hasNewAvatar) {
                uploadRetryCount = 0;
                String compressedPath = UserSession.getInstance().getCompressedPath();
                String localUri = Uri.fromFile(new File(compressedPath)).toString();
                updateLocalUser(localUri, uploadName, uploadDesc, uploadGender);
                uploadAvatar(compressedPath);
            } else {
                updateLocalUser(uploadAvatar, uploadName, uploadDesc, uploadGender);
            }
        }
    }

    UploadManager2.UploadListener uploadCallback = new UploadManager2.UploadListener() {
        @Override
        public void onSuccess(String key) {
            // The uploaded file's URL is built from the media entry's CDN base and key, then sent
            // with the stored name, gender and description.
            String host = uploadManager.getMediaEntry().getQiniuKey();
            String cdn = uploadManager.getMediaEntry().getQiniuCdn();
            uploadAvatar = buildUrl(cdn, host);
            sendUpdate(getContext(), uploadAvatar, uploadName, uploadGender, uploadDesc);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(String fid, int errorCode) {
            // A first or second failure starts the upload again. A third failure, or error code
            // 201 at any count, stops retrying and sets the preference flag that showPendingToast
            // later reports. Example: errors one and two retry; the third sets the flag, so there
            // are three attempts in all.
            uploadRetryCount++;
            if (uploadRetryCount >= 3 || errorCode == 201) {
                PreferenceStore.setUploadProfileFail(true);
            } else {
                startUpload(UserSession.getInstance().getCompressedPath());
            }
        }
    };

    private void uploadAvatar(String compressedPath) {
        // A new UploadManager2 is created for each avatar edit, and the listener is set before the
        // upload starts so no callback is missed.
        uploadManager = new UploadManager2(false);
        uploadManager.setListener(uploadCallback);
        startUpload(compressedPath);
    }

    private void startUpload(String compressedPath) {
        // Uploads with uploadVideo under a fixed file name; retries upload the same compressed
        // path again.
        uploadManager.uploadVideo(compressedPath, "avastar_upload_compress.webp");
    }

    private String buildUrl(String host, String key) {
        // Adds exactly one slash between base and key: "cdn/" with "k" gives "cdn/k", and "cdn"
        // with "k" also gives "cdn/k".
        if (host.endsWith("/")) {
            return host + key;
        }
        return host + "/" + key;
    }

    private void updateLocalUser(String imageUrl, String nickName, String description, String sex) {
        // Does nothing before a user has loaded. The one description value is written to both the
        // description and the introduction fields.
        if (userEntry != null) {
            userEntry.setUserAvatar(imageUrl);
            userEntry.setUserName(nickName);
            userEntry.setUserDesc(description);
            userEntry.setIntroduce(description);
            userEntry.setUserGender(sex);
            if (avatarView != null) {
                avatarView.setImageUrl(imageUrl);
            }
            updateUserInfo(false);
        }
    }

    private void sendUpdate(Context ctx, String imageUrl, String nickName, String sex, String desc) {
        // getContext() returns null once the fragment is detached; in that case no update request
        // is sent.
        if (ctx == null) {
            return;
        }
        ServerApi.updateUserInfo(TRApplication.getInstance(),
                TextUtils.isEmpty(nickName) ? "" : StringUtils2.escapeUnicode(nickName),
                TextUtils.isEmpty(desc) ? "" : StringUtils2.escapeUnicode(desc),
                sex,
                imageUrl,
                updateCallback);
    }

    private ItemNotifier updateCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            if (response == null) return;
            // A non-1000 reply is acted on only when ErrorCodes marks the code as special, which
            // logs the user out; other failure codes are dropped here.
            if (response.getCode() != 1000) {
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                }
            }
        }

        @Override
        public void post(ApiResponse response) {
            ToastUtils.showToast(TRApplication.getInstance(), TRApplication.getInstance().getResources().getString(R.string.h7));
        }
    };

    // ---- 生命周期 ----

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible moves the first-visit counter forward, and may show the badge.
        if (isVisibleToUser) {
            updateBadge();
        }
    }

    @Override
    public void reportVisibility(boolean isAppeared) {
        // Bounds check: nothing is reported while the list is empty or currentPage is out of
        // range.
        if (pagerFragments == null || pagerFragments.size() <= currentPage || currentPage < 0) return;
        TRBaseFragment fragment = pagerFragments.get(currentPage);
        if (fragment != null) {
            UseTimeTracker.getInstance().setPageVisible(fragment.currentPageType, isAppeared);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment also advances the badge counter, so leaving the screen counts as a
        // visit.
        updateBadge();
    }

    private void updateBadge() {
        // Counts visits only until the badge rule is met, and not once isContactUs is set.
        // Example: a stored 0 becomes 1 with no badge; the next call turns 1 into 2 and shows the
        // badge; after that the value is above 1 and is left alone.
        if (!PreferenceStore.isContactUs()) {
            int firstMe = PreferenceStore.getFirstMe();
            if (firstMe <= 1) {
                PreferenceStore.setFirstMe(++firstMe);
                if (firstMe > 1 && badgeView != null) {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reload put off by handleEvent, then clears the flag so it runs once.
        if (needsRefresh) {
            refreshOnLoginChange();
            needsRefresh = false;
        }
        if (getUserVisibleHint()) {
            updateBadgeVisibility();
        }
    }

    private void updateBadgeVisibility() {
        // Same rule as updateBadge, read without advancing the counter, so it can also hide the
        // badge once isContactUs becomes true.
        boolean shouldShow = !PreferenceStore.isContactUs() && PreferenceStore.getFirstMe() > 1;
        badgeView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
}
