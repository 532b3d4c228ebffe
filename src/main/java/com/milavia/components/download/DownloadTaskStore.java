/*
 * Keeps download tasks in a static in-memory map, keyed by content kind and post id and shared by
 * every caller. restoreTasks fills the map from TaskDbManager, refreshing progress, clearing speed
 * samples and turning status 1 into 5, then notifies DownloadManager. The put, remove, clear and
 * list methods lock on the class and log through DownloadManager.
 */
package com.milavia.components.download;

import com.milavia.components.db.TaskDbManager;
import com.milavia.components.entry.TRPostContentEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DownloadTaskStore {
    // <type_postid, task>; the download manager keeps its tasks in this map
    static HashMap<String, DownloadTask> taskMap = new HashMap<>();

    public static void restoreTasks() {
        List<DownloadTask> taskList = TaskDbManager.getInstance().getAllTasks();
        if (taskList != null && taskList.size() > 0) {
            // Walks from the end, so when two tasks share a key, the earlier list entry is put
            // last and wins.
            for (int i = taskList.size() - 1; i >= 0; i--) {
                DownloadTask task = taskList.get(i);
                if (task.getDlTotalLength() > 0) {
                    task.updateProgress();
                }
                task.ensureExtra().setSpeedStartTime(0);
                task.ensureExtra().setSpeedSaveLength(0);

                if (task.isWaiting()) {
                    // A task restored with status 1, the value isWaiting checks, is set to status
                    // 5, which isFailed reports.
                    task.setStatus(5);
                }
                putTask(task);
            }
        }

        DownloadManager.getInstance().notifyDataInit();
    }

    /**
     * Returns a copy, so callers may change the list without touching the map; sorting uses
     * compareTo, putting the oldest addTime first.
     */
    public synchronized static ArrayList<DownloadTask> getTaskList(boolean needSort) {
        ArrayList<DownloadTask> list = new ArrayList<>(taskMap.values());
        if (needSort) {
            Collections.sort(list);
        }

        DownloadManager.logDownload("getDownloadTaskList " + list.toString());
        return list;
    }

    public synchronized static void putTask(DownloadTask entry) {
        DownloadManager.logDownload("putEntry " + entry.toString());

        // Tasks without an id are ignored, and a task whose key already exists replaces the old
        // entry.
        if (entry.getId() != null) {
            taskMap.put(buildKey(entry), entry);
        }
    }

    /**
     * Not synchronized itself; each removal takes the class lock separately.
     */
    public static void removeTasks(List<DownloadTask> tasks) {
        DownloadManager.logDownload("removeEntry list " + tasks.toString());

        for (DownloadTask task : tasks) {
            removeTask(task);
        }
    }

    public synchronized static void removeTask(DownloadTask entry) {
        DownloadManager.logDownload("removeEntry " + entry.toString());

        if (entry.getId() != null) {
            taskMap.remove(buildKey(entry));
        }
    }

    public synchronized static void clearTasks() {
        DownloadManager.logDownload("removeAllEntry ");

        taskMap.clear();
    }

    /**
     * Ignores id and imagePos: video post 42 gives video_42, an image or text post 42 gives
     * article_42, and anything else gives other_42.
     */
    public static String buildKey(DownloadTask entry) {
        if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            return "video_" + entry.getPostId();
        } else if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE || entry.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT) {
            return "article_" + entry.getPostId();
        } else {
            return "other_" + entry.getPostId();
        }
    }
}
