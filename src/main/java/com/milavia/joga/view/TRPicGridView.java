/*
 * Shows a post's image attachments as a fixed, non-scrolling grid inside a RecyclerView. setData
 * picks a two- or three-column layout from the attachment count, creates the PicAdapter once and
 * afterwards swaps its entry and refreshes it, then passes the click listener on to the adapter.
 * PicAdapter binds each cell from the entry's attachment list, loading either a remote URL or a
 * local file at a third of the screen width. It shows the caption only for images taller than the
 * screen once fitted to its width. Scrolling is blocked both by the layout manager and by not
 * consuming move events.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRSize;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.io.File;
import java.util.List;

/**
 * 帖子里的图片网格列表，自身不可滚动<br/>
 */
public class TRPicGridView extends RecyclerView {
    private TRPicGridView.PicAdapter adapter;
    /**
     * Last entry given to setData, compared by reference so passing the same instance again skips
     * all rebinding.
     */
    private TRPostContentEntry entry;
    private GridLayoutManager layoutManager;

    public TRPicGridView(Context context) {
        super(context);
    }

    public TRPicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TRPicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Move events are reported as unhandled instead of reaching RecyclerView's drag handling, so
     * dragging never scrolls this grid; other actions keep the normal handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * If the entry's attachment list is null, the layout manager, adapter and listener are left as
     * they were even though the stored entry changes.
     */
    public void setData(DisplayMetrics metrics, TRPostContentEntry e, TRPicGridView.ItemClickListener l) {
        if (this.entry != e) {
            this.entry = e;
            List<TRImageTextEntry.Attachment> attachments = this.entry.getImageTextEntry().getAttachments();
            if (attachments != null) {
                // 4张及以下两列，否则三列
                int spanCount = attachments.size() <= 4 ? 2 : 3;
                // A new layout manager is built only on first use or when the column count
                // changes, for example moving from a 3-image post (2 columns) to a 5-image post (3
                // columns).
                if (this.layoutManager == null || this.layoutManager.getSpanCount() != spanCount) {
                    this.layoutManager = new TRPicGridView.TRGridNoScrollLayoutManager(this.getContext(), spanCount);
                    this.setLayoutManager(this.layoutManager);
                }

                // The adapter is created once and reused; later calls only swap its entry and
                // redraw every cell.
                if (this.adapter == null) {
                    this.adapter = new TRPicGridView.PicAdapter(metrics, this.entry);
                    this.setAdapter(this.adapter);
                } else {
                    this.adapter.setEntry(this.entry);
                    this.adapter.notifyDataSetChanged();
                }

                // Set after the adapter exists, because setOnItemClickListener does nothing while
                // the adapter is null.
                this.setOnItemClickListener(l);
            }
        }

    }

    public void setOnItemClickListener(TRPicGridView.ItemClickListener l) {
        if (this.adapter != null) {
            this.adapter.setClickListener(l);
        }

    }

    public interface ItemClickListener {
        void onItemClick(TRPostContentEntry entry, int position);
    }

    public static class PicAdapter extends RecyclerView.Adapter {
        private TRPostContentEntry entry;
        private TRPicGridView.ItemClickListener clickListener;
        private DisplayMetrics metrics;

        public PicAdapter(DisplayMetrics metrics, TRPostContentEntry e) {
            this.metrics = metrics;
            this.entry = e;
        }

        public void setEntry(TRPostContentEntry entry) {
            this.entry = entry;
        }

        public void setClickListener(TRPicGridView.ItemClickListener l) {
            this.clickListener = l;
        }

