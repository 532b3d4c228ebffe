/*
 * Shows a list of video cards for TRPostContentEntry posts, each card 38 percent of the base width
 * given to the constructor, and highlights the card at selectedPosition. The selected card shows
 * its overlay and hides its footer and subtitle; the others do the reverse. Tapping a card, when a
 * listener is set, records its position as selected and reports the holder and position to the
 * VideoClickListener. A bind with a payload refreshes only overlay and footer, so a selection
 * change can be redrawn without reloading thumbnails.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRVideoEntry;
import com.milavia.components.utils.MiscUtils;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.VideoCardHolder;
import com.milavia.joga.view.VideoCardViewHolder;
import com.funny.joga.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private List<TRPostContentEntry> videos;
    private VideoClickListener listener;
    private Context context;
    /**
     * Starts at 0, so the first card is highlighted until setSelectedPosition or a tap changes it.
     */
    private int selectedPosition = 0;
    private int baseWidth;
    private int thumbWidth;
    private int thumbHeight;

    public void setVideos(List<TRPostContentEntry> videos) {
        this.videos = videos;
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public VideoAdapter(Context context, int baseWidth) {
        super(context);
        this.context = context;
        this.baseWidth = baseWidth;
        thumbWidth = MiscUtils.dp2px(this.context, 133.0F);
        // Thumbnails are requested at 133 by 100 dp through ResizeOptions, so they are decoded
        // near that size rather than at full resolution.
        thumbHeight = MiscUtils.dp2px(this.context, 100.0F);
    }

    @Override
    public int getDataCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.f7, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // E.g. a baseWidth of 1000 pixels gives cards 380 pixels wide; the cast truncates any
        // fraction.
        lp.width = (int) (baseWidth * 0.38);
        view.setLayoutParams(lp);
        return new VideoCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind; otherwise only overlay and footer follow the
        // selection, and the subtitle keeps its last fully bound visibility.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            VideoCardHolder vHolder = (VideoCardHolder) holder;
            vHolder.overlay.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            vHolder.footer.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final VideoCardHolder h = (VideoCardHolder) holder;
        // Each post must carry a video entry with video info for this chain to resolve.
        final TRVideoEntry.VideoInfo videoInfo = videos.get(position).getVideoEntry().getVideoInfo();
        h.cover.setDefaultImg(R.drawable.c8, R.drawable.ma);
        h.cover.setImageUrl(new ResizeOptions(thumbWidth, thumbHeight), videoInfo.getVideoThumbnail());
        h.subtitle.setText(videoInfo.getVideoDesc());
        h.subtitle.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
        h.overlay.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        h.footer.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection changes only when a listener is set, and the tap itself redraws no
                // card, so the old and new highlights change only on a later bind.
                if (listener != null) {
                    selectedPosition = position;
                    listener.onVideoClick(h, position);
                }
            }
        });
        // The view named duration shows the play count, formatted by formatCountDecimal.
        h.duration.setText(MiscUtils.formatCountDecimal(videoInfo.getVideoPlays()));
    }

    @Override
    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.f5, parent, false);
        // The footer holder is built with the context, and bindFooter leaves it as created.
        return new VideoCardViewHolder(view, context);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int position) {
    }

    public interface VideoClickListener {
        void onVideoClick(VideoCardHolder vh, int position);
    }
}
