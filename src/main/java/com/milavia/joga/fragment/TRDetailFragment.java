/*
 * Shows one post in detail: the author row, the like, comment, share and save counters, and a
 * video player or one or more images. Below that sit a paged, threaded comment list with an input
 * for new comments and replies and, for videos, a horizontal up-next strip that can advance by
 * itself when playback completes. The host either passes the post in the arguments
 * (fromDetailActivity) or drives the fragment through showDetailView, showPost and hideDetailView,
 * which resets the shared state. Comment rows, reply rows and "more replies" markers share one
 * mixed list, commentItems, that the adapter renders and that most handlers index by position, so
 * an insert or removal shifts the indexes every other handler stores. Network results come back
 * through ItemNotifier callbacks, where post handles failures and notifyAndPost handles responses,
 * with code 1000 taken as success.
 */
package com.milavia.joga.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.milavia.components.api.ServerApi;
import com.milavia.components.db.PostCache;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.download.DownloadManager;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRCommentEntity;
import com.milavia.components.entry.TRCommentReplyEntity;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRReplyMoreEntry;
import com.milavia.components.entry.TRSize;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.DateUtils;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.GsonProvider;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.layoutmanager.TRLayoutManager;
import com.milavia.core.view.TRImageView;
import com.milavia.core.view.TRRecycleView;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.adapter.CommentAdapter;
import com.milavia.joga.adapter.VideoAdapter;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.stats.event.PageStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.callback.PlayerViewCallback;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.AnimationHelper;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.helper.KeyboardVisibilityListener;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.helper.PostShareHelper;
import com.milavia.joga.helper.PostViewHelper;
import com.milavia.joga.helper.ShareAppManager;
import com.milavia.joga.helper.StyledClickableSpan;
import com.milavia.joga.holder.VideoCardHolder;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.view.ExpandableTextView;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.SpacingItemDecoration;
import com.milavia.joga.view.TRImageProgressView;
import com.milavia.joga.view.TRLongImageView;
import com.milavia.joga.view.TRNestedRecyclerView;
import com.milavia.joga.view.TRPicGridView;
import com.milavia.joga.view.TRPlayerView;
import com.milavia.joga.view.snap.GravityPagerSnapHelper;
import com.milavia.joga.view.snap.GravitySnapHelper;
import com.funny.joga.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnClickListener only for the no-network retry action; every other
 * control goes through viewClickListener or the adapter listeners.
 */
public class TRDetailFragment extends TRBaseFragment implements View.OnClickListener {
    private TRPostContentEntry currentPost;
    /**
     * Comment list page, starting at 1. A fresh load resets it to 1, load-more increments it
     * before the request, and both failure paths decrement it again, so a failed page is requested
     * again next time (page 2 becomes 3, then falls back to 2).
     */
    private int commentPage = 1;
    /**
     * Page of replies being requested for targetCommentId. The value that persists for each
     * comment is kept in replyPages; this field only carries the current request's page.
     */
    private int replyPage = 1;
    private TRNestedRecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    /**
     * Single ordered list behind the comment adapter, mixing TRCommentEntity, TRCommentReplyEntity
     * and TRReplyMoreEntry rows. Replies and their marker follow their parent comment, and
     * positions handed out by view tags index straight into it.
     */
    private List<Object> commentItems = new ArrayList<>();
    private FrameLayout videoContainer;
    public ImageView likeIcon;
    public TextView commentCountView;
    public TextView shareCountView;
    public View shareButton;
    public TextView likeCountView;
    private TextView emptyCommentView;
    public ImageView commentIcon;
    public View commentButton;
    public TRImageProgressView downloadProgressView;
    public View likeButton;
    public View saveButton;
    public ImageView moreIcon;
    public TextView titleView;
    public TextView userNameView;
    public TRImageView avatarView;
    public View followButton;
    public TRImageView singleImageView;
    public TextView imageCaptionView;
    public TextView footerTextView;
    private View upNextBar;
    private TextView upNextText;

    private ProgressBar commentLoading;
    private ProgressBar upNextProgress;

    private TRRecycleView upNextRecycler;
    private VideoAdapter upNextAdapter;

    /**
     * Filter string sent with each comment request; a fresh load resets it to empty.
     */
    private String commentFilter = "";
    /**
     * Text captured from the input when send is pressed. submitComment strips the reply prefix
     * from it, and the new row is built from it. It is cleared once a send succeeds or fails.
     */
    private String pendingCommentText = "";
    public ExpandableTextView descView;
    /**
     * With this set, setCommentState scrolls the page down to the comments the first time comment
     * data is shown.
     */
    private boolean fromComment = false;
    public TRPicGridView picGridView;
    /**
     * Set from the arguments. The fragment then binds its own post in initViews and builds a fresh
     * player in bindMedia instead of receiving one through showDetailView.
     */
    private boolean fromDetailActivity = false;
    /**
     * Set when an up-next item is chosen so the next bindMedia inflates a new player for the new
     * video; bindMedia clears it again.
     */
    private boolean needRefreshPlayer = false;
    /**
     * Makes the next first-page load empty commentItems before adding rows, and makes that load
     * key its reply markers from 0 instead of the current list size.
     */
    private boolean clearListOnLoad = false;
    public FrameLayout loadingOverlay;
    /**
     * True when the arguments carried a nonzero msgCommentId; it triggers the one-time scroll to
     * the comments and is cleared when that scroll runs.
     */
    private boolean hasCommentMsg = false;
    /**
     * Holds 10 dp until initScreenMetrics multiplies it by the density, e.g. 30 px at density 3.
     */
    private int edgeMargin = 10;
    /**
     * Set once a page comes back short or empty; the load-more listener checks it before asking
     * for another page.
     */
    private boolean noMoreComments = false;
    private Handler handler = new Handler();
    private List<TRPostContentEntry> upNextPosts = new ArrayList<>();
    /**
     * Position in upNextPosts of the post now shown. Position 0 is the post the screen opened
     * with, since loadUpNext puts currentPost first, and showPost only takes a fresh copy while
     * this is 0.
     */
    private int upNextIndex = 0;
    /**
     * Comes from the arguments or from showDetailView (true when nothing is playing).
     * autoPlayVideo acts on it once and clears it.
     */
    private boolean autoPlay = false;
    /**
     * Set when a share or more action starts. onStop turns it into resumeVideoPending so that
     * onResume can restart playback after the share screen closes.
     */
    private boolean returningFromShare = false;
    private boolean resumeVideoPending = false;
    /**
     * True when the last up-next response said there are no further items; it blocks both
     * scroll-triggered loads.
     */
    private boolean upNextEmpty = false;
    /**
     * True while the keyboard has been shown or a reply is being written. It stops the auto-next
     * countdown when a video completes, and the send callbacks, the replay event and an up-next
     * click clear it.
     */
    private boolean commentEditing = false;
    /**
     * Set by event 117 and handled in onResume, which removes currentPost from the up-next strip.
     */
    private boolean needsReload = false;
    private TRPostContentEntry pendingShareEntry;
    /**
     * Reply markers built during one comment load, keyed by the list position their comment would
     * have before any marker is inserted. The merge step reads and then clears it.
     */
    private SparseArray replyMoreEntries = new SparseArray();
    /**
     * Up-next positions clicked while this post was shown. Only its size is used, reported by
     * hideDetailView and onDestroy.
     */
    private HashSet<Integer> recommendedIds = new HashSet<>();
    /**
     * Marks a send that is still waiting, so a user-info response arriving after login can finish
     * it through submitComment.
     */
    private boolean sendingComment = false;
    private EditText commentInput;
    private TextView sendButton;
    /**
     * Matches a single character in the range U+2600 to U+27FF. isEmojiChar applies it to each
     * char of the input to weigh its length.
     */
    private Pattern emojiPattern = Pattern.compile(
            "[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    private InputMethodManager inputMethod;
    public FrameLayout likeAnimFrame, likeAnimFrameAlt;
    public TRPlayerView playerView;
    private PlayerViewCallback playerViewCallback;
    private View noCommentLayout;
    private ImageView noCommentIcon;
    private TextView noCommentTitle;
    private TextView noCommentAction;
    private NestedScrollView scrollView;
    public View headerView;
    private int commentsHeight;
    private View rootView;
    private TRBaseActivity activity;
    private DisplayMetrics displayMetrics;
    protected int screenWidth;
    protected int halfScreenWidth;
    protected int screenHeight;
    protected int contentWidth;
    private int targetCommentId;
    /**
     * Position of the "more replies" marker whose replies are loading; fetched replies are
     * inserted here, above it.
     */
    private int replyMoreIndex = -1;
    private int replyType = 0; //0 new comment, 1 reply to a comment, 2 reply to a reply
    /**
     * Position of the row being replied to, or -1. The input click handler uses -1 to fall back to
     * a plain comment, and the reply builders reset it after inserting.
     */
    private int replyTargetIndex = -1;
    /**
     * Position where the pending local reply was inserted; replyListener updates the row found
     * there.
     */
    private int newReplyIndex = -1;
    /**
     * Formats the current time for new local rows. onCreate sets its zone to UTC, and
     * DateUtils.utcToLocalDate converts the result back to local time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String replyPrefix;
    /**
     * Ids sent with every comment request to pull a highlighted comment and reply to the top. An
     * up-next click resets both to 0.
     */
    private int msgCommentId = 0;
    private int msgReplyId = 0;
    /**
     * Top replies from the last comment response. The first one is spliced under the highlighted
     * comment and dropped from later reply pages so it is not listed twice.
     */
    private List<TRCommentReplyEntity> replyList = null;
    /**
     * Maps a comment id to the last reply page requested for it. A value of 0, the SparseIntArray
     * default, means no page has been requested yet.
     */
    private SparseIntArray replyPages = new SparseIntArray();
    /**
     * Last reply sent from this screen, successful or not. loadReplies drops it from fetched pages
     * of the same comment because it is already in the list.
     */
    private TRCommentReplyEntity editingReply;
    /**
     * Identity of the signed-in user, filled by initUserIcon from the stored user JSON and stamped
     * on locally built comments and replies.
     */
    private int userId;
    private String userName;
    private String userAvatar;
    /**
     * Ensures the automatic scroll to the comments runs once per shown post; resetState clears it.
     */
    private boolean scrolledToComment = false;
    private ValueAnimator scrollAnimator;
    /**
     * These callbacks update the comment last passed to sendComment, wherever it now sits in the
     * list.
     */
    private ItemNotifier commentListener = new ItemNotifier() {
        // A failed request marks the sent row with status 3 so the adapter can offer a resend, and
        // the failure is tracked as a page event.
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            PageStats.trackPage("comment_send_failed");
            if (!commentItems.isEmpty()) {
                // The comment just sent is looked up in the list, and its status is set here.
                // Status 1 is set before the request, 2 after code 1000, and 3 after any failure.
                int index = indexOfSentComment();
                Object pie = index >= 0 ? commentItems.get(index) : null;
                if (pie instanceof TRCommentEntity) {
                    ((TRCommentEntity) pie).setStatus(3);
                    commentAdapter.notifyItemChanged(index, "comment");
                }
                // Clearing pendingCommentText here means a later resend takes its text from the
                // row itself.
                pendingCommentText = "";
            }
            // Clearing the editing flag lets the next video completion start the auto-next
            // countdown again.
            commentEditing = false;
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            PageStats.trackPage("comment_send_success");
            // When the response has no JSON body, no row or counter changes; only the editing flag
            // is reset below.
            if (response.toJson() != null) {
                int code = response.getCode();
                int id = 0;
                int status = 2;
                // Special codes sign the user out. The toast shows the code's message when the
                // device is online and a generic string otherwise.
                if (code != 1000) {
                    if (ErrorCodes.isSpecialErrorCode(code)) {
                        UserSession.logout();
                    }
                    status = 3;
                    ToastUtils.showToast(TRApplication.getInstance(), NetworkUtils.isConnected(getContext()) ? ErrorMessages.getErrorMessage(code) :
                            TRApplication.getInstance().getString(R.string.h_));
                } else {
                    // The new comment id is read only on success; a failed row keeps id 0.
                    JSONObject data = response.toJson().optJSONObject("data");
                    if (data != null) {
                        id = data.optInt("commentId");
                    }
                    if (currentPost != null) {
                        // Event 105 carries the post's data type and id so other screens can
                        // update it. The local count grows only while a post is still bound.
                        SimpleData data1 = new SimpleData(105);
                        data1.setArgs(new Object[]{currentPost.getDataType(), currentPost.getPostId()});
                        SharedClient.getClient().post(data1);
                        incrementCommentCount();
                        pendingCommentText = "";
                    }
                }

                // The row is found by identity rather than by a stored position, so comments
                // inserted above it in the meantime do not send the update to the wrong row.
                if (!commentItems.isEmpty()) {
                    int index = indexOfSentComment();
                    Object pie = index >= 0 ? commentItems.get(index) : null;
                    if (pie instanceof TRCommentEntity) {
                        TRCommentEntity entity = (TRCommentEntity) pie;
                        entity.setStatus(status);
                        entity.setCommentId(id);
                        commentAdapter.notifyItemChanged(index, "comment");
                    }
                }
            }
            commentEditing = false;
        }
    };