        public TRPicGridView.PicViewHolder newViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the application instance as context rather than the parent's context.
            return new TRPicGridView.PicViewHolder(LayoutInflater.from(TRApplication.getInstance()).inflate(R.layout.ee, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindAttachment((TRPicGridView.PicViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.newViewHolder(parent, viewType);
        }

        public void bindAttachment(TRPicGridView.PicViewHolder holder, final int position) {
            List<TRImageTextEntry.Attachment> attachments = this.entry.getImageTextEntry().getAttachments();
            if (attachments != null && attachments.size() > position) {
                // Both views are made visible first because a recycled holder may have been hidden
                // by the out-of-range branch below; the caption's final state is set further down.
                holder.image.setVisibility(View.VISIBLE);
                holder.caption.setVisibility(View.VISIBLE);
                TRImageTextEntry.Attachment attachment = attachments.get(position);

                File file = this.entry.getImageTextEntry().getLocalPicFile(position);
                // The remote URL is loaded unless a local file exists and the attachment has no URL
                // or the view already holds it. The decode size is a third of the screen width on each
                // side, so a 1080 px wide screen gives 360×360.
                if ((file == null) || (attachment.getUrl() != null && !attachment.getUrl().equals(holder.image.getUrl()))){
                    holder.image.setImageUrl(
                        new ResizeOptions(this.metrics.widthPixels / 3, this.metrics.widthPixels / 3),
                        attachment.getUrl(),
                        R.drawable.e2,
                        R.drawable.e3);
                } else {
                    holder.image.setDefaultImg(R.drawable.e2, R.drawable.e3);
                    holder.image.setImagePath(
                        new ResizeOptions(this.metrics.widthPixels / 3, this.metrics.widthPixels / 3),
                        Uri.fromFile(file));
                }

                // A listener is attached only when one is set; the callback reads the listener and
                // entry again at click time, so a later setEntry or setClickListener changes what
                // a click reports, while position stays fixed from this bind.
                if (this.clickListener != null) {
                    holder.image.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (TRPicGridView.PicAdapter.this.clickListener != null) {
                                TRPicGridView.PicAdapter.this.clickListener.onItemClick(TRPicGridView.PicAdapter.this.entry, position);
                            }

                        }
                    });
                }

                holder.caption.setVisibility(this.isTallImage(attachment) ? View.VISIBLE : View.GONE);
            } else {
                // Positions beyond the attachment list render as empty cells.
                holder.image.setVisibility(View.GONE);
                holder.caption.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // Counts attachments directly from the entry; unlike bindAttachment, this does not
            // check the list for null.
            return this.entry != null ? this.entry.getImageTextEntry().getAttachments().size() : 0;
        }

        // 按屏幕宽度缩放后，图片高度是否超过屏幕高度
        private boolean isTallImage(TRImageTextEntry.Attachment attachment) {
            if (attachment != null && attachment.getImgSize() != null) {
                TRSize size = attachment.getImgSize();
                if (size.getWidth() > 0 && size.getHeight() > 0) {
                    int actualHeight = size.getHeight();
                    // Images no wider than the screen keep their own height. Wider ones are scaled
                    // down to screen width with multiplication before division: a 2160×6000 image
                    // on a 1080×1920 screen gives 1080*6000/2160 = 3000 > 1920, so it is tall. A
                    // 500×2000 image keeps height 2000 and is also tall.
                    if (size.getWidth() > this.metrics.widthPixels) {
                        actualHeight = this.metrics.widthPixels * size.getHeight() / size.getWidth();
                    }

                    return actualHeight > this.metrics.heightPixels;
                } else {
                    // Missing or non-positive sizes count as not tall, which hides the caption.
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static class TRGridNoScrollLayoutManager extends GridLayoutManager {
        public TRGridNoScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public TRGridNoScrollLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public TRGridNoScrollLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public TRSquareImageView image;
        public TextView caption;

        public PicViewHolder(View itemView) {
            super(itemView);
            this.image = (TRSquareImageView) itemView.findViewById(R.id.gb);
            this.caption = (TextView) itemView.findViewById(R.id.gc);
            // FOCUS_CROP with focus point (0,0) crops toward the top-left corner, so a tall image
            // shows its top part in the square cell.
            this.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            this.image.getHierarchy().setActualImageFocusPoint(new PointF(0.0F, 0.0F));
        }
    }
}
