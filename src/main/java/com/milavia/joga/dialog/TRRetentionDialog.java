/*
 * Shows a bottom dialog that offers content to bring the user back: a fitted video post when
 * online, or the downloaded posts when offline. showIfDue checks stored preferences to see whether
 * enough time has passed, picks the content, shows the dialog and records the show time.
 * setContent and setListener must run before the view is created, because onCreateView reads the
 * content once through updateViews. Taps on the thumbnail or the action button go to the
 * RetentionListener with the content type and entry; the dialog does not close itself on click.
 */
package com.milavia.joga.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PostContentCache;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.ExtraStats;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.helper.PushPostFitter;
import com.funny.joga.R;

/**
 * 留存Dialog
 */

public class TRRetentionDialog extends DialogFragment implements View.OnClickListener {
    private TRImageView thumbnailView;
    private ImageView iconView;
    private TRImageView blurredView;
    private TextView titleView;
    private TextView actionButton;

    private RetentionListener listener;

    /**
     * 2 means a video post from the feed and 1 means the offline downloads view; any other value
     * leaves the layout's defaults untouched.
     */
    private int contentType;
    private TRPostContentEntry contentEntry;

    /**
     * Pixel width read in onCreate from a dimension resource.
     */
    private int thumbnailWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailWidth = TRApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.et);
        // Content and listener are not kept in the saved state, so a recreated dialog is removed.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Outside taps do nothing; only the listener or an explicit dismiss closes it.
            getDialog().setCanceledOnTouchOutside(false);
        }

        View view = inflater.inflate(R.layout.cm, container, false);
        bindViews(view);
        updateViews();
        return view;
    }

    public void setListener(RetentionListener listener) {
        this.listener = listener;
    }

    public void setContent(int type, TRPostContentEntry entry) {
        this.contentType = type;
        this.contentEntry = entry;

    }

    private void bindViews(View view) {
        thumbnailView = (TRImageView) view.findViewById(R.id.n8);
        iconView = (ImageView) view.findViewById(R.id.n_);
        blurredView = (TRImageView) view.findViewById(R.id.n9);
        titleView = (TextView) view.findViewById(R.id.nb);
        actionButton = (TextView) view.findViewById(R.id.na);

        thumbnailView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void updateViews() {
        // For type 2, the thumbnail and blurred background load only when the entry is a video.
        // Otherwise only the title and icon change.
        if (contentType == 2) {
            titleView.setText(R.string.jh);

            // 有视频,更新缩略图及图标
            if (contentEntry != null && contentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                String videoThumbnailUrl = contentEntry.getVideoEntry().getVideoInfo().getVideoThumbnail();
                ResizeOptions options = null;
                // The image is resized to the screen only when AppState already holds positive
                // dimensions; null options load it unresized.
                if (AppState.screenWidth > 0 && AppState.screenHeight > 0) {
                    options = new ResizeOptions(AppState.screenWidth, AppState.screenHeight);
                }
                thumbnailView.setImageUrl(options, videoThumbnailUrl, R.drawable.e2, R.drawable.e3);
                // The same thumbnail, blurred with radius 10, fills the background layer.
                blurredView.setBlurredImageUrl(videoThumbnailUrl, 10);
            }
            iconView.setVisibility(View.VISIBLE);
        } else if (contentType == 1) {
            titleView.setText(R.string.jg);
            thumbnailView.setImageResource(R.drawable.ob);
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The width matches the activity's cached screen width only when the host is a
            // TRBaseActivity; other hosts keep the window's default width.
            if (getActivity() instanceof TRBaseActivity) {
                wlp.width = ((TRBaseActivity) getActivity()).displayMetrics.widthPixels;
            }
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Does nothing if already attached, so repeated calls add the dialog once. The add uses
        // commitAllowingStateLoss so it still works after state is saved. If it throws, one retry
        // removes the fragment and adds it again in a single transaction.
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Removes the fragment directly with a commit that tolerates state loss, instead of using
        // DialogFragment's own dismissal. Nothing happens when it is not attached.
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.n8: {
                // The listener receives the dialog itself so it can dismiss it.
                if (listener != null) {
                    listener.onThumbnailClick(this, contentType, contentEntry);
                }
            }
            break;
            case R.id.na: {
                if (listener != null) {
                    listener.onPrimaryClick(this, contentType, contentEntry);
                }
            }
            break;
            default:
                break;
        }
    }

    public static boolean showIfDue(FragmentManager manager, RetentionListener listener) {
        // The stored interval is multiplied by 60,000, so it is read as minutes: 30 gives
        // 1,800,000 ms. With that value, a last show 2,000,000 ms ago makes the dialog due, and
        // one 1,000,000 ms ago does not. An interval of 0 or less never shows it.
        long interval = PreferenceStore.getRetentionInterval() * 60 * 1000;
        long showTime = PreferenceStore.getRetentionShowTime();
        long timeDiff = System.currentTimeMillis() - showTime;

        log("retentionDialog " + "retentionInterval = " + interval);
        log("retentionDialog " + "retentionShowTime = " + showTime + " timeDiff = " + timeDiff);

        if (timeDiff > interval && interval > 0) {
            TRRetentionDialog dialog = null;
            // Online, the dialog shows only if a post can be fitted. That post is also added to
            // the video player cache.
            if (NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) { // 联网状态
                TRPostContentEntry entry = PushPostFitter.getInstance().fitPostEntry(TRApplication.getInstance(), false);
                if (entry != null) {
                    dialog = new TRRetentionDialog();
                    dialog.setContent(2, entry);
                    VideoPlayerManager.getInstance().addToCache(entry);
                    ExtraStats.trackExtra("stay_cache_popup_show");
                }
            } else {
                // Offline, the dialog shows only when downloaded posts exist, and no entry is
                // passed.
                if (PostContentCache.hasPosts()) {
                    dialog = new TRRetentionDialog();
                    dialog.setContent(1, null);
                    ExtraStats.trackExtra("stay_downloads_popup_show");
                }
            }
            if (dialog != null) {
                dialog.setListener(listener);
                dialog.show(manager, "retention_dialog");
                log("retentionDialog " + "show ");
                // The show time is saved only when a dialog was actually shown, so a due check
                // that finds no content is tried again on the next call.
                PreferenceStore.setRetentionShowTime(System.currentTimeMillis());
                return true;
            }
        }

        return false;
    }

    public interface RetentionListener {
        void onThumbnailClick(TRRetentionDialog dialog, int contentType, TRPostContentEntry entry);

        void onPrimaryClick(TRRetentionDialog dialog, int contentType, TRPostContentEntry entry);
    }

    /**
     * Every message goes to AppState.logError under one fixed tag.
     */
    public static void log(String msg) {
        AppState.logError("joga_retention", msg);
    }

}
