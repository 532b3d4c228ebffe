/*
 * Shows a post's photos as a full-screen paged list and keeps the overlay controls for author,
 * like, comment, share, save and page count in step with the settled page. onCreate seeds
 * photoInfos from the launching post and hands that same list to the adapter. It then pages
 * further posts from the server with a cursor and appends their photos to the list. Page settles
 * update pageIndex, re-render the overlay and trigger more loading near the end. Bus events and
 * download callbacks change the current entry or attachment and re-render; save and share wait for
 * storage permission and resume in onRequestPermissionsResult.
 */
package com.milavia.joga.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.api.ServerApi;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.db.PostCache;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPhotoInfo;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.adapter.PhotoAdapter;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.dialog.TRDownImageDialog;
import com.milavia.joga.dialog.TRMoreDialog;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.AnimationHelper;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.helper.ShareAppManager;
import com.milavia.joga.helper.StyledClickableSpan;
import com.milavia.joga.helper.TagLinkMovementMethod;
import com.milavia.joga.manager.TRPageScrollLayoutManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRImageProgressView;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives every overlay click itself through onClick, which picks the handler by view id.
 */
public class TRPhotoActivity extends TRBaseActivity implements View.OnClickListener {

    private View guideView;
    private View guideHand;
    private View heartView;
    private TRImageView avatarView;
    private TextView userNameView;
    private View backButton;
    private ImageView moreButton;
    private View shareButton;
    private View likeButton;
    private ImageView likeIconView;
    private TextView likesCountView;
    private View commentButton;
    private View followButton;
    private View saveButton;
    private TextView commentsCountView;
    private TextView sharesCountView;
    private TextView contentView;
    private TextView pageCounterView;
    private TRImageProgressView downloadProgressView;
    private RecyclerView photoList;
    private PhotoAdapter adapter;
    private TRPageScrollLayoutManager layoutManager;
    /**
     * Post kept while the storage permission request with code 16065 is pending, so that
     * onRequestPermissionsResult can call sharePost again with it.
     */
    private TRPostContentEntry pendingShareEntry;
    /**
     * Photo kept while the storage permission request with code 16062 is pending, so that
     * onRequestPermissionsResult can call saveImage again with it.
     */
    private TRPhotoInfo pendingSaveInfo;
    private TRMoreDialog moreDialog;
    /**
     * Looping hand animation of the swipe guide; it repeats without end, so the back press, the
     * guide tap and onDestroy cancel it.
     */
    private AnimatorSet guideAnimator;
    /**
     * Flat list of the photos of every loaded post, in load order; the adapter is given this same
     * list and pageIndex indexes into it.
     */
    private List<TRPhotoInfo> photoInfos = new ArrayList<>();