    /**
     * Entry point when the host reuses this fragment for a new post: it takes over the caller's
     * player view, resets the scroll, shows the comment progress state, starts the up-next strip
     * for videos and autoplays only when nothing is playing yet. currentPost must already be set,
     * e.g. by showPost.
     */
    public void showDetailView(View playerView, boolean fromComment) {
        setUserVisibleHint(true);
        this.fromComment = fromComment;
        videoContainer.removeAllViews();
        videoContainer.addView(playerView, 0);
        // The header has not been laid out yet, so its height is read after layout. commentsHeight
        // is the scroll offset later used to bring the comments into view.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                commentsHeight = headerView.getHeight();
            }
        });
        setCommentState(SHOW_PROGRESS, false);

        scrollView.scrollTo(0, 0);
        TRPlayerView videoView = ((TRPlayerView) videoContainer.getChildAt(0));
        this.playerView = videoView;
        videoView.setOnPlayerEventListener(playerEventListener);

        if (currentPost.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            initUpNext();
        }

        autoPlay = !VideoPlayerManager.getInstance().isPlaying();
        autoPlayVideo(videoView);
    }

    /**
     * Counterpart of showDetailView: it empties the player slot, the comment list and the up-next
     * strip, reports how many up-next items were clicked, and resets per-post state.
     */
    public void hideDetailView() {
        setUserVisibleHint(false);
        videoContainer.removeAllViews();
        commentRecycler.removeAllViews();
        commentItems.clear();
        if (upNextRecycler != null) {
            upNextRecycler.removeAllViews();
        }
        if (upNextAdapter != null) {
            upNextAdapter.setSelectedPosition(0);
        }
        upNextPosts.clear();
        upNextEmpty = false;
        if (upNextTitle != null) {
            upNextTitle.setVisibility(View.GONE);
        }
        if (upNextRecycler != null) {
            upNextRecycler.setVisibility(View.GONE);
        }
        // The player is paused only when an up-next item other than the opening post was playing
        // (upNextIndex is not 0).
        if (upNextIndex != 0) {
            VideoPlayerManager.getInstance().pausePlayer();
        }
        UseTimeTracker.getInstance().addVideoReadNum(recommendedIds.size());
        HomeStats.trackRecommendPlay(recommendedIds.size());
        Logger.debug("TRDetailFragment", "HomeEvent.reportDetailRecommendClick  " + recommendedIds.size());
        resetState();
    }

    /**
     * Clears per-post state so the next post starts clean. Removing all handler callbacks also
     * stops a running auto-next countdown, and nulling currentPost makes loadUpNext and
     * refreshComments do nothing until a new post is bound.
     */
    private void resetState() {
        if (commentInput != null) {
            commentInput.setText("");
        }
        if (commentRecycler != null) {
            commentRecycler.setPadding(0, 0, 0, 0);
        }
        longClickIndex = -1;
        editingReply = null;
        scrolledToComment = false;
        handler.removeCallbacksAndMessages(null);
        replyPages.clear();
        replyMoreIndex = -1;
        upNextIndex = 0;
        CallDispatcher.cancelByContext(activity);
        currentPost = null;
        recommendedIds.clear();
    }

    /**
     * While the opening post is shown (upNextIndex 0), the entry is copied into currentPost. After
     * an up-next click, currentPost was already taken from upNextPosts and is bound as it is.
     */
    public void showPost(TRPostContentEntry entry) {
        if (upNextIndex == 0) {
            currentPost = TRPostContentEntry.copy(entry);
        }
        bindPost(entry);
    }

    private int longClickIndex = -1;

    /**
     * Undoes a pending long-click highlight and reports whether there was one, so the caller can
     * tell whether this call handled the action. The flag is toggled only on the user's own rows,
     * the same rows that onItemLongClick highlights.
     */
    public boolean clearLongClick() {
        if (longClickIndex == -1) return false;
        if (longClickIndex < commentItems.size()) {
            Object object = commentItems.get(longClickIndex);
            if (object instanceof TRCommentEntity) {
                TRCommentEntity rection = (TRCommentEntity) object;
                if ("yes".equals(rection.getIsMine())) {
                    rection.setLongClick(!rection.isLongClick());
                    commentAdapter.notifyItemChanged(longClickIndex, "long_click");
                }
            } else if (object instanceof TRCommentReplyEntity) {
                TRCommentReplyEntity rection = (TRCommentReplyEntity) object;
                if ("yes".equals(rection.getIsMine())) {
                    rection.setLongClick(!rection.isLongClick());
                    commentAdapter.notifyItemChanged(longClickIndex, "long_click");
                }
            }
            longClickIndex = -1;
        }
        return true;
    }

    public void refreshPlayer() {
        if (fromDetailActivity) {
            autoPlayVideo(playerView);
        }
    }

    /**
     * Starts playback at most once per autoPlay request, by clicking the player's primary control
     * and then the view itself.
     */
    public void autoPlayVideo(TRPlayerView playerView) {
        if (playerView != null && autoPlay && currentPost != null && currentPost.isVideo()) {
            playerView.performPrimaryClick();
            playerView.performClick();
            autoPlay = false;
        }
    }

    /**
     * Fills the header and the action bar from the entry. Like status 1 is the liked state
     * (toggleLike adds one to the count when it switches to 1).
     */
    private void bindPost(TRPostContentEntry entry) {
        avatarView.setImageUrl(entry.getUserEntry().getUserAvatar(),
                R.drawable.pa, R.drawable.pa);
        avatarView.setCircle();
        userNameView.setText(entry.getUserEntry().getUserName());
        likeCountView.setText(MiscUtils.formatCount(entry.getLikesCount()));
        likeCountView.setTextColor(ContextCompat.getColor(activity, entry.getLikeStatus() == 1
                ? R.color.dd : R.color.bx));
        likeIcon.setImageResource(entry.getLikeStatus() == 1
                ? R.drawable.o6 : R.drawable.o7);
        commentCountView.setText(MiscUtils.formatCount(entry.getCommentsCount()));
        shareCountView.setText(MiscUtils.formatCount(entry.getSharesCount()));
        commentIcon.setImageResource(R.drawable.m0);
        bindFollowState(entry);

        // Save state 1 shows the secondary progress and keeps the download progress; any other
        // state resets that progress to 0. States 3 and 1 and all others each get their own icon.
        int saveState = entry.getSaveStatus();
        downloadProgressView.setShowSecond(saveState == 1);
        if (saveState != 1) {
            entry.setDlProgress(0);
        }
        downloadProgressView.setProgressDelay(saveState, -1);
        if (saveState == 3) {
            downloadProgressView.setImageResource(R.drawable.o4);
        } else if (saveState == 1) {
            downloadProgressView.setImageResource(R.drawable.o5);
        } else {
            downloadProgressView.setImageResource(R.drawable.o2);
        }

        bindMedia(entry);
        PostViewHelper.showEntryContent(rootView, entry);
    }


    /**
     * The follow button is hidden when the post belongs to the signed-in user, compared by user id
     * string.
     */
    private void bindFollowState(TRPostContentEntry entry) {
        if (followButton != null && entry != null && entry.getUserEntry() != null) {
            TRBaseUserEntry user = entry.getUserEntry();
            FollowButtonHelper.getInstance().setFollowState(user.getFollowed(), followButton);
            if (entry.getUserEntry() != null && !TextUtils.isEmpty(entry.getUserEntry().getUserId()) && entry.getUserEntry().getUserId().equals(UserSession.getUserId())) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the media area for the post's type. A video gets a new player only when
     * needRefreshPlayer or fromDetailActivity is set; otherwise the player passed to
     * showDetailView stays. Images use the grid for two or more attachments, a single sized view
     * for one, and nothing for zero; other types hide all media.
     */
    private void bindMedia(TRPostContentEntry entry) {
        if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            if (needRefreshPlayer || fromDetailActivity) {
                playerView = (TRPlayerView) LayoutInflater.from(activity).inflate(R.layout.fa, null);
                videoContainer.removeAllViews();
                videoContainer.addView(playerView, 0);
                picGridView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
                imageCaptionView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                playerView.setPostContentEntry(entry, displayMetrics, null);
                playerView.setOnPlayerStatusListener(playerStatusListener);
                playerView.setOnPlayerEventListener(playerEventListener);
                needRefreshPlayer = false;
            }

        } else if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
            List<TRImageTextEntry.Attachment> attachments = entry.getImageTextEntry().getAttachments();
            int numAttachments = attachments.size();
            if (numAttachments > 1) {
                singleImageView.setVisibility(View.GONE);
                picGridView.setVisibility(View.VISIBLE);
                // The grid is sized from the content width plus one edge margin and the number of
                // attachments.
                PostViewHelper.adjustViewSize(contentWidth + edgeMargin, numAttachments, picGridView);
                picGridView.setData(displayMetrics, entry, picClickListener);
            } else if (numAttachments == 1) {
                picGridView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.VISIBLE);
                final TRImageTextEntry.Attachment attachment = attachments.get(0);
                TRSize size = attachment.getImgSize();
                // A long image uses separate layout params and shows the caption badge; otherwise
                // the caption stays hidden.
                boolean isLongImg = TRLongImageView.isExceedingHeight(attachment, screenWidth, screenHeight);
                FrameLayout.LayoutParams params = PostViewHelper.fitLayoutParams(isLongImg, ((FrameLayout.LayoutParams) singleImageView.getLayoutParams()),
                        size.getWidth(), size.getHeight(), contentWidth);
                singleImageView.setLayoutParams(params);
                // Measures the time from request submit to final image and reports it as an
                // image-loading stat.
                singleImageView.setControllerListener(new BaseControllerListener() {
                    private long submitTime;

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        submitTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        onImageLoaded(id, (ImageInfo) imageInfo, animatable);
                    }

                    public void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
                        HomeStats.trackImageLoading(System.currentTimeMillis() - submitTime);
                    }
                });

                // A non-blank article thumbnail takes priority. Otherwise a local file is used
                // only when the attachment URL equals the URL the view already shows, and the
                // remote attachment URL is loaded in all other cases.
                String url = entry.getImageTextEntry().getArticleInfo().getArticleThumbnail();
                if (!StringUtils2.isBlankOrNull(url)) {
                    singleImageView.setDefaultImg(R.drawable.e2, R.drawable.e3);
                    singleImageView.setImagePathWithScreenSize(url);
                } else {
                    File file = entry.getImageTextEntry().getLocalPicFile(0);
                    String attachmentUrl = attachment.getUrl();
                    if (file != null && attachmentUrl != null && attachmentUrl.equals(singleImageView.getUrl())) {
                        singleImageView.setImagePathWithScreenSize(Uri.fromFile(file));
                    } else {
                        singleImageView.setDefaultImg(R.drawable.e2, R.drawable.e3);
                        singleImageView.setImagePathWithScreenSize(attachment.getUrl());
                    }
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageCaptionView.getLayoutParams();
                lp.setMargins(0, 0, 0, edgeMargin);
                // The end margin puts the caption's end edge at the image's right edge. For a 1080
                // px screen, an 800 px image and a 30 px margin, the end margin is 250 px, so the
                // edge falls 830 px from the start.
                int margin = screenWidth - params.width - edgeMargin;
                lp.setMarginEnd(margin);
                imageCaptionView.setLayoutParams(lp);
                imageCaptionView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                upNextBar.setVisibility(View.GONE);
            } else {
                picGridView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
                imageCaptionView.setVisibility(View.GONE);
                upNextBar.setVisibility(View.GONE);
            }
        } else {
            picGridView.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
            imageCaptionView.setVisibility(View.GONE);
            upNextBar.setVisibility(View.GONE);
        }

        // The media change alters the header height, so commentsHeight is measured again after the
        // next layout.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                commentsHeight = headerView.getHeight();
            }
        });
    }

    /**
     * Receives every download task and ignores those that are not for currentPost, keeping the
     * save button and player progress in step with the download.
     */
    private DownloadManager.TaskListener downloadListener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskAdded(DownloadTask task) {
            super.onTaskAdded(task);
            if (DownloadManager.isSameTask(currentPost, task)) {
                currentPost.setSaveStatus(task.getStatus());
                PostViewHelper.updateDownloadState(currentPost, rootView);
            }
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            super.onTaskProgress(task);
            if (DownloadManager.isSameTask(currentPost, task)) {
                PostViewHelper.updateDownloadProgress(currentPost, task.getDlProgress(), downloadProgressView, playerView);
            }
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            super.onTaskFinished(task);
            if (DownloadManager.isSameTask(currentPost, task)) {
                int status = task.getStatus();
                PostViewHelper.onSaveStatusChanged(currentPost, rootView, TRDetailFragment.this, activity, status);
            }
        }

        @Override
        public void onTaskStarted(DownloadTask task) {
            super.onTaskStarted(task);
            if (DownloadManager.isSameTask(currentPost, task)) {
                PostViewHelper.updateDownloadProgress(currentPost, task.getDlProgress(), downloadProgressView, playerView);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TRBaseActivity) context;
        if (context != null) {
            playerViewCallback = (PlayerViewCallback) context;
        }
        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedClient.getClient().register(this);
        readArguments();
        initScreenMetrics();
    }

    /**
     * Reads the post and flags from the fragment arguments. A nonzero msgCommentId marks a comment
     * to highlight and scroll to.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentPost = bundle.getParcelable("postContentEntry");
            fromDetailActivity = bundle.getBoolean("fromDetailActivity", false);
            fromComment = bundle.getBoolean("fromComment", false);
            autoPlay = bundle.getBoolean("autoPlay", false);
            msgCommentId = bundle.getInt("msgCommentId", 0);
            msgReplyId = bundle.getInt("msgReplyId", 0);
            if (msgCommentId != 0) {
                hasCommentMsg = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ci, container, false);
        // A click listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views below the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener(rootView);
        keyboardListener.addListener(this.keyboardListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClicks();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentPost != null && currentPost.getUserEntry() != null) {
            TRBaseUserEntry entry = currentPost.getUserEntry();
            if (entry != null && !TextUtils.isEmpty(entry.getUserId())) {
                int userId = Integer.valueOf(entry.getUserId()).intValue();
                entry.setFollowed(FollowCache.getFollowStatus(userId));
                bindFollowState(currentPost);
            }
        }
        // After returning from a share with a video post, the player's mb control is clicked to
        // restart playback, and both share flags are cleared.
        if (resumeVideoPending) {
            if (playerView != null && currentPost != null && currentPost.isVideo()) {
                playerView.findViewById(R.id.mb).performClick();
            }
            resumeVideoPending = false;
            returningFromShare = false;
        }
        if (needsReload) {
            removeUpNextPost(currentPost);
            needsReload = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (returningFromShare && currentPost != null) {
            resumeVideoPending = true;
        }
    }

    /**
     * The views must be found before the post is bound, so the lookups run first; bindClicks,
     * called after this, needs commentInput from initCommentInput. Only with fromDetailActivity
     * does the fragment bind the post and load comments itself.
     */
    private void initViews(View rootView) {
        initHeaderViews(rootView);
        bindPostViews(rootView);
        initCommentViews(rootView);
        initNoCommentViews(rootView);

        if (fromDetailActivity) {
            showPost(currentPost);
            if (currentPost.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                initUpNext();
            }
            refreshComments();
        }
    }

    private void initHeaderViews(View rootView) {
        ((ImageView) rootView.findViewById(R.id.hr)).setOnClickListener(viewClickListener);
        loadingOverlay = (FrameLayout) rootView.findViewById(R.id.fs);
        avatarView = (TRImageView) rootView.findViewById(R.id.mg);
        userNameView = (TextView) rootView.findViewById(R.id.mh);
        followButton = rootView.findViewById(R.id.ml);
    }

    /**
     * Converts the 10 dp margin and derives the widths. On a 1080 px screen at density 3:
     * edgeMargin 30, halfScreenWidth 540, contentWidth 1080 − 60 = 1020. A second call would scale
     * edgeMargin again.
     */
    private void initScreenMetrics() {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        edgeMargin = (int) (edgeMargin * displayMetrics.density);
        screenWidth = displayMetrics.widthPixels;
        halfScreenWidth = displayMetrics.widthPixels / 2;
        screenHeight = displayMetrics.heightPixels;
        contentWidth = screenWidth - edgeMargin * 2;
    }

    private void initCommentViews(View rootView) {
        scrollView = (NestedScrollView) rootView.findViewById(R.id.kp);
        commentLoading = (ProgressBar) rootView.findViewById(R.id.lc);
        emptyCommentView = (TextView) rootView.findViewById(R.id.u6);
        commentRecycler = (TRNestedRecyclerView) rootView.findViewById(R.id.oc);
        commentRecycler.setNestedScrollingEnabled(false);
        commentRecycler.setLoadMoreEnable(true);
        commentRecycler.setNestedScrollingEnabled(false);
        commentRecycler.setLayoutManager(new TRLayoutManager(activity, LinearLayoutManager.VERTICAL));
        // Load-more asks for the next page only when online, when more pages may exist and when no
        // first load is showing its spinner.
        commentRecycler.setLoadMoreListener(new TRNestedRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                if (NetworkUtils.isConnected(activity) && !noMoreComments && commentLoading != null
                        && commentLoading.getVisibility() != View.VISIBLE) {
                    loadComments(false, true);
                }
            }
        });
        commentRecycler.setOnScrollChangeListener(scrollView);
        commentAdapter = new CommentAdapter(activity);
        commentAdapter.setItemClickListener(commentClickListener);
        commentAdapter.setItemLongClickListener(commentLongClickListener);
        commentRecycler.setRecyclerViewAdapter(commentAdapter);
        sendButton = (TextView) rootView.findViewById(R.id.um);
        sendButton.setOnClickListener(viewClickListener);
        initCommentInput(rootView);
    }

    /**
     * Wires the comment input: it keeps the reply mention selectable as a unit, enables the send
     * button only for non-blank text and enforces the weighted 500 limit.
     */
    private void initCommentInput(View rootView) {
        commentInput = (EditText) rootView.findViewById(R.id.xy);
        commentInput.setOnClickListener(viewClickListener);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When a deletion leaves the caret right after the mention without its trailing
                // space, the mention is selected and highlighted. With prefix "@Ann ", deleting
                // the space leaves "@Ann", which equals the trimmed prefix, so characters 0 to 4
                // are selected.
                if (start > 0 && before > 0) {
                    String text = commentInput.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        String head = text.substring(0, commentInput.getSelectionStart());
                        if (!TextUtils.isEmpty(replyPrefix) && head.equals(replyPrefix.trim())) {
                            commentInput.setSelection(0, replyPrefix.length() - 1);
                            commentInput.setHighlightColor(activity.getResources().getColor(R.color.bo));
                        }
                    }
                }
                if (s != null && s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                    sendButton.setTypeface(Typeface.DEFAULT_BOLD);
                    int maxLength = 500;
                    // Over the limit, the device vibrates and a toast names the limit. Text
                    // shorter than 500 chars loses its last char, and longer text is cut to 500
                    // chars. setText fires this watcher again, so the check repeats on the
                    // shortened text until it fits.
                    if (countWeightedLength(s.toString()) > maxLength) {
                        Vibrator vibrator = (Vibrator) commentInput.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                        ToastUtils.showToast(getContext(), activity.getResources().getString(R.string.an, maxLength));
                        Editable editable = commentInput.getText();
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        if (str.length() < maxLength) {
                            str = str.substring(0, str.length() - 1);
                        } else {
                            str = str.substring(0, maxLength);
                        }
                        commentInput.setText(str);
                        editable = commentInput.getText();
                        int newLen = editable.length();
                        // The caret is restored to its old place, clamped to the new length.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                } else {
                    sendButton.setTypeface(Typeface.DEFAULT);
                    sendButton.setAlpha(0.5f);
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Treats each half of a surrogate pair, and any single char in the pattern's range, as an
     * emoji char.
     */
    private boolean isEmojiChar(char c) {
        return Character.isHighSurrogate(c)
                || Character.isLowSurrogate(c)
                || emojiPattern.matcher(String.valueOf(c)).matches();
    }

    // Emoji and surrogate characters count as 8, all others as 1
    private int countWeightedLength(String s) {
        int weightedLength = 0;
        // Each char is weighed on its own: "ab" followed by one emoji stored as a surrogate pair
        // weighs 1 + 1 + 8 + 8 = 18.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isEmojiChar(c)) {
                weightedLength += 8;
            } else {
                weightedLength++;
            }
        }
        return weightedLength;
    }

    /**
     * Showing the keyboard marks the user as editing, which stops auto-next. Hiding it changes
     * nothing, so the flag stays set until a send result, a replay or an up-next click clears it.
     */
    KeyboardVisibilityListener.OnKeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener.OnKeyboardVisibilityListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            commentEditing = true;
        }

        @Override
        public void onKeyboardHidden() {
        }
    };

    /**
     * Loads the signed-in user from the stored JSON into userId, userName and userAvatar, which
     * local comments and replies copy, and shows the avatar next to the input. When signed out or
     * when nothing is stored, those fields keep their previous values.
     */
    private void initUserIcon(View rootView) {
        TRImageView commentHeadIcon = (TRImageView) rootView.findViewById(R.id.in);
        commentHeadIcon.setCircle();
        commentHeadIcon.setDefaultImg(R.drawable.pa, R.drawable.pa);

        if (UserSession.isLoggedIn()) {
            String userJsonText = PreferenceStore.getLastUserJson();
            if (!StringUtils2.isBlankOrNull(userJsonText)) {
                try {
                    JSONObject userInfoJson = new JSONObject(userJsonText);
                    TRUserEntry user = new TRUserEntry(userInfoJson);
                    userAvatar = user.getUserAvatar();
                    userName = user.getUserName();
                    userId = Integer.parseInt(user.getUserId());
                    commentHeadIcon.setImageUrl(userAvatar);
                    Log.d("initUserIcon", "UserAvatar: " + userAvatar + "UserName: " + userName);
                } catch (JSONException e) {
                    Log.d("initUserIcon", "JSONException:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the post header views. The comment button and the title both carry the header view
     * under the hn tag key.
     */
    private void bindPostViews(View rootView) {
        likeAnimFrameAlt = rootView.findViewById(R.id.qz);
        descView = (ExpandableTextView) rootView.findViewById(R.id.ms);
        titleView = (TextView) rootView.findViewById(R.id.ky);
        shareCountView = (TextView) rootView.findViewById(R.id.pd);
        likeCountView = (TextView) rootView.findViewById(R.id.jv);
        commentCountView = (TextView) rootView.findViewById(R.id.bs);
        shareButton = rootView.findViewById(R.id.js);
        commentIcon = (ImageView) rootView.findViewById(R.id.pe);
        likeButton = rootView.findViewById(R.id.jd);
        commentButton = rootView.findViewById(R.id.j_);
        saveButton = rootView.findViewById(R.id.jh);
        likeIcon = (ImageView) rootView.findViewById(R.id.gu);
        downloadProgressView = rootView.findViewById(R.id.gx);
        footerTextView = (TextView) rootView.findViewById(R.id.ul);
        moreIcon = (ImageView) rootView.findViewById(R.id.gv);
        likeAnimFrame = (FrameLayout) rootView.findViewById(R.id.mi);
        videoContainer = rootView.findViewById(R.id.mu);
        singleImageView = rootView.findViewById(R.id.mp);
        upNextBar = rootView.findViewById(R.id.je);
        upNextText = (TextView) rootView.findViewById(R.id.u8);
        upNextProgress = (ProgressBar) rootView.findViewById(R.id.n0);

        picGridView = rootView.findViewById(R.id.mq);
        imageCaptionView = rootView.findViewById(R.id.mr);

        headerView = rootView.findViewById(R.id.hn);
        commentButton.setTag(R.id.hn, headerView);
        titleView.setTag(R.id.hn, headerView);

        // Focus crop with focus point (0, 0) keeps the top-left of the single image visible when
        // it is cropped.
        singleImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        singleImageView.getHierarchy().setActualImageFocusPoint(new PointF(0, 0));
    }

    private void initNoCommentViews(View root) {
        noCommentLayout = root.findViewById(R.id.he);
        noCommentIcon = root.findViewById(R.id.h_);
        noCommentTitle = root.findViewById(R.id.ry);
        noCommentAction = root.findViewById(R.id.sp);
        noCommentAction.setOnClickListener(this);
    }


    /**
     * All these controls share one debounced listener, so repeated taps within 500 ms run once.
     */
    private void bindClicks() {
        avatarView.setOnClickListener(viewClickListener);
        userNameView.setOnClickListener(viewClickListener);
        followButton.setOnClickListener(viewClickListener);
        shareButton.setOnClickListener(viewClickListener);
        likeButton.setOnClickListener(viewClickListener);
        saveButton.setOnClickListener(viewClickListener);
        moreIcon.setOnClickListener(viewClickListener);
        singleImageView.setOnClickListener(viewClickListener);
        commentInput.setOnClickListener(viewClickListener);
    }

    public TRPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void onDestroy() {
        if (!recommendedIds.isEmpty()) {
            UseTimeTracker.getInstance().addVideoReadNum(recommendedIds.size());
            HomeStats.trackRecommendPlay(recommendedIds.size());
        }
        super.onDestroy();
        Logger.debug("TRDetailFragment", "HomeEvent.reportDetailRecommendClick " + " " + recommendedIds.size());
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (playerView != null) {
            playerView.setOnPlayerStatusListener(null);
            playerView.setOnPlayerEventListener(null);
        }
        SharedClient.getClient().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Reloads comments from the first page. Without a post, it only hides a visible spinner.
     */
    public void refreshComments() {
        if (currentPost != null) {
            loadComments(true, false);
        } else {
            if (commentLoading != null && commentLoading.getVisibility() == View.VISIBLE) {
                commentLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads one page of ten comments. The first flag marks a fresh first-page load
     * (refreshComments passes true, load-more passes false), and the second flag advances the
     * page. A response is merged into commentItems: top comments are pulled out, a marker row is
     * added under each comment that has replies, and the highlighted reply is spliced in. Offline,
     * it shows a toast and stops at once.
     */
    private void loadComments(final boolean fromMsg, final boolean isLoadMore) {
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showToast(activity, TRApplication.getInstance().getString(R.string.h_));
            setCommentState(SHOW_PROGRESS, false);
            return;
        }

        if (isLoadMore) {
            commentPage++;
        } else {
            commentPage = 1;
            commentFilter = "";
        }

        if (currentPost != null) {
            ServerApi.getCommentList(activity, currentPost.getDataType(),
                    commentPage, 10, commentFilter, currentPost.getPostId(),
                    msgCommentId, msgReplyId, new ItemNotifier() {
                        @Override
                        public void post(ApiResponse response) {
                            super.post(response);
                            if (commentLoading != null && commentLoading.getVisibility() == View.VISIBLE) {
                                commentLoading.setVisibility(View.GONE);
                            }
                            if (isLoadMore) {
                                commentPage--;
                            }
                            // Only a first-page failure switches to the no-network layout; a
                            // failed load-more leaves the shown list alone.
                            if (fromMsg) {
                                setCommentState(SHOW_NO_COMMENT, true);
                            }
                        }

                        @Override
                        public void notifyAndPost(ApiResponse response) {
                            longClickIndex = -1;
                            if (commentLoading != null && commentLoading.getVisibility() == View.VISIBLE) {
                                commentLoading.setVisibility(View.GONE);
                            }
                            JSONObject json = response.toJson();
                            if (json == null) {
                                return;
                            }
                            int code = response.getCode();
                            if (code != 1000) {
                                if (isLoadMore) {
                                    commentPage--;
                                }
                                ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(code));
                                if (fromMsg) {
                                    setCommentState(SHOW_NO_COMMENT, true);
                                }
                                return;
                            }
                            JSONObject data = json.optJSONObject("data");
                            JSONObject usersInfo = data.optJSONObject("usersInfo");
                            JSONArray commentList = data.optJSONArray("list");
                            JSONArray topCommentList = data.optJSONArray("topComments");
                            JSONArray topReplyList = data.optJSONArray("topReplies");

                            // Top comments come back separately and receive the shared users map,
                            // since rows refer to their authors by id.
                            List<TRCommentEntity> top = null;
                            if (topCommentList != null) {
                                top = GsonProvider.getGson().fromJson(
                                        topCommentList.toString(), new TypeToken<List<TRCommentEntity>>() {
                                        }.getType());
                                for (int i = 0; i < top.size(); i++) {
                                    TRCommentEntity entity = top.get(i);
                                    entity.setUserInfo(usersInfo);
                                }
                            }

                            if (topReplyList != null) {
                                replyList = GsonProvider.getGson().fromJson(
                                        topReplyList.toString(), new TypeToken<List<TRCommentReplyEntity>>() {
                                        }.getType());
                                for (int i = 0; i < replyList.size(); i++) {
                                    TRCommentReplyEntity entity = replyList.get(i);
                                    entity.setReplyUserInfo(usersInfo);
                                    entity.setRefUserInfo(usersInfo);
                                }
                            }

                            List<TRCommentEntity> entries = null;
                            if (commentList != null) {
                                entries = GsonProvider.getGson().fromJson(
                                        commentList.toString(), new TypeToken<List<TRCommentEntity>>() {
                                        }.getType());
                                // Top comments are removed from the page. On a first-page load,
                                // the first one goes back in at index 0, flagged as coming from a
                                // message.
                                if (top != null && !top.isEmpty()) {
                                    entries.removeAll(top);
                                    if (fromMsg) {
                                        TRCommentEntity first = top.get(0);
                                        first.setFormMsg(true);
                                        entries.add(0, first);
                                    }
                                }

                                for (int i = 0; i < entries.size(); i++) {
                                    TRCommentEntity entity = entries.get(i);
                                    entity.setUserInfo(usersInfo);
                                    if (entity.getCommentReplies() > 0) {
                                        TRReplyMoreEntry replyMore = new TRReplyMoreEntry();
                                        replyMore.setCount(entity.getCommentReplies());
                                        replyMore.setCommentId(entity.getCommentId());
                                        // The key is the row's position before any marker is
                                        // inserted: the list size (or 0 when the list is about to
                                        // be cleared) plus the page index. For [A, B with 3
                                        // replies, C with 1 reply] on an emptied list, the keys
                                        // are 1 and 2.
                                        replyMoreEntries.put((fromMsg && clearListOnLoad ? 0 : commentItems.size()) + i, replyMore);
                                    }
                                }
                            }

                            if (fromMsg) {
                                if (clearListOnLoad) {
                                    commentItems.clear();
                                    clearListOnLoad = false;
                                }
                                if (entries != null && !entries.isEmpty()) {
                                    // A first page shorter than ten rows ends paging; a full page
                                    // keeps load-more open. An empty first page shows the empty
                                    // state.
                                    if (entries.size() < 10) {
                                        commentRecycler.setLoadMoreEnable(true);
                                        commentRecycler.setLoadMoreComplete(true, 0);
                                        noMoreComments = true;
                                    } else {
                                        commentRecycler.setLoadMoreEnable(true);
                                        commentRecycler.setLoadMoreComplete(false);
                                        noMoreComments = false;
                                    }
                                } else {
                                    setCommentState(SHOW_NO_COMMENT, false);
                                }
                            } else {
                                if (entries == null || entries.size() == 0) {
                                    commentRecycler.setLoadMoreEnable(true);
                                    commentRecycler.setLoadMoreComplete(true, 0);
                                    noMoreComments = true;
                                }
                            }

                            if (entries != null && !entries.isEmpty()) {
                                commentItems.addAll(entries);
                                // SparseArray keys are iterated in ascending order, and adding i
                                // accounts for markers already inserted. With keys 1 and 2: key 1
                                // goes to 1+0+1 = 2, giving [A, B, MB, C]; key 2 goes to 2+1+1 =
                                // 4, the end, giving [A, B, MB, C, MC].
                                for (int i = 0; i < replyMoreEntries.size(); i++) {
                                    int index = replyMoreEntries.keyAt(i);
                                    Object entry = replyMoreEntries.valueAt(i);
                                    int addIndex = index + i + 1;
                                    if (addIndex < commentItems.size()) {
                                        commentItems.add(addIndex, entry);
                                    } else {
                                        commentItems.add(entry);
                                    }
                                }
                                if (top != null && !top.isEmpty()) {
                                    // On a first-page load with a highlighted reply, that reply is
                                    // placed right under the first comment. If the comment has
                                    // exactly one reply, its marker at index 1 is replaced by the
                                    // reply. Otherwise the marker loses one from its count and the
                                    // reply goes above it, e.g. 3 replies leave the reply at 1 and
                                    // a marker saying 2 at index 2.
                                    if (replyList != null && fromMsg && !replyList.isEmpty()) {
                                        Object object = commentItems.get(0);
                                        TRCommentEntity first = null;
                                        if (object instanceof TRCommentEntity) {
                                            first = (TRCommentEntity) object;
                                        }
                                        if (first == null) return;
                                        if (commentItems.size() >= 2) {
                                            if (first.getCommentReplies() == 1) {
                                                commentItems.remove(1);
                                                commentItems.add(1, replyList.get(0));
                                            } else {
                                                Object objectView = commentItems.get(1);
                                                if (objectView instanceof TRReplyMoreEntry) {
                                                    TRReplyMoreEntry moreEntry = (TRReplyMoreEntry) objectView;
                                                    moreEntry.setCount(moreEntry.getCount() - 1);
                                                    commentItems.add(1, replyList.get(0));
                                                }
                                            }
                                        } else {
                                            commentItems.add(replyList.get(0));
                                        }
                                    }
                                }
                                replyMoreEntries.clear();
                                setCommentState(SHOW_COMMENT_DATA, false);
                            }
                        }
                    });
        }
    }

    /**
     * States for setCommentState: empty message, spinner, or the list.
     */
    private static final int SHOW_NO_COMMENT = 0;
    private static final int SHOW_PROGRESS = 1;
    private static final int SHOW_COMMENT_DATA = 2;

    /**
     * Shows one comment state, or the no-network layout when offline or when forceNoNetwork is
     * true. On the first data state after opening from a comment or message, it also pads the list
     * and scrolls the page to the comments once. It rereads the stored user each time so the
     * avatar by the input stays current.
     */
    private void setCommentState(int state, boolean forceNoNetwork) {
        initUserIcon(rootView);
        if (NetworkUtils.isConnected(activity) && !forceNoNetwork) {
            noCommentLayout.setVisibility(View.GONE);
            switch (state) {
                case SHOW_NO_COMMENT:
                    commentLoading.setVisibility(View.GONE);
                    emptyCommentView.setVisibility(View.VISIBLE);
                    commentRecycler.setVisibility(View.GONE);
                    Log.d("bindCommentView", "SHOW_NO_COMMENT");
                    break;
                case SHOW_PROGRESS:
                    commentLoading.setVisibility(View.VISIBLE);
                    emptyCommentView.setVisibility(View.GONE);
                    commentRecycler.setVisibility(View.GONE);
                    Log.d("bindCommentView", "SHOW_PROGRESS");
                    break;
                case SHOW_COMMENT_DATA:
                    commentLoading.setVisibility(View.GONE);
                    emptyCommentView.setVisibility(View.GONE);
                    commentRecycler.setVisibility(View.VISIBLE);
                    if (commentAdapter != null) {
                        commentAdapter.setItems(commentItems);
                        commentAdapter.notifyDataSetChanged();
                    }
                    Log.d("bindCommentView", "SHOW_COMMENT_DATA");
                    break;
                default:
                    Log.d("bindCommentView", "default");
                    break;
            }
        } else {
            showNoNetwork();
        }

        // The title height is read now, while the posted runnable measures the list after layout.
        // The padding lets a short list scroll up to just below the toolbar: with a 2000 px
        // screen, a 150 px action bar, a 100 px title, a 600 px list and a 50 px gap, the bottom
        // padding is 1100.
        if ((fromComment || hasCommentMsg) && state == SHOW_COMMENT_DATA && !scrolledToComment) {
            final int actionbarHeight = activity.getResources().getDimensionPixelOffset(R.dimen.h6);
            final int commentTitleHeight = rootView.findViewById(R.id.t5).getHeight();
            final int gap = activity.getResources().getDimensionPixelOffset(R.dimen.gq);
            commentRecycler.post(new Runnable() {
                @Override
                public void run() {
                    int height = commentRecycler.getBottom() - commentRecycler.getTop();
                    int bottom = screenHeight - actionbarHeight - commentTitleHeight - height - gap;
                    if (bottom > 0) {
                        commentRecycler.setPadding(0, 0, 0, bottom);
                    }
                }
            });
            // After 500 ms the page scroll is animated from 0 to commentsHeight over 200 ms, and
            // both flags are updated so this runs once per post.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollAnimator = ValueAnimator.ofInt(0, commentsHeight);
                    scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curY = (Integer) animation.getAnimatedValue();
                            scrollView.scrollTo(0, curY);
                        }
                    });
                    scrollAnimator.setDuration(200);
                    scrollAnimator.start();
                    hasCommentMsg = false;
                    scrolledToComment = true;
                }
            }, 500);
        }
    }

    private void showNoNetwork() {
        noCommentLayout.setVisibility(View.VISIBLE);
        noCommentIcon.setVisibility(View.VISIBLE);
        noCommentAction.setVisibility(View.VISIBLE);
        noCommentIcon.setImageResource(R.drawable.nc);
        noCommentTitle.setText(TRApplication.getInstance().getString(R.string.hi));
        commentLoading.setVisibility(View.GONE);
        emptyCommentView.setVisibility(View.GONE);
        commentRecycler.setVisibility(View.GONE);
    }

    /**
     * Handles shared-client events only while the fragment is marked visible. Event 113 bumps the
     * share count, 111 refetches the user, 117 schedules removal from up next, 132 syncs a like
     * and 101 clears a pending send.
     */
    @Subscribe
    public void handleEvent(SimpleData event) {
        boolean visible = getUserVisibleHint();
        if (event == null || !visible) return;
        int code = event.getCode();

        if (code == 113) {
            incrementShareCount();
        } else if (code == 111) {
            ServerApi.getUserInfo(activity, "", userInfoListener);
        } else if (code == 117) {
            needsReload = true;
        } else if (code == 132) {
            if (currentPost != null) {
                Object[] args = event.getArgs();
                if (args != null) {
                    try {
                        // Event 132 args are, in order, post id (long), data type, like count and
                        // like status, the same order this fragment posts them on a like click.
                        // They apply only when both the id and the type match currentPost; a cast
                        // failure is swallowed.
                        if (args.length == 4) {
                            long newpostId = (long) args[0];
                            int newdataType = (int) args[1];
                            int l = (int) args[2];
                            int i = (int) args[3];
                            if (currentPost.getPostId() == newpostId
                                    && currentPost.getDataType() == newdataType) {
                                currentPost.setLikeStatus(i);
                                currentPost.setLikesCount(l);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if (code == 101) {
            sendingComment = false;
        }
    }

    /**
     * When the post is in the strip, the card after the current one is clicked first (if laid out)
     * so playback moves on. The post is then removed by equality and the adapter refreshed.
     */
    protected void removeUpNextPost(TRPostContentEntry curPost) {
        int index = upNextPosts.indexOf(curPost);
        if (index >= 0 && upNextPosts.size() > index) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) upNextRecycler.getLayoutManager();
            View child = layoutManager.findViewByPosition(upNextIndex + 1);
            if (child != null) {
                child.performClick();
            }
            upNextPosts.remove(index);
            if (upNextAdapter != null) {
                upNextAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success, the user JSON is stored and reloaded into the fields, and a send that was
     * waiting for login is finished. Special error codes sign the user out.
     */
    private ItemNotifier userInfoListener = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            ToastUtils.showToast(activity, response.getMessage());
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response == null || response.toJson() == null) return;
            int code = response.getCode();
            if (code != 1000) {
                if (ErrorCodes.isSpecialErrorCode(code)) {
                    UserSession.logout();
                }
            } else {
                saveUserInfo(response.toJson().optJSONObject("data"));
                initUserIcon(rootView);
                if (sendingComment) {
                    submitComment();
                }
            }
        }
    };

    /**
     * Stores the user JSON so initUserIcon can rebuild the user from it.
     */
    private void saveUserInfo(JSONObject data) {
        if (data == null) return;
        String dataStr = data.toString();
        if (!StringUtils2.isBlankOrNull(dataStr)) {
            PreferenceStore.setLastUserJson(dataStr);
        }
    }

    /**
     * Like commentListener but for replies. It finds the row at newReplyIndex, and also records
     * the row in editingReply so reply pages do not list it a second time.
     */
    private ItemNotifier replyListener = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            PageStats.trackPage("comment_send_failed");
            ToastUtils.showToastRes(activity, R.string.bn);
            if (!commentItems.isEmpty()) {
                // The row is looked up by the index saved when it was inserted, not by identity.
                Object pie = commentItems.get(newReplyIndex);
                if (pie instanceof TRCommentReplyEntity) {
                    TRCommentReplyEntity entity = (TRCommentReplyEntity) pie;
                    entity.setStatus(3);
                    editingReply = entity;
                }
                commentAdapter.notifyItemChanged(newReplyIndex, "comment");
                pendingCommentText = "";
            }
            commentEditing = false;
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response.toJson() != null) {
                int code = response.getCode();
                int replyId = 0;
                int status = 2;
                if (code != 1000) {
                    if (ErrorCodes.isSpecialErrorCode(code)) {
                        UserSession.logout();
                    }
                    status = 3;
                    ToastUtils.showToastRes(activity, R.string.bn);
                } else {
                    JSONObject data = response.toJson().optJSONObject("data");
                    if (data != null) {
                        replyId = data.optInt("replyId");
                    }
                    if (currentPost != null) {
                        SimpleData data1 = new SimpleData(105);
                        data1.setArgs(new Object[]{currentPost.getDataType(), currentPost.getPostId()});
                        SharedClient.getClient().post(data1);
                        incrementCommentCount();
                        pendingCommentText = "";
                    }
                    ToastUtils.showToastRes(activity, R.string.bm);
                }

                if (!commentItems.isEmpty()) {
                    Object pie = commentItems.get(newReplyIndex);
                    if (pie instanceof TRCommentReplyEntity) {
                        TRCommentReplyEntity entity = (TRCommentReplyEntity) pie;
                        entity.setStatus(status);
                        entity.setReplyId(replyId);
                        editingReply = entity;
                    }
                }
                commentAdapter.notifyItemChanged(newReplyIndex, "comment");
            }
            commentEditing = false;
        }
    };

    /**
     * Escapes the reply text and posts it against the reply's comment id and referenced user.
     * Empty text, or no bound post, sends nothing.
     */
    private void sendReply(TRCommentReplyEntity entry) {
        Logger.debug("Commment", "handSendCommentReply");
        String replyCommentText = StringUtils2.escapeUnicode(entry.getReplyContent());
        if (!TextUtils.isEmpty(replyCommentText) && currentPost != null) {
            ServerApi.postReplyToComment(activity, currentPost.getDataType(), replyCommentText, entry.getRefUserId(), entry.getReplyCommentId(), replyListener);
        }
    }

    /**
     * Comment counter changes show the raw number rather than the formatCount form used in
     * bindPost.
     */
    private void incrementCommentCount() {
        currentPost.setCommentsCount(currentPost.getCommentsCount() + 1);
        int count = currentPost.getCommentsCount();
        commentCountView.setText(String.valueOf(count));
    }

    private void decrementCommentCount(int num) {
        currentPost.setCommentsCount(currentPost.getCommentsCount() - num);
        int count = currentPost.getCommentsCount();
        commentCountView.setText(String.valueOf(count));
    }

    /**
     * The comment most recently passed to sendComment; commentListener finds its row by identity.
     */
    private TRCommentEntity sentComment;

    private int indexOfSentComment() {
        for (int i = 0; i < commentItems.size(); i++) {
            if (commentItems.get(i) == sentComment) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Escapes the comment text and posts it for the current post. sentComment is set before the
     * emptiness check, so a skipped send still replaces it.
     */
    private void sendComment(TRCommentEntity entry) {
        Logger.debug("Commment", "handSendComment");
        sentComment = entry;
        String commentText = StringUtils2.escapeUnicode(entry.getCommentContent());
        if (!TextUtils.isEmpty(commentText) && currentPost != null) {
            ServerApi.postComment(activity, currentPost.getDataType(), currentPost.getPostId(), commentText, commentListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 16062
                && PermissionHelper.allGranted(grantResults, permissions)) {
            PostViewHelper.handleDownloadClick(currentPost, rootView, this);
        } else if (requestCode == 16065
                && PermissionHelper.allGranted(grantResults, permissions)) {
            if (pendingShareEntry != null) {
                PostShareHelper.sharePost(activity, this, pendingShareEntry);
            }
        }
    }

    /**
     * Bumps the shown share count only while the fragment is visible and a post is bound.
     */
    private void incrementShareCount() {
        if (!isVisible() || currentPost == null) return;
        currentPost.setSharesCount(currentPost.getSharesCount() + 1);
        int count = currentPost.getSharesCount();
        shareCountView.setText(MiscUtils.formatCount(count));
    }

    private View.OnClickListener viewClickListener = new DebouncedClickListener(500) {
        @Override
        public void onDebouncedClick(View v) {
            // The post is read once, at click time, and every branch uses it; most branches need a
            // bound post.
            TRPostContentEntry entry = currentPost;
            switch (v.getId()) {
                case R.id.hr:
                    PageStats.trackPage("detail_page_back_by_btn");
                    activity.onBackPressed();
                    break;
                case R.id.j_:
                    ActiveStats.trackActive("comment_click");
                    break;
                case R.id.jd:
                    // The like animation plays only when turning a like on, in the frame for text
                    // posts or the media frame. The local toggle comes first, so the cache and
                    // event 132 carry the new status and count.
                    if (entry.getLikeStatus() != 1) {
                        FrameLayout likeFrame = entry.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT ? likeAnimFrameAlt : likeAnimFrame;
                        AnimationHelper.showLoadingAnimation(activity, true, likeFrame, loadingOverlay);
                    }
                    PageStats.trackPageDataType("like_click", "type:" + entry.getDataType());
                    toggleLike(entry);
                    CollectLikeCache.setLike(activity, entry,
                            UserSession.isLoggedIn());
                    ActiveStats.trackActive("like_click");
                    SimpleData simpleData = new SimpleData(132);
                    simpleData.setArgs(new Object[]{entry.getPostId(), entry.getDataType(), entry.getLikesCount(), entry.getLikeStatus()});
                    SharedClient.getClient().post(simpleData);
                    break;
                case R.id.jh:
                    PostViewHelper.handleDownloadClick(currentPost, rootView, TRDetailFragment.this);
                    if (entry.isVideo()) {
                        ActiveStats.trackActive("vd_save_click");
                    } else if (entry.isImage()) {
                        ActiveStats.trackActive("img_save_click");
                    } else if (entry.isText()) {
                        ActiveStats.trackActive("tx_save_click");
                    }
                    ActiveStats.trackActive("save_click");
                    break;
                case R.id.js:
                    // The share helper returns the entry to keep for the permission result, and
                    // the flag lets playback restart when the user comes back.
                    returningFromShare = true;
                    v.clearAnimation();
                    pendingShareEntry = PostShareHelper.sharePost(activity, TRDetailFragment.this, entry);
                    ShareAppManager.getInstance().recordShare(v.getContext(), entry.getPostId(), entry.getDataType());
                    break;
                case R.id.gv:
                    // The more menu schedules a playback restart only for video posts.
                    if (currentPost.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                        returningFromShare = true;
                    }
                    PostShareHelper.showMoreDialog(TRDetailFragment.this, entry);
                    ActiveStats.trackActive("share_click");
                    break;
                case R.id.mp:
                    ActivityNavigator.startPhotoActivity(activity, entry, 0, true);
                    ActiveStats.trackActive("img_cilck");
                    break;
                case R.id.xy:
                    // Tapping the input with no reply target pending makes the next send a plain
                    // comment.
                    if (replyTargetIndex == -1) {
                        replyType = 0;
                    }
                    break;
                case R.id.mg:
                case R.id.mh:
                    ActivityNavigator.startPersonalPageActivity(activity, entry.getUserEntry());
                    break;
                case R.id.ml:
                    if (UserSession.isLoggedIn()) {
                        onFollowClick(entry, v);
                    } else {
                        UserSession.showLoginDialog(getActivity(), v);
                    }
                    break;
                case R.id.um:
                    // The text is taken and the input cleared before the login check, so a send
                    // that waits for login finishes from pendingCommentText once the user-info
                    // response arrives.
                    sendingComment = true;
                    pendingCommentText = commentInput.getText().toString();
                    commentInput.setText("");
                    if (inputMethod != null) {
                        inputMethod.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    }
                    if (UserSession.isLoggedIn()) {
                        submitComment();
                    } else {
                        UserSession.showLoginDialog(getContext(), null);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the photo viewer at the tapped grid position and stores the entry with PostCache under
     * 11.
     */
    private TRPicGridView.ItemClickListener picClickListener = new TRPicGridView.ItemClickListener() {
        @Override
        public void onItemClick(TRPostContentEntry entry, int position) {
            ActivityNavigator.startPhotoActivity(getActivity(), entry, position, true);
            PostCache.save(entry, 11);
            ActiveStats.trackActive("img_cilck");
        }
    };

    /**
     * Sets the button to state 2 if the author is followed and state 1 if not, before the toggle
     * request. It then posts event 112 and plays the button animation.
     */
    private void onFollowClick(TRPostContentEntry entry, View view) {
        if (view != null && entry != null) {
            if (entry.getUserEntry().isFollowed()) {
                FollowButtonHelper.getInstance().setFollowState(2, view);
            } else {
                FollowButtonHelper.getInstance().setFollowState(1, view);
            }
            FollowCache.toggleFollow(getActivity(), entry.getUserEntry(), null);
            SimpleData data = new SimpleData(112);
            SharedClient.getClient().post(data);
            FollowButtonHelper.getInstance().playAnimation(view);
        }
    }

    /**
     * Flips between status 1 and 2 and moves the count by one: status 2 with 9 likes becomes
     * status 1 with 10, and back again.
     */
    private void toggleLike(TRPostContentEntry entry) {
        entry.setLikeStatus(entry.getLikeStatus() == 1 ? 2 : 1);
        entry.setLikesCount(entry.getLikesCount() + (entry.getLikeStatus() == 1 ? 1 : -1));
        likeCountView.setText(MiscUtils.formatCount(entry.getLikesCount()));
        likeIcon.setImageResource(entry.getLikeStatus() == 1
                ? R.drawable.o6 : R.drawable.o7);
        likeCountView.setTextColor(ContextCompat.getColor(activity, entry.getLikeStatus() == 1
                ? R.color.dd : R.color.bx));
    }

    private TextView upNextTitle;

    /**
     * Builds the horizontal strip, its snap helper, its scroll listeners and its adapter once, on
     * first use. Each call then empties the list and loads the first batch for the current post.
     */
    private void initUpNext() {
        upNextTitle = rootView.findViewById(R.id.ux);
        if (upNextRecycler == null) {
            upNextRecycler = (TRRecycleView) rootView.findViewById(R.id.om);
            upNextRecycler.addItemDecoration(new SpacingItemDecoration(activity, 2.0f));
            upNextRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            final GravityPagerSnapHelper pager = new GravityPagerSnapHelper(Gravity.START, true,
                    new GravitySnapHelper.SnapListener() {
                        @Override
                        public void onSnap(int position) {
                            Logger.debug("TRDetailFragment", "GravityPagerSnapHelper "+position);
                        }
                    });
            pager.attachToRecyclerView(upNextRecycler);
            upNextRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) upNextRecycler.getLayoutManager();
                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        Logger.debug("TRDetailFragment", "onScrollStateChanged lastVisibleItem" + lastVisibleItem + "totalItemCount: " + totalItemCount);
                        // When scrolling stops near the end, more items load: with 12 items, a
                        // last visible position of 8 is above 12 − 5 = 7, so a load runs.
                        if (lastVisibleItem > totalItemCount - 5 && (!upNextEmpty)) {
                            loadUpNext();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) upNextRecycler.getLayoutManager();
                    // A rightward fling that reveals the last item also loads more, but only once
                    // the strip holds at least ten items.
                    if (upNextRecycler.getAdapter().getItemCount() >= 10 && linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && dx > 0 && !upNextEmpty) {
                        loadMoreUpNext();
                    }
                }
            });
            upNextAdapter = new VideoAdapter(activity, screenWidth);
            upNextAdapter.setListener(upNextListener);
            upNextAdapter.setHasMore(true);
            upNextRecycler.setAdapter(upNextAdapter);

        }
        upNextPosts.clear();
        loadUpNext();
    }

    /**
     * Requests videos related to the current post. The "next" field decides whether more exist,
     * and a batch of fewer than ten turns off the adapter's more indicator. On the first non-empty
     * batch, currentPost is put at position 0 so that upNextIndex 0 means the opening post.
     */
    private void loadUpNext() {
        if (currentPost == null) return;
        long id = currentPost.getPostId().longValue();
        ServerApi.getVideoMarks(activity, id, "", new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
                updateUpNextVisibility();
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                JSONObject json = response.toJson();
                if (json != null && response.getCode() == 1000) {
                    JSONObject data = json.optJSONObject("data");
                    try {
                        upNextEmpty = !"yes".equalsIgnoreCase(data.getString("next"));
                        Logger.debug("bindUpNextView", "EmptyData: " + upNextEmpty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<TRPostContentEntry> dataList = TRPostContentEntry.parseArray(json);
                    if (dataList.size() < 10 || upNextEmpty) {
                        upNextAdapter.setHasMore(false);
                    }
                    if (upNextPosts.isEmpty() && dataList.size() > 0) {
                        upNextPosts.add(currentPost);
                    }
                    upNextPosts.addAll(dataList);
                    upNextAdapter.setVideos(upNextPosts);
                    upNextAdapter.notifyDataSetChanged();
                }
                updateUpNextVisibility();
            }
        });
    }


    /**
     * The strip and its title are hidden when there are no items and shown once items arrive. The
     * title is built only when the strip goes from hidden to shown.
     */
    private void updateUpNextVisibility() {
        if (upNextPosts.isEmpty()) {
            upNextRecycler.setVisibility(View.GONE);
            upNextTitle.setVisibility(View.GONE);
        } else if (upNextRecycler.getVisibility() == View.GONE) {
            upNextRecycler.setVisibility(View.VISIBLE);
            upNextTitle.setVisibility(View.VISIBLE);
            String categoryName = "#" + currentPost.getCategoryName();
            String upNextText = String.format(TRApplication.getInstance().getString(R.string.cd), categoryName);
            StyledClickableSpan clickSpan = new StyledClickableSpan(ContextCompat.getColor(TRApplication.getInstance(), R.color.de));
            SpannableString string = new SpannableString(upNextText);
            // The span starts at offset 5 of the formatted title and covers "#" plus the category
            // name, e.g. 5 to 10 for "#Pets".
            string.setSpan(clickSpan, 5, 5 + categoryName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            upNextTitle.setText(string);
        }
    }

    private void loadMoreUpNext() {
        Log.d("TRDetailFragment", "loadMoreNextVideo");
        loadUpNext();
    }

    /**
     * Loads one page of five replies for targetCommentId and inserts them above its marker. A
     * failure rolls the stored page for that comment back by one.
     */
    private void loadReplies() {
        ServerApi.getCommentReplies(activity, currentPost.getDataType(), replyPage, 5, targetCommentId, new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
                if (replyPages.get(targetCommentId) != 0) {
                    replyPage = replyPages.get(targetCommentId);
                    replyPage--;
                    replyPages.put(targetCommentId, replyPage);
                }
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                JSONObject json = response.toJson();
                if (json != null && response.getCode() == 1000) {
                    JSONObject data = json.optJSONObject("data");
                    JSONObject usersInfo = data.optJSONObject("usersInfo");
                    JSONArray replies = data.optJSONArray("list");
                    List<TRCommentReplyEntity> replyEntities = null;
                    if (replies != null) {
                        replyEntities = GsonProvider.getGson().fromJson(
                                replies.toString(), new TypeToken<List<TRCommentReplyEntity>>() {
                                }.getType());
                    }
                    if (replyEntities == null) return;
                    // Replies already in the list, the one sent from here and the highlighted top
                    // reply, are dropped from the page so they are not shown twice.
                    if (editingReply != null && editingReply.getReplyCommentId() == targetCommentId) {
                        replyEntities.remove(editingReply);
                    }
                    if (replyList != null && !replyList.isEmpty()) {
                        replyEntities.remove(replyList.get(0));
                    }
                    for (int i = 0; i < replyEntities.size(); i++) {
                        TRCommentReplyEntity entity = replyEntities.get(i);
                        entity.setReplyUserInfo(usersInfo);
                        entity.setRefUserInfo(usersInfo);
                    }
                    // The marker's count shrinks by the number of new rows, and the rows go in at
                    // its index, pushing it down: a marker at 4 with count 7 and five replies
                    // fetched ends at 9 with count 2.
                    Object object = commentItems.get(replyMoreIndex);
                    if (object instanceof TRReplyMoreEntry) {
                        TRReplyMoreEntry entry = (TRReplyMoreEntry) object;
                        entry.setCount(entry.getCount() - replyEntities.size());
                        commentAdapter.notifyItemChanged(replyMoreIndex, "reply_more");
                    }
                    commentItems.addAll(replyMoreIndex, replyEntities);
                    // If the first page of a comment held only one reply and there is no
                    // highlighted reply, the marker, now right below it, is removed.
                    if (replyEntities.size() == 1 && replyPage == 1 && replyList == null) {
                        commentItems.remove(replyMoreIndex + 1);
                    }
                    commentAdapter.setItems(commentItems);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Switches the screen to the tapped up-next post. It clears message highlighting and reply
     * paging, records the position, refuses offline, and acts only when the tapped position
     * differs from upNextIndex.
     */
    VideoAdapter.VideoClickListener upNextListener = new VideoAdapter.VideoClickListener() {
        @Override
        public void onVideoClick(final VideoCardHolder holder, int position) {
            if (replyList != null) {
                msgCommentId = 0;
                msgReplyId = 0;
                replyList.clear();
            }
            replyPages.clear();
            final int targetIndex = position;
            recommendedIds.add(position);
            if (!NetworkUtils.isConnected(activity)) {
                ToastUtils.showToast(TRApplication.getInstance(), TRApplication.getInstance().getString(R.string.ha));
                return;
            }
            fromComment = false;
            commentEditing = false;
            if (upNextIndex != 0 || targetIndex != 0) {
                if (upNextIndex != targetIndex) {
                    // Both the old and the new position are refreshed so the adapter can move its
                    // selection.
                    upNextAdapter.notifyItemChanged(upNextIndex != -1 ? upNextIndex : 0, "update");
                    upNextAdapter.notifyItemChanged(targetIndex, "update");
                    upNextIndex = targetIndex;
                    // The post comes straight from the strip. Setting needRefreshPlayer makes
                    // bindMedia build a new player, and clearListOnLoad makes the comment reload
                    // replace the old post's rows.
                    currentPost = upNextPosts.get(upNextIndex);
                    needRefreshPlayer = true;
                    clearListOnLoad = true;
                    showPost(currentPost);
                    refreshComments();
                    int[] l = new int[2];
                    holder.container.getLocationInWindow(l);
                    // If the tapped card starts in the right half of the screen, the strip scrolls
                    // one position further, so the card after it comes into view too.
                    int newTargetIndex = l[0] >= halfScreenWidth ? targetIndex + 1 : targetIndex;
                    upNextRecycler.scrollToPosition(newTargetIndex);
                    scrollView.scrollTo(0, 0);
                    playerView.performClick();
                    upNextBar.setVisibility(View.GONE);
                }
            }
        }
    };

    private void submitComment() {
        if (!TextUtils.isEmpty(replyPrefix) && !TextUtils.isEmpty(pendingCommentText)) {
            if (pendingCommentText.contains(replyPrefix)) {
                pendingCommentText = pendingCommentText.replace(replyPrefix, "").trim();
            } else {
                replyType = 0;
            }
        }
        switch (replyType) {
            case 0:
                addLocalComment();
                break;
            case 1:
                replyToComment();
                break;
            case 2:
                replyToReply();
                break;
        }
    }

    /**
     * The new reply keeps the target reply's comment id and addresses the target's author. The
     * loop moves the index back only while it sits on a comment row, and the new reply is inserted
     * at the resulting index, above the target reply.
     */
    private void replyToReply() {
        if (!commentItems.isEmpty()) {
            TRCommentReplyEntity replyTargetReply = (TRCommentReplyEntity) commentItems.get(replyTargetIndex);
            TRCommentReplyEntity replyEntity = buildReplyEntity(replyTargetReply.getReplyCommentId(),
                    replyTargetReply.getReplyUserId(), replyTargetReply.getReplyUserInfo().getUserAvatar(),
                    replyTargetReply.getReplyUserInfo().getUserName());

            while (commentItems.get(replyTargetIndex) instanceof TRCommentEntity) {
                replyTargetIndex--;
            }
            newReplyIndex = replyTargetIndex;
            commentItems.add(newReplyIndex, replyEntity);
            commentAdapter.setItems(commentItems);
            commentAdapter.notifyDataSetChanged();
            replyTargetIndex = -1;
            sendReply(replyEntity);
        }
    }

    /**
     * A reply to a comment is inserted right below that comment, at replyTargetIndex + 1.
     */
    private void replyToComment() {
        if (!commentItems.isEmpty()) {
            TRCommentEntity replyTarget = (TRCommentEntity) commentItems.get(replyTargetIndex);
            TRCommentEntity.UserInfo info = replyTarget.getUserInfo();
            TRCommentReplyEntity replyEntity = buildReplyEntity(replyTarget.getCommentId(),
                    replyTarget.getCommentUserId(), info.getUserAvatar(), info.getUserName());
            newReplyIndex = replyTargetIndex + 1;
            commentItems.add(newReplyIndex, replyEntity);
            commentAdapter.setItems(commentItems);
            commentAdapter.notifyDataSetChanged();
            replyTargetIndex = -1;
            sendReply(replyEntity);
        }
    }

    /**
     * Builds a pending reply (status 1) from the signed-in user, the referenced user and the
     * current text, marked as the user's own and not liked, stamped with the local time converted
     * from UTC.
     */
    private TRCommentReplyEntity buildReplyEntity(int replyCommentId, int refUserId,
                                                  String refUserAvatar, String refUserName) {
        TRCommentReplyEntity replyEntity = new TRCommentReplyEntity();
        replyEntity.setStatus(1);
        replyEntity.setReplyCommentId(replyCommentId);
        replyEntity.setReplyUserId(userId);
        replyEntity.setRefUserId(refUserId);
        replyEntity.setIsMine("yes");
        replyEntity.setIsLike("no");
        replyEntity.setReplyLikes(0);
        replyEntity.setReplyCreateAt(DateUtils.utcToLocalDate(timeFormat.format(new Date())));
        replyEntity.setReplyContent(StringUtils2.trimNewlines(pendingCommentText));
        TRCommentReplyEntity.ReplyUserInfo replyUserInfo = new TRCommentReplyEntity.ReplyUserInfo();
        replyUserInfo.setUserName(userName);
        replyUserInfo.setUserAvatar(userAvatar);
        replyEntity.setReplyUserInfo(replyUserInfo);

        TRCommentReplyEntity.RefUserInfo refUserInfo = new TRCommentReplyEntity.RefUserInfo();
        refUserInfo.setUserAvatar(refUserAvatar);
        refUserInfo.setUserName(refUserName);
        replyEntity.setRefUserInfo(refUserInfo);
        return replyEntity;
    }

    /**
     * Builds a pending comment (status 1) from the signed-in user and the current text, shows it
     * at the top, sends it, and scrolls the page so the comments start at the top.
     */
    private void addLocalComment() {
        sendingComment = false;
        TRCommentEntity entity = new TRCommentEntity();
        TRCommentEntity.UserInfo userInfo = new TRCommentEntity.UserInfo();
        userInfo.setUserAvatar(userAvatar);
        userInfo.setUserName(userName);
        entity.setUserInfo(userInfo);
        String trimText = StringUtils2.trimNewlines(pendingCommentText);
        entity.setCommentContent(trimText);
        entity.setCommentUserId(userId);
        entity.setCommentCreateAt(DateUtils.utcToLocalDate(timeFormat.format(new Date())));
        entity.setStatus(1);
        entity.setIsMine("yes");
        // The local comment starts with status 1 at index 0.
        commentItems.add(0, entity);
        // When the adapter already had rows, the list is shown and refreshed in place. Otherwise
        // the list state is switched to data and paging is closed.
        if (commentAdapter.getDataCount() > 0) {
            if (commentRecycler.getVisibility() == View.GONE) {
                commentRecycler.setVisibility(View.VISIBLE);
                emptyCommentView.setVisibility(View.GONE);
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            setCommentState(SHOW_COMMENT_DATA, false);
            commentRecycler.setLoadMoreEnable(true);
            commentRecycler.setLoadMoreComplete(true, 3);
        }
        sendComment(entity);
        scrollView.scrollTo(0, commentsHeight);
    }

    /**
     * Hides the up-next bar and drops every pending handler callback, which also stops the
     * countdown.
     */
    private void hideAutoNext() {
        upNextBar.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Forwards the full-screen request to the host callback, and download clicks to the download
     * helper for the current post.
     */
    protected TRPlayerView.PlayerStatusListener playerStatusListener = new TRPlayerView.PlayerStatusListener() {
        @Override
        public void onFullScreenClick(TRPlayerView view) {
            if (playerViewCallback != null) {
                playerViewCallback.onPlayerView(view);
            }
        }

        @Override
        public void onDownloadClick(TRPostContentEntry entry, TRPlayerView view) {
            PostViewHelper.handleDownloadClick(currentPost, rootView, TRDetailFragment.this);
        }
    };

    private TRPlayerView.PlayerEventListener playerEventListener = new TRPlayerView.PlayerEventListener() {
        @Override
        public void onCompleted() {
            if (commentEditing) {
                hideAutoNext();
            } else if (!PreferenceStore.isWholeScreen() && activity.isActivityResumed() && AppState.getVerbose()) {
                showAutoNext();
            }
        }

        @Override
        public void onReplay() {
            commentEditing = false;
            hideAutoNext();
        }
    };

    /**
     * Advances the up-next bar by one point every 30 ms, so going from 0 to 100 takes about three
     * seconds. At 100 the next video starts.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (upNextProgress != null) {
                int progress = upNextProgress.getProgress();
                progress++;
                if (progress > 100) {
                    progress = 100;
                }
                upNextProgress.setProgress(progress);
                if (progress < 100) {
                    handler.postDelayed(progressRunnable, 30);
                } else {
                    playNextUpNext();
                }
            }
        }
    };

    /**
     * Runs only when a post follows the current one: with 5 posts, index 3 shows post 4, and index
     * 4 shows nothing. The tip uses the next post's description, or a fallback string when it is
     * empty.
     */
    private void showAutoNext() {
        if (upNextIndex + 1 <= upNextPosts.size() - 1) {
            upNextProgress.setProgress(0);
            upNextBar.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);

            String upNextDesc = upNextPosts.get(upNextIndex + 1).getPostDesc();
            String tipText;
            if (TextUtils.isEmpty(upNextDesc)) {
                tipText = TRApplication.getInstance().getString(R.string.m9, getString(R.string.ge));
            } else {
                tipText = TRApplication.getInstance().getString(R.string.m9,
                        upNextPosts.get(upNextIndex + 1).getPostDesc());
            }
            upNextText.setText(tipText);
        }
    }

    /**
     * Moves to the next strip item when the current one is not the last: the strip is scrolled by
     * about one card and the item's view is clicked, which runs upNextListener.
     */
    private void playNextUpNext() {
        upNextBar.setVisibility(View.GONE);
        handler.removeCallbacks(progressRunnable);
        if (upNextPosts.isEmpty()) return;
        if (upNextIndex != upNextPosts.size() - 1) {
            if (upNextIndex != -1) {
                //手动左滑view
                upNextRecycler.scrollBy((int) (screenWidth * 0.38) + MiscUtils.dp2px(activity, 2f), 0);
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) upNextRecycler.getLayoutManager();
            View view = layoutManager.findViewByPosition(upNextIndex + 1);
            // If the next card is not laid out, the first visible card is clicked instead.
            if (view == null) {
                view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            }
            if (view != null) {
                view.performClick();
            }
        }
    }

    /**
     * Result of a comment like: failures show the server message, and special codes sign the user
     * out.
     */
    private ItemNotifier likeListener = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            ToastUtils.showToast(activity, response.getMessage());
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response == null || response.toJson() == null) return;
            int code = response.getCode();
            if (code != 1000 && ErrorCodes.isSpecialErrorCode(code)) {
                UserSession.logout();
            }
        }
    };

    /**
     * Deletes the comment or reply at the position in the view's tag, through updateReplyLike with
     * type 1 for comments and 2 for replies. On success, a comment is removed together with every
     * reply and marker row right after it, the empty state is shown if nothing is left, and the
     * counter drops by one.
     */
    private void deleteComment(View view, final int type) {
        final int position = (int) view.getTag();
        Object object = commentItems.get(position);
        int commentId = 0;
        if (object instanceof TRCommentEntity) {
            TRCommentEntity entity = (TRCommentEntity) object;
            commentId = entity.getCommentId();
        } else if (object instanceof TRCommentReplyEntity) {
            TRCommentReplyEntity replyEntity = (TRCommentReplyEntity) object;
            commentId = replyEntity.getReplyId();
        }

        ServerApi.updateReplyLike(activity, currentPost.getDataType(), type, commentId, new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
                ToastUtils.showToast(activity, activity.getString(R.string.bi));
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                if (response == null || response.toJson() == null) return;
                int code = response.getCode();
                if (code != 1000) {
                    if (ErrorCodes.isSpecialErrorCode(code)) {
                        UserSession.logout();
                    } else {
                        ToastUtils.showToast(activity, activity.getString(R.string.bi));
                    }
                } else {
                    longClickIndex = -1;
                    int toIndex = position;
                    if (type == 1) {
                        // For [C0, R, R, M, C1] with C0 at 0, the walk reaches index 3, so rows 0
                        // to 3 are removed.
                        if (position < commentItems.size() - 1) {
                            // Find the last reply row that belongs to this comment
                            toIndex = position + 1;
                            int index = position;
                            while (toIndex < commentItems.size()
                                    && (commentItems.get(toIndex) instanceof TRReplyMoreEntry
                                    || commentItems.get(toIndex) instanceof TRCommentReplyEntity)) {
                                index = toIndex;
                                toIndex++;
                            }
                            toIndex = index;
                        }
                        // Remove the comment together with its replies
                        if (position != toIndex) {
                            List<Object> removeList = new ArrayList<>();
                            for (int i = position; i <= toIndex; i++) {
                                removeList.add(commentItems.get(i));
                            }
                            commentItems.removeAll(removeList);
                        } else {
                            commentItems.remove(position);
                        }
                        commentAdapter.setItems(commentItems);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        commentItems.remove(position);
                        commentAdapter.setItems(commentItems);
                        commentAdapter.notifyDataSetChanged();
                    }
                    if (commentItems.isEmpty()) {
                        setCommentState(SHOW_NO_COMMENT, false);
                    }
                    decrementCommentCount(1);
                    ToastUtils.showToast(activity, activity.getString(R.string.bh));
                }
            }
        });
    }

    /**
     * Flips the like state and count of the tagged row at once, then sends action 1 if it is now
     * liked and 2 otherwise. An unlike is sent only when signed in.
     */
    private void likeComment(View view, final int type) {
        final int position = (int) view.getTag();
        Object object = commentItems.get(position);
        String isLike = "yes";
        int commentId = 0;
        if (object instanceof TRCommentEntity) {
            TRCommentEntity entity = (TRCommentEntity) object;
            commentId = entity.getCommentId();
            isLike = "yes".equals(entity.getIsLike()) ? "no" : "yes";
            entity.setIsLike(isLike);
            entity.setCommentLikes(entity.getCommentLikes()
                    + ("yes".equals(entity.getIsLike()) ? 1 : -1));
        } else if (object instanceof TRCommentReplyEntity) {
            TRCommentReplyEntity entity = (TRCommentReplyEntity) object;
            commentId = entity.getReplyId();
            isLike = "yes".equals(entity.getIsLike()) ? "no" : "yes";
            entity.setReplyLikes(entity.getReplyLikes()
                    + ("yes".equals(isLike) ? 1 : -1));
            entity.setIsLike(isLike);
        }
        commentAdapter.notifyItemChanged(position, "like");
        if ("yes".equals(isLike)) {
            ServerApi.updateCommentLike(activity, currentPost.getDataType(), 1, type, commentId, likeListener);
        } else {
            if (UserSession.isLoggedIn()) {
                ServerApi.updateCommentLike(activity, currentPost.getDataType(), 2, type, commentId, likeListener);
            }
        }
    }

    /**
     * Dispatches clicks inside comment rows by view id. Most views carry their row position as an
     * int tag, but the resend button carries its parent view.
     */
    private CommentAdapter.OnItemClickListener commentClickListener = new CommentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object item, int position) {
            switch (view.getId()) {
                case R.id.t3:
                    //点赞
                    likeComment(view, 1);
                    break;
                case R.id.uc:
                    //回复一级评论
                    hideAutoNext();
                    commentEditing = true;
                    // Starting a reply stops auto-next, records the target and its kind, puts
                    // "@name " in the input with the caret after it, and toggles the keyboard.
                    replyTargetIndex = (int) view.getTag();
                    replyType = 1;
                    TRCommentEntity comment = (TRCommentEntity) commentItems.get(replyTargetIndex);
                    TRCommentEntity.UserInfo userInfo = comment.getUserInfo();
                    replyPrefix = "@" + userInfo.getUserName() + " ";
                    commentInput.setText(replyPrefix);
                    commentInput.requestFocus();
                    commentInput.setSelection(commentInput.getText().length());
                    inputMethod.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.uf:
                    //回复二级评论
                    hideAutoNext();
                    commentEditing = true;
                    replyTargetIndex = (int) view.getTag();
                    replyType = 2;
                    TRCommentReplyEntity replyEntity = (TRCommentReplyEntity) commentItems.get(replyTargetIndex);
                    TRCommentReplyEntity.ReplyUserInfo replyUserInfo = replyEntity.getReplyUserInfo();
                    replyPrefix = "@" + replyUserInfo.getUserName() + " ";
                    commentInput.setText(replyPrefix);
                    commentInput.requestFocus();
                    commentInput.setSelection(commentInput.getText().length());
                    inputMethod.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.ud:
                    //点赞
                    likeComment(view, 2);
                    break;
                case R.id.t4:
                    //再次发送
                    if (!NetworkUtils.isConnected(getContext())) {
                        ToastUtils.showToast(getContext(), (CharSequence) TRApplication.getInstance()
                                .getString(R.string.h_));
                        return;
                    }
                    // A resend is ignored while the button reads "Posting". Otherwise the row is
                    // restyled and the comment's own text is sent again through sendComment.
                    View parent = (View) view.getTag();
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        if (textView.getText() != null) {
                            String str = textView.getText().toString();
                            if ("Posting".equals(str)) {
                                return;
                            }
                        }
                        if (parent != null) {
                            parent.setBackground(activity.getResources().getDrawable(R.drawable.c9));
                        }
                        textView.setText(getString(R.string.j2));
                        textView.setTextColor(TRApplication.getInstance().getResources().getColor(R.color.b5));
                    }
                    TRCommentEntity entry = (TRCommentEntity) item;
                    pendingCommentText = entry.getCommentContent();
                    sendComment(entry);
                    break;
                case R.id.bc:
                    //加载更多回复
                    TRReplyMoreEntry replyMoreEntry = (TRReplyMoreEntry) item;
                    // Each comment keeps its own reply page: the first tap asks for page 1 and
                    // later taps for the next one. The page is stored before the request, and
                    // loadReplies rolls it back on failure.
                    targetCommentId = replyMoreEntry.getCommentId();
                    if (replyPages.get(targetCommentId) != 0) {
                        replyPage = replyPages.get(targetCommentId);
                        replyPage++;
                    } else {
                        replyPage = 1;
                    }
                    replyMoreIndex = (int) view.getTag();
                    replyPages.put(targetCommentId, replyPage);
                    loadReplies();
                    break;
                case R.id.ue:
                    //二级评论再次发送
                    if (!NetworkUtils.isConnected(getContext())) {
                        ToastUtils.showToast(getContext(), (CharSequence) TRApplication.getInstance()
                                .getString(R.string.h_));
                        return;
                    }
                    // A failed reply is sent again with status 1 so the row shows it as pending.
                    TRCommentReplyEntity replyEntry = (TRCommentReplyEntity) item;
                    pendingCommentText = replyEntry.getReplyContent();
                    replyEntry.setStatus(1);
                    commentAdapter.notifyItemChanged(position, "reply");
                    sendReply(replyEntry);
                    break;
                case R.id.hu:
                    //删除一级评论
                    deleteComment(view, 1);
                    break;
                case R.id.hv:
                    //删除二级评论
                    deleteComment(view, 2);
                    break;
                case R.id.hc:
                    // The author view's item is turned into a user entry to open that profile.
                    TRBaseUserEntry userEntry = new TRBaseUserEntry(item);
                    ActivityNavigator.startPersonalPageActivity(activity, userEntry);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the long-click highlight only on the user's own rows. longClickIndex goes back to -1
     * when a highlight is turned off, so clearLongClick knows nothing is pending. Returning false
     * passes the event on.
     */
    private CommentAdapter.OnItemLongClickListener commentLongClickListener = new CommentAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(int position) {
            Logger.debug("TRDetailFragment", "OnItemLongClickListener");
            longClickIndex = position;
            Object object = commentItems.get(position);
            if (object instanceof TRCommentEntity) {
                TRCommentEntity commentEntity = (TRCommentEntity) object;
                if ("yes".equals(commentEntity.getIsMine())) {
                    if (commentEntity.isLongClick()) {
                        longClickIndex = -1;
                    }
                    commentEntity.setLongClick(!commentEntity.isLongClick());
                    commentAdapter.notifyItemChanged(position, "long_click");
                }
            } else if (object instanceof TRCommentReplyEntity) {
                TRCommentReplyEntity replyEntity = (TRCommentReplyEntity) object;
                if ("yes".equals(replyEntity.getIsMine())) {
                    if (replyEntity.isLongClick()) {
                        longClickIndex = -1;
                    }
                    replyEntity.setLongClick(!replyEntity.isLongClick());
                    commentAdapter.notifyItemChanged(position, "long_click");
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // Retry from the no-network layout: the spinner is shown and the comments reload from the
        // first page.
        if (v.getId() == R.id.sp) {
            setCommentState(SHOW_PROGRESS, false);
            refreshComments();
        }
    }
}
