/*
 * Abstract RecyclerView adapter base that binds post entries into one shared row layout,
 * PostViewHolder, with a header, a media area, body text and action counters. The constructor
 * turns the DisplayMetrics it is given into pixel sizes; setEntries fills a private copy of the
 * list, and bindItem reads each entry by position. bindItem picks the media branch by data type
 * (video player, picture grid, single cover image or nothing), tags the clickable views with the
 * entry, delegates text to bindText and then shows the save state. Long text is cut in a pre-draw
 * pass once the TextView has laid out, and every bound holder is remembered so findViewHolder can
 * find a row by its entry.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRSize;
import com.milavia.components.entry.TRVideoEntry;
import com.milavia.components.db.PostCache;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.StyledClickableSpan;
import com.milavia.joga.helper.TagLinkMovementMethod;
import com.milavia.joga.helper.ThemeResources;
import com.milavia.joga.view.ExpandableTextView;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRImageProgressView;
import com.milavia.joga.view.TRLongImageView;
import com.milavia.joga.view.TRPicGridView;
import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base
 */
public abstract class PostAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own copy of the posts; setEntries clears and refills it, so the caller's
     * list can be changed later without affecting the rows.
     */
    protected List<TRPostContentEntry> entries = new ArrayList();
    /**
     * Every holder that has been bound, without duplicates; the list only grows, and
     * findViewHolder searches it.
     */
    protected List<PostViewHolder> viewHolders = new ArrayList<PostViewHolder>();

    private DisplayMetrics displayMetrics;
    private TRPlayerView.DisallowListener disallowListener;
    protected float density;
    protected int screenWidth;
    protected int screenHeight;

    protected int contentWidth;
    /**
     * Starts as 10 dp and is turned into pixels once in the constructor, so it must not be scaled
     * again anywhere else.
     */
    private int horizontalMargin = 10;
    protected View.OnClickListener itemClickListener;
    protected TRPicGridView.ItemClickListener picGridListener;
    protected TRPlayerView.PlayerStatusListener outerListener;
    /**
     * Handed to each TRPlayerView and forwards its callbacks to outerListener, so the outer
     * listener can be swapped or cleared by release() without rebinding any player.
     */
    protected TRPlayerView.PlayerStatusListener playerStatusListener = new TRPlayerView.PlayerStatusListener() {
        @Override
        public void onFullScreenClick(TRPlayerView playerView) {
            if (outerListener != null) {
                outerListener.onFullScreenClick(playerView);
            }
        }

        @Override
        public void onDownloadClick(TRPostContentEntry entry, TRPlayerView playerView) {
            if (outerListener != null) {
                outerListener.onDownloadClick(entry, playerView);
            }

        }
    };

    protected Context context;
    protected LayoutInflater inflater;
    protected int likeColor;
    protected int unlikeColor;
    protected int moreColor;
    /**
     * Times image loads for stats. submitTime is a single field shared by every image this
     * listener serves, so each reported duration runs from the most recent submit.
     */
    public ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
        private long submitTime;
        @Override
        public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
            onImageLoaded(id, imageInfo, animatable);
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            onIntermediateLoaded(id, imageInfo);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
        }

        @Override
        public void onRelease(String id) {
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            // Stores the start time that onImageLoaded later subtracts from the current time.
            submitTime = System.currentTimeMillis();
        }

        public void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
            long now = System.currentTimeMillis();
            HomeStats.trackImageLoading(now - submitTime);
        }

        public void onIntermediateLoaded(String id, ImageInfo imageInfo) {

        }
    };

    /**
     * Uses the application context, not the displayMetrics owner, for inflating and for colours.
     * The metrics set every size used in binding.
     */
    public PostAdapter(DisplayMetrics displayMetrics, TRPlayerView.PlayerStatusListener listener) {
        super(TRApplication.getInstance());

        context = TRApplication.getInstance();
        inflater = LayoutInflater.from(context);
        likeColor = ContextCompat.getColor(context, R.color.dd);
        moreColor = ContextCompat.getColor(context, R.color.bo);
        unlikeColor = ContextCompat.getColor(context, R.color.bx);

        this.displayMetrics = displayMetrics;
        density = displayMetrics.density;
        // Turns the 10 dp margin into pixels; for density 3.0 it becomes 30.
        horizontalMargin = (int) (horizontalMargin * density);
        screenWidth = displayMetrics.widthPixels;
        // Width left for media after a margin on each side; with a screen width of 1080 and a
        // margin of 30 this is 1020.
        contentWidth = screenWidth - horizontalMargin * 2;
        screenHeight = displayMetrics.heightPixels;
        this.outerListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPicGridListener(TRPicGridView.ItemClickListener picGridListener) {
        this.picGridListener = picGridListener;
    }

    /**
     * Only changes the data; the caller has to send the matching notify call so the RecyclerView
     * rebinds.
     */
    public void setEntries(List<TRPostContentEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public void setDisallowListener(TRPlayerView.DisallowListener disallowListener) {
        this.disallowListener = disallowListener;
    }

    /**
     * After this, bindItem hands a null status listener to players and sets null click listeners,
     * so it is meant for when the adapter is discarded.
     */
    public void release() {
        outerListener = null;
        playerStatusListener = null;
        itemClickListener = null;
    }

    protected PostViewHolder inflateViewHolder(ViewGroup parent) {
        return new PostViewHolder(inflater.inflate(R.layout.dh, parent, false));
    }

    /**
     * Returns null for any position outside the list, so callers must check for it.
     */
    protected TRPostContentEntry getEntry(int position) {
        if (position < 0 || entries.size() <= position) return null;

        return entries.get(position);
    }

    /**
     * Fills one row from scratch. A recycled holder keeps whatever the last entry showed, so each
     * branch sets the visibility of every media view it owns.
     */
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        TRPostContentEntry entry = getEntry(position);
        // An out-of-range position leaves the holder unchanged.
        if (entry == null) {
            return;
        }
        PostViewHolder item = (PostViewHolder) holder;

        item.avatarView.setOnClickListener(itemClickListener);
        item.avatarView.setControllerListener(imageListener);
        item.avatarView.setImageUrl(entry.getUserEntry().getUserAvatar(), R.drawable.pa, R.drawable.pa);
        item.avatarView.setCircle();
        item.userNameView.setText(entry.getUserEntry().getUserName());
        item.likesCountView.setText(MiscUtils.formatCount(entry.getLikesCount()));
        item.commentsCountView.setText(MiscUtils.formatCount(entry.getCommentsCount()));
        item.sharesCountView.setText(MiscUtils.formatCount(entry.getSharesCount()));
        // A like status of 1 selects the liked icon and likeColor; any other value shows the
        // unliked look.
        item.likeIcon.setImageResource(entry.getLikeStatus() == 1 ? R.drawable.o6 : R.drawable.o7);
        item.likesCountView.setTextColor(entry.getLikeStatus() == 1 ? likeColor : unlikeColor);
        // Hidden first, and only the video branch shows it again.
        item.playerContainer.setVisibility(View.GONE);
        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {//video
            item.playerContainer.setVisibility(View.VISIBLE);
            item.picGridView.setVisibility(View.GONE);
            item.coverImage.setVisibility(View.GONE);
            item.pictureCountView.setVisibility(View.GONE);
            item.playerView.setVisibility(View.VISIBLE);
            // The player gets the container and the metrics so it can size itself for this entry.
            item.playerView.setPostContentEntry(entry, displayMetrics, item.playerContainer);
            item.playerView.setOnPlayerStatusListener(playerStatusListener);
            item.playerView.setDisallowListener(disallowListener);
        } else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {
            List<TRImageTextEntry.Attachment> attachments = entry.getImageTextEntry().getAttachments();
            int count = attachments.size();
            // Two or more attachments go to the grid, exactly one goes to the cover image, and
            // none hides every media view.
            if (count > 1) {
                item.pictureCountView.setVisibility(View.GONE);
                item.playerView.setVisibility(View.GONE);
                item.coverImage.setVisibility(View.GONE);
                item.picGridView.setVisibility(View.VISIBLE);
                // The grid gets one extra margin, so with the sample numbers it is 1020 + 30 =
                // 1050 px wide.
                applyGridLayout(contentWidth + horizontalMargin, count, item.picGridView);
                item.picGridView.setData(displayMetrics, entry, picGridListener);
            } else if (count == 1) {
                item.playerView.setVisibility(View.GONE);
                item.picGridView.setVisibility(View.GONE);
                item.coverImage.setVisibility(View.VISIBLE);


                TRImageTextEntry.Attachment attachment = attachments.get(0);
                TRSize imgSize = attachment.getImgSize();
                // Decides whether the picture is long for this screen; the result chooses the
                // width rule in computeImageParams and, below, whether the picture count label
                // shows.
                boolean exceedingHeight = TRLongImageView.isExceedingHeight(attachment, screenWidth, screenHeight);
                FrameLayout.LayoutParams params = computeImageParams(exceedingHeight, (FrameLayout.LayoutParams) item.coverImage.getLayoutParams(), imgSize.getWidth(), imgSize.getHeight());
                item.coverImage.setLayoutParams(params);
                item.coverImage.setControllerListener(imageListener);
                String thumbnail= entry.getImageTextEntry().getArticleInfo().getArticleThumbnail();
                // A non-blank article thumbnail is used before the attachment itself.
                if (StringUtils2.isBlankOrNull(thumbnail)){
                    File picFile = entry.getImageTextEntry().getLocalPicFile(0);
                    String attachUrl = attachment.getUrl();
                    // The local file is used only when the cover view already shows this
                    // attachment's URL; otherwise the remote URL loads with placeholder images.
                    boolean canLoadFile =  picFile != null && attachUrl != null && attachUrl.equals(item.coverImage.getUrl());
                    if (canLoadFile){
                        item.coverImage.setImagePathWithScreenSize(Uri.fromFile(picFile));
                    }else {
                        item.coverImage.setDefaultImg(R.drawable.e2, R.drawable.e3);
                        item.coverImage.setImagePathWithScreenSize(attachUrl);
                    }
                }else {
                    item.coverImage.setDefaultImg(R.drawable.e2, R.drawable.e3);
                    item.coverImage.setImagePathWithScreenSize(thumbnail);
                }


                // Sets the label's end margin from the width the image really got; for example
                // 1080 - 510 - 30 = 540 px.
                FrameLayout.LayoutParams countParas = (FrameLayout.LayoutParams) item.pictureCountView.getLayoutParams();
                countParas.setMargins(0,0,0, horizontalMargin);
                countParas.setMarginEnd(screenWidth - params.width - horizontalMargin);
                item.pictureCountView.setLayoutParams(countParas);

                item.pictureCountView.setVisibility(TRLongImageView.isExceedingHeight(attachment, screenWidth, screenHeight) ? View.VISIBLE : View.GONE);
            } else {
                item.playerView.setVisibility(View.GONE);
                item.picGridView.setVisibility(View.GONE);
                item.coverImage.setVisibility(View.GONE);
                item.pictureCountView.setVisibility(View.GONE);
            }
        } else {
            item.playerView.setVisibility(View.GONE);
            item.picGridView.setVisibility(View.GONE);
            item.coverImage.setVisibility(View.GONE);
            item.pictureCountView.setVisibility(View.GONE);
        }

        String category = null;
        TRVideoEntry videoEntry = entry.getVideoEntry();
        TRImageTextEntry articleEntry = entry.getImageTextEntry();
        // The category comes from the video entry when there is one, otherwise from the article
        // entry, and the label hides when it is null or empty.
        if (videoEntry != null){
            category = entry.getVideoEntry().getVideoInfo().getCategoryName();
        }else if (articleEntry != null){
            category= articleEntry.getArticleInfo().getCategoryName();
        }

        if (TextUtils.isEmpty(category)){
            item.categoryView.setVisibility(View.GONE);
        }else {
            item.categoryView.setVisibility(View.VISIBLE);
            item.categoryView.setText(category);
        }

        //Bind Follow
        FollowButtonHelper.getInstance().setFollowState(entry.getUserEntry().getFollowed(), item.followView);
        // The follow state is still applied so the view stays current, but the button stays hidden
        // in this row.
        item.followView.setVisibility(View.GONE);
        // Every listed view, including itemView, gets the entry as its tag and the same listener.
        // The click handler tells posts apart by that tag, and findViewHolder matches on
        // itemView's tag.
        bindClickListeners(entry, itemClickListener,
                item.avatarView, item.userNameView,
                item.followView, item.menuView, item.actionsLayout,
                item.likeButton, item.shareButton, item.dividerView, item.coverImage,item.rootView,item.saveButton,item.itemView,item.categoryView);
        bindText(item, entry, position);

        // Status 1 turns on the view's second display mode; for any other status the stored
        // progress is set back to 0 first, so a stale percentage never shows.
        item.saveProgressView.setShowSecond(entry.getSaveStatus() == 1);
        if (entry.getSaveStatus() != 1) {
            entry.setDlProgress(0);
        }
        item.saveProgressView.setProgressDelay(entry.getDlProgress(), -1L);
        // Statuses 1 to 4 each choose their own icon and label, and any other value falls back to
        // the default pair.
        if (entry.getSaveStatus() == 3) {
            item.saveProgressView.setImageResource(R.drawable.o4);
            item.saveTextView.setText(R.string.iy);
        } else if (entry.getSaveStatus() == 1) {
            item.saveProgressView.setImageResource(R.drawable.o5);
            item.saveTextView.setText(R.string.iz);
        } else if (entry.getSaveStatus() == 2) {
            item.saveProgressView.setImageResource(R.drawable.lo);
            item.saveTextView.setText(R.string.j0);
        } else if (entry.getSaveStatus() == 4) {
            item.saveProgressView.setImageResource(R.drawable.lp);
            item.saveTextView.setText(R.string.j1);
        } else {
            item.saveProgressView.setImageResource(R.drawable.o2);
            item.saveTextView.setText(R.string.ix);
        }

        // contains() keeps a recycled holder from being added twice.
        if (!viewHolders.contains(item)) viewHolders.add(item);
    }

    protected boolean isExpandable() {
        return true;
    }

    protected boolean isExpandableText() {
        return true;
    }


    /**
     * Tags each view with the entry before setting the listener, so one shared listener can read
     * the post from view.getTag(). Every view passed in must be non-null.
     */
    protected void bindClickListeners(TRPostContentEntry entry, View.OnClickListener listener, View... views) {
        View view;
        for (int i = 0; i < views.length; i++) {
            view = views[i];
            view.setTag(entry);
            view.setOnClickListener(listener);
        }
    }

    protected int getMaxLines() {
        return 3;
    }

    protected boolean shouldHideEmpty() {
        return true;
    }

    /**
     * Video and image posts use getMaxLines() and the isExpandable() truncation flag, while text
     * posts always get 8 lines through the collapsed path. Other data types leave the text views
     * as they were.
     */
    protected void bindText(PostViewHolder item, TRPostContentEntry entry, int position) {
        int lines = getMaxLines();
        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {//video
            setHtmlText(item, entry, entry.getVideoEntry().getVideoInfo().getVideoDesc() + "", lines, isExpandable());
        } else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE) {//article
            TRImageTextEntry.ArticleInfo article = entry.getImageTextEntry().getArticleInfo();
            String title = article.getArticleTitle();
            // The title, when present, comes before the content on its own line; setHtmlText later
            // turns that newline into a break tag.
            String html = StringUtils2.isBlankOrNull(title) ? "" : title + "\n";
            html += article.getArticleContent();
            setHtmlText(item, entry, html, lines, isExpandable());
        } else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_TEXT) {
            bindCollapsedText(item, entry, 8, position);
        }
    }

    /**
     * Builds the same title-plus-content string as bindText. It then uses the expandable view when
     * isExpandableText() is true, or the plain article view otherwise.
     */
    private void bindCollapsedText(PostViewHolder item, TRPostContentEntry entry, int lines, int position) {
        TRImageTextEntry.ArticleInfo article = entry.getImageTextEntry().getArticleInfo();
        String title = article.getArticleTitle();
        String html = StringUtils2.isBlankOrNull(title) ? "" : title + "\n";
        html += article.getArticleContent();
        boolean expandable = isExpandableText();
        if (expandable) {
            bindExpandableText(item, html, lines, entry, position);
        } else {
            setHtmlText(item, entry, html, lines, isExpandable());
            if (context != null) {
                // The position picks a background from a repeating set, so neighbouring text posts
                // change colour as the list scrolls.
                int index = ThemeResources.getCyclicDrawable(position);
                if (PreferenceStore.isJokesBgDeepColorEnable()) {
                    item.contentTextView.setBackgroundResource(index);
                    item.contentTextView.setmContentTextColor(ThemeResources.getColorForDrawable(index));
                } else {
                    item.contentTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.cy));
                    item.contentTextView.setmContentTextColor(ContextCompat.getColor(context, R.color.d4));
                }
                int hor = MiscUtils.dp2px(context, 4);
                int ver = MiscUtils.dp2px(context, 10);
                item.articleTextView.setPadding(hor, ver, hor, ver);
                item.articleTextView.setMinHeight(MiscUtils.dp2px(context, 85));
            }
        }
    }

    /**
     * Turns newlines into HTML breaks before parsing, because Html.fromHtml drops plain newlines.
     * The expandable view is always hidden here, and blank text also hides the article view when
     * shouldHideEmpty() is true.
     */
    private void setHtmlText(PostViewHolder item, TRPostContentEntry entry, String tHtml, int lines, boolean truncate) {
        String html = tHtml.replaceAll("\\n", "<br/>").trim();
        item.contentTextView.setVisibility(View.GONE);
        item.articleTextView.setVisibility(View.VISIBLE);
        if (StringUtils2.isBlankOrNull(html)&&shouldHideEmpty()) {
            item.articleTextView.setVisibility(View.GONE);
            return;
        }

        Spanned spanned;
        // The flag-taking fromHtml overload exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        // The truncated path takes the parsed text as a plain string, so HTML styling is lost once
        // truncation is on.
        if (lines > 0 && truncate) {
            setTruncatedText(item.articleTextView, entry, spanned.toString(), lines);
        } else {
            item.articleTextView.setText(spanned);
        }
    }

    /**
     * Unlike setHtmlText, this does not trim, so leading or trailing breaks stay. Each bind
     * creates a new expand listener tied to this entry, replacing the one from the previous entry.
     */
    private void bindExpandableText(PostViewHolder item, String text, int lines, final TRPostContentEntry entry, int position) {
        String html = text.replaceAll("\\n", "<br/>");
        item.contentTextView.setVisibility(View.VISIBLE);
        int index = ThemeResources.getCyclicDrawable(position);
        item.rootView.setTag(entry);
        if (PreferenceStore.isJokesBgDeepColorEnable()) {
            item.contentTextView.setBackgroundResource(index);
            item.contentTextView.setmContentTextColor(ThemeResources.getColorForDrawable(index));
        } else {
            item.contentTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.cy));
            item.contentTextView.setmContentTextColor(ContextCompat.getColor(context, R.color.d4));
        }
        // Hides the plain article view, or clears it when empty rows must keep their space, so a
        // recycled row shows only the expandable text.
        if (shouldHideEmpty())
            item.articleTextView.setVisibility(View.GONE);
        else
            item.articleTextView.setText("");
        item.contentTextView.setExpandEnable(true);
        item.contentTextView.setMaxLines(lines);
        item.contentTextView.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onStateChanged(TextView view, boolean expanded) {
                // Expanding in place and tapping the toggle both record the entry in PostCache;
                // only the toggle opens the detail screen, with an extra marking that it came from
                // the list.
                if (expanded)
                    PostCache.save(entry, 11);
            }

            @Override
            public void onToggleClick(View view) {
                PostCache.save(entry, 11);
                Intent intent = new Intent();
                intent.putExtra("fromPostList", true);
                ActivityNavigator.startPostDetailActivity(view.getContext(), intent, entry);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            item.contentTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

        } else {
            item.contentTextView.setText(Html.fromHtml(html));

        }
    }


    /**
     * Cutting needs the laid-out line count and width, so the text is set in full now and cut in
     * the next pre-draw pass. Tag t8 keeps the full string and t9 the cut version; both start
     * empty.
     */
    protected void setTruncatedText(final TextView textView, final TRPostContentEntry entry, final String s, final int lines) {
        // Skips a TextView already bound to this entry, so a rebind does not undo an existing cut.
        if (entry.equals(textView.getTag())) {
            return;
        }
        textView.setTag(entry);
        textView.setMovementMethod(TagLinkMovementMethod.getInstance());
        textView.setTag(R.id.t9, "");
        textView.setTag(R.id.t8, "");
        textView.setText(s);
        ViewTreeObserver observer = textView.getViewTreeObserver();
        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = textView.getViewTreeObserver();
                if (observer.isAlive()) {
                    // Removes itself first so it runs once per bind.
                    observer.removeOnPreDrawListener(this);
                    // Goes ahead only if the view still belongs to this entry and has not been cut
                    // yet; a recycled view bound to another entry lets the draw continue
                    // untouched.
                    if (entry.equals(textView.getTag()) && StringUtils2.isBlankOrNull(textView.getTag(R.id.t8).toString()) && StringUtils2.isBlankOrNull(textView.getTag(R.id.t9).toString())) {
                        String text = textView.getText().toString();
                        if (textView.getLineCount() > lines) {
                            final String tips = " \u2026 More";
                            // p counts the characters in the first lines-1 lines; for lines = 3
                            // with line lengths 40 and 38, p = 78.
                            int p = 0;
                            for (int i = 0; i < lines - 1; i++) {
                                p += textView.getLayout().getLineEnd(i) - textView.getLayout().getLineStart(i);
                            }
                            String remain = textView.getText().subSequence(textView.getLayout().getLineStart(lines - 1), textView.getLayout().getLineEnd(lines - 1)).toString();
                            // Room is kept for the tip plus one extra ellipsis, as a safety
                            // margin.
                            float moreW = textView.getPaint().measureText(tips + "\u2026");
                            int newW = remain.length();
                            // Finds the longest prefix of the last kept line that fits beside the
                            // tip. If no prefix fits, newW keeps the full line length.
                            for (int i = remain.length(); i > 0; i--) {
                                if (textView.getPaint().measureText(remain.substring(0, i)) + moreW < textView.getWidth()) {
                                    newW = i;
                                    break;
                                }
                            }
                            text = text.substring(0, p + newW);
                            // Drops a trailing newline so the tip stays on the last kept line and
                            // does not wrap onto a new one.
                            if (text.charAt(text.length() - 1) == '\n') text = text.substring(0, text.length() - 1);
                            SpannableString spanMore = new SpannableString(text + tips);
                            StyledClickableSpan span = new StyledClickableSpan(moreColor);
                            span.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Object o = textView.getTag(R.id.t8);
                                    if (o != null) textView.setText(o.toString());
                                }
                            });
                            // Only the last four characters, the word More, are clickable; tapping
                            // restores the full string saved in t8.
                            spanMore.setSpan(span, spanMore.length() - 4, spanMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setTag(R.id.t9, spanMore);
                            textView.setTag(R.id.t8, s);
                            textView.setText(spanMore);
                            // Cancels this frame so the shortened text is laid out before anything
                            // is drawn.
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
                return true;
            }
        };
        observer.addOnPreDrawListener(listener);
    }

    /**
     * Sizes the grid from its picture count: 1 or 2 give width by width/2, 5 or 6 give width by
     * width/3*2, and 3, 4 or more than 6 give a square. For width 1050 and 5 pictures the height
     * is 1050/3*2 = 700 with integer division.
     */
    private void applyGridLayout(int width, int count, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int childWidth = width, childHeight = width;
        if (count <= 2) {
            childWidth = width;
            childHeight = width / 2;
        } else if (count > 4 && count <= 6) {
            childWidth = width;
            childHeight = width / 3 * 2;
        }
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(childWidth, childHeight);
        } else {
            layoutParams.width = childWidth;
            layoutParams.height = childHeight;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Fits the image into the content width. Images taller than wide are capped at contentWidth
     * high and narrowed, but never below half the content width. Missing or zero sizes count as
     * square.
     */
    public FrameLayout.LayoutParams computeImageParams(boolean isLongImage, FrameLayout.LayoutParams layoutParams, int originWidth, int originHeight) {
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(contentWidth, contentWidth);
        }
        int contentWidth = this.contentWidth;
        int realWidth = this.contentWidth;
        int realHeight;
        // With no valid size, realWidth and realHeight both equal contentWidth, which gives a
        // contentWidth square.
        if (originWidth > 0 && originHeight > 0) {
            realWidth = originWidth;
            realHeight = originHeight;
        } else {
            realHeight = realWidth;
        }
        layoutParams.width = contentWidth;
        // Keeps the aspect ratio at full width; an 800x1600 image with contentWidth 1020 first
        // gets a height of 2040.
        layoutParams.height = layoutParams.width * realHeight / realWidth;
        if (layoutParams.height > contentWidth) {
            // Narrows to the ratio at the capped height: 1020 * 1020 / 2040 = 510 wide and 1020
            // high.
            layoutParams.width = layoutParams.width * contentWidth / layoutParams.height;
            layoutParams.height = contentWidth;

            if (isLongImage) {
                // A long image instead takes its own width, up to contentWidth; for 800x1600 that
                // gives 800.
                layoutParams.width = realWidth > this.contentWidth ? this.contentWidth : realWidth;
            }
            int restrict = contentWidth / 2;
            // For the 510 case the minimum is 1020/2 = 510, so the width stays 510.
            if (layoutParams.width < restrict) layoutParams.width = restrict;
        }
        return layoutParams;
    }

    /**
     * Finds the entry with equals(); when it is missing nothing happens, and on success only the
     * removal is announced.
     */
    public void removeEntry(TRPostContentEntry entry) {
        int pos = entries.indexOf(entry);
        if (pos >= 0 && entries.size() > pos) {
            entries.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Compares itemView's tag by identity, which bindClickListeners set to the bound entry.
     * Returns null if no remembered holder shows that exact object.
     */
    public PostViewHolder findViewHolder(TRPostContentEntry entry) {
        for (int i = 0; i < viewHolders.size(); i++) {
            if (viewHolders.get(i).itemView.getTag() == entry) {
                return viewHolders.get(i);
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Pauses a playing video only when the holder's layout position differs from its adapter
        // position.
        if (holder instanceof PostViewHolder && holder.getLayoutPosition() != holder.getAdapterPosition()) {
            ((PostViewHolder) holder).playerView.pauseIfPlaying();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Looks up every row view once, so binding never searches the tree. The fields are public and
     * used directly by the adapter and its subclasses.
     */
    public static class PostViewHolder extends BaseViewHolder {
        public View rootView;
        public FrameLayout videoContainer;
        public FrameLayout imageContainer;
        public FrameLayout topContainer;
        public FrameLayout bottomContainer;
        public TRImageView avatarView;
        public TextView userNameView;
        public View followView;
        public View menuView;
        public View dividerView;

        public ExpandableTextView contentTextView;
        public TextView articleTextView;
        public TRImageView coverImage;
        public TRPlayerView playerView; // 播放器
        public View playerContainer;
        public TRPicGridView picGridView;
        public TextView pictureCountView;

        public TextView sharesCountView;
        public TextView likesCountView;
        public TextView commentsCountView;

        public View actionsLayout;
        public ImageView moreIcon;
        public View likeButton;
        public View saveButton;
        public View shareButton;
        public ImageView likeIcon;
        public TRImageProgressView saveProgressView;
        public TextView saveTextView;
        public ImageView downloadIcon;
        public TextView categoryView;

        public PostViewHolder(View itemView) {
            super(itemView);

            topContainer = (FrameLayout) itemView.findViewById(R.id.qz);
            bottomContainer = (FrameLayout) itemView.findViewById(R.id.fs);
            avatarView = (TRImageView) itemView.findViewById(R.id.mg);
            userNameView = (TextView) itemView.findViewById(R.id.mh);
            followView = itemView.findViewById(R.id.ml);
            menuView = itemView.findViewById(R.id.mo);

            dividerView = itemView.findViewById(R.id.mj);

            contentTextView = (ExpandableTextView) itemView.findViewById(R.id.ms);
            articleTextView = (TextView) itemView.findViewById(R.id.ky);

            sharesCountView = (TextView) itemView.findViewById(R.id.pd);
            likesCountView = (TextView) itemView.findViewById(R.id.jv);
            commentsCountView = (TextView) itemView.findViewById(R.id.bs);
            actionsLayout = itemView.findViewById(R.id.js);
            moreIcon = (ImageView) itemView.findViewById(R.id.pe);
            likeButton = itemView.findViewById(R.id.jd);
            saveButton = itemView.findViewById(R.id.j_);
            shareButton = itemView.findViewById(R.id.jh);
            likeIcon = (ImageView) itemView.findViewById(R.id.gu);
            saveProgressView = (TRImageProgressView) itemView.findViewById(R.id.gx);
            saveTextView = (TextView) itemView.findViewById(R.id.ul);
            downloadIcon = (ImageView) itemView.findViewById(R.id.gv);

            videoContainer = (FrameLayout) itemView.findViewById(R.id.mi);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.mu);
            coverImage = (TRImageView) itemView.findViewById(R.id.mp);
            playerView = (TRPlayerView) itemView.findViewById(R.id.mt);
            playerContainer = itemView.findViewById(R.id.mv);

            picGridView = (TRPicGridView) itemView.findViewById(R.id.mq);
            pictureCountView = (TextView) itemView.findViewById(R.id.mr);
            // The root is the child with id hn, or the item view itself when it has that id.
            if (itemView.getId() != R.id.hn) {
                rootView = itemView.findViewById(R.id.hn);
            } else {
                rootView = itemView;
            }
            // The save button and the article text carry the row root under the tag key hn, so
            // their handlers can reach the whole row.
            saveButton.setTag(R.id.hn, rootView);
            articleTextView.setTag(R.id.hn, rootView);
            coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            // Focus crop with focus point (0, 0) keeps the top-left of a cropped cover picture in
            // view, so long images show their top.
            coverImage.getHierarchy().setActualImageFocusPoint(new PointF(0, 0));
            categoryView = (TextView) itemView.findViewById(R.id.sz);
        }
    }
}
