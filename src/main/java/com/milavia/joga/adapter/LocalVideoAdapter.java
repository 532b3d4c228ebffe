/*
 * Feeds a RecyclerView grid of local videos, optionally preceded by a camera tile. setLocalVideos
 * stores the list and, when the constructor's showCamera flag is true, inserts a synthetic camera
 * entry at index 0, so list indexes line up with item positions. getItemType then marks position 0
 * as type 1 (camera frame) and every other position as type 2 (selectable card), and
 * createItemHolder and bindItem branch on those two values. Selection state is read by video path
 * from the SelectedTagManager singleton, and taps on either kind of tile go to the single
 * mediaListener.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRLocalVideoEntry;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.FrameHolder;
import com.milavia.joga.holder.RadioCardHolder;
import com.milavia.joga.manager.SelectedTagManager;
import com.milavia.joga.view.TRLocalMediaView;
import com.funny.joga.R;

import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {
    private List<TRLocalVideoEntry> localVideos;
    /**
     * A singleton; this adapter only reads from it, asking whether a given video path is selected.
     */
    private final SelectedTagManager selectionManager = SelectedTagManager.getInstance();
    private boolean showCamera;
    private TRLocalMediaView.OnItemClickListener mediaListener;
    private Context context;

    /**
     * The camera entry is inserted into the passed list itself, so the caller's list grows by one
     * too; passing the same list twice while showCamera is true inserts a second camera entry.
     */
    public void setLocalVideos(List<TRLocalVideoEntry> localVideos) {
        this.localVideos = localVideos;
        if (showCamera) {
            TRLocalVideoEntry camera = new TRLocalVideoEntry();
            camera.setCamera(true);
            this.localVideos = localVideos;
            this.localVideos.add(0, camera);
        }
    }

    public void setMediaListener(TRLocalMediaView.OnItemClickListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public LocalVideoAdapter(Context context, boolean showCamera) {
        super(context);
        this.context = context;
        this.showCamera = showCamera;
    }

    @Override
    public int getDataCount() {
        return localVideos != null ? localVideos.size() : 0;
    }

    /**
     * Bounds-checked lookup: returns null when no list is set or the position is past its end,
     * which bindItem uses to skip binding a card.
     */
    private TRLocalVideoEntry entryAt(int position) {
        return localVideos != null && localVideos.size() > position ? localVideos.get(position) : null;
    }

    @Override
    public int getItemType(int position) {
        // Relies on setLocalVideos having put the camera entry at index 0 whenever showCamera is
        // set.
        if (showCamera && position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.b6, parent, false);
            return new FrameHolder(view);
        }
        View view = inflater.inflate(R.layout.dn, parent, false);
        return new RadioCardHolder(view);
    }

    /**
     * Partial rebind: a non-empty payload list refreshes only a card's checkbox and selection mask
     * from the selection manager, leaving cover and duration as they were; an empty payload list
     * falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // The base adapter's view type minus the header count is compared against the 1 and 2
        // produced by getItemType.
        int viewType = getBaseViewType(position) - getHeaderCount();
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (viewType == 2) {
            RadioCardHolder cardHolder = (RadioCardHolder) holder;
            String videoPath = videoAt(position).getVideoPath();
            cardHolder.checkBox.setChecked(selectionManager.isSelected(videoPath));
            cardHolder.selectedMask.setVisibility(selectionManager.isSelected(videoPath) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike entryAt, this does no null or range check, so it must only be called for positions
     * backed by the list.
     */
    private TRLocalVideoEntry videoAt(int position) {
        return localVideos.get(position);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getBaseViewType(position) - getHeaderCount();
        final TRLocalVideoEntry entry = entryAt(position);
        if (viewType == 1) {
            FrameHolder frameHolder = (FrameHolder) holder;
            // The camera tile gets a click handler only if a listener exists at bind time; a
            // listener set later takes effect on this tile only after it is bound again.
            if (mediaListener != null) {
                frameHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaListener.onItemClick(entry, position);
                    }
                });
            }
        } else {
            if (entry == null) {
                return;
            }
            RadioCardHolder cardHolder = (RadioCardHolder) holder;
            String videoPath = entry.getVideoPath();
            cardHolder.checkBox.setChecked(selectionManager.isSelected(videoPath));
            cardHolder.selectedMask.setVisibility(selectionManager.isSelected(videoPath) ? View.VISIBLE : View.GONE);
            cardHolder.cover.setDefaultImg(R.drawable.d6, R.drawable.d6);
            // The stored path is turned into a file URI and decoded at the width and height given
            // by two dimension resources.
            cardHolder.cover.setImagePath(Uri.parse("file://" + videoPath), context.getResources().getDimensionPixelOffset(R.dimen.e6), context.getResources().getDimensionPixelOffset(R.dimen.e_));
            cardHolder.duration.setText(entry.getDuration());
            // Here the null check sits inside the click, so a listener set after binding is still
            // used for cards.
            cardHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mediaListener != null) {
                        mediaListener.onItemClick(entry, position);
                    }
                }
            });
        }

    }
}
