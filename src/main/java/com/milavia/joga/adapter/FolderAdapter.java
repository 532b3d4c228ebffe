/*
 * Lists image folders as rows showing a cover thumbnail, the folder name and an image count. A
 * check mark appears on the row whose index equals SelectedTagManager's current mode. Folders come
 * in through the constructor. A tap on a row first queues a full rebind and then passes the
 * position to OnFolderItemClickListener, so whatever the listener changes in the selected mode is
 * drawn on the next layout pass.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRImageFolderEntry;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.ImageHolder;
import com.milavia.joga.manager.SelectedTagManager;
import com.funny.joga.R;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<TRImageFolderEntry> folders;
    private OnFolderItemClickListener folderClickListener;

    public FolderAdapter(Context context, List<TRImageFolderEntry> folders) {
        super(context);
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getDataCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.b7, parent, false);
        return new ImageHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {
        ImageHolder holder = (ImageHolder) viewHolder;
        TRImageFolderEntry folder = folders.get(position);
        String path = folder.getFolderCover();
        String name = folder.getFolderName();
        // The count is the size of the folder's image list; for example, 12 images are formatted
        // into the R.string.g6 pattern.
        int size = folder.getImageList().size();
        if (!TextUtils.isEmpty(name)) {
            holder.nameView.setText(name);
        }
        holder.countView.setText(String.format(context.getString(R.string.g6), size));
        // Every row sets the check mark's visibility either way, so a recycled view never keeps a
        // stale mark from another folder.
        if (SelectedTagManager.getInstance().getMode() == position) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }
        holder.thumbImage.setImagePath(Uri.parse("file://" + path), context.getResources().getDimensionPixelOffset(R.dimen.e6),
                context.getResources().getDimensionPixelOffset(R.dimen.e_));
        // The listener must be set before the rows bind; a row bound while it is null gets no
        // click handler.
        if (folderClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebind is queued before the callback runs, so the check mark moves once
                    // the listener has updated the mode.
                    notifyDataSetChanged();
                    folderClickListener.onFolderClick(v, position);
                }
            });
        }
    }

    public void setFolderClickListener(OnFolderItemClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public interface OnFolderItemClickListener {
        void onFolderClick(View view, int position);
    }
}
