/*
 * Feeds a grid of local images, optionally led by a camera tile, with a check box and a selection
 * mark on each image and click callbacks through OnImageItemClickListener. Selection is read from
 * the shared SelectedTagManager by image path. A caller that changes the selection can therefore
 * refresh rows with a non-empty payload to redraw only the check state. Item type 1 is the camera
 * tile and type 2 an image, and getItemType, createItemHolder and bindItem must agree on these
 * values. setShowCamera must be called before setImages, because the camera entry is inserted only
 * inside setImages.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRLocalImageEntry;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.FrameHolder;
import com.milavia.joga.holder.RadioItemHolder;
import com.milavia.joga.manager.SelectedTagManager;
import com.funny.joga.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private OnImageItemClickListener listener;
    private List<TRLocalImageEntry> images;
    private boolean showCamera;
    private SelectedTagManager selectionManager;

    public ImageAdapter(Context context) {
        super(context);
        this.context = context;
        this.selectionManager = SelectedTagManager.getInstance();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * With the camera on, an entry flagged as camera is added at index 0 of the caller's own list.
     * The list must be non-null and modifiable, and it grows by one: image n moves to position
     * n+1.
     */
    public void setImages(List<TRLocalImageEntry> images) {
        if (showCamera) {
            // 首位插入拍照入口
            TRLocalImageEntry entry = new TRLocalImageEntry();
            entry.setCamera(true);
            this.images = images;
            this.images.add(0, entry);
        } else {
            this.images = images;
        }
    }

    /**
     * Position 0 is the camera tile only while showCamera is true; every other position is an
     * image row.
     */
    @Override
    public int getItemType(int position) {
        if (showCamera && position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getDataCount() {
        // The count includes the inserted camera entry; for example, 20 images plus the camera
        // give 21.
        return images == null ? 0 : images.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.b6, parent, false);
            return new FrameHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.b8, parent, false);
            return new RadioItemHolder(view);

        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType minus the base offset is compared against the type numbers that
        // getItemType returns.
        if (getItemViewType(position) - getViewTypeOffset() == 1) {
            FrameHolder itemHolder = (FrameHolder) holder;
            if (listener != null) {
                itemHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera tap reports its own position, which is 0.
                        listener.onImageClick(v, position);
                    }
                });
            }
        } else {
            RadioItemHolder itemHolder = (RadioItemHolder) holder;
            // Positions index straight into images, because the camera entry sits in that same
            // list.
            TRLocalImageEntry entry = getEntry(position);
            String path = entry.getImagePath();
            // The check box and the mark come from the same isSelected lookup, keyed by file path.
            itemHolder.checkBox.setChecked(selectionManager.isSelected(path));
            itemHolder.thumbImage.setDefaultImg(R.drawable.d6, R.drawable.d6);
            itemHolder.thumbImage.setImagePath(Uri.parse("file://" + path), context.getResources().getDimensionPixelOffset(R.dimen.e6),
                    context.getResources().getDimensionPixelOffset(R.dimen.e_));

            itemHolder.selectedMark.setVisibility(selectionManager.isSelected(path) ? View.VISIBLE : View.GONE);
            if (listener != null) {
                itemHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onImageClick(v, position);
                    }
                });
            }
        }
    }

    private TRLocalImageEntry getEntry(int position) {
        return images.get(position);
    }

    /**
     * An empty payload gets a full bind. With a payload, only image rows update their check box
     * and mark, and the thumbnail is left alone so it is not reloaded. Camera rows ignore payload
     * updates.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
        super.onBindViewHolder(holder, position, payload);
        int itemViewType = getItemViewType(position) - getViewTypeOffset();
        if (payload.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (itemViewType == 2) {
            // 局部刷新，只更新选中状态
            RadioItemHolder itemHolder = (RadioItemHolder) holder;
            TRLocalImageEntry entry = getEntry(position);
            String path = entry.getImagePath();
            itemHolder.checkBox.setChecked(selectionManager.isSelected(path));
            itemHolder.selectedMark.setVisibility(selectionManager.isSelected(path) ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageItemClickListener {
        void onImageClick(View imageView, int position);
    }

}