    private long postId;
    /**
     * Server paging cursor, null on the first request and replaced by each successful response
     * before the next request.
     */
    private String mark;
    /**
     * When set, comment taps leave through onBackPressed instead of starting a new detail
     * activity.
     */
    private boolean fromDetail;
    /**
     * Set by the "More" span click so that the content view's own click, which fires on the same
     * tap, does not open comments; that click clears it again.
     */
    private boolean expanded;
    /**
     * True while the settled page is the adapter's final item (itemCount - 1). Controls stay
     * hidden while it holds, and a load that adds photos resets it.
     */
    private boolean lastPage;
    /**
     * Once set, loadArticlePosts returns at once and updateFooterState forces every footer state
     * to 24.
     */
    private boolean noMore;
    private int likedColor;
    private int unlikedColor;
    /**
     * Page to open on; the first onResume scrolls to it and then sets it to -1, so later resumes
     * keep the user's page.
     */
    private int initialPosition;
    protected int primaryColor;
    /**
     * Index into photoInfos of the settled page; it starts at the requested position and is moved
     * by pageScrollListener.
     */
    private int pageIndex;
    /**
     * Stops overlapping requests; both the success and the failure callback clear it.
     */
    private boolean loading;
    /**
     * Highest pageIndex that getCurPhotoInfo has returned a photo for; onDestroy reports it to the
     * stats and use-time trackers.
     */
    private int maxPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoTitleFullscreen();
        setTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        // Registering on the shared bus lets handleEvent receive SimpleData messages; onDestroy
        // unregisters.
        SharedClient.getClient().register(this);
        setContentView(R.layout.ea);
        // Order matters: readIntentData fills photoInfos before setupPageList gives that list to
        // the adapter, then updatePostInfo draws the overlay for the first page and
        // loadArticlePosts starts fetching more.
        readIntentData();
        initViews();
        setupPageList();
        updatePostInfo();
        loadArticlePosts();
    }

    private void readIntentData() {
        primaryColor = ContextCompat.getColor(this, R.color.bo);
        // Download callbacks begin here and stop in onDestroy; they update the attachments of
        // photos in photoInfos.
        DownloadManager.getInstance().addListener(downloadListener);

        likedColor = ContextCompat.getColor(TRApplication.getInstance(), R.color.dd);
        unlikedColor = ContextCompat.getColor(TRApplication.getInstance(), R.color.dl);
        fromDetail = getIntent().getBooleanExtra("fromDetail", false);
        initialPosition = getIntent().getIntExtra("position", 0);

        // The postContentEntry extra is read and used with no null check; its photos become the
        // first pages.
        TRPostContentEntry entry = getIntent().getParcelableExtra("postContentEntry");
        List<TRPhotoInfo> infos = entry.getImageInfoList();
        // For a single-photo post, the attachment URL is swapped for the article thumbnail when
        // the thumbnail is not blank and the photo has an attachment.
        if (infos.size() == 1) {
            TRPhotoInfo photoInfo = infos.get(0);
            String thumbnail = entry.getImageTextEntry().getArticleInfo().getArticleThumbnail();
            if (!StringUtils2.isBlankOrNull(thumbnail) && photoInfo.getAttachment() != null) {
                photoInfo.getAttachment().setUrl(thumbnail);
            }
        }
        photoInfos.clear();
        photoInfos.addAll(infos);

        // Starting pageIndex at the requested position lets getCurPhotoInfo return that photo
        // before any page has settled.
        pageIndex = initialPosition;
        postId = entry.getPostId();
    }

    private void initViews() {
        guideView = findViewById(R.id.m5);
        guideHand = findViewById(R.id.m6);
        heartView = findViewById(R.id.o6);
        avatarView = (TRImageView) findViewById(R.id.lf);
        userNameView = (TextView) findViewById(R.id.m7);
        backButton = findViewById(R.id.lg);
        moreButton = (ImageView) findViewById(R.id.m3);
        shareButton = findViewById(R.id.m1);
        likeButton = findViewById(R.id.lz);
        likeIconView = (ImageView) findViewById(R.id.ll);
        likesCountView = (TextView) findViewById(R.id.m2);
        followButton = findViewById(R.id.lj);
        commentButton = findViewById(R.id.ly);
        commentsCountView = (TextView) findViewById(R.id.lh);
        sharesCountView = (TextView) findViewById(R.id.m4);
        saveButton = findViewById(R.id.m0);
        downloadProgressView = (TRImageProgressView) findViewById(R.id.lm);
        pageCounterView = (TextView) findViewById(R.id.ln);
        contentView = (TextView) findViewById(R.id.li);
        guideView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    private void setupPageList() {
        photoList = (RecyclerView) findViewById(R.id.le);
        disableItemAnimation(photoList);
        layoutManager = new TRPageScrollLayoutManager(this);
        adapter = new PhotoAdapter(this, photoInfos);
        // The adapter shares photoInfos and reports photo taps, footer retries and swipe checks
        // back to adapterListener.
        adapter.setListener(adapterListener);
        photoList.setAdapter(adapter);
        layoutManager.setPageListener(pageScrollListener);
        layoutManager.attach(photoList, 0, 45, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is drawn again on every resume, so changes to the entry made while the
        // activity was paused appear.
        updatePostInfo();
        // The initial scroll runs only once; an exception from scrolling is swallowed and the
        // position is still cleared.
        if (initialPosition >= 0) {
            try {
                photoList.scrollToPosition(initialPosition);
                layoutManager.setStartPage(initialPosition);
            } catch (Exception e) {
            }
            initialPosition = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request codes match the ones saveImage (16062) and sharePost (16065) pass to
        // checkStoragePermissions; the pending item is retried only when every permission was
        // granted.
        if (requestCode == 16062
                && PermissionHelper.allGranted(grantResults, permissions)) {
            saveImage(pendingSaveInfo);
        } else if (requestCode == 16065
                && PermissionHelper.allGranted(grantResults, permissions)) {
            sharePost(pendingShareEntry);
        }
    }

    @Override
    public void onBackPressed() {
        // While the swipe guide is visible, back only dismisses it and stops its animation instead
        // of leaving the screen.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // maxPageIndex is reported here as the count of photos read.
        HomeStats.trackImageClickNum(maxPageIndex);
        UseTimeTracker.getInstance().addPhotoReadNum(maxPageIndex);
        SharedClient.getClient().unregister(this);
        DownloadManager.getInstance().removeListener(downloadListener);
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        super.onDestroy();
    }

    private void loadArticlePosts() {
        // Nothing is requested when the list is exhausted, a request is in flight, or there is no
        // network; in the last case no callback runs and loading stays false.
        if (noMore || loading || !NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            return;
        }
        loading = true;
        // The request is identified by the launching postId and the current cursor, so each call
        // fetches the page after the last one loaded.
        ServerApi.getArticleMarks(this, postId, mark, new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                loading = false;
                // A null response or a null JSON body only clears loading; the footer is left
                // untouched.
                if (response == null || response.toJson() == null) {
                    return;
                }
                // Code 1000 is handled as success; any other code changes the footer only when the
                // user is on the last page.
                if (response.getCode() == 1000) {
                    onArticlePostsLoaded(response.toJson());
                } else if (lastPage) {
                    updateFooterState(23);
                }
            }

            @Override
            public void post(ApiResponse response) {
                super.post(response);
                loading = false;
                AppState.logPhoto("pullArticleCategoryPostList onError " + response.getMessage());
                if (lastPage) {
                    updateFooterState(23);
                }
            }
        });
    }

    private void onArticlePostsLoaded(JSONObject data) {
        if (data == null) {
            return;
        }
        // The new cursor is stored before parsing, and "next" decides below whether more pages
        // exist.
        mark = data.optJSONObject("data").optString("mark");
        String next = data.optJSONObject("data").optString("next");
        AppState.logPhoto("pullArticleCategoryPostList onSuccess " + data);
        // Each post's photos are flattened in order into one batch, so one post with three images
        // adds three pages.
        List<TRPostContentEntry> entries = TRPostContentEntry.parseArray(data, true);
        List<TRPhotoInfo> list = new ArrayList<>();
        for (TRPostContentEntry entry : entries) {
            List<TRPhotoInfo> imageInfoList = entry.getImageInfoList();
            list.addAll(imageInfoList);
        }
        // If photos arrived while the user sat on the last page, controls come back and the footer
        // is set to 21; "no" as next ends paging.
        if (list.size() > 0) {
            if (lastPage) {
                lastPage = false;
                setControlsVisible(!lastPage);
                updateFooterState(21);
            }
            if ("no".equals(next)) {
                noMore = true;
                updateFooterState(24);
            }
        } else {
            // An empty batch with next "yes" requests again at once and leaves the list untouched;
            // loading was already cleared by the callback, so the new request is not blocked.
            if ("yes".equals(next)) {
                loadMoreOrShowError();
                return;
            } else {
                noMore = true;
                updateFooterState(24);
            }
        }
        // The insert starts at the old size: with 10 photos loaded and 5 new ones this calls
        // notifyItemRangeInserted(10, 5). If that throws, the whole list is refreshed instead.
        int insertPosition = photoInfos.size();
        photoInfos.addAll(list);
        adapter.setPhotos(photoInfos);
        try {
            adapter.notifyItemRangeInserted(insertPosition, list.size());
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
        }
        // Drawn again because pageIndex may now point at a newly added photo instead of past the
        // end.
        updatePostInfo();
    }

    private void updatePostInfo() {
        // getCurPhotoInfo also raises maxPageIndex; a null result means pageIndex is outside
        // photoInfos, and nothing is drawn.
        TRPhotoInfo photoInfo = getCurPhotoInfo();
        AppState.logPhoto("updatePostInfo " + photoInfo);
        if (photoInfo == null) {
            return;
        }
        // Controls are hidden while lastPage holds and shown otherwise.
        setControlsVisible(!lastPage);
        TRPostContentEntry entry = photoInfo.getPostContentEntry();
        if (entry != null) {
            // Each render writes the current entry to PostCache.
            PostCache.save(entry, 11);
            sharesCountView.setText(MiscUtils.formatCountDecimal(entry.getSharesCount()));
            // Like status 1 is the liked state, matching toggleLike's flip, and picks both the
            // icon and the count colour.
            likeIconView.setImageResource(entry.getLikeStatus() == 1 ? R.drawable.o6 : R.drawable.o8);
            likesCountView.setText(MiscUtils.formatCountDecimal(entry.getLikesCount()));
            likesCountView.setTextColor(entry.getLikeStatus() == 1 ? likedColor : unlikedColor);
            commentsCountView.setText(MiscUtils.formatCountDecimal(entry.getCommentsCount()));

            String userId = null;
            String userName = "";
            TRBaseUserEntry user = entry.getUserEntry();
            if (user != null) {
                // The avatar is decoded at 32dp square, so a density of 3.0 gives 96 by 96 pixels.
                avatarView.setImageUrl(new ResizeOptions((int) (32.0F * displayMetrics.density),
                                (int) (32.0F * displayMetrics.density)), user.getUserAvatar(),
                        R.drawable.pa, R.drawable.pa);
                avatarView.setCircle();
                userName = user.getUserName();
                userId = user.getUserId();
            }
            userNameView.setText(userName);
            String currentUserId = UserSession.getUserId();
            // The follow button is hidden only when the post's author is the logged-in user; with
            // no user entry, userId stays null and the button shows.
            if (currentUserId != null && currentUserId.equals(userId)) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            if (userId != null) {
                FollowButtonHelper.getInstance()
                        .setFollowState(FollowCache.getFollowStatus(userId), followButton);
            }
            // Post text is clamped to two lines with an expanding "More".
            setClampedText(contentView, entry, 2);
        }
        updateDownloadState(photoInfo);
        if (pageCounterView != null) {
            pageCounterView.setText(formatPageIndex(photoInfo));
        }
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        setViewVisible(backButton, visibility);
        setViewVisible(avatarView, visibility);
        setViewVisible(userNameView, visibility);
        setViewVisible(shareButton, visibility);
        setViewVisible(likeButton, visibility);
        setViewVisible(commentButton, visibility);
        setViewVisible(saveButton, visibility);
        setViewVisible(followButton, visibility);
        setViewVisible(userNameView, visibility);
        setViewVisible(moreButton, visibility);
        setViewVisible(contentView, visibility);
        setViewVisible(pageCounterView, visibility);
    }

    private void setViewVisible(View view, int visibility) {
        MiscUtils.setVisibilitySafe(view, visibility);
    }

    private void updateDownloadState(TRPhotoInfo photoInfo) {
        if (photoInfo == null) {
            return;
        }
        TRImageTextEntry.Attachment attachment = photoInfo.getAttachment();
        if (attachment == null) {
            return;
        }
        // Download status 1 turns on the second indicator and the o5 icon; 3 and 2 have their own
        // icons, and any other status, 0 included, shows the default icon.
        downloadProgressView.setShowSecond(attachment.getDownStatus() == 1);
        downloadProgressView.setProgressDelay(attachment.getProgress(), -1L);
        if (attachment.getDownStatus() == 3) {
            downloadProgressView.setImageResource(R.drawable.o4);
        } else if (attachment.getDownStatus() == 1) {
            downloadProgressView.setImageResource(R.drawable.o5);
        } else if (attachment.getDownStatus() == 2) {
            downloadProgressView.setImageResource(R.drawable.lo);
        } else {
            downloadProgressView.setImageResource(R.drawable.o3);
        }
    }

    public TRPhotoInfo getCurPhotoInfo() {
        TRPhotoInfo photoInfo = null;
        // Returns null when pageIndex is outside photoInfos; all callers treat null as nothing to
        // act on.
        if (pageIndex >= 0 && pageIndex < photoInfos.size()) {
            photoInfo = photoInfos.get(pageIndex);
            if (maxPageIndex <= pageIndex) {
                maxPageIndex = pageIndex;
            }
        }
        AppState.logPhoto(" getCurPhotoInfo = " + photoInfo + " mPageIndex = " + pageIndex
                + " ; size = " + photoInfos.size());
        return photoInfo;
    }

    private void loadMoreOrShowError() {
        // Online, a load starts and the footer shows 21; offline, 23 is requested, which
        // updateFooterState turns into 22 because the network check fails again.
        if (NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            loadArticlePosts();
            updateFooterState(21);
        } else {
            updateFooterState(23);
        }
    }

    private String formatPageIndex(TRPhotoInfo photoInfo) {
        // The text is blank for single-photo posts; for position 2 of 5 the int sum runs first, 2
        // + 1 = 3, which gives "3 /5".
        if (photoInfo != null && photoInfo.getTotalCount() > 1) {
            return photoInfo.getPosition() + 1 + " /" + photoInfo.getTotalCount();
        }
        return "";
    }

    private void updateFooterState(int state) {
        // noMore overrides any requested state with 24 before the offline check, so 24 wins over
        // 22.
        if (noMore) {
            state = 24;
        }
        if (adapter != null) {
            if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())
                    && state == 23) {
                state = 22;
            }
            adapter.setStatus(state);
        }
    }

    @Override
    public void onClick(View v) {
        // The current entry is resolved once; each handler returns early when it is null.
        TRPhotoInfo photoInfo = getCurPhotoInfo();
        TRPostContentEntry entry = null;
        if (photoInfo != null) {
            entry = photoInfo.getPostContentEntry();
        }
        switch (v.getId()) {
            case R.id.lf:
            case R.id.m7:
                onAvatarClick(entry);
                return;
            case R.id.lg:
                onBackPressed();
                return;
            // A tap on the text opens the detail screen unless the same tap hit the "More" span,
            // which set expanded first; the flag is cleared either way.
            case R.id.li:
                if (!expanded) {
                    openComments(entry, false);
                }
                expanded = false;
                return;
            case R.id.lj:
                onFollowClick(v, entry);
                return;
            case R.id.ly:
                openComments(entry, true);
                return;
            case R.id.lz:
                toggleLike(entry);
                return;
            case R.id.m0:
                saveImage(photoInfo);
                ActiveStats.trackActive("img_save_click");
                ActiveStats.trackActive("save_click");
                return;
            case R.id.m1:
                sharePost(entry);
                return;
            case R.id.m3:
                showMoreDialog(entry);
                return;
            // A tap on the guide dismisses it and scrolls to the next page. It also calls the page
            // listener directly, so pageIndex and the overlay update without waiting for the
            // scroll to settle.
            case R.id.m5:
                if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                    guideView.setVisibility(View.GONE);
                    if (guideAnimator != null) {
                        guideAnimator.cancel();
                    }
                    photoList.smoothScrollToPosition(pageIndex + 1);
                    pageScrollListener.onPageSettled(pageIndex + 1, layoutManager.getPageCount());
                }
                return;
            default:
                return;
        }
    }

    private void onAvatarClick(TRPostContentEntry entry) {
        if (entry == null) {
            return;
        }
        // While the base class's pending flag is set, a second personal page is not launched by
        // repeated taps.
        if (!getPendingFlag()) {
            ActivityNavigator.startPersonalPageActivity(this, entry.getUserEntry());
            setPendingFlag(true);
        }
    }

    private void onFollowClick(View view, TRPostContentEntry entry) {
        if (entry == null) {
            return;
        }
        // Stops when requireLogin returns false.
        if (!requireLogin()) {
            return;
        }
        if (UserSession.isLoggedIn()) {
            // The button first shows the state after the toggle: a followed author gets state 2,
            // an unfollowed one state 1. FollowCache then flips the relation.
            if (entry.getUserEntry().isFollowed()) {
                FollowButtonHelper.getInstance().setFollowState(2, view);
            } else {
                FollowButtonHelper.getInstance().setFollowState(1, view);
            }
            FollowCache.toggleFollow(this, entry.getUserEntry(), null);
            // Event 112 goes to other subscribers; handleEvent here skips code 112.
            SimpleData data = new SimpleData(112);
            SharedClient.getClient().post(data);
            FollowButtonHelper.getInstance().playAnimation(view);
        } else {
            UserSession.showLoginDialog(this, view);
        }
    }

    private void showMoreDialog(TRPostContentEntry entry) {
        if (entry == null) {
            return;
        }
        Bundle arguments = new Bundle();
        moreDialog = new TRMoreDialog();
        arguments.putString("authorName", entry.getUserEntry().getUserName());
        arguments.putLong("contentId", entry.getPostId());
        arguments.putInt("contentType", entry.getDataType());
        arguments.putParcelable("postContentEntry", entry);
        moreDialog.setArguments(arguments);
        moreDialog.show(getSupportFragmentManager(), "share");
        ActiveStats.trackActive("post_more_click");
    }

    private void sharePost(TRPostContentEntry entry) {
        if (entry == null) {
            return;
        }
        // The share link is built from the stored share domain, or from a fixed share page when
        // that is blank, plus the post id and the type name; the description names the author.
        String shareHome = PreferenceStore.getShareDomain();
        String downloadHome = getString(R.string.kr,
                StringUtils2.isBlankOrNull(shareHome) ? "http://web.sharehost.example/share.html" : shareHome,
                entry.getPostId(), ShareAppManager.getInstance().getShareTypeName(entry.getDataType()));
        String description = getString(R.string.kq, entry.getUserEntry().getUserName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without a WhatsApp entry, sharing falls back to the more dialog; with one, the share is
        // recorded unless the permission check returns early.
        TRShareAppEntry wa = ShareAppManager.getInstance().getWhatsAppEntry();
        if (wa != null) {
            // Image posts go through the download dialog and need storage permission first; other
            // types send a text intent straight to the WhatsApp component.
            if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
                if (!PermissionHelper.checkStoragePermissions(this, 16065)) {
                    pendingShareEntry = entry;
                    return;
                }
                TRDownImageDialog dialog = new TRDownImageDialog();
                Bundle arguments = new Bundle();
                arguments.putParcelable("postContentEntry", entry);
                arguments.putString("shareDescription", description);
                arguments.putString("shareUrl", downloadHome);
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), "down");
            } else {
                intent.setComponent(new ComponentName(wa.pkgName, wa.appLauncherClassName));
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", description + '\n' + downloadHome);
                Intent.createChooser(intent, "title");
                startActivity(intent);
            }
            ShareAppManager.getInstance()
                    .recordShare(TRApplication.getInstance(), entry.getPostId(), entry.getDataType());
        } else {
            showMoreDialog(entry);
        }
    }

    private void toggleLike(TRPostContentEntry entry) {
        if (entry == null) {
            return;
        }
        if (!requireLogin()) {
            return;
        }
        // The heart animation plays only when the post is about to become liked.
        if (entry.getLikeStatus() != 1) {
            AnimationHelper.showDualIconAnimation(heartView);
        }
        // Status 1 becomes 2 and any other status, 0 included, becomes 1; the count then moves by
        // +1 to liked or -1 away, so status 2 with 10 likes becomes status 1 with 11.
        entry.setLikeStatus(entry.getLikeStatus() == 1 ? 2 : 1);
        entry.setLikesCount(entry.getLikesCount() + (entry.getLikeStatus() != 1 ? -1 : 1));
        CollectLikeCache.setLike(this, entry, UserSession.isLoggedIn());
        ActiveStats.trackActive("like_click");
        // Event 132 carries postId, data type, count and status in that order. handleEvent in this
        // activity also receives it and applies the same values again.
        SimpleData data = new SimpleData(132);
        data.setArgs(new Object[] { entry.getPostId(), entry.getDataType(), entry.getLikesCount(),
                entry.getLikeStatus() });
        SharedClient.getClient().post(data);
        updatePostInfo();
    }

    private void openComments(TRPostContentEntry entry, boolean showComment) {
        if (entry == null) {
            return;
        }
        // When opened from the detail screen, this leaves through onBackPressed; otherwise it
        // starts the detail activity unless the pending flag is set.
        if (fromDetail) {
            onBackPressed();
        } else if (!getPendingFlag()) {
            // The extras tell the detail screen that it came from photos and whether to open on
            // the comments.
            Intent intent = new Intent();
            intent.putExtra("fromPhoto", true);
            intent.putExtra("fromComment", showComment);
            ActivityNavigator.startPostDetailActivity(this, intent, entry);
            setPendingFlag(true);
        }
    }

    private void saveImage(TRPhotoInfo photoInfo) {
        // A missing photo or attachment only shows a toast.
        if (photoInfo == null || photoInfo.getAttachment() == null) {
            ToastUtils.showToast(TRApplication.getInstance(),
                    TRApplication.getInstance().getString(R.string.cb));
            return;
        }
        // Without storage permission the photo is parked in pendingSaveInfo and the grant callback
        // retries this method.
        if (!PermissionHelper.checkStoragePermissions(this, 16062)) {
            pendingSaveInfo = photoInfo;
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            ToastUtils.showToast(TRApplication.getInstance(),
                    TRApplication.getInstance().getString(R.string.ha));
            return;
        }
        TRImageTextEntry.Attachment attachment = photoInfo.getAttachment();
        // Status 0 or 2 starts a download of this photo's position within its post; 1 and 3 each
        // show their own toast, and any other status does nothing.
        if (attachment.getDownStatus() == 0 || attachment.getDownStatus() == 2) {
            DownloadManager.getInstance()
                    .downloadPost(photoInfo.getPostContentEntry(), photoInfo.getPosition());
        } else if (attachment.getDownStatus() == 1) {
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g4);
        } else if (attachment.getDownStatus() == 3) {
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g5);
        }
    }

    TRPageScrollLayoutManager.PageSettledListener pageScrollListener = new TRPageScrollLayoutManager.PageSettledListener() {
        @Override
        public void onPageSettled(int page, int itemCount) {
            // A page is the last one when it is the adapter's final item. There controls are
            // hidden and loading or an error footer follows.
            pageIndex = page;
            AppState.logPhoto("onPageChange index = " + page + " itemCount = " + itemCount);
            lastPage = page == itemCount - 1;
            if (lastPage) {
                setControlsVisible(!lastPage);
                if (adapter != null) {
                    loadMoreOrShowError();
                }
            } else {
                updatePostInfo();
                // More posts are fetched when fewer than 10 photos follow the page: with 30
                // photos, page 21 leaves 30 - 1 - 21 = 8, so a load starts, and loadArticlePosts
                // drops repeat calls.
                if (photoInfos.size() - 1 - page < 10) {
                    loadArticlePosts();
                }
            }
        }
    };

    PhotoAdapter.PhotoListener adapterListener = new PhotoAdapter.PhotoListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Tapping a photo closes the activity.
            finish();
        }

        @Override
        public void onRetryClick() {
            // The footer retry goes back when nothing more exists, otherwise it loads again or
            // shows the offline footer.
            if (noMore) {
                onBackPressed();
            } else {
                loadMoreOrShowError();
            }
        }

        @Override
        public boolean canChangeStatus(int page, int itemCount) {
            // First swipe on the current page shows the swipe guide once instead of moving on.
            if (pageIndex == page && itemCount == 1
                    && PreferenceStore.getPhotoGuideSwipe() <= 0) {
                // The stored swipe-guide value is set to 1, so the guide shows once; returning
                // false blocks this page change.
                guideView.setVisibility(View.VISIBLE);
                PreferenceStore.setPhotoGuideSwipe(1);
                PreferenceStore.setPhotoGuideInHome(3);
                animGuideHand(guideHand);
                return false;
            }
            return true;
        }
    };

    protected void onDownloadUpdate(DownloadTask task) {
        if (task == null) {
            return;
        }
        // A task with a non-negative image position targets one photo, matched by position and
        // post; a negative position applies to every photo of the post.
        if (task.getImagePos() >= 0) {
            TRPhotoInfo photoInfo = findPhotoInfoByPosition(task, task.getImagePos());
            if (photoInfo != null) {
                updatePhotoDownloadStatus(photoInfo, task);
            }
        } else {
            List<TRPhotoInfo> photoInfo1 = findPhotoInfosForTask(task);
            for (TRPhotoInfo photoInfo : photoInfo1) {
                updatePhotoDownloadStatus(photoInfo, task);
            }
        }
    }

    /**
     * Added, started and finished tasks copy the task state onto matching photos with the same
     * lookup as onDownloadUpdate; progress events go through onDownloadUpdate.
     */
    private DownloadManager.TaskListener downloadListener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskAdded(DownloadTask task) {
            super.onTaskAdded(task);
            if (task == null) {
                return;
            }
            if (task.getImagePos() >= 0) {
                TRPhotoInfo photoInfo = findPhotoInfoByPosition(task, task.getImagePos());
                if (photoInfo != null) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            } else {
                List<TRPhotoInfo> photoInfo1 = findPhotoInfosForTask(task);
                for (TRPhotoInfo photoInfo : photoInfo1) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            }
        }

        @Override
        public void onTaskStarted(DownloadTask task) {
            super.onTaskStarted(task);
            if (task == null) {
                return;
            }
            if (task.getImagePos() >= 0) {
                TRPhotoInfo photoInfo = findPhotoInfoByPosition(task, task.getImagePos());
                if (photoInfo != null) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            } else {
                List<TRPhotoInfo> photoInfo1 = findPhotoInfosForTask(task);
                for (TRPhotoInfo photoInfo : photoInfo1) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            }
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            super.onTaskFinished(task);
            if (task == null) {
                return;
            }
            if (task.getImagePos() >= 0) {
                TRPhotoInfo photoInfo = findPhotoInfoByPosition(task, task.getImagePos());
                if (photoInfo != null) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            } else {
                List<TRPhotoInfo> photoInfo1 = findPhotoInfosForTask(task);
                for (TRPhotoInfo photoInfo : photoInfo1) {
                    updatePhotoDownloadStatus(photoInfo, task);
                }
            }
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            super.onTaskProgress(task);
            onDownloadUpdate(task);
        }
    };

    private void updatePhotoDownloadStatus(TRPhotoInfo photoInfo, DownloadTask task) {
        TRImageTextEntry.Attachment attachment = photoInfo.getAttachment();
        if (attachment != null) {
            // Writing state and progress onto the attachment keeps them when the user pages away
            // and back, because updateDownloadState reads from it.
            attachment.setDownStatus(task.getDisplayState());
            attachment.setProgress(task.getDlProgress());
        }
        TRPhotoInfo curPhotoInfo = getCurPhotoInfo();
        AppState.logPhoto("updateSaveStatus curPhotoInfo = " + curPhotoInfo + " ; photoInfo = "
                + photoInfo + " downStatus = "
                + task.getDisplayState() + " ; progress = " + task.getDlProgress());
        // The overlay is refreshed only when the updated photo is the one on screen; the state 2
        // toast shows only while the activity is resumed.
        if (curPhotoInfo != null && curPhotoInfo.equals(photoInfo)) {
            updateDownloadState(curPhotoInfo);
            if (isActivityResumed() && task.getDisplayState() == 2) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.k5);
            }
        }
    }

    private List<TRPhotoInfo> findPhotoInfosForTask(DownloadTask task) {
        // Collects every photo whose post matches the task, so one post's photos can all update
        // together.
        List<TRPhotoInfo> pair = new ArrayList<>();
        for (int i = 0; i < photoInfos.size(); i++) {
            TRPhotoInfo photoInfo = photoInfos.get(i);
            if (photoInfo != null && DownloadManager
                    .isSameTask(photoInfo.getPostContentEntry(), task)) {
                pair.add(photoInfo);
            }
        }
        return pair;
    }

    /**
     * Returns the first photo with the same position within its post whose post matches the task,
     * or null.
     */
    private TRPhotoInfo findPhotoInfoByPosition(DownloadTask task, int position) {
        TRPhotoInfo info = null;
        for (int i = 0; i < photoInfos.size(); i++) {
            info = photoInfos.get(i);
            if (info == null) {
                continue;
            }
            if (info.getPosition() != position) {
                continue;
            }
            if (DownloadManager.isSameTask(info.getPostContentEntry(), task)) {
                return info;
            }
        }
        AppState.logPhoto("findMatchPhotoInfo photoInfo = " + info);
        return null;
    }

    @Subscribe
    public void handleEvent(SimpleData data) {
        if (data == null) {
            return;
        }
        // Events apply only to the entry of the page on screen; ids and types are checked against
        // it.
        TRPostContentEntry entry = null;
        TRPhotoInfo photoInfo = getCurPhotoInfo();
        if (photoInfo != null) {
            entry = photoInfo.getPostContentEntry();
        }
        TRPostContentEntry postEntry = entry;
        // Code 113 carries a Long postId and a String data type; a match adds one share. A cast
        // failure is swallowed.
        if (data.getCode() == 113) {
            Object[] args = data.getArgs();
            try {
                long postId = (Long) args[0];
                String dataType = (String) args[1];
                if (postEntry != null) {
                    if (postEntry.getPostId() == postId && dataType != null && dataType.equals(String.valueOf(
                            postEntry.getDataType()))) {
                        postEntry.setSharesCount(postEntry.getSharesCount() + 1);
                        if (sharesCountView != null) {
                            sharesCountView.setText(
                                    MiscUtils.formatCountDecimal(postEntry.getSharesCount()));
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else if (data.getCode() != 112) {
            // Code 105 carries an Integer type and then a Long postId, the reverse order of 113
            // and 132; a match adds one comment and redraws.
            if (data.getCode() == 105) {
                if (postEntry != null) {
                    Object[] args = data.getArgs();
                    int type = (Integer) args[0];
                    long postId = (Long) args[1];
                    if (postEntry.getDataType() == type && postEntry.getPostId() == postId) {
                        postEntry.setCommentsCount(postEntry.getCommentsCount() + 1);
                        updatePostInfo();
                    }
                }
            } else if (data.getCode() == 132 && postEntry != null) {
                // Code 132 needs exactly four args: postId, type, like count and like status. They
                // overwrite the entry, so the echo of this screen's own toggleLike changes
                // nothing.
                Object[] args = data.getArgs();
                try {
                    if (args != null && args.length == 4) {
                        long postId = (Long) args[0];
                        int type = (Integer) args[1];
                        int likeCount = (Integer) args[2];
                        int likeState = (Integer) args[3];
                        if (postEntry.getPostId() == postId && postEntry.getDataType() == type) {
                            postEntry.setLikeStatus(likeState);
                            postEntry.setLikesCount(likeCount);
                            updatePostInfo();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shows the post text in at most maxLines lines and appends a clickable "More" that expands it.
     */
    public void setClampedText(final TextView textView, final TRPostContentEntry entry,
                               final int maxLines) {
        if (entry == null) {
            return;
        }
        // When the view already holds this entry, the cached collapsed span in tag t9 is restored;
        // that also collapses text the user had expanded. Short texts leave "" in t9, and their
        // text stays as is.
        if (entry.equals(textView.getTag())) {
            Object tag = textView.getTag(R.id.t9);
            if (tag instanceof SpannableString) {
                textView.setText((SpannableString) tag);
            }
            return;
        }
        String content = "";
        // Video posts use their description. Image and text posts join title and content, with a
        // newline after a non-blank title; a null title adds nothing.
        if (entry.isVideo()) {
            content += entry.getVideoEntry().getVideoInfo().getVideoDesc();
        } else if (entry.isImage() || entry.isText()) {
            TRImageTextEntry.ArticleInfo articleInfo = entry.getImageTextEntry().getArticleInfo();
            String articleTitle = articleInfo.getArticleTitle();
            String articleContent = articleInfo.getArticleContent();
            // A blank but non-null title, such as spaces, is appended as is without a newline.
            if (!StringUtils2.isBlankOrNull(articleTitle)) {
                content += articleTitle + "\n";
            } else {
                content += articleTitle == null ? "" : articleTitle;
            }
            content += articleContent;
        }
        // Visibility is set on the contentView field, whatever textView was passed.
        if (StringUtils2.isBlankOrNull(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        // Newlines become <br/> so that Html keeps the line breaks; pureContent is the plain text
        // with markup parsed away.
        String html = content.replaceAll("\\n", "<br/>").trim();
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        final String pureContent = spanned.toString();
        // The entry tag marks which post owns the view. The empty t9 and t8 tags mark it as not
        // yet clamped, which the pre-draw check relies on.
        textView.setTag(entry);
        textView.setMovementMethod(TagLinkMovementMethod.getInstance());
        textView.setTag(R.id.t9, "");
        textView.setTag(R.id.t8, "");
        textView.setText(pureContent);
        // The check waits for the next pre-draw, when layout exists and the line count and widths
        // are known; the listener removes itself on first use.
        textView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver obs = textView.getViewTreeObserver();
                        if (obs.isAlive()) {
                            obs.removeOnPreDrawListener(this);
                            // Skips the work if the view now belongs to another entry or was
                            // already clamped.
                            if (!entry.equals(textView.getTag()) || !StringUtils2.isBlankOrNull(
                                    textView.getTag(R.id.t8).toString()) || !StringUtils2
                                    .isBlankOrNull(
                                            textView.getTag(R.id.t9).toString())) {
                                return true;
                            }

                            String text = textView.getText().toString();
                            // Text that fits within maxLines is left whole, with no "More".
                            if (textView.getLineCount() <= maxLines) {
                                return true;
                            }

                            // lineEndIndex counts the characters of the lines before the last kept
                            // one; with maxLines 2 and a first line of 30 characters it is 30.
                            int lineEndIndex = 0;
                            for (int i = 0; i < (maxLines - 1); i++) {
                                lineEndIndex += (textView.getLayout().getLineEnd(i) - textView
                                        .getLayout().getLineStart(i));
                            }
                            String lastLineStr = textView.getText()
                                    .subSequence(textView.getLayout().getLineStart(maxLines - 1),
                                            textView.getLayout().getLineEnd(maxLines - 1))
                                    .toString();

                            String collapsed = " \u2026 More";
                            String newResText;
                            // Room is reserved for the suffix plus one more ellipsis, so the
                            // suffix fits after the cut.
                            float width = textView.getPaint().measureText(collapsed + "\u2026");
                            String lastLine = lastLineStr;
                            int index = lastLine.length();
                            // Finds the longest prefix of the last kept line that fits beside the
                            // suffix: at 600px width with 80px reserved, the prefix must measure
                            // under 520px. If none fits, the whole line is kept.
                            for (int i = lastLine.length(); i > 0; i--) {
                                String check = lastLine.substring(0, i);
                                if (textView.getPaint().measureText(check) + width < textView
                                        .getWidth()) {
                                    index = i;
                                    break;
                                }
                            }

                            // The cut point is the earlier lines plus the fitting prefix.
                            int newLen = index + lineEndIndex;
                            newResText = text.substring(0, newLen);
                            // A trailing newline is dropped so that " … More" stays on the same
                            // line.
                            if (newResText.charAt(newResText.length() - 1) == '\n') {
                                newResText = newResText.substring(0, newResText.length() - 1);
                            }
                            SpannableString ss = new SpannableString(newResText + collapsed);
                            StyledClickableSpan clickSpan = new StyledClickableSpan(primaryColor);
                            clickSpan.setClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // expanded is set before the outer click handler runs, which
                                    // stops that click from opening comments; tag t8 holds the
                                    // full text to show.
                                    expanded = true;
                                    Object data = textView.getTag(R.id.t8);
                                    if (data != null) {
                                        textView.setText(data.toString());
                                    }
                                }
                            });

                            // The clickable span covers the last four characters, the word "More".
                            ss.setSpan(clickSpan, ss.length() - 4, ss.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // t9 caches the collapsed span for quick reuse, and t8 keeps the full
                            // text for expanding.
                            textView.setTag(R.id.t9, ss);
                            textView.setTag(R.id.t8, pureContent);
                            textView.setText(ss);
                            // Returning false cancels this frame, so the view draws again with the
                            // clamped text.
                            return false;
                        }
                        return true;
                    }
                });
    }

    /**
     * Plays the guide hand's loop and stores it in guideAnimator so that dismissing the guide or
     * destroying the activity can cancel it.
     */
    public void animGuideHand(View handView) {
        int translateYSmall = getResources()
                .getDimensionPixelOffset(R.dimen.fv);
        int translateYMiddle = getResources()
                .getDimensionPixelOffset(R.dimen.ga);
        int translateX = getResources()
                .getDimensionPixelOffset(R.dimen.gg);

        // On x the hand moves left by translateX and holds there.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(handView,
                "translationX",
                0f,
                -translateX,
                -translateX,
                -translateX);
        // On y the hand rises to the middle offset, then settles at the small offset and holds,
        // all within the same 1600ms cycle as x.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(handView,
                "translationY",
                0f,
                -translateYMiddle,
                -translateYSmall,
                -translateYSmall,
                -translateYSmall,
                -translateYSmall,
                -translateYSmall);

        AnimatorSet set = new AnimatorSet();
        guideAnimator = set;
        set.play(xAnim).with(yAnim);
        // A repeat count of -1 is ValueAnimator.INFINITE and repeat mode 1 is RESTART, so each
        // cycle starts over from the origin.
        xAnim.setRepeatCount(-1);
        xAnim.setRepeatMode(1);
        xAnim.setDuration(1600L);
        yAnim.setRepeatCount(-1);
        yAnim.setRepeatMode(1);
        yAnim.setDuration(1600L);

        set.start();
    }
}
