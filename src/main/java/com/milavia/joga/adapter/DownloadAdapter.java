/*
 * Shows download tasks in a RecyclerView, one row layout per task, with cover, title, progress
 * bar, status text and saved/total size. setTasks copies the given list and resets the per-task
 * speed throttle. bindHolder reads each task and sends taps on the row and on its action icon to a
 * single listener, with the task as the view tag. For the first state checked, isWaiting, the
 * status text is a speed worked out from the task's session length and start time. Once that speed
 * is positive, it is recomputed at most once every 2 seconds per task, and a Handler reopens the
 * throttle.
 */
package com.milavia.joga.adapter;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.download.DownloadTaskStore;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载列表
 */
public class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list, filled by setTasks; getTasks returns this same list rather than a
     * copy.
     */
    private List<DownloadTask> tasks;
    private LayoutInflater inflater;
    /**
     * A no-argument Handler posts to the Looper of the thread that builds the adapter; here it
     * only reopens speed throttles.
     */
    private Handler handler;
    protected View.OnClickListener clickListener;
    /**
     * Maps each task key from DownloadTaskStore.buildKey to whether its speed may be recomputed on
     * the next bind.
     */
    private HashMap<String, Boolean> speedThrottle = new HashMap<>();
    private TRBaseActivity activity;
    /**
     * Resize bounds for the cover image; they are applied only when both are greater than zero.
     */
    private int maxWidth;
    private int maxHeight;

    public DownloadAdapter(TRBaseActivity activity) {
        tasks = new ArrayList<>();
        handler = new Handler();
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Copies the elements instead of keeping the caller's list, and clears every throttle flag so
     * the next bind recomputes each speed.
     */
    public void setTasks(List<DownloadTask> tasks) {
        this.tasks.clear();
        this.speedThrottle.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The viewType is ignored: every row uses layout cr.
     */
    public DownloadViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cr, parent, false);
        DownloadViewHolder vh = new DownloadViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public void bindHolder(DownloadViewHolder holder, int position) {
        DownloadTask task = tasks.get(position);

        holder.thumbnail.setDefaultImg(R.drawable.e2, R.drawable.e3);
        ResizeOptions options = null;
        // With either bound at zero, options stays null and the URL is loaded without resize
        // options.
        if (maxHeight > 0 && maxWidth > 0) {
            options = new ResizeOptions(maxWidth, maxHeight);
        }
        holder.thumbnail.setImageUrl(options, task.getCoverUrl());

        // A blank or null title falls back to a label picked by the task's data type.
        if (StringUtils2.isBlankOrNull(task.getTitle())) {
            holder.titleText.setText(getCountLabel(task.getDataType()));
        } else {
            holder.titleText.setText(task.getTitle());
        }

        // A retrying task shows downloadProgress with status colour cq; every other task shows
        // idleProgress with colour bx.
        if (task.isRetrying()) {
            holder.downloadProgress.setProgress(task.getDlProgress());
            holder.idleProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(
                    ContextCompat.getColor(TRApplication.getInstance(), R.color.cq));
        } else {
            holder.idleProgress.setProgress(task.getDlProgress());
            holder.downloadProgress.setVisibility(View.GONE);
            holder.idleProgress.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(
                    ContextCompat.getColor(TRApplication.getInstance(), R.color.bx));
        }
        // downloadProgress gets the current value whichever bar is visible, so it is up to date
        // when it appears.
        holder.downloadProgress.setProgress(task.getDlProgress());
        holder.statusText.setText(this.getStatusText(task));

        // The size appears only when the total length is known, as formatted saved bytes "/"
        // formatted total; otherwise it is blank.
        if (task.getDlTotalLength() > 0) {
            holder.sizeText.setText(MiscUtils.formatBytes(task.getDlSaveLength()) + "/"
                    + MiscUtils.formatBytes(task.getDlTotalLength()));
        } else {
            holder.sizeText.setText("");
        }
        // Both the whole row and the action icon carry the task as their tag and share one
        // listener.
        bindClickListeners(task, clickListener, holder.itemView, holder.actionView);
    }

    /**
     * Data types 1, 2 and 3 map to strings eg, ed and ef; any other value maps to ee.
     */
    private String getCountLabel(int type) {
        if (type == 1) {
            return TRApplication.getInstance().getString(R.string.eg);
        } else if (type == 2) {
            return TRApplication.getInstance().getString(R.string.ed);
        } else if (type == 3) {
            return TRApplication.getInstance().getString(R.string.ef);
        } else {
            return TRApplication.getInstance().getString(R.string.ee);
        }
    }

    /**
     * The shared listener can find the task only through getTag on the clicked view.
     */
    protected void bindClickListeners(DownloadTask task, View.OnClickListener listener, View... views) {
        for (View v : views) {
            v.setTag(task);
            v.setOnClickListener(listener);
        }
    }

    /**
     * The checks run in order and the first true one wins; a status no check matches is shown as
     * its raw number.
     */
    private String getStatusText(DownloadTask task) {
        if (task.isWaiting()) {
            return this.getSpeedText(task);
        } else if (task.isDownloading()) {
            return TRApplication.getInstance().getString(R.string.eb);
        } else if (task.isFailed()) {
            return TRApplication.getInstance().getString(R.string.e9);
        } else if (task.isStatus6()) {
            return TRApplication.getInstance().getString(R.string.e6);
        } else if (task.isPaused()) {
            return TRApplication.getInstance().getString(R.string.ec);
        } else if (task.isRetrying()) {
            return TRApplication.getInstance().getString(R.string.e8);
        } else if (task.isStatus8()) {
            return TRApplication.getInstance().getString(R.string.e_);
        } else if (task.isStatus9()) {
            return TRApplication.getInstance().getString(R.string.e7);
        } else if (task.isStatus10()) {
            return TRApplication.getInstance().getString(R.string.ea);
        }
        return String.valueOf(task.getStatus());
    }

    // the speed is recalculated at most once every 2 seconds per task
    private String getSpeedText(DownloadTask task) {
        final String key = DownloadTaskStore.buildKey(task);
        Boolean b = this.speedThrottle.get(key);
        // A task seen for the first time is allowed to recompute its speed.
        if (b == null) {
            this.speedThrottle.put(key, true);
            b = true;
        }
        if (null != b && b) {
            this.updateSpeed(task);
            // The throttle closes only when the speed is positive, so a task at zero speed is
            // recomputed on every bind.
            if (task.ensureExtra().getSpeed() > 0) {
                this.speedThrottle.put(key, false);
                // While the flag is false, binds skip updateSpeed and show the speed stored last
                // time, until this runnable sets it back after 2000 ms.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        speedThrottle.put(key, true);
                    }
                }, 2000);
            }
        }
        return MiscUtils.formatSpeed(task.ensureExtra().getSpeed());
    }

    private void updateSpeed(DownloadTask task) {
        long duration = System.nanoTime() - task.ensureExtra().getStartTime();
        long speed = 0;
        // A start time of 0 counts as not started and gives speed 0; requiring duration > 0 avoids
        // dividing by zero.
        if (duration > 0 && task.ensureExtra().getStartTime() != 0) {
            // Converts nanoseconds to a per-second rate: a session length of 5,000,000 over
            // 2,000,000,000 ns gives 5,000,000 × 10^9 / 2 × 10^9 = 2,500,000 per second. The
            // product stays within a long only while the session length is below about 9.2 × 10^9.
            speed = task.ensureExtra().getSessionLength() * 1000000000L / duration;
        }
        task.ensureExtra().setSpeed(speed);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((DownloadViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Looks up the row's views once when the holder is created, so binds do not repeat
     * findViewById.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {

        private TRImageView thumbnail;
        private TextView titleText, sizeText, statusText;
        private ProgressBar idleProgress, downloadProgress;
        private ImageView actionView;

        public DownloadViewHolder(View v) {
            super(v);

            this.thumbnail = (TRImageView) v.findViewById(R.id.e5);
            this.titleText = (TextView) v.findViewById(R.id.eb);
            this.idleProgress = (ProgressBar) v.findViewById(R.id.e6);
            this.downloadProgress = (ProgressBar) v.findViewById(R.id.e7);
            this.statusText = (TextView) v.findViewById(R.id.ea);
            this.sizeText = (TextView) v.findViewById(R.id.e_);
            this.actionView = (ImageView) v.findViewById(R.id.e8);
        }
    }
}
