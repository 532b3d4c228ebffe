/*
 * Lays out share targets as a grid of icon-and-label cells and performs the share when one is
 * tapped. Callers create it via newInstance, then supply the app list and the post's URL,
 * description, type, id and content through setters, which the click handler reads only at tap
 * time. A tap notifies the optional ShareClickListener, logs a stats event, reports a view of the
 * post to the server, and then either opens a download-image dialog or sends a plain-text
 * ACTION_SEND intent straight to the chosen app's component. When the server report completes, a
 * command carrying the post id and type is posted through SharedClient.
 */
package com.milavia.joga.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.stats.event.PageStats;
import com.milavia.joga.dialog.TRDownImageDialog;
import com.milavia.joga.holder.IconLabelHolder;
import com.funny.joga.R;

import java.util.List;

public class ShareAppAdapter extends BaseAdapter {

    private List<TRShareAppEntry> shareApps;
    private boolean showAppName = true;
    private Context context;
    private String shareUrl;
    private String shareDescription;
    private String postType;
    private long postId;
    private TRPostContentEntry postContent;
    /**
     * Set only when the context passed in is a TRBaseActivity; the dialog branch shows its dialog
     * through this activity's fragment manager.
     */
    private TRBaseActivity activity;
    private ShareClickListener clickListener;
    /**
     * Shorter side of the display in pixels, so cell widths come out the same in either
     * orientation.
     */
    private int screenSize;

    public void setPostContent(TRPostContentEntry postContent) {
        this.postContent = postContent;
    }

    public void setClickListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ShareClickListener {
        /**
         * 点击icon事件
         */
        void onShareClick(int position);
    }

    public boolean getShowAppName() {
        return showAppName;
    }

    public void setShowAppName(boolean showAppName) {
        this.showAppName = showAppName;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setShareApps(List<TRShareAppEntry> shareApps) {
        this.shareApps = shareApps;
    }

    private ShareAppAdapter(Context context) {
        super(context);

        this.context = context;
        if (context instanceof TRBaseActivity) {
            this.activity = (TRBaseActivity) context;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. a 1080 by 1920 pixel display gives 1080, and createItemHolder then makes each cell
        // 216 pixels wide, five across.
        screenSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
    }

    public static ShareAppAdapter newInstance(Context context) {
        return new ShareAppAdapter(context);
    }

    @Override
    public int getDataCount() {
        return shareApps == null ? 0 : shareApps.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eu, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = screenSize / 5;
        view.setLayoutParams(layoutParams);
        return new IconLabelHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final IconLabelHolder h = (IconLabelHolder) holder;
        // Hiding names only removes the label; the icon is bound in both cases.
        if (getShowAppName()) {
            h.label.setText(shareApps.get(position).appName);
        } else {
            h.label.setVisibility(View.GONE);
        }
        h.icon.setImageResource(shareApps.get(position).iconResId);

        try {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outside listener is told first, even when the list has since changed and
                    // the rest of the handler returns early.
                    if (clickListener != null) {
                        clickListener.onShareClick(position);
                    }
                    // position was captured at bind time and the list may have been replaced
                    // since, so it is checked again before the get below.
                    if (shareApps == null || position >= shareApps.size()) {
                        return;
                    }
                    TRShareAppEntry appEntry = shareApps.get(position);
                    PageStats.trackPageDataType("share_click", "channel:" + appEntry.getAppName());
                    sendPostEvent();
                    // Without post content nothing is shared, though the stats event and server
                    // report above have already gone out.
                    if (postContent != null) {
                        // Image posts whose target package contains the WhatsApp prefix or whose
                        // launcher class contains the Instagram share prefix go to
                        // TRDownImageDialog with the post content, description and URL as
                        // arguments, instead of a text intent.
                        if (postContent.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE &&
                                (appEntry.pkgName.contains("com.whatsapp.") || appEntry.appLauncherClassName.contains("com.instagram.share.")
                        )) {
                            TRDownImageDialog data = new TRDownImageDialog();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("postContentEntry", postContent);
                            bundle.putString("shareDescription", shareDescription);
                            bundle.putString("shareUrl", shareUrl);
                            // Only the Instagram share handler gets the whatsapp argument
                            // explicitly set to false; in the other matched case the key is
                            // absent.
                            if (appEntry.appLauncherClassName.contains("com.instagram.share.handleractivity.ShareHandlerActivity")) {
                                bundle.putBoolean("whatsapp", false);
                            }
                            data.setArguments(bundle);
                            data.show(activity.getSupportFragmentManager(), "down");
                        } else {
                            // Text shares are addressed to the app's own component, so no chooser
                            // is shown; the text is the description, a newline, then the URL, e.g.
                            // "Funny clip" followed on the next line by the link.
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setComponent(new ComponentName(appEntry.pkgName, appEntry.appLauncherClassName));
                            // Instagram shares are sent to its direct share handler
                            if ("com.instagram.share.handleractivity.ShareHandlerActivity".equals(appEntry.appLauncherClassName)) {
                                shareIntent.setComponent(new ComponentName(appEntry.pkgName, "com.instagram.direct.share.handler.DirectShareHandlerActivity"));
                            }
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription + "\n" + shareUrl);
                            Intent.createChooser(shareIntent, "title");
                            if (context != null) {
                                // The context may not be an activity, and Android requires
                                // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
                                // context.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(shareIntent);
                            }
                        }
                    }


                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Reports the view of postId and postType through ServerApi; only when the notifier's
     * notifyAndPost runs is a SimpleData command with code 113 posted, carrying the same id and
     * type as its arguments.
     */
    private void sendPostEvent() {
        ServerApi.viewContent(context, postId, postType, new ItemNotifier() {
            @Override
            public void post(ApiResponse rsp) {
                super.post(rsp);
            }

            @Override
            public void notifyAndPost(ApiResponse rsp) {
                super.notifyAndPost(rsp);
                SimpleData cmdData = new SimpleData(113);
                cmdData.setArgs(new Object[]{postId, postType});
                SharedClient.getClient().post(cmdData);
            }
        });
    }
}
