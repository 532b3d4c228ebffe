/*
 * UI helpers for post list items and the detail overlay. They move the media view between a list
 * cell's image container and the detail fragment, size media views, render post text as HTML, and
 * drive the download button. goToVideoDetail and restoreVideoView work as a pair. goToVideoDetail
 * detaches the container's first child, hands it to the detail fragment and shows the overlay with
 * id cl. restoreVideoView reattaches a view at index 0 and hides that overlay. Download handling
 * reads the entry's save status (0 through 4) and either starts a download, shows a toast, or
 * updates the button icon, label and progress.
 */
package com.milavia.joga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milavia.components.download.DownloadManager;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.log.Logger;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.fragment.TRDetailFragment;
import com.milavia.joga.view.ExpandableTextView;
import com.milavia.joga.view.TRImageProgressView;
import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

public class PostViewHelper {

    public static boolean restoreVideoView(Activity activity, PostAdapter.PostViewHolder holder,
                                           final TRDetailFragment mDetailFragment, View v) {
        FrameLayout container = holder.imageContainer;
        // The overlay is looked up in the activity, so the activity's layout must contain it.
        FrameLayout flipper = (FrameLayout) activity.findViewById(R.id.cl);

        mDetailFragment.hideDetailView();
        if (v != null) {
            // Playback state is switched off before the player view goes back into the list cell.
            if (v instanceof TRPlayerView) {
                ((TRPlayerView) v).onPlaybackChanged(false);
            }
            // Index 0 puts the view back in the slot goToVideoDetail took it from, keeping the
            // view's own layout params.
            container.addView(v, 0, v.getLayoutParams());
        }

        flipper.setVisibility(View.GONE);
        // Always returns false.
        return false;
    }

    public static boolean goToVideoDetail(Activity activity, PostAdapter.PostViewHolder holder,
                                          TRPostContentEntry entry, final TRDetailFragment mDetailFragment, boolean playVolumeOn) {
        FrameLayout container = holder.imageContainer;
        FrameLayout flipper = (FrameLayout) activity.findViewById(R.id.cl);

        View v = container.getChildAt(0);

        Logger.debug("goToVideoDetail", "goToVideoDetailPage: " + v);

        // With an empty container nothing changes, and true is still returned.
        if (v == null) return true;

        // The view is detached from the cell before the detail fragment receives it, because a
        // view can have only one parent.
        container.removeAllViews();

        // The post data goes in first, then the moved media view, then the comments are refreshed.
        mDetailFragment.showPost(entry);
        mDetailFragment.showDetailView(v, playVolumeOn);
        mDetailFragment.refreshComments();

        flipper.setVisibility(View.VISIBLE);
       return true;
    }

    /**
     * Width is always imagePadding, and height depends on the span. A span up to 2 gives half, 5
     * or 6 gives two thirds, and any other span gives the full value. With padding 300, span 2
     * gives 150, span 6 gives 200 and span 4 gives 300.
     */
    public static void adjustViewSize(int imagePadding, int widthSpanSize, View holder) {
        ViewGroup.LayoutParams p = holder.getLayoutParams();
        int h = imagePadding;
        if (widthSpanSize <= 2) {
            h = imagePadding / 2;
        } else if (widthSpanSize > 4 && widthSpanSize <= 6) {
            // The division happens first, so a padding of 100 gives 33*2 = 66.
            h = imagePadding / 3 * 2;
        }
        if (p == null) {
            p = new ViewGroup.LayoutParams(imagePadding, h);
        } else {
            p.width = imagePadding;
            p.height = h;
        }
        holder.setLayoutParams(p);
    }

