/*
 * Shows a user's profile inside a collapsing app bar, with a follow button, counts for follows,
 * fans and hearts, a bio and a two-page pager of post lists. onCreate takes a TRBaseUserEntry from
 * the arguments' "intent" extra. initViews paints that summary at once through showBaseUserInfo,
 * then loadUserInfo fetches the full TRUserEntry. The fetch callback repaints through showUserInfo
 * and reloads both pager fragments. One click listener routes the taps of each view wired in
 * initListeners by id, and follow taps go through FollowCache with followCallback re-enabling the
 * button. The fragment is registered on the SharedClient bus from onCreate to onDestroy, and
 * follow-related events only set a flag that onResume turns into a fresh follow-button state.
 */
package com.milavia.joga.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.data.SimpleData;
import com.milavia.components.data.SharedClient;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.components.api.ServerApi;
import com.milavia.core.view.TRImageView;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.adapter.TabPagerAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRFansActivity;
import com.milavia.joga.activity.TRFollowsActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.callback.TRAppBarStateChangeListener;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.dialog.TRHeartDialog;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.TRVpSwipeRefreshLayout;
import com.milavia.joga.view.FollowButtonHelper;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TRPersonalPageFragment extends TRBaseFragment {

    private static final String TAG = "TRPersonalPageFragment";
    private final int stateFlag = 1;
    public TextView userNameView;
    public TextView followCountView;
    public TextView likesCountView;
    public TextView fansCountView;
    public LinearLayout followsLayout;
    public LinearLayout fansLayout;
    public LinearLayout heartsLayout;
    public View backView;
    public View moreView;
    public TextView bioView;
    public TRImageView avatarView;
    ViewPager viewPager;
    List<Fragment> fragments;
    private TRBaseActivity activity;
    private View rootView;
    /**
     * Full profile from the last successful getUserInfo response; it stays null until then, and
     * refreshPostFragments and the follow click do nothing while it is null.
     */
    private TRUserEntry userEntry;
    private Handler handler;
    /**
     * Set by handleEvent for codes 104, 105 and 112, and cleared in onResume after the follow
     * button is redrawn from FollowCache.
     */
    private boolean needRefreshFollow;
    private View followButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private TabPagerAdapter pagerAdapter;
    private TRVpSwipeRefreshLayout refreshLayout;
    /**
     * Taken from baseUserEntry in onCreate; used for the user-info request, the post fragments,
     * the fans and follows screens and the report action.
     */
    private String userId;
    /**
     * Profile summary passed in through the arguments, painted before the network result arrives.
     */
    private TRBaseUserEntry baseUserEntry;
    private LinearLayout tabLayout;
    private LinearLayout postsTab;
    private LinearLayout likesTab;
    private View postsIndicator;
    private View likesIndicator;
    private ImageView postsIcon;
    private ImageView likesIcon;
    /**
     * Built on the first tap of the more view and reused afterwards, so its single report item is
     * added only once.
     */
    private PopupMenu popupMenu;
    private View.OnClickListener clickListener = new DebouncedClickListener(500) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.h5:
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                    break;
                case R.id.rb:
                    // Follow tap. It proceeds only while the button is enabled; the button stays
                    // disabled from the toggle until followCallback answers, so repeated taps
                    // during a request are not sent.
                    if (followButton != null && followButton.isEnabled()) {
                        if (userEntry == null) {
                            return;
                        }
                        // Logged-out users get the login dialog and no follow request is sent.
                        if (UserSession.isLoggedIn() == false) {
                            UserSession.showLoginDialog(activity, v);
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtils.showToast(activity, getString(R.string.ha));
                                return;
                            }

                            // The state is read before the toggle so the button can show the
                            // opposite state right away, before the server answers.
                            boolean isFollow = userEntry.isFollowed();
                            followButton.setEnabled(false);

                            if (isFollow) {
                                // Unfollow: the expression yields 2, passed to setFollowState
                                // before FollowCache toggles the relation; the follow branch below
                                // yields 1.
                                FollowButtonHelper.getInstance().setFollowState(false ? 1 : 2, followButton);
                                FollowCache.toggleFollow(getActivity(), userEntry, followCallback);
                            } else {
                                FollowButtonHelper.getInstance().setFollowState(true ? 1 : 2, followButton);
                                FollowCache.toggleFollow(getActivity(), userEntry, followCallback);
                                SettingStats.trackSetting("user_profile_follow_click");
                            }
                            // Code 112 is posted on the shared bus; handleEvent in this fragment
                            // treats 112 by setting needRefreshFollow.
                            SimpleData data = new SimpleData(112);
                            SharedClient.getClient().post(data);
                            FollowButtonHelper.getInstance().playAnimation(v);
                        }
                        break;
                    }
                    // falls through to the posts tab when the follow button is unavailable
                case R.id.jn:
                    // The posts page is at flipForRtl(0), the same position selectTab treats as
                    // the posts tab.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(activity.flipForRtl(0), true);
                    }
                    selectTab(activity.flipForRtl(0));
                    break;
                case R.id.k4:
                    // The fans and follows screens both receive the profile's userId under the
                    // "otherSn" extra.
                    final Intent fansIntent = new Intent(getActivity(), TRFansActivity.class);
                    fansIntent.putExtra("otherSn", userId);
                    startActivity(fansIntent);
                    SettingStats.trackSetting("user_profile_fans_click");
                    break;
                case R.id.k5:
                    final Intent followIntent = new Intent(getActivity(), TRFollowsActivity.class);
                    followIntent.putExtra("otherSn", userId);
                    startActivity(followIntent);
                    SettingStats.trackSetting("user_profile_following_click");
                    break;
                case R.id.k6:
                    // The hearts dialog needs the full profile, so nothing opens before the first
                    // successful load, though the click is still tracked.
                    if (activity != null && userEntry != null) {
                        final TRHeartDialog dialog = new TRHeartDialog();
                        dialog.setUserEntry(userEntry);
                        dialog.show(getChildFragmentManager(), "like");
                    }
                    SettingStats.trackSetting("user_profile_hearts_click");
                    break;
                case R.id.j1:
                    // The popup is anchored to the R.id.ad child of the tapped more view;
                    // showMoreMenu returns without showing anything if that child is not found.
                    showMoreMenu(v.findViewById(R.id.ad));
                    break;
                case R.id.jl:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(activity.flipForRtl(1), true);
                    }
                    selectTab(activity.flipForRtl(1));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the getUserInfo response. Both paths stop the refresh spinner; only code 1000 with a
     * JSON body replaces userEntry, while other codes show an error toast.
     */
    ItemNotifier userInfoCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse callback) {
            super.notifyAndPost(callback);
            // On the first load userEntry is still null, so this call returns at once; the call
            // after parsing is the one that loads the lists.
            refreshPostFragments();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (callback == null) {
                return;
            }
            if (callback.toJson() == null) {
                return;
            }
            if (callback.getCode() == 1000) {
                // The profile is read from "data"; if that is missing, parseUserEntry gives null,
                // userEntry becomes null, and showUserInfo and the second refreshPostFragments
                // call do nothing.
                JSONObject userJsonObject = callback.toJson().optJSONObject("data");
                TRUserEntry entry = parseUserEntry(userJsonObject);
                if (userEntry != null) {
                    userEntry = null;
                }
                userEntry = entry;

                showUserInfo();
                refreshPostFragments();
                return;
            }
            // Codes that ErrorCodes marks special get the fixed R.string.gb text; other codes get
            // the text ErrorMessages maps from the code.
            if (ErrorCodes.isSpecialErrorCode(callback.getCode())) {
                ToastUtils.showToast(activity, getResources().getString(R.string.gb));
            } else {
                ToastUtils.showToast(activity, ErrorMessages.getErrorMessage(callback.getCode()));
            }
        }

        @Override
        public void post(ApiResponse callback) {
            super.post(callback);
            refreshPostFragments();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            ToastUtils.showToast(activity, callback.getMessage());
        }
    };
    /**
     * Reached after FollowCache.toggleFollow; both outcomes re-enable the follow button that the
     * click handler disabled. Only onItemAdded shows a toast, falling back to R.string.f_ when no
     * response is given.
     */
    ItemListener followCallback = new ItemListener() {
        @Override
        public void onItemAdded(ApiResponse callback) {
            followButton.setEnabled(true);
            ToastUtils.showToast(activity, callback != null ? callback.getMessage() : getString(R.string.f_));
        }

        @Override
        public void onItemRemoved(ApiResponse callback) {
            followButton.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (TRBaseActivity) getActivity();

        if (getArguments() != null) {
            // The caller's Intent is stored whole as a parcelable argument under "intent"; its
            // extras need this fragment's class loader so the app's TRBaseUserEntry parcelable can
            // be rebuilt.
            Intent intent = getArguments().getParcelable("intent");
            if (intent != null) {
                intent.setExtrasClassLoader(getClass().getClassLoader());

                try {
                    baseUserEntry = intent.getParcelableExtra("baseUserEntry");
                } catch (Exception  e1) {
                    e1.printStackTrace();
                }
                userId = baseUserEntry.getUserId();
            }
        }

        // Registration lets handleEvent receive SimpleData posts; onDestroy undoes it.
        SharedClient.getClient().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first because initListeners uses the views it looks up; initViews
        // also starts the first user-info request.
        rootView = inflater.inflate(R.layout.e5, container, false);

        initViews();
        initListeners();

        return rootView;
    }

    private void initViews() {
        backView = rootView.findViewById(R.id.h5);
        moreView = rootView.findViewById(R.id.j1);
        // The more menu is hidden when there is no user id or when the page shows the logged-in
        // user's own profile.
        moreView.setVisibility(StringUtils2.isBlankOrNull(userId) || userId.equals(UserSession.getUserId()) ? View.GONE : View.VISIBLE);

        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.c7);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.k);

        userNameView = (TextView) rootView.findViewById(R.id.rx);
        userNameView.setText("");
        userNameView.setBackground(null);
        avatarView = (TRImageView) rootView.findViewById(R.id.h3);
        followCountView = (TextView) rootView.findViewById(R.id.s_);
        likesCountView = (TextView) rootView.findViewById(R.id.sf);
        fansCountView = (TextView) rootView.findViewById(R.id.s7);
        followsLayout = (LinearLayout) rootView.findViewById(R.id.k5);
        fansLayout = (LinearLayout) rootView.findViewById(R.id.k4);
        heartsLayout = (LinearLayout) rootView.findViewById(R.id.k6);
        bioView = (TextView) rootView.findViewById(R.id.sg);
        refreshLayout = (TRVpSwipeRefreshLayout) rootView.findViewById(R.id.q3);
        followButton = rootView.findViewById(R.id.rb);
        followButton.setVisibility(View.VISIBLE);
        // Pull to refresh reloads both post lists with the current profile and then refetches the
        // profile.
        refreshLayout.setOnRefreshListener(new TRSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPostFragments();
                loadUserInfo();
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.xn);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.q8);
        postsTab = (LinearLayout) tabLayout.findViewById(R.id.jn);
        likesTab = (LinearLayout) tabLayout.findViewById(R.id.jl);
        postsIndicator = tabLayout.findViewById(R.id.qg);
        likesIndicator = tabLayout.findViewById(R.id.qh);
        postsIcon = (ImageView) tabLayout.findViewById(R.id.qb);
        likesIcon = (ImageView) tabLayout.findViewById(R.id.q9);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.rd);
        toolbar.setTitle("");
        initViewPager(rootView);
        // The passed-in summary is painted first, then loadUserInfo replaces it with the server
        // copy.
        showBaseUserInfo();
        loadUserInfo();
    }
    private void showBaseUserInfo() {
        // Returns when no summary was passed or the views have not been looked up yet.
        if (baseUserEntry == null || avatarView == null || bioView == null) return;

        avatarView.setImageUrl(baseUserEntry.getUserAvatar(), R.drawable.pa, R.drawable.pa);
        avatarView.setCircle();
        userNameView.setText(baseUserEntry.getUserName());
        // An empty description shows R.string.ga after the "Bio:" prefix.
        bioView.setText("Bio:"+(StringUtils2.isBlankOrNull( baseUserEntry.getUserDesc()) ? activity.getString(R.string.ga) : baseUserEntry.getUserDesc()));
        // The follow state comes from FollowCache's record rather than from a response, so it can
        // show before any request completes.
        FollowButtonHelper.getInstance().setFollowState(FollowCache.getFollowStatus(baseUserEntry.getUserId()), followButton);

        // The own-profile check needs a non-blank session user id; with a blank one the button
        // stays visible.
        if (!StringUtils2.isBlankOrNull(UserSession.getUserId()) && baseUserEntry.getUserId().equals(UserSession.getUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }



    private void initViewPager(View view) {
        String[] titleArray = {
                getString(R.string.i8),getString(R.string.gl)};

        fragments = new ArrayList<Fragment>();
        // homeFragment (type 16) and likeFragment (type 17) are the two pages; in RTL the list
        // order is reversed, so likeFragment takes index 0.
        TRSettingPostFragment homeFragment = createPostFragment(16);
        TRSettingPostFragment likeFragment = createPostFragment(17);

        if (activity.isRtl()) {
            fragments.add(likeFragment);
            fragments.add(homeFragment);
        } else {
            fragments.add(homeFragment);
            fragments.add(likeFragment);
        }
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titleArray);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // Marks the initial tab; this also pauses the shared video player and records a show
        // event.
        selectTab(0);
    }

    private void initListeners() {
        heartsLayout.setOnClickListener(clickListener);
        followsLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        postsTab.setOnClickListener(clickListener);
        likesTab.setOnClickListener(clickListener);

        collapsingToolbar.setTitleEnabled(false);
        // Drives pull-to-refresh and the avatar's size and position from the app bar's state;
        // refresh is allowed only while fully expanded.
        appBarLayout.addOnOffsetChangedListener(new TRAppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
                refreshLayout.setEnabled(state == State.EXPANDED);
                if (state == State.EXPANDED) {
                    Logger.debug(TAG, "State.EXPANDED");
                    if (activity != null) {
                        activity.setTransparentStatusBar(true);
                    }
                    // Expanded endpoint: an 80dp avatar, 92dp top margin and 10dp start margin.
                    RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                    p1.height = MiscUtils.dp2px(getContext(), 80);
                    p1.width  = MiscUtils.dp2px(getContext(), 80);
                    p1.setMargins(0,MiscUtils.dp2px(getContext(),92),0,0);
                    p1.setMarginStart(MiscUtils.dp2px(getContext(),10));
                    avatarView.setLayoutParams(p1);
                } else if (state == State.COLLAPSED) {
                    Logger.debug(TAG, "State.COLLAPSED");
                    if (activity != null) {
                        activity.setTransparentStatusBar(false);
                    }

                    // This own-profile check reads baseUserEntry rather than userEntry.
                    if (!StringUtils2.isBlankOrNull(UserSession.getUserId()) && baseUserEntry.getUserId().equals(UserSession.getUserId())) {
                        followButton.setVisibility(View.GONE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                    }
                    // Collapsed endpoint: a 30dp avatar, 33dp top margin and 48dp start margin.
                    RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                    p1.height = MiscUtils.dp2px(getContext(), 30);
                    p1.width  = MiscUtils.dp2px(getContext(), 30);
                    p1.setMargins(0,MiscUtils.dp2px(getContext(),33),0,0);
                    p1.setMarginStart(MiscUtils.dp2px(getContext(),48));
                    avatarView.setLayoutParams(p1);
                } else {
                    // offsetRate runs from 0 when expanded to 1 when collapsed. For an offset of
                    // -100 and a scroll range of 200 it is 0.5: bio alpha 0.5, avatar 80 - 25 =
                    // 55dp, top margin 92 - 29.5 = 62.5dp, start margin 10 + 19 = 29dp. At 1 these
                    // give 30, 33 and 48, matching the collapsed values.
                    float offsetRate = (float) Math.abs(offset) / (float) appBarLayout.getTotalScrollRange();
                    Logger.debug(TAG, "State.IDLE");
                    bioView.setAlpha(1 - offsetRate);

                    // Interpolate the avatar's size and position while scrolling
                    RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                    p1.height = MiscUtils.dp2px(getContext(), 80 - 50 * offsetRate);
                    p1.width  = MiscUtils.dp2px(getContext(),  80 - 50 *  offsetRate);
                    p1.setMargins(0,MiscUtils.dp2px(getContext(),92 - 59 *offsetRate),0,0);
                    p1.setMarginStart(MiscUtils.dp2px(getContext(),10 + 38 *offsetRate));
                    avatarView.setLayoutParams(p1);
                }
            }
        });
    }

    /**
     * Without a network it shows R.string.ha and stops the spinner; otherwise the spinner runs
     * until userInfoCallback stops it.
     */
    public void loadUserInfo() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, activity.getString(R.string.ha));
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        ServerApi.getUserInfo(activity, userId, userInfoCallback);
    }

    /**
     * Asks each TRSettingPostFragment page to load again with loadData(true, false); does nothing
     * until a full profile has loaded.
     */
    private void refreshPostFragments() {
        if (userEntry == null || viewPager == null) {
            return;
        }

        if (null != pagerAdapter && null != fragments) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof TRSettingPostFragment) {
                    TRSettingPostFragment settingPostFragment =
                            (TRSettingPostFragment) fragments.get(i);
                    settingPostFragment.loadData(true, false);
                }
            }
        }
    }

    /**
     * Null input gives a null entry, which later makes showUserInfo skip repainting.
     */
    private TRUserEntry parseUserEntry(JSONObject object) {
        if (object == null) {
            return null;
        }

        TRUserEntry entry = new TRUserEntry(object);
        return entry;
    }

    private void showUserInfo() {
        // Unlike showBaseUserInfo, this also fills the three counts through
        // StringUtils2.formatCount, and its own-profile check compares with the session id without
        // the blank-id test.
        if (userEntry == null || avatarView == null || fansCountView == null || likesCountView == null || bioView == null) return;

        avatarView.setImageUrl(userEntry.getUserAvatar(), R.drawable.pa, R.drawable.pa);
        avatarView.setCircle();
        userNameView.setText(userEntry.getUserName());
        fansCountView.setText(StringUtils2.formatCount(userEntry.mFansCount));
        followCountView.setText(StringUtils2.formatCount(userEntry.mFollowCount));
        likesCountView.setText(StringUtils2.formatCount(userEntry.mTotalLikes));
        bioView.setText(StringUtils2.isBlankOrNull( userEntry.mIntroduce) ? "Bio:"+activity.getString(R.string.ga) : "Bio:"+userEntry.mIntroduce);
        FollowButtonHelper.getInstance().setFollowState(FollowCache.getFollowStatus(userEntry.getUserId()), followButton);

        if (userEntry.getUserId().equals(UserSession.getUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called through the Otto bus for each SimpleData post while registered. Code 111 recomputes
     * follow-button visibility against the session user; codes 104, 105 and 112 only set
     * needRefreshFollow, leaving the redraw to onResume.
     */
    @com.squareup.otto.Subscribe
    public void handleEvent(SimpleData data) {
        if (data == null) {
            return;
        }
        if (data.getCode() == 111) {
            if (!StringUtils2.isBlankOrNull(UserSession.getUserId()) && baseUserEntry.getUserId().equals(UserSession.getUserId())) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        } else if (data.getCode() == 105 || data.getCode() == 104) {
            needRefreshFollow = true;
        } else if (data.getCode() == 112) {
            needRefreshFollow = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stays set until a full profile exists, then the button is redrawn once from
        // FollowCache and the flag is cleared.
        if (needRefreshFollow && userEntry != null) {
            FollowButtonHelper.getInstance().setFollowState(FollowCache.getFollowStatus(userEntry.getUserId()), followButton);
            needRefreshFollow = false;
        }
    }

    @Override
    public void onDestroy() {
        // Only callbacks and messages queued with this fragment as token are removed from the
        // shared main handler.
        if (CallDispatcher.mainHandler != null) {
            CallDispatcher.mainHandler.removeCallbacksAndMessages(this);
        }
        // cancelByContext is given the activity, then the bus registration from onCreate is
        // dropped and userInfoCallback is cleared.
        CallDispatcher.cancelByContext(activity);
        SharedClient.getClient().unregister(this);
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        userInfoCallback = null;
        super.onDestroy();
    }

    /**
     * The user id is set only when non-empty, so a page created without one keeps whatever default
     * TRSettingPostFragment has.
     */
    private TRSettingPostFragment createPostFragment(int type) {
        TRSettingPostFragment postFragment = new TRSettingPostFragment();
        postFragment.setCurrentPageType(type);
        if (!TextUtils.isEmpty(userId)) {
            postFragment.setUserId(userId);
        }
        return postFragment;
    }

    /**
     * Updates the tab strip for a pager position. Positions are matched against flipForRtl(0) for
     * the posts tab and flipForRtl(1) for the likes tab, the same mapping the tab clicks use. Any
     * position other than the posts one records the likes show event.
     */
    private void selectTab(int position) {
        if (activity == null) {
            return;
        }

        // Pause playback whenever the tab changes
        VideoPlayerManager.getInstance().pausePlayer();

        int video = activity.flipForRtl(0);
        int image = activity.flipForRtl(1);

        postsIndicator.setVisibility(position == video ? View.VISIBLE : View.INVISIBLE);
        likesIndicator.setVisibility(position == image ? View.VISIBLE : View.INVISIBLE);
        postsIcon.setSelected(position == video);
        likesIcon.setSelected(position == image);

        if (video == position) {
            SettingStats.trackSetting("user_profile_post_show");
        } else {
            SettingStats.trackSetting("user_profile_likes_show");
        }
    }

    /**
     * Builds the popup once; its single item has id 1 and opens the report screen for userId.
     */
    private void showMoreMenu(View view) {
        if (activity == null || view == null) return;

        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity, view);
            // PopupMenu.setGravity exists from API 23, so older versions keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= 23) {
                popupMenu.setGravity(Gravity.END);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 1) {
                        ActivityNavigator.startReportUserActivity(activity, userId);
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
            popupMenu.getMenu().add(0, 1, 0, TRApplication.getInstance().getString(R.string.jx));
        }
        popupMenu.show();
    }
}
