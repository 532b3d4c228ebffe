/*
 * A FrameLayout that inflates a video player layout and switches its child views among idle,
 * starting, playing, paused, finished and error looks in answer to callbacks from the shared
 * VideoPlayerManager. One click listener serves the root and each control; it starts, pauses,
 * replays or retries playback through the manager, passing this view's texture and its own
 * PlaybackController, so the player's events come back to this instance. The mIsPlaying flag, kept
 * by those callbacks, decides what a tap does and whether the control bar shows. Sizing fits the
 * post's reported video size to the screen width less margins, while full screen uses the display
 * size and the texture container follows the decoded frame's aspect. setPostContentEntry must run
 * before the layout methods, since they read the entry, mMetrics and videoMargin.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.api.ServerApi;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRSize;
import com.milavia.components.log.Logger;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.adapter.ShareAppAdapter;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.player.PlaybackController;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.helper.ShareAppManager;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TRPlayerView extends FrameLayout {

    /**
     * Three seconds; after this delay hideControlsRunnable hides the controls once
     * updateControls(true) has been called.
     */
    private static final int HIDE_DELAY_MS = 3 * 1000;

    private ImageView mPlayPause;
    private ImageView mFullScreen;
    private ViewGroup mControlsContainer;
    private RecyclerView mShareRecycler;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private SeekBar mProgress;
    private TRImageView mCoverImage;
    private TRImageView mThumbnailImage;
    private TRTextureView mTextureView;
    private View mTextureContainer;
    private View mLoadingView;
    private TextView mTotalDurationText;
    private TRImageProgressView mDownload;
    private View mPlayButtonContainer;
    private View mFinishedView;
    private View mShareView;

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. While set, updateProgress skips
     * player updates so they do not move the thumb being dragged, and the full-screen and back
     * clicks are ignored.
     */
    private boolean mSeeking;
    /**
     * Set true only in onPlayRequested and set false by the prepare-failed, reset, completion,
     * pause, stop and release callbacks. It decides whether a tap pauses or starts, and whether
     * the control container is shown.
     */
    private boolean mIsPlaying;

    private TRPostContentEntry mPostContentEntry;

    /**
     * Margin in pixels on each side of the inline player; setPostContentEntry replaces it with 10
     * dp, e.g. 30 px at density 3.0.
     */
    private int videoMargin = 30;

    private DisplayMetrics mMetrics;
    private View mBackView;
    private View mRepeatButton;
    private View mRetirView;
    private View mPostVideoSpace;
    private boolean isFullScreen;
    private DisallowListener mDisallowListener;
    private PlayerEventListener mEventListener;
    private PlayerStatusListener mStatusListener;
    /**
     * Decoded frame size from onPrepared, as distinct from the size stored in the post entry; it
     * stays zero until the first onPrepared and drives adjustTextureLayout.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Created the first time the finished state is shown and reused after that; only the URL,
     * description and app list are refreshed.
     */
    private ShareAppAdapter mShareAdapter;

    public void setOnPlayerEventListener(PlayerEventListener playerEventListener) {
        this.mEventListener = playerEventListener;
    }


    /**
     * onCompleted fires from onCompletion after the finished overlay is shown; onReplay fires when
     * the repeat button is clicked, before the replay request.
     */
    public interface PlayerEventListener {

        void onCompleted();

        void onReplay();

    }


    public TRPlayerView(Context context) {
        this(context, null);
    }

    public TRPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors reach this one, so inflation and listener wiring happen exactly once per
     * instance.
     */
    public TRPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true, inflate returns this view itself, so view.findViewById and plain
        // findViewById below search the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.dk, this, true);

        mCoverImage = (TRImageView) view.findViewById(R.id.aj);
        mTextureView = (TRTextureView) view.findViewById(R.id.r5);
        mTextureContainer = view.findViewById(R.id.r4);
        mThumbnailImage = (TRImageView) view.findViewById(R.id.wy);
        mLoadingView = view.findViewById(R.id.ma);

        mControlsContainer = (ViewGroup) view.findViewById(R.id.m9);
        mCurrentTime = (TextView) view.findViewById(R.id.bz);
        mTotalTime = (TextView) view.findViewById(R.id.c0);
        mProgress = (SeekBar) view.findViewById(R.id.c3);
        mFullScreen = (ImageView) view.findViewById(R.id.c1);
        mPlayPause = (ImageView) view.findViewById(R.id.mb);
        // Progress is kept on a 0..1000 scale.
        mProgress.setMax(1000);
        // onProgressChanged and onStopTrackingTouch read the 0..1000 value and map it to a time or
        // seek position.
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // The root view and each control share clickListener, which picks the action by view id;
        // the root falls to its default branch.
        mFullScreen.setOnClickListener(clickListener);
        mPlayPause.setOnClickListener(clickListener);

        mPlayButtonContainer = view.findViewById(R.id.jf);
        mTotalDurationText = (TextView) view.findViewById(R.id.md);

        mDownload = (TRImageProgressView) view.findViewById(R.id.m_);
        mDownload.setOnClickListener(clickListener);

        mFinishedView = view.findViewById(R.id.jr);

        mShareRecycler = (RecyclerView) view.findViewById(R.id.pf);
        // Horizontal list filled with at most three share apps in showFinishedState.
        mShareRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mRepeatButton = view.findViewById(R.id.xm);
        mRepeatButton.setOnClickListener(clickListener);

        mShareView = view.findViewById(R.id.x1);

        mShareView = findViewById(R.id.x1);
        mBackView = findViewById(R.id.x0);
        mBackView.setOnClickListener(clickListener);
        mRetirView = view.findViewById(R.id.es);
        mRetirView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        // Must come last: resetState touches mProgress, the time labels and the overlay views, so
        // all of them have to be found first.
        resetState();
    }

    /**
     * The entry is compared by reference. Passing the same object again only refreshes the
     * metrics, margin and download indicator. A different object also rebinds the layout and
     * thumbnail and returns the views to the idle state.
     */
    public void setPostContentEntry(TRPostContentEntry postContentEntry, DisplayMetrics metrics, View postVideoSpace) {
        boolean hasChanged = postContentEntry != mPostContentEntry;
        mPostContentEntry = postContentEntry;
        mMetrics = metrics;
        mPostVideoSpace = postVideoSpace;
        // 10 dp converted with display density and truncated by the int cast, e.g. density 2.0
        // gives 20 px and 1.5 gives 15 px.
        videoMargin = (int) (10 * mMetrics.density);
        setDownloadProgress(mPostContentEntry);
        // bindVideo sizes the view and loads the thumbnail first; resetState then makes that
        // thumbnail and the play container visible.
        if (hasChanged) {
            bindVideo();
            resetState();
        }
    }

    /**
     * Performs the action a user's tap would select. It toggles play/pause when that button shows,
     * replays when the finished overlay shows, and otherwise clicks the root, which reaches the
     * default branch of clickListener.
     */
    public void performPrimaryClick() {
        if (mPlayPause != null && mPlayPause.getVisibility() == View.VISIBLE) {
            mPlayPause.performClick();
        } else if (mFinishedView != null && mFinishedView.getVisibility() == View.VISIBLE) {
            mRepeatButton.performClick();
        } else {
            performClick();
        }
    }

    public TRTextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Idle look: the thumbnail and play container are visible, loading, finished and retry views
     * are hidden, and the controls are hidden. Progress and both time labels are set to 00:00.
     */
    private void resetState() {
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mThumbnailImage, VISIBLE);
        setViewVisibility(mPlayButtonContainer, VISIBLE);
        setViewVisibility(mFinishedView, INVISIBLE);
        setViewVisibility(mRetirView, GONE);
        hideControls();
        mProgress.setProgress(0);
        mCurrentTime.setText(formatTime(0));
        mTotalTime.setText(formatTime(0));
    }

    /**
     * Only asks the manager to pause; mIsPlaying is left unchanged here and is cleared only in
     * playerListener's callbacks.
     */
    public void pauseIfPlaying() {
        if (mIsPlaying) {
            VideoPlayerManager.getInstance().pausePlayer();
        }
    }

    /**
     * Shown after a play request that starts anew: a loading view over the thumbnail, with the
     * play container and controls hidden until frames render.
     */
    private void showStartedState() {
        setViewVisibility(mLoadingView, VISIBLE);
        setViewVisibility(mThumbnailImage, VISIBLE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, INVISIBLE);
        setViewVisibility(mRetirView, GONE);
        hideControls();
    }


    /**
     * Reached from onPlaybackInfo once frames render, or from a play request that is not a fresh
     * start. It removes the thumbnail and every overlay so the texture is seen, and marks the
     * manager as playing.
     */
    private void showStoppedState() {
        VideoPlayerManager.getInstance().setPlaying(true);
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mThumbnailImage, GONE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, INVISIBLE);
        setViewVisibility(mRetirView, GONE);
        hideControls();
    }

    /**
     * Leaves the thumbnail as it is. updateControls(false) shows the play/pause button with no
     * hide timer; the control container stays hidden because onPause clears mIsPlaying first.
     */
    private void showPausedState() {
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, INVISIBLE);
        setViewVisibility(mRetirView, GONE);
        updateControls(false);
    }

    /**
     * Public and also called from onReset. It shows the thumbnail and shows the finished overlay
     * only when the argument is true. The play/pause button is shown with no auto-hide.
     */
    public void onPlaybackChanged(boolean isPlaying) {
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mThumbnailImage, VISIBLE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, isPlaying ? VISIBLE : INVISIBLE);
        setViewVisibility(mRetirView, GONE);
        updateControls(false);
    }

    /**
     * Retry view over the thumbnail with all controls hidden; used both when preparing fails and
     * on onStop. The retry click branch restarts playback.
     */
    private void showErrorState() {
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mThumbnailImage, VISIBLE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, INVISIBLE);
        setViewVisibility(mRetirView, VISIBLE);
        hideControls();
    }

    /**
     * Besides the finished overlay, this sends two analytics events and fills the share list. It
     * reads the entry's video id and user name, so an entry with video and user entries must be
     * bound.
     */
    private void showFinishedState() {
        setViewVisibility(mLoadingView, GONE);
        setViewVisibility(mThumbnailImage, VISIBLE);
        setViewVisibility(mPlayButtonContainer, GONE);
        setViewVisibility(mFinishedView, VISIBLE);
        setViewVisibility(mRetirView, GONE);
        hideControls();
        ActiveStats.trackActive("vd_finish_play_event");
        ActiveStats.trackActive("vd_replay_show");
        if (mShareRecycler != null) {
            if (mShareAdapter == null) {
                mShareAdapter = ShareAppAdapter.newInstance(getContext());
                mShareAdapter.setClickListener(new ShareAppAdapter.ShareClickListener() {
                    @Override
                    public void onShareClick(int position) {
                        ActiveStats.trackActive("vd_replay_share");
                    }
                });
                mShareRecycler.setAdapter(mShareAdapter);
            }
            // A blank or null stored share domain falls back to the built-in default prefix.
            String urlPrefix = PreferenceStore.getShareDomain();
            if (StringUtils2.isBlankOrNull(urlPrefix)) {
                urlPrefix = "http://web.videoapp.example/share.html";
            }
            long videoId = mPostContentEntry.getVideoEntry().getId();
            // The string resource is formatted with the prefix, the video id and the word "video",
            // in that order.
            String url = getContext().getString(R.string.kr, urlPrefix, videoId, "video");
            String userName = mPostContentEntry.getUserEntry().getUserName();
            String shareDesc = getContext().getString(R.string.kq, userName);
            mShareAdapter.setShareUrl(url);
            mShareAdapter.setShareDescription(shareDesc);
            mShareAdapter.setShowAppName(false);
            // The manager's list is copied so subList works on the copy; only the first three apps
            // are kept, e.g. 5 apps give apps 0..2, while 2 apps are passed through whole.
            List apps = new ArrayList<>(ShareAppManager.getInstance().getShareApps());
            if (apps.size() > 3) {
                apps = apps.subList(0, 3);
                mShareAdapter.setShareApps(apps);
            } else {
                mShareAdapter.setShareApps(apps);
            }
        }
    }

    /**
     * Does nothing while no entry is bound. autoHide true restarts the three-second hide timer;
     * false cancels any pending hide so the controls stay. The share view is shown only in full
     * screen, and the play/pause image follows mIsPlaying.
     */
    private void updateControls(boolean autoHide) {
        if (mPostContentEntry == null) {
            return;
        }
        if (isFullScreen) {
            setViewVisibility(mShareView, VISIBLE);
        }
        setViewVisibility(mPlayPause, VISIBLE);
        if (autoHide) {
            scheduleHideControls();
        } else {
            removeCallbacks(hideControlsRunnable);
        }
        setViewVisibility(mControlsContainer, mIsPlaying ? VISIBLE : GONE);
        if (mPlayPause != null) {
            mPlayPause.setImageResource(mIsPlaying ? R.drawable.nr : R.drawable.ns);
        }
    }

    /**
     * The share view is hidden with the controls, so in full screen it follows their visibility.
     */
    private void hideControls() {
        setViewVisibility(mShareView, GONE);
        setViewVisibility(mControlsContainer, GONE);
        setViewVisibility(mPlayPause, GONE);
    }

    /**
     * Removing before posting means repeated taps restart the three-second window instead of
     * leaving an earlier runnable that would hide the controls sooner.
     */
    private void scheduleHideControls() {
        removeCallbacks(hideControlsRunnable);
        postDelayed(hideControlsRunnable, HIDE_DELAY_MS);
    }

    /**
     * Called from onProgress with times in milliseconds. The bar value is position*1000/duration
     * in long arithmetic, e.g. 45,000 of 180,000 gives 250. With a zero or negative duration only
     * the current-time label changes, which avoids division by zero.
     */
    private void updateProgress(long position, long duration) {
        if (mSeeking) {
            return;
        }
        mCurrentTime.setText(formatTime(position));
        if (duration > 0) {
            mTotalTime.setText(formatTime(duration));
            int percent = (int) (position * 1000 / duration);
            mProgress.setProgress(percent);
        }
    }

    /**
     * findViewById results are never checked, so visibility changes go through here to tolerate a
     * null view.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Truncates to whole seconds; e.g. 125,000 ms gives 02:05 and 3,725,000 ms gives 3725 s, shown
     * as 01:02:05. Hours are not wrapped, and Locale.US keeps the digits ASCII.
     */
    private static String formatTime(long timeInMillis) {
        int totalSeconds = (int) (timeInMillis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Sizes this view to the whole display. For a landscape video the metrics are swapped, so
     * 1080x1920 metrics give a 1920x1080 view. The thumbnail is resized and reloaded at that size,
     * the texture is refit, and the share view copies the control container's visibility. mMetrics
     * and the entry must be set.
     */
    public void setFullScreenLayout() {
        isFullScreen = true;
        boolean isLand = isLandscapeVideo();
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no params yet, MATCH_PARENT params are made and then overwritten with explicit
        // pixel sizes.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (isLand) {
            params.width = mMetrics.heightPixels;
            params.height = mMetrics.widthPixels;
        } else {
            params.width = mMetrics.widthPixels;
            params.height = mMetrics.heightPixels;
        }
        if (mThumbnailImage != null) {
            ViewGroup.LayoutParams thumbnailLpr = mThumbnailImage.getLayoutParams();
            if (thumbnailLpr != null) {
                thumbnailLpr.width = params.width;
                thumbnailLpr.height = params.height;
            } else {
                // A thumbnail with no params receives this view's params object itself, so later
                // changes to one affect both.
                thumbnailLpr = params;
            }
            mThumbnailImage.setLayoutParams(thumbnailLpr);
            String thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoThumbnail();
            if (StringUtils2.isBlankOrNull(thumbnailUrl)) {
                thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoImage();
            }
            mThumbnailImage.setImageUrl(new ResizeOptions(thumbnailLpr.width, thumbnailLpr.height), thumbnailUrl, R.drawable.e2, R.drawable.e3);
        }
        adjustTextureLayout(params, false);
        mCoverImage.setBlurredImageUrl(mPostContentEntry.getVideoEntry().getVideoInfo().getVideoImage(), 10);
        setLayoutParams(params);
        if (mShareView != null && mControlsContainer != null) {
            mShareView.setVisibility(mControlsContainer.getVisibility());
        }
        mFullScreen.setImageResource(R.drawable.nn);
    }

    /**
     * Fits the texture container to params.height while keeping the decoded aspect: width =
     * mVideoWidth / (mVideoHeight / params.height). For example, 1280x720 in a 900 px tall view
     * gives div 1.25 and width 1024. It returns early for a missing container, entry or params, or
     * a height <= 0, which includes the MATCH_PARENT and WRAP_CONTENT constants.
     */
    private void adjustTextureLayout(ViewGroup.LayoutParams params, boolean force) {
        if (mTextureContainer == null || mPostContentEntry == null || params == null || params.height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lpr = mTextureContainer.getLayoutParams();
        if (lpr == null) {
            return;
        }
        int width = 1;
        int height = 1;
        // When not playing and not forced, the container is set to 1x1 px.
        if (mIsPlaying || force) {
            float div = (float) mVideoHeight / (float) params.height;
            // div is zero while mVideoHeight is still zero before onPrepared; width then stays 1
            // instead of dividing by zero.
            if (div != 0) {
                width = (int) (mVideoWidth / div);
            }
            height = params.height;
        }
        // Params are reapplied only when the stored width differs from the computed width or the
        // stored height differs from params.height.
        if (lpr.width != width || lpr.height != params.height) {
            lpr.width = width;
            lpr.height = height;
            mTextureContainer.setLayoutParams(lpr);
        }
    }

    /**
     * Integer division makes width/height >= 1 mean width >= height, so square videos count as
     * landscape: 1920/1080 gives 1 (true) and 720/1280 gives 0 (false). A non-positive size gives
     * false. A bound entry is required.
     */
    public boolean isLandscapeVideo() {
        TRSize videoSize = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoSizeImg();
        int height = videoSize.getHeight();
        int width = videoSize.getWidth();
        boolean isLand = false;
        if (width > 0 && height > 0) {
            int win = width / height;
            isLand = win >= 1;
        }
        return mPostContentEntry != null && isLand;
    }

    /**
     * MATCH_PARENT in both directions with videoMargin on every side; used by computeVideoLayout
     * when this view has no params yet.
     */
    public LayoutParams getNormalParmas() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(videoMargin, videoMargin, videoMargin, videoMargin);
        return layoutParams;
    }

    /**
     * Returns null with no entry. The size is written into this view's current params object in
     * place and also applied to the spacer and texture container, but setLayoutParams is not
     * called on this view.
     */
    public LayoutParams getCurrentViewParams() {
        if (mPostContentEntry == null) {
            return null;
        }
        TRSize videoSize = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoSizeImg();
        LayoutParams lpr = (LayoutParams) getLayoutParams();
        LayoutParams result = computeVideoLayout(lpr, videoSize.getWidth(), videoSize.getHeight());
        result.setMargins(videoMargin, videoMargin, videoMargin, videoMargin);
        setPostVideoSpaceLayoutParams(result);
        adjustTextureLayout(result, false);
        return result;
    }


    /**
     * Keeps the caller-supplied spacer the same pixel size as the player; it does nothing when no
     * spacer was given.
     */
    private void setPostVideoSpaceLayoutParams(ViewGroup.LayoutParams result) {
        if (mPostVideoSpace != null) {
            ViewGroup.LayoutParams spaceLpr = mPostVideoSpace.getLayoutParams();
            if (spaceLpr == null) {
                spaceLpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            spaceLpr.width = result.width;
            spaceLpr.height = result.height;
            mPostVideoSpace.setLayoutParams(spaceLpr);
        }
    }

    /**
     * Width is the screen width less both margins. Height follows the video's aspect and is capped
     * at that width. With a 1080 px screen and 30 px margins the width is 1020: 1280x720 gives
     * 573, while 720x1280 gives 1813, capped to 1020. An unknown size gives a square. lprIn is
     * changed in place and returned.
     */
    private LayoutParams computeVideoLayout(LayoutParams lprIn, int originVideoWidth, int originVideoHeight) {
        if (lprIn == null) {
            lprIn = getNormalParmas();
        }
        int screenWidth = mMetrics.widthPixels - 2 * videoMargin;
        if (originVideoHeight <= 0 || originVideoWidth <= 0) {
            originVideoWidth = screenWidth;
            originVideoHeight = screenWidth;
        }
        lprIn.width = screenWidth;
        lprIn.height = lprIn.width * originVideoHeight / originVideoWidth;
        if (lprIn.height > screenWidth) {
            lprIn.height = screenWidth;
        }
        return lprIn;
    }

    /**
     * setPostContentEntry calls this on every call, even for the same entry, so the indicator
     * follows the entry's current save status and download progress.
     */
    public void setDownloadProgress(TRPostContentEntry postEntry) {
        if (mDownload != null) {
            // Save status 3 marks an already saved video.
            mDownload.setProgressDelay(postEntry.getSaveStatus() == 3 ? 0 : postEntry.getDlProgress(), -1L);
            mDownload.setImageResource(postEntry.getSaveStatus() == 3 ? R.drawable.nq : R.drawable.np);
        }
    }

    /**
     * Inline layout: leaves full screen and hides the share and retry views, then sizes this view,
     * thumbnail, texture container and spacer from computeVideoLayout. It loads the thumbnail,
     * using the video image when the thumbnail URL is blank, and the blurred cover. Loading and
     * play visibility are left to the caller.
     */
    public void bindVideo() {
        isFullScreen = false;
        setViewVisibility(mShareView, GONE);
        setViewVisibility(mRetirView, GONE);
        if (mPostContentEntry == null) {
            return;
        }
        TRSize videoSize = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoSizeImg();
        LayoutParams lpr = (LayoutParams) getLayoutParams();
        LayoutParams result = computeVideoLayout(lpr, videoSize.getWidth(), videoSize.getHeight());
        if (mThumbnailImage != null) {
            ViewGroup.LayoutParams thumbnailLpr = mThumbnailImage.getLayoutParams();
            if (thumbnailLpr != null) {
                thumbnailLpr.width = result.width;
                thumbnailLpr.height = result.height;
            } else {
                thumbnailLpr = result;
            }
            mThumbnailImage.setLayoutParams(thumbnailLpr);
            String thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoThumbnail();
            if (StringUtils2.isBlankOrNull(thumbnailUrl)) {
                thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoImage();
            }
            mThumbnailImage.setImageUrl(new ResizeOptions(thumbnailLpr.width, thumbnailLpr.height), thumbnailUrl, R.drawable.e2, R.drawable.e3);
        }
        adjustTextureLayout(result, false);
        mFullScreen.setImageResource(R.drawable.no);
        mCoverImage.setBlurredImageUrl(mPostContentEntry.getVideoEntry().getVideoInfo().getVideoImage(), 10);
        // Margins are set after the thumbnail and texture sizing, which read only width and
        // height, and before the params are applied to this view.
        result.setMargins(videoMargin, videoMargin, videoMargin, videoMargin);
        setLayoutParams(result);
        setPostVideoSpaceLayoutParams(result);
        long durations = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoDurations();
        // The value is multiplied by 1000 because formatTime takes milliseconds, e.g. 95 shows
        // 01:35; zero or negative hides the label.
        if (durations <= 0) {
            mTotalDurationText.setVisibility(GONE);
        } else {
            mTotalDurationText.setVisibility(VISIBLE);
            mTotalDurationText.setText(formatTime(mPostContentEntry.getVideoEntry().getVideoInfo().getVideoDurations() * 1000));
        }
        VideoPlayerManager.log("videoDurations = " + durations);
    }

    /**
     * Returns to inline size from full screen. The thumbnail is shown again only when the manager
     * is not playing. Unlike bindVideo it calls setLayoutParams on neither this view nor the
     * spacer; the new size is written into the existing params object only. A bound entry is
     * required.
     */
    public void refreshCover() {
        isFullScreen = false;
        setViewVisibility(mShareView, GONE);
        if (!VideoPlayerManager.getInstance().isPlaying()) {
            setViewVisibility(mThumbnailImage, VISIBLE);
        }
        mFullScreen.setImageResource(R.drawable.no);
        TRSize videoSize = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoSizeImg();
        LayoutParams lpr = (LayoutParams) getLayoutParams();
        LayoutParams result = computeVideoLayout(lpr, videoSize.getWidth(), videoSize.getHeight());
        if (mThumbnailImage != null) {
            ViewGroup.LayoutParams thumbnailLpr = mThumbnailImage.getLayoutParams();
            if (thumbnailLpr != null) {
                thumbnailLpr.width = result.width;
                thumbnailLpr.height = result.height;
            } else {
                thumbnailLpr = result;
            }
            mThumbnailImage.setLayoutParams(thumbnailLpr);
            String thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoThumbnail();
            if (StringUtils2.isBlankOrNull(thumbnailUrl)) {
                thumbnailUrl = mPostContentEntry.getVideoEntry().getVideoInfo().getVideoImage();
            }
            mThumbnailImage.setImageUrl(new ResizeOptions(thumbnailLpr.width, thumbnailLpr.height), thumbnailUrl, R.drawable.e2, R.drawable.e3);
        }
    }


    /**
     * Passed to every playPostVideo call from this view; each callback updates mIsPlaying and
     * picks a visual state. isBuffering and mHasRenderStart live here and carry over from one play
     * to the next.
     */
    private PlaybackController playerListener = new PlaybackController() {

        private boolean isBuffering;
        private boolean mHasRenderStart;

        @Override
        public void onPrepared(int preparetime, int videoWidth, int videoHeight) {
            // The decoded size is stored and the texture is resized with force true, because
            // mIsPlaying alone would otherwise collapse the container to 1x1.
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            adjustTextureLayout(getLayoutParams(), true);
            VideoPlayerManager.log("onPrepared preparedTime = " + preparetime);
        }

        @Override
        public void onPrepareFailed() {
            mIsPlaying = false;
            VideoPlayerManager.log("onError");
            showErrorState();
        }

        @Override
        public void onReset(boolean playEnd) {
            mIsPlaying = false;
            VideoPlayerManager.log("onPlayerChange");
            onPlaybackChanged(playEnd);
        }

        @Override
        public void onCompletion() {
            mIsPlaying = false;
            VideoPlayerManager.log("onCompletion");
            showFinishedState();
            if (mEventListener != null) {
                mEventListener.onCompleted();
            }
        }

        @Override
        public void onBufferingStart() {
            isBuffering = true;
            setViewVisibility(mLoadingView, VISIBLE);
            VideoPlayerManager.log("onBufferingStart");
        }

        @Override
        public void onBufferingEnd() {
            isBuffering = false;
            setViewVisibility(mLoadingView, GONE);
            VideoPlayerManager.log("onBufferingEnd");
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // Buffer percent 0..100 is scaled to the seek bar's 0..1000 range, e.g. 50 becomes
            // 500.
            if (mProgress != null) {
                mProgress.setSecondaryProgress(percent * 10);
            }
        }

        @Override
        public void onRenderingStart() {
            mHasRenderStart = true;
            VideoPlayerManager.log("onVideoRenderStart");
        }

        @Override
        public void onPlaybackInfo() {
            // The first info callback after buffering only clears the flag. Otherwise, once
            // rendering has begun during play and the thumbnail or loading view still shows, the
            // video is revealed; both views are gone after that, so this fires once per start.
            if (isBuffering) {
                isBuffering = false;
            } else {
                if (mHasRenderStart && mIsPlaying && mThumbnailImage != null && mLoadingView != null
                        && (mThumbnailImage.getVisibility() == VISIBLE || mLoadingView.getVisibility() == VISIBLE)) {
                    VideoPlayerManager.log("onVideoFrameRendering");
                    showStoppedState();
                }
            }
        }

        @Override
        public void onPlaybackWarning() {
            VideoPlayerManager.log("onLastSeeking");
        }

        @Override
        public void onPlayRequested(boolean playStart) {
            mIsPlaying = true;
            // A fresh start clears mHasRenderStart so the thumbnail stays until onRenderingStart;
            // otherwise the overlays are removed at once.
            if (playStart) {
                mHasRenderStart = false;
                VideoPlayerManager.log("onStart");
                showStartedState();
            } else {
                showStoppedState();
            }
        }

        @Override
        public void onPause() {
            mIsPlaying = false;
            VideoPlayerManager.log("onPause");
            showPausedState();
        }

        @Override
        public void onStop() {
            mIsPlaying = false;
            VideoPlayerManager.log("onStop");
            // A stop shows the same retry look as a failed prepare.
            showErrorState();
        }

        @Override
        public void onRelease() {
            mIsPlaying = false;
            VideoPlayerManager.log("onRelease");
        }

        @Override
        public void onProgress(long position, long duration) {
            updateProgress(position, duration);
        }
    };

    public void setDisallowListener(DisallowListener disallowListener) {
        this.mDisallowListener = disallowListener;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches are chosen by the id of the clicked view; each case below is named by the
            // field found with that id.
            switch (v.getId()) {
                // mFullScreen: ignored while seeking. This view does not change its own size here;
                // it only tells the status listener and logs an analytics event.
                case R.id.c1:
                    if (mSeeking) {
                        return;
                    }
                    if (mStatusListener != null) {
                        mStatusListener.onFullScreenClick(TRPlayerView.this);
                    }
                    ActiveStats.trackActive("vd_full_screen_click");
                    break;
                // mBackView: the same full-screen callback as mFullScreen, with no analytics
                // event.
                case R.id.x0:
                    if (mSeeking) {
                        return;
                    }
                    if (mStatusListener != null) {
                        mStatusListener.onFullScreenClick(TRPlayerView.this);
                    }
                    break;
                // mPlayPause: pauses when playing; otherwise starts playback on this view's
                // texture with playerListener, so the result arrives in its callbacks.
                case R.id.mb:
                    VideoPlayerManager.log("player_pause_or_play mIsPlaying = " + mIsPlaying);
                    if (mIsPlaying) {
                        VideoPlayerManager.getInstance().pausePlayer();
                    } else {
                        VideoPlayerManager.getInstance().playPostVideo(mTextureView, mPostContentEntry, playerListener, 0);
                        ActiveStats.trackActive("vd_play_click");
                        ActiveStats.trackActive("vd_play_event");
                    }
                    break;
                // mRepeatButton: onReplay is notified before the replay request.
                case R.id.xm:
                    if (mEventListener != null) {
                        mEventListener.onReplay();
                    }
                    VideoPlayerManager.getInstance().playPostVideo(mTextureView, mPostContentEntry, playerListener, 3);
                    ActiveStats.trackActive("vd_replay_click");
                    ActiveStats.trackActive("vd_play_event");
                    break;
                // mDownload: analytics events are sent only when a status listener is set.
                case R.id.m_:
                    if (mStatusListener != null) {
                        mStatusListener.onDownloadClick(mPostContentEntry, TRPlayerView.this);
                        ActiveStats.trackActive("vd_download_click");
                        ActiveStats.trackActive("save_click");
                    }
                    break;
                // mRetirView: requests playback again after an error.
                case R.id.es:
                    VideoPlayerManager.getInstance().playPostVideo(mTextureView, mPostContentEntry, playerListener, 2);
                    ActiveStats.trackActive("vd_failed_retry_click");
                    break;
                // Root and any other id: while playing, a tap shows the controls with auto-hide.
                // When stopped, it starts playback only if the play container or play/pause button
                // shows, and it reports the play to the server when connected. In the loading,
                // finished or error looks the tap does nothing.
                default:
                    VideoPlayerManager.log("mIsPlaying = " + mIsPlaying);
                    if (mIsPlaying) {
                        updateControls(true);
                    } else if (mPlayButtonContainer.getVisibility() == VISIBLE || mPlayPause.getVisibility() == VISIBLE) {
                        VideoPlayerManager.getInstance().playPostVideo(mTextureView, mPostContentEntry, playerListener, 0);
                        if (mPostContentEntry != null && NetworkUtils.isConnected(TRApplication.getInstance())) {
                            ServerApi.reportVideoPlay(TRApplication.getInstance(), mPostContentEntry.getPostId(), null);
                        }
                        ActiveStats.trackActive("vd_play_click");
                        ActiveStats.trackActive("vd_play_event");
                    }
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancelling the hide timer keeps the controls on screen for the whole drag;
            // onStopTrackingTouch restarts it.
            mSeeking = true;
            Logger.debug("mSeekListener", "seekingTouch...");
            if (mDisallowListener != null) {
                // DisallowListener gets false on touch start and true on release.
                mDisallowListener.onDisallowChanged(false);
            }
            removeCallbacks(hideControlsRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic updates from updateProgress are skipped so only the user's drag
            // rewrites the time label.
            if (!fromUser) {
                return;
            }
            Logger.debug("mSeekListener", "seekingChange...");
            long duration = VideoPlayerManager.getInstance().getDuration();
            // The label previews the target time: progress 600 with a 200,000 ms duration gives
            // 120,000 ms, shown as 02:00; the long duration makes the product long.
            String currentTime = formatTime(progress * duration / 1000);
            if (mCurrentTime != null) {
                mCurrentTime.setText(currentTime);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            VideoPlayerManager.log("mSeekListener seekingStop...");
            if (mDisallowListener != null) {
                mDisallowListener.onDisallowChanged(true);
            }
            // The loading view shows until buffering or render callbacks hide it, and the 0..1000
            // bar value is handed straight to the manager.
            setViewVisibility(mLoadingView, VISIBLE);
            VideoPlayerManager.getInstance().seekToProgress(seekBar.getProgress());
            updateControls(true);
            // Cleared last, so player progress cannot overwrite the bar before the seek request
            // and control update are done.
            mSeeking = false;
        }
    };


    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Told of drag start and end on the seek bar through its canScroll flag.
     */
    public interface DisallowListener {
        void onDisallowChanged(boolean canScroll);
    }

    /**
     * A class with no-op methods rather than an interface, so a subclass may override either
     * callback alone.
     */
    public static class PlayerStatusListener {

        public void onFullScreenClick(TRPlayerView playerView) {
        }

        public void onDownloadClick(TRPostContentEntry postContentEntry, TRPlayerView playerView) {
        }
    }

    public void setOnPlayerStatusListener(PlayerStatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

}
