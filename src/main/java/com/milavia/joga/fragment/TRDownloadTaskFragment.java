/*
 * Lists the download tasks held by DownloadTaskStore and keeps the list current by listening to
 * DownloadManager between attach and detach. Added, started and finished events reload the whole
 * list through loadTasks, which refills the shared tasks list and switches between the
 * RecyclerView and an empty-state view. Progress events redraw only the matching row. Row clicks
 * delete or toggle a task, and a hosting TRDownloadActivity receives each fresh store result to
 * refresh its badge.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.download.DownloadManager;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.download.DownloadTaskStore;
import com.milavia.components.download.SaveFailureReporter;
import com.milavia.joga.adapter.DownloadAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRDownloadActivity;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 简介：下载任务列表
 */
public class TRDownloadTaskFragment extends TRBaseFragment {
    private RecyclerView recyclerView;
    protected View emptyView;
    protected ImageView emptyImage;
    protected TextView emptyTitle;
    protected TextView emptySubtitle;
    private DownloadAdapter adapter;
    private List<DownloadTask> tasks = new ArrayList<>();
    private TRBaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is registered before any view exists, so callbacks may arrive while
        // recyclerView and the empty views are still null; showTasks and showEmptyState both
        // return early in that case.
        activity = (TRBaseActivity) getActivity();
        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.cq, container, false);
        initViews(contentView);
        loadTasks();
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so the manager no longer calls back into a
        // detached fragment.
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    public void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.ky);
        TRBaseActivity.disableItemAnimation(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        emptyView = rootView.findViewById(R.id.iz);
        emptyImage = emptyView.findViewById(R.id.h_);
        emptyTitle = emptyView.findViewById(R.id.ry);
        emptySubtitle = emptyView.findViewById(R.id.sp);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry their DownloadTask as the view tag; a click on a view without one is
            // ignored.
            if (!(v.getTag() instanceof DownloadTask)) {
                return;
            }
            DownloadTask task = (DownloadTask) v.getTag();
            switch (v.getId()) {
                case R.id.e8:
                    // The delete event that is logged depends on the task state; a task that is
                    // neither waiting nor retrying is removed without logging.
                    if (task.isWaiting()) {
                        SaveFailureReporter.logEvent("downloads_downloading_delete");
                    } else if (task.isRetrying()) {
                        SaveFailureReporter.logEvent("downloads_failed_delete");
                    }
                    DownloadManager.getInstance().removeTask(task);
                    // The list is reloaded right away rather than waiting for a manager callback.
                    loadTasks();
                    break;

                case R.id.e9:
                    // Toggling happens only when isBaseActivityReady() returns true; otherwise
                    // this click does nothing.
                    if (isBaseActivityReady()) {
                        DownloadManager.getInstance().toggleTask(task);
                    }
                    break;                
                default:
                    break;
            }
        }
    };

    /**
     * Matches on post id, data type and image position rather than on object identity; returns
     * null for a null pattern, for no match, or for an empty list.
     */
    private DownloadTask findMatchingTask(List<DownloadTask> tasks, DownloadTask pattern) {
        if (pattern == null) {
            return null;
        }
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task != null && task.getPostId().equals(pattern.getPostId())
                    && task.getDataType().equals(pattern.getDataType())
                    && task.getImagePos().equals(pattern.getImagePos())) {
                return task;
            }
        }
        return null;
    }

    private DownloadManager.TaskListener downloadListener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskAdded(DownloadTask task) {
            loadTasks();
        }

        @Override
        public void onTaskStarted(DownloadTask task) {
            loadTasks();
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            loadTasks();
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            // Progress redraws only the matching row instead of reloading the list; with no match
            // (no rows shown yet, so no adapter either) indexOf gives -1 and the update is dropped.
            List<DownloadTask> existTasks = tasks;
            final DownloadTask foundTask = findMatchingTask(existTasks, task);
            int pos = existTasks.indexOf(foundTask);
            // 检查是否越界
            if (pos < 0 || pos >= existTasks.size()) {
                return;
            }
            // The progress is copied onto the list's own object, which the adapter draws from,
            // before that single row is redrawn.
            foundTask.setDlProgress(task.getDlProgress());
            if (adapter != null) {
                adapter.notifyItemChanged(pos);
            }
        }
    };

    /**
     * 加载下载任务列表
     */
    private void loadTasks() {
        List<DownloadTask> tmpTasks = DownloadTaskStore.getTaskList(true);
        // tasks is cleared first so that an empty store reaches showEmptyState with an empty list;
        // that method returns early while tasks still holds rows.
        tasks.clear();
        if (tmpTasks == null || tmpTasks.size() == 0) {
            showEmptyState();
        } else {
            tasks.addAll(tmpTasks);
            showTasks();
        }
        // The badge receives the raw store result, which may be null or empty.
        if (activity instanceof TRDownloadActivity) {
            ((TRDownloadActivity) activity).refreshBadge(tmpTasks);
        }
    }

    private void showTasks() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The adapter is built once and then given the same tasks list on every reload, followed
        // by a full redraw rather than per-row updates.
        if (adapter == null) {
            adapter = new DownloadAdapter(activity);
            adapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
        adapter.setTasks(tasks);
        adapter.notifyDataSetChanged();
    }

    protected void showEmptyState() {
        // The empty state shows only when no rows are loaded. The null checks cover calls made
        // before onCreateView; a non-null emptyView means initViews already set recyclerView as
        // well.
        if (tasks.size() > 0) {
            return;
        }
        if (emptyView == null || emptyTitle == null || emptySubtitle == null || emptyImage == null) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.na);
        emptySubtitle.setVisibility(View.GONE);
        emptyTitle.setText(TRApplication.getInstance().getString(R.string.dy));
        recyclerView.setVisibility(View.GONE);
    }

}
