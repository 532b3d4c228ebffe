/*
 * Backs a grid of selected local images with an optional trailing "add" tile. Callers fill the
 * path list with setPaths and then call appendAddItem to put the "add" marker string at the end.
 * setImageSize should be called before holders are made, since it sizes every cell and the image
 * decode. bindItem picks a tile's look by whether its path equals the marker. The add tile and
 * each delete button both report to the one OnItemClickListener with the holder's adapter
 * position, so the listener checks the path at that position to tell an add from a delete.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.ImageOnlyHolder;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the adapter's own copy, which setPaths clears and refills. getPaths returns this live
     * list, so a caller's edits change what the grid shows once the adapter is notified.
     */
    private List<String> paths = new ArrayList<>();

    private OnItemClickListener listener;
    private int imageSize;

    private ImageGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> data) {
        this.paths.clear();
        this.paths.addAll(data);
    }

    // Appends the "add" placeholder item while fewer than 9 images are selected.
    public void appendAddItem(boolean append) {
        // Example: 3 paths become 4 items with "add" last, while 0 or 9 paths get nothing added;
        // the contains check stops a second marker.
        if (append && paths.size() > 0 && paths.size() < 9) {
            if (!paths.contains("add")) {
                paths.add("add");
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static ImageGridAdapter create(Context context) {
        return new ImageGridAdapter(context);
    }


    @Override
    public int getDataCount() {
        // The "add" marker counts as an item here too.
        return paths != null ? paths.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.en, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = lp.height = imageSize;
        ImageOnlyHolder holder = new ImageOnlyHolder(view);
        return holder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder data, int position) {
        if (data instanceof ImageOnlyHolder) {
            final ImageOnlyHolder holder = (ImageOnlyHolder) data;
            String path = paths.get(position);
            // Holders are recycled between the add tile and image tiles, so each branch clears the
            // other branch's click listener before setting its own.
            if ("add".equals(path)) {
                holder.deleteButton.setOnClickListener(null);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ks));
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.imageView.setOnClickListener(null);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.imageView.setDefaultImg(R.drawable.d6, R.drawable.d6);
                holder.imageView.setImagePath(Uri.parse("file://" + path), imageSize, imageSize);
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