    /**
     * Starts at full window width with height in the source's aspect ratio, then caps height at
     * windowWidth. For windowWidth 1000 and a 1920x1080 source, height is 1000*1080/1920 = 562 and
     * is kept. For 720x1280, height 1777 exceeds 1000, so width becomes 1000*1000/1777 = 562 and
     * height becomes 1000. With limitToSrc, width becomes 720 instead.
     */
    public static FrameLayout.LayoutParams fitLayoutParams(boolean limitToSrc, FrameLayout.LayoutParams p, int sw, int sh, int windowWidth) {
        if (p == null) {
            p = new FrameLayout.LayoutParams(windowWidth, windowWidth);
        }

        if (sh <= 0 || sw <= 0) {
            // Unknown source dimensions are treated as a square of the window width, which also
            // avoids dividing by zero below.
            sw = sh = windowWidth;
        }

        //按宽度比例缩放
        p.width = windowWidth;
        p.height = p.width * sh / sw;

        if (p.height > windowWidth) {
            //按屏幕比例缩放
            p.width = p.width * windowWidth / p.height;
            p.height = windowWidth;
            if (limitToSrc) {//最大按视频的像素大小展示
                // Uses the source width capped at the window width, so the aspect ratio from the
                // step above is not kept.
                p.width = sw > windowWidth ? windowWidth : sw;
            }

            // In the capped case width never drops below half the window width.
            if (p.width < windowWidth / 2) {
                p.width = windowWidth / 2;
            }
        }
        return p;
    }

    public static void showEntryContent(View contentView, TRPostContentEntry entry) {
        // Entries of any other data type leave the views unchanged.
        if(entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO){
            setHtmlText(contentView, "" + entry.getVideoEntry().getVideoInfo().getVideoDesc());
        }else if(entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE){
            TRImageTextEntry.ArticleInfo articleInfo = entry.getImageTextEntry().getArticleInfo();
            String articleTitle = articleInfo.getArticleTitle();
            // The title goes directly in front of the content with no separator.
            String title = !StringUtils2.isBlankOrNull(articleTitle) ? articleTitle + "" : "";

            setHtmlText(contentView, title + articleInfo.getArticleContent());
        }else if(entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_TEXT){
            // Text posts get the same HTML text plus the background, padding and minimum height
            // set in styleArticleView.
            styleArticleView(contentView, entry, 8);
        }
    }

