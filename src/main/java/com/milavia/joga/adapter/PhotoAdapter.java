/*
 * Pages through a list of photos and appends two extra rows: a loading footer, whose look follows
 * the status code set through setStatus, and a final end view. Rows are typed by position,
 * createHolder inflates one of three layouts for that type, and PhotoHolder looks up only the
 * views that type has. A PhotoListener receives photo taps, footer retry clicks and the status
 * changes of each photo view. Its canChangeStatus answer decides whether later binds attach a
 * status listener at all.
 */
package com.milavia.joga.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.components.entry.TRPhotoInfo;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.view.photodraweeview.OnPhotoTapListener;
import com.milavia.joga.view.photodraweeview.TRCircleProgressView;
import com.milavia.joga.view.photodraweeview.TRPhotoDraweeView;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private TRBaseActivity activity;
    private LayoutInflater inflater;
    private List<TRPhotoInfo> photos = new ArrayList<>();
    private int status = 0;
    private PhotoListener listener;
    /**
     * Starts true only when the stored swipe guide count is zero or less. Once a status callback
     * gets false from canChangeStatus, every later photo bind sets a null status listener instead.
     */
    private boolean zoomEnabled = PreferenceStore.getPhotoGuideSwipe() <= 0;

    public PhotoAdapter(TRBaseActivity context, List<TRPhotoInfo> infoList) {
        // Inflation uses the application context, while the activity is kept separately.
        inflater = LayoutInflater.from(context.getApplicationContext());
        this.activity = context;
        setPhotos(infoList);
    }

    public void setPhotos(List<TRPhotoInfo> data) {
        photos.clear();
        photos.addAll(data);
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 photos give 7 rows, with photos at 0 to 4, the footer at 5 and the end view
        // at 6. An empty list still gives the two extra rows.
        return photos.size() + 2;
    }

    public int getLastItemPosition() {
        // Index of the end view, one past the footer.
        return photos.size() + 1;
    }

    // The second-to-last item is the loading footer, the last one the end view.
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 2) {
            return 2;
        } else if (position == getItemCount() - 1) {
            return 3;
        }
        return 1;
    }

    public void setStatus(int status) {
        // Rebinds the footer only when the status actually changes. The new status is stored
        // before the footer is rebound, so it holds even when that throws and the exception is dropped.
        if (this.status != status) {
            try {
                this.status = status;
                notifyItemChanged(getItemCount() - 2);
            } catch (Exception ignore) {
            }
        }
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (3 == viewType) {
            view = inflater.inflate(R.layout.eb, parent, false);
        } else if (2 == viewType) {
            view = inflater.inflate(R.layout.ed, parent, false);
            // The whole footer is clickable whatever the status, so a retry call can arrive while
            // it shows the loading or message view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetryClick();
                    }
                }
            });
        } else {
            view = inflater.inflate(R.layout.ec, parent, false);
        }
        PhotoHolder holder = new PhotoHolder(view, viewType);
        return holder;
    }

    public void bindHolder(PhotoHolder holder, final int position) {
        if (1 == getItemViewType(position)) {
            // Position indexes the photo list directly because both extra rows come after the
            // photos. The uri is taken from the photo's post entry, chosen by the photo's own
            // position field rather than by the row.
            TRPhotoInfo photoInfo = photos.get(position);
            Uri uri = photoInfo.getPostContentEntry().getImageTextEntry().getPicUri(photoInfo.getPosition());
            holder.photoView.setStatusView(holder.retryView, holder.loadingLayout, holder.progressText, holder.progressView);
            holder.photoView.setPhotoUri(uri, null, null);
            holder.photoView.setOnPhotoTapListener(listener);
            if (zoomEnabled) {
                // The listener captures the bound row position, so canChangeStatus receives that
                // index.
                holder.photoView.setOnStatusListener(new TRPhotoDraweeView.StatusListener() {
                    @Override
                    public void onStatusChanged(int status) {
                        if (listener != null) {
                            zoomEnabled = listener.canChangeStatus(position, status);
                        }
                    }
                });
            } else {
                holder.photoView.setOnStatusListener(null);
            }
        } else if (2 == getItemViewType(position)) {
            // Status 21 shows loading, 22 and 23 show a message with different strings, and 24
            // shows the error view. Any other value, such as the initial 0, shows loading when a
            // network is available and otherwise the message with the same string as 22.
            if (this.status == 21) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.GONE);
            } else if (this.status == 22) {
                holder.loadingView.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.messageText.setText(R.string.h_);
                holder.errorView.setVisibility(View.GONE);
            } else if (this.status == 23) {
                holder.loadingView.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.messageText.setText(R.string.as);
                holder.errorView.setVisibility(View.GONE);
            } else if (this.status == 24) {
                holder.loadingView.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.VISIBLE);
            } else {
                holder.errorView.setVisibility(View.GONE);
                if (NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.messageLayout.setVisibility(View.GONE);
                } else {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                    holder.messageText.setText(R.string.h_);
                }
            }
        } else {
            getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns PhotoHolder instances.
        bindHolder((PhotoHolder) holder, position);
    }


    public class PhotoHolder extends RecyclerView.ViewHolder {

        /**
         * Set only for type 1 rows; the footer fields below are set only for type 2, and type 3
         * rows get none, so code must check the type before using them.
         */
        public TRPhotoDraweeView photoView;

        public View retryView;
        public TRCircleProgressView progressView;
        public View loadingLayout;
        public TextView progressText;

        public View loadingView;
        public View messageLayout;
        public TextView messageText;
        public View errorView;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                photoView = (TRPhotoDraweeView) itemView.findViewById(R.id.lo);
                retryView = itemView.findViewById(R.id.lr);
                progressView = (TRCircleProgressView) itemView.findViewById(R.id.lx);
                loadingLayout = itemView.findViewById(R.id.lq);
                progressText = (TextView) itemView.findViewById(R.id.lp);
            } else if (viewType == 2) {
                loadingView = itemView.findViewById(R.id.lw);
                messageLayout = itemView.findViewById(R.id.lt);
                messageText = (TextView) itemView.findViewById(R.id.lu);
                errorView = itemView.findViewById(R.id.lv);
            }
        }

    }


    /**
     * A class with empty defaults, so callers override only the callbacks they need.
     * canChangeStatus returns true by default, which keeps the status listener in place.
     */
    public static class PhotoListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
        }

        public void onRetryClick() {
        }

        public boolean canChangeStatus(int position, int status) {
            return true;
        }

    }


}