    private static void styleArticleView(View contentView, TRPostContentEntry entry, int gravity) {
        TextView textView = (TextView) contentView.findViewById(R.id.ky);

        Context context = TRApplication.getInstance();
        TRImageTextEntry.ArticleInfo articleInfo = entry.getImageTextEntry().getArticleInfo();
        String articleTitle = articleInfo.getArticleTitle();
        String title = !StringUtils2.isBlankOrNull(articleTitle) ? articleTitle + "" : "";

        setHtmlText(contentView, title + articleInfo.getArticleContent());

        // Without an application instance the styling is skipped, but the text has already been
        // set.
        if (context != null) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.cy));
            int px4 = MiscUtils.dp2px(context, 4.0F);
            int px10 = MiscUtils.dp2px(context, 10.0F);
            textView.setPadding(px4, px10, px4, px10);
            textView.setMinHeight(MiscUtils.dp2px(context, 85.0F));
        }
    }

    private static void setHtmlText(View contentView, String srcText) {
        ExpandableTextView descTv = (ExpandableTextView) contentView.findViewById(R.id.ms);
        TextView contentTv = (TextView) contentView.findViewById(R.id.ky);
        String src = srcText.replaceAll("", "");
        src = src.trim();

        // The expandable description view is always hidden, and only the plain text view shows
        // content.
        descTv.setVisibility(View.GONE);
        contentTv.setVisibility(View.VISIBLE);

        // Text that is blank after trimming hides the text view entirely.
        if (StringUtils2.isBlankOrNull(src)) {
            contentTv.setVisibility(View.GONE);
            return;
        }

        // FROM_HTML_MODE_LEGACY on Android N and above matches the single-argument call used on
        // older versions.
        contentTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(src));
    }

    /**
     * 处理下载按钮点击事件
     */
    public static void handleDownloadClick(TRPostContentEntry entry, View holder, TRDetailFragment fragment) {
        // A null entry gets a toast and nothing else.
        if (entry == null) {
            ToastUtils.showToast((Context) TRApplication.getInstance(), (CharSequence) TRApplication.getInstance().getString(R.string.cb));
            return;
        }

        // Text posts are saved directly, with no storage permission or network check.
        if (entry.isText()) {
            DownloadManager.getInstance().downloadArticle(entry, R.string.c_);
            return;
        }

        // Requests storage permission through the fragment under id 16062.
        // PermissionHelper.onRequestPermissionsResult handles only 16061, so nothing here resumes
        // the download after a grant.
        if (!PermissionHelper.checkStoragePermissions(fragment, 16062)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            ToastUtils.showToast((Context) TRApplication.getInstance(), (CharSequence) TRApplication.getInstance().getString(R.string.ha));
            return;
        }

        // Statuses 0, 2 and 4 start a download. Status 1, which updateDownloadProgress sets while
        // progress arrives, and status 3 show a toast chosen by video or image type. Any other
        // status does nothing.
        if (entry.getSaveStatus() == 0 || entry.getSaveStatus() == 2 || entry.getSaveStatus() == 4) {
            DownloadManager.getInstance().download(entry);
        } else if (entry.getSaveStatus() == 1) {
            if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO)
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.mv);
            else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE)
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g4);
        } else if (entry.getSaveStatus() == 3) {
            if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO)
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.my);
            else if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_IMAGE)
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.g5);
        }
    }

    public static void updateDownloadState(final TRPostContentEntry entry, View holder) {
        TRImageProgressView downloadBtn = (TRImageProgressView) holder.findViewById(R.id.gx);
        TextView tv = (TextView) holder.findViewById(R.id.ul);

        // The secondary display is shown only while the status is 1.
        downloadBtn.setShowSecond(entry.getSaveStatus() == 1);

        // Progress is reset for every status except 1, so a finished or failed entry shows no
        // stale progress.
        if (entry.getSaveStatus() != 1) {
            entry.setDlProgress(0);
        }
        downloadBtn.setProgressDelay(entry.getDlProgress(), -1L);

        // Picks the icon and label by status; any value outside 1 to 4 falls to the default pair.
        if (entry.getSaveStatus() == 3) {
            downloadBtn.setImageResource(R.drawable.o4);
            tv.setText(R.string.iy);
        } else if (entry.getSaveStatus() == 1) {
            downloadBtn.setImageResource(R.drawable.o5);
            tv.setText(R.string.iz);
        } else if (entry.getSaveStatus() == 2) {
            downloadBtn.setImageResource(R.drawable.lo);
            tv.setText(R.string.j0);
        } else if (entry.getSaveStatus() == 4) {
            downloadBtn.setImageResource(R.drawable.lp);
            tv.setText(R.string.j1);
        } else {
            downloadBtn.setImageResource(R.drawable.o2);
            tv.setText(R.string.ix);
        }
    }


    public static void onSaveStatusChanged(TRPostContentEntry entry, View holder, TRDetailFragment fragment,
                                           TRBaseActivity activity, int status) {
        // Progress is reset and the button redrawn before the status-specific side effects run.
        entry.setSaveStatus(status);
        entry.setDlProgress(0);
        updateDownloadState(entry, holder);
        if (status == 3) {
            // The rating prompt and the toasts below fire only while the fragment is visible to
            // the user.
            if (fragment.getUserVisibleHint()) {
                RatingPrompter.maybeShowRatingOnOpen(activity);
            }
        } else if (status == 2) {
            if (fragment.getUserVisibleHint()) {
                if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO)
                    ToastUtils.showToastRes(TRApplication.getInstance(), R.string.mu);
                else
                    ToastUtils.showToastRes(TRApplication.getInstance(), R.string.k5);
            }
        }
    }


    public static void updateDownloadProgress(TRPostContentEntry entry, int status, TRImageProgressView downloadBtn, TRPlayerView videoView) {
        // Any progress update forces status 1 and the in-progress icon, whatever status was set
        // before.
        if (entry.getSaveStatus() != 1) {
            entry.setSaveStatus(1);
            if (downloadBtn != null) {
                downloadBtn.setImageResource(R.drawable.o5);
            }
        }
        entry.setDlProgress(status);

        if (downloadBtn != null) {
            downloadBtn.setProgressDelay(entry.getDlProgress(), -1L);
        }

        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            // For video entries videoView must be non-null; unlike downloadBtn, it is not
            // null-checked.
            videoView.setDownloadProgress(entry);
        }
    }
}
